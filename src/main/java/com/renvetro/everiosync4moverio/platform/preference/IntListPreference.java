/*
 * Keeps a list setting's choice as an int, converting to and from the strings the list works with.
 */
package com.renvetro.everiosync4moverio.platform.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list setting whose values are numbers, stored as an int (read with getInt).
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Every entry value must parse as an int, or this throws.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // A null default means 0, so an unset setting then reads as "0".
        int defaultValue = null != defaultReturnValue ? Integer.parseInt(defaultReturnValue) : 0;
        return String.valueOf(getPersistedInt(defaultValue));
    }
}
