/*
 * Base for button panels: a subclass's layout is inflated into the view itself, onInit then wires
 * its buttons, and a click on a tagged view reports the tag's text to the registered Callback as a
 * button code.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * リモコンビューの基底クラス.<br>
 * レイアウトを自身にインフレートし、クリックされたビューのタグ(ボタンコード)をCallbackへ通知します。<br>
 */
public abstract class BaseRemoconView extends FrameLayout implements View.OnClickListener {

    /**
     * ボタン操作の通知先.<br>
     */
    public interface Callback {
        void onPressed(String code);
        void onReleased(String code);
        void onClicked(String code);
    }

    private Callback callback;

    /**
     * コンストラクタ.
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     * @param defStyle Viewのスタイルを指定する定義のリソースID
     * @param layoutId 自身にインフレートするレイアウトのID
     */
    public BaseRemoconView(Context c, AttributeSet attrs, int defStyle, int layoutId) {
        super(c, attrs, defStyle);
        // onInit runs inside this constructor, before subclass field initializers, so fields it
        // sets must not have initializers.
        onInit(LayoutInflater.from(c).inflate(layoutId, this, true));
    }

    /**
     * 初期化処理<br>
     * @param view インフレートしたView
     */
    protected abstract void onInit(View view);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * クリックされたビューのタグをボタンコードとして通知します.<br>
     */
    @Override
    public void onClick(View v) {
        // Clicks with no callback, or on a view without a tag, are ignored.
        if (callback != null && v != null && v.getTag() != null) {
            callback.onClicked(v.getTag().toString());
        }
    }
}
