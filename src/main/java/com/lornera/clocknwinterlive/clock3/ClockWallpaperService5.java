/*
 * Animates a live wallpaper: each engine redraws on a 20 ms handler loop while visible. Each frame
 * paints a background scrolling right with a mirrored copy joined at its seam, two bitmaps
 * drifting across and wrapping, an analog clock set to the current time, and a ball spinning near
 * the bottom. onSurfaceChanged builds the surface-sized backgrounds and sets the clock, ball and
 * bitmap positions that every frame uses. Touch drags move the clock center, and one shared
 * preference flag is re-read on change and handed to the clock each frame.
 */
package com.lornera.clocknwinterlive.clock3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

public class ClockWallpaperService5 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private int[] colors = new int[]{
                0xffff0000,  // red
                0xff0000ff,  // blue
                0xffa2bc16
        };

        private int width;
        private int height;

        private Paint paint;

        private boolean visible = true;

        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService5.this);

        private AnalogClock clock;

        private boolean displayHandSec;

        private Paint paint1;
        private Paint paint2;
        private Paint paint3;

        private int x, y;

        Bitmap img1, img2, ball;

        Bitmap bgr, bgrReverse;
        int bgrW, bgrH, bgrScroll, dBgrY;
        float acc, dY;
        int initialY, X, Y, angle;
        int ballW, ballH;

        /**
         * Picks which of bgr and bgrReverse is the main image shifted right; the other fills the
         * strip opened at the left. It flips at the end of every pass.
         */
        boolean reverseBackroundFirst;
        Bitmap bmp;

        int xclock, yclock;
        int clocksize;

        public ClockWallpaperEngine() {
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);

            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(8f);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(6f);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(3f);

            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            // Unscaled decode, used only for bgrW and bgrH; onSurfaceChanged replaces the bitmap
            // with a surface-sized copy.
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img5);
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

            clock = new AnalogClock(getApplicationContext());

            setTouchEventsEnabled(true);
            // Starts the loop at once; draw() skips painting when lockCanvas returns null, but
            // still reschedules while visible.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stored so draw() knows whether to queue the next frame; posting on show restarts the
            // loop, and removing on hide stops it.
            this.visible = visible;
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

            // Unregister listening to changes in settings.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            x = width;

            // The resource is decoded again and scaled to exactly the surface size, so source and
            // destination rectangles in draw(Canvas) share coordinates.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img5), width, height, true);
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);

            // Centers the ball horizontally, with its top 200 px above the bottom; e.g. width 1080
            // and a 100 px ball give X = 490.
            X = (width / 2) - (ballW / 2);
            Y = height - 200;

            xclock = width / 2;
            yclock = height / 2;
            clocksize = (int) (width * 0.39f);
        }

        private void draw() {
            final SurfaceHolder holder = getSurfaceHolder();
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

            // Clearing any pending frame first keeps the constructor, onVisibilityChanged and
            // onOffsetsChanged from stacking extra loops; exactly one next frame is then queued.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas canvas) {
            // The main bitmap is shifted right by bgrScroll, and the other's right-hand strip of
            // that width fills the left gap. Because that one is a mirror, its right edge equals
            // the main one's left edge, so the seam matches. E.g. width 1080, bgrScroll 100:
            // source 0..980 lands at 100..1080, and source 980..1080 lands at 0..100.
            Rect r1 = new Rect(0, 0, this.width - bgrScroll, height);
            Rect d1 = new Rect(bgrScroll, 0, this.width, height);
            Rect r2 = new Rect(this.width - bgrScroll, 0, this.width, height);
            Rect d2 = new Rect(0, 0, bgrScroll, height);
            if (!reverseBackroundFirst) {
                canvas.drawBitmap(bgr, r1, d1, null);
                canvas.drawBitmap(bgrReverse, r2, d2, null);
            } else {
                canvas.drawBitmap(bgr, r2, d2, null);
                canvas.drawBitmap(bgrReverse, r1, d1, null);
            }
            // Adds 1 px per frame; when the shift reaches the width, the roles swap and the shift
            // restarts at 0, so the motion goes on without a jump.
            if ((bgrScroll += dBgrY) >= this.width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

            paint = new Paint();
            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, x + 100, y + 250, null);

            int canvasWidth = canvas.getWidth();

            // wrap the flying images back to the left once they leave the screen
            if (x > canvasWidth + 100) x = -(200 - 40);
            // Moves both bitmaps 3 px right per frame; e.g. on a 1080 px canvas x starts at 1080,
            // passes 1180 after 34 frames, then restarts at -160 and moves to -157.
            x += 3;

            // Configured anew every frame, so the current time, a dragged center and a changed
            // flag all show on the next frame.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);
            clock.draw(canvas);

            // Runs 357, 360, then 363 resets to 0, so the step across a full turn stays 3 degrees.
            angle += 3;
            if (angle > 360) angle = 0;
            canvas.save();

            // Rotates about the ball's own center, so it spins in place rather than swinging
            // around the canvas origin.
            canvas.rotate(angle, X + (ballW / 2), Y + (ballH / 2));
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent me) {
            int xc = (int) me.getX();
            int yc = (int) me.getY();

            switch (me.getAction()) {
                case MotionEvent.ACTION_MOVE: //moving finger

                    // A drag is taken only inside the square of side clocksize around the current
                    // center. Because the center then follows the finger, dragging keeps working
                    // while each move stays within half a side, e.g. 210 px for clocksize 421.
                    if (xc >= (xclock - clocksize / 2) && xc <= (xclock + clocksize / 2) && yc >= (yclock - clocksize / 2) && yc <= (yclock + clocksize / 2)) {
                        xclock = xc;
                        yclock = yc;
                    }

                    break;
            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }
        }
    }
}
