/*
 * Keeps teams as name and colour-text rows in a SQLite table reached through TagDatabaseHelper.
 * Each public method gets the database from the helper, runs one query or change, and turns
 * SQLException into IOException. It then closes the helper in finally, so nothing stays open
 * between calls. Team is a plain mutable holder used for both reading and writing rows.
 */
package com.renvetro.everiosync4moverio.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;

import java.io.IOException;

/**
 * The teams kept on this device (name and CSS3 colour), in the order they were added. Every
 * database failure comes out as an IOException.
 */
public class TagDatabase {

    public static class Team {
        public String name;
        public String color;

        public Team() {
        }

        /**
         * Strings are immutable, so the copy can be changed without affecting the original.
         */
        public Team copy() {
            Team team = new Team();
            team.name = name;
            team.color = color;
            return team;
        }
    }

    /**
     * Column order fixes the cursor indexes: name is column 0 and color is column 1.
     */
    private static final String[] COLUMNS = {TeamTable.Columns.NAME, TeamTable.Columns.COLOR};
    private static final String WHERE_NAME = TeamTable.Columns.NAME + "=?";

    private final TagDatabaseHelper mHelper;

    public TagDatabase(Context context) {
        mHelper = new TagDatabaseHelper(context);
    }

    /** @return every team name, first added first */
    public String[] getTeamNames() throws IOException {
        try {
            Cursor c = mHelper.getReadableDatabase().query(TeamTable.TABLE_NAME, COLUMNS,
                    null, null, null, null, BaseColumns._ID);
            try {
                // The array is sized from the row count and filled while moveToNext advances.
                String[] names = new String[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    names[i] = c.getString(0);
                }
                return names;
            } finally {
                // The cursor is closed first; the outer finally then closes the helper, after a
                // failure as well.
                c.close();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            mHelper.close();
        }
    }

    /** @return the team of that name, or null when there is none */
    public Team getTeam(String name) throws IOException {
        try {
            Cursor c = mHelper.getReadableDatabase().query(TeamTable.TABLE_NAME, COLUMNS,
                    WHERE_NAME, new String[] {name}, null, null, null);
            try {
                Team team = null;
                if (c.moveToFirst()) {
                    team = new Team();
                    team.name = c.getString(0);
                    team.color = c.getString(1);
                }
                return team;
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            mHelper.close();
        }
    }

    /** Adds the team; a name already there fails. */
    public void insertTeam(Team team) throws IOException {
        try {
            // insertOrThrow throws SQLException when a constraint fails, and that comes out as
            // IOException.
            mHelper.getWritableDatabase().insertOrThrow(TeamTable.TABLE_NAME, null, toValues(team));
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            mHelper.close();
        }
    }

    /** Replaces the team named oldName (it keeps its place in the list). */
    public void updateTeam(Team team, String oldName) throws IOException {
        try {
            mHelper.getWritableDatabase().update(TeamTable.TABLE_NAME, toValues(team),
                    WHERE_NAME, new String[] {oldName});
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            mHelper.close();
        }
    }

    public void deleteTeam(String name) throws IOException {
        try {
            // Deleting a name that is not stored is silent.
            mHelper.getWritableDatabase().delete(TeamTable.TABLE_NAME, WHERE_NAME, new String[] {name});
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            mHelper.close();
        }
    }

    private static ContentValues toValues(Team team) {
        ContentValues values = new ContentValues();
        // A null name or color is stored as SQL NULL.
        values.put(TeamTable.Columns.NAME, team.name);
        values.put(TeamTable.Columns.COLOR, team.color);
        return values;
    }
}
