/*
 * Hosts TagMarkView with its own control client. The view is resumed only when the bound service
 * reports state 9, and actionServiceConnected() aims the client at the session's ConnectInfo
 * before resuming it. Any other state, and any camera broadcast other than status or monitor
 * notices, closes the screen; onPause() shuts the client and pauses the view.
 */
package com.renvetro.everiosync4moverio;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.widget.TagMarkView;

/**
 * Hosts the mark screen (TagMarkView) as TagScoreBoardActivity hosts its board.
 */
public class TagMarkActivity extends CustomActivity {

    /** カメラコントロール */
    private final HttpClientString httpControl = new HttpClientString();

    private TagMarkView mMarkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMarkView = (TagMarkView)findViewById(R.id.TagMarkView_Main);
        // The view sends its requests over this screen's client, whose target is set in
        // actionServiceConnected().
        mMarkView.setHttpClientString(httpControl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // HTTP通信確立
        httpControl.init();
        // Otherwise actionServiceConnected resumes the view once the service is in state 9.
        if (serviceGetState() == 9) {
            mMarkView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // HTTP通信切断
        httpControl.deinit();
        mMarkView.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The view builds this screen's dialogs.
        return mMarkView.onCreateDialog(id, args);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.tag_markactivity;
    }

    @Override
    protected View getBackgroundView() {
        return null;
    }

    @Override
    protected void actionServiceConnected() {
        if (serviceGetState() == 9) {
            // The target is set before the view resumes, so the view's first requests already go
            // to the session's camera.
            httpControl.setTarget(serviceGetConnectInfo());
            mMarkView.onResume();

            IntentFilter filter = new IntentFilter();
            filter.addAction(CameraService1.ACTION);
            registerBroadcastReceiver(filter);
        } else {
            finish();
        }
    }

    @Override
    protected void actionServiceDisconnected() {
    }

    @Override
    protected void actionBroadcastReceived(Intent intent) {
        if (intent != null && CameraService1.ACTION.equals(intent.getAction())) {
            // As on the scoreboard: the camera messages of a live session are ignored, any other
            // (camera lost, session ended) closes the screen.
            switch (intent.getIntExtra(MainService.KEY_MESSAGE, -1)) {
            case 101:
            case -201:
            case 201:
            case 202:
                break;
            // This also covers -1, a broadcast without the message extra.
            default:
                finish();
                break;
            }
        }
    }
}
