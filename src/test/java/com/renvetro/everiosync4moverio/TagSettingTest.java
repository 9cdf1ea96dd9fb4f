/*
 * Tests the tag settings activities through Robolectric: the top menu, the team list and team
 * editor backed by TagDatabase, and the point button screens backed by TagPreferenceManager.
 * Screens are chained by hand. A click records a started intent, the test builds the next activity
 * from that intent, and results go back through receiveResult. Dialog edits go through
 * enterInDialog, which idles the main looper before and after pressing the positive button.
 */
package com.renvetro.everiosync4moverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.renvetro.everiosync4moverio.platform.data.CssColor;
import com.renvetro.everiosync4moverio.platform.database.TagDatabase;
import com.renvetro.everiosync4moverio.platform.preference.TagPreferenceManager;
import com.renvetro.everiosync4moverio.platform.widget.TagPointButtonsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The tag settings: the menu, the teams and the point buttons. */
@RunWith(RobolectricTestRunner.class)
public class TagSettingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void menuEntriesOpenTheirScreens() {
        TagSettingTopActivity top = Robolectric.buildActivity(TagSettingTopActivity.class).setup().get();
        // open() calls each entry's click listener itself and reads the class of the activity it
        // started.
        assertEquals(TagSettingTeamListActivity.class.getName(), open(top, R.string.KEY_PREF_TAG_TEAMLIST));
        assertEquals(TagSettingPointTypeActivity.class.getName(), open(top, R.string.KEY_PREF_TAG_POINT_SETTING));
        assertEquals(HelpScoreActivity.class.getName(), open(top, R.string.KEY_PREF_TAG_HELP));
    }

    @Test
    public void teamListEntryOffDuringGame() {
        // With a game started, the team list entry is disabled while the point setting stays
        // enabled.
        Intent intent = new Intent().putExtra(TagSettingTopActivity.EXTRAKEY_ISGAMESTART, true);
        TagSettingTopActivity top = Robolectric.buildActivity(TagSettingTopActivity.class, intent).setup().get();
        assertFalse(top.findPreference(top.getString(R.string.KEY_PREF_TAG_TEAMLIST)).isEnabled());
        assertTrue(top.findPreference(top.getString(R.string.KEY_PREF_TAG_POINT_SETTING)).isEnabled());
    }

    @Test
    public void addedTeamIsStoredAndListed() throws Exception {
        TagSettingTeamListActivity list = Robolectric.buildActivity(TagSettingTeamListActivity.class).setup().get();
        // The list starts with the two default teams.
        assertEquals(2, list.getListAdapter().getCount());
        list.findViewById(R.id.ImageButton_Add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The editor is built from the intent the add button started.
        TagSettingTeamInfoActivity info = Robolectric.buildActivity(TagSettingTeamInfoActivity.class, add).setup().get();
        enterName(info, "Hawks");
        // Row 0 edits the name and row 1 opens the colour grid, where item 0 is the first
        // recommended colour.
        clickRow(info, 1);
        GridView colours = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        colours.performItemClick(null, 0, 0);
        info.findViewById(R.id.Button_Save).performClick();

        assertTrue(info.isFinishing());
        TagDatabase.Team team = new TagDatabase(info).getTeam("Hawks");
        assertEquals(CssColor.getRecommendColorNames()[0], team.color);
        // Returning RESULT_OK makes the list reload, placing Hawks after the two defaults at index
        // 2.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals("Hawks", list.getListAdapter().getItem(2));
    }

    @Test
    public void saveOffForEmptyOrTakenName() throws Exception {
        TagSettingTeamInfoActivity info = Robolectric.buildActivity(TagSettingTeamInfoActivity.class).setup().get();
        View save = info.findViewById(R.id.Button_Save);
        // Save is off for an empty name and for a taken name such as the second default. It turns
        // on for a new name.
        assertFalse(save.isEnabled());
        enterName(info, new TagDatabase(info).getTeamNames()[1]);
        assertFalse(save.isEnabled());
        enterName(info, "Hawks");
        assertTrue(save.isEnabled());
        enterName(info, "");
        assertFalse(save.isEnabled());
    }

    @Test
    public void renamedLocalTeamIsFollowed() throws Exception {
        TagDatabase db = new TagDatabase(context);
        String old = db.getTeamNames()[0];
        // Local team slot 1 holds the first team's name, which the editor then renames.
        TagPreferenceManager.setLocalTeamName(context, 1, old);
        TagSettingTeamInfoActivity info = openRow(0);
        // Save starts on, because a team keeping its own name is not refused as taken.
        assertTrue(info.findViewById(R.id.Button_Save).isEnabled());
        enterName(info, "Hawks");
        info.findViewById(R.id.Button_Save).performClick();

        assertEquals("Hawks", db.getTeamNames()[0]);
        // The rename is carried into the local team preference.
        assertEquals("Hawks", TagPreferenceManager.getLocalTeamName(info, 1));
    }

    @Test
    public void onlyRowsFromTwoOnCanBeDeleted() throws Exception {
        TagDatabase db = new TagDatabase(context);
        db.insertTeam(team("Hawks"));
        // Hawks becomes row 2 and is also named in local team slot 0.
        TagPreferenceManager.setLocalTeamName(context, 0, "Hawks");
        // Row 1, a default team, cannot be deleted.
        assertFalse(openRow(1).findViewById(R.id.Button_Delete).isEnabled());
        TagSettingTeamInfoActivity info = openRow(2);
        info.findViewById(R.id.Button_Delete).performClick();

        assertTrue(info.isFinishing());
        assertEquals(2, db.getTeamNames().length);
        // Deleting Hawks also clears the local team slot that named it.
        assertNull(TagPreferenceManager.getLocalTeamName(info, 0));
    }

    @Test
    public void addOffAtMaxTeams() throws Exception {
        TagDatabase db = new TagDatabase(context);
        // Five more teams make seven with the defaults, and add is still on.
        for (int i = 3; i < 8; i++) {
            db.insertTeam(team("T" + i));
        }
        TagSettingTeamListActivity list = Robolectric.buildActivity(TagSettingTeamListActivity.class).setup().get();
        View add = list.findViewById(R.id.ImageButton_Add);
        assertTrue(add.isEnabled());
        add.performClick();
        db.insertTeam(team("T8"));
        // The eighth team is inserted while the editor is open. The returned result reloads the
        // list, and add turns off.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(add.isEnabled());
    }

    @Test
    public void pointButtonsSavedForScoreboard() {
        TagSettingPointTypeActivity type = Robolectric.buildActivity(TagSettingPointTypeActivity.class).setup().get();
        // Nob03 chooses three buttons and starts the point screen.
        type.findViewById(R.id.Button_Nob03).performClick();
        Intent started = shadowOf(type).getNextStartedActivity();
        TagSettingPointActivity point = Robolectric.buildActivity(TagSettingPointActivity.class, started).setup().get();
        // P02 is the second button, so 57 lands at index 1 while the others keep 1 and 3.
        point.findViewById(R.id.ViewGroup_P02).performClick();
        enterInDialog("57");
        point.onClick_Ok(null);

        assertEquals(3, TagPreferenceManager.getNumOfPointButtons(point));
        assertEquals(Arrays.asList(1, 57, 3), Arrays.asList(TagPreferenceManager.getPoint(point, 0),
                TagPreferenceManager.getPoint(point, 1), TagPreferenceManager.getPoint(point, 2)));
        // When the point screen returns OK, the type screen finishes too.
        shadowOf(type).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(type.isFinishing());
    }

    @Test
    public void pointDialogKeepsPointsFromOne() {
        TagSettingPointActivity point = Robolectric.buildActivity(TagSettingPointActivity.class).setup().get();
        point.findViewById(R.id.ViewGroup_P04).performClick();
        // Entering 0 stores 1 instead.
        enterInDialog("0");
        point.onClick_Ok(null);
        assertEquals(4, TagPreferenceManager.getNumOfPointButtons(point));
        assertEquals(1, TagPreferenceManager.getPoint(point, 3));
    }

    @Test
    public void pointDialogOpenOnRotationEditsItsButton() {
        ActivityController<TagSettingPointActivity> screen = Robolectric.buildActivity(TagSettingPointActivity.class).setup();
        screen.get().findViewById(R.id.ViewGroup_P03).performClick();
        // Idling shows the dialog before recreate, so the recreated activity must bring the dialog
        // back for button 3, at index 2.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        enterInDialog("42");
        screen.get().onClick_Ok(null);
        assertEquals(42, TagPreferenceManager.getPoint(context, 2));
    }

    @Test
    public void pointOfAButtonNotSetSinceANewCountIsOne() {
        TagPointButtonsView view = new TagPointButtonsView(context);
        // A button newly covered by the count reads a point of 1.
        view.setNumOfButtons(2);
        assertEquals(1, view.getPoint(1));
    }

    private static String open(TagSettingTopActivity top, int keyId) {
        Preference entry = top.findPreference(top.getString(keyId));
        // The listener must report that it handled the click.
        assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
        return shadowOf(top).getNextStartedActivity().getComponent().getClassName();
    }

    private static TagSettingTeamInfoActivity openRow(int row) {
        TagSettingTeamListActivity list = Robolectric.buildActivity(TagSettingTeamListActivity.class).setup().get();
        // Clicking a row opens the editor for that team; the position and the id are both the row
        // number.
        list.getListView().performItemClick(null, row, row);
        Intent edit = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TagSettingTeamInfoActivity.class, edit).setup().get();
    }

    private static void clickRow(TagSettingTeamInfoActivity info, int row) {
        info.getListView().performItemClick(null, row, row);
        // Idling lets the row's dialog show before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterName(TagSettingTeamInfoActivity info, String name) {
        clickRow(info, 0);
        enterInDialog(name);
    }

    private static void enterInDialog(String text) {
        // Idling first makes the latest dialog the one just requested, and idling again after OK
        // lets its handling run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TagDatabase.Team team(String name) {
        TagDatabase.Team team = new TagDatabase.Team();
        team.name = name;
        team.color = "green";
        return team;
    }
}
