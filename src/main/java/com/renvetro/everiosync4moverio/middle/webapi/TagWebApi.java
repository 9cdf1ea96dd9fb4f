/*
 * Constants for the tag JSON command protocol: message keys, command names, int request-type
 * codes, parameter keys and status strings. Keys and commands are lowercase, and success is
 * signalled by the string "ok".
 */
package com.renvetro.everiosync4moverio.middle.webapi;

/**
 * TagCommand 定数群
 */
public interface TagWebApi {

	/*
	 * JSONコマンド api
	 */
	public static final String COM				= "com";
	public static final String COMMANDS			= "commands";
	public static final String PUTMK_ARGS		= "commandsPutmkArgs";
	public static final String DATA				= "data";
	public static final String TREF				= "tref";
	public static final String GREF				= "gref";
	public static final String REV				= "rev";
	public static final String DEFAULT_MARKER_TYPES_REF = "default-marker-types-ref";
	public static final String DEFAULT_TEAMS_REF = "default-teams-ref";
	public static final String RET	 			= "ret";
	public static final String ARGS				= "args";
	public static final String VER	 			= "ver";
	public static final String GID	 			= "gid";
	public static final String GIDS	 			= "gids";
	public static final String NPRMS 			= "nprms";
	public static final String TID				= "tid";
	/**
	 * Differs from WebApi.E_SUCCESS, which is "Success". Both interfaces define E_SUCCESS and
	 * DATA, so a class implementing both must qualify these names, or the reference is ambiguous
	 * and will not compile.
	 */
	public static final String E_SUCCESS 		= "ok";
	public static final int INVALID_INTVALUE	= -1;

	/*
	 * コマンドリクエスト文字列
	 */
	public static final String GET_DOCUMENT		= "getdoc";
	public static final String SPECS 			= "specs";
	public static final String STATE 			= "state";
	public static final String TEAMS 			= "teams";
	/**
	 * SCORE and TEAMIDS hold the same strings as NPRMS and GIDS, so either name produces an
	 * identical key.
	 */
	public static final String SCORE 			= "nprms";
	public static final String TEAMIDS 			= "gids";
	public static final String PUT_MARKER 		= "putmk";			// マーカー作成
	public static final String SET_TEAM			= "setteam";		// チーム設定
	public static final String REMOVE_PREVMARKER= "rmprmk";			// 直前のマーカー削除

	/*
	 * コマンドリクエスト種別
	 */
	public static final int TID_CHECK		= 10;
	public static final int TID_CURRENT_SCORE = 20;
	public static final int TID_GAMEEND		= 50;
	public static final int TID_GAMESTART	= 52;
	public static final int TID_SCORE		= 70;


	/*
	 * パラメータ解析用文字列
	 */
	public static final String NAMES 			= "names";
	public static final String NAME 			= "name";
	public static final String TEXTS 			= "texts";
	public static final String VALS 			= "vals";
	public static final String COMMANDS_VER		= "commands-ver";
	public static final String ID 				= "id";
	public static final String IS_GAME_STARTED 	= "isGameStarted";
	public static final String IS_SCORE_ENABLED = "isScoreEnabled";
	public static final String IS_GAMESTART_ENABLED	= "isGameStartEnabled";
	public static final String IS_GAMEEND_ENABLED	= "isGameEndEnabled";
	public static final String IS_UNDO_ENABLED	= "isUndoEnabled";
	public static final String IS_MARK_ENABLED	= "isMarkEnabled";
	public static final String MARKERS 			= "markers";
	public static final String MARKER_INTERVAL_LIMIT 	= "marker-interval-limit";
	public static final String TEAM_NAME_DISP_LEN 		= "team-name-disp-len";
	/**
	 * API_VERSION is an int, not a key string, even though it sits among the parameter keys.
	 */
	public static final int API_VERSION 		= 1;
	public static final String PREF 			= "pref";
	public static final String PRIV 			= "priv";
	public static final String COLOR 			= "color";
	public static final String LANG 			= "lang";
	public static final String VIDEO_REC 		= "video-rec";
	public static final String MARKER_TYPES 	= "marker-types";

	/*
	 * ステータス文字列
	 */
	public static final String DEV_PROTECT	= "dev-protect";
	public static final String DEV_FULL		= "dev-full";
}
