/*
 * Runs one camera session over HTTP for the service. connect() parses the stored address and then
 * chains requests through Step: any hello reply leads to GetCamFeature, a successful feature reply
 * leads to one status read, and that status leads to connected(), which sets state 9 and starts
 * the status push on a second client. Each Step carries its step constant and hands its reply or
 * error to completed() or failed(). The state field gates the monitor calls and the push
 * callbacks, so replies that arrive before the connection or after exit() are dropped.
 */
package com.renvetro.everiosync4moverio;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.renvetro.everiosync4moverio.middle.webapi.CommandBuilder;
import com.renvetro.everiosync4moverio.middle.webapi.CommandParser;
import com.renvetro.everiosync4moverio.middle.webapi.StatusHttpImpl;
import com.renvetro.everiosync4moverio.middle.webapi.StatusPushHttpImpl;
import com.renvetro.everiosync4moverio.middle.webapi.WebApi;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

/**
 * The camera session of MainService (a plain class, not an Android service): connect (hello,
 * GetCamFeature, GetCamStatus), the status push, monitor start/stop and the session finish.
 * Results go out as broadcasts of ACTION with the code under MainService.KEY_MESSAGE:
 * 6 connected, -2 connect failed, 101 status changed, -101 camera lost, -102 session ended,
 * 201 monitor started, 202 monitor stopped, -201 monitor start failed.
 */
public class CameraService1 {

	public static final String ACTION = "com.renvetro.everiosync4moverio.ACTION_CAMERA";

	/**
	 * Step tags that tell completed() and failed() which request a reply belongs to.
	 */
	private static final int HELLO = 0;
	private static final int FEATURE = 1;
	private static final int MONITOR_START = 2;
	private static final int MONITOR_STOP = 3;
	private static final int SESSION_FINISH = 4;

	private final MainService service;
	/**
	 * Shared by every Step and by the status read in completed(); the push runs on pushClient
	 * instead.
	 */
	private final HttpClientString client = new HttpClientString();
	private final HttpClientMultipart pushClient = new HttpClientMultipart();
	private final StatusPushHttpImpl push;
	private ConnectInfo connectInfo;
	/**
	 * These start as empty bundles, so the getters never return null before a connection.
	 */
	private DataBundle feature = new DataBundle();
	private DataBundle status = new DataBundle();
	/** 1 idle, 9 connected, 10 ending. */
	int state = 1;

	CameraService1(MainService service) {
		this.service = service;
		push = new StatusPushHttpImpl(pushClient, new StatusPushHttpImpl.Callback() {
			@Override
			public void onUpdate(DataBundle camStatus) {
				// Unreadable parts are skipped.
				if (null != camStatus && 9 == state) {
					setStatus(camStatus);
					send(101);
				}
			}

			@Override
			public void onStopped() {
			}

			@Override
			public void onError() {
				// Only a connected session reports the camera lost, so errors that arrive after
				// exit() (state 10) stay silent.
				if (9 == state) {
					send(-101);
				}
			}
		});
	}

	ConnectInfo getConnectInfo() {
		return connectInfo;
	}

	DataBundle getFeature() {
		return feature;
	}

	DataBundle getStatus() {
		return status;
	}

	/**
	 * Connects to the address ("host:port") set for CamState's mode. An empty or malformed address
	 * fails at once with -2.
	 */
	void connect() {
		String address = PreferenceManager.getDefaultSharedPreferences(service).getString(
				service.getString(CamState.getStateInstance().getAddressKey()), "");
		// The last colon separates the port. "cam:8080" gives host "cam" and port 8080. With no
		// colon, colon is -1 and substring(0, -1) throws, and a non-numeric port throws too; both
		// end in -2.
		int colon = address.lastIndexOf(':');
		try {
			connectInfo = new ConnectInfo("http", address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1)));
		} catch (RuntimeException e) {
			send(-2);
			return;
		}
		// The control client is aimed and initialised before the first Step, which sends on it.
		client.setTarget(connectInfo);
		client.init();
		new Step(HELLO).requestPost(CommandBuilder.toStringGet(WebApi.PATH_HELLO), 0);
	}

	boolean startMonitor() {
		// Returns false without a request unless state is 9; otherwise it returns the value that
		// requestPost gives.
		return 9 == state && new Step(MONITOR_START).requestPost(CommandBuilder.toStringMonitorStart(), 0);
	}

	void stopMonitor() {
		if (9 == state) {
			new Step(MONITOR_STOP).requestPost(CommandBuilder.toStringMonitorStop(), 0);
		}
	}

	void sessionFinish() {
		// Sent in any state; neither completed() nor failed() broadcasts anything for this step.
		new Step(SESSION_FINISH).requestPost(CommandBuilder.toStringGet(WebApi.PATH_SESSION_FINISH), 0);
	}

	/** Ends the session on this side: state 10, the push stopped, -102. */
	void exit() {
		// State 10 is set first so that push callbacks still arriving are ignored before -102 goes
		// out.
		state = 10;
		push.stop();
		pushClient.deinit();
		send(-102);
	}

	private void setStatus(DataBundle camStatus) {
		status = camStatus;
		CamState.getStateInstance().setPan_exist(camStatus.getBool(WebApi.PANEXIST));
	}

	private void connected(DataBundle camStatus) {
		if (null == camStatus) {
			send(-2);
			return;
		}
		setStatus(camStatus);
		// State 9 is set before 6 goes out, so a screen that reacts to 6 already finds the service
		// connected.
		state = 9;
		send(6);
		service.getLocation().start();
		pushClient.setTarget(connectInfo);
		pushClient.init();
		push.start(WebApi.PATH_CAMERA_STATUS);
	}

	private void completed(int step, Object response) {
		CommandParser parser = null;
		// A non-string reply, or one that CommandParser rejects, leaves parser null, which counts
		// as failure.
		if (response instanceof String) {
			try {
				parser = new CommandParser((String) response);
			} catch (IllegalArgumentException e) {
			}
		}
		boolean success = null != parser && parser.isSuccess();
		switch (step) {
		case HELLO:
			// The hello reply is not checked: any completed reply moves on to GetCamFeature.
			new Step(FEATURE).requestPost(CommandBuilder.toStringGetCamFeature(), 0);
			break;
		case FEATURE:
			if (success) {
				feature = parser.getCameraFeature();
				// One status read finishes the connect; a null status and an error reply both end
				// in -2.
				new StatusHttpImpl(client, new StatusHttpImpl.Callback() {
					@Override
					public void onResponsed(DataBundle camStatus) {
						connected(camStatus);
					}

					@Override
					public void onErrorResponsed(int id, int code) {
						send(-2);
					}
				}).get();
			} else {
				send(-2);
			}
			break;
		case MONITOR_START:
			if (success) {
				send(new Intent(ACTION).putExtra(MainService.KEY_MESSAGE, 201)
						.putExtra(MainService.KEY_MONITOR_MJPEG, WebApi.PATH_MJPEG)
						.putExtra(MainService.KEY_MONITOR_LPCM, WebApi.PATH_LPCM));
			} else {
				send(-201);
			}
			break;
		default:
			// MonitorStop gives 202 whatever the reply; the session finish needs no answer.
			failed(step);
			break;
		}
	}

	private void failed(int step) {
		switch (step) {
		case HELLO:
		case FEATURE:
			send(-2);
			break;
		case MONITOR_START:
			send(-201);
			break;
		case MONITOR_STOP:
			send(202);
			break;
		default:
			break;
		}
	}

	private void send(int message) {
		send(new Intent(ACTION).putExtra(MainService.KEY_MESSAGE, message));
	}

	private void send(Intent intent) {
		// setPackage keeps the broadcast inside this app, to match the screens' not-exported
		// receivers.
		service.sendBroadcast(intent.setPackage(service.getPackageName()));
	}

	/** One request of the session; its outcome goes to completed() or failed(). */
	private class Step extends HttpBaseFunction {

		private final int step;

		Step(int step) {
			super(client);
			this.step = step;
		}

		@Override
		public void onRequestError() {
			// Each callback runs the base handling first and then routes by step.
			super.onRequestError();
			failed(step);
		}

		@Override
		public void onResponseError(int respcode) {
			super.onResponseError(respcode);
			failed(step);
		}

		@Override
		public void onResponseCompleted(Object response) {
			super.onResponseCompleted(response);
			completed(step, response);
		}
	}
}
