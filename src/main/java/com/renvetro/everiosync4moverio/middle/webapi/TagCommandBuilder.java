/*
 * Builds the JSON POST commands for the tag web API. Each toString method puts the protocol
 * version under "ver" and the command name under "com", and for some commands an "args" array. It
 * then passes the JSON text to toStringPost, which packs path, body and content type into a
 * three-element array. Every command is sent to the path in API_CMD. A JSONException is printed
 * and makes the method return null, so callers must check for null.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagCommandBuilder implements TagWebApi {
    
    private static final String TAG = "EVERIO TagCommandBuilder";
    private static final boolean D = false;
    
    public static final String TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE = TYPE_APPLICATION_JSON;
    /**
     * All the API paths hold the same CGI path; the server tells commands apart by the "com" field
     * in the body, not by the URL.
     */
    public static final String API_SPECS = "/cgi-bin/vtag.cgi";
    public static final String API_STATE = "/cgi-bin/vtag.cgi";
    public static final String API_GETDOC = "/cgi-bin/vtag.cgi";
    public static final String API_PUTMK = "/cgi-bin/vtag.cgi";
    public static final String API_SETTEAM = "/cgi-bin/vtag.cgi"; 
    public static final String API_RMPRMK = "/cgi-bin/vtag.cgi";
    public static final String API_CMD = "/cgi-bin/vtag.cgi";
    
    
    /**
     * Command API  get specs data.
     * @return command string
     */
    public static String[] toStringGetSpecs() {
        
        // Stays null if building the JSON throws.
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "specs");
            // The body is {"ver":API_VERSION,"com":"specs"}; JSONObject does not promise the order
            // of keys in the text.
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API get state data.
     * @return command string
     */
    public static String[] toStringGetState() {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "state");
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API get marker table.
     * @param defaultMarkerTypesRef default marker types reference
     * @return command string
     */
    public static String[] toStringGetMarkerTable(String defaultMarkerTypesRef) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "getdoc");
            JSONArray args = new JSONArray();
            // The reference is the only element of args, e.g. "args":["ref"]. The team table
            // request differs only in which reference it sends.
            args.put(defaultMarkerTypesRef);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API get team table.
     * @param defaultTeamsRef default teams reference
     * @return command string
     */
    public static String[] toStringGetTeamTable(String defaultTeamsRef) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "getdoc");
            JSONArray args = new JSONArray();
            // Same getdoc command as the marker table; only the reference string differs.
            args.put(defaultTeamsRef);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API put marker.
     * @return command string
     */
    public static String[] toStringPutMarker() {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "putmk");
            JSONObject tag = new JSONObject();
            // A plain mark is a putmk whose single tag has only a tid. Game start, game end and
            // scores use the same putmk command with other tids and extra fields.
            tag.put("tid", TID_CHECK);
            JSONArray args = new JSONArray();
            args.put(tag);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API set team.
     * @param teamNames team names
     * @param teamColor team color
     * @return command string
     */
    public static String[] toStringSetTeam(String[] teamNames, String teamColor) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "setteam");
            JSONObject team = new JSONObject();
            // Names keep their order. A null teamNames makes Arrays.asList throw
            // NullPointerException, which the JSONException handler does not catch.
            JSONArray names = new JSONArray(Arrays.asList(teamNames));
            team.put("names", names);
            team.put("color", teamColor);
            JSONArray args = new JSONArray();
            args.put(team);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API put game start.
     * @param teamId0 selected team0 id
     * @param teamId1 selected team1 id
     * @return command string
     */
    public static String[] toStringPutGameStart(int teamId0, int teamId1) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "putmk");
            JSONObject tag = new JSONObject();
            tag.put("tid", TID_GAMESTART);
            JSONArray gids = new JSONArray();
            // Team order is kept, e.g. ids 3 and 5 give "gids":[3,5].
            gids.put(teamId0);
            gids.put(teamId1);
            tag.put("gids", gids);
            JSONArray args = new JSONArray();
            args.put(tag);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Command API put game end.
     * @return command string
     */
    public static String[] toStringPutGameEnd() {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "putmk");
            JSONObject tag = new JSONObject();
            tag.put("tid", TID_GAMEEND);
            JSONArray args = new JSONArray();
            args.put(tag);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Command API put add score.
     * @param teamId team id
     * @param point score to add
     * @return command string
     */
    public static String[] toStringPutAddScore(int teamId, int point) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "putmk");
            JSONObject tag = new JSONObject();
            tag.put("tid", TID_SCORE);
            
            JSONArray gids = new JSONArray();
            // An add is one team and one point value, e.g. teamId 2 and point 1 give
            // {"tid":TID_SCORE,"gids":[2],"nprms":[1]}.
            gids.put(teamId);
            tag.put("gids", gids);
            JSONArray nprms = new JSONArray();
            nprms.put(point);
            tag.put("nprms", nprms);
            
            JSONArray args = new JSONArray();
            args.put(tag);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Command API put edit score.
     * @param teamId0 team0 id
     * @param point0 team0 point to edit
     * @param teamId1 team1 id
     * @param point1 team1 point to edit
     * @return command string
     */
    public static String[] toStringPutEditScore(int teamId0, int point0, int teamId1, int point1) {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            jsonObj.put("com", "putmk");
            JSONObject tag = new JSONObject();
            tag.put("tid", TID_SCORE);
            
            // gids and nprms are paired by index. For example, (2, 10, 4, 7) gives "gids":[2,4]
            // and "nprms":[10,7]. The parser pairs current score markers the same way.
            JSONArray gids = new JSONArray();
            gids.put(teamId0);
            gids.put(teamId1);
            tag.put("gids", gids);
            JSONArray nprms = new JSONArray();
            nprms.put(point0);
            nprms.put(point1);
            tag.put("nprms", nprms);
            
            JSONArray args = new JSONArray();
            args.put(tag);
            jsonObj.put("args", args);
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Command API undo.
     * @return command string
     */
    public static String[] toStringUndo() {
        
        String[] ret = null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("ver", API_VERSION);
            // Undo carries no args; the parser takes an "rmprmk" entry in the state command list
            // as meaning undo is available.
            jsonObj.put("com", "rmprmk");
            ret = toStringPost(API_CMD, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Command API post.
     * @param path http path
     * @param body http command
     * @return command string
     */
    public static String[] toStringPost(String path, String body) {
        
        // Layout: [0] path, [1] JSON body, [2] content type. The String constructor copies path
        // and body and throws NullPointerException if either is null.
        String[] ret = new String[3];
        if (ret != null) {
            ret[0] = new String(path);
            ret[1] = new String(body);
            ret[2] = CONTENT_TYPE;
        }
        return ret;
    }
    
}
