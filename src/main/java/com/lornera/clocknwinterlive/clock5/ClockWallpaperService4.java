/*
 * Runs a live wallpaper engine that repaints about every 20 ms through a Handler. Each frame shows
 * a background scrolling right with a mirrored copy filling the uncovered strip, two drifting
 * images, a draggable AnalogClock, and a ball spinning near the bottom. The constructor posts the
 * first frame, and draw() locks the surface, paints via draw(Canvas) and reschedules itself while
 * visible. The visibility and surface callbacks start and stop the loop. onSurfaceChanged sets the
 * sizes, scaled bitmaps and positions that draw(Canvas) depends on, and a preference listener
 * keeps the second-hand flag current.
 */
package com.lornera.clocknwinterlive.clock5;

import android.annotation.SuppressLint;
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

public class ClockWallpaperService4 extends WallpaperService{

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        private int width;
        private int height;
        /**
         * With no Looper argument this handler uses the creating thread's looper, and each posted
         * frame runs on that thread.
         */
        private final Handler handler = new Handler();
        /**
         * Single runnable for all frames; removing this instance from the queue is what pauses
         * drawing.
         */
        private final Runnable drawRunner = new Runnable() {
            @SuppressLint("WrongCall")
            @Override
            public void run() {
                draw();
            }
        };

        private Paint paint;
        private int x;
        private int y;
        Bitmap img1;
        Bitmap img2;


        // Colors passed to the analog clock
        private int[] colors = {Color.RED, Color.BLUE, 0xffa2bc16};

        private boolean visible = true;
        private SharedPreferences prefs;
        private boolean displayHandSec;

        private Paint paint1;
        private Paint paint2;
        private Paint paint3;

        private AnalogClock clock;

        /**
         * X and Y are the ball's top-left corner, and angle is its rotation in degrees.
         */
        int X;
        int Y;
        int angle;

        Bitmap ball;
        int ballW;
        int ballH;
        Bitmap bgr;
        int bgrW;
        int bgrH;
        /**
         * Background shift in pixels, between 0 and width - 1 after each frame once width is
         * positive.
         */
        int bgrScroll;

        /**
         * Toggled after each full-width pass, deciding whether the normal or the mirrored image
         * takes the shifted part.
         */
        boolean reverseBackroundFirst;
        Bitmap bgrReverse;
        Bitmap bmp;

        int dBgrY;
        float acc;
        float dY;
        int initialY;

        /**
         * Clock centre, reset to the middle on each size change and moved by dragging.
         */
        int xclock;
        int yclock;
        /**
         * Clock size, about 39% of width, and the side of its square touch area.
         */
        int clocksize;

        public ClockWallpaperEngine() {
            prefs = PreferenceManager
                    .getDefaultSharedPreferences(ClockWallpaperService4.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);
            // init paint
            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(8F);
            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(6F);
            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(3F);

            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            // Natural-size decode, replaced by a surface-sized copy in onSurfaceChanged.
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img4);
            bgrW = bgr.getWidth();
            bgrH = bgr.getHeight();
            bgrScroll = 0;
            dBgrY = 1;
            acc = 5;
            dY = 0;
            initialY = 300;
            angle = 0;
            ballW = ball.getWidth();
            ballH = ball.getHeight();
            y = 200;

            // init analog clock
            clock = new AnalogClock(getApplicationContext());

            setTouchEventsEnabled(true);
            // The loop starts immediately; frames paint only once lockCanvas returns a canvas.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // A duplicate post is harmless, since draw() removes all queued copies before posting
            // the next frame.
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
            // Cleared so that a direct draw() from onOffsetsChanged cannot reschedule after the
            // surface is gone.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            // The flying images restart at the right edge whenever the size changes.
            x = width;
            // bgr is replaced by the decoded resource scaled to the surface, so each size change
            // scales the original image, not a previous copy.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img4), width, height, true);
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f);
            // Mirror image of bgr: its rightmost column equals bgr's leftmost, so the two meet
            // without a visible seam.
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, flip, true);
            // Example: width 1080 and a 100 px ball give X = 490, with its top 200 px above the
            // bottom edge.
            X = (width / 2) - (ballW / 2);
            Y = height - 200;

            xclock = width / 2;
            yclock = height / 2;
            // Example: width 1080 gives 421 px.
            clocksize = (int) (width * .39f);

        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removes any queued frame, so extra calls from onOffsetsChanged or
            // onVisibilityChanged do not start parallel loops.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // The 20 ms wait begins after painting, so frames come slightly slower than 50 a
                // second.
                handler.postDelayed(drawRunner, 20);
            }
        }

        @SuppressLint("WrongCall")
        private void draw(Canvas canvas) {
            // With width 1080 and bgrScroll 100, one image's columns 0..980 draw at x 100..1080
            // and the other's last 100 columns at x 0..100. At 0 the second pair is empty.
            Rect src1 = new Rect(0, 0, width - bgrScroll, height);
            Rect dst1 = new Rect(bgrScroll, 0, width, height);

            Rect src2 = new Rect(width - bgrScroll, 0, width, height);
            Rect dst2 = new Rect(0, 0, bgrScroll, height);

            // Swapping roles each pass keeps the image that has fully entered moving rather than
            // snapping back.
            if (reverseBackroundFirst == false) {
                canvas.drawBitmap(bgr, src1, dst1, null);
                canvas.drawBitmap(bgrReverse, src2, dst2, null);
            } else {
                canvas.drawBitmap(bgr, src2, dst2, null);
                canvas.drawBitmap(bgrReverse, src1, dst1, null);
            }
            bgrScroll += dBgrY;

            // Example: the shift passes 1079, reaches 1080 and resets to 0 with roles swapped, a
            // one-pixel continuation.
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

            paint = new Paint();
            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, x + 100, y + 250, null);
            int w = canvas.getWidth();
            // From x = width the images drift right off-screen at 3 px a frame, then wrap to -160
            // after passing w + 100.
            if (x > w + 100) x = -160;
            x = x + 3;

            // All clock settings and a new Date are passed every frame, so drags and preference
            // changes appear on the next one.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
                    paint3, colors, displayHandSec);
            // Draw clock
            clock.draw(canvas);

            angle += 3;

            // 360 is drawn, 363 resets to 0, so a full turn is 121 frames.
            if (angle > 360) {
                angle = 0;
            }


            canvas.save();
            // Rotation pivots on the ball's centre, and restore undoes it for later drawing.
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();


        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            // Redraws immediately on home-screen scrolling, ignoring the offset values.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Dragging works only inside the square around the clock. Centre (540, 960)
                    // and size 421 give x 330..750 and y 750..1170, and the finger position there
                    // becomes the centre.
                    if (x >= (xclock - clocksize / 2) && x <= (xclock + clocksize / 2) && y >= (yclock - clocksize / 2) && y <= (yclock + clocksize / 2)) {
                        xclock = x;
                        yclock = y;
                    }
                    break;
            }
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            // Changes to other keys are ignored.
            if ("displayHandSec".equals(key)) {
                displayHandSec = prefs.getBoolean("displayHandSec", true);
            }
        }
    }
}
