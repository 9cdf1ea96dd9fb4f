package com.renvetro.everiosync4moverio.platform.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvetro.everiosync4moverio.R;

/**
 * The scoreboard's stored choices: point buttons, the two local teams, and the overwrite-mark
 * setting of the settings screen.
 */
public class TagPreferenceManager {

    private static final String KEY_NUM_OF_POINT_BUTTONS = "tag_num_of_point_buttons";
    private static final String KEY_POINT = "tag_point_";
    private static final String KEY_LOCAL_TEAM_NAME = "tag_local_team_name_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** @return the number of point buttons (1 to 4, 4 until set) */
    public static int getNumOfPointButtons(Context context) {
        return prefs(context).getInt(KEY_NUM_OF_POINT_BUTTONS, 4);
    }

    public static void setNumOfPointButtons(Context context, int num) {
        prefs(context).edit().putInt(KEY_NUM_OF_POINT_BUTTONS, num).commit();
    }

    /** @return the points of button index (0 to 3; index + 1 until set) */
    public static int getPoint(Context context, int index) {
        return prefs(context).getInt(KEY_POINT + index, index + 1);
    }

    public static void setPoint(Context context, int index, int point) {
        prefs(context).edit().putInt(KEY_POINT + index, point).commit();
    }

    /** @return the name of local team 0 or 1, null when none is chosen */
    public static String getLocalTeamName(Context context, int team) {
        return prefs(context).getString(KEY_LOCAL_TEAM_NAME + team, null);
    }

    /** A null name clears the choice. */
    public static void setLocalTeamName(Context context, int team, String name) {
        prefs(context).edit().putString(KEY_LOCAL_TEAM_NAME + team, name).commit();
    }

    public static boolean getIsOverwriteMark(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.KEY_PREF_OVERWRITE_MARK), false);
    }
}
