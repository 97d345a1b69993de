/*
 * Runs a live wallpaper whose engine repaints about every 20 ms. Each frame shows a background
 * that slides right one pixel at a time with a mirrored copy filling the gap, two drifting images,
 * an analog clock set to the current time, and a rotating ball near the bottom. The constructor
 * loads bitmaps, paints and the preference, then queues the first frame. onSurfaceChanged supplies
 * the size, the scaled background, its mirror and the positions that every frame reads. draw()
 * locks the surface, paints through draw(Canvas) and reposts itself while visible, and dragging
 * inside the clock moves it.
 */
package com.lornera.clocknwinterlive.clock2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lornera.clocknwinterlive.R;

import java.util.Date;

public class ClockWallpaperService10 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Frames run on the thread that built the engine: drawRunner calls draw(), which posts
         * drawRunner again, and that forms the loop.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };


        private AnalogClock clock;
        private int[] colors = {Color.RED, Color.BLUE, 0xffa2bc16};
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ClockWallpaperService10.this);
        private boolean displayHandSec;
        private Paint paint1;
        private Paint paint2;
        private Paint paint3;


        public ClockWallpaperEngine() {
            super();

            // Shared preferences
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);


            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Style.STROKE);
            paint1.setStrokeWidth(8f);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Style.STROKE);
            paint2.setStrokeWidth(6f);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Style.STROKE);
            paint3.setStrokeWidth(3f);


            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
            bgrW = bgr.getWidth();
            bgrH = bgr.getHeight();

            bgrScroll = 0;
            dBgrY = 1;         //speed of scrolling


            acc = 5;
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
            // The flag is stored before anything is posted so that draw() sees it; hiding drops
            // the pending frame, and showing restarts the loop at once.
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
            // Cleared so that a draw() still finishing does not queue another frame for a surface
            // that is gone.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private int x;
        private int width;
        private int height;

        Bitmap img1;
        Bitmap img2;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);

            // x starts at the right edge and grows 3 px per frame, so the images first leave to
            // the right before wrapping to -160.
            x = width;

            // Decoded again from the resource so that each surface change scales the original
            // image rather than an already scaled copy.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img10), width, height, true);

            Matrix flip = new Matrix();
            // Scaling x by -1 mirrors the image, so column i of bgrReverse holds column width-1-i
            // of bgr. Its last column therefore equals bgr's first, and the seam drawn in
            // draw(Canvas) meets matching pixels.
            flip.setScale(-1, 1);

            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, flip, true);

            X = width / 2 - ballW / 2;
            Y = height - 200;

            // Every surface change recenters the clock and discards any drag; its size is 39% of
            // the width, so 1080 px gives (int) 421.2 = 421.
            xclock = width / 2;
            yclock = height / 2;
            clocksize = (int) (0.39f * width);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null when no surface is ready; that frame is skipped but
                // still rescheduled below, and finally posts any canvas that was locked.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first leaves a single pending frame even when draw() is also called from
            // onOffsetsChanged or from a visibility post; the 20 ms delay holds the rate near 50
            // frames per second at most.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        int clocksize;
        int xclock, yclock;

        private void draw(Canvas canvas) {

            // With width 1080 and bgrScroll 100, columns 0..980 of the leading image fill x
            // 100..1080 and columns 980..1080 of the other fill the strip 0..100; at bgrScroll 0
            // that strip is empty.
            Rect toRect1 = new Rect(bgrScroll, 0, width, height);
            Rect fromRect1 = new Rect(0, 0, width - bgrScroll, height);
            Rect fromRect2 = new Rect(width - bgrScroll, 0, width, height);
            Rect toRect2 = new Rect(0, 0, bgrScroll, height);

            if (!reverseBackroundFirst) {
                canvas.drawBitmap(bgr, fromRect1, toRect1, null);
                canvas.drawBitmap(bgrReverse, fromRect2, toRect2, null);
            } else {
                canvas.drawBitmap(bgr, fromRect2, toRect2, null);
                canvas.drawBitmap(bgrReverse, fromRect1, toRect1, null);
            }

            bgrScroll += dBgrY;

            // Reached after width frames of one pixel each; the reset and the flag flip restart
            // the sweep with the mirrored image leading, or bgr again.
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }


            paint = new Paint();
            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, x + 100, y + 250, null);
            int w = canvas.getWidth();


            // Once x passes the canvas edge by more than 100 px it jumps to -160; on a 1080 px
            // canvas that happens when x exceeds 1180.
            if (x > w + 100) {
                x = -160;
            }

            x += 3;


            clock.config(xclock, yclock, clocksize, new Date(),
                    paint1, paint2, paint3, colors, displayHandSec);
            clock.draw(canvas);


            // Steps 3 degrees per frame; the frame after 360 sets 363, which is reset to 0 before
            // it is drawn.
            angle += 3;
            if (angle > 360)
                angle = 0;

            // The rotation is about the ball's center, and save/restore keeps it from turning
            // anything drawn later on this canvas.
            canvas.save();
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
                                     float yStep, int xPixels, int yPixels) {
            // The offsets are ignored and the screen is repainted at once; draw() removes the
            // queued frame before reposting, so the loop stays single.
            draw();
        }


        @Override
        public void onTouchEvent(MotionEvent event) {

            int xc = (int) event.getX();
            int yc = (int) event.getY();
            switch (event.getAction()) {

                // Only moves drag the clock: a finger inside the square of side clocksize around
                // the center becomes the new center. With center (540, 1170) and size 421, x must
                // lie in 330..750.
                case MotionEvent.ACTION_MOVE:
                    if ((xc >= (xclock - clocksize / 2)) && (xc <= (xclock + clocksize / 2)) &&
                            (yc >= (yclock - clocksize / 2)) && (yc <= (yclock + clocksize / 2))) {
                        xclock = xc;
                        yclock = yc;
                    }
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }
        }


        Bitmap bgr;
        int bgrW;
        int bgrH;
        int bgrScroll;
        int dBgrY;
        boolean reverseBackroundFirst;

        int X, Y;
        float dY;
        float acc;

        int initialY;
        Bitmap ball;
        Bitmap bmp;
        Bitmap bgrReverse;
        int angle;
        int ballW, ballH;
        private int y;
        private Paint paint;


    }

}
