/*
 * Turns the touch gesture on a pan button into a start message on press and a stop message on
 * release or cancel. These go to UIEventHandler with the button's direction code as what.
 */
package com.renvetro.everiosync4moverio.middle.ptz.view;

import android.view.MotionEvent;
import android.view.View;

import com.renvetro.everiosync4moverio.middle.ptz.UIEventHandler;

/**
 * パンボタンのタッチリスナー.<br>
 * 押下でパン開始、離してパン停止をUIEventHandlerへ送ります。<br>
 */
public class OnPTButtonTouchListener implements View.OnTouchListener {

    private final UIEventHandler handler;
    private final int code;

    /**
     * @param handler 送り先
     * @param code 0:右,1:左,13:右高速,14:左高速
     */
    public OnPTButtonTouchListener(UIEventHandler handler, int code) {
        this.handler = handler;
        this.code = code;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // arg1 carries start or stop; arg2 is unused and set to 0.
            handler.obtainMessage(code, UIEventHandler.PAN_START, 0).sendToTarget();
            break;
        case MotionEvent.ACTION_UP:
        // Cancel sends a stop too, so a gesture taken away from the button does not skip the stop.
        case MotionEvent.ACTION_CANCEL:
            handler.obtainMessage(code, UIEventHandler.PAN_STOP, 0).sendToTarget();
            break;
        default:
            break;
        }
        // Returning false does not consume the event, so the view's own touch handling still runs.
        return false;
    }
}
