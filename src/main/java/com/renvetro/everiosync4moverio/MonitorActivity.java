/*
 * Runs the live camera monitor screen. It shows MJPEG video and plays LPCM audio pulled over HTTP
 * by an MJpegViewer, and overlays status, recording, zoom, camera, light and pan controls that
 * send commands through Remocon and PTZManager. onCreate builds the views, clients and listeners.
 * onResume re-initialises the HTTP clients and sets thread_create. When the service connects,
 * actionServiceConnected prepares the player, registers for service broadcasts, hands a Camera to
 * PTZManager and asks the service to start monitoring. Service broadcasts then drive
 * monitorOnStart and monitorOnStop, and onPause tears everything down again. The static fields
 * now_pan, now_visible and wakeupButtonFlag outlive any single activity instance.
 */
package com.renvetro.everiosync4moverio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.renvetro.everiosync4moverio.middle.MJpegViewer;
import com.renvetro.everiosync4moverio.middle.Remocon;
import com.renvetro.everiosync4moverio.middle.camera.Camera;
import com.renvetro.everiosync4moverio.middle.ptz.PTZManager;
import com.renvetro.everiosync4moverio.middle.ptz.UIEventHandler;
import com.renvetro.everiosync4moverio.middle.ptz.view.OnLightButtonClickListener;
import com.renvetro.everiosync4moverio.middle.ptz.view.OnPTButtonLongClickListener;
import com.renvetro.everiosync4moverio.middle.ptz.view.OnPTButtonTouchListener;
import com.renvetro.everiosync4moverio.platform.audio.LPCMPlayer;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.widget.BaseRemoconView;
import com.renvetro.everiosync4moverio.platform.widget.CamControlView;
import com.renvetro.everiosync4moverio.platform.widget.LightControlView;
import com.renvetro.everiosync4moverio.platform.widget.MonitorFooterView;
import com.renvetro.everiosync4moverio.platform.widget.MonitorRecControlView;
import com.renvetro.everiosync4moverio.platform.widget.MonitorStatusView;
import com.renvetro.everiosync4moverio.platform.widget.PanControlView;
import com.renvetro.everiosync4moverio.platform.widget.SurfaceImageView;
import com.renvetro.everiosync4moverio.platform.widget.ZoomControlView;

/**
 * モニター制御画面 
 */
public class MonitorActivity extends CustomActivity {
	//
	// pan turn table
	//
	private static int now_pan = 0;
	//
	// constants
	//
	private static final String TAG = "EVERIO MonitorActivity";
	/**
	 * debug flag
	 * <ul>
	 * <li>true:debug mode</li>
	 * <li>false:normal mode</li>
	 * </ul> 
	 */
	private static final boolean D = false;
	/**
	 * 縦画面時の動画下リモコン数 
	 */
	private static final int REMOCON_COUNT_PORT = 2;
	/**
	 * 横画面時の動画上リモコン数 
	 */
	private static final int REMOCON_COUNT_LAND = 3;
	/**
	 * Upper bound for the error retries in monitorOnStop. monitorOnStart resets the count to 0 and
	 * onPause sets it to this value, so a stop notice arriving after a pause never retries. Counts
	 * 0 through 9 pass the check, so at most ten retries follow one successful start.
	 */
	private static final int ERROR_RETRY_MAX = 10;
	//
	// members
	//
	/**
	 * MJpeg view 
	 */
	private SurfaceImageView mjpegView;
	/**
	 * HTTPクライアント(MJpeg) 
	 */
	private final HttpClientMultipart httpMJpeg = new HttpClientMultipart();
	/**
	 * HTTPクライアント(Audio) 
	 */
	private final HttpClientMultipart httpAudio = new HttpClientMultipart();
	/**
	 * HTTPクライアント(リモコン送信用) 
	 */
	private final HttpClientString httpControl = new HttpClientString();
	/**
	 * LPCMサウンド出力用プレイヤー 
	 */
	private LPCMPlayer lpcmPlayer;
	/**
	 * MJpeg表示用MJpeg Viewer
	 */
	private MJpegViewer mjpegViewer;
	/**
	 * MJpeg URL 
	 */
	private String mjpegPath;
	/**
	 * LPCM URL 
	 */
	private String audioPath;
	/**
	 * リモコン送信クラス 
	 */
	private Remocon remocon;
	/**
	 * 縦画面時のリモコンインスタンス 
	 */
	private final BaseRemoconView[] remoViews_port = new BaseRemoconView[REMOCON_COUNT_PORT];
	/**
	 * 横画面時のリモコンインスタンス 
	 */
	private final BaseRemoconView[] remoViews_land = new BaseRemoconView[REMOCON_COUNT_LAND];
	/**
	 * State表示用View 
	 */
	private MonitorStatusView statusView;
	/**
	 * 録画スタート・ストップ・タグ付け/動画サムネ遅延設定用View 
	 */
	private MonitorRecControlView recView;
	/**
	 * ズーム操作用View 
	 */
	private ZoomControlView zoomView;
	/**
	 * カメラ操作Groupボタン用View 
	 */
	private CamControlView camControlView;
	/**
	 * パン操作用View 
	 */
	private PanControlView panView;
	/**
	 * 静止画撮影・スコアボードView 
	 */
	private MonitorFooterView footerView;
	/**
	 * ライトAUTO/ON/OFF設定用View 
	 */
	private LightControlView lightControlArea;
	/**
	 * Made visible by updateWakeupButton or monitorOnStop when the image sensor sleeps. Hidden
	 * again when the service reports that the monitor has started and on every onResume.
	 */
	private Button wakeupButton;
	/**
	 * onClickIndex makes it visible while the mode changes. In this class only onResume hides it
	 * again.
	 */
	private ProgressBar monitor_progress;
	/**
	 * Wake upボタンの表示フラグ
	 * <ul>
	 * <li>true:表示する</li>
	 * <li>false:表示しない</li>
	 * </ul> 
	 */
	private static boolean wakeupButtonFlag;
	/**
	 * サーフェス押下時の各種ボタンの表示状態
	 */
	private static int now_visible;
	/**
	 * リトライ回数
	 */
	private int monitorRetryCount;
	/**
	 * エラーフラグ(リトライのため）
	 * <ul>
	 * <li>true:エラーとする</li>
	 * <li>false:エラーではない</li>
	 * </ul> 
	 */
	private boolean errorRetryFlag;
	/**
	 * 設定画面呼び出しフラグ(画面転移による停止時に呼ぶ）
	 * <ul>
	 * <li>true:設定画面呼び出し</li>
	 * <li>false:設定画面未呼び出し</li>
	 * </ul> 
	 */
	private boolean settingsFlag;
	/**
	 * True from the end of onResume until onPause. actionServiceConnected initialises lpcmPlayer
	 * and gives PTZManager a Camera only while it is true, so a service connection during a pause
	 * skips both.
	 */
	private boolean thread_create = false;
	//板パン用の場合
	private ImageButton btnpan_left;
	private ImageButton btnpan_right;
	/**
	 * These two listeners are rebuilt on each onResume to match the pan speed preference and then
	 * reattached to the left and right pan buttons.
	 */
	private OnPTButtonTouchListener mOnPTLeftButtonTouchListener;
	private OnPTButtonTouchListener mOnPTRightButtonTouchListener;
	private OnPTButtonTouchListener mOnPTLeftFastButtonTouchListener;
	private OnPTButtonTouchListener mOnPTRightFastButtonTouchListener;
	private OnPTButtonLongClickListener mOnPTLeftButtonLongClickListener;
	private OnPTButtonLongClickListener mOnPTRightButtonLongClickListener;
	/**
	 * Created in onCreate. It receives a Camera when the service connects and drops it with
	 * clearCamera in onPause, and its UI event handler drives every pan and light listener.
	 */
	private PTZManager mManager;
	private OnLightButtonClickListener mOnLightButtonClickListener;
	private UIEventHandler mHandler;
	//light同士のAUTO/ON/OFF
	private ImageButton lightAutoButton;
	//light
	private ImageButton lightOnButton;
	private ImageButton lightOffButton;
	/**
	 * Exists only between onResume (and only when mjpegView was found) and onPause. A null value
	 * makes actionCamera drop retry requests.
	 */
	private Handler monitorHandler;
	/**
	 * Created in onResume only when panView exists and nulled in onPause. While it is null, PTZ
	 * status updates still store the pan value but post nothing.
	 */
	private Handler panStatusHandler;
	//
	// dialog id's
	//
	private interface DialogId {
		/**
		 * 位置情報ONでのエラーダイアログ 
		 */
		int ERROR_OF_LOCATION = 0;
	}

	/**
	 * Registered with PTZManager in onResume. When the camera status reports PanExist, it stores
	 * the angle in the static now_pan and posts set_pan_angle through panStatusHandler. Each
	 * posted Runnable reads now_pan when it runs, so if several updates queue up, each one shows
	 * the most recent angle.
	 */
	private final PTZManager.OnPTZStatusChangedListener mPTZStatusTimeListener = new PTZManager.OnPTZStatusChangedListener() {

		@Override
		public void onPTZStatusChanged(int pan, int tilt, int deciZoom) {
			// Reads the service's camera status on every callback, so pan updates stop as soon as
			// the camera reports no pan unit.
			if (true == serviceGetCameraStatus().getBool("PanExist")) {
				now_pan = pan;
				if (panStatusHandler != null) {
					panStatusHandler.post(new Runnable() {
						@Override
						public void run() {
							set_pan_angle(now_pan);
						}
					});
				}
			}
		}
	};

	//
	// implements CustomActivity
	//

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#getContentViewId()
	 */
	@Override
	public int getContentViewId() {
		return R.layout.monitor;
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#getBackgroundView()
	 */
	@Override
	public View getBackgroundView() {
		return findViewById(R.id.monitor_view);
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#actionServiceConnected()
	 */
	@Override
	protected void actionServiceConnected() {
		// Only state 9 goes on to set up the monitor. State 10 and every other state close the
		// activity.
		switch(serviceGetState()) {
			// Setting now_visible to 0, the value of View.VISIBLE, makes the next tap in
			// onClickSurface choose GONE for the overlay controls.
			case 9:
				//表示状態クリア
				now_visible = 0;
				//カメラ機能取得
				DataBundle cam_feature = serviceGetCameraFeature();
				//LPCMplayerInit
				if(thread_create) {
					// Players for cameras matching camera_version are set up for 8 kHz audio and all
					// others for 16 kHz. The same version test decides retry behaviour in
					// monitorOnStop().
					if(cam_feature.getInt("CamVer") == getResources().getInteger(R.integer.camera_version)) {
						lpcmPlayer.init(LPCMPlayer.FORMAT_16BIT_8K_MONO);
					} else {
						lpcmPlayer.init(LPCMPlayer.FORMAT_16BIT_16K_MONO);
					}
				}
				//サービス通知の受信登録
				try {
					// Both camera and location notices arrive through this one receiver and are
					// split by action in actionBroadcastReceived. A registration failure is only
					// logged, and setup continues without service notices.
					IntentFilter filter = new IntentFilter();
					filter.addAction(CameraService1.ACTION);
					filter.addAction(LocationService.ACTION_LOCATION);
					registerBroadcastReceiver(filter);
				} catch(Exception e) {
					Log.e(TAG,"actionServiceConnected:IntentFilter error");
				}
				//インスタンス作成
				if(thread_create) {
					// Builds the Camera on the control client that onCreate stored in CamState,
					// together with the camera features. This lets PTZManager commands share that
					// client's target, which applyHttpSettings sets.
					Camera c = new Camera(CamState.getStateInstance().get_httpControl(),cam_feature);
					mManager.setCamera(c);
				}
				// The footer stays hidden until updateStatusIcon finds it INVISIBLE and shows it
				// in Monitor mode.
				if(footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
				updatePanButton();		//パン初期ON/OFF（板パンの場合のみ）
				updateLightButton();	//ライト初期ON/OFF
				updateWakeupButton();	//Wake upボタン初期ON/OFF
				// applyCameraStatus returns true only in Monitor mode. Other modes open another
				// screen or end the session, so HTTP targets and the monitor start request are
				// skipped for them.
				if(true == applyCameraStatus()) {
					applyHttpSettings();
					updateLocationIcon();
					if(true == isMonitorOn()) {
						// Cleared before the start request so that a later stop is not taken as an
						// error retry unless MJpegViewer reports an error again.
						errorRetryFlag = false;
						if(true != serviceStartMonitor()) {
						}
					}
				}
				break;
			case 10:
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#actionServiceDisconnected()
	 */
	@Override
	public void actionServiceDisconnected() {
	}

	//
	// overriden
	//

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#actionBroadcastReceived(android.content.Intent)
	 */
	@Override
	protected void actionBroadcastReceived(Intent intent) {
		// A null intent or a null action is ignored, as is any action other than the two
		// registered ones.
		String action = null;
		if(null != intent) {
			action = intent.getAction();
		}
		if(null != action){
			if(CameraService1.ACTION.equals(action)) {
				actionCamera(intent);
			} else if(LocationService.ACTION_LOCATION.equals(action)) {
				actionLocation(intent);
			}
		}
	}


	//
	// life cycle
	//

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.SS1);			//モニタ画面タイトル
		clearTitleImage();
		//ローディングアイコン設定
		monitor_progress = (ProgressBar)findViewById(R.id.Monitor_progressBar);
		// The status view fills slot 0 of both remocon arrays, so Remocon gets it whichever
		// orientation is active.
		statusView = (MonitorStatusView)findViewById(R.id.monitor_view_status);
		if(null != statusView) {
			statusView.setModeRec();
			remoViews_land[0] = statusView;
			remoViews_port[0] = statusView;
			statusView.setVisibility(View.INVISIBLE);
		}
		//
		// Mjpeg 設定
		//
		mjpegView = (SurfaceImageView)findViewById(R.id.monitor_view_mjpeg);
		if(null != mjpegView) {
			mjpegView.setVisibility(View.VISIBLE);
		}
		//
		// グループボタン設定(横）
		//
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, the recording and zoom views fill slots 1 and 2 of the landscape
			// array. A view missing from the layout leaves its slot null.
			recView = (MonitorRecControlView)findViewById(R.id.monitor_view_rec_control);
			if(null != recView) {
				recView.setVisibility(View.INVISIBLE);
				remoViews_land[1] = recView;
			}
			zoomView = (ZoomControlView)findViewById(R.id.monitor_view_zoom_control);
			if(null != zoomView) {
				zoomView.setVisibility(View.INVISIBLE);
				remoViews_land[2] = zoomView;
			}
			// Remocon receives only the array for the current orientation. The other array's views
			// are never looked up, so those fields stay null and every later null check skips
			// them.
			remocon = new Remocon(httpControl,remoViews_land,new RemoconCallbackImpl());
		}
		//
		// グループボタン設定(縦)
		//
		else {
			// In portrait, only the camera control view is looked up, and it fills slot 1 of the
			// portrait array.
			camControlView = (CamControlView)findViewById(R.id.monitor_view_cam_control);
			if(null!= camControlView) {
				camControlView.setVisibility(View.INVISIBLE);
				remoViews_port[1] = camControlView;
			}
			remocon = new Remocon(httpControl,remoViews_port,new RemoconCallbackImpl());
		}
		//LMCP player 準備
		lpcmPlayer = new LPCMPlayer();
		// MJpeg viewer 準備
		mjpegViewer = new MJpegViewer(httpMJpeg,httpAudio,mjpegView,lpcmPlayer,new MJpegViewerCallbackImpl());
		// Must happen before the service connects, because actionServiceConnected reads this
		// client back from CamState to build the Camera.
		CamState.set_httpControl(this.httpControl);
		mManager = new PTZManager(getApplicationContext(), 1);
		// Every pan and light listener below posts to this handler taken from PTZManager, so the
		// manager must exist first.
		mHandler = mManager.getUIEventHandler();
		//板パン
		//左右パンボタン
		btnpan_left = (ImageButton)findViewById(R.id.monitor_pan_left_btn);
		btnpan_right = (ImageButton)findViewById(R.id.monitor_pan_right_btn);
		//リスナーセット
		//Pan
		mOnPTLeftButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_LEFT);
		mOnPTRightButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_RIGHT);
		mOnPTLeftFastButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_LEFT_FAST);
		mOnPTRightFastButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_RIGHT_FAST);
		// The pan buttons are used without null checks, so the layout must contain both. onResume
		// replaces these normal-speed listeners according to the pan speed preference.
		btnpan_right.setOnTouchListener(mOnPTRightButtonTouchListener);
		btnpan_left.setOnTouchListener(mOnPTLeftButtonTouchListener);
		//ライト設定
		lightControlArea = (LightControlView)findViewById(R.id.monitor_light_control);
		if(null != lightControlArea) {
			lightControlArea.setVisibility(View.INVISIBLE);
			// Opens the inner light area while its container is hidden. onResume later sets the
			// container to GONE and closes the inner area.
			lightControlArea.light_area_visible();
		}
		//light
		lightOnButton = (ImageButton)findViewById(R.id.monitor_light_on_btn);
		// The same field is reused for each light button, and each button keeps its own listener
		// instance.
		mOnLightButtonClickListener = new OnLightButtonClickListener(mHandler, PTZManager.LIGHT_ON);
		if(null != lightOnButton && null != mOnLightButtonClickListener) {
			lightOnButton.setOnClickListener(mOnLightButtonClickListener);
		}
		lightOffButton = (ImageButton)findViewById(R.id.monitor_light_off_btn);
		mOnLightButtonClickListener = new OnLightButtonClickListener(mHandler, PTZManager.LIGHT_OFF);
		if(null != lightOffButton && null != mOnLightButtonClickListener) {
			lightOffButton.setOnClickListener(mOnLightButtonClickListener);
		}
		lightAutoButton = (ImageButton)findViewById(R.id.monitor_light_auto_btn);
		mOnLightButtonClickListener = new OnLightButtonClickListener(mHandler, PTZManager.LIGHT_AUTO);
		if(null != lightAutoButton && null != mOnLightButtonClickListener) {
			lightAutoButton.setOnClickListener(mOnLightButtonClickListener);
		}
		//パン設定 + turn table
		panView = (PanControlView)findViewById(R.id.monitor_view_pan_control);
		if(null != panView) {
			panView.setVisibility(View.INVISIBLE);
		}
		//静止画撮影・スコアボード設定
		footerView = (MonitorFooterView)findViewById(R.id.monitor_view_footer_monitor);
		if(null != footerView) {
			footerView.setVisibility(View.INVISIBLE);
			// Only clicks act. A code equal to score_tag opens TagScoreBoardActivity with a left
			// slide, a code equal to mark_tag opens TagMarkActivity with a right slide, and any
			// other code is ignored.
			footerView.setCallback(new BaseRemoconView.Callback() {

				@Override
				public void onReleased(String code) {
				}

				@Override
				public void onPressed(String code) {
				}

				@Override
				public void onClicked(String code) {
					//スコアボード
					if(getString(R.string.score_tag).equals(code)) {
						Intent intent = new Intent(MonitorActivity.this,TagScoreBoardActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left, R.anim.zoom_out);
					}else if(getString(R.string.mark_tag).equals(code)) {
						Intent intent = new Intent(MonitorActivity.this,TagMarkActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
					}
				}
			});
		}
		//起動停止ボタン
		wakeupButton = (Button)findViewById(R.id.monitor_view_mjpeg_wakeup);
		// Retry and settings state start cleared. The retry count is reset again each time the
		// service reports that the monitor has started.
		monitorRetryCount = 0;
		errorRetryFlag = false;
		settingsFlag = false;

	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onResume()
	 */
	@Override
	public void onResume() {
		//clear http error
		httpControl.init();
		//HttpMJPEG・Audio初期化
		httpMJpeg.init();
		httpAudio.init();
		// Draws the idle or active default frame according to the monitoring preference before any
		// video arrives.
		if(null != mjpegView) { //カメラ動画の起動・停止状態を設定
			if(!isMonitorOn()) { //停止状態
				mjpegView.setDefault(false,2);
			} else {
				mjpegView.setDefault(true,2);
			}
			// Created only when the video view exists, so without it no retry posts are made.
			if(null == monitorHandler) {
				monitorHandler = new Handler();
			}
			mjpegView.setDebug(isMonitorInfo());
			mjpegView.setZOrderOnTop(false);
		}
		if(null != statusView) {
			statusView.setVisibility(View.INVISIBLE);
			statusView.setEnabled(true);
			// Restores the last pan angle from the static now_pan, which outlives this activity
			// instance.
			set_pan_angle(now_pan);
		}
		if(null != recView) {
			recView.setVisibility(View.INVISIBLE);
			recView.setEnabled(true);
		}
		if(null != zoomView) {
			zoomView.setVisibility(View.INVISIBLE);
			zoomView.setEnabled(true);
		}
		if(null != camControlView) {
			camControlView.setVisibility(View.INVISIBLE);
			camControlView.setEnabled(true);
		}
		if(null != lightControlArea) {
			// The light area starts fully hidden on each resume. updateLightButton or
			// updateStatusIcon shows it again once camera status is known.
			lightControlArea.setVisibility(View.GONE);
			lightControlArea.light_area_invisible();
			lightControlArea.setEnabled(true);
		}

		//板パン
		//リスナーセット
		//左右パンボタン
		if(isFastPanOn()) {
			// The pan speed preference defaults to "fast", so fast pan listeners are used until
			// the user picks another value.
			mOnPTLeftButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_LEFT_FAST);
			mOnPTRightButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_RIGHT_FAST);
		} else {
			mOnPTLeftButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_LEFT);
			mOnPTRightButtonTouchListener = new OnPTButtonTouchListener(mHandler, PTZManager.PAN_RIGHT);
		}
		btnpan_right.setOnTouchListener(mOnPTRightButtonTouchListener);
		btnpan_left.setOnTouchListener(mOnPTLeftButtonTouchListener);
		//パン
		if(null != panView) {
			// Reads pan presence from CamState here. The other methods read the PanExist value
			// from the service's camera status instead.
			if(CamState.getStateInstance().getPan_exist() == true) {
				panView.setVisibility(View.VISIBLE);
			} else {
				panView.setVisibility(View.GONE);
			}
			panView.setEnabled(true);
			if(null == panStatusHandler) {
				panStatusHandler = new Handler();
			}
		}
		if(mManager != null) {
			// Starts delivering PTZ angle updates to mPTZStatusTimeListener, which posts through
			// the panStatusHandler created above.
			mManager.addOnPTZStatusChangedListener(mPTZStatusTimeListener);
		}
		//静止画撮影・スコアボード設定
		if(null != footerView) {
			footerView.setVisibility(View.INVISIBLE);
			footerView.setEnabled(true);
		}
		if(null != wakeupButton) {
			wakeupButton.setVisibility(View.GONE);
			wakeupButton.setEnabled(true);
			// Allows monitorOnStop to show the wake-up button again. onClickIndex clears this flag
			// while the mode changes.
			wakeupButtonFlag = true;
		}
		if(null != monitor_progress) {
			monitor_progress.setVisibility(View.GONE);
		}
		thread_create = true;
		// thread_create is already true here, so anything run from super.onResume() sees it set.
		super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onPause()
	 */
	@Override
	public void onPause() {
		//モニター表示停止
		mjpegViewer.stop();
		//http連送中断
		httpControl.deinit();
		//HttpMJPEG・Audio停止
		httpMJpeg.deinit();
		// Stopping the viewer first and then de-initialising the clients ends any transfer still
		// in progress before the service is told to stop.
		httpAudio.deinit();
		//LPCMPlayer終了
		lpcmPlayer.deinit();
		//モニタストップ送信
		serviceStopMonitor();
		// Setting the count to the maximum makes any stop notice that arrives after the pause skip
		// the retry branch in monitorOnStop.
		errorRetryFlag = false;
		monitorRetryCount = ERROR_RETRY_MAX;
		// Detaches the Camera so PTZ commands have no target until the next service connection
		// builds a new one.
		mManager.clearCamera();
		if(true == settingsFlag) {
			startActivity( new Intent(this,SettingsActivity.class));
		}
		//パン・ハンドラの削除
		if(null != monitorHandler) {
			// Discards pending retry and pan Runnables. Nulling the handlers makes later
			// broadcasts and PTZ updates skip posting entirely.
			monitorHandler.removeCallbacksAndMessages(null);
			monitorHandler = null;
		}
		if(null != panStatusHandler) {
			panStatusHandler.removeCallbacksAndMessages(null);
			panStatusHandler = null;
		}
		// Cleared so that a service connection during the pause does not touch the player or
		// PTZManager.
		thread_create = false;

		super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		//セッション終了
		session_finish();
		//サービス終了
		serviceSetExit();
		//終了処理を進める
		super.onBackPressed();
	}

	//
	// onClick()
	//

	/**
	 * 設定ボタン押下時の処理 
	 * @param v ボタンビュー
	 */
	public void onClickSetting(final View v) {
		// Opens settings directly, with no changes to monitoring state here. onPause handles the
		// teardown when the new screen covers this one.
		Intent intent = new Intent(getApplicationContext(),SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * モード変更用ボタンの押下時処理 
	 * @param v モード変更ボタンビュー
	 */
	public void onClickIndex(final View v) {
		// Shows the progress spinner, passes the click to the status view and disables every
		// control, so no commands go out while the mode changes. Only onResume re-enables them.
		if(null != monitor_progress) {
			monitor_progress.setVisibility(View.VISIBLE);
		}
		if(null != statusView) {
			statusView.onClick(v);
			statusView.setEnabled(false);
		}
		if(null != recView) {
			recView.setEnabled(false);
		}
		if(null != zoomView) {
			zoomView.setEnabled(false);
		}
		if(null != camControlView) {
			camControlView.setEnabled(false);
		}
		if(null != lightControlArea) {
			lightControlArea.setEnabled(false);
		}
		if(null != panView) {
			panView.setEnabled(false);
		}
		if(null != footerView) {
			footerView.setEnabled(false);
		}
		if(null != wakeupButton) {
			wakeupButton.setEnabled(false);
		}
		wakeupButtonFlag = false;
	}

	/**
	 * Toggles only the inner light area inside the light control. It ignores the call when the
	 * view or the light control is null.
	 */
	public void onClickLight(final View view) {
		if(null != view && null != lightControlArea) {
			if(lightControlArea.get_light_area_visible() == View.VISIBLE) {
				lightControlArea.light_area_invisible();
			} else {
				lightControlArea.light_area_visible();
			}
		}
	}

	/**
	 * サーフェス押下による各種ボタンの表示・非表示設定(縦）
	 * @param view ボタンビュー
	 */
	public void onClickSurfacePort(final View view) {
		// Toggles the light control, only when the camera has a light, and the pan view, only when
		// PanExist is true. Each toggle is based on that view's own visibility. Hiding the light
		// control also closes its inner area.
		DataBundle cam_status = serviceGetCameraStatus();
		DataBundle cam_feature = serviceGetCameraFeature();
		//サーフェス押下時ライトボタン表示
		if(lightControlArea!= null) {
			if(cam_feature.getBool("LightExist")) {
				if(lightControlArea.getVisibility() == View.VISIBLE) {
					lightControlArea.setVisibility(View.GONE);
					lightControlArea.light_area_invisible();
				} else {
					lightControlArea.setVisibility(View.VISIBLE);
				}
			}
		}
		//		サーフェス押下時、pan、turntalbeの設定
		if(panView != null) {
			if(cam_status.getBool("PanExist") == true) {
				if(panView.getVisibility() == View.VISIBLE) {
					panView.setVisibility(View.GONE);
				} else {
					panView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * サーフェス押下による各種ボタンの表示・非表示設定
	 * @param view ボタンビュー
	 */
	public void onClickSurface(final View view) {
		// Flips the static now_visible and applies the result to every overlay together. For
		// example, 0 (VISIBLE) becomes GONE and anything else becomes VISIBLE. The flip happens
		// even when view is null.
		DataBundle cam_status = serviceGetCameraStatus();
		DataBundle cam_feature = serviceGetCameraFeature();
		int next_visible;
		if(now_visible == View.VISIBLE) {
			next_visible = View.GONE;
			now_visible = View.GONE;
		} else {
			next_visible = View.VISIBLE;
			now_visible = View.VISIBLE;
		}
		if(null != view) {
			//サーフェス押下時ライトボタン表示
			if(null != lightControlArea) {
				if(cam_feature.getBool("LightExist")) {
					if(false == serviceGetCameraStatus().getBool("IsMannerMode")) {
						// In manner mode, the light control is forced GONE whatever the toggle
						// state is.
						lightControlArea.setVisibility(next_visible);
					} else {
						lightControlArea.setVisibility(View.GONE);
					}
				}
			}
			//			サーフェス押下時録画スタート等をボタンを表示・非表示
			if(null != recView) {
				recView.setVisibility(next_visible);
			}
			if(null != statusView) {
				statusView.setVisibility(next_visible);
			}
			if(null != zoomView) {
				zoomView.setVisibility(next_visible);
			}
			//			サーフェス押下時、pan、turntalbeの設定
			if(panView != null) {
				if(cam_status.getBool("PanExist") == true) {
					panView.setVisibility(next_visible);
				}
			}
		}
	}

	/**
	 * Acts only for cameras whose CamVer equals camera_version_C3, and only when the monitoring
	 * preference is on. It clears the retry flag and asks the service to start monitoring again.
	 */
	public void onClickMonitorStart(final View view) {
		// Wake up!
		if((serviceGetCameraFeature().getInt("CamVer")) == getResources().getInteger(R.integer.camera_version_C3)) {
			if(true == isMonitorOn()) {
				errorRetryFlag = false;
				serviceStartMonitor();
			}
		}
	}


	//
	// override methods (for  UI event)
	//

	/**
	 * (non-Javadoc)
	 * @see com.renvetro.everiosync4moverio.CustomActivity#onCreateDialog(int)
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		// Any id other than the location error dialog returns null.
		Dialog ret = null;
		switch(id) {
			case DialogId.ERROR_OF_LOCATION:
				ret = getDialogErrorOfLocation();
				break;
			default:
				break;
		}
		return ret;
	}

	//
	//
	//

	/**
	 * HTTPクライアント設定の反映 
	 */
	private void applyHttpSettings() {
		// All three clients point at the same ConnectInfo from the service. This must run before
		// the monitor starts so that video, audio and commands reach the current camera.
		final ConnectInfo connectInfo = serviceGetConnectInfo();
		httpMJpeg.setTarget(connectInfo);
		httpAudio.setTarget(connectInfo);
		httpControl.setTarget(connectInfo);
	}



	/**
	 * 録画ステータスアイコンの更新処理（録画中かどうかの判定） 
	 * <pre>
	 * TODO:ステータスオブジェクトは定数化アプリ独自の定数をgetStatus()メソッドより返却するように実装するほうが吉。
	 * </pre>
	 * @param status モニタステータスオブジェクト
	 */
	private boolean updateStatusIcon(final DataBundle status) {
		// Returns false and closes the activity when status is null. Recording is detected only
		// when CamMotion equals "Recording". Each overlay is shown only if it is INVISIBLE, so a
		// view that a surface tap set to GONE stays hidden through status updates.
		boolean ret = false;
		if(null != status) {
			final String motion = status.getString("CamMotion");
			final boolean isRecording = (null!=motion)&&("Recording".equals(motion));
			ret = true;
			if(null != statusView) {
				// On AC power the AC icon replaces the battery level.
				if(true == status.getBool("AcExist")) {
					statusView.setBatteryLevelAc();
				} else {
					statusView.setBatteryLevel(status.getInt("BatteryLevel"));
				}
				if(true == isRecording) {
					statusView.setStatusRec();
				} else {
					statusView.setStatusPause();
				}
				if(View.INVISIBLE == statusView.getVisibility()) {
					statusView.setVisibility(View.VISIBLE);
				}
			}
			if(null != recView) {
				if(true == isRecording) {
					recView.startRecStartAnimation();
				} else {
					recView.stopRecStartAnimation();
				}
				if(View.INVISIBLE == recView.getVisibility()) {
					recView.setVisibility(View.VISIBLE);
				}
			}
			if(null != zoomView) {
				if(View.INVISIBLE == zoomView.getVisibility()) {
					zoomView.setVisibility(View.VISIBLE);
				}
			}
			if((null != footerView) && (View.INVISIBLE == footerView.getVisibility())) {
				footerView.setVisibility(View.VISIBLE);
			}
			if(null != camControlView) {
				if(true == isRecording) {
					camControlView.startRecStartAnimation();
				} else {
					camControlView.stopRecStartAnimation();
				}
				if(View.INVISIBLE == camControlView.getVisibility()) {
					camControlView.setVisibility(View.VISIBLE);
				}
			}
			if(null != lightControlArea) {
				// Manner mode hides and disables the light icon and closes the inner area.
				// Otherwise, for a camera with a light, the icon is shown and enabled, and the
				// inner area is refreshed only if it was already open.
				if(false == serviceGetCameraStatus().getBool("IsMannerMode")) {
					if(true == serviceGetCameraFeature().getBool("LightExist")) {
						lightControlArea.light_icon_visible();
						lightControlArea.setEnabled(true);
						if(lightControlArea.get_light_area_visible() == View.VISIBLE) {
							lightControlArea.light_area_visible();
						}
					}
				} else {
					lightControlArea.light_icon_invisible();
					lightControlArea.setEnabled(false);
					lightControlArea.light_area_invisible();
				}
			}
			if(null != panView) {
				//コンバートパンが付いているカメラのみ動作させる
				if(true == serviceGetCameraStatus().getBool("PanExist")) {
					panView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			finish();
		}
		return ret;
	}

	/**
	 * 位置取得アイコンの更新処理（設定画面における位置取得設定の判定と位置取得の有効無効判定） 
	 */
	private void updateLocationIcon() {
		// When location is off in settings, shows the off icon. Otherwise shows valid or invalid
		// and opens the error dialog while the service reports a location error.
		if(null != statusView) {
			if(true == isLocationOn()) {
				if(true == serviceIsLocationValid()) {
					statusView.setLocationValid();
				} else {
					statusView.setLocationInvalid();
				}
				// エラー発生時はダイアログ表示
				// 初回位置取得エラー、定期位置取得エラー共通
				if(true == serviceIsErrorOfLocation()) {
					showDialog(DialogId.ERROR_OF_LOCATION);
				}
			} else {
				statusView.setLocationOff();
			}
		}
	}

	/**
	 * 設定の「パン速度」の呼び出し 
	 * @return true:高速,false:通常
	 */
	protected boolean isFastPanOn() {
		// A missing preference counts as "fast". Only the exact string "fast" returns true.
		boolean ret = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null!=preferences) {
			String pan_speed = preferences.getString(getString(R.string.KEY_PREF_PAN_SPEED), "fast");
			if(pan_speed.equals("fast")) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 設定の「動画の起動」の表示 
	 * @return true(ON)/false(OFF)
	 */
	protected boolean isMonitorOn() {
		// Monitoring defaults to on when the preference was never saved.
		boolean ret = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			ret = preferences.getBoolean(getString(R.string.KEY_PREF_MONITORING),true);
		}
		return ret;
	}

	/**
	 * 設定の「位置情報」のON/OFF 
	 * @return true(ON)/false(OFF)
	 */
	protected boolean isLocationOn() {
		boolean ret = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			final int period_sec ;
			// The period defaults to 0, meaning off. Any positive number of seconds turns location
			// on, and zero or a negative value turns it off.
			period_sec = preferences.getInt(getString(R.string.KEY_PREF_LOC_PERIOD),0);
			// OFF（０）以外は取得する(Onの状態）とみなす
			if(0 < period_sec) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 設定の「モニター情報表示」の設定 
	 * @return true(ON)/false(OFF)
	 */
	protected boolean isMonitorInfo() {
		// Defaults to false, so the video view's debug info is off unless the user enabled it.
		boolean ret = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			ret = preferences.getBoolean(getString(R.string.KEY_PREF_MONITOR_INFO),false);
		}
		return ret;
	}

	/**
	 * サービスからの送信されたイベントに対する処理。
	 * カメラ状態変更、MJpegViewerのコントロール（起動停止）など。 
	 * @param intent ブロードキャスト受信イベント
	 */
	private boolean actionCamera(final Intent intent) {
		boolean ret = false;
		// A missing extra yields -1, which no case handles, so it falls to the default branch and
		// closes the activity.
		final int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
		switch(message) {
			case 101:	// カメラ状態変更
				// Returns applyCameraStatus's result and refreshes the light, pan and wake-up
				// buttons from the new status.
				ret = applyCameraStatus();
				updateLightButton();
				updatePanButton();
				updateWakeupButton();
				break;
			case 201:	// MJpeg起動指示通知（サービスより通知）
				// Starts the viewer with the stream paths from the notice and hides the wake-up
				// button now that video is coming.
				monitorOnStart(intent);
				if(null != wakeupButton) {
					wakeupButton.setVisibility(View.GONE);
				}
				break;
			case 202:	// MJpeg停止通知
				monitorOnStop();
				break;
			// This code, -102 and any unlisted code all close the activity.
			case -101:
				finish();
				break;
			case -201:	// モニター開始リトライ
				if(null != monitorHandler) {
					// The retry is posted only while monitorHandler exists, from onResume() until
					// onPause(). A retry notice arriving while paused is dropped.
					monitorHandler.post(new Runnable() {
						public void run() {
							serviceStartMonitor();
						}
					});
				}
				break;
			case -102:
				finish();
				break;
			default:
				finish();
				break;
		}
		return ret;
	}

	/**
	 * サービスからの送信されたイベントに対する処理。
	 * 位置取得のステータス更新
	 * @param intent ブロードキャスト受信イベント
	 */
	private void actionLocation(final Intent intent) {
		// Codes 1, 2 and 3 all refresh the location icon. Any other code, including -1 for a
		// missing extra, is ignored.
		final int message = intent.getIntExtra(LocationService.KEY_MESSAGE, -1);
		switch(message) {
			case 1:
				updateLocationIcon();
				break;
			case 2:
				updateLocationIcon();
				break;
			case 3:
				updateLocationIcon();
				break;
			default:
				break;
		}
	}

	/**
	 * カメラステータスの反映。 
	 */
	private boolean applyCameraStatus() {
		// Returns true only for Monitor mode, after refreshing the overlays. The three index modes
		// open IndexActivity and return false. A null or unknown mode exits the service session
		// and closes this screen.
		boolean ret = false;
		final DataBundle status = serviceGetCameraStatus();
		final String mode = status.getString("CamMode");
		if(null != mode) {
			if("Monitor".equals(mode)) {
				//モニターモードが選択された場合の処理
				updateStatusIcon(status);
				ret = true;
			} else if("VideoIndex".equals(mode)) {
				//録画済みモードが選択された場合の処理
				Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
				startActivity(intent);
			} else if("StillImageIndex".equals(mode)) {
				//録画済みモードが選択された場合の処理
				Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
				startActivity(intent);
			} else if("VideoIndexIframe".equals(mode)) {
				//録画済みモードが選択された場合の処理
				Intent intent = new Intent(getApplicationContext(),IndexActivity.class);
				startActivity(intent);
			} else {
				//モード状態不明時の処理（セッション終了が望ましい）
				serviceSetExit();
				finish();
			}
		} else {
			//カメラモード不明時の処理（セッション終了が望ましい）
			serviceSetExit();
			finish();
		}
		return ret;
	}

	/**
	 * パンボタンの初期表示/非表示を更新 
	 */
	private void updatePanButton() {
		// Without pan, the views are set INVISIBLE, which keeps their layout space, whereas
		// onResume uses GONE.
		if(true == serviceGetCameraStatus().getBool("PanExist")) {
			if(null != panView) {
				panView.setVisibility(View.VISIBLE);
			}
			if(null != statusView) {
				statusView.setPanVisibility(View.VISIBLE);
			}
		} else {
			if(null != panView) {
				panView.setVisibility(View.INVISIBLE);
			}
			if(null != statusView) {
				statusView.setPanVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ライトボタンの初期表示/非表示を更新 
	 */
	private void updateLightButton() {
		// In manner mode this method changes nothing. updateStatusIcon and onClickSurface hide the
		// light in that case.
		if(null != lightControlArea) {
			if(false == serviceGetCameraStatus().getBool("IsMannerMode")) {
				if(true == serviceGetCameraFeature().getBool("LightExist")) {
					lightControlArea.set_light_icon(serviceGetCameraStatus().getString("Light"));
					lightControlArea.setVisibility(View.VISIBLE);
				} else {
					lightControlArea.setVisibility(View.INVISIBLE);
					lightControlArea.light_area_invisible();
				}
			}
		}
	}

	/**
	 * Wake upボタンの表示/非表示を更新 
	 */
	private void updateWakeupButton() {
		// The button appears only when the image sensor is asleep and the monitoring preference is
		// on. It is hidden otherwise.
		if(null != wakeupButton) {
			if((true == serviceGetCameraStatus().getBool("IsSleepImageSensor")) &&
			        (true == isMonitorOn())) {
				wakeupButton.setVisibility(View.VISIBLE);
			} else {
				wakeupButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * MJpegの受信を開始。 
	 * @param intent ブロードキャスト受信イベント
	 */
	private void monitorOnStart(final Intent intent) {
		// Resets the retry state so that each successful start allows a fresh set of
		// ERROR_RETRY_MAX retries. The paths may be null if the extras are absent.
		mjpegPath = intent.getStringExtra(MainService.KEY_MONITOR_MJPEG);
		audioPath = intent.getStringExtra(MainService.KEY_MONITOR_LPCM);
		errorRetryFlag = false;
		monitorRetryCount = 0;
		mjpegViewer.start(mjpegPath,audioPath,true);
	}

	/**
	 * MJpeg受信をストップ。 
	 */
	private void monitorOnStop() {
		// Always stops the viewer. For cameras equal to camera_version, it retries only after a
		// viewer error. For example, a count of 9 becomes 10 and retries, and the next error finds
		// 10, which is not below the limit, so it clears the flag. Other cameras never retry here
		// and instead show the wake-up button when the sensor sleeps and wakeupButtonFlag allows
		// it.
		mjpegViewer.stop();
		if((serviceGetCameraFeature().getInt("CamVer")) == getResources().getInteger(R.integer.camera_version)) {
			if(true == errorRetryFlag) {
				if(ERROR_RETRY_MAX > monitorRetryCount) {
					monitorRetryCount++;		// エラー時のリトライ
					if(true != serviceStartMonitor()) {
					}
				} else {
					errorRetryFlag = false;
				}
			}
		} else {
			if((true == serviceGetCameraStatus().getBool("IsSleepImageSensor")) &&
			        (null != wakeupButton) && (true == wakeupButtonFlag)) {
				wakeupButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing when the status view is absent. The angle is shown exactly as PTZManager
	 * reported it.
	 */
	private void set_pan_angle(final int angle) {
		if(null != statusView) {
			statusView.set_pan_angle(angle);
		}
	}

	//
	// Dialog's
	//

	/**
	 * 「位置情報機能に失敗」ダイヤログ生成 
	 * @return 位置情報ダイアログオブジェクト
	 */
	private Dialog getDialogErrorOfLocation() {
		// Cannot be dismissed by back or an outside tap. Its button asks the service to clear the
		// location error that updateLocationIcon checks before showing this dialog.
		return new AlertDialog.Builder(this)
		.setCancelable(false)
		.setMessage(R.string.SS54)
		.setPositiveButton(R.string.SS16,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(final DialogInterface d,final int which) {
				serviceClearErrorOfLocation();
			}
		})
		.create();
	}

	//
	// implements listener
	//


	/**
	 * MJpeg受信状態通知 
	 */
	private class MJpegViewerCallbackImpl implements MJpegViewer.Callback {

		/**
		 * MJpegViewer:エラー通知時の処理。 
		 * <ul>
		 * <li>サービスに動画停止を通知し
		 * <li>monitorOnStop()でリトライを処理する
		 * </ul>
		 */
		@Override
		public void onError() {
			// The flag is set before the stop request so that monitorOnStop, when the stop notice
			// reaches it, takes the retry branch.
			errorRetryFlag = true;
			serviceStopMonitor();
		}

	}

	/**
	 * Remote control responses are received and ignored, so a failed command has no visible effect
	 * on this screen.
	 */
	private class RemoconCallbackImpl implements Remocon.Callback {

		@Override
		public void onResponsed(final String cmd,final boolean isSuccess) {
		}
	}

}
