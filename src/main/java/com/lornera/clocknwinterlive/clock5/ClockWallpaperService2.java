/*
 * Runs a live wallpaper that, while visible, draws a frame every 20 ms: a background from the img2
 * drawable and its mirror image scrolling sideways, two sprites travelling right, an analog clock
 * and a spinning ball. The constructor loads the bitmaps and starts the loop. onSurfaceChanged
 * then gives the surface size, from which the scaled background, the ball position and the clock's
 * centre and size are derived. Each frame goes through draw(), which locks the canvas, lets
 * draw(Canvas) paint and advance the shared animation fields, and queues the next frame. Drags
 * move the clock, and a shared preference supplies the second-hand flag passed to it.
 */
package com.lornera.clocknwinterlive.clock5;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lornera.clocknwinterlive.R;

import java.util.Date;

public class ClockWallpaperService2 extends WallpaperService {

    public ClockWallpaperService2() {
    }

    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine
            extends WallpaperService.Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * No Looper is given, so the handler posts to the constructing thread's looper and frames
         * run on that thread one at a time.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private int[] colors = {Color.RED, Color.BLUE, 0xffa2bc16};
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService2.this);
        /**
         * Follows the "displayHandSec" preference, default true, and is passed to the clock every
         * frame.
         */
        private boolean displayHandSec;
        private Paint paint;
        /**
         * Stroke widths 8, 6 and 3 px; the clock receives the three paints in that order.
         */
        private Paint paint1;
        private Paint paint2;
        private Paint paint3;
        Bitmap img1, img2, ball, bgr, bgrReverse;
        int bgrW, bgrH, bgrScroll;
        int dBgrY;
        float acc, dY;
        int initialY;

        int angle;
        int ballW, ballH;

        private AnalogClock clock;
        int xclock, yclock;
        int clocksize;


        public ClockWallpaperEngine() {
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);
            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(8);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(6);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(3);

            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
            bgrW = bgr.getWidth();
            bgrH = bgr.getHeight();
            bgrScroll = 0;
            dBgrY = 1;
            acc = 5f;
            dY = 0f;
            initialY = 300;
            angle = 0;
            ballW = ball.getWidth();
            ballH = ball.getHeight();
            y = 200;
            clock = new AnalogClock(getApplicationContext());


            setTouchEventsEnabled(true);
            handler.post(drawRunner);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Visible posts a frame that restarts the loop; hidden removes the pending frame, and
            // draw() won't repost because visible is false.
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A new surface for this engine: listen again, and take any change made meanwhile.
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private int width, height;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            x = width;

            // Decoded again and stretched to exactly the surface size, so one width describes both
            // the bitmap and the screen in the scroll rectangles.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img2), width, height, true);

            // horizontally mirrored copy, so the scrolling background joins seamlessly
            Matrix m = new Matrix();
            // Scaling x by -1 mirrors the image, so bgrReverse column k is bgr column width-1-k.
            m.setScale(-1, 1);
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);

            // Ball centred horizontally with its top 200 px above the bottom edge; width 1080 and
            // a 100 px ball give X = 490.
            X = (width / 2 - ballW / 2);
            Y = (height - 200);

            xclock = width / 2;
            yclock = height / 2;
            clocksize = (int) (width * 0.39f);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // lockCanvas can return null; the frame is then skipped, yet the loop still
                // continues below.
                c = holder.lockCanvas();
                if (c != null) {
                    draw(c);
                }
            } finally {
                // Inside finally, so the canvas is posted even if drawing throws.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Clearing the queue first keeps a single frame pending, even after onOffsetsChanged
            // calls draw().
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        int X, Y;
        Bitmap bmp;
        boolean reverseBackroundFirst;

        private void draw(Canvas canvas) {
            Rect from, to;
            // The right part shows one bitmap moved right by bgrScroll; the left strip shows the
            // other's final bgrScroll columns. For width 1080 and bgrScroll 100, columns 0-980 map
            // to x 100-1080 and columns 980-1080 map to x 0-100. Since the other is a mirror, x 99
            // holds the same pixel as bgr column 0 at x 100, so the join is seamless.
            from = new Rect(0, 0, width - bgrScroll, height);
            to = new Rect(bgrScroll, 0, width, height);
            Rect from2, to2;
            from2 = new Rect(width - bgrScroll, 0, width, height);
            to2 = new Rect(0, 0, bgrScroll, height);
            if (reverseBackroundFirst == false) {
                canvas.drawBitmap(bgr, from, to, null);
                canvas.drawBitmap(bgrReverse, from2, to2, null);
            } else {
                canvas.drawBitmap(bgr, from2, to2, null);
                canvas.drawBitmap(bgrReverse, from, to, null);
            }
            bgrScroll += dBgrY;
            // At bgrScroll == width only the left-strip bitmap would remain, unshifted; resetting
            // to 0 and swapping roles shows that same image, so no jump appears.
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

            paint = new Paint();
            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, (x + 100), (y + 250), null);

            // For w 1080 and x starting at 1080, x reaches 1182 after 34 frames and is drawn
            // there, then jumps to -160 and is drawn next at -157.
            int w = canvas.getWidth();
            if (x > w + 100) {
                x = -160;
            }
            x += 3;

            // Reconfigured each frame with the current time, so drags and preference changes show
            // up on the next frame.
            clock.config(xclock, yclock, clocksize,
                    new Date(), paint1, paint2,
                    paint3, colors, displayHandSec);
            clock.draw(canvas);

            angle += 3;
            // Angle goes 0, 3, ..., 360 and then wraps to 0, one turn every 121 frames.
            if (angle > 360) {
                angle = 0;
            }
            canvas.save();
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();

        }

        private int x, y;

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xStep, float yStep, int xPixels, int yPixels) {

            // A home-screen scroll triggers an immediate frame; draw() then reschedules the loop
            // as usual.
            draw();

        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int xc = (int) event.getX();
            int yc = (int) event.getY();
            // Only ACTION_MOVE is handled, so the finger must lie inside the clock's square. With
            // clocksize 421 centred at (540, 960), x 330-750 and y 750-1170 hit, and every move
            // recentres the clock under the finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // dragging inside the clock moves it
                    if (xc >= xclock - clocksize / 2 && xc <= xclock + clocksize / 2) {
                        if (yc >= yclock - clocksize / 2 && yc <= yclock + clocksize / 2) {
                            xclock = xc;
                            yclock = yc;
                        }
                    }
                    break;
            }
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }

        }



    }
}
