/*
 * Draws a scrolling ECG-style trace on a SurfaceView from integer sample arrays passed in through
 * set_data. Start launches a DrawThread that loops while isRecording is true; whenever isSenddata
 * is raised it smooths the current array with two three-point moving averages, draws it as a strip
 * at a running x offset over a grid, and advances that offset, wrapping to zero past the view's
 * width. The volatile fields Rdata, isRecording and isSenddata are shared between the caller and
 * the drawing thread, and Stop clears the flags so the loop ends.
 */
package com.QuavaNo.spcardiac;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.ArrayList;

public class ECGView {
    public int baseLine;
    private Canvas canvas;
    private volatile int[] Rdata;
    private volatile boolean isRecording = false;
    private volatile boolean isSenddata = false;
    private ArrayList<int[]> inBuf = new ArrayList<>();
    private boolean isStart = false;
    private Paint mPaint;
    private SurfaceView sfv;
    /**
     * Holds the last drawn frame; its first value is compared with each new frame's first value to
     * decide whether to draw.
     */
    private int[] otmpBuf = {300, 300, 300, 300, 300, 300, 300};
    private Paint mPaint2 = new Paint();
    private Thread drawThread = new DrawThread(this.sfv, this.mPaint);
    public int rateX = 2;
    /**
     * Vertical scale the drawing thread applies to each sample.
     */
    public int rateY = 1;

    class DrawThread extends Thread {
        private int oldX = 0;
        private int oldY = 0;
        private int X_index = 0;
        private int[] data = {300, 300, 300, 300, 300, 300, 300};
        private Paint mPaint;
        private int[] Smooth;
        private int[] Smooth2;
        private SurfaceView sfv;
        int[] tmpBuf;

        public DrawThread(SurfaceView surfaceView, Paint paint) {
            this.sfv = surfaceView;
            this.mPaint = paint;
        }

        @Override
        public void run() {
            while (ECGView.this.isRecording) {
                try {
                    if (ECGView.this.isSenddata) {
                        this.Smooth = new int[ECGView.this.Rdata.length];
                        this.Smooth2 = new int[ECGView.this.Rdata.length];
                        int smooth2Index = 0;
                        int smoothIndex = 0;
                        // First moving-average pass
                        for (int k = 0; k < ECGView.this.Rdata.length; k++) {
                            if (k == 0) {
                                this.Smooth[smoothIndex] = (ECGView.this.Rdata[k] + ECGView.this.Rdata[k + 1]) / 2;
                                smoothIndex++;
                            } else if (k == ECGView.this.Rdata.length - 1) {
                                this.Smooth[smoothIndex] = (ECGView.this.Rdata[k] + ECGView.this.Rdata[k - 1]) / 2;
                            } else {
                                this.Smooth[smoothIndex] = (ECGView.this.Rdata[k - 1] + ECGView.this.Rdata[k] + ECGView.this.Rdata[k + 1]) / 3;
                                smoothIndex++;
                            }
                        }
                        // Second moving-average pass
                        for (int k = 0; k < this.Smooth.length; k++) {
                            if (k == 0) {
                                this.Smooth2[smooth2Index] = (this.Smooth[k] + this.Smooth[k + 1]) / 2;
                                smooth2Index++;
                            } else if (k == this.Smooth.length - 1) {
                                this.Smooth2[smooth2Index] = (this.Smooth[k] + this.Smooth[k - 1]) / 2;
                            } else {
                                this.Smooth2[smooth2Index] = (this.Smooth[k - 1] + this.Smooth[k] + this.Smooth[k + 1]) / 3;
                                smooth2Index++;
                            }
                        }
                        this.tmpBuf = this.Smooth2;
                        // isSenddata stays true after a frame, so the same array is smoothed again
                        // on later passes; this check skips drawing when the first value matches
                        // the previous frame's.
                        if (this.tmpBuf[0] != ECGView.this.otmpBuf[0]) {
                            ECGView.this.otmpBuf = this.tmpBuf;
                            SimpleDraw(this.X_index, this.tmpBuf, ECGView.this.rateY, this.sfv.getHeight() + 100);
                            this.X_index += this.tmpBuf.length;
                            // Once the strip passes the right edge, the next frame starts again at
                            // x zero.
                            if (this.X_index > this.sfv.getWidth()) {
                                this.X_index = 0;
                            }
                        }
                        Thread.sleep(1L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void SimpleDraw(int start, int[] buffer, int rate, int baseLine) {
            // Restarting at the left edge moves the pen's x back too, so no line is drawn from the
            // right edge; the pen's y is kept.
            if (start == 0) {
                this.oldX = 0;
            }
            // Only the columns this frame covers are locked for redrawing.
            ECGView.this.canvas = this.sfv.getHolder().lockCanvas(new Rect(start, 0, buffer.length + start, this.sfv.getHeight()));
            ECGView.this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ECGView.this.mPaint2.setStrokeWidth(3.0f);
            ECGView.this.mPaint2.setARGB(36, 0, 0, 0);
            drawGrid(ECGView.this.canvas, ECGView.this.mPaint2, 68.0f, 40.0f);
            for (int index = 0; index < buffer.length; index++) {
                int x = index + start;
                // Samples are flipped so larger values plot higher; with baseLine 500 (view height
                // 400 plus 100), rate 1 and sample 300, y is 200.
                int y = (buffer[index] * (-1) * rate) + baseLine;
                // Each segment starts from the previous point, which carries over between frames
                // so consecutive strips join.
                ECGView.this.canvas.drawLine(this.oldX, this.oldY, x, y, this.mPaint);
                this.oldX = x;
                this.oldY = y;
            }
            this.sfv.getHolder().unlockCanvasAndPost(ECGView.this.canvas);
        }

        private void drawGrid(Canvas canvas, Paint paint, float dx, float dy) {
            float width = canvas.getWidth();
            float height = canvas.getHeight();
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            // Lines step outward from the centre so the grid is centred; width 400 and dx 68 give
            // vertical lines at 200, 132, 64, 268 and 336.
            for (float x = centerX; x > 0.0f; x -= dx) {
                canvas.drawLine(x, 0.0f, x, height, paint);
            }
            for (float x = centerX; x < width; x += dx) {
                canvas.drawLine(x, 0.0f, x, height, paint);
            }
            for (float y = centerY; y > 0.0f; y -= dy) {
                canvas.drawLine(0.0f, y, width, y, paint);
            }
            for (float y = centerY; y < height; y += dy) {
                canvas.drawLine(0.0f, y, width, y, paint);
            }
            canvas.drawLine(centerX, 0.0f, centerX, height, paint);
            canvas.drawLine(0.0f, centerY, width, centerY, paint);
            canvas.drawLine(0.0f, 0.0f, 0.0f, height, paint);
            canvas.drawLine(width, 0.0f, width, height, paint);
        }
    }

    public void initOscilloscope(int rateX, int rateY, int baseLine) {
        this.rateX = rateX;
        this.rateY = rateY;
        this.baseLine = baseLine;
    }

    public void Start(SurfaceView surfaceView, Paint paint) {
        this.isRecording = true;
        this.mPaint = paint;
        // isStart keeps a second Start call from launching another drawing thread until Stop
        // resets it.
        if (!this.isStart) {
            this.isStart = true;
            if (this.drawThread.isAlive()) {
                this.drawThread.run();
            } else {
                new DrawThread(surfaceView, paint).start();
            }
        }
    }

    public void Stop() {
        // Clearing isRecording lets the drawing loop exit after its current pass.
        this.isRecording = false;
        this.isSenddata = false;
        this.isStart = false;
        this.inBuf.clear();
        DrawThread.interrupted();
    }

    public void set_data(int[] data) {
        // Rdata is written before the volatile isSenddata flag, so a drawing thread that sees the
        // flag also sees the new array.
        this.Rdata = data;
        this.isSenddata = true;
    }
}
