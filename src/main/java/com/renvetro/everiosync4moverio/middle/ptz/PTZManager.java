/*
 * Carries out pan and light operations that arrive from UIEventHandler on the current Camera. pan
 * maps a direction code to a SetPTCtrl value and sends it. After a successful reply it requests
 * GetPTPosition. positionCallback then passes the pan and tilt positions to every registered
 * listener. light maps a light code to a resource string and sends it as SetCamCtrl. While no
 * camera is set, both operations send nothing.
 */
package com.renvetro.everiosync4moverio.middle.ptz;

import android.content.Context;

import com.renvetro.everiosync4moverio.R;
import com.renvetro.everiosync4moverio.middle.camera.Camera;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * パン・ライト操作の管理クラス.<br>
 * UIEventHandlerから受けた操作をCameraへ送り、パン後の位置をリスナーへ通知します。<br>
 */
public class PTZManager {

    /**
     * Pan codes lie below LIGHT_ON and light codes start there; UIEventHandler relies on this to
     * send any code from 15 up to light and all lower codes to pan.
     */
    public static final int PAN_RIGHT = 0;
    public static final int PAN_LEFT = 1;
    public static final int PAN_RIGHT_FAST = 13;
    public static final int PAN_LEFT_FAST = 14;
    public static final int LIGHT_ON = 15;
    public static final int LIGHT_AUTO = 16;
    public static final int LIGHT_OFF = 17;

    /**
     * パン・チルト・ズーム位置の変更通知.<br>
     */
    public interface OnPTZStatusChangedListener {
        void onPTZStatusChanged(int pan, int tilt, int deciZoom);
    }

    private final Context context;
    /**
     * The handler keeps a reference back to this manager and is created along with it.
     */
    private final UIEventHandler handler = new UIEventHandler(this);
    private final List<OnPTZStatusChangedListener> listeners = new ArrayList<OnPTZStatusChangedListener>();
    /**
     * null until setCamera and again after clearCamera; each operation checks it before sending.
     */
    private Camera camera;

    /**
     * @param context コンテキスト
     * @param type パン台の種別(板パンのみ)
     */
    public PTZManager(Context context, int type) {
        this.context = context;
    }

    public UIEventHandler getUIEventHandler() {
        return handler;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void clearCamera() {
        camera = null;
    }

    public void addOnPTZStatusChangedListener(OnPTZStatusChangedListener listener) {
        // A listener already in the list is not added again, so each one gets one call per
        // position reply.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * パンの開始・停止を送り、応答後にパン位置を取得して通知します.<br>
     */
    void pan(int code, boolean start) {
        // A stop sends "Stop" whatever the code. A start with an unknown code returns without
        // sending: pan(2, true) sends nothing, but pan(2, false) sends "Stop".
        String pan = "Stop";
        if (start) {
            switch (code) {
            case PAN_RIGHT: pan = "Right"; break;
            case PAN_LEFT: pan = "Left"; break;
            case PAN_RIGHT_FAST: pan = "RightFast"; break;
            case PAN_LEFT_FAST: pan = "LeftFast"; break;
            default: return;
            }
        }
        if (camera != null) {
            camera.setPTCtrl(pan, new Camera.Callback() {
                @Override
                public void onResponsed(boolean isSuccess, DataBundle data) {
                    // camera is read again here because clearCamera may have run before the pan
                    // reply came back.
                    if (isSuccess && camera != null) {
                        camera.getPTPosition(positionCallback);
                    }
                }
            });
        }
    }

    /**
     * ライトモードを送ります.<br>
     */
    void light(int code) {
        // Any code other than LIGHT_ON or LIGHT_AUTO, including LIGHT_OFF and unknown codes, sends
        // the light-off code.
        int ctrl = R.string.code_light_off;
        if (code == LIGHT_ON) {
            ctrl = R.string.code_light_on;
        } else if (code == LIGHT_AUTO) {
            ctrl = R.string.code_light_auto;
        }
        if (camera != null) {
            // A null callback means the result of the light command is not observed.
            camera.setCamCtrl(context.getString(ctrl), null);
        }
    }

    /**
     * Set when the object is built, so it exists before any pan reply can call getPTPosition with
     * it.
     */
    private final Camera.Callback positionCallback = new Camera.Callback() {
        @Override
        public void onResponsed(boolean isSuccess, DataBundle data) {
            if (isSuccess && data != null) {
                for (OnPTZStatusChangedListener l : listeners) {
                    // Zoom is always reported as 0.
                    l.onPTZStatusChanged(data.getInt("PanPosition"), data.getInt("TiltPosition"), 0);
                }
            }
        }
    };
}
