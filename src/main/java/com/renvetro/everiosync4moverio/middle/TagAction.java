/*
 * Runs a tagging session against a server as ordered lists of request steps. Each public action
 * builds a TaskList, which usually opens with PreTask to cancel any pending timer, then one or
 * more request tasks, then a StateTask. It pushes the list to the shared TagSerialTask and runs
 * execute(). Replies from TagHttpImpl return through TagActionCallbackImpl to that TagSerialTask.
 * The tasks share the team table, the last TagStatus, the values read from the specs reply and the
 * single Timer. The timer task that ends most lists re-runs start() or state() later, which keeps
 * state polling going.
 */
package com.renvetro.everiosync4moverio.middle;

import android.os.Handler;

import com.renvetro.everiosync4moverio.middle.webapi.TagHttpImpl;
import com.renvetro.everiosync4moverio.platform.data.CssColor;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.data.TagStatus;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.NextAction;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.Task;
import com.renvetro.everiosync4moverio.platform.http.TagSerialTask.TaskList;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TagAction {
	
	private static final boolean D = false;						// デバッグ出力の抑止
	private static final String TAG = "EVERIO TagAction";
	
	/**
	 * Tags which action's list produced a callback; StateTask also uses it to set isDelaying and
	 * isMarksDelaying on the status it reports.
	 */
	public enum ActionType {
		Init,			// 初期化(サーバ通信による取得だけの初期化)
		State,			// 状態取得のみ
		Mark,			// マーカー貼り付け+状態取得
		GameStart,		// ゲーム開始+状態取得
		GameEnd,		// ゲーム終了+状態取得
		ScoreAdd,		// スコア加算+状態取得
		ScoreEdit,		// スコア修正+状態取得
		Undo,			// アンドゥ+状態取得
	};
	/**
	 * Built in the constructor with TagActionCallbackImpl, so every HTTP reply goes to whatever
	 * task list mTasks is running at that moment.
	 */
	private final TagHttpImpl httpFunction;
	private final Callback callback;
	
	/**
	 * Shared serial runner: each public action pushes its TaskList here and calls execute();
	 * stop() aborts it.
	 */
	private TagSerialTask mTasks;
	/**
	 * Only one timer is kept: startPeriodicTimer and startDelayTimer both call stopTimer before
	 * creating a new one.
	 */
	private Timer mTimer;
	/**
	 * Last status built by StateTask, or null before the first state reply and after init() or
	 * stop(). UndoForOverwriteTask reads it to decide whether to send an undo.
	 */
	private volatile TagStatus mState;
	
	/**
	 * Read each time PeriodicTimerTask arms its timer, so a new value applies from the next
	 * arming.
	 */
	private long mPeriodicLoadInterval = 5000;	// 状態要求送信の間隔(ミリ秒)
	/**
	 * Set only by InitDoneTask; start() uses it to choose between a full init and a plain state
	 * request.
	 */
	private boolean mInitDone;
	private boolean mUseTeamTable;
	/**
	 * Replaced as a whole by a team-table reply, added to by SetTeamTask, and searched by
	 * getTeamId and StateTask.
	 */
	private ArrayList<Team> mTeamTable;
	/**
	 * Filled from the specs reply's "default-teams-ref" and passed to requestTeamTable, so
	 * SpecsTask must run before TeamTableTask.
	 */
	private String mDefaultTeamsRef = null;		// チーム情報が格納されたサーバ上のリソース名
	/**
	 * Overwritten by the specs reply's "marker-interval-limit"; used as the delay and repeat
	 * period of the delay timer.
	 */
	private long mMarkerIntervalLimit = 5000;	// マーカーの間隔（クライアントで二重遅延）
	/**
	 * Overwritten by "team-name-disp-len" from the specs reply and copied into each TagStatus as
	 * nameDispLen.
	 */
	private int mTeamNameDispLen = 10;			// チーム名の文字数(全角換算)  

	/**
	 * onError is fired for error replies. onStatusModified is fired after each state reply and its
	 * state argument may be null. onTagging reports the result of an action request.
	 */
	public interface Callback {
		public void onError(int status, int errorCode);
		public void onStatusModified(boolean isOnline, TagStatus state);
		public void onTagging(boolean isOnline, ActionType actionType);
	}
	
	/**
	 * Table entry keyed by the server gid. A null names or color argument leaves that field null,
	 * which getTeamId and StateTask both tolerate.
	 */
	private class Team {
		public int id;
		public String[] names;
		public String color;
		public Team(int id, String[] names, String color) {
			this.id = id;
			if(names!=null){
				this.names = names.clone();
			}
			if(color!=null){
				this.color = new String(color);
			}
		}
	}
	
	/**
	 * Forwards both reply kinds to mTasks; it does nothing after mTasks is null.
	 */
	private class TagActionCallbackImpl implements TagHttpImpl.Callback{
		@Override
		public void onResponsed(boolean result, DataBundle data) {
			if(mTasks != null){
				mTasks.onResponsed(result, data);
			}
		}
		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(mTasks != null){
				mTasks.onErrorResponsed(status, errorCode);
			}
		}
	}
	
	/**
	 * HTTPクライアントを設定して、初期化<br>
	 * 定期実行間隔はデフォルト値<br>
	 * @param httpClient	HttpClientString実装クラスを設定
	 * @param cb	TagAction.Callback実装クラスを設定
	 */
	public TagAction(HttpClientString httpClient, Callback cb){
		this.httpFunction = new TagHttpImpl(httpClient, new TagActionCallbackImpl());
		this.callback = cb;
		this.mTasks = new TagSerialTask();
		this.mTeamTable = new ArrayList<Team>();
		this.mInitDone = false;
	}
	
	/**
	 * 定期的な状態確認を行う間隔を設定(ミリ秒）
	 * @param interval
	 */
	public void setLoadingInterval(long interval){
		// startより前に呼び出すこと
		mPeriodicLoadInterval = interval;
	}
	
	/**
	 * タグ作業を開始する<br>
	 * useTeamTableがfalseの時はサーバから取得しない<br>
	 * であるので機能制限がある<br> 
	 * @param useTeamTable	チームテーブルを使用する true:サーバから取得する
	 * @return	成否 true:リクエスト送信成功
	 */
	public boolean start(boolean useTeamTable){
		// The first call runs init(); once InitDoneTask has run, every later call, including those
		// from the periodic timer, only asks for state.
		if(mInitDone){
			// 初期化済みなら状態取得だけ
			return state();
		}
		else{
			// 未初期化なら初期化
			return init(useTeamTable);
		}
	}
	
	/**
	 * タグ機能を初期化する<br>
	 * 成否はコールバックで通知<br>
	 * @param useTeamTable	チームテーブルを使用する true:サーバから取得する
	 * @return 成否 true:リクエスト送信成功
	 */
	public boolean init(boolean useTeamTable){
		// Kept so the periodic timer can call start() again with the same choice.
		this.mUseTeamTable = useTeamTable;
		// Clears the old status so UndoForOverwriteTask cannot act on state from before this init.
		mState = null;
		
		ActionType fromAction = ActionType.Init;
		TaskList tasks = new TaskList();
		// PreTask comes first so a pending timer cannot fire a second list while this one runs.
		tasks.add(new PreTask());
		tasks.add(new SpecsTask());
		if(mUseTeamTable == true){
			tasks.add(new TeamTableTask());
		}
		// This runs only if the list gets past SpecsTask; a SpecsTask error aborts the list and
		// arms the periodic timer, so mInitDone stays false and the next start() retries init.
		tasks.add(new InitDoneTask());
		// The state request comes after the team table, so StateTask can map the returned gids to
		// names and colors.
		tasks.add(new StateTask(fromAction));
		// Last step: arms the one-shot timer that calls start() again after mPeriodicLoadInterval.
		tasks.add(new PeriodicTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		// Counts the list as started when execute() answers Wait or Busy; any other NextAction,
		// such as Skip, yields false.
		return (result == NextAction.Wait || result == NextAction.Busy);
	}
	
	/**
	 * 状態取得を開始する<br>
	 * 成否はコールバックで通知<br>
	 * 必ず今までの状態を引数に指定した状態でコールされる<br>
	 */
	public boolean state(){
		// State marks the reported status as not delaying; the list ends by re-arming periodic
		// polling.
		ActionType fromAction = ActionType.State;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		tasks.add(new StateTask(fromAction));
		tasks.add(new PeriodicTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}
	
	/**
	 * マーク処理を開始する<br>
	 * 成否はコールバックで通知<br>
	 * 必ず遅延状態を引数に指定した状態でコールされる<br>
	 * @return	実処理（マークや状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean mark(){
		// Ends with DelayTimerTask instead of periodic polling, so the next state request waits
		// mMarkerIntervalLimit. The Mark tag sets both isDelaying and isMarksDelaying.
		ActionType fromAction = ActionType.Mark;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		tasks.add(new MarkerTask());
		tasks.add(new StateTask(fromAction));
		tasks.add(new DelayTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}

	/**
	 * ゲーム開始処理を行う<br>
	 * 
	 * @param teamName0	ホームチーム名
	 * @param teamColor0	ホームチームのカラー(CSS3形式のcolor値)
	 * @param teamName1	ビジターチーム名
	 * @param teamColor1	ビジターチームのカラー(CSS3形式のcolor値)
	 * @return	実処理（ゲーム開始や状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean gameStart(String teamName0, String teamColor0, String teamName1, String teamColor1){		
		ActionType fromAction = ActionType.GameStart;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		// Both SetTeamTask steps run before GameStartTask, so any team missing from mTeamTable is
		// registered and getTeamId can resolve both gids.
		tasks.add(new SetTeamTask(teamName0, teamColor0));
		tasks.add(new SetTeamTask(teamName1, teamColor1));
		tasks.add(new GameStartTask(teamName0, teamColor0, teamName1, teamColor1));
		tasks.add(new StateTask(fromAction));
		tasks.add(new DelayTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}
	
	/**
	 * ゲーム終了処理を行う<br>
	 * 
	 * @return	実処理（ゲーム終了や状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean gameEnd(){
		ActionType fromAction = ActionType.GameEnd;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		tasks.add(new GameEndTask());
		tasks.add(new StateTask(fromAction));
		tasks.add(new DelayTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}

	/**
	 * スコア加算処理を行う<br>
	 * @param id	グループ番号
	 * @param point 加算するスコア数値
	 * @param overwriteMode 上書きモードの有効(true)/無効(false)
	 * @return	実処理（スコア加算や状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean scoreAdd(int id, int point, boolean overwriteMode){
		ActionType fromAction = ActionType.ScoreAdd;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		// In overwrite mode an undo may be sent first. UndoForOverwriteTask sends it only when the
		// last status came from a mark and scoring was disabled.
		if(overwriteMode == true){
			tasks.add(new UndoForOverwriteTask());
		}
		tasks.add(new ScoreAddTask(id, point));
		tasks.add(new StateTask(fromAction));
		tasks.add(new DelayTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}

	/**
	 * スコア編集処理を行う<br>
	 * 
	 * @param id0	グループ0の番号
	 * @param score0 スコアを上書きする数値
	 * @param id1	グループ1の番号
	 * @param score1 スコアを上書きする数値
	 * @return	実処理（スコア編集状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean scoreEdit(int id0, int score0, int id1, int score1){
		ActionType fromAction = ActionType.ScoreEdit;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		tasks.add(new ScoreEditTask(id0, score0, id1, score1));
		tasks.add(new StateTask(fromAction));
		tasks.add(new DelayTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}
	
	/**
	 * アンドゥ処理を行う<br>
	 * 成否はコールバックで通知<br>
	 * @return	実処理（アンドゥや状態要求などの一連の処理）を開始したか否か true:開始した false:開始しなかった
	 */
	public boolean undo(){
		// Ends with periodic polling, not the delay timer, and the Undo tag makes the reported
		// status non-delaying.
		ActionType fromAction = ActionType.Undo;
		TaskList tasks = new TaskList();
		tasks.add(new PreTask());
		tasks.add(new UndoTask());
		tasks.add(new StateTask(fromAction));
		tasks.add(new PeriodicTimerTask());
		this.mTasks.pushTaskList(tasks);
		
		NextAction result = this.mTasks.execute();
		return (result == NextAction.Wait || result == NextAction.Busy);
	}
	
	/**
	 * タグ作業を中断する
	 */
	public void stop() {
		// Clears the status first, then cancels the timer so no timer restarts work, then drops
		// the queued tasks.
		mState = null;
		stopTimer();
		if(mTasks != null){
			mTasks.abort();
		}
	}
	
	/**
	 * 状態要求のタイマーを設定する　<br>
	 * mPeriodicLoadInterval = 5000L（デフォルト設定）<br>
	 */
	private void startPeriodicTimer(long duration, TimerTask task){
		// Timer(true) runs on a daemon thread; schedule fires the task once after duration
		// milliseconds.
		stopTimer();
		mTimer = new Timer(true);
		mTimer.schedule(task, duration);
	}

	/**
	 * マーカー送信の二重遅延制限のタイマーを設定する　<br>
	 * mMarkerIntervalLimit = 5000L<br>
	 */
	private void startDelayTimer(long duration, final TimerTask lastTask){
		// The start time is taken before scheduling; each tick compares the current time against
		// it.
		final long startTime = System.currentTimeMillis();
		TimerTask blockTask = new TimerTask(){
			@Override
			public void run() {
				// 現在の時刻
				long now = System.currentTimeMillis();
				// イベント間隔制限の経過時間以降なら実行
				if(now >= startTime + duration){
					// Example: duration 5000 started at T. The first tick comes near T+5000; if
					// now is at or past T+5000, lastTask runs, otherwise the next tick 5000 ms
					// later tries again.
					if(lastTask != null){
						lastTask.run();
					}
				}
				else{
					// 制限時間内
				}
			}
		};
		stopTimer();
		mTimer = new Timer(true);
		// Repeats every duration ms. DelayTimerTask's lastTask calls state(), whose list starts
		// with PreTask, and PreTask's stopTimer cancels this timer.
		mTimer.scheduleAtFixedRate(blockTask, duration, duration);
	}
	
	private void stopTimer(){
		// Does nothing when no timer exists; mTimer is nulled so a second call is a no-op.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/*-----------------------------
	 * 判別
	 -----------------------------*/
	
	/**
	 * 指定の文字列からチーム情報のgidを検索する<br>
	 * @param team_name	チーム名
	 * @param team_color	チームカラーを示す文字列(CSSColor形式)
	 * @return	チーム情報のgid team_nameとteam_colorに一致するチームが見つからなかった時は-1
	 */
	private int getTeamId(String team_name, String team_color){
		// team_color値を数値化
		int team_disc=0;
		// A color that CssColor cannot parse leaves team_disc at 0 and is compared as that value.
		try{
			team_disc = CssColor.parseColor(team_color);
		}
		catch(IllegalArgumentException ex){
			// 指定なし
		}
		
		// チームテーブルから案件指定のチームを検索
		int sid = -1;
		// break leaves only the inner name loop; the outer loop keeps going, so when several teams
		// match, the last one in table order gives the gid.
		for(Team team : mTeamTable){
			if(team != null && team.names != null){
				for(String name : team.names){
					// A name matches only by exact equals. Matching then needs both colors to be
					// null or both to parse to the same value; a team color that does not parse
					// never matches.
					if(name != null && name.equals(team_name)){
						// 名前が一致
						if(team_color == null && team.color == null){
							// 一致
							sid = team.id;
							break;
						}
						else{
							try{
								// チーム属性(color項目)の判別
								int value = CssColor.parseColor(team.color);
								if(value == team_disc){
									// 一致
									sid = team.id;
									break;
								}
							}
							catch(IllegalArgumentException ex){
								// 判別不能
							}
						}
					}
				}
			}
		}
		
		// Returns -1 when no team matches, including when the table is empty.
		return sid;
	}
	
	/*-----------------------------
	 * タスク
	 -----------------------------*/
	
	/**
	 * 定期実行を行うタスク
	 */
	private class PeriodicTimerTask implements Task{

		@Override
		public NextAction onRequest() {
			// Arms a one-shot timer that calls start(mUseTeamTable). That call reaches state()
			// once init is done, and state() ends with this task again, so polling repeats every
			// interval.
			startPeriodicTimer(mPeriodicLoadInterval, new TimerTask(){
				@Override
				public void run() {
					start(mUseTeamTable);
				}
			});
			// Returns Skip because no HTTP request is sent, which differs from the request tasks
			// that return Wait.
			return NextAction.Skip;
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// 何もしない
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			// 何もしない
		}
		
	}

	/**
	 * 送信遅延のタイマーを起動させるタスク
	 */
	private class DelayTimerTask implements Task{

		@Override
		public NextAction onRequest() {
			// When the delay has passed, the timer calls state(), which asks for a fresh status
			// and restores periodic polling.
			startDelayTimer(mMarkerIntervalLimit, new TimerTask(){
				@Override
				public void run() {
					state();
				}
			});
			return NextAction.Skip;
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// 何もしない
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			// 何もしない
		}
		
	}
	
	/**
	 * 初期化前の処理
	 */
	private class PreTask implements Task{

		@Override
		public NextAction onRequest() {
			// タイマー停止
			stopTimer();
			return NextAction.Skip;
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
		}
		
	}
	
	/**
	 * 初期化完了処理
	 */
	private class InitDoneTask implements Task{

		@Override
		public NextAction onRequest() {
			// Reached only after the specs step, and the team-table step when used, have been
			// passed.
			mInitDone = true;
			return NextAction.Skip;
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
		}
		
	}

	/**
	 * ソフトウェア的な初期化処理（チーム一覧などの取得）
	 */
	private class TeamTableTask implements Task{

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				// Uses the teams reference stored by SpecsTask; it is still null if the specs
				// reply had no body.
				ret = TagAction.this.httpFunction.requestTeamTable(mDefaultTeamsRef);
			}
			// Wait means a request is pending; if httpFunction is null or the request is not sent,
			// the step is skipped and the list goes on.
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}
		
		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// The table is replaced even on a null body or one without gids, leaving it empty.
			// Every later getTeamId then returns -1.
			TagAction.this.mTeamTable = new ArrayList<Team>();
			
			if(body==null || body.getIntArray("gids")==null){
				return;
			}
			
			int[] gids = body.getIntArray("gids");
			// Per-gid keys are built from the number; gid 3 reads "names.3" and "color.3".
			for(int gid : gids){
				String[] names = body.getStringArray("names." + gid);
				String color = body.getString("color." + gid);
				TagAction.this.mTeamTable.add(new Team(gid, names, color));
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}
		}
		
	}

	/**
	 * 仕様要求
	 */
	private class SpecsTask implements Task{

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				ret = TagAction.this.httpFunction.requestSpecs();
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);			
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// A null body keeps the earlier values: 5000 ms, 10 characters and a null teams
			// reference at first.
			if(body!=null){
				TagAction.this.mDefaultTeamsRef = body.getString("default-teams-ref");
				TagAction.this.mMarkerIntervalLimit = body.getInt("marker-interval-limit");
				TagAction.this.mTeamNameDispLen = body.getInt("team-name-disp-len");
			}			
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.mTasks!=null){
				// Aborting stops InitDoneTask from running, which leaves mInitDone false.
				TagAction.this.mTasks.abort();
			}
			// The abort drops the list's PeriodicTimerTask too, so the timer that retries init is
			// armed here.
			new PeriodicTimerTask().onRequest();
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}
		}
		
	}
	
	/**
	 * 状態要求
	 */
	private class StateTask implements Task{
		private final ActionType mFromAction;
		
		public StateTask(ActionType fromAction){
			this.mFromAction = fromAction;
		}
		
		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				ret = TagAction.this.httpFunction.requestState();
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}
		
		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			TagStatus state = null;
			if(body != null){
				state = new TagStatus();
				
				state.videoRec = body.getBool("video-rec");
				state.devFull = body.getBool("dev-full");
				state.devProtect = body.getBool("dev-protect");

				state.isGameStarted = body.getBool("isGameStarted");
				state.isEnabledMarkButton = body.getBool("isMarkEnabled");
				state.isEnabledGameStartButton = body.getBool("isGameStartEnabled");
				state.isEnabledGameEndButton = body.getBool("isGameEndEnabled");
				state.isEnabledScoreButton = body.getBool("isScoreEnabled");
				state.isEnabledUndoButton = body.getBool("isUndoEnabled");

				// Index 0 is the home team and index 1 the visitor; nprms holds the matching
				// scores.
				int[] gids = body.getIntArray("gids");
				int[] nprms = body.getIntArray("nprms");
				// TeamTable内から該当するチームを検索
				for(Team teamTablesRecord : mTeamTable){
					// Each table entry is tried on its own. A null gids, names or color, or arrays
					// shorter than two, skips only that entry, possibly after some fields of that
					// side were set.
					try{
						// Example: gids {3,5}, nprms {2,1}. Table entry 3 sets teamId0=3,
						// teamScore0=2 and the entry's first name and color; entry 5 fills side 1.
						if(teamTablesRecord.id==gids[0]){
							state.teamId0 = teamTablesRecord.id;
							state.teamScore0 = nprms[0];
							state.teamName0 = new String(teamTablesRecord.names[0]);
							state.teamColor0 = new String(teamTablesRecord.color);
						}
						if(teamTablesRecord.id==gids[1]){
							state.teamId1 = teamTablesRecord.id;
							state.teamScore1 = nprms[1];
							state.teamName1 = new String(teamTablesRecord.names[0]);
							state.teamColor1 = new String(teamTablesRecord.color);
						}
					}
					catch(NullPointerException ex){
						// 検索不一致（チームテーブルの要素や検索対象のgidがヌルだった）
					}
					catch(IndexOutOfBoundsException ex){
						// 添字エラー
					}
				}
				
				// True for Mark, GameStart, GameEnd, ScoreAdd and ScoreEdit, exactly the actions
				// whose lists end with DelayTimerTask.
				state.isDelaying = (mFromAction==null||mFromAction==ActionType.Init||mFromAction==ActionType.State||mFromAction==ActionType.Undo)?(false):(true);
				// Only a mark sets this; UndoForOverwriteTask checks it later through mState.
				state.isMarksDelaying = (mFromAction==ActionType.Mark)?(true):(false);
				state.nameDispLen = mTeamNameDispLen;
			}
			// Stored even when null, so a reply without a body clears the previous status.
			TagAction.this.mState = state;
			
			if(TagAction.this.callback!=null){
				// 中断されずコールバック通知できたのでイベントは有効
				TagAction.this.callback.onStatusModified(true, state);
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}
		}
		
	}

	/**
	 * マーカーリクエスト
	 */
	private class MarkerTask implements Task{

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				ret = TagAction.this.httpFunction.requestMarker();
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// Reports the mark result only; the status follows from the next StateTask.
			if(TagAction.this.callback!=null){
				// 成否
				// TODO: 中断されずコールバック通知できたのでイベントは有効
				TagAction.this.callback.onTagging(isOnline, ActionType.Mark);
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}
		}
		
	}

	/**
	 * チーム登録
	 */
	private class SetTeamTask implements Task{
		private String mTeamName;
		private String mTeamColor;
		
		public SetTeamTask(String teamName, String teamColor){
			if(teamName!=null){
				mTeamName = new String(teamName);
			}
			if(teamColor!=null){
				mTeamColor = new String(teamColor);
			}
		}

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			
			// 同じチームが既にTeamTableに格納されているかを確認
			if(0 <= getTeamId(mTeamName, mTeamColor)){
				// 既存チーム 登録不要
				return NextAction.Skip;
			}
			
			// 未登録のチームの登録を試みる
			if(TagAction.this.httpFunction != null){
				// Registers the team with its single given name and color.
				String names[] = new String[]{mTeamName};
				ret = TagAction.this.httpFunction.requestSetTeam(names, mTeamColor);
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			// On success the first returned gid is added unless the team can now be found; on an
			// offline reply or a null body, onTagging is called with GameStart and the given
			// isOnline.
			if(isOnline == true && body != null){
				// TODO: 可変長のgidsの登録は本来エラー処理を考慮すべき
				int[] gids = body.getIntArray("gids");
				if(gids!=null && 1 <= gids.length){
					// チームの登録後に既存チームになったとき以外は新規登録
					if(0 <= getTeamId(mTeamName, mTeamColor)){
						// 存在
					}
					else{
						// 非存在
						String[] names = new String[] {mTeamName};
						TagAction.this.mTeamTable.add(new Team(gids[0], names, mTeamColor));
					}
				}
			}
			else{
				// TODO: 登録失敗時の処理(再試行など)
				if(TagAction.this.callback!=null){
					// エラー通知
					TagAction.this.callback.onTagging(isOnline, ActionType.GameStart);
				}
			}			
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}
	
	/**
	 * ゲーム開始
	 */
	private class GameStartTask implements Task{
		private String mTeamName0;
		private String mTeamColor0;
		private String mTeamName1;
		private String mTeamColor1;
		private Handler mLocalHandler;

		public GameStartTask(String teamName0, String teamColor0, String teamName1, String teamColor1){
			if(teamName0!=null){
				mTeamName0 = new String(teamName0);
			}
			if(teamColor0!=null){
				mTeamColor0 = new String(teamColor0);
			}
			if(teamName1!=null){
				mTeamName1 = new String(teamName1);
			}
			if(teamColor1!=null){
				mTeamColor1 = new String(teamColor1);
			}
			// new Handler() binds to the Looper of the thread calling gameStart, so that thread
			// must have one.
			mLocalHandler = new Handler();
		}
		
		@Override
		public NextAction onRequest() {
			boolean ret = false;
			
			// team_nameとcolorから当該チームのgidを引く
			int sid0 = getTeamId(mTeamName0, mTeamColor0);
			int sid1 = getTeamId(mTeamName1, mTeamColor1);
			
			// Rejects a missing team (-1), a gid of 0, and both sides resolving to the same gid;
			// in all three no request is sent and the step is skipped.
			if(sid0 <= 0 || sid1 <= 0 || sid0 == sid1){
				// TODO: 登録失敗の処理(再試行など)
				// 生成元スレッド以外で実行されたときだけ失敗を通知する
				if(Thread.currentThread()!=mLocalHandler.getLooper().getThread()){
					if(TagAction.this.callback!=null){
						// 失敗通知
						TagAction.this.callback.onTagging(false, ActionType.GameStart);
					}
				}
			}
			else{
				// 見つかった場合ゲーム種別登録
				if(TagAction.this.httpFunction != null){
					ret = TagAction.this.httpFunction.requestGameStart(sid0, sid1);
				}
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			if(TagAction.this.callback!=null){
				// 成否
				TagAction.this.callback.onTagging(isOnline, ActionType.GameStart);
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}
	
	/**
	 * ゲーム終了
	 */
	private class GameEndTask implements Task{

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				ret = TagAction.this.httpFunction.requestGameEnd();
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			if(TagAction.this.callback!=null){
				// 成否
				TagAction.this.callback.onTagging(isOnline, ActionType.GameEnd);
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}

	/**
	 * スコア加算
	 */
	private class ScoreAddTask implements Task{
		private int mId;
		private int mPoint;
		
		public ScoreAddTask(int id, int point){
			mId = id;
			mPoint = point;
		}
		
		@Override
		public NextAction onRequest() {
			boolean ret = false;
			// Any NullPointerException from the call, including one from a null httpFunction,
			// counts as not sent, so the step is skipped.
			try{
				ret = TagAction.this.httpFunction.requestAddScore(mId, mPoint);
			}
			catch(NullPointerException ex){
				// 何もしない
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			if(TagAction.this.callback!=null){
				// 成否
				TagAction.this.callback.onTagging(isOnline, ActionType.ScoreAdd);
				// ここで引数にtrueを指定すると、閾値以上の時、状態要求がキャンセルされた場合が不明
			}			
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}
	
	/**
	 * スコア編集
	 */
	private class ScoreEditTask implements Task{
		private int mId0;
		private int mPoint0;
		private int mId1;
		private int mPoint1;
		
		public ScoreEditTask(int id0, int point0, int id1, int point1){
			mId0 = id0;
			mPoint0 = point0;
			mId1 = id1;
			mPoint1 = point1;
		}
		
		@Override
		public NextAction onRequest() {
			boolean ret = false;
			try{
				// As in ScoreAddTask, a NullPointerException leaves ret false and the step is
				// skipped.
				ret = TagAction.this.httpFunction.requestEditScore(mId0, mPoint0, mId1, mPoint1);			
			}
			catch(NullPointerException ex){
				// 何もしない
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}

		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			if(TagAction.this.callback!=null){
				// 成否
				TagAction.this.callback.onTagging(isOnline, ActionType.ScoreEdit);
				// ここで引数にtrueを指定すると、閾値以上の時、状態要求がキャンセルされた場合が不明
			}			
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}
	
	/**
	 * アンドゥ
	 */
	private class UndoTask implements Task{

		@Override
		public NextAction onRequest() {
			boolean ret = false;
			if(TagAction.this.httpFunction != null){
				ret = TagAction.this.httpFunction.requestUndo();
			}
			return (ret==true)?(NextAction.Wait):(NextAction.Skip);
		}
		
		@Override
		public void onResponsed(boolean isOnline, DataBundle body) {
			if(TagAction.this.callback!=null){
				// 成否
				TagAction.this.callback.onTagging(isOnline, ActionType.Undo);
			}
		}

		@Override
		public void onErrorResponsed(int status, int errorCode) {
			if(TagAction.this.callback!=null){
				TagAction.this.callback.onError(status, errorCode);
			}			
		}
		
	}

	/**
	 * 上書き実行のための全消しモード
	 */
	private class UndoForOverwriteTask extends UndoTask{
		
		@Override
		public NextAction onRequest() {
			// Undo is sent only when the last status came from a mark and scoring was disabled. In
			// every other case, including a null status, the step is skipped and the score is
			// added without an undo.
			if( TagAction.this.mState != null
				&& TagAction.this.mState.isMarksDelaying == true
				&& TagAction.this.mState.isEnabledScoreButton == false)
			{
				// 普通のUndoとレスポンスの取扱は同じ
				return super.onRequest();
			}
			return NextAction.Skip;
		}

		
	}
	
}
