package com.renvetro.everiosync4moverio.platform.http;

import android.os.Handler;
import android.os.Looper;

/**
 * One request at a time through an HttpClientString. The exchange runs on its own thread; the
 * hooks are called on the main thread.
 */
public class HttpBaseFunction {

	private final HttpClientString client;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private HttpClientCommunication.Exchange current;

	public interface Callback {
		/**
		 * @param errorId 0: request error, 1: response error
		 * @param code HTTP status code (200 for a body that could not be read)
		 */
		void onErrorResponsed(int errorId, int code);
	}

	public HttpBaseFunction(HttpClientString client) {
		this.client = client;
	}

	/**
	 * Sends cmd = [path, body, content type] after delay ms (a null body is a GET).
	 * @return false while a request is still running (its hook not yet called)
	 */
	public boolean requestPost(String[] cmd, final long delay) {
		final HttpClientCommunication.Exchange ex;
		synchronized (this) {
			if (current != null || cmd == null) {
				return false;
			}
			ex = client.new Exchange(cmd);
			current = ex;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				final boolean connected = ex.run(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (HttpBaseFunction.this) {
							if (current != ex) {
								return;
							}
							current = null;
						}
						if (!connected) {
							onRequestError();
						} else if (ex.code != 200) {
							onResponseError(ex.code);
						} else {
							onResponseCompleted(ex.body);
						}
					}
				});
			}
		}).start();
		return true;
	}

	/** Aborts the running request; its hook is not called. */
	public synchronized void abort() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}

	/** The connection failed. */
	public void onRequestError() {
	}

	/** The server answered with a code other than 200. */
	public void onResponseError(int code) {
	}

	/** The body of a 200 response. */
	public void onResponseCompleted(Object body) {
	}
}
