/*
 * Record remote button with a blinking indicator. onInit finds the button and indicator in the
 * inflated layout and registers this view as the button's click listener. setRec switches the
 * button background and starts or stops the indicator's blink animation.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.everiosync4moverio.R;

/**
 * 録画リモコンボタンクラス.<br>
 * 本クラスは録画のON/OFFを行うリモコンボタンです。<br>
 * @see BaseRemoconView
 */
public class TagRecControlView extends BaseRemoconView{

    private ImageButton button;
    /** 録画中.<br> */
    private ImageView indicator;
    /**
     * True while the blink animation runs; it keeps repeated setRec(true) calls from restarting it
     * and setRec(false) from clearing when nothing runs.
     */
    private boolean mIsMovingAnim = false;

    /**
     * コンストラクタ.
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     * @param defStyle Viewのスタイルを指定する定義のリソースID
     */
    public TagRecControlView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle, R.layout.tag_rec_control);
    }

    /**
     * コンストラクタ (インフレータ用)<br>
     * @param c アプリケーションのコンテキスト
     */
    public TagRecControlView(Context c) {
        this(c, null);
    }

    /**
     * コンストラクタ<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public TagRecControlView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * 初期化処理<br>
     * 初期化処理時に呼び出されます。<br>
     * 初期化情報を設定します。<br>
     * @param view Viewオブジェクト
     */
    @Override
    protected void onInit(View view) {
        if (view != null) {
            button = (ImageButton)view.findViewById(R.id.ImageButton_Rec);
           if (button != null) {
               button.setOnClickListener(this);
           }
           indicator = (ImageView)view.findViewById(R.id.ImageView_RecIndi);
           // The indicator starts hidden; setRec only animates it and never changes its
           // visibility.
           indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs onInit to have found both views first, since button and indicator are used here
     * without null checks.
     */
    public void setRec(boolean isOn) {

        if (isOn) {
            // ボタンを切り替えた後に、再設定する.
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_rec);
            if( !mIsMovingAnim ){
                Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.blink);
                indicator.startAnimation(anim);
                mIsMovingAnim = true;
            }
        } else {
            // ボタンを切り替えた後に、再設定する.
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_recpause);
            if( mIsMovingAnim )
            {
                indicator.clearAnimation();
                mIsMovingAnim = false;
            }
        }

    }
}
