package com.renvetro.everiosync4moverio.platform.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.renvetro.everiosync4moverio.R;

/**
 * "Keep the screen on" setting (KEY_PREF_KEEP_SCREEN); setKeepScreen() applies it to a screen.
 */
public class IgnoreSleepPreference extends CheckBoxPreference {

    public IgnoreSleepPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on the activity's window from the setting.
     * @param activity the screen
     */
    public static void setKeepScreen(Activity activity) {
        boolean keep = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.KEY_PREF_KEEP_SCREEN), false);
        if (keep) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
