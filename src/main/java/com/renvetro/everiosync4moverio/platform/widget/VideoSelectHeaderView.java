package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everiosync4moverio.R;

/**
 * 動画選択画面のヘッダー.<br>
 * Its button (tag code_monitor) switches the camera back to monitor mode.
 * @see BaseRemoconView
 */
public class VideoSelectHeaderView extends BaseRemoconView {

    private View button;

    /**
     * コンストラクタ<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param c アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public VideoSelectHeaderView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.index_video_select_header);
    }

    @Override
    protected void onInit(View view) {
        button = view.findViewById(R.id.index_header_monitor_btn);
        button.setOnClickListener(this);
    }

    /**
     * Enables the monitor button (off while media are checked).
     * @param enable true to enable
     * @param orientation the screen orientation (one layout serves both)
     */
    public void setEnable(boolean enable, int orientation) {
        button.setEnabled(enable);
    }
}
