/*
 * Plays raw 16-bit mono PCM from input streams through an AudioTrack in stream mode, with stream
 * reads and track writes done on a private HandlerThread. Callers go through init, start,
 * writeStream (repeatedly), stop and deinit. A state kept in Info gates each step: init acts only
 * from IDLE, start only from READY, and writeStream queues only while PLAYING. Info also counts
 * bytes queued against bytes accepted by the track, and getBufferedSize reports the difference.
 */
package com.renvetro.everiosync4moverio.platform.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LPCMPlayer {

	private static final String TAG = "EVERIO LPCMPlayer";
	private static final boolean D = false;

	/**
	 * Format codes accepted by init; any other value makes init return false and leaves the state
	 * at IDLE.
	 */
	public static final int FORMAT_16BIT_16K_MONO = 2;
	public static final int FORMAT_16BIT_8K_MONO = 1;

	/**
	 * Chunk size for each read from the input stream and for each track write.
	 */
	private static final int WRITE_BUFFER_SIZE = 1024;

	// Temporary buffer that is reused for stream reads
	private final byte[] buffer = new byte[WRITE_BUFFER_SIZE];

	private final Info info = new Info();

	/**
	 * Bytes per frame, set to 2 for one 16-bit mono sample.
	 */
	private int frameSize = 0;

	private AudioTrack audioTrack = null;

	private HandlerThread thread = null;
	private Handler handler = null;

	public LPCMPlayer() {
		super();

		info.setState(Info.IDLE);
	}

	/**
	 * Returns true only when called in IDLE with a known format; the state then moves to READY.
	 */
	public boolean init(int format) {

		if (D) Log.d(TAG, "+init");
		if (D) Log.d(TAG, "init: format = " + format);

		boolean ret = false;
		boolean isFormatOk = false;
		if (info.getState() == Info.IDLE) {
			info.setState(Info.IDLE);

			int sampleRate = 0;
			int channelConfig = 0;
			int audioFormat = 0;

			switch (format) {
			case FORMAT_16BIT_8K_MONO: {
				isFormatOk = true;
				sampleRate = 8000;
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				frameSize = 2;
			} break;

			case FORMAT_16BIT_16K_MONO: {
				isFormatOk = true;
				sampleRate = 16000;
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				frameSize = 2;
			} break;

			default: {
			} break;
			}

			if (true == isFormatOk) {
				int audioBufferSize = AudioTrack.getMinBufferSize(sampleRate,
						channelConfig,
						audioFormat);

				// At 8000 Hz, 16-bit mono, the track consumes 8000 × 2 = 16000 bytes per second;
				// the 16 kHz format doubles that to 32000.
				audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						sampleRate, channelConfig,
						audioFormat, audioBufferSize,
						AudioTrack.MODE_STREAM);

				// A leftover handler thread is quit before it is replaced, so only the new thread
				// takes posted writes.
				if (thread != null) {
					thread.quit();
					thread = null;
				}

				// init thread and handler
				thread = new HandlerThread(TAG);
				thread.start();
				handler = new Handler(thread.getLooper());

				ret = true;

				info.setState(Info.READY);
			}
		}

		if (D) Log.d(TAG, "init: ret = " + ret);
		if (D) Log.d(TAG, "-init");

		return ret;
	}

	public void deinit() {

		if (D) Log.d(TAG, "+deinit");

		// 1. change state to deinit
		// 2. stop playing
		// 3. after stopping, release playing
		// 4. after release playing, change state to idle.
		info.setState(Info.DEINIT);

		stop();

		// The handler is cleared before posting, so writeStream stops queuing. The release runs on
		// the handler thread after any write already running there, so the track is never released
		// under a running write, and the thread quits itself last.
		if (handler != null) {
			Handler temp = handler;
			handler = null;
			temp.post(new Runnable() {
				@Override
				public void run() {

					if (audioTrack != null) {
						audioTrack.release();
						audioTrack = null;
					}

					info.setState(Info.IDLE);

					if (thread != null) {
						thread.quit();
						thread = null;
					}
				}
			});
		}

		if (D) Log.d(TAG, "-deinit");
	}

	/**
	 * Queues the stream to be written to the audio track on the handler
	 * thread while playing.
	 * 
	 * @return Available size of the stream in bytes, or -1 if it could not be
	 *         determined.
	 */
	public int writeStream(final InputStream in) {

		if (D) Log.d(TAG, "writeStream: +");

		int ret = -1;
		{
			try {
				// available() is taken as the stream's size; if it throws, ret stays -1, and for
				// -1 or 0 nothing is queued.
				ret = in.available();
			} catch (IOException e1) {
			}

			if (D) Log.d(TAG, "writeStream: size = " + ret);
			if (ret > 0 && Info.PLAYING == info.getState()
					&& handler != null) {
				// The size is counted before the write runs, so the buffered size includes bytes
				// queued but not yet written.
				info.addWriteSize(ret);
				handler.post(new Runnable() {
					@Override
					public void run() {

						write(in);
					}
				});
			}
		}

		if (D) Log.d(TAG, "writeStream: -");

		return ret;
	}

	/**
	 * Example: two 1024-byte streams are queued (2048); once the first is fully written, this
	 * returns 1024.
	 */
	public int getBufferedSize() {
		return info.getBufferedSize();
	}

	/**
	 * Reads the stream until its end and writes the data to the audio track.
	 * The stream is closed when its end is reached or a read fails.
	 */
	private void write(final InputStream in) {

		if (D) Log.d(TAG, "write: +");

		try {
			in.available();
			int readSize = -1;

			// The loop ends only at end of stream (read returns -1) or on an IOException; in both
			// cases the stream is closed.
			while (true) {
				readSize = in.read(buffer, 0, WRITE_BUFFER_SIZE);
				if (readSize > 0) {
					try {
						AudioTrack audio = getAudioTrack();
						if (audio != null) {
							int writeSize = audio.write(buffer, 0, readSize);
							// Only non-error results are counted as played bytes.
							if (writeSize != AudioTrack.ERROR_BAD_VALUE
									&& writeSize != AudioTrack.ERROR_INVALID_OPERATION) {
								info.addPlayedSize(writeSize);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					continue;
				}

				if (readSize == -1) {
					if (D) Log.d(TAG, "Stream was terminated.");
					in.close();
					return;
				}
			}
		} catch (IOException e1) {
			Log.e(TAG, e1.toString());
			try {
				in.close();
			} catch (IOException e2) {
			}
		}

		if (D) Log.d(TAG, "write: -");
	}

	public void stop() {

		if (D) Log.d(TAG, "+stop");

		// Acts only while PLAYING; in any other state the call does nothing.
		if (Info.PLAYING == info.getState()) {
			info.setState(Info.STOPPING);

			AudioTrack audio = getAudioTrack();
			if (audio != null) {
				audio.stop();
			}

			// Writes still queued would add played bytes after the reset, so they are dropped.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			info.resetSize();

			info.setState(Info.READY);
		}

		if (D) Log.d(TAG, "-stop");
	}

	public void start() {

		if (D) Log.d(TAG, "+start");

		AudioTrack audio = getAudioTrack();
		if (Info.READY == info.getState() && audio != null) {
			info.setState(Info.PLAYING);

			audio.play();
		}

		if (D) Log.d(TAG, "-start");
	}

	/**
	 * Returns the track only when it reports STATE_INITIALIZED, so start, write and stop skip a
	 * track that failed to initialize.
	 */
	private synchronized AudioTrack getAudioTrack() {
		AudioTrack ret = null;
		if (audioTrack != null &&
				AudioTrack.STATE_INITIALIZED == audioTrack.getState()) {
			ret = audioTrack;
		}

		return ret;
	}

	/**
	 * Every member is synchronized because the state and the counters are read and changed from
	 * both the caller's thread and the handler thread.
	 */
	private class Info {

		public static final int IDLE = 0;
		public static final int INIT = 1;
		public static final int READY = 2;
		public static final int PLAYING = 3;
		public static final int STOPPING = 4;
		public static final int DEINIT = 5;

		private int state = IDLE;
		/**
		 * Running byte totals, both set back to zero by stop.
		 */
		private int totalWriteSize = 0;
		private int totalPlayedSize = 0;

		public Info() {
			super();
		}

		public synchronized void setState(int s) {
			state = s;
		}

		public synchronized int getState() {
			return state;
		}

		public synchronized void resetSize() {
			totalWriteSize = 0;
			totalPlayedSize = 0;
		}

		public synchronized void addWriteSize(int size) {
			totalWriteSize += size;
		}

		public synchronized void addPlayedSize(int size) {
			totalPlayedSize += size;
		}

		public synchronized int getBufferedSize() {
			return totalWriteSize - totalPlayedSize;
		}
	}
}
