/*
 * Constants for the camera JSON command protocol over HTTP: message keys, command names, result
 * strings, CGI and PHP request paths, MIME type strings, and marker values for location fields.
 * Keys use capitalized names such as Command and Result. Each failure outcome is its own string
 * ending in Error.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

/**
 * WebApi 定数群
 */
public interface WebApi {

	/*
	 * JSONコマンド api
	 */
	public static final String CMD 		= "Command";
	public static final String COMMAND	= "Command";
	public static final String PATH 	= "Path";
	public static final String MODE 	= "CamMode";
	/**
	 * Goes with the E_ values below. Success is the string Success and each failure kind has a
	 * distinct value, so a result string that is not listed matches none of them.
	 */
	public static final String RES		= "Result";
	public static final String REQ		= "Requested";
	public static final String VALID	= "Valid";
	public static final String REQ_TYPE	= "RequestType";
	public static final String REQ_COUNT= "ReqCount";
	public static final String RES_COUNT= "ResCount";
	public static final String DATA		= "Data";
	public static final String TOTAL	= "TotalCount";
	public static final String INDEX	= "IndexNum";
	public static final String REDUCED	= "ReducedSize";
	public static final String MEDIA_LIST	= "MediaList";
	public static final String SESSION_PATH	= "SessionPath";
	public static final String TIME_LIST	= "TimeList";
	public static final String PATH_THUMBNAIL	= "ThumbnailPath";
	public static final String PATH_STATUS 		= "StatusPath";
	/**
	 * Differs from TagWebApi.E_SUCCESS, which is "ok", so the two protocols cannot share one
	 * success check.
	 */
	public static final String E_SUCCESS	= "Success";
	public static final String E_SESSION	= "SessionError";
	public static final String E_SIZE		= "SizeError";
	public static final String E_DISABLE	= "DisableError";
	public static final String E_SEQUENCE	= "SequenceError";
	public static final String E_REQUEST	= "RequestError";
	public static final String E_IMPOSSIBLE	= "ImpossibleError";
	public static final String E_ILLEGAL	= "IllegalError";

	public static final String CTRL 		= "Ctrl";

	/*
	 * 位置情報
	 */
	public static final String LATITUDE 	= "Latitude";
	public static final String LONGITUDE	= "Longitude";
	public static final String ALTITUDE 	= "Altitude";
	public static final String COURSE 		= "Course";
	public static final String SPEED		= "Speed";
	public static final String DATE_TIME	= "DateTime";

	/*
	 * コマンドリクエスト種別
	 */
	public static final String GET_STATUS 			= "GetCamStatus";
	public static final String HEIGHT			= "Height";
	public static final String WIDTH			= "Width";
	public static final String BATT_LEVEL		= "BatteryLevel";
	public static final String READY			= "ReadyStatus";
	public static final String FREE_SPACE		= "FreeSpace";
	public static final String IS_MANNER_MODE	= "IsMannerMode";
	public static final String IS_SLEEP_SENSOR	= "IsSleepImageSensor";
	public static final String ZOOM_LEVEL		= "ZoomLevel";
	public static final String GET_MEDIA_TOTAL	= "GetMediaTotal";
	public static final String GET_MEDIA_INFO	= "GetMediaInfo";
	public static final String START_INDEX		= "StartIndexNum";


	/**
	 * Command for sending a location, followed by the values that mark location fields as
	 * disabled.
	 */
	public static final String SET_LOC			= "SetLocation";
	/**
	 * Course and speed both use -1.0 as their disabled value, which lies outside the non-negative
	 * range a heading or speed normally takes.
	 */
	public static final float COURSE_DISABLE = (float)-1.0;
	public static final float SPEED_DISABLE = (float)-1.0;
	/**
	 * Altitude can legitimately be negative, so its disabled value is -32768, the lowest 16-bit
	 * signed value, rather than -1.
	 */
	public static final int ALTITUDE_DISABLE = -32768;
	public static final String GET_FEATURE = "GetCamFeature";
	public static final String RESOLUTION = "Resolution";
	/**
	 * Both resolutions are written as width x height in a 16:9 ratio: 640/360 and 1280/720 both
	 * equal about 1.78.
	 */
	public static final String RESOLUTION640 = "640x360";
	public static final String RESOLUTION1280 = "1280x720";
	public static final String WIFI_DIRECT = "WiFiDirect";

	/*
	 * コマンドリクエスト種別
	 */
	public static final String SET_MONI_START = "MonitorStart";
	public static final String SET_MONI_STOP = "MonitorStop";
	public static final String SET_CTRL_LOC = "SetCamCtrlLocation";
	public static final String SET_CTRL = "SetCamCtrl";
	public static final String SET_PT_CTRL = "SetPTCtrl";
	public static final String SET_PT_ACTION = "SetPTAction";
	public static final String SET_PT_POSITION = "SetPTPosition";
	public static final String CTRL_LOC = "LocationCtrl";
	public static final String LIGHT_STATUS = "Light";
	public static final String LIGHT_EXIST = "LightExist";
	public static final String PANMAX = "PanMax";
	public static final String PANMIN = "PanMin";
	public static final String PANVALID = "PanValid";
	public static final String TILTMAX = "TiltMax";
	public static final String TILTMIN = "TiltMin";
	public static final String TILTVALID = "TiltValid";
	public static final String GET_PT_POSITION = "GetPTPosition";
	/**
	 * TILTPOSITION and TILT_POSITION are the same string, so both spellings give the TiltPosition
	 * key.
	 */
	public static final String PAN_POSITION = "PanPosition";
	public static final String TILTPOSITION = "TiltPosition";
	public static final String PANEXIST = "PanExist";
	public static final String TILT_POSITION = "TiltPosition";
	public static final String PAN_SPEED = "PanSpeed";
	public static final String TILT_SPEED = "TiltSpeed";
	public static final String GET_DIGEST_INFO	= "GetDigestInfo";
	/**
	 * Three transfer command names: status query, start and cancel.
	 */
	public static final String GET_AV_STATUS	= "GetAvTransferStatus";
	public static final String SET_AV_START		= "StartAvTransfer";
	public static final String SET_AV_CANCEL	= "CancelAvTransfer";
	public static final String HOST 			= "Host";
	public static final String SCHEME 			= "Scheme";
	public static final String PORT 			= "Port";
	/**
	 * Paths begin with a slash and carry no host, scheme or port.
	 */
	public static final String PATH_HELLO 		= "/cgi-bin/hello.cgi";
	public static final String PATH_COMMAND 	= "/cgi-bin/cmd.cgi";
	public static final String UNKNOWN			= "Unknown";
	public static final String SEARCH			= "Search_Everio2012Regular";
	public static final String SESSION_INTERVAL = "SessionInterval";


	/*
	 * コマンド種別
	 */
	public static final String SET_AUTO_CTRL	= "SetCamAutoCtrl";
	public static final String AC_EXIST = "AcExist";
	public static final String MODE_MONITOR		= "Monitor";
	public static final String CTRL_CMD_END	= "End";
	/**
	 * MODE_INDEX_VIDEO_IFRAME differs from MODE_INDEX_VIDEO only by its Iframe suffix, so a prefix
	 * match on VideoIndex would accept both.
	 */
	public static final String MODE_INDEX_VIDEO	= "VideoIndex";
	public static final String MODE_INDEX_VIDEO_IFRAME = "VideoIndexIframe";
	public static final String MODE_INDEX_PHOTO	= "StillImageIndex";


	/*
	 * コマンド種別
	 */
	public static final String PATH_SESSION_FINISH	= "/php/session_finish.php";
	public static final String PATH_GET_JPG 		= "/cgi-bin/get_jpg.cgi";
	public static final String PATH_CAMERA_STATUS	= "/cgi-bin/camera_status.cgi";
	public static final String LAST_DATE			= "LastDate";
	public static final String DURATION				= "Duration";
	public static final String VIDEO 				= "Video";
	public static final String FRAME_RATE			= "FrameRate";
	public static final String AUDIO 				= "Audio";
	public static final String PATH_AUTO_STATUS		= "/cgi-bin/auto_status.cgi";
	public static final String SET_FORMAT			= "SetVideoIndexFormat";
	public static final String VIDEO_FORMATS		= "IndexVideoFormat";
	public static final String FORMAT				= "Format";

	/*
	 * コマンドリクエスト種別
	 */
	public static final String PATH_MPEG2TS	 = "/cgi-bin/mpeg2ts.cgi";
	public static final String PATH_MJPEG	 = "/cgi-bin/mjpeg.cgi";
	public static final String PATH_RESOURCE_RELEASE = "/cgi-bin/resource_release.cgi";
	public static final String START_SEC		= "StartTime";
	/**
	 * The literal includes the double quotes and a backslash before the slash, giving "video\/mp4"
	 * as the text appears inside raw JSON. Compared against a decoded value without the quotes and
	 * backslash, it would not match.
	 */
	public static final String MIME_TYPE_VIDEO	= "\"video\\/mp4\"";
	public static final String ASPECT_RATIO	= "AspectRatio";
	public static final String PATH_LPCM	 = "/cgi-bin/lpcm.cgi";
	public static final String PATH_ERROR_CODE	 = "/cgi-bin/error_code.cgi";

	/*
	 * コマンドリクエスト種別
	 */
	public static final String MIME_TYPE_IMAGE	= "\"image\\/jpeg\"";
	public static final String MIME_TYPE_IFRAME	= "\"video\\/mp4_iframe\"";
	public static final String PATH_SETTING_MENU= "/php/send_setting.php";
	public static final String PATH_USER_KICK	= "/php/session_user_force_end.php";

	/*
	 * コマンドリクエスト種別
	 */
	public static final String PATH_DIGITAL_PTZ_POSITION = "/cgi-bin/digital_ptz_position.cgi";
	public static final String PATH_PTZ_POSITION	= "/cgi-bin/ptz_position.cgi";
	public static final String PATH_PT_POSITION	= "/cgi-bin/pt_position.cgi";

	/*
	 * 取得パラメータ
	 */
	public static final String INDEX_FORMAT				= "CamIndexVideoFormat";
	public static final String CAMERA_VERSION			= "CamVer";
	public static final String CAMERA_NAME				= "CamName";
	public static final String HIGH_DEF					= "HiDefinition";
	public static final String TOTAL_POINTS				= "TotalPoints";
	public static final String MOTION					= "CamMotion";
	public static final String MOTION_NORMAL			= "Normal";
	public static final String MOTION_RECORDING			= "Recording";
	/**
	 * PROGRESS_MAX and PROGRESS name a denominator and a numerator, and their ratio is the
	 * completed fraction; for example, 45 over 90 is one half.
	 */
	public static final String PROGRESS_MAX = "ProgressDenominator";
	public static final String PROGRESS = "ProgressNumerator";
	public static final String PAN = "Pan";
	public static final String TILT = "Tilt";
	public static final String PARAMS = "Params";
}
