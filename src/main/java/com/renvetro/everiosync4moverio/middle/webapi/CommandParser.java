/*
 * Parses the reply text once in the constructor and keeps its Command and Result strings and its
 * Data object. Every query method reads only these three fields. Missing parts give null, 0, false
 * or an empty list instead of an error. Only text that is not a JSON object throws. toDataBundle
 * copies the top-level values of Data, or of each MediaList item, into a DataBundle by their type.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;

/**
 * Parses a camera reply {"Command": name, "Result": result, "Data": {...}}. The isGet* checks
 * look at the command only; isSuccess at the result.
 */
public class CommandParser implements WebApi {

    /**
     * Any of these three may be null when the reply lacks that key.
     */
    private final String command;
    private final String result;
    private final JSONObject data;

    /**
     * @param json reply body
     * @throws IllegalArgumentException unless json is a JSON object
     */
    public CommandParser(String json) {
        JSONObject response = null;
        if (json != null) {
            try {
                // Only the first JSON value is read; an array or bare string at the top level
                // fails the same way as malformed text.
                Object temp = new JSONTokener(json).nextValue();
                if (temp instanceof JSONObject) {
                    response = (JSONObject) temp;
                }
            } catch (JSONException e) {
            }
        }
        if (response == null) {
            // Null, malformed text and non-object values all end here.
            throw new IllegalArgumentException();
        }
        command = response.optString(COMMAND, null);
        result = response.optString(RES, null);
        data = response.optJSONObject(DATA);
    }

    public boolean isSuccess() {
        // Calling equals on the constant keeps this null-safe when the reply had no Result.
        return E_SUCCESS.equals(result);
    }

    public boolean isErrorSession() {
        return E_SESSION.equals(result);
    }

    public boolean isErrorSize() {
        return E_SIZE.equals(result);
    }

    /**
     * Data's ints, booleans, strings (other numbers as doubles); null without Data.
     */
    public DataBundle getData() {
        return toDataBundle(data);
    }

    public boolean isGetCamStatus() {
        return GET_STATUS.equals(command);
    }

    public DataBundle getCameraStatus() {
        // Returns null for replies to other commands even if they carry Data.
        return isGetCamStatus() ? getData() : null;
    }

    public DataBundle getCameraFeature() {
        return GET_FEATURE.equals(command) ? getData() : null;
    }

    public boolean isGetAvTransferStatus() {
        return GET_AV_STATUS.equals(command);
    }

    public boolean isTransferReady() {
        // False when Data or the ready key is missing.
        return data != null && data.optBoolean(READY);
    }

    /**
     * The path of the transferred file, null until ready.
     */
    public String getTransferPath() {
        return (data != null) ? data.optString(PATH, null) : null;
    }

    public int getTransferProgress() {
        // optInt gives 0 when the key is missing, the same as when Data is missing.
        return (data != null) ? data.optInt(PROGRESS) : 0;
    }

    public int getTransferProgressMax() {
        return (data != null) ? data.optInt(PROGRESS_MAX) : 0;
    }

    public boolean isGetMediaTotal() {
        return GET_MEDIA_TOTAL.equals(command);
    }

    public int getMediaTotal() {
        return (data != null) ? data.optInt(TOTAL) : 0;
    }

    public boolean isGetMediaInfo() {
        return GET_MEDIA_INFO.equals(command);
    }

    /**
     * The items of MediaList (IndexNum, Path, Duration, LastDate, Size); empty without one.
     */
    public List<DataBundle> getMediaList() {
        List<DataBundle> ret = new ArrayList<DataBundle>();
        // A missing Data or MediaList gives an empty list, never null.
        JSONArray list = (data != null) ? data.optJSONArray(MEDIA_LIST) : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    ret.add(toDataBundle(item));
                }
            }
        }
        return ret;
    }

    private static DataBundle toDataBundle(JSONObject obj) {
        DataBundle ret = null;
        if (obj != null) {
            ret = new DataBundle();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.opt(key);
                // Integer is checked before the general Number case. A value too big for int, such
                // as 5000000000, is parsed as a Long and stored as the double 5.0E9. Nested
                // objects, arrays and JSON null are not copied.
                if (value instanceof Integer) {
                    ret.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    ret.putBool(key, (Boolean) value);
                } else if (value instanceof String) {
                    ret.putString(key, (String) value);
                } else if (value instanceof Number) {
                    ret.putDouble(key, ((Number) value).doubleValue());
                }
            }
        }
        return ret;
    }
}
