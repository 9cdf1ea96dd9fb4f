package com.renvetro.everiosync4moverio.platform.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.renvetro.everiosync4moverio.R;

/**
 * Scoreboard wallpaper setting (KEY_PREF_WALLPAPER): the stored value is the index of a
 * wallpaper drawable.
 */
public class TagWallpaperPreference extends ListPreference {

    private static final int[] WALLPAPERS = {
        R.drawable.setting_wallpaper_0, R.drawable.setting_wallpaper_1,
    };

    public TagWallpaperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context a context
     * @return the drawable id of the chosen wallpaper (the first when none is chosen)
     */
    public static int getBackgroundResourceId(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.KEY_PREF_WALLPAPER), "0");
        return WALLPAPERS[Integer.parseInt(value)];
    }
}
