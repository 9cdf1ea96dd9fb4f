package com.renvetro.everiosync4moverio.platform.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Requests what onRequest() gives again and again until onResponse() returns false, stop() is
 * called or an error ends it. The exchange runs on its own thread; the hooks are called on the
 * main thread.
 */
public class HttpPeriodicFunction {

	private final HttpClientCommunication client;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Object running;
	private HttpClientCommunication.Exchange current;
	private int retry;
	private int delay;
	private int failures;

	public HttpPeriodicFunction(HttpClientCommunication client) {
		this.client = client;
	}

	/**
	 * @param retry connection failures in a row that are tried again
	 * @param delay ms between a response (or a failure) and the next request
	 * @return false when already running
	 */
	public synchronized boolean start(int retry, int delay) {
		if (running != null) {
			return false;
		}
		final Object token = new Object();
		running = token;
		this.retry = retry;
		this.delay = delay;
		failures = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				request(token, 0);
			}
		});
		return true;
	}

	/** Ends the requests; onStopped() follows when it was running. */
	public synchronized void stop() {
		if (running != null) {
			running = null;
			if (current != null) {
				current.cancel();
				current = null;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					onStopped();
				}
			});
		}
	}

	/** On the main thread: one request of this run, sent after wait ms. */
	private void request(final Object token, final long wait) {
		if (!isRunning(token)) {
			return;
		}
		final HttpClientCommunication.Exchange ex = client.new Exchange(onRequest());
		synchronized (this) {
			if (running != token) {
				return;
			}
			current = ex;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
				final boolean connected = ex.run(new HttpClientCommunication.Receiver() {
					@Override
					public void onPart(final long currentSize, final Object part) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isCurrent(ex)) {
									onResponseProgress(currentSize, part);
								}
							}
						});
					}
				});
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(token, ex, connected);
					}
				});
			}
		}).start();
	}

	private synchronized boolean isRunning(Object token) {
		return running == token;
	}

	private synchronized boolean isCurrent(HttpClientCommunication.Exchange ex) {
		return current == ex;
	}

	/** On the main thread: the end of one exchange. */
	private void finish(final Object token, HttpClientCommunication.Exchange ex, boolean connected) {
		synchronized (this) {
			if (current != ex) {
				return;
			}
			current = null;
			failures = connected ? 0 : failures + 1;
			if (failures > retry || (connected && ex.code != 200)) {
				running = null;
			}
		}
		if (failures > retry) {
			onRetryErrorStopped();
		} else if (connected && ex.code != 200) {
			onResponseErrorStopped(ex.code);
		} else if (!connected || onResponse(ex.body)) {
			request(token, delay);
		} else {
			synchronized (this) {
				if (running == token) {
					running = null;
				}
			}
		}
	}

	/** The request of the next cycle: [path, body, content type]. */
	public String[] onRequest() {
		return null;
	}

	/**
	 * The end of a response: a String client's body, or null (the rest) for a multipart client.
	 * @return true to request again after the delay
	 */
	public boolean onResponse(Object body) {
		return false;
	}

	/** A part of a multipart response; currentSize counts the bytes so far. */
	public void onResponseProgress(long currentSize, Object part) {
	}

	/** After stop(). */
	public void onStopped() {
	}

	/** The connection failed more than retry times in a row. */
	public void onRetryErrorStopped() {
	}

	/** The server answered with a code other than 200. */
	public void onResponseErrorStopped(int code) {
	}
}
