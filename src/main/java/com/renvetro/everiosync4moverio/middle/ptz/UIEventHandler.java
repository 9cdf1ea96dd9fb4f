/*
 * Moves button events onto the main thread and routes each message by its what code, to
 * PTZManager.light or PTZManager.pan.
 */
package com.renvetro.everiosync4moverio.middle.ptz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 画面のボタン操作をPTZManagerへ渡すハンドラ.<br>
 * what:操作コード(0:右,1:左,13:右高速,14:左高速,15:ライトON,16:ライトAUTO,17:ライトOFF),
 * arg1:パンの開始(PAN_START)/停止(PAN_STOP)
 */
public class UIEventHandler extends Handler {

    public static final int PAN_STOP = 0;
    public static final int PAN_START = 1;

    private final PTZManager manager;

    UIEventHandler(PTZManager manager) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // what 15, 16 and 17 go to light; every lower value, including unknown ones such as 2,
        // goes to pan, which drops unknown start codes.
        if (msg.what >= PTZManager.LIGHT_ON) {
            manager.light(msg.what);
        } else {
            // Any arg1 other than PAN_START, including PAN_STOP, is handled as a stop.
            manager.pan(msg.what, msg.arg1 == PAN_START);
        }
    }
}
