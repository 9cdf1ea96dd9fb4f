/*
 * Portrait camera group that keeps the record button and blinking indicator bound by
 * MonitorRecControlView, but with its own layout. It also adds the zoom tele and wide buttons,
 * with this view as their click listener.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * カメラ操作グループボタンクラス(縦画面).<br>
 * 録画・ズームのボタンのタグを通知します。<br>
 * @see MonitorRecControlView
 */
public class CamControlView extends MonitorRecControlView {

    public CamControlView(Context c, AttributeSet attrs) {
        super(c, attrs, R.layout.monitor_cam_control);
    }

    @Override
    protected void onInit(View view) {
        super.onInit(view);
        view.findViewById(R.id.monitor_zoom_tele_btn).setOnClickListener(this);
        view.findViewById(R.id.monitor_zoom_wide_btn).setOnClickListener(this);
    }
}
