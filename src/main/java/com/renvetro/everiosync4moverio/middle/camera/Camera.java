/*
 * Sends single camera commands as POST requests, each through a new Request built on the shared
 * HTTP client. Each Request also turns the outcome into one call of the caller's callback. A
 * request error or HTTP error gives (false, null). A completed reply is parsed with CommandParser,
 * and its Result decides success and whether Data is passed on.
 */
package com.renvetro.everiosync4moverio.middle.camera;

import com.renvetro.everiosync4moverio.middle.webapi.CommandBuilder;
import com.renvetro.everiosync4moverio.middle.webapi.CommandParser;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

/**
 * カメラ操作クラス.<br>
 * パン(SetPTCtrl)、カメラ制御(SetCamCtrl)、パン位置取得(GetPTPosition)を送ります。<br>
 * 応答はメインスレッドでCallbackへ通知されます。<br>
 */
public class Camera {

    /**
     * 応答通知.<br>
     */
    public interface Callback {
        /**
         * @param isSuccess Result が Success のとき true
         * @param data 応答の Data (失敗時は null)
         */
        void onResponsed(boolean isSuccess, DataBundle data);
    }

    /**
     * This one client is shared by every Request created from this Camera.
     */
    private final HttpClientString client;

    /**
     * @param client HTTPクライアント(リモコン送信用)
     * @param feature カメラ機能(ここで送る操作には不要)
     */
    public Camera(HttpClientString client, DataBundle feature) {
        // feature is not stored, so passing null has no effect.
        this.client = client;
    }

    /**
     * @param pan "Right" / "Left" / "RightFast" / "LeftFast" / "Stop"
     */
    public boolean setPTCtrl(String pan, Callback callback) {
        // A fresh Request per call keeps each callback tied to its own command even when several
        // are in flight.
        return new Request(client, callback).requestPost(CommandBuilder.toStringSetPTCtrl(pan), 0);
    }

    /**
     * @param ctrl ボタンコード
     */
    public boolean setCamCtrl(String ctrl, Callback callback) {
        return new Request(client, callback).requestPost(CommandBuilder.toStringSetCamCtrl(ctrl), 0);
    }

    public boolean getPTPosition(Callback callback) {
        return new Request(client, callback).requestPost(CommandBuilder.toStringGetPTPosition(), 0);
    }

    /**
     * 1コマンドの送信.<br>
     */
    private static class Request extends HttpBaseFunction {

        /**
         * May be null, in which case outcomes are dropped after the base-class handling.
         */
        private final Camera.Callback callback;

        Request(HttpClientString client, Camera.Callback callback) {
            super(client);
            this.callback = callback;
        }

        @Override
        public void onRequestError() {
            // The base class handles the error first, then the caller is told of the failure.
            super.onRequestError();
            if (callback != null) {
                callback.onResponsed(false, null);
            }
        }

        @Override
        public void onResponseError(int respcode) {
            super.onResponseError(respcode);
            if (callback != null) {
                callback.onResponsed(false, null);
            }
        }

        @Override
        public void onResponseCompleted(Object response) {
            // The base class runs first, then the reply is parsed only if someone is listening.
            super.onResponseCompleted(response);
            if (callback != null) {
                CommandParser parser = null;
                // A response that is not a String counts as a failure.
                if (response instanceof String) {
                    try {
                        // The constructor throws IllegalArgumentException for null text or text
                        // that is not a JSON object; catching it leaves parser null, so the reply
                        // counts as failed.
                        parser = new CommandParser((String) response);
                    } catch (IllegalArgumentException e) {
                    }
                }
                // A successful Result with no Data object still reports success, with null data.
                if (parser != null && parser.isSuccess()) {
                    callback.onResponsed(true, parser.getData());
                } else {
                    callback.onResponsed(false, null);
                }
            }
        }
    }
}
