/*
 * Turns clicks on remote-control views into SetCamCtrl commands sent through a Camera, then passes
 * the button code and success flag to an optional callback. The constructor makes this object the
 * callback of each non-null view. Press and release events do nothing, so only a completed click
 * sends a command.
 */
package com.renvetro.everiosync4moverio.middle;

import com.renvetro.everiosync4moverio.middle.camera.Camera;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.widget.BaseRemoconView;

/**
 * リモコン送信クラス.<br>
 * 各リモコンビューのCallbackとなり、クリックされたボタンコードをSetCamCtrlで送ります。<br>
 */
public class Remocon implements BaseRemoconView.Callback {

    /**
     * 送信結果の通知.<br>
     */
    public interface Callback {
        void onResponsed(String cmd, boolean isSuccess);
    }

    private final Camera camera;
    private final Callback callback;

    /**
     * @param client HTTPクライアント(リモコン送信用)
     * @param views リモコンビュー(null の要素は飛ばします)
     * @param callback 送信結果の通知先(null可)
     */
    public Remocon(HttpClientString client, BaseRemoconView[] views, Callback callback) {
        // The feature bundle is passed as null because Camera's constructor keeps only the client.
        this.camera = new Camera(client, null);
        this.callback = callback;
        // views itself must be non-null; only its elements may be null.
        for (BaseRemoconView view : views) {
            if (view != null) {
                view.setCallback(this);
            }
        }
    }

    @Override
    public void onPressed(String code) {
    }

    @Override
    public void onReleased(String code) {
    }

    @Override
    public void onClicked(final String code) {
        // code is final so the anonymous callback can report which button the result belongs to;
        // the boolean returned by setCamCtrl is ignored.
        camera.setCamCtrl(code, new Camera.Callback() {
            @Override
            public void onResponsed(boolean isSuccess, DataBundle data) {
                if (callback != null) {
                    callback.onResponsed(code, isSuccess);
                }
            }
        });
    }
}
