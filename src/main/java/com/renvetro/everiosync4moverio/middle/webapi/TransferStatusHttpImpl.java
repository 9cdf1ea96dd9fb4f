/*
 * Polls the server for the progress of an AV data transfer and reports it to a callback. start
 * passes a retry count and a delay to the periodic base class. The base class calls onRequest for
 * the command strings and onResponse with each reply. onResponse returns true while the transfer
 * is still running or after a session error. Progress is rescaled to 0–100 and reported only when
 * it changes, with prevProgress holding the last value sent. Stopping, errors and completion all
 * end with onResponsed, where a null path means no file, except for the size error, which has its
 * own method.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import com.renvetro.everiosync4moverio.platform.http.HttpClientCommunication;
import com.renvetro.everiosync4moverio.platform.http.HttpPeriodicFunction;

/**
 * AVデータ転送ステータス 各種処理
 */
public class TransferStatusHttpImpl extends HttpPeriodicFunction {

	private static final String	TAG = "EVERIO " + TransferStatusHttpImpl.class.getSimpleName();
	private static final boolean D = false;

	/**
	 * No retries and a delay of 500 are passed to the base start. HttpPeriodicFunction decides
	 * what unit the delay is in.
	 */
	private static final int DEFAULT_RETRY = 0;
	private static final int DEFAULT_DELAY = 500;
	/**
	 * Bounds of the percentage scale onto which raw progress is mapped.
	 */
	private static final int MIN = 0;
	private static final int MAX = 100;

	private final Callback callback;
	/**
	 * Last percentage sent through onResponseProgress, used to skip repeated values.
	 */
	private int prevProgress;

	public interface Callback {
		/**
		 * 進行状況通知
		 */
		public void onResponseProgress(int progress, int max);
		/**
		 * 完了通知（戻りが nullの場合は停止 or エラー）
		 */
		public void onResponsed(String path);
		/**
		 * サイズエラー通知
		 */
		public void onResponsedErrorSize();
	}

	/****************************************************
	 コンストラクタ
	*****************************************************/
	public TransferStatusHttpImpl(HttpClientCommunication client, Callback callback) {
		super(client);
		this.callback = callback;
	}

	/****************************************************
	 開始
	*****************************************************/
	public boolean start() {
		boolean ret = super.start(DEFAULT_RETRY, DEFAULT_DELAY);
		// Reset so that a new run is compared against 0 rather than against the previous run's
		// last value. A first reply of 0% is therefore not reported.
		prevProgress = MIN;
		return ret;
	}

	/****************************************************
	 停止
	*****************************************************/
	@Override
	public void stop() {
		super.stop();
	}

	/****************************************************
	 停止時通知
	*****************************************************/
	@Override
	public void onStopped() {
		if(callback != null) {
			callback.onResponsed(null);
		}
	}

	/****************************************************
	 リクエスト
	*****************************************************/
	@Override
	public String[] onRequest() {
		return CommandBuilder.toStringGetAvTransferStatus();
	}

	/****************************************************
	 レスポンス
	*****************************************************/
	@Override
	public boolean onResponse(Object data) {
		boolean ret = false;
		CommandParser parser = null;
		if(callback != null) {
			if(data instanceof String) {
				try {
					parser = new CommandParser((String)data);
				} catch(IllegalArgumentException e) {
					parser = null;
				}
			}
			// Replies that are not for the transfer-status command are ignored and return false.
			// Any reply also returns false when callback is null.
			if(parser != null && parser.isGetAvTransferStatus()) { // 必ずアクティブ確認をとる
				if(parser.isSuccess()) {
					if(parser.isGetAvTransferStatus()) {
						if(parser.isTransferReady()) {
							// A ready transfer reports a full 100 of 100 before the path, and then
							// returns false because there is nothing left to poll.
							callback.onResponseProgress(MAX, MAX);		// 100%
							callback.onResponsed(parser.getTransferPath());
						} else {
							int max = parser.getTransferProgressMax();
							int progress = parser.getTransferProgress();
							if(max > 0) {
								// Integer scaling that rounds down: progress 3 of max 8 gives 300
								// / 8 = 37. The product is computed in int, so progress must stay
								// at or below 21,474,836 (Integer.MAX_VALUE / 100) to fit.
								progress = (progress * MAX / max);
							} else {
								// A max of zero or below cannot be divided by, so progress reads
								// as 0.
								progress = MIN;
							}
							if(progress != prevProgress) {
								callback.onResponseProgress(progress, MAX);
								prevProgress = progress;
							}
							ret = true;							// 進行中
						}
					}
				} else if(parser.isErrorSession()) {
					// A session error is neither reported nor treated as final; returning true
					// lets polling go on.
					ret = true;								// セッションエラー(サイレントリトライ)
				} else if(parser.isErrorSize()) {
					callback.onResponsedErrorSize();
				} else {
					// Any other failure ends the transfer as an error with a null path.
					callback.onResponsed(null);
				}
			}
		}
		return ret;
	}

	/****************************************************
	 レスポンスエラー通知
	*****************************************************/
	@Override
	public void onResponseErrorStopped(int code) {
		// The error code is dropped and the caller gets a null path, the same as for a stop.
		if(callback != null) {
			callback.onResponsed(null);
		}
	}

	/****************************************************
	 リトライエラー通知
	*****************************************************/
	@Override
	public void onRetryErrorStopped() {
		if(callback != null) {
			callback.onResponsed(null);
		}
	}
}
