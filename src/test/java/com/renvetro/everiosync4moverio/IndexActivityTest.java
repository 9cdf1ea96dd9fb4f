/*
 * Robolectric tests of IndexActivity against a CameraStandIn camera with a set size limit. open
 * connects, switches the camera to VideoIndex through a Remocon with no views, builds the screen
 * and waits until three rows exist both in the adapter and as child views. transfer clicks rows
 * and Transfer, then waits for the footer text. assertCopied compares the file under
 * stubs/sample/media with the copy in the app's files dir. The last test builds adapters alone and
 * needs no camera.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.middle.Remocon;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.widget.BaseRemoconView;
import com.renvetro.everiosync4moverio.platform.widget.VideoSelectAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.CameraStandIn;

/** The index screen against the stand-in: media list, checks, copy, size error, back to Monitor. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    private CameraStandIn camera;
    private MainService service;
    private IndexActivity activity;

    @After
    public void tearDown() {
        // camera stays null in the adapter-only test, which never calls open.
        if (camera != null) {
            camera.stop();
        }
    }

    /** Connects, switches the camera to its video index as Monitor's index button does, opens the screen. */
    private void open(long maxTransferSize) throws Exception {
        camera = TestSupport.startCamera(maxTransferSize);
        service = TestSupport.connect(camera);
        HttpClientString client = new HttpClientString();
        client.setTarget(service.getCamera().getConnectInfo());
        client.init();
        // An empty view array and a null third argument are enough here to send the VideoIndex
        // command.
        new Remocon(client, new BaseRemoconView[0], null).onClicked("VideoIndex");
        TestSupport.waitFor(() -> "VideoIndex".equals(service.getCamera().getStatus().getString("CamMode")), 5000);
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // getChildCount must also reach 3, since row clicks use getChildAt and need the rows laid
        // out.
        TestSupport.waitFor(() -> list().getCount() == 3 && list().getChildCount() == 3, 5000);
    }

    private ListView list() {
        return activity.findViewById(R.id.index_list);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the rows, then Transfer, and waits for the footer's last word. */
    private void transfer(String done, int... rows) {
        for (int row : rows) {
            // Position and id are both the row index.
            list().performItemClick(list().getChildAt(row), row, row);
        }
        activity.findViewById(R.id.index_trans_footer_trans_btn).performClick();
        // The wait allows 15000 ms for the progress text to equal done exactly.
        TestSupport.waitFor(() -> done.equals(text(R.id.index_trans_footer_progress)), 15000);
    }

    private void assertCopied(String name) throws Exception {
        // The sample path is relative to the working directory of the test run.
        assertArrayEquals(Files.readAllBytes(new File("stubs/sample/media", name).toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
    }

    @Test
    public void checkedMediaAreCopiedByteForByte() throws Exception {
        open(1 << 20);
        assertTrue(text(R.id.video_select_item_start_point).endsWith("MOV001.mp4"));
        list().performItemClick(list().getChildAt(1), 1, 1);
        // A second click unchecks row 1, so with nothing checked Transfer stays disabled.
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertFalse(activity.findViewById(R.id.index_trans_footer_trans_btn).isEnabled());
        list().performItemClick(list().getChildAt(0), 0, 0);
        // One checked row shows the count padded as "  1", enables Transfer and disables the
        // monitor button.
        assertEquals("  1", text(R.id.index_trans_footer_trans_num_text_numerator));
        assertTrue(activity.findViewById(R.id.index_trans_footer_trans_btn).isEnabled());
        assertFalse(activity.findViewById(R.id.index_header_monitor_btn).isEnabled());

        // Adds row 2 to the checked row 0, so MOV001 and MOV003 are copied and MOV002 is not.
        transfer(activity.getString(R.string.index_done), 2);
        assertCopied("MOV001.mp4");
        assertCopied("MOV003.mp4");
        assertFalse(new File(activity.getFilesDir(), "MOV002.mp4").exists());
    }

    @Test
    public void sizeErrorStopsTheCopyWithAMessage() throws Exception {
        // A 4096-byte limit lets MOV001 through; MOV003 must stop the copy with a message naming
        // it, leave no file and re-enable Transfer.
        open(4096);
        transfer(activity.getString(R.string.index_size_error, "MOV003.mp4"), 0, 2);
        assertCopied("MOV001.mp4");
        assertFalse(new File(activity.getFilesDir(), "MOV003.mp4").exists());
        assertTrue(activity.findViewById(R.id.index_trans_footer_trans_btn).isEnabled());
    }

    @Test
    public void monitorButtonEndsTheIndexScreen() throws Exception {
        open(1 << 20);
        activity.findViewById(R.id.index_header_monitor_btn).performClick();
        // The monitor button must finish the screen and return the camera to Monitor mode.
        TestSupport.waitFor(() -> activity.isFinishing(), 5000);
        assertEquals("Monitor", service.getCamera().getStatus().getString("CamMode"));
    }

    @Test
    public void checkStatesKeepTheirRowsInANewAdapterAfterCheckAllAndClear() {
        VideoSelectAdapter earlier = new VideoSelectAdapter(RuntimeEnvironment.getApplication(), R.layout.video_select_item);
        earlier.add("MOV001.mp4");
        earlier.add_content();
        VideoSelectAdapter adapter = new VideoSelectAdapter(RuntimeEnvironment.getApplication(), R.layout.video_select_item);
        adapter.add("MOV001.mp4");
        adapter.add_content();
        // Check-all covers only the rows present at that moment, so the row added after it stays
        // unchecked, giving [true, false].
        adapter.set_check_all();
        adapter.add("MOV002.mp4");
        adapter.add_content();
        assertEquals(Arrays.asList(true, false), adapter.get_chk_list_bool_array());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }
}
