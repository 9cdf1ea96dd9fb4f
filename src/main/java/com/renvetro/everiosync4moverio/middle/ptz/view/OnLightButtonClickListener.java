/*
 * Each click sends an empty message whose what is the light code, so UIEventHandler routes it to
 * PTZManager.light on the main thread.
 */
package com.renvetro.everiosync4moverio.middle.ptz.view;

import android.view.View;

import com.renvetro.everiosync4moverio.middle.ptz.UIEventHandler;

/**
 * ライトボタンのクリックリスナー.<br>
 */
public class OnLightButtonClickListener implements View.OnClickListener {

    private final UIEventHandler handler;
    private final int code;

    /**
     * @param handler 送り先
     * @param code 15:ON,16:AUTO,17:OFF
     */
    public OnLightButtonClickListener(UIEventHandler handler, int code) {
        this.handler = handler;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        handler.sendEmptyMessage(code);
    }
}
