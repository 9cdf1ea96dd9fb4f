/*
 * Sends tag commands over HTTP and turns the replies into callback events. Each public request
 * method asks TagCommandBuilder for a request string array, records in the requestType field which
 * ReqType it is sending, and posts the array through the inherited requestPost. When the base
 * class reports completion, onResponseCompleted parses the reply with TagCommandParser and uses
 * the stored ReqType to choose which DataBundle to extract. Transport and parse failures go to
 * onErrorResponsed instead. Only one request type is held at a time, so a new request sent before
 * the previous reply arrives changes how that earlier reply is decoded.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

/**
 * TagCommand 各種処理
 */
public class TagHttpImpl extends HttpBaseFunction {

	private static final String	TAG = "EVERIO " + TagHttpImpl.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * Receives every result. abort sets it to null, and from then on all completion and error
	 * events are dropped, because each handler checks it first.
	 */
	private Callback callback;
	/**
	 * Holds the type of the most recently posted request and is read when its reply arrives. It
	 * stays null until a request method gets a non-null array from the builder, and while it is
	 * null any reply is reported as error (1, 200).
	 */
	private ReqType requestType;


	/**
	 * onResponsed delivers the parsed outcome. Errors arrive through onErrorResponsed from the
	 * base callback interface: (0, 0) for a request failure and (1, code) for a response failure.
	 */
	public interface Callback extends HttpBaseFunction.Callback {
		public void onResponsed(boolean result, DataBundle data);
	}

	/**
	 * Selects which parser getter onResponseCompleted calls. Only Specs, State, TeamTable and
	 * SetTeam produce a DataBundle; the other types report success or failure alone.
	 */
	public enum ReqType {
		Specs,			// 仕様取得
		State,			// 状態取得
		TeamTable,		// チームテーブル取得
		SetTeam,		// チーム情報/色設定
		Marker,			// マーカー作成
		GameStart, 		// 試合開始
		GameEnd,		// 試合終了
		ScoreAdd,		// スコア追加(単体)
		ScoreEdit,		// スコア編集
		Undo, 			// 得点取消
	}

	/****************************************************
	 コンストラクタ
	*****************************************************/
	public TagHttpImpl(HttpClientString client, Callback callback) {
		super(client);
		this.callback = callback;
		this.requestType = null;
	}

	/****************************************************
	 リクエスト　仕様取得
	*****************************************************/
	public boolean requestSpecs() {
		// Every request method follows this pattern. If the builder returns null, nothing is sent,
		// requestType keeps its old value and false is returned. Otherwise the result of
		// requestPost is returned.
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetSpecs();
		if(request != null) {
			// Recorded before posting, so that the reply is decoded as this type.
			requestType = ReqType.Specs;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　状態取得
	*****************************************************/
	public boolean requestState() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetState();
		if(request != null) {
			requestType = ReqType.State;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　チームテーブル取得
	*****************************************************/
	public boolean requestTeamTable(String defaultTeamsRef) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringGetTeamTable(defaultTeamsRef);
		if(request != null) {
			requestType = ReqType.TeamTable;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　マーカー作成
	*****************************************************/
	public boolean requestMarker() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutMarker();
		if(request != null) {
			requestType = ReqType.Marker;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　チーム情報/色設定
	*****************************************************/
	public boolean requestSetTeam(String[] names, String color) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringSetTeam(names, color);
		if(request != null) {
			requestType = ReqType.SetTeam;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　試合開始
	*****************************************************/
	public boolean requestGameStart(int teamId0, int teamId1) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutGameStart(teamId0, teamId1);
		if(request != null) {
			requestType = ReqType.GameStart;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　試合終了
	*****************************************************/
	public boolean requestGameEnd() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutGameEnd();
		if(request != null) {
			requestType = ReqType.GameEnd;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　スコア追加(単体)
	*****************************************************/
	public boolean requestAddScore(int teamId, int point) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutAddScore(teamId, point);
		if(request != null) {
			requestType = ReqType.ScoreAdd;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　スコア編集
	*****************************************************/
	public boolean requestEditScore(int teamId0, int point0, int teamId1, int point1) {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringPutEditScore(teamId0, point0, teamId1, point1);
		if(request != null) {
			requestType = ReqType.ScoreEdit;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 リクエスト　得点取消
	*****************************************************/
	public boolean requestUndo() {
		boolean ret = false;
		String[] request = TagCommandBuilder.toStringUndo();
		if(request != null) {
			requestType = ReqType.Undo;
			ret = requestPost(request, 0L);
		}
		return ret;
	}

	/****************************************************
	 キャンセル
	*****************************************************/
	@Override
	public void abort() {
		super.abort();
		// Clearing the callback stops replies or errors that still arrive after cancelling from
		// reaching the caller. Nothing in this class sets it again.
		callback = null;
	}

	/****************************************************
	 レスポンスエラー通知 リクエストエラー
	*****************************************************/
	@Override
	public void onRequestError() {
		super.onRequestError();
		if(callback != null) {
			callback.onErrorResponsed(0, 0);
		}
	}

	/****************************************************
	 レスポンスエラー通知 レスポンスエラー
	*****************************************************/
	@Override
	public void onResponseError(int code) {
		super.onResponseError(code);
		if(callback != null) {
			callback.onErrorResponsed(1, code);
		}
	}

	/****************************************************
	 レスポンス完了通知
	*****************************************************/
	@Override
	public void onResponseCompleted(Object data) {
		super.onResponseCompleted(data);
		if(callback != null) {
			// Parsing fails quietly: a payload that is not a String, or a TagCommandParser that
			// throws IllegalArgumentException, leaves parser null.
			TagCommandParser parser = null;
			if(data instanceof String) {
				try {
					parser = new TagCommandParser((String)data);
				} catch(IllegalArgumentException e) {
				}
			}
			// If there is no parser or no known request type, the reply is reported as
			// onErrorResponsed(1, 200). That is the same shape as a response error carrying code
			// 200.
			if(parser != null && requestType != null) {
				boolean result = parser.isSuccess();
				// db stays null when the server reports failure, or when the request type carries
				// no payload. Callers then get onResponsed(false, null) or onResponsed(true,
				// null).
				DataBundle db = null;
				if(result) {
					switch(requestType) {
					case Specs:
						db = parser.getSpecsData();
						break;
					case State:
						db = parser.getStateData();
						break;
					case TeamTable:
						db = parser.getTeamTableData();
						break;
					case SetTeam:
						// A SetTeam reply yields the team id data, not the team table.
						db = parser.getTeamIdData();
						break;
					case Marker:
					case GameStart:
					case GameEnd:
					case ScoreAdd:
					case ScoreEdit:
					case Undo:
					default:
					}
				}
				callback.onResponsed(result, db);
			} else {
				callback.onErrorResponsed(1, 200);
			}
		}
	}
}
