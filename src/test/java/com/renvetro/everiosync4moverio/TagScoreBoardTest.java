/*
 * Runs TagScoreBoardActivity and TagMarkActivity through Robolectric against a camera server whose
 * vtag.cgi state the tests read and change through vtag(). Each test must go through open(),
 * because tearDown pauses the stored controller before stopping the camera. Buttons are pressed
 * through click(), which first waits for the view to be enabled. Dialogs are accepted through
 * confirm(), which presses the latest dialog's positive button and then runs the main looper's
 * pending work.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.platform.database.TagDatabase;
import com.renvetro.everiosync4moverio.platform.widget.TagScoreImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

/** The scoreboard and the mark screen against the stand-in's vtag.cgi. */
@RunWith(RobolectricTestRunner.class)
public class TagScoreBoardTest {

    private CameraStandIn camera;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        camera = TestSupport.startCamera(1 << 20);
        TestSupport.connect(camera);
    }

    @After
    public void tearDown() {
        // screen is set only by open(), so a test that skipped it would fail here with a
        // NullPointerException.
        screen.pause();
        camera.stop();
    }

    private Activity open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup();
        return screen.get();
    }

    private String vtag(String body) throws Exception {
        return TestSupport.post(camera, "/cgi-bin/vtag.cgi", body);
    }

    /** Waits until the view is enabled (the camera's state allows it), then clicks it. */
    private void click(View view) {
        TestSupport.waitFor(view::isEnabled, 4000);
        view.performClick();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted, so the next step sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitScores(Activity a, int score0, int score1) {
        TagScoreImageView s0 = (TagScoreImageView) a.findViewById(R.id.TagScoreImageView_Score00);
        TagScoreImageView s1 = (TagScoreImageView) a.findViewById(R.id.TagScoreImageView_Score01);
        // Both scores are checked in one condition, so a moment where only one side has updated
        // does not end the wait.
        TestSupport.waitFor(() -> s0.getScore() == score0 && s1.getScore() == score1, 4000);
    }

    @Test
    public void aGameOnTheBoardIsPlayedOnTheCamera() throws Exception {
        TagDatabase.Team eagles = new TagDatabase.Team();
        eagles.name = "Eagles";
        eagles.color = "green";
        // Eagles joins Home and Visitor as the third team, at index 2 in the team lists.
        new TagDatabase(RuntimeEnvironment.getApplication()).insertTeam(eagles);
        Activity a = open(TagScoreBoardActivity.class);

        // Before a game the score table picks the teams (SS300).
        click(a.findViewById(R.id.Button_ScoreTable));
        // Item 0 of the score table's list leads to the dialog with the two team spinners.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Dialog select = ShadowDialog.getLatestDialog();
        ((Spinner) select.findViewById(R.id.Spinner_Team0)).setSelection(1);
        ((Spinner) select.findViewById(R.id.Spinner_Team1)).setSelection(2);
        // Selections 1 and 2 pick Visitor and Eagles, as the names asserted next confirm.
        confirm();
        assertEquals("Visitor", ((TextView) a.findViewById(R.id.TextView_TeamName00)).getText().toString());
        assertEquals("Eagles", ((TextView) a.findViewById(R.id.TextView_TeamName01)).getText().toString());

        // Recording on (the score table and undo need it), then the game starts.
        a.findViewById(R.id.ImageButton_Rec).performClick();
        click(a.findViewById(R.id.ImageButton_GameStart));
        View frame0 = a.findViewById(R.id.TagPointButtonsView_PointFrame00);
        View frame1 = a.findViewById(R.id.TagPointButtonsView_PointFrame01);
        // P02 scores 2 for the first team and P03 scores 3 for the second, matching the waited
        // scores.
        click(frame0.findViewById(R.id.ViewGroup_P02));
        waitScores(a, 2, 0);
        click(frame1.findViewById(R.id.ViewGroup_P03));
        waitScores(a, 2, 3);

        click(a.findViewById(R.id.Button_ScoreTable));
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.NumberPicker_Score0)).setValue(5);
        // The score table's picker sets the first team's score straight to 5.
        confirm();
        waitScores(a, 5, 3);
        // Undo takes back the score table change, returning the scores to 2 and 3.
        click(a.findViewById(R.id.ImageButton_Undo));
        confirm();
        waitScores(a, 2, 3);
        // The camera's own state must hold the two team ids and the scores 2 and 3, so the board
        // and the camera agree.
        assertTrue(vtag("{\"ver\":1,\"com\":\"state\"}").contains("\"tid\":20,\"gids\":[1,2],\"nprms\":[2,3]"));

        click(a.findViewById(R.id.ImageButton_Mark));
        // Game end asks for confirmation. Afterwards the start button comes back on, while marking
        // and the point buttons are off.
        click(a.findViewById(R.id.ImageButton_GameEnd));
        confirm();
        View start = a.findViewById(R.id.ImageButton_GameStart);
        TestSupport.waitFor(start::isEnabled, 4000);
        assertFalse(a.findViewById(R.id.ImageButton_Mark).isEnabled());
        assertFalse(frame0.findViewById(R.id.ViewGroup_P01).isEnabled());
    }

    @Test
    public void aRefusedRequestShowsSS306() throws Exception {
        Activity a = open(TagScoreBoardActivity.class);
        View start = a.findViewById(R.id.ImageButton_GameStart);
        TestSupport.waitFor(start::isEnabled, 4000);
        // Another device starts a game: the camera then refuses the board's start.
        vtag("{\"ver\":1,\"com\":\"setteam\",\"args\":[{\"names\":[\"X\"],\"color\":\"red\"}]}");
        vtag("{\"ver\":1,\"com\":\"setteam\",\"args\":[{\"names\":[\"Y\"],\"color\":\"blue\"}]}");
        vtag("{\"ver\":1,\"com\":\"putmk\",\"args\":[{\"tid\":52,\"gids\":[1,2]}]}");
        start.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 4000);
        // The refusal dialog's title must be the SS306 string.
        assertEquals(a.getString(R.string.SS306), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void theMarkScreenSendsAMarkAndShowsTheDelay() throws Exception {
        Activity a = open(TagMarkActivity.class);
        View mark = a.findViewById(R.id.Button_Mark);
        View timer = a.findViewById(R.id.RelativeLayout_TimerBase);
        click(mark);
        // The mark button turns off as soon as it is clicked.
        assertFalse(mark.isEnabled());
        TestSupport.waitFor(() -> timer.getVisibility() == View.VISIBLE, 4000);
        // The camera's state lists a single marker after the one click.
        assertTrue(vtag("{\"ver\":1,\"com\":\"state\"}").contains("\"markers\":[{\"tid\":10}]"));
        // When the delay ends, the button comes back on and the timer is hidden.
        TestSupport.waitFor(() -> mark.isEnabled() && timer.getVisibility() != View.VISIBLE, 4000);
        // The touch pointer is half its 48dp layout size, on the first resume and on every later one.
        View pointer = a.findViewById(R.id.ImageView_Pointer);
        // The cast rounds 48dp to pixels before the integer halving. At density 1.0, 48.5 becomes
        // 48 and half is 24; at 1.5, 72.5 becomes 72 and half is 36.
        int half = (int) (48 * a.getResources().getDisplayMetrics().density + 0.5f) / 2;
        assertEquals(half, pointer.getLayoutParams().width);
        // Pausing and resuming must leave the width at half, not halve it a second time.
        screen.pause().resume();
        assertEquals(half, pointer.getLayoutParams().width);
    }
}
