/*
 * Record control group. The public constructor inflates the landscape layout, and the protected
 * one lets a subclass such as CamControlView supply another layout with the same record ids.
 * onInit binds the record button and the indicator that blinks while recording.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.renvetro.everiosync4moverio.R;

/**
 * 録画リモコンボタンクラス(横画面).<br>
 * 録画ボタンのタグ(code_rec)を通知し、録画中はインジケータを点滅させます。<br>
 * @see BaseRemoconView
 */
public class MonitorRecControlView extends BaseRemoconView {

    /** 録画中インジケータ.<br> */
    private View indicator;

    public MonitorRecControlView(Context c, AttributeSet attrs) {
        this(c, attrs, R.layout.monitor_rec_control);
    }

    protected MonitorRecControlView(Context c, AttributeSet attrs, int layoutId) {
        super(c, attrs, 0, layoutId);
    }

    @Override
    protected void onInit(View view) {
        view.findViewById(R.id.monitor_rec_btn).setOnClickListener(this);
        indicator = view.findViewById(R.id.monitor_rec_indicator);
    }

    public void startRecStartAnimation() {
        // The check keeps repeated calls during recording from restarting the blink;
        // stopRecStartAnimation clears the animation so the next start passes the check again.
        if (indicator.getAnimation() == null) {
            indicator.setVisibility(View.VISIBLE);
            indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
        }
    }

    public void stopRecStartAnimation() {
        indicator.clearAnimation();
        indicator.setVisibility(View.INVISIBLE);
    }
}
