/*
 * Custom layout for the marking screen, with one Mark button driven by a TagAction. Touches on the
 * button move a pointer image and light a flag, and a click asks TagAction to send a mark.
 * TagAction reports back through the Callback methods. onStatusModified switches the button
 * between its enabled look and a grey disabled look. onTagging starts a timer effect that runs
 * while the mark is delayed. Errors open a dialog on the hosting Activity, so the Context must be
 * an Activity. Two flags, mDisableEffectMoving and mDelayEffectMoving, make repeated start or stop
 * calls of each effect do nothing. The host forwards onResume and onPause, and polling starts in
 * onResume only if setHttpClientString was called first.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.everiosync4moverio.R;
import com.renvetro.everiosync4moverio.middle.TagAction;
import com.renvetro.everiosync4moverio.platform.data.TagStatus;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

/**
 * The same instance listens for both touch and click on the Mark button, and onTouch lets the
 * click through.
 */
public class TagMarkView extends RelativeLayout
                         implements View.OnClickListener,View.OnTouchListener, TagAction.Callback
{
    private static final boolean D = false;
    private static final String TAG = "EVERIO TagMarkView";


    /********************************************
     *
     * ダイアログのID番号
     *
     ********************************************/
    private interface DialogId {
        /**エラーダイアログ*/
        static final int ERROR_COMM = 5;
    }



    /********************************************
     *
     * コンストラクタ
     *
     ********************************************/
    public TagMarkView(Context context) {
        // Code-created instances get no XML attributes.
        this(context, null);
    }
    public TagMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for resources, inflation, animations, and the Activity casts in the error paths.
        mContext = context;
        //ハンドラ
        mHandler = new Handler() ;

        //表示
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates tag_mark with this view as its attached parent, so findViewById on this finds
        // the children.
        View v = layoutInflater.inflate(R.layout.tag_mark, this, true);

        // Runs after inflation because it looks up the inflated children.
        onCreate(v) ;

    }


    /********************************************
     *
     * フィールド
     *
     ********************************************/
    //Context
    private Context mContext ;

    //ハンドラ
    private Handler mHandler ;

    //Viewの取得
    private View mPointer ;
    /**
     * Pointer size taken from the layout params at creation; onResume sets the pointer to half of
     * these.
     */
    private int mPointerWidth ;
    private int mPointerHeight ;
    /**
     * Fade applied to mTimerBase when the delay effect starts.
     */
    private Animation mFadeIn ;
    /**
     * Its end listener clears the timer animations once the timer base has faded out.
     */
    private Animation mFadeOut ;

    //HttpClient
    private TagAction mTagAction ;

    //Mark
    private RelativeLayout mWallpaper ;
    private View mDisableCover ;
    private Button mBtMark ;
    /**
     * Set when a press starts inside the button and cleared if the finger leaves it. On release it
     * decides whether the pointer animation plays.
     */
    private boolean mWillClick = false ;

    //背景
    private ImageView mBg01 ;
    private ImageView mBg02 ;
    private RelativeLayout mTimerBase ;
    private ImageView mTimer01 ;
    private ImageView mTimer02 ;
    private ImageView mTimer03 ;
    private ImageView mFlag ;
    private ImageView mFlagOn ;
    //Markボタン無効時の演出用
    private boolean mDisableEffectMoving ;
    //mark送信後の遅延表示
    private boolean mDelayEffectMoving ;

    /********************************************
     *
     * HTTP通信
     *
     ********************************************/
    //通信クライアントのセット
    public void setHttpClientString(HttpClientString client) {
        // Creates the TagAction that polls status and sends marks, with this view as its callback.
        // Until this runs, onResume, onPause and clicks skip all TagAction work.
        mTagAction = new TagAction( client,this) ;
        //ローディング取得間隔
        mTagAction.setLoadingInterval(mContext.getResources().getInteger(R.integer.tag_loading_interval));
    }

    //onCreate
    protected void onCreate(View v) {
        //----------------------------
        //Viewの取得
        //----------------------------
        mWallpaper = (RelativeLayout)findViewById(R.id.RelativeLayout_Background);
        // Cover shown while marking is disabled.
        mDisableCover = findViewById(R.id.View_DisableCover);
        mBtMark    = (Button)findViewById(R.id.Button_Mark);
        mPointer   = findViewById(R.id.ImageView_Pointer);
        // The pointer's size in the layout. onResume halves this, not the current size, which is
        // 0 before the first layout and already halved after an earlier resume.
        mPointerWidth  = mPointer.getLayoutParams().width ;
        mPointerHeight = mPointer.getLayoutParams().height ;
        mBg01      = (ImageView) findViewById(R.id.ImageView_Bg01);
        mBg02      = (ImageView) findViewById(R.id.ImageView_Bg02);
        mTimerBase = (RelativeLayout) findViewById(R.id.RelativeLayout_TimerBase);
        mTimer01   = (ImageView) findViewById(R.id.ImageView_Timer01);
        mTimer02   = (ImageView) findViewById(R.id.ImageView_Timer02);
        mTimer03   = (ImageView) findViewById(R.id.ImageView_Timer03);
        mFlag      = (ImageView) findViewById(R.id.ImageView_Flag);
        mFlagOn    = (ImageView) findViewById(R.id.ImageView_FlagOn);

        //クリックリスナー
        mBtMark.setOnClickListener(this);
        mBtMark.setOnTouchListener(this);
        // Starts false so the first startDelayEffect applies its changes.
        mDelayEffectMoving = false ;
        // Must run before any effect starts, because the start code reads animations from the view
        // tags set here.
        setAnimations();

        //----------------------------
        //Markボタン設定
        //----------------------------
        mBtMark.setEnabled(false);
        // Cleared so startDisableEffect below applies its changes. The view then starts disabled
        // and grey until a status report enables it.
        mDisableEffectMoving = false ;
        startDisableEffect();
    }


    /********************************************
     *
     * アプリ　ライフサイクル
     *
     ********************************************/
    //onResume
    public void onResume() {

        //カーソルサイズ
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mPointer.getLayoutParams();
        // Halves the saved layout size, so repeated resumes keep the same half size.
        lp.width  = mPointerWidth  / 2 ;
        lp.height = mPointerHeight / 2 ;
        //背景アニメーション
        startBackAnim();
        if(mTagAction != null) {
            mTagAction.start(false);
        }
    }

    //onPause
    public void onPause() {

        //背景アニメーション
        stopBackAnim();
        if(mTagAction != null) {
            mTagAction.stop();
        }
    }


    /********************************************
     *
     * ボタンクリック
     *
     ********************************************/
    //------------------
    //クリックイベント
    //------------------
    @Override
    public void onClick(View v) {
        // Only the Mark button registers this listener.
        switch(v.getId()){
            case R.id.Button_Mark:
                if(mTagAction != null) {
                    // The button is disabled only when mark() accepts the request. A later
                    // onStatusModified sets it again from the server status.
                    if(mTagAction.mark()) {
                        mBtMark.setEnabled(false);
                    }
                }
                break;
            default:     break;
        }
    }

    //------------------
    //タッチイベント
    //------------------
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning false lets the button handle the event as well, so onClick still fires after
        // ACTION_UP.
        boolean consume = false; //thisも通過させる
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN: {
                // A press outside the button bounds does nothing. A press inside arms the click
                // and shows the pointer and flag.
                if (x < 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight()) {
                }else{
                    mWillClick = true;

                    if (mPointer != null) {
                        //指位置にカーソルを移動
                        int vx = v.getLeft();
                        int vy = v.getTop();
                        // Centers the pointer on the finger in parent coordinates. With button
                        // left 100, x 40 and pointer width 60, px is 100 + 40 - 30 = 110.
                        int px = vx + x - mPointer.getWidth()  / 2;
                        int py = vy + y - mPointer.getHeight() / 2;
                        mPointer.setVisibility(VISIBLE);
                        mPointer.layout(px, py, px + mPointer.getWidth(), py + mPointer.getHeight());
                    }
                    if (mFlagOn != null) {
                        //フラグを点灯
                        mFlagOn.setVisibility(VISIBLE);
                    }
                }
            }break;
            case MotionEvent.ACTION_MOVE: {
                // Dragging out of the button cancels the armed click and hides the pointer and
                // flag.
                if (x < 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight()) {
                    mWillClick = false;
                    if (mPointer != null) {
                        mPointer.setVisibility(INVISIBLE);
                    }
                    if (mFlagOn != null) {
                        mFlagOn.setVisibility(INVISIBLE);
                    }
                }else{
                }
            }break;
            case MotionEvent.ACTION_UP: {
                if (x < 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight()) {
                    if(mPointer != null){
                        mPointer.setVisibility(INVISIBLE);
                    }
                }else{
                    // A release inside the button after no exit hides the pointer and plays its
                    // tagged animation. Otherwise it only hides the pointer.
                    if (mWillClick) {
                        if (mPointer != null) {
                            mPointer.setVisibility(INVISIBLE);
                            mPointer.startAnimation((Animation) mPointer.getTag());
                        }
                    } else {
                        if (mPointer != null) {
                            mPointer.setVisibility(INVISIBLE);
                        }
                    }
                }
                // The flag goes off on every release, inside or outside the button.
                if (mFlagOn != null) {
                    mFlagOn.setVisibility(INVISIBLE);
                }
            }break;
        }
        return (consume);//thisも通過させる
    }


    /********************************************
     *
     * ダイアログ
     *
     ********************************************/
    //-------------------------------
    //Dialogの生成
    //-------------------------------
    public Dialog onCreateDialog(int id, Bundle args) {
        // Builds the communication error dialog for ERROR_COMM; any other id gives null.
        Dialog dialog ;
        switch (id) {
            case DialogId.ERROR_COMM:
                dialog = createDialogErrorAlert(id,args);
                break;
            default:
            	dialog = null;
                break;
        }
        return dialog;
    }

    //------------------
    //通信エラー
    //------------------
    @Override
    public void onError(int status, int errorCode) {
        // The dialog is skipped once the Activity is finishing.
        if( !((Activity)mContext).isFinishing() ) {
            ((Activity)mContext).showDialog(DialogId.ERROR_COMM);
        }
    }

    //------------------
    //ステータス取得画面成功
    //------------------
    @Override
    public void onStatusModified(boolean success, final TagStatus status) {
        if (!success) {
            if( !((Activity)mContext).isFinishing() ) {
                ((Activity)mContext).showDialog(DialogId.ERROR_COMM);
            }
        }else{
            if(status != null) {
                // Posted to mHandler, which was created in the constructor, so the view changes
                // run on that handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The button mirrors isEnabledMarkButton. The grey look is shown only when
                        // the button is neither enabled nor delaying: enabled false and delaying
                        // true keeps the normal look with a disabled button while the timer runs.
                        // The timer effect stops only when delaying is false.
                        mBtMark.setEnabled(status.isEnabledMarkButton);
                        if (status.isEnabledMarkButton || status.isMarksDelaying) {
                            stopDisableEffect();
                        } else {
                            startDisableEffect();
                        }
                        if (!status.isMarksDelaying) {
                            stopDelayEffect();
                        }
                    }
                });//post
            }
        }
    }

    //------------------
    //マーキング成功
    //------------------
    @Override
    public void onTagging(boolean success,  TagAction.ActionType action)  {

        if (!success) {
            if( !((Activity)mContext).isFinishing() ) {
                ((Activity)mContext).showDialog(DialogId.ERROR_COMM);
            }
        }else{
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignored while a delay effect is already running.
                    startDelayEffect();
                }
            });//post
        }
    }

    //エラーダイアログ
    private Dialog createDialogErrorAlert(int id, Bundle args){

        // The positive button has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.SS306)
                .setPositiveButton(R.string.SS16, null)
                .create();
    }

    ////////////
    //アニメーションUtil
    ////////////
    private void setAnimations() {
        if(mPointer != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_pointer);
            mPointer.setTag(anim);
        }
        if(mBg01 != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_back1);
            mBg01.setTag(anim);
        }
        if(mBg02 != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_back2);
            mBg02.setTag(anim);
        }
        if(mFlagOn != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_blink);
            mFlagOn.setTag(anim);
        }
        if(mTimer03 != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_timer3);
            mTimer03.setTag(anim);
        }
        if(mTimer02 != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_timer2);
            mTimer02.setTag(anim);
        }
        if(mTimer01 != null ){
            Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_timer1);
            mTimer01.setTag(anim);
        }

        mFadeIn = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_timer_fadein);
        mFadeOut = AnimationUtils.loadAnimation(mContext,R.anim.tag_mark_timer_fadeout);
        // The timer animations keep running through the fade-out and are cleared only when it
        // ends.
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override     public void onAnimationStart(Animation animation) {}
            @Override     public void onAnimationEnd(Animation animation) {
                stopDelayEffectEnd();
            }
            @Override     public void onAnimationRepeat(Animation animation){}

        });

    }
    //背景のアニメーション
    private void startBackAnim() {
        if(mBg01 != null) {
            mBg01.startAnimation((Animation) mBg01.getTag());
        }
        if(mBg02 != null) {
            mBg02.startAnimation((Animation) mBg02.getTag());
        }
    }
    private void stopBackAnim() {
        if(mBg01 != null) {
            mBg01.clearAnimation();
        }
        if(mBg02 != null) {
            mBg02.clearAnimation();
        }
    }
    //マーキングしたので遅れている演出
    private void startDelayEffect() {
        // The guard keeps a repeated success from restarting the timer animations.
        if(!mDelayEffectMoving){
            mDelayEffectMoving = true ;
            if (mBg02 != null) {
                // Hides the second background during the delay; stopDelayEffect shows it and
                // restarts its animation.
                mBg02.clearAnimation();
                mBg02.setVisibility(INVISIBLE);
            }
            if (mTimerBase != null) {
                mTimerBase.setVisibility(VISIBLE);
                mTimerBase.startAnimation(mFadeIn);
            }

            if(mFlagOn != null ){
                mFlagOn.startAnimation((Animation)mFlagOn.getTag());
            }
            if(mTimer03 != null ){
                mTimer03.startAnimation((Animation)mTimer03.getTag());
            }
            if(mTimer02 != null ){
                mTimer02.startAnimation((Animation)mTimer02.getTag());
            }
            if(mTimer01 != null ){
                mTimer01.startAnimation((Animation)mTimer01.getTag());
            }
        }
    }
    private void stopDelayEffect(){
        if(mDelayEffectMoving){
            mDelayEffectMoving = false ;
            if (mBg02 != null) { mBg02.setVisibility(VISIBLE); mBg02.startAnimation((Animation) mBg02.getTag()); }
            if (mTimerBase != null) {
                // The timer base is made invisible and a fade-out is started on it. When the
                // fade-out ends, its listener calls stopDelayEffectEnd.
                mTimerBase.setVisibility(INVISIBLE);
                mTimerBase.startAnimation(mFadeOut);
            }
            if(mFlagOn != null ){
                mFlagOn.clearAnimation();
            }
        }
    }
    //マーキングしたので遅れている演出が終わった時
    //アニメーションが終了してから実行したい処理をここに記載
    private void  stopDelayEffectEnd(){
        // Called from the mFadeOut end listener.
        if(mTimer03 != null ){ mTimer03.clearAnimation(); }
        if(mTimer02 != null ){ mTimer02.clearAnimation(); }
        if(mTimer01 != null ){ mTimer01.clearAnimation(); }
    }



    //マーキングが短い時間ができない時の演出
    private void startDisableEffect(){
        // The guard makes repeated disable requests do nothing until stopDisableEffect clears the
        // flag.
        if(!mDisableEffectMoving){
            mDisableEffectMoving = true ;
            if(mWallpaper != null) {
                // The background drawable is removed first, then a flat grey fill is set.
                mWallpaper.setBackgroundDrawable(null);
                mWallpaper.setBackgroundColor(Color.rgb(0xD9, 0xD9, 0xD9));
            }
            if (mFlag != null) {
                mFlag.setVisibility(INVISIBLE);
            }
            if (mBtMark != null) {
                mBtMark.setVisibility(INVISIBLE);
            }
            if (mDisableCover != null) {
                mDisableCover.setVisibility(VISIBLE);
            }
        }
    }
    //マーキング状態に戻す
    private void stopDisableEffect(){
        // Runs only when the disabled look is showing, and restores the tiled background, the
        // flag, the button and the hidden cover.
        if(mDisableEffectMoving){
            mDisableEffectMoving = false ;
            if(mWallpaper != null) {
                mWallpaper.setBackgroundDrawable(null);
                mWallpaper.setBackgroundResource(R.drawable.tile_back_mark);
            }
            if (mFlag != null) { mFlag.setVisibility(VISIBLE); }
            if (mBtMark != null) { mBtMark.setVisibility(VISIBLE); }
            if (mDisableCover != null) { mDisableCover.setVisibility(INVISIBLE); }
        }
    }


}
