package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.everiosync4moverio.R;

/**
 * ポーズ録画リモコンボタンクラス.<br>
 * 本クラスはポーズ録画のON/OFFを行うリモコンボタンです。<br>
 * @see BaseRemoconView
 */
public class TagRecPauseControlView extends BaseRemoconView{

    private ImageButton button;

    /**
     * コンストラクタ (インフレータ用)<br>
     * @param c アプリケーションのコンテキスト
     */
    public TagRecPauseControlView(Context c) {
        this(c, null);
    }

    /**
     * コンストラクタ<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public TagRecPauseControlView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }
    
    /**
     * コンストラクタ.
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     * @param defStyle Viewのスタイルを指定する定義のリソースID
     */
    public TagRecPauseControlView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle, R.layout.tag_recpause_control);
    }

    /**
     * Looks up the pause button in the inflated layout and sends its clicks to this view as
     * listener.
     */
    @Override
    /**
     * 初期化処理<br>
     * 初期化処理時に呼び出されます。<br>
     * 初期化情報を設定します。<br>
     * @param view Viewオブジェクト
     */
    protected void onInit(View view) {
        if (view != null) {
            button = (ImageButton)view.findViewById(R.id.ImageButton_RecPause);
            if (button != null) {
               button.setOnClickListener(this);
           }
        }
    }

    /**
     * Uses the same images as TagRecControlView but has no indicator. true shows the recording
     * background and false the paused one. Requires onInit to have found the button.
     */
    public void setRec(boolean isOn) {

        if (isOn) {
            // ボタンを切り替えた後に、再設定する.
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_rec);
        } else {
            // ボタンを切り替えた後に、再設定する.
            button.setBackgroundResource(0);
            button.setBackgroundResource(R.drawable.btn_base_score_recpause);
        }

    }
}
