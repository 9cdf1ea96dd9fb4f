package com.renvetro.everiosync4moverio.platform.database;

import android.provider.BaseColumns;

/**
 * チーム(名前とCSS3形式のチームカラー)のテーブル。
 */
public class TeamTable implements BaseTable {

    /**
     * チームテーブルの格納項目
     */
    public interface Columns extends BaseColumns {
        String NAME = "team_name";
        String COLOR = "team_color";
    }

    public static final String TABLE_NAME = "TeamTable";

    public static final String CMD_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.NAME + " TEXT UNIQUE," + Columns.COLOR + " TEXT" + ");";

    @Override
    public String[] getOnCreateCmd() {
        return new String[] {CMD_CREATE_TABLE};
    }
}
