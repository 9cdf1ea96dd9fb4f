/*
 * Pan control group that only inflates its layout; onInit binds nothing, so the left and right
 * buttons get no listener from this view.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * パン操作ボタンクラス.<br>
 * 左右のボタンにはMonitorActivityがタッチリスナーを設定します。<br>
 * @see BaseRemoconView
 */
public class PanControlView extends BaseRemoconView {

    public PanControlView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.monitor_pan_control);
    }

    @Override
    protected void onInit(View view) {
    }
}
