/*
 * Drives a two-team scoreboard panel: it inflates its layout, wires its buttons and sends game
 * actions (start, end, mark, undo, add score, edit score) to a TagAction built around an HTTP
 * client. Results come back through TagCallback, which posts each new TagStatus to the handler's
 * thread, where dispGameState redraws scores, names, colours and which controls are enabled. The
 * host Activity must forward onResume/onPause, the instance-state calls and
 * onCreateDialog/onPrepareDialog, because dialogs are opened with Activity.showDialog using
 * DialogId values. setHttpClientString must run before onResume, or no actions are sent. After
 * each accepted action, instantGrayout disables the controls until the next status turns them back
 * on.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.R;
import com.renvetro.everiosync4moverio.TagSettingTeamListActivity;
import com.renvetro.everiosync4moverio.TagSettingTopActivity;
import com.renvetro.everiosync4moverio.middle.Remocon;
import com.renvetro.everiosync4moverio.middle.TagAction;
import com.renvetro.everiosync4moverio.platform.data.CssColor;
import com.renvetro.everiosync4moverio.platform.data.TagStatus;
import com.renvetro.everiosync4moverio.platform.database.TagDatabase;
import com.renvetro.everiosync4moverio.platform.dialog.TagScoreEditDialog;
import com.renvetro.everiosync4moverio.platform.dialog.TagTeamSelectDialog;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.preference.TagPreferenceManager;

import java.io.IOException;

/**
 * One object handles all input: it is the click listener for its own buttons and the point-button
 * listener for both TagPointButtonsView instances.
 */
public class TagScoreBoardView extends RelativeLayout
		implements View.OnClickListener, TagPointButtonsView.OnPointButtonClickListener {
    private final static String TAG = "EVERIO TagScoreBoardView";

    private final static boolean D = false;

    /**
     * Fallback colours for a team with no parseable colour; when only one side lacks a colour, it
     * gets whichever of the two contrasts with the other side's warmth.
     */
    private final static int TEAMCOLOR_DEF1 = Color.RED;
    private final static int TEAMCOLOR_DEF2 = Color.BLUE;

    /**
     * Ids given to Activity.showDialog and routed back through onCreateDialog/onPrepareDialog;
     * each is the previous one plus one, giving 0 to 5, so inserting an id shifts every later
     * value.
     */
    private interface DialogId {
        public static final int TEAM_SELECT = 0;
        public static final int SCORE_EDIT = TEAM_SELECT + 1;
        public static final int TEAM_OPTION = SCORE_EDIT + 1;
        public static final int GAME_END = TEAM_OPTION + 1;
        public static final int UNDO_CHECK = GAME_END + 1;
        public static final int ERROR_COMM = UNDO_CHECK + 1;
    }
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same set.
     */
    private final static String KEY_STATE = "State";
    private final static String KEY_DISP_TEAMNAME_0 = "DispTeamName0";
    private final static String KEY_DISP_TEAMNAME_1 = "DispTeamName1";
    private final static String KEY_DISP_TEAMSCORE_0 = "DispTeamScore0";
    private final static String KEY_DISP_TEAMSCORE_1 = "DispTeamScore1";
    private final static String KEY_LOCAL_TEAMNAME_0 = "LocalTeamName0";
    private final static String KEY_LOCAL_TEAMNAME_1 = "LocalTeamName1";

    /**
     * Request codes for startActivityForResult; onActivityResult is empty, so the returned results
     * are not read here.
     */
    private static final int REQCODE_SETTING = 1;
    private static final int REQCODE_TEAMSETTING = 2;

    // リモコンの数
    private static final int REMOCON_COUNT = 2;

    /**
     * instantGrayout handles all four values the same way.
     */
    private enum GrayoutPattern
    {
        Mark,
        Undo,
        Init,
        Else,
    };

    /**
     * Kept as the background view's tag to record the colour and width the drawable was last built
     * for, so setTeamBoardBgColor rebuilds only when one of them changes.
     */
    private static class BgInfoHolder {
        public BgInfoHolder(int color, int viewWidth) {
            this.color = color;
            this.viewWidth = viewWidth;
        }
        public int color;
        public int viewWidth;
    }

    private Context mContext;
    private Handler mHandler;

    /**
     * True between onResume and onPause; the callbacks show the communication error dialog only
     * while it is true.
     */
    private boolean mIsActive;

    /**
     * Team names read from TagDatabase by modifyTeamListAdapter; stays null until a read succeeds.
     */
    private String[] mLocalTeamList;
    /**
     * Teams chosen locally before a game starts; saved to preferences in onPause and loaded back
     * in onResume.
     */
    private String mLocalTeamName0;
    private String mLocalTeamName1;

    private TagDatabase mDb;

    private TagAction mTagAction;

    /**
     * Latest status from TagAction; null until the first callback or a restore, and several
     * handlers return early while it is null.
     */
    private TagStatus mState;

    /**
     * In each of these arrays, index 0 is the left team and index 1 the right team.
     */
    private TagScoreImageView[] mSiScore = new TagScoreImageView[2];
    private TextView[] mTvTeamName = new TextView[2];
    private TagPointButtonsView[] mPvPoints = new TagPointButtonsView[2];
    private ImageButton mIbGameStart;
    private ImageButton mIbGameEnd;
    private ImageButton mIbMark;
    private ImageButton mIbUndo;
    private Button mBtScoreTable;
    private View[] mVwTeamBg = new View[2];

    private TagEffector mEffector;

    /**
     * Kept only so onResume can pass it to a new Remocon.
     */
    private HttpClientString httpctr;

    private TagRecControlView rec_view;
    private TagRecPauseControlView pause_view;

    private Remocon remocon;
    /**
     * Holds the record and pause views in the order set in onCreate; handed to Remocon.
     */
    private final BaseRemoconView[] remoViews = new BaseRemoconView[REMOCON_COUNT];

    public TagScoreBoardView(Context context) {
        this(context, null);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById on this works in onCreate.
     */
    public TagScoreBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The Handler is bound to the thread that builds the view, so the callback's posted
        // runnables run there.
        mHandler = new Handler();
        mIsActive = false;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tag_scoreboard, this, true);

        onCreate(view);
    }

    /**
     * Must run after inflation, because every lookup here searches this view's children.
     */
    protected void onCreate(View view) {
        mIbGameStart = (ImageButton) findViewById(R.id.ImageButton_GameStart);
        mIbGameEnd = (ImageButton) findViewById(R.id.ImageButton_GameEnd);
        mIbMark = (ImageButton) findViewById(R.id.ImageButton_Mark);
        mIbUndo = (ImageButton) findViewById(R.id.ImageButton_Undo);
        mBtScoreTable = (Button) findViewById(R.id.Button_ScoreTable);
        mSiScore[0] = (TagScoreImageView) findViewById(R.id.TagScoreImageView_Score00);
        mSiScore[1] = (TagScoreImageView) findViewById(R.id.TagScoreImageView_Score01);
        mTvTeamName[0] = (TextView) findViewById(R.id.TextView_TeamName00);
        mTvTeamName[1] = (TextView) findViewById(R.id.TextView_TeamName01);
        mPvPoints[0] = (TagPointButtonsView) findViewById(
                R.id.TagPointButtonsView_PointFrame00);
        mPvPoints[1] = (TagPointButtonsView) findViewById(
                R.id.TagPointButtonsView_PointFrame01);
        mVwTeamBg[0] = findViewById(R.id.View_TeamBackground00);
        mVwTeamBg[1] = findViewById(R.id.View_TeamBackground01);

        mIbGameStart.setOnClickListener(this);
        mIbGameEnd.setOnClickListener(this);
        mIbMark.setOnClickListener(this);
        mIbUndo.setOnClickListener(this);
        mBtScoreTable.setOnClickListener(this);

        // The effector plays the game-start, mark, score and other animations chosen in
        // TagCallback.onTagging.
        mEffector = new TagEffector(mContext, this);

        rec_view = (TagRecControlView) findViewById(R.id.TagRecControlView_Rec);
        pause_view = (TagRecPauseControlView) findViewById(R.id.TagRecPauseControlView_Pause);

        remoViews[0] = rec_view;
        remoViews[1] = pause_view;
    }

    /**
     * Until this is called mTagAction is null, and every action handler skips its work.
     */
    public void setHttpClientString(HttpClientString hc) {
        mTagAction = new TagAction(hc, new TagCallback());
        Resources res = mContext.getResources();
        // The polling interval comes from an integer resource, not a preference.
        mTagAction.setLoadingInterval(res.getInteger(R.integer.tag_loading_interval));

        this.httpctr = hc;
    }

    /**
     * The widths are read here, so they are 0 if the layout has not been measured yet; for
     * example, a 300 px name view gets 30 px padding, and a 240 px background gets a 10 px margin.
     */
    public void onResume() {
        mIsActive = true;

        int padding = mTvTeamName[0].getWidth() / 10;
        mTvTeamName[0].setPadding(padding, 0, padding, 0);
        padding = mTvTeamName[1].getWidth() / 10;
        mTvTeamName[1].setPadding(padding, 0, padding, 0);

        // The margin is written into the existing layout params object.
        int margin = mVwTeamBg[0].getWidth() / 24;
        ((RelativeLayout.LayoutParams) mVwTeamBg[0].getLayoutParams()).setMargins(
                margin, margin, margin, margin);
        margin = mVwTeamBg[1].getWidth() / 24;
        ((RelativeLayout.LayoutParams) mVwTeamBg[1].getLayoutParams()).setMargins(
                margin, margin, margin, margin);

        // The team list and point buttons are reloaded on every resume, so changes made in the
        // settings screens show up on return.
        modifyTeamListAdapter();
        modifyPointButtons();

        // Saved names may be null when nothing was stored.
        mLocalTeamName0 = TagPreferenceManager.getLocalTeamName(mContext, 0);
        mLocalTeamName1 = TagPreferenceManager.getLocalTeamName(mContext, 1);

        // 2つ以上のチーム情報が登録されている
        if(mLocalTeamList != null &&
        	2 <= mLocalTeamList.length)
        {
        	// 保存されたチーム名が両方とも無い場合は登録されている1番目と2番目をセットする
	        if(mLocalTeamName0 == null && mLocalTeamName1 == null){
        		// With no saved names, the first two registered teams fill both sides.
        		mLocalTeamName0 = mLocalTeamList[0];
	            mLocalTeamName1 = mLocalTeamList[1];
	        }
	        // 以下の場合はデフォルト値をセットする
	        else
	        {
	        	// 片方だけ保存されている場合はもう片方と同じチームにならないようにする
	            if(mLocalTeamName0 == null){
	            	// Example: list [A, B, C] with side 1 saved as A; A equals list[0], so side 0
	            	// takes B to avoid showing the same team twice.
	            	if(!mLocalTeamName1.equals(mLocalTeamList[0])) mLocalTeamName0 = mLocalTeamList[0];
	            	else mLocalTeamName0 = mLocalTeamList[1];
	            }else if(mLocalTeamName1 == null){
	            	// Example: side 0 saved as B; B equals list[1], so side 1 takes A. With fewer
	            	// than two registered teams, the names stay as loaded.
	            	if(!mLocalTeamName0.equals(mLocalTeamList[1])) mLocalTeamName1 = mLocalTeamList[1];
	            	else mLocalTeamName1 = mLocalTeamList[0];
	            }
	        }
        }

        mTvTeamName[0].setText(mLocalTeamName0);
        mTvTeamName[1].setText(mLocalTeamName1);

        // Colours come from the local team names here; during a game, dispGameState uses the
        // server's colours instead.
        setLocalTeamColor();

        // All controls start disabled; the first status received through dispGameState enables
        // them according to the server's flags.
        instantGrayout(GrayoutPattern.Init);

        if (mTagAction != null) {
            // Starts TagAction, whose status results reach TagCallback.
            mTagAction.start(true);
        }

        // A new Remocon is built on every resume from the stored HTTP client and the two control
        // views.
        remocon = new Remocon(httpctr, remoViews, null);
    }

    /**
     * The local names are saved before polling stops, so the next onResume finds them in
     * preferences.
     */
    public void onPause() {
        mIsActive = false;

        TagPreferenceManager.setLocalTeamName(mContext, 0, mLocalTeamName0);
        TagPreferenceManager.setLocalTeamName(mContext, 1, mLocalTeamName1);

        mEffector.stopAnimationAll();

        if (mTagAction != null) {
            mTagAction.stop();
        }
    }

    /**
     * Displayed names and scores are saved apart from mState because before a game starts they
     * hold local choices, not server data.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_STATE, mState);
        outState.putString(KEY_DISP_TEAMNAME_0, mTvTeamName[0].getText().toString());
        outState.putString(KEY_DISP_TEAMNAME_1, mTvTeamName[1].getText().toString());
        outState.putInt(KEY_DISP_TEAMSCORE_0, mSiScore[0].getScore());
        outState.putInt(KEY_DISP_TEAMSCORE_1, mSiScore[1].getScore());
        outState.putString(KEY_LOCAL_TEAMNAME_0, mLocalTeamName0);
        outState.putString(KEY_LOCAL_TEAMNAME_1, mLocalTeamName1);
    }

    /**
     * The displayed values are restored first; if the restored state shows a started game,
     * dispGameState then overwrites them with the state's names and scores.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mLocalTeamName0 = savedInstanceState.getString(KEY_LOCAL_TEAMNAME_0);
        mLocalTeamName1 = savedInstanceState.getString(KEY_LOCAL_TEAMNAME_1);
        String dispName0 = savedInstanceState.getString(KEY_DISP_TEAMNAME_0);
        String dispName1 = savedInstanceState.getString(KEY_DISP_TEAMNAME_1);
        int dispScore0 = savedInstanceState.getInt(KEY_DISP_TEAMSCORE_0);
        int dispScore1 = savedInstanceState.getInt(KEY_DISP_TEAMSCORE_1);

        mTvTeamName[0].setText(dispName0);
        mTvTeamName[1].setText(dispName1);
        mSiScore[0].setScore(dispScore0);
        mSiScore[1].setScore(dispScore1);

        mState = (TagStatus) savedInstanceState.getParcelable(KEY_STATE);

        dispGameState();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Every branch that casts mContext to Activity assumes the view is hosted directly in an
     * Activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ImageButton_GameStart:
            if (mTagAction != null) {
                // Names come from the TextViews, which show the local choice before a game and the
                // server's names during one.
                String name0 = mTvTeamName[0].getText().toString();
                String name1 = mTvTeamName[1].getText().toString();
                // A colour is null when the team is not in the database or the lookup failed.
                String color0 = getTeamColorByDb(name0);
                String color1 = getTeamColorByDb(name1);
                // Start is refused when both sides show the same team.
                if (name0 == null || name1 == null || name0.equals(name1))
                    break;
                // Only an accepted request disables the controls; the next status re-enables them.
                if (mTagAction.gameStart(name0, color0, name1, color1)) {
                    instantGrayout(GrayoutPattern.Else);
                }
            }
            break;
        case R.id.ImageButton_GameEnd:
            ((Activity) mContext).showDialog(DialogId.GAME_END);
            break;
        case R.id.Button_ScoreTable:
        	// ゲーム開始をしていない場合はチーム選択画面を表示する
            if(!isGameStarted()) ((Activity) mContext).showDialog(DialogId.TEAM_OPTION);
            else if (mState != null && mState.isEnabledScoreButton) ((Activity) mContext).showDialog(DialogId.SCORE_EDIT);
            break;
        case R.id.ImageButton_Undo:
            ((Activity) mContext).showDialog(DialogId.UNDO_CHECK);
            break;
        case R.id.ImageButton_Mark:
            if (mTagAction != null) {
                // mark returns true when accepted; the Mark animation starts only when onTagging
                // reports success.
                if (mTagAction.mark()) {
                    instantGrayout(GrayoutPattern.Mark);
                }
            }
            break;
        }
    }

    /**
     * Team ids come from mState, so points are ignored until a status has arrived.
     */
    public void onPointButtonClick(View v, int point, int parentViewId) {
        int team;
        if (mState == null)
            return;
        // Any parent other than the left frame counts as the right team.
        if (parentViewId == R.id.TagPointButtonsView_PointFrame00) {
            team = mState.teamId0;
        } else {
            team = mState.teamId1;
        }

        // Read on each click, so a preference change takes effect without a resume.
        boolean isMarkOverwrite = TagPreferenceManager.getIsOverwriteMark(mContext);

        if (mTagAction != null) {
            if (mTagAction.scoreAdd(team, point, isMarkOverwrite)) {
                instantGrayout(GrayoutPattern.Else);
                // The point value is stored in the effector for the ScoreAdd animation, which
                // starts when onTagging reports success.
                mEffector.setPointWhenAddScore(point);
            }
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dlg = null;
        switch (id) {
        case DialogId.TEAM_SELECT:
            dlg = createDialogTeamSelect(id, args);
            break;
        case DialogId.SCORE_EDIT:
            dlg = createDialogScoreEdit(id, args);
            break;
        case DialogId.TEAM_OPTION:
            dlg = createDialogTeamOption(id, args);
            break;
        case DialogId.GAME_END:
            dlg = createDialogGameEnd(id, args);
            break;
        case DialogId.UNDO_CHECK:
            dlg = createDialogUndoCheck(id, args);
            break;
        case DialogId.ERROR_COMM:
            dlg = createDialogErrorAlert(id, args);
            break;
        }
        return dlg;
    }

    /**
     * Only the team-select and score-edit dialogs are refreshed each time they open; the others
     * show fixed content.
     */
    public void onPrepareDialog(int id, Dialog dlg, Bundle args) {
        switch (id) {
        case DialogId.TEAM_SELECT:
            prepareDialogTeamSelect(id, dlg, args);
            break;
        case DialogId.SCORE_EDIT:
            prepareDialogScoreEdit(id, dlg, args);
            break;
        }
    }

    public void toScoreSetting() {
        Intent i = new Intent(mContext, TagSettingTopActivity.class);
        // The settings screen is told whether a game is running through this boolean extra.
        i.putExtra("TagSettingTopActivity.IsGameStart", isGameStarted());
        ((Activity) mContext).startActivityForResult(i, REQCODE_SETTING);
    }

    /*
     * Dialogs
     */
    private Dialog createDialogTeamSelect(int id, Bundle args) {
        // Choosing teams only changes local display: it resets both shown scores to 0 and
        // recolours the boards without contacting the server.
        TagTeamSelectDialog dialog = new TagTeamSelectDialog(mContext);
        dialog.setOnTeamSelectedListener(
                new TagTeamSelectDialog.OnTeamSelectedListener() {
                    public void OnTeamSelected(String team0,
                            String team1) {
                        mLocalTeamName0 = team0;
                        mLocalTeamName1 = team1;
                        mTvTeamName[0].setText(mLocalTeamName0);
                        mTvTeamName[1].setText(mLocalTeamName1);
                        mSiScore[0].setScore(0);
                        mSiScore[1].setScore(0);
                        setLocalTeamColor();
                    }
                });
        return dialog;
    }

    /**
     * Item 0 opens the team select dialog, and item 1 opens the team list screen for editing
     * teams.
     */
    private Dialog createDialogTeamOption(int id, Bundle args) {
        final CharSequence[] items = { mContext.getString(R.string.SS300),
                mContext.getString(R.string.SS302) };
        DialogInterface.OnClickListener onClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        ((Activity) mContext)
                                .showDialog(DialogId.TEAM_SELECT);
                    } else if (which == 1) {
                        Intent intent = new Intent(mContext,
                                TagSettingTeamListActivity.class);
                        ((Activity) mContext).startActivityForResult(
                                intent, REQCODE_TEAMSETTING);
                    }
                }
            };
        return new AlertDialog.Builder(mContext)
                .setItems(items, onClickListener).create();
    }

    /**
     * The dialog returns absolute scores, which are turned into differences from mState; example:
     * state 3-5 and the user enters 4-5, so diff0 is 1, diff1 is 0, and scoreEdit gets (id0, 1,
     * id1, 0). If nothing changed, nothing is sent.
     */
    private Dialog createDialogScoreEdit(int id, Bundle args) {
        TagScoreEditDialog dialog = new TagScoreEditDialog(mContext);
        dialog.setOnDecideListener(
                new TagScoreEditDialog.OnDecideListener() {
                    @Override
                    public void OnDecide(int scoreTeam0,
                            int scoreTeam1) {
                        if (mState == null)
                            return;
                        int diff0 = scoreTeam0 - mState.teamScore0;
                        int diff1 = scoreTeam1 - mState.teamScore1;
                        if (diff0 == 0 && diff1 == 0)
                            return;
                        if (mTagAction != null) {
                            if (mTagAction.scoreEdit(mState.teamId0, diff0,
                                    mState.teamId1, diff1)) {
                                instantGrayout(GrayoutPattern.Else);
                            }
                        }
                    }
                });
        return dialog;
    }

    /**
     * Confirmation before ending the game; the negative button has no listener and only closes the
     * dialog.
     */
    private Dialog createDialogGameEnd(int id, Bundle args) {
        DialogInterface.OnClickListener posClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mTagAction != null) {
                        if (mTagAction.gameEnd()) {
                            instantGrayout(GrayoutPattern.Else);
                        }
                    }
                }
            };
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.SS268)
                .setMessage(R.string.SS284)
                .setPositiveButton(R.string.SS16,
                        posClickListener)
                .setNegativeButton(R.string.SS17, null)
                .create();
    }

    /**
     * Confirmation before undo; only a confirmed and accepted undo disables the controls.
     */
    private Dialog createDialogUndoCheck(int id, Bundle args) {
        DialogInterface.OnClickListener posClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mTagAction != null) {
                        if (mTagAction.undo()) {
                            instantGrayout(GrayoutPattern.Undo);
                        }
                    }
                }
            };
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.SS324)
                .setPositiveButton(R.string.SS16,
                        posClickListener)
                .setNegativeButton(R.string.SS17, null)
                .create();
    }

    /**
     * Shown by TagCallback on failures; it has a title and an OK button only.
     */
    private Dialog createDialogErrorAlert(int id, Bundle args) {
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.SS306)
                .setPositiveButton(R.string.SS16, null)
                .create();
    }

    /**
     * Reloads the team names each time the dialog opens; if they are still null, the dialog keeps
     * its previous contents.
     */
    private void prepareDialogTeamSelect(int id, Dialog dialog, Bundle args) {
        modifyTeamListAdapter();
        if (mLocalTeamList == null)
            return;
        TagTeamSelectDialog alrt = (TagTeamSelectDialog) dialog;
        alrt.onPrepare(mLocalTeamList, mLocalTeamName0, mLocalTeamName1);
    }

    /**
     * The values come from the displayed name and score widgets, not from mState.
     */
    private void prepareDialogScoreEdit(int id, Dialog dialog, Bundle args) {
        TagScoreEditDialog dia = (TagScoreEditDialog) dialog;
        dia.onPrepare((String) mTvTeamName[0].getText(), mSiScore[0].getScore(),
                (String) mTvTeamName[1].getText(), mSiScore[1].getScore());
    }

    /**
     * Opens the database once, on first use. An IOException leaves the previous list unchanged.
     */
    private void modifyTeamListAdapter() {
        try {
            if (mDb == null)
                mDb = new TagDatabase(mContext);
            if (mDb != null)
                mLocalTeamList = mDb.getTeamNames();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both teams get the same button count and the same four point values; all four are read even
     * when fewer buttons are shown.
     */
    private void modifyPointButtons() {
        int nump = TagPreferenceManager.getNumOfPointButtons(mContext);
        int p1 = TagPreferenceManager.getPoint(mContext, 0);
        int p2 = TagPreferenceManager.getPoint(mContext, 1);
        int p3 = TagPreferenceManager.getPoint(mContext, 2);
        int p4 = TagPreferenceManager.getPoint(mContext, 3);
        mPvPoints[0].setNumOfButtons(nump);
        mPvPoints[0].setPoint(0, p1);
        mPvPoints[0].setPoint(1, p2);
        mPvPoints[0].setPoint(2, p3);
        mPvPoints[0].setPoint(3, p4);
        mPvPoints[1].setNumOfButtons(nump);
        mPvPoints[1].setPoint(0, p1);
        mPvPoints[1].setPoint(1, p2);
        mPvPoints[1].setPoint(2, p3);
        mPvPoints[1].setPoint(3, p4);
        // 始めは両方のボタンが無効
        mPvPoints[0].setEnabled(false);
        mPvPoints[1].setEnabled(false);

        mPvPoints[0].setOnPointButtonClickListener(this);
        mPvPoints[1].setOnPointButtonClickListener(this);
    }

    /**
     * Returns the team's stored colour string, or null if the team is not found or the database
     * could not be opened.
     */
    private String getTeamColorByDb(String team) {
        TagDatabase.Team dbTeam = null;
        try {
            if (mDb == null) {
                mDb = new TagDatabase(mContext);
            }
            if (mDb != null) {
                dbTeam = mDb.getTeam(team);
            }
        } catch (IOException e) {
            // nop
        }
        return (dbTeam == null) ? null : dbTeam.color;
    }

    /**
     * Every pattern disables every control; they come back only through dispGameState.
     */
    private void instantGrayout(GrayoutPattern pattern) {
        switch (pattern) {
        case Init:
        case Undo:
        case Mark:
        case Else:
            mIbUndo.setEnabled(false);
            mIbGameStart.setEnabled(false);
            mIbGameEnd.setEnabled(false);
            mIbMark.setEnabled(false);
            mBtScoreTable.setEnabled(false);
            mPvPoints[0].setEnabled(false);
            mPvPoints[1].setEnabled(false);
            break;
        }
    }

    /**
     * Colours come from the server's state, with the database as fallback, and 0 means no colour.
     * If both are missing, left is red and right is blue. If one is missing, it gets blue when the
     * other is warm and red otherwise; for example, right orange and left missing makes left blue.
     */
    private void setCamsTeamColor() {
        int color0 = getCamTeamColor(0);
        int color1 = getCamTeamColor(1);
        if (color0 == 0) {
            if (color1 == 0) {
                color0 = TEAMCOLOR_DEF1;
                color1 = TEAMCOLOR_DEF2;
            } else {
                if (CssColor.isWarm(color1)) {
                    color0 = TEAMCOLOR_DEF2;
                } else {
                    color0 = TEAMCOLOR_DEF1;
                }
            }
        } else if (color1 == 0) {
            if (CssColor.isWarm(color0)) {
                color1 = TEAMCOLOR_DEF2;
            } else {
                color1 = TEAMCOLOR_DEF1;
            }
        }
        setTeamBoardBgColor(0, color0);
        setTeamBoardBgColor(1, color1);
    }

    /**
     * Same fallback rules as setCamsTeamColor, but the colours are looked up from the locally
     * chosen team names.
     */
    private void setLocalTeamColor() {
        int color0 = getLocalTeamColor(0);
        int color1 = getLocalTeamColor(1);
        if (color0 == 0) {
            if (color1 == 0) {
                color0 = TEAMCOLOR_DEF1;
                color1 = TEAMCOLOR_DEF2;
            } else {
                if (CssColor.isWarm(color1)) {
                    color0 = TEAMCOLOR_DEF2;
                } else {
                    color0 = TEAMCOLOR_DEF1;
                }
            }
        } else if (color1 == 0) {
            if (CssColor.isWarm(color0)) {
                color1 = TEAMCOLOR_DEF2;
            } else {
                color1 = TEAMCOLOR_DEF1;
            }
        }
        setTeamBoardBgColor(0, color0);
        setTeamBoardBgColor(1, color1);
    }

    /**
     * Any team value other than 0 draws the right board. Nothing is drawn while the view width is
     * 0, so before layout no background is set.
     */
    private void setTeamBoardBgColor(int team, int color) {
        View view;
        if (team == 0)
            view = mVwTeamBg[0];
        else
            view = mVwTeamBg[1];
        int viewWidth = view.getWidth();
        if (viewWidth > 0) {
            BgInfoHolder holder = (BgInfoHolder) view.getTag();
            // The drawable is rebuilt only if there is no record yet, the colour changed or the
            // width changed.
            if (holder == null || holder.color == 0
                    || holder.color != color
                    || holder.viewWidth <= 0
                    || holder.viewWidth != viewWidth) {
                view.setBackgroundDrawable(null);
                // corner radius scaled to the view width
                float radius = view.getWidth() * 14 / 240;
                Drawable drawable = CssColor.getTeamBoardBgDrawable(color,
                        radius);
                view.setBackgroundDrawable(drawable);
                // Recording the inputs here lets the next call with the same colour and width skip
                // the rebuild.
                view.setTag(new BgInfoHolder(color, viewWidth));
            }
        }
    }

    /**
     * First parses the state's colour string; if that gives 0, looks up the state's team name in
     * the database. A null mState or string, or an unparseable value, leaves 0.
     */
    private int getCamTeamColor(int team) {
        // TODO: use TryCatch with caution
        int color = 0;
        try {
            if (team == 0) {
                color = CssColor.parseColor(mState.teamColor0);
            } else {
                color = CssColor.parseColor(mState.teamColor1);
            }
        } catch (NullPointerException e) {
            // just to surpress error
        } catch (IllegalArgumentException e) {
            // just to surpress error
        }
        if (color == 0) {
            try {
                String camteamname = null;
                if (team == 0) {
                    camteamname = mState.teamName0;
                } else {
                    camteamname = mState.teamName1;
                }
                color = CssColor.parseColor(getTeamColorByDb(camteamname));
            } catch (NullPointerException e) {
                // just to surpress error
            } catch (IllegalArgumentException e) {
                // just to surpress error
            }
        }
        return color;
    }

    /**
     * Looks up the chosen local team's colour in the database; a missing team or an unparseable
     * string gives 0, which the callers treat as no colour.
     */
    private int getLocalTeamColor(int team) {
        // TODO: use TryCatch with caution
        int color = 0;
        try {
            String localteamname = null;
            if (team == 0) {
                localteamname = mLocalTeamName0;
            } else {
                localteamname = mLocalTeamName1;
            }
            color = CssColor.parseColor(getTeamColorByDb(localteamname));
        } catch (NullPointerException e) {
            // just to surpress error
        } catch (IllegalArgumentException e) {
            // just to surpress error
        }
        return color;
    }

    /**
     * False while no status has been received.
     */
    private boolean isGameStarted() {
    	boolean ret = false;
    	if(mState != null) ret = mState.isGameStarted;
        return ret;
    }

    /**
     * Applies the status to the UI in a fixed order; later steps override the enable flags set by
     * earlier ones, so reordering changes which controls end up enabled.
     */
    private void dispGameState() {
        if (mState == null)
            return;

        // Animations are cut only when no delay is pending, so a pending mark or delay keeps its
        // effect running.
        if (!mState.isDelaying && !mState.isMarksDelaying) {
            mEffector.stopAnimationAll();
        }

        // Names, scores and colours are taken from the server only during a game; before that, the
        // local choices stay on screen.
        if (mState.isGameStarted) {
            mSiScore[0].setScore(mState.teamScore0, true);
            mSiScore[1].setScore(mState.teamScore1, true);
            mTvTeamName[0].setText(mState.teamName0);
            mTvTeamName[1].setText(mState.teamName1);
            setCamsTeamColor();
        }

        setRecIcon(mState.videoRec);

        mIbGameStart.setEnabled(mState.isEnabledGameStartButton);
        mIbGameEnd.setEnabled(mState.isEnabledGameEndButton);
        mIbMark.setEnabled(mState.isEnabledMarkButton);
        mIbUndo.setEnabled(mState.isEnabledUndoButton);
        mPvPoints[0].setEnabled(mState.isEnabledScoreButton);
        mPvPoints[1].setEnabled(mState.isEnabledScoreButton);

        // Exception to the server flags: while recording with a pending mark and the overwrite
        // preference on, the point buttons are enabled even though scoring is disabled.
        if (mState.isGameStarted
                && mState.videoRec
                && mState.isMarksDelaying
                && !mState.isEnabledScoreButton
                && TagPreferenceManager.getIsOverwriteMark(mContext)) {
            mPvPoints[0].setEnabled(true);
            mPvPoints[1].setEnabled(true);
        }
        // During a game, the score table is locked unless scoring is allowed and recording is on;
        // before a game it stays enabled so teams can be chosen.
        if (mState.isGameStarted && (!mState.isEnabledScoreButton || !mState.videoRec)) {
            mBtScoreTable.setEnabled(false);
            mSiScore[0].setEnabled(false);
            mSiScore[1].setEnabled(false);
        } else {
            mBtScoreTable.setEnabled(true);
            mSiScore[0].setEnabled(true);
            mSiScore[1].setEnabled(true);
        }

        // Final overrides: start is off during a game, mark is off before one, and undo is off
        // while not recording.
        if (mState.isGameStarted) {
            mIbGameStart.setEnabled(false);
        }
        if (!mState.isGameStarted) {
            mIbMark.setEnabled(false);
        }
        if (!mState.videoRec) {
            mIbUndo.setEnabled(false);
        }
    }

    /**
     * Failures open the error dialog directly, while successful results are posted through
     * mHandler so the UI work runs on the view's thread.
     */
    private class TagCallback implements TagAction.Callback {
        @Override
        public void onError(int status, int errorCode) {
            if (mIsActive) {
                ((Activity) mContext).showDialog(DialogId.ERROR_COMM);
            }
        }

        @Override
        public void onStatusModified(boolean succeeded, final TagStatus state) {
            if (!succeeded) {
                if (mIsActive) {
                    ((Activity) mContext).showDialog(DialogId.ERROR_COMM);
                }
                return;
            }
            if (state != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mState is assigned inside the posted runnable, so the handlers that read
                        // it see updates in the order they arrive.
                        mState = state;
                        dispGameState();
                    }
                });
            }
        }

        @Override
        public void onTagging(boolean succeeded, final TagAction.ActionType action) {
            if (!succeeded) {
                if (mIsActive) {
                    ((Activity) mContext).showDialog(DialogId.ERROR_COMM);
                }
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                    case GameStart:
                        mEffector.stopAnimationAll();
                        mEffector.startAnimation(TagEffector.EffectType.GameStart);
                        break;
                    case GameEnd:
                        mEffector.stopAnimationAll();
                        mEffector.startAnimation(TagEffector.EffectType.GameEnd);
                        break;
                    case Mark:
                        mEffector.stopAnimationAll();
                        mEffector.startAnimation(TagEffector.EffectType.Mark);
                        mEffector.startAnimation(TagEffector.EffectType.Else);
                        break;
                    case ScoreAdd:
                        mEffector.stopAnimationAll();
                        mEffector.startAnimation(TagEffector.EffectType.ScoreAdd);
                        break;
                    case ScoreEdit:
                        mEffector.stopAnimationAll();
                        mEffector.startAnimation(TagEffector.EffectType.Else);
                        break;
                    case Undo:
                        mEffector.stopAnimationAll();
                        break;
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the record view is missing from the layout.
     */
    public void setRecIcon(boolean is_rec) {
    	if(rec_view != null){
    		rec_view.setRec(is_rec);
    	}
	}
}
