/*
 * Landscape zoom group that inflates its layout and registers this view as click listener on the
 * tele and wide buttons, the same ids CamControlView binds for portrait.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * ズーム操作ボタンクラス(横画面).<br>
 * @see BaseRemoconView
 */
public class ZoomControlView extends BaseRemoconView {

    public ZoomControlView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.monitor_zoom_control);
    }

    @Override
    protected void onInit(View view) {
        view.findViewById(R.id.monitor_zoom_tele_btn).setOnClickListener(this);
        view.findViewById(R.id.monitor_zoom_wide_btn).setOnClickListener(this);
    }
}
