package com.renvetro.everiosync4moverio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's managed dialogs, named in robolectric.properties for every run. Robolectric's
 * showDialog calls the one-argument onCreateDialog and prepares a dialog only once; this runs
 * Activity's own, which calls onCreateDialog(id, args) and onPrepareDialog(id, dialog, args)
 * before every show, as Android does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectActivity.class, real).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
