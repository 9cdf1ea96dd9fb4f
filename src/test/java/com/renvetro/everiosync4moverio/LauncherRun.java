/*
 * Runs the app end to end under Robolectric and prints each step: the camera port, the three top
 * texts, each screen opened and every status update. A receiver counts message 101 broadcasts and
 * prints the status fields. The run clicks Direct, opens Starting and then Monitor, and presses
 * Rec twice, each time waiting for one more update. It then presses back and prints the service
 * state, and stops the camera in finally.
 */
package com.renvetro.everiosync4moverio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraStandIn;

/**
 * Starts the app under Robolectric (its host here), as README's start command says: the camera
 * stand-in with the samples of stubs/sample, Direct pointed at it, the launcher activity, Direct,
 * Starting, Monitor, and the Monitor's status as it arrives. Not part of the default test run:
 * mvn -q test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraStandIn camera = TestSupport.startCamera(1 << 20);
        // The finally stops the camera after the early return or a failed wait as well.
        try {
            TestSupport.pointDirectAt(camera);
            System.out.println("camera stand-in on 127.0.0.1:" + camera.getPort());
            MainService service = TestSupport.bindMainService();

            // Asks the package manager for the launch intent, so the screen opened is whatever the
            // manifest marks as launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity top = start(launch);
            for (int id : new int[] {R.id.topDirectText, R.id.topInsideText, R.id.topOutsideText}) {
                System.out.println("top: " + ((TextView) top.findViewById(id)).getText());
            }

            AtomicInteger updates = new AtomicInteger();
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Only message 101 counts; other messages are ignored.
                    if (101 == intent.getIntExtra(MainService.KEY_MESSAGE, 0)) {
                        DataBundle s = service.getCamera().getStatus();
                        System.out.println("monitor status: " + s.getString("CamMode") + ", "
                                + s.getString("CamMotion") + ", battery " + s.getInt("BatteryLevel")
                                + ", zoom " + s.getInt("ZoomLevel") + ", light " + s.getString("Light"));
                        updates.incrementAndGet();
                    }
                }
            }, new IntentFilter(CameraService1.ACTION), Context.RECEIVER_NOT_EXPORTED);

            System.out.println("click: Direct");
            top.findViewById(R.id.topDirectText).performClick();
            // The Direct click starts Starting for a result, so its intent is taken from the
            // for-result queue.
            Activity starting = start(shadowOf(top).getNextStartedActivityForResult().intent);
            TestSupport.waitFor(starting::isFinishing, 5000);
            Intent next = shadowOf(starting).getNextStartedActivity();
            // No next activity means Starting ended without opening Monitor; the run prints the
            // result code and stops there.
            if (null == next) {
                System.out.println("no connection: " + shadowOf(starting).getResultCode());
                return;
            }
            Activity monitor = start(next);
            // Waiting for the first update before clicking makes the counts line up: each Rec
            // click must then raise updates to 2, then to 3.
            TestSupport.waitFor(() -> updates.get() >= 1, 5000);

            System.out.println("click: Rec");
            // The record button is found by its code_rec tag anywhere in the window, whichever
            // layout holds it.
            monitor.getWindow().getDecorView().findViewWithTag(context.getString(R.string.code_rec)).performClick();
            TestSupport.waitFor(() -> updates.get() >= 2, 5000);
            System.out.println("click: Rec");
            monitor.getWindow().getDecorView().findViewWithTag(context.getString(R.string.code_rec)).performClick();
            TestSupport.waitFor(() -> updates.get() >= 3, 5000);

            System.out.println("back");
            monitor.onBackPressed();
            System.out.println("service state: " + service.getState());
        } finally {
            camera.stop();
        }
    }

    /**
     * Builds and sets up the activity an intent names, printing its simple class name.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
