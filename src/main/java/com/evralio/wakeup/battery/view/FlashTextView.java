/*
 * A TextView that draws a sweep bitmap over its own drawing and moves it sideways on a timer. A
 * Handler message loop drives the motion. start posts the first tick; each tick advances the
 * offset, rebuilds the translation matrix and posts the next tick; stop removes the pending tick.
 * SRC_ATOP paint on a hardware layer keeps the bitmap to pixels the view already drew. Attach,
 * detach and visibility changes start and stop the loop.
 */
package com.evralio.wakeup.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivevik.trumptube.R;

public class FlashTextView extends TextView {

    private Bitmap sweepBitmap;
    private Paint paint;
    private Matrix matrix;

    private boolean running = false;
    private float offset = 0;
    private int screenWidth;

    /**
     * Static, so each new view's initSweep overwrites the value that every instance uses. It is in
     * pixels per millisecond and is applied as frameDelay times this on each tick.
     */
    private static float speedFactor = 0.065F;
    private static int frameDelay = 15;
    /**
     * Default sweep width in pixels. initSweep replaces it with two thirds of the screen width
     * when that width is non-zero.
     */
    private int sweepRange = 420;

    /**
     * Message 1 is the frame tick. Each advance posts the next one; stop removes the pending tick,
     * so the chain ends.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (running) {
                        advance();
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public FlashTextView(Context context) {
        this(context, null);
    }

    public FlashTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FlashTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSweep();
        start();
    }

    public void start() {
        if (!running) {
            running = true;
            handler.sendEmptyMessageDelayed(1, frameDelay);
        }
    }

    public void stop(){
        if(running){
            running = false;
            handler.removeMessages(1);
            invalidate();
        }
    }

    // The sweep runs only while the view is in a window, so a closed screen leaves no tick behind.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void advance() {
        if (sweepBitmap != null) {
            // With a 1080-pixel screen, sweepRange is 720 and speedFactor is 0.72, so each 15 ms
            // tick moves the sweep 10.8 pixels.
            offset += frameDelay * speedFactor;
            translateMatrix(offset, 0);

            // Once the offset passes sweepRange plus the bitmap width, or while the view is fully
            // transparent, the offset restarts one bitmap width to the left, so the sweep
            // re-enters from the left.
            if(getAlpha() == 0 || offset > sweepRange + sweepBitmap.getWidth()){
                offset = -sweepBitmap.getWidth();
            }

            // Reposting sits inside the null check, so without a decoded bitmap the first tick
            // posts nothing and the loop ends.
            handler.sendEmptyMessageDelayed(1, frameDelay);
        }
    }

    private void translateMatrix(float x, float y) {
        // Centers the bitmap on the offset. The halving is integer division on the width.
        float tmpX = x - sweepBitmap.getWidth() / 2;
        matrix.reset();
        matrix.postTranslate(tmpX, 0);
        invalidate();
    }

    private void initSweep(){
        // The hardware layer gives SRC_ATOP a layer holding only this view's drawing, so the sweep
        // blends onto the view's own pixels.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        matrix = new Matrix();
        sweepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lc_bg_sweep);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if(screenWidth != 0){
            sweepRange = screenWidth * 2 / 3;
        }
        speedFactor = (float)sweepRange/(float)1000;
    }

    @Override
    public void draw(Canvas canvas) {
        // The text is drawn first so the SRC_ATOP bitmap has pixels to blend onto.
        super.draw(canvas);
        if (sweepBitmap != null) {
            canvas.drawBitmap(sweepBitmap, matrix, paint);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Stopping before super.setVisibility leaves no tick queued for a hidden view. Showing the
        // view again restarts from the current offset.
        if(visibility != VISIBLE)
            stop();
        else
            start();
        super.setVisibility(visibility);
    }

}
