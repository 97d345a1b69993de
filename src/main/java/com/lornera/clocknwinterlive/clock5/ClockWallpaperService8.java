/*
 * Runs a live wallpaper whose engine redraws every 20 ms on a Handler. Each frame, a background
 * scaled to the screen slides right one pixel next to its mirror image, two bitmaps drift across,
 * an AnalogClock is drawn for the current time, and a ball spins near the bottom. onSurfaceChanged
 * sets the sizes and positions that draw(Canvas) reads, and draw() reposts itself only while the
 * visible flag is set; the visibility and surface callbacks set and clear that flag. Dragging on
 * the clock moves its center, and the displayHandSec preference is read at start and on change,
 * then passed to the clock every frame.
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

public class ClockWallpaperService8 extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final Handler handler = new Handler();
        /**
         * Calls draw(), which posts this runner again while visible, so one post keeps the frame
         * loop going.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private int[] colors = new int[]{Color.RED, Color.BLUE, 0xffa2bc16};
        private int width;
        private int height;
        /**
         * Gates reposting in draw(); clearing it lets the loop end after the current frame.
         */
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ClockWallpaperService8.this);
        private boolean displayHandSec;
        private Paint paint, paint1, paint2, paint3;
        private AnalogClock clock;


        Bitmap img1, img2, ball, bgr;
        Bitmap bgrReverse, bmp;
        /**
         * bgrScroll is the seam offset in pixels, kept in 0..width-1 by draw(Canvas); dBgrY is the
         * step added each frame.
         */
        int bgrScroll, dBgrY, bgrW, bgrH;
        float acc;
        float dY;
        int initialY;
        /**
         * Top-left of the first flying bitmap; the second is drawn relative to it.
         */
        private int x, y;
        int xclock, yclock, clocksize;
        /**
         * Flipped each time bgrScroll wraps, so the original and the mirror swap sides.
         */
        boolean reverseBackroundFirst;
        int ballW, ballH;
        int angle;
        /**
         * Top-left of the ball bitmap, set from the surface size.
         */
        int X, Y;

        /**
         * Registers for preference changes and reads displayHandSec, defaulting to true. It then
         * builds the three stroke paints (widths 8, 6 and 3) handed to the clock, decodes the
         * bitmaps, and starts the loop with a first post.
         */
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
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img8);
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
            // Posting here restarts the loop when shown; removing the pending runner stops it when
            // hidden, and draw() will not repost because visible is now false.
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
            // Clearing visible first keeps a draw() already in progress from posting another
            // frame.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            // The flying bitmaps start at the right edge, off-screen, and appear after x wraps to
            // -160.
            x = width;
            // Scaled to exactly the surface size, so draw(Canvas) can use width and height as
            // bitmap coordinates in its source rectangles.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img8), width, height, true);
            // horizontally mirrored copy of the background
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            // Drawing the original's left edge next to the mirror's right edge gives matching
            // pixels at the seam.
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);
            // Centers the ball horizontally, with its top 200 px above the bottom edge.
            X = width / 2 - ballW / 2;
            Y = height - 200;
            xclock = width / 2;
            yclock = height / 2;
            // For example, a 1080 px wide surface gives a clock size of 421.
            clocksize = (int) (width * 0.39f);
        }

        /**
         * The finally block returns the canvas even if drawing throws. removeCallbacks runs before
         * postDelayed, so extra calls from onOffsetsChanged or onVisibilityChanged leave one
         * pending runner, not several.
         */
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                if ((canvas = holder.lockCanvas()) != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20); // delay 20ms
            }
        }

        /**
         * With width 1080 and bgrScroll 100, bgr columns 0..980 land at 100..1080, and mirror
         * columns 980..1080 fill 0..100.
         */
        private void draw(Canvas c) {
            // scroll the background and its mirror side by side
            Rect src1 = new Rect(0, 0, width - bgrScroll, height);
            Rect dst1 = new Rect(bgrScroll, 0, width, height);
            Rect src2 = new Rect(width - bgrScroll, 0, width, height);
            Rect dst2 = new Rect(0, 0, bgrScroll, height);

            if (!reverseBackroundFirst) {
                c.drawBitmap(bgr, src1, dst1, null);
                c.drawBitmap(bgrReverse, src2, dst2, null);
            } else {
                c.drawBitmap(bgr, src2, dst2, null);
                c.drawBitmap(bgrReverse, src1, dst1, null);
            }

            // One pixel per frame. At width 1080, a full pass takes 1080 frames, at least 21.6 s
            // at a 20 ms delay.
            bgrScroll += dBgrY;

            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

            paint = new Paint();
            c.drawBitmap(img1, x, y, null);

            // The second bitmap follows 100 px right of and 250 px below the first.
            c.drawBitmap(img2, x + 100, y + 250, null);
            int cw = c.getWidth();
            // Once x passes the canvas width plus 100, both bitmaps restart from the left at -160.
            if (x > cw + 100) {
                x = -160;
            }

            x += 3;

            // A new Date each frame makes the hands follow the clock time.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors,
                    displayHandSec);
            clock.draw(c);

            // 3 degrees per frame; at 363 the angle resets to 0.
            angle += 3;
            if (angle > 360)
                angle = 0;
            // Rotates about the ball's center; restore undoes the rotation so it does not affect
            // later draws on this canvas.
            c.save();
            c.rotate(angle, X + ballW / 2, Y + ballH / 2);
            c.drawBitmap(ball, X, Y, null);

            c.restore();
        }

        // called when the home screen scrolls
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
                                     int xPixels, int yPixels) {
            // Redraws at once when the home screen scrolls; draw() also reposts the loop without
            // duplicating it.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only ACTION_MOVE inside the clock's square bounding box moves the clock. For
            // example, with size 421, rad is 210, so with the center at (540, 960) a move to (700,
            // 1000) becomes the new center. A finger that moves faster than the box follows stops
            // dragging.
            int xc = (int) event.getX();
            int yc = (int) event.getY();
            int rad = clocksize / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (xc >= xclock - rad && xc <= xclock + rad && yc >= yclock - rad
                            && yc <= yclock + rad) {
                        xclock = xc;
                        yclock = yc;
                    }
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Ignores every other key.
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }
        }
    }
}
