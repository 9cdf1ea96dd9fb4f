package com.renvetro.everiosync4moverio.platform.database;

/**
 * データベースの必須実装項目を記述したインタフェース
 *
 */
public interface BaseTable {

    /**
     * 初回起動時に実行するSQL文を返すための関数。
     * @return onCreate時に実行するSQL文。
     */
    String[] getOnCreateCmd();
}
