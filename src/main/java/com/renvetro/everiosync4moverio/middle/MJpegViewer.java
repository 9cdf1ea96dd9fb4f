/*
 * Shows a camera's live view by running two HTTP multipart streams through Stream objects. Parts
 * of the image stream are decoded as bitmaps and put on the SurfaceImageView. Parts of the audio
 * stream are written to the LPCMPlayer. The image stream starts whenever its path is non-null, but
 * the audio stream starts only when sound is requested and an audio path exists. The end of either
 * stream, an error response or retries running out calls fail. fail stops both streams and the
 * player, then calls the callback.
 */
package com.renvetro.everiosync4moverio.middle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvetro.everiosync4moverio.middle.webapi.CommandBuilder;
import com.renvetro.everiosync4moverio.platform.audio.LPCMPlayer;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpPeriodicFunction;
import com.renvetro.everiosync4moverio.platform.widget.SurfaceImageView;

import java.io.ByteArrayInputStream;

/**
 * MJpeg Viewer.<br>
 * MJpegストリームのJPEGをSurfaceImageViewへ、LPCMストリームのPCMをLPCMPlayerへ渡します。<br>
 * どちらかのストリームが途切れると両方を止め、Callback.onError()を1回通知します。<br>
 */
public class MJpegViewer {

    /**
     * 受信状態通知.<br>
     */
    public interface Callback {
        void onError();
    }

    private final SurfaceImageView view;
    private final LPCMPlayer player;
    private final Callback callback;
    private final Stream mjpeg;
    private final Stream audio;

    public MJpegViewer(HttpClientMultipart mjpegClient, HttpClientMultipart audioClient,
            SurfaceImageView view, LPCMPlayer player, Callback callback) {
        this.view = view;
        this.player = player;
        this.callback = callback;
        // The isAudio flag decides where parts go: false sends decoded frames to the view, true
        // sends raw parts to the player.
        this.mjpeg = new Stream(mjpegClient, false);
        this.audio = new Stream(audioClient, true);
    }

    /**
     * 受信開始.<br>
     * @param mjpegPath MJpegのパス
     * @param audioPath LPCMのパス
     * @param isSound true:音声も受信して再生する
     */
    public void start(String mjpegPath, String audioPath, boolean isSound) {
        mjpeg.start(mjpegPath);
        if (isSound && audioPath != null) {
            // The player is started before the audio stream, so parts written from
            // onResponseProgress reach a started player.
            player.start();
            audio.start(audioPath);
        }
    }

    /**
     * 受信停止.<br>
     */
    public void stop() {
        mjpeg.stop();
        audio.stop();
        // The player is stopped even if audio was never started, so stop is usable for both start
        // modes.
        player.stop();
    }

    /**
     * 片方のストリームのエラーで両方を止め、エラーを1回だけ通知します.<br>
     */
    private void fail() {
        // Everything is stopped before the callback runs, so the callback sees a viewer with no
        // stream running.
        stop();
        callback.onError();
    }

    /**
     * 1ストリームの受信(StatusPushHttpImplと同じ方式).<br>
     */
    private class Stream extends HttpPeriodicFunction {

        private final boolean isAudio;
        private String path;

        Stream(HttpClientMultipart client, boolean isAudio) {
            super(client);
            this.isAudio = isAudio;
        }

        void start(String path) {
            // A null path leaves this stream idle; with a null mjpegPath, start sends no image
            // request.
            if (path != null) {
                this.path = path;
                super.start(0, 0);
            }
        }

        @Override
        public String[] onRequest() {
            // Every request is a plain GET of the stored path, built as [path, null, null].
            return CommandBuilder.toStringGet(path);
        }

        @Override
        public void onResponseProgress(long currentSize, Object response) {
            // Parts that are not ByteArrayInputStream are ignored.
            if (response instanceof ByteArrayInputStream) {
                ByteArrayInputStream part = (ByteArrayInputStream) response;
                if (isAudio) {
                    player.writeStream(part);
                } else {
                    // decodeStream returns null for a part that is not a decodable image; that
                    // frame is dropped and the stream keeps going.
                    Bitmap bitmap = BitmapFactory.decodeStream(part);
                    if (bitmap != null && view != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        }

        /** ストリームの終了はエラーとして扱います. */
        @Override
        public boolean onResponse(Object response) {
            fail();
            return false;
        }

        @Override
        public void onRetryErrorStopped() {
            // Retries running out stops both streams the same way a finished stream does.
            fail();
        }

        @Override
        public void onResponseErrorStopped(int respcode) {
            // An HTTP error code on either stream also tears down both streams.
            fail();
        }
    }
}
