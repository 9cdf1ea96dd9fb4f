package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * 転送フッター.<br>
 * Shows the checked count and the copy progress, and holds the Transfer button (tag index_code_transfer).
 * @see BaseRemoconView
 */
public class IndexTransFooterView extends BaseRemoconView {

    private View button;

    /**
     * コンストラクタ<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public IndexTransFooterView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.index_trans_footer);
    }

    @Override
    protected void onInit(View view) {
        button = view.findViewById(R.id.index_trans_footer_trans_btn);
        button.setOnClickListener(this);
    }

    /**
     * Enables the Transfer button (on while media are checked).
     * @param enable true to enable
     * @param orientation the screen orientation (one layout serves both)
     */
    public void setTransButton(boolean enable, int orientation) {
        button.setEnabled(enable);
    }
}
