/*
 * Hosts a TagScoreBoardView and forwards saved state, activity results and dialog callbacks to it,
 * plus its resume and pause. The board shares this activity's HttpClientString, which is opened in
 * onResume and closed in onPause. The client gets its target, and the board is resumed, when the
 * service reports state 9, either on resume or on service connection. Any other state on
 * connection finishes the activity. Camera broadcasts then drive the board's record icon or close
 * the screen.
 */
package com.renvetro.everiosync4moverio;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.preference.TagWallpaperPreference;
import com.renvetro.everiosync4moverio.platform.widget.TagScoreBoardView;

public class TagScoreBoardActivity extends CustomActivity {
    private static final boolean        D = false;
    private static final String         TAG = "EVERIO TagScoreBoardActivity";
    
    /** カメラコントロール */
    private final HttpClientString httpControl = new HttpClientString();
    
	/**
	 * Background container whose drawable is reapplied from TagWallpaperPreference on every resume
	 * and whose view tree is stripped of drawables on destroy.
	 */
	private RelativeLayout				mBackground;
	private TagScoreBoardView			mScoreBoard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBackground = (RelativeLayout)findViewById(R.id.RelativeLayout_Background);
		mScoreBoard = (TagScoreBoardView)findViewById(R.id.TagScoreBoardView_Main);
		// The board uses this same client instance, so the init and deinit calls below control its
		// requests as well.
		mScoreBoard.setHttpClientString(httpControl);
    }

	@Override
    public void onResume() {
		super.onResume();

		// View.setBackgroundResource returns early when given the id it already holds, so clearing
		// to 0 first forces the preference's resource to be reloaded even if it has not changed.
		mBackground.setBackgroundResource(0);
		mBackground.setBackgroundResource(TagWallpaperPreference.getBackgroundResourceId(this));

		// HTTP通信確立
		httpControl.init();
		// The board is resumed here only in state 9; actionServiceConnected does the same resume
		// when the connection reports state 9.
		if (serviceGetState() == 9) {
			if (null != mScoreBoard) {
				mScoreBoard.onResume();
			}
		}
    }

	@Override
	public void onPause() {
		super.onPause();

		// HTTP通信切断
		httpControl.deinit();

		if (null != mScoreBoard) {
			mScoreBoard.onPause();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases image, progress, thumb and background drawables of every view under the
        // background layout.
        cleanupView(findViewById(R.id.RelativeLayout_Background));
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mScoreBoard) {
			mScoreBoard.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != mScoreBoard) {
			mScoreBoard.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (null != mScoreBoard) {
			mScoreBoard.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (null != mScoreBoard) {
			// With no board there is nothing to show, so null is returned and no dialog is
			// created.
			return mScoreBoard.onCreateDialog(id, args);
		} else {
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (null != mScoreBoard) {
			mScoreBoard.onPrepareDialog(id, dialog, args);
		}
	}

    @Override
    protected int getContentViewId() {
        return R.layout.tag_scoreboardactivity;
    }

    @Override
    protected View getBackgroundView() {
        return null;
    }

	@Override
	protected void actionServiceConnected() {
		// Only state 9 sets up the client target, resumes the board and listens for camera
		// broadcasts; state 10 and every other state close the activity.
		switch (serviceGetState())
		{
		case 9:
			ConnectInfo connectInfo = serviceGetConnectInfo();
			
			// The target is set before the board resumes so that its requests go to the connection
			// the service reports.
			httpControl.setTarget(connectInfo);

			if (null != mScoreBoard) {
				mScoreBoard.onResume();
			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(CameraService1.ACTION);
			registerBroadcastReceiver(filter);
			break;
			
		case 10:
			finish();
			break;
			
		default:
			finish();
			break;
		}
	}

	@Override
	protected void actionServiceDisconnected() {
	}

	@Override
	protected void actionBroadcastReceived(Intent intent) {
        if (intent == null) {
            // シチュエーション的には想定しないが、
            // intent == null ならクラス名も不要ということで。
            return;
        }
        
        String action = intent.getAction();
        if (CameraService1.ACTION.equals(action)) {
            actionCamera(intent);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:	// 戻る
			finish();
			overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
			consumed = true;
			break;
		}
		return consumed;
	}

	public void onClickScoreSetting(View v)
	{
		mScoreBoard.toScoreSetting();
	}
	
	public void onClickBack(View v)
	{
		this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
	
    /**
     * カメラアクション
     * @param intent
     */
    private void actionCamera(Intent intent) {
        // A missing extra yields -1, which matches no case and so finishes the activity through
        // the default branch.
        int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
        
        switch (message) {
        case -101:
            finish();
            break;
        case 101:
            {
                // RECランプの動作
                DataBundle bundle = serviceGetCameraStatus();
                if(null != bundle) {
					String value = bundle.getString("CamMotion");
					// The icon is on only when CamMotion is exactly "Recording"; a missing key
					// gives null and turns it off.
					boolean recording = ((value != null) && "Recording".equals(value)); 
					if (null != mScoreBoard) {
						mScoreBoard.setRecIcon(recording);
					}
				}
            }
            break;
        // These three messages are deliberately ignored so that they do not reach the default
        // branch, which finishes the activity.
        case -201:
        case 201:
        case 202:
            break;
        default:
            finish();
            break;
        }
    }
    
	/**
	 * Walks the tree depth-first, clearing type-specific drawables and then the background of each
	 * view before recursing into its children. The view passed in must not be null.
	 */
	public static final void cleanupView(View view)
	{
		if (view instanceof ImageButton)
		{
			ImageButton ib = (ImageButton)view;
			ib.setImageDrawable(null);
		}
		else if (view instanceof ImageView)
		{
			ImageView iv = (ImageView)view;
			iv.setImageDrawable(null);
		}
		else if (view instanceof SeekBar)
		{
			SeekBar sb = (SeekBar)view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}
		
		// Applied to every view, including ViewGroups, before their children are visited.
		view.setBackgroundDrawable(null);
		
		if (view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)view;
			int size = vg.getChildCount();
			for (int i=0; i<size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}
    
}
