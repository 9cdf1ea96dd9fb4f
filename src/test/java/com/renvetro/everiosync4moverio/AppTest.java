/*
 * Robolectric tests that drive the app's screens and MainService against a CameraStandIn camera.
 * setUp starts the camera, points Direct at it, binds the service and records in messages the
 * KEY_MESSAGE int of each CameraService1.ACTION or LocationService.ACTION_LOCATION broadcast.
 * Tests click through activities, post commands to the camera and poll messages, service state or
 * camera status with TestSupport.waitFor, mostly with a 5000 ms limit. tearDown stops the camera.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CameraStandIn;

/** Through the service: top screen, connect, status, settings, location, back. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver and read by waitFor conditions; a copy-on-write list lets contains()
     * run while a broadcast adds an entry.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private CameraStandIn camera;
    private MainService service;

    @Before
    public void setUp() throws Exception {
        // 1 << 20 is 1,048,576, the same value IndexActivityTest passes as its maxTransferSize.
        camera = TestSupport.startCamera(1 << 20);
        TestSupport.pointDirectAt(camera);
        service = TestSupport.bindMainService();
        IntentFilter filter = new IntentFilter(CameraService1.ACTION);
        filter.addAction(LocationService.ACTION_LOCATION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                messages.add(intent.getIntExtra(MainService.KEY_MESSAGE, 0));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /**
     * Resolves an intent's target to a Class for comparison or building; an unknown name fails the
     * test as an AssertionError instead of a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Top -> mode button -> Starting, as the user goes; returns Starting once it has answered. */
    private StartingActivity start(int buttonId) {
        TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
        top.findViewById(buttonId).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        StartingActivity starting = Robolectric.buildActivity(StartingActivity.class, intent).setup().get();
        // Waits up to 5000 ms for Starting to finish, which the tests expect on success and on
        // failure alike; callers then read its next activity and result.
        TestSupport.waitFor(starting::isFinishing, 5000);
        return starting;
    }

    private void connect() {
        service.getCamera().connect();
        // Connects through the service and waits for message 6 before the test goes on.
        TestSupport.waitFor(() -> messages.contains(6), 5000);
    }

    /** Posts a command to the stand-in's cmd.cgi and returns the reply. */
    private String post(String body) throws Exception {
        return TestSupport.post(camera, "/cgi-bin/cmd.cgi", body);
    }

    @Test
    public void topShowsTheModesOpensItsScreensAndBackExits() {
        TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
        assertEquals("Direct (camera Wi-Fi)", ((TextView) top.findViewById(R.id.topDirectText)).getText().toString());
        assertEquals("Inside (home network)", ((TextView) top.findViewById(R.id.topInsideText)).getText().toString());
        assertEquals("Outside (over the Internet)", ((TextView) top.findViewById(R.id.topOutsideText)).getText().toString());
        // buttons[i] must open screens[i]; each started screen is also built and set up, so a
        // crash while creating it fails the test.
        int[] buttons = {R.id.top_help, R.id.top_demo, R.id.top_setting};
        Class<?>[] screens = {HelpIndexActivity.class, DemoActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(top).getNextStartedActivity();
            assertEquals(screens[i], classOf(intent));
            Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
        }
        // Back on the top screen must leave the service in state 10 and finish the activity.
        top.onBackPressed();
        assertEquals(10, service.getState());
        assertTrue(top.isFinishing());
    }

    @Test
    public void directConnectsAndOpensMonitor() {
        StartingActivity starting = start(R.id.topDirectText);
        // A successful Direct start leaves state 9, starts Monitor, returns RESULT_OK and has the
        // camera in Monitor mode.
        assertEquals(9, service.getState());
        assertEquals(MonitorActivity.class, classOf(shadowOf(starting).getNextStartedActivity()));
        assertEquals(Activity.RESULT_OK, shadowOf(starting).getResultCode());
        assertEquals("Monitor", service.getCamera().getStatus().getString("CamMode"));
    }

    @Test
    public void emptyOrUnreachableAddressShowsTheErrorAndNoMonitor() {
        for (String address : new String[] {"", "127.0.0.1:1"}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.KEY_PREF_ADDR_INSIDE), address).commit();
            StartingActivity starting = start(R.id.topInsideText);
            // Each failing address must show the starting_error toast, start nothing and leave
            // state 1.
            assertEquals(context.getString(R.string.starting_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(starting).getNextStartedActivity());
            assertEquals(1, service.getState());
        }
    }

    @Test
    public void statusChangeOnTheCameraReachesTheService() throws Exception {
        connect();
        assertEquals("Normal", service.getCamera().getStatus().getString("CamMotion"));
        // A change made on the camera side must reach the service's status copy, and message 101
        // must have been broadcast on the way.
        post("{\"Command\":\"SetCamCtrl\",\"Params\":{\"Ctrl\":\"Rec\"}}");
        TestSupport.waitFor(() -> "Recording".equals(service.getCamera().getStatus().getString("CamMotion")), 5000);
        assertTrue(messages.contains(101));
    }

    @Test
    public void cameraLostWhileConnectedSendsMinus101() {
        connect();
        // Stopping the camera mid-session must produce message -101 while the service stays in
        // state 9.
        camera.stop();
        TestSupport.waitFor(() -> messages.contains(-101), 5000);
        assertEquals(9, service.getState());
    }

    @Test
    public void settingsChangeWhatMonitorReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference(context.getString(R.string.KEY_PREF_PAN_SPEED))).setValue("normal");
        ((ListPreference) settings.findPreference(context.getString(R.string.KEY_PREF_LOC_PERIOD))).setValue("30");
        // Monitor is only created, not resumed; with pan speed normal and a period of 30, fast pan
        // is off and location is on.
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).create().get();
        assertFalse(monitor.isFastPanOn());
        assertTrue(monitor.isLocationOn());
        // the int is shown again when the settings reopen
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("30", ((ListPreference) settings.findPreference(context.getString(R.string.KEY_PREF_LOC_PERIOD))).getValue());
    }

    @Test
    public void theLocationPeriodSetWhileConnectedIsFollowed() {
        connect(); // with the period Off
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With the period off, no location listener is registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference period = (ListPreference) settings.findPreference(context.getString(R.string.KEY_PREF_LOC_PERIOD));
        // A period of 10 set while connected must start updates: a simulated GPS fix then brings
        // message 1 and a valid location.
        period.setValue("10");
        shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        TestSupport.waitFor(() -> messages.contains(1), 5000);
        assertTrue(service.getLocation().isValid());
        // Setting 0 must unregister every listener and mark the location invalid at once, with no
        // wait.
        period.setValue("0");
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertFalse(service.getLocation().isValid());
    }

    @Test
    public void backOnMonitorEndsTheSession() throws Exception {
        connect();
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        // Back on Monitor must set state 10 at once, and the camera must then answer GetCamStatus
        // with SessionError within the 5000 ms polling window.
        monitor.onBackPressed();
        assertEquals(10, service.getState());
        TestSupport.waitFor(() -> {
            try {
                // post can throw a checked exception, which the condition wraps in an
                // AssertionError.
                return post("{\"Command\":\"GetCamStatus\"}").contains("SessionError");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
        assertTrue(monitor.isFinishing());
    }
}
