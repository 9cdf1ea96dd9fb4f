package com.renvetro.everiosync4moverio.middle.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds camera commands as [path, JSON body, content type] triples for PATH_COMMAND, and plain
 * GETs as [path, null, null]. A builder returns null only when JSON construction throws.
 */
public final class CommandBuilder implements WebApi {

    public static final String CONTENT_TYPE = TagCommandBuilder.TYPE_APPLICATION_JSON;

    private CommandBuilder() {
    }

    /**
     * GET request.
     * @param path http path
     * @return command string
     */
    public static String[] toStringGet(String path) {
        return new String[] {path, null, null};
    }

    public static String[] toStringGetCamStatus() {
        return toStringCommand(GET_STATUS, null, null);
    }

    public static String[] toStringGetCamFeature() {
        return toStringCommand(GET_FEATURE, null, null);
    }

    /**
     * @param ctrl control code, such as "Rec" or "ZoomTele"
     */
    public static String[] toStringSetCamCtrl(String ctrl) {
        return toStringCommand(SET_CTRL, CTRL, ctrl);
    }

    public static String[] toStringMonitorStart() {
        return toStringCommand(SET_MONI_START, null, null);
    }

    public static String[] toStringMonitorStop() {
        return toStringCommand(SET_MONI_STOP, null, null);
    }

    /**
     * @param pan "Right", "Left", "RightFast", "LeftFast" or "Stop"
     */
    public static String[] toStringSetPTCtrl(String pan) {
        return toStringCommand(SET_PT_CTRL, PAN, pan);
    }

    public static String[] toStringGetPTPosition() {
        return toStringCommand(GET_PT_POSITION, null, null);
    }

    public static String[] toStringGetMediaTotal() {
        return toStringCommand(GET_MEDIA_TOTAL, null, null);
    }

    /**
     * @param start index of the first item, from 0
     * @param count number of items
     */
    public static String[] toStringGetMediaInfo(int start, int count) {
        String[] ret = null;
        try {
            JSONObject params = new JSONObject();
            params.put(START_INDEX, start);
            params.put(REQ_COUNT, count);
            ret = toStringCommand(GET_MEDIA_INFO, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param index index of the media item, from 0
     */
    public static String[] toStringStartAvTransfer(int index) {
        String[] ret = null;
        try {
            JSONObject params = new JSONObject();
            params.put(INDEX, index);
            ret = toStringCommand(SET_AV_START, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String[] toStringGetAvTransferStatus() {
        return toStringCommand(GET_AV_STATUS, null, null);
    }

    /**
     * A command with at most one string parameter (none when key is null).
     */
    private static String[] toStringCommand(String command, String key, String value) {
        String[] ret = null;
        try {
            JSONObject params = null;
            if (key != null) {
                params = new JSONObject();
                params.put(key, value);
            }
            ret = toStringCommand(command, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String[] toStringCommand(String command, JSONObject params) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(COMMAND, command);
        if (params != null) {
            jsonObj.put(PARAMS, params);
        }
        return TagCommandBuilder.toStringPost(PATH_COMMAND, jsonObj.toString());
    }
}
