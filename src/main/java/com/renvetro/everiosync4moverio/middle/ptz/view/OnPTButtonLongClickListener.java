/*
 * Returning false leaves every long click unconsumed, so the view's other handling is unchanged.
 */
package com.renvetro.everiosync4moverio.middle.ptz.view;

import android.view.View;

/**
 * パンボタンの長押しリスナー(長押しで行う操作はありません).<br>
 */
public class OnPTButtonLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
