package com.renvetro.everiosync4moverio.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvetro.everiosync4moverio.R;

/**
 * Opens the app's database; on creation it runs the create commands of its tables and registers
 * the two teams the team list starts with (rows 0 and 1).
 */
public class TagDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "everiosync.db";
    private static final int DB_VERSION = 1;

    private static final BaseTable[] TABLES = {new TeamTable(), new CameraTable()};

    private final Context mContext;

    public TagDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseTable table : TABLES) {
            for (String cmd : table.getOnCreateCmd()) {
                db.execSQL(cmd);
            }
        }
        insertTeam(db, R.string.tag_team_name0, "red");
        insertTeam(db, R.string.tag_team_name1, "blue");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void insertTeam(SQLiteDatabase db, int nameId, String color) {
        ContentValues values = new ContentValues();
        values.put(TeamTable.Columns.NAME, mContext.getString(nameId));
        values.put(TeamTable.Columns.COLOR, color);
        db.insert(TeamTable.TABLE_NAME, null, values);
    }
}
