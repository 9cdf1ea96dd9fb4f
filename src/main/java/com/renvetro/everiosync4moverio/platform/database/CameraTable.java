/*
 * Defines the camera table: an autoincrement integer _id key, an integer _count, and a unique text
 * column naming the table each camera uses. Inserting a duplicate name violates the UNIQUE
 * constraint.
 */
package com.renvetro.everiosync4moverio.platform.database;

import android.provider.BaseColumns;

/**
 * カメラの情報にカウンタとテーブル名を追加したテーブル。
 */
public class CameraTable implements BaseTable {

    /**
     * カメラテーブルの格納項目
     */
    public interface Columns extends BaseColumns {
        /**
         * 各カメラに使用するテーブルの名前
         */
        String NAME = "camera_table_name";
    }

    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "CameraTable";

    /**
     * 初回起動時に実行するSQL文
     */
    public static final String CMD_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BaseColumns._COUNT + " INTEGER," + Columns.NAME + " TEXT UNIQUE" + ");";

    /**
     * 初回起動時に実行するSQL文を返す。
     * @return 初回起動時に実行するSQL文
     * @see BaseTable#getOnCreateCmd()
     */
    @Override
    public String[] getOnCreateCmd() {
        // A new one-element array is returned on each call, holding only the create statement.
        return new String[] {CMD_CREATE_TABLE};
    }

}
