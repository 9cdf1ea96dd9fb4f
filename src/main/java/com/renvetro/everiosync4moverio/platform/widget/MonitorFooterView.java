/*
 * Monitor screen footer group that inflates its layout and registers this view as click listener
 * on the score and mark buttons, so both clicks reach the handling inherited from BaseRemoconView.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * モニター画面フッタークラス.<br>
 * スコアボード(score_tag)・マーク(mark_tag)ボタンのタグを通知します。<br>
 * @see BaseRemoconView
 */
public class MonitorFooterView extends BaseRemoconView {

    public MonitorFooterView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.monitor_footer);
    }

    @Override
    protected void onInit(View view) {
        view.findViewById(R.id.monitor_footer_score_btn).setOnClickListener(this);
        view.findViewById(R.id.monitor_footer_mark_btn).setOnClickListener(this);
    }
}
