/*
 * Parses JSON replies from the tag web API into DataBundle objects. The constructor requires a
 * JSON object. It keeps "ret" only when "ver" equals API_VERSION, and keeps the "vals" array only
 * when ret is "ok". Each getter reads that array and returns null when it was not kept.
 * getStateData also derives UI flags from the markers and the commands the server reports. Small
 * helpers copy single typed values and convert JSON arrays, dropping type errors per key or per
 * element.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TagCommandParser implements TagWebApi {

    private static final String TAG = "EVERIO TagCommandParser";
    private static final boolean D = false;

    /**
     * Null unless the reply's version matched API_VERSION; isSuccess compares it with "ok".
     */
    protected String result = null;
    /**
     * optJSONArray yields null when "vals" is missing or not an array, and then every getter
     * returns null.
     */
    protected JSONArray data = null;
    
    
    /**
     * Constructor
     * @param result json string result data
     * @throws IllegalArgumentException if parse error
     */
    public TagCommandParser(String result) throws IllegalArgumentException {
     
        JSONObject response = null;
        if (result != null) {
            try {
                // nextValue reads only the first JSON value, so a top-level array or primitive
                // leaves response null and leads to the exception.
                Object temp = (new JSONTokener(result)).nextValue();
                if (temp instanceof JSONObject) {
                    response = (JSONObject)temp;
                }
                
                if (response != null) {
                    if (response.optInt("ver", INVALID_INTVALUE) == API_VERSION) {
                        this.result = response.optString("ret");
                    }
                    if ("ok".equals(this.result)) {
                        data = response.optJSONArray("vals");
                    }
                }
            } catch (JSONException e) {
                response = null;
            }
        }
        // Only input that is null, unparseable or not a JSON object throws. A version mismatch or
        // a non-ok result still builds a parser, whose isSuccess is false.
        if (response == null) {
            throw new IllegalArgumentException();
        }
    }
    
    
    /**
     * Get result is success or not.
     * @return true if result is success
     */
    public boolean isSuccess() {
        
        return "ok".equals(result);
    }
    
    
    
    /**
     * Parse json data and get specs data.
     * @return data bundle specs data
     */
    public DataBundle getSpecsData() {
        
        DataBundle ret = null;
        if (data != null) {
            
            ret = new DataBundle();
            
            try {
                
                // Only the first element of vals is read. If it is missing or not an object, the
                // catch below returns an empty bundle instead of null.
                JSONObject obj = data.getJSONObject(0);
                putIntValue(obj, ret, "ver");
                putStringValue(obj, ret, "default-marker-types-ref");
                putStringValue(obj, ret, "default-teams-ref");
                putIntValue(obj, ret, "marker-interval-limit");
                putIntValue(obj, ret, "team-name-disp-len");
                putIntValue(obj, ret, "commands-ver");
                
                if (obj.has("commands")) {
                    
                    JSONArray tmpArray = obj.getJSONArray("commands");
                    // Entries that are not objects become null, so indexes stay aligned with the
                    // JSON array.
                    String[] tmpCommands = new String[tmpArray.length()];
                    for (int i = 0; i < tmpArray.length(); i++) {
                        JSONObject tmpObj = tmpArray.optJSONObject(i);
                        if (null != tmpObj) {
                            tmpCommands[i] = tmpObj.optString("com");
                        } else {
                            tmpCommands[i] = null;
                        }
                    }
                    ret.putStringArray("commands", tmpCommands);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    
    /**
     * Parse json data and get state data.
     * @return data bundle state data
     */
    public DataBundle getStateData() {
        
        DataBundle ret = null;
        if (data != null) {
            
            ret = new DataBundle();
            
            try {
                JSONObject obj = data.getJSONObject(0);
                putIntValue(obj, ret, "ver");
                putStringValue(obj, ret, "tref");
                putStringValue(obj, ret, "gref");
                putStringValue(obj, ret, "pref");
                
                JSONObject priv = obj.optJSONObject("priv");
                if (priv != null) {
                    putBooleanValue(priv, ret, "video-rec");
                    putBooleanValue(priv, ret, "dev-full");
                    putBooleanValue(priv, ret, "dev-protect");
                }
                
                JSONArray commands = obj.optJSONArray("commands");
                String[] commandsComs = null;
                int[] commandsPutmksArgs = null;
                if (commands != null) {
                    commandsComs = new String[commands.length()];
                    for (int i = 0; i < commands.length(); i++) {
                        JSONObject command = commands.optJSONObject(i);
                        if (command != null) {
                            commandsComs[i] = command.optString("com");
                            // Each putmk entry overwrites the kept args, so only the last putmk
                            // entry's args survive. They are read as ints, i.e. the tids listed
                            // for putmk.
                            if ("putmk".equals(commandsComs[i])) {
                                JSONArray putmkArgs = command.optJSONArray("args");
                                commandsPutmksArgs = jsonArrayToIntArray(putmkArgs);
                            }
                        } else {
                            commandsComs[i] = null;
                        }
                    }
                    ret.putStringArray("commands", commandsComs);
                    if (commandsPutmksArgs != null) {
                        // The key is left out when no putmk command was listed.
                        ret.putIntArray("commandsPutmkArgs", commandsPutmksArgs);
                    }
                }
                
                JSONObject markerGameStart = null;
                JSONObject markerCurrentScore = null;
                int[] markersTids = null;
                JSONArray markersArray = obj.optJSONArray("markers");
                if (markersArray != null) {
                    markersTids = new int[markersArray.length()];
                    for (int i = 0; i < markersArray.length(); i++) {
                        JSONObject marker = markersArray.optJSONObject(i);
                        if (marker != null) {
                            // optInt gives 0 for a missing tid, and entries that are not objects
                            // stay 0. If several markers share the game start or current score
                            // tid, the last one wins.
                            markersTids[i] = marker.optInt("tid");
                            if (markersTids[i] == TID_GAMESTART) {
                                markerGameStart = marker;
                            } else if (markersTids[i] == TID_CURRENT_SCORE) {
                                markerCurrentScore = marker;
                            }
                        }
                    }
                    ret.putIntArray("markers", markersTids);
                }
                
                int[] teamIds = null;
                if (markerGameStart != null) {
                    JSONArray gids = markerGameStart.optJSONArray("gids");
                    teamIds = jsonArrayToIntArray(gids);
                    if (teamIds != null) {
                        ret.putIntArray("gids", teamIds);
                    }
                }
                
                if (markerCurrentScore != null) {
                    JSONArray gids = markerCurrentScore.optJSONArray("gids");
                    JSONArray nprms = markerCurrentScore.optJSONArray("nprms");
                    // Scores need the team ids from a game start marker; a current score marker
                    // alone stores no "nprms".
                    if ((gids != null & nprms != null) && teamIds != null) {
                        // Scores are matched to the game start teams by id, not by position. For
                        // example, teamIds [3,5], gids [5,3] and nprms [7,4] give scores [4,7]. A
                        // team with no match keeps INVALID_INTVALUE.
                        int[] scores = {INVALID_INTVALUE, INVALID_INTVALUE};
                        for (int t = 0; t < teamIds.length; t++) {
                            if (teamIds[t] != INVALID_INTVALUE) {
                                for (int g = 0; g < gids.length(); g++) {
                                    int gid = gids.optInt(g, INVALID_INTVALUE);
                                    int score = nprms.optInt(g, INVALID_INTVALUE);
                                    if (teamIds[t] == gid) {
                                        scores[t] = score;
                                        break;
                                    }
                                }
                            }
                        }
                        ret.putIntArray("nprms", scores);
                    }
                }
                
                boolean isGameStart = false;
                if (markersTids != null) {
                    for (int tid : markersTids) {
                        // The game counts as started when any marker has the game start tid.
                        if (tid == TID_GAMESTART) {
                            isGameStart = true;
                            break;
                        }
                    }
                }
                ret.putBool("isGameStarted", isGameStart);
                
                boolean isUndo = false;
                if (commandsComs != null) {
                    for (String command : commandsComs) {
                        if ("rmprmk".equals(command)) {
                            isUndo = true;
                            break;
                        }
                    }
                }
                ret.putBool("isUndoEnabled", isUndo);
                
                // A button is enabled only when putmk args exist and do not contain its tid. For
                // example, args [TID_GAMESTART] enable mark, game end and score but not game
                // start. With no putmk command, all four are false.
                ret.putBool("isMarkEnabled", isButtonEnabled(commandsPutmksArgs, TID_CHECK));
                ret.putBool("isGameStartEnabled", isButtonEnabled(commandsPutmksArgs, TID_GAMESTART));
                ret.putBool("isGameEndEnabled", isButtonEnabled(commandsPutmksArgs, TID_GAMEEND));
                ret.putBool("isScoreEnabled", isButtonEnabled(commandsPutmksArgs, TID_SCORE));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    
    /**
     * Parse json data and get team table data.
     * @return data bundle team data
     */
    public DataBundle getTeamTableData() {
        
        DataBundle ret = null;
        if (data != null) {
            
            ret = new DataBundle();
            
            try {
                JSONObject obj = data.getJSONObject(0);
                putIntValue(obj, ret, "ver");
                putIntValue(obj, ret, "rev");
                putStringValue(obj, ret, "id");
                
                // getJSONArray throws when "teams" is missing, and the catch then returns the
                // bundle without "gids".
                JSONArray teams = obj.getJSONArray("teams");
                if (teams != null) {
                    
                    int[] gidList = new int[teams.length()];
                    for (int i = 0; i < teams.length(); i++) {
                        JSONObject teamObj = teams.optJSONObject(i);
                        if (teamObj != null) {
                            gidList[i] = teamObj.optInt("gid", INVALID_INTVALUE);
                            // A team without a "names" array throws here, which abandons the
                            // remaining teams and leaves "gids" unstored.
                            String[] names = jsonArrayToStringArray(teamObj.getJSONArray("names"));
                            String color = teamObj.optString("color");
                            
                            // Per-team keys come from the gid, e.g. gid 2 gives "names.2" and
                            // "color.2". Teams without a gid share the INVALID_INTVALUE key.
                            // Non-object entries stay 0 in gidList and get no keys.
                            String namesKey = "names." + gidList[i];
                            String colorKey = "color." + gidList[i];
                            ret.putStringArray(namesKey, names);
                            ret.putString(colorKey, color);
                        }
                    }
                    ret.putIntArray("gids", gidList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
         
        return ret;
    }
    
    
    /**
     * Parse json data and get team id data.
     * @return data bundle team id data
     */
    public DataBundle getTeamIdData() {
        
        DataBundle ret = null;
        if (data != null) {
            
            ret = new DataBundle();
            // Here vals itself is read as the list of ids, not as an array holding one object.
            int[] teamIds = jsonArrayToIntArray(data);
            if (teamIds != null) {
                ret.putIntArray("gids", teamIds);
            }
        }
        return ret;
    }
    
    
    /**
     * The listed tids are treated as blocked: finding tid disables the button, and a null list
     * also gives false.
     */
    private boolean isButtonEnabled(int[] commandsPutmksArgs, int tid) {
        
        boolean ret = false;
        if (commandsPutmksArgs != null) {
            
            boolean found = false;
            for (int arg : commandsPutmksArgs) {
                if (arg == tid) {
                    found = true;
                    break;
                }
            }
            ret = !found;
        }
        return ret;
    }
    
    /**
     * A missing or mistyped key leaves the bundle without that key, so readers cannot rely on
     * every key being present; the same holds for the two helpers below.
     */
    private void putIntValue(JSONObject jsonObj, DataBundle data, String key) {

        if (jsonObj != null && data != null) {
            try {
                data.putInt(key, jsonObj.getInt(key));
            } catch (JSONException e) {
            }
        }
    }

    private void putStringValue(JSONObject jsonObj, DataBundle data, String key) {

        if (jsonObj != null && data != null) {
            try {
                data.putString(key, jsonObj.getString(key));
            } catch (JSONException e) {
            }
        }
    }

    private void putBooleanValue(JSONObject jsonObj, DataBundle data, String key) {
        
        if (jsonObj != null && data != null) {
            try {
                data.putBool(key, jsonObj.getBoolean(key));
            } catch (JSONException e) {
            }
        }
    }
    
    /**
     * Elements that getInt cannot read become INVALID_INTVALUE, so the result keeps the JSON
     * array's length and indexes.
     */
    private int[] jsonArrayToIntArray(JSONArray jsonArray) {
        
        int[] ret = null;
        if (jsonArray != null) {
            
            ret = new int[jsonArray.length()];
            
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ret[i] = jsonArray.getInt(i);
                } catch (JSONException e) {
                    ret[i] = INVALID_INTVALUE;
                }
            }
        }
        return ret;
    }
    
    /**
     * Elements that getString rejects become null, keeping positions aligned with the JSON array.
     */
    private String[] jsonArrayToStringArray(JSONArray jsonArray) {
        
        String[] ret = null;
        if (jsonArray != null) {
            
            ret = new String[jsonArray.length()];
            
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ret[i] = jsonArray.getString(i);
                } catch (JSONException e) {
                    ret[i] = null;
                }
            }
        }
        return ret;
    }
    
}
