package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * タイトルクラス.<br>
 * 本クラスは画面の上部部分に表示されるタイトルです。<br>
 * @see BaseRemoconView
 */
public class TopScreenHeaderView extends BaseRemoconView {

    /** Contextの保持.<br> */
    private Context context;

    /**
     * コンストラクタ (インフレータ用)<br>
     * @param c アプリケーションのコンテキスト
     */
    public TopScreenHeaderView(Context c) {
        this(c, null);
    }

    /**
     * コンストラクタ<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public TopScreenHeaderView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * コンストラクタ.
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     * @param defStyle Viewのスタイルを指定する定義のリソースID
     */
    public TopScreenHeaderView(Context c, AttributeSet attrs, int defStyle) {
        // The base class receives the header layout id. This class finds no views and sets no
        // listeners in onInit.
        super(c, attrs, defStyle, R.layout.top_screen_header);
        this.context = c;
    }

    /**
     * 初期化処理<br>
     * 初期化処理時に呼び出されます。<br>
     * 初期化情報を設定します。<br>
     * @param view Viewオブジェクト
     */
    @Override
    protected void onInit(View view) {
    }

}
