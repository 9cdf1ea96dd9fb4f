/*
 * Drives MonitorActivity through Robolectric against a camera server that setUp starts and
 * connects to before each test and tearDown stops after it. Each test calls open(), which builds
 * the activity and waits for the status view. It then acts on views and waits through
 * TestSupport.waitFor for the result to show. Frames are read from SurfaceImageView's private
 * frame field by reflection. Icons are compared by the resource id their drawable was made from,
 * and audio is counted by a static ShadowAudioTrack listener.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.platform.widget.SurfaceImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.CameraStandIn;

/** The Monitor against the stand-in: video, audio, remote buttons, pan, light, footer. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    private ActivityController<MonitorActivity> screen;
    private MonitorActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new camera and connection for every test, so what one test sends to the camera does
        // not carry into the next.
        camera = TestSupport.startCamera(1 << 20);
        TestSupport.connect(camera);
    }

    /** Opens the Monitor as the connect does and waits for the first status. */
    private void open() {
        // setup() takes the activity through create, start and resume before the wait for the
        // status view begins.
        screen = Robolectric.buildActivity(MonitorActivity.class).setup();
        activity = screen.get();
        TestSupport.waitFor(() -> view(R.id.monitor_view_status).getVisibility() == View.VISIBLE, 5000);
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private int iconOf(int id) {
        // The shadow reports the resource id the drawable was created from, so tests compare
        // against R.drawable values rather than drawable objects.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The frame the view keeps (it draws only on a real surface). */
    private Field frameField() throws Exception {
        Field f = SurfaceImageView.class.getDeclaredField("frame");
        f.setAccessible(true);
        return f;
    }

    private Bitmap frame() {
        try {
            // Any reflection failure becomes an AssertionError, so the waitFor lambdas that call
            // frame() need no checked exception.
            return (Bitmap) frameField().get(view(R.id.monitor_view_mjpeg));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void pan(int id) {
        View button = view(id);
        long t = SystemClock.uptimeMillis();
        // A down and then an up with the same time at point (0, 0): a tap delivered as touch
        // events rather than through performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void waitForAngle(String angle) {
        TextView shown = (TextView) view(R.id.monitor_status_pan);
        TestSupport.waitFor(() -> angle.equals(shown.getText().toString()), 5000);
    }

    @Test
    public void framesOfTheStreamReachTheView() throws Exception {
        open();
        // The frame field stays null until a decoded frame is kept, so a non-null value means the
        // stream reached the view.
        TestSupport.waitFor(() -> frame() != null, 5000);
        // The frame's width and height must equal those of the first file listed under
        // stubs/sample/frames, read through ImageIO.
        File first = new File("stubs/sample/frames").listFiles()[0];
        assertEquals(ImageIO.read(first).getWidth(), frame().getWidth());
        assertEquals(ImageIO.read(first).getHeight(), frame().getHeight());
    }

    @Test
    public void pcmOfTheStreamReachesThePlayer() {
        open();
        AtomicInteger played = new AtomicInteger();
        // Adds each written buffer's length. The listener is registered statically on
        // ShadowAudioTrack, so the finally block removes it even when the wait fails.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            TestSupport.waitFor(() -> played.get() > 0, 5000);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void recButtonTurnsTheStatusIconToRec() {
        open();
        // Before any click, the rec status shows the pause icon.
        assertEquals(R.drawable.monitor_status_pause, iconOf(R.id.monitor_status_rec));
        view(R.id.monitor_rec_btn).performClick();
        TestSupport.waitFor(() -> iconOf(R.id.monitor_status_rec) == R.drawable.monitor_status_rec, 5000);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRecButtonAndSurfaceTap() {
        open();
        view(R.id.monitor_rec_btn).performClick();
        TestSupport.waitFor(() -> iconOf(R.id.monitor_status_rec) == R.drawable.monitor_status_rec, 5000);
        // the first tap after connecting hides the rec and zoom panels
        view(R.id.monitor_view_mjpeg).performClick();
        // The zoom control is already GONE right after the surface click, with no wait.
        assertEquals(View.GONE, view(R.id.monitor_view_zoom_control).getVisibility());
    }

    @Test
    public void panButtonChangesTheShownAngle() {
        open();
        // the pan speed setting defaults to fast: 5 degrees a step
        pan(R.id.monitor_pan_right_btn);
        waitForAngle("5\u00b0");
    }

    @Test
    public void normalPanSpeedStepsOneDegree() {
        // The preference is committed before open(), so the activity reads normal speed when it is
        // created and one left step shows -1°.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.KEY_PREF_PAN_SPEED), "normal").commit();
        open();
        pan(R.id.monitor_pan_left_btn);
        waitForAngle("-1\u00b0");
    }

    @Test
    public void brokenStreamIsStartedAgain() throws Exception {
        open();
        TestSupport.waitFor(() -> frame() != null, 5000);
        // the camera stops monitoring on its own: its streams end
        assertTrue(TestSupport.post(camera, "/cgi-bin/cmd.cgi", "{\"Command\":\"MonitorStop\"}").contains("Success"));
        Thread.sleep(300);
        TestSupport.waitFor(() -> true, 0); // hands on the parts already read
        // Clearing the kept frame means the next non-null frame can only come from a restarted
        // stream, not from one shown before the stop.
        frameField().set(view(R.id.monitor_view_mjpeg), null);
        // the error takes monitorOnStop()'s retry path: MonitorStart again, frames again
        TestSupport.waitFor(() -> frame() != null, 5000);
    }

    @Test
    public void pauseLeavesTheMainThreadUninterrupted() {
        open();
        screen.pause();
        // Thread.interrupted() also clears the flag, so an interrupt caused by the pause fails
        // this test without reaching the next one.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void lightOnButtonChangesTheIcon() {
        open();
        view(R.id.monitor_light_on_btn).performClick();
        TestSupport.waitFor(() -> iconOf(R.id.monitor_light_icon) == R.drawable.monitor_light_on, 5000);
    }

    @Test
    public void indexButtonSwitchesTheCameraAndOpensIndex() {
        open();
        view(R.id.monitor_status_index_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(IndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void footerShowsOnStatusAndOpensTheScoreboard() {
        open();
        assertEquals(View.VISIBLE, view(R.id.monitor_view_footer_monitor).getVisibility());
        // The scoreboard is started by the click itself, so its intent is read with no wait.
        view(R.id.monitor_footer_score_btn).performClick();
        assertEquals(TagScoreBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
