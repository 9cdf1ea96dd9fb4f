/*
 * Shows MJPEG frames on a SurfaceView. setImageBitmap, setDefault and setDebug update the stored
 * frame or flags and redraw at once. The surface callbacks toggle created, so drawing happens only
 * while the surface exists. A frame set before the surface is ready is kept and painted by the
 * draw in surfaceChanged.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * MJpegの画像表示クラス.<br>
 * 最後に受け取ったフレームを保持し、サーフェスが有効なときに画面に合わせて描画します。<br>
 */
public class SurfaceImageView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint paint = new Paint();
    /** 最後に受け取ったフレーム.<br> */
    private Bitmap frame;
    private boolean created = false;
    /**
     * Starts true, so an empty view shows plain black until setDefault(false, ...) asks for the
     * OFF text.
     */
    private boolean monitoring = true;
    private boolean debug = false;

    public SurfaceImageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        getHolder().addCallback(this);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
    }

    /**
     * フレームを消して初期表示に戻します.<br>
     * @param monitoring 動画の起動設定(false:停止の表示)
     * @param type 初期表示の種別(この表示は一種類のみ)
     */
    public void setDefault(boolean monitoring, int type) {
        this.monitoring = monitoring;
        frame = null;
        draw();
    }

    /**
     * @param debug true:フレームのサイズを重ねて表示する
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        draw();
    }

    /**
     * 受信したフレームを表示します.<br>
     */
    public void setImageBitmap(Bitmap bitmap) {
        frame = bitmap;
        draw();
    }

    private void draw() {
        if (!created) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas returns null when no surface is available; the redraw is then skipped.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        if (frame != null) {
            // アスペクト比を保って中央に表示
            float scale = Math.min((float)canvas.getWidth() / frame.getWidth(), (float)canvas.getHeight() / frame.getHeight());
            int w = (int)(frame.getWidth() * scale);
            int h = (int)(frame.getHeight() * scale);
            int x = (canvas.getWidth() - w) / 2;
            int y = (canvas.getHeight() - h) / 2;
            canvas.drawBitmap(frame, null, new Rect(x, y, x + w, y + h), null);
            if (debug) {
                canvas.drawText(frame.getWidth() + "x" + frame.getHeight(), 8, 40, paint);
            }
        } else if (!monitoring) {
            canvas.drawText("OFF", 8, 40, paint);
        }
        // Posting releases the lock; every path that locked the canvas reaches this line.
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        created = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        created = false;
    }
}
