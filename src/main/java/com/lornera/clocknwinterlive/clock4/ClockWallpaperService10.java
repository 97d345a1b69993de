/*
 * Runs a live wallpaper that, while visible, repaints about every 20 ms. Each frame shows a
 * background sliding right and looping through a mirrored copy, two images crossing left to right,
 * a ball spinning near the bottom, and an AnalogClock the user can drag. The engine constructor
 * loads preferences and bitmaps and posts the first frame. onSurfaceChanged fits the background,
 * ball and clock to the surface size. draw() then re-posts itself through a Handler until the
 * wallpaper is hidden or its surface is destroyed, and displayHandSec is kept current by the
 * engine's listener.
 */
package com.lornera.clocknwinterlive.clock4;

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

public class ClockWallpaperService10 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private int[] colors = {Color.RED, Color.BLUE, 0xffa2bc16};
        private boolean visible = true;
        private SharedPreferences prefs;
        private boolean displayHandSec;
        private Paint paint1, paint2, paint3;


        Bitmap img1, img2, ball, bgr;
        int bgrW, bgrH;
        int bgrScroll;
        int dBgrY;

        float acc;
        float dY;

        int initialY;
        int X, Y;
        int angle;
        int ballW, ballH;

        private int width, height;
        private int x, y;
        int clocksize;

        int xclock, yclock;

        private AnalogClock clock;

        private Paint paint;

        Bitmap bmp, bgrReverse;
        boolean reverseBackroundFirst;

        public ClockWallpaperEngine() {
            prefs = PreferenceManager.getDefaultSharedPreferences(
                    ClockWallpaperService10.this);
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

            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img10);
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
            // Starts the loop at once; if no surface is ready, lockCanvas gives no canvas, nothing
            // is painted, and draw() still schedules the next try.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The flag also stops draw() from re-posting, so hiding ends the loop even if a frame
            // is running.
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
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            // The flying images start at the right edge and move right, so they stay off screen
            // for about 34 frames (101 px at 3 px per frame) before wrapping in from the left.
            x = width;
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img10), width, height, true);
            Matrix matrix = new Matrix();
            // Scaling x by -1 mirrors left to right, so the mirror's right edge equals bgr's left
            // edge and the two meet without a seam.
            matrix.setScale(-1, 1);
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix, true);

            X = width / 2 - ballW / 2;
            Y = height - 200;

            xclock = width / 2;
            yclock = height / 2;
            // 39% of the width, e.g. 421 px on a 1080 px surface.
            clocksize = (int) (width * 0.39f);

        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    draw(c);
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Dropping any pending runner before posting keeps at most one frame queued, even when
            // draw() is also called from onOffsetsChanged.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas canvas) {
            // Source and destination pairs for the slide: with width 1080 and bgrScroll 100,
            // columns 0 to 980 of one image go to screen 100 to 1080, and columns 980 to 1080 of
            // the other fill screen 0 to 100.
            Rect [] rect=new Rect[4];
            rect[0]=new Rect(0,0,width-bgrScroll,height);
            rect[1]=new Rect(bgrScroll,0,width,height);
            rect[2]=new Rect(width-bgrScroll,0,width,height);
            rect[3]=new Rect(0,0,bgrScroll,height);

            // Both branches use the same rect pairs and only swap which bitmap fills which, so
            // after a wrap the bitmap that had slid in from the left becomes the one sliding out
            // on the right.
            if(!reverseBackroundFirst){
                canvas.drawBitmap(bgr,rect[0],rect[1],null);
                canvas.drawBitmap(bgrReverse,rect[2],rect[3],null);
            }else{
                canvas.drawBitmap(bgr,rect[2],rect[3],null);
                canvas.drawBitmap(bgrReverse,rect[0],rect[1],null);
            }


            // With dBgrY 1, a full slide takes width frames, e.g. 1080 frames, at least 21.6 s at
            // the 20 ms delay. The reset happens after drawing, so bgrScroll is only ever drawn
            // from 0 to width - 1.
            bgrScroll += dBgrY;
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }



            paint = new Paint();

            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, x + 100, y + 250, null);

            int screenwidth = canvas.getWidth();
            // Once x is more than 100 px past the right edge, it jumps to -160, and the step below
            // makes it -157.
            if (x > screenwidth + 100) {
                x = -160;
            }
            x += 3;

            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);
            clock.draw(canvas);
            // Angle runs 3, 6, up to 360, then 363 resets it to 0, so the ball turns 3 degrees per
            // frame.
            angle += 3;
            if (angle > 360) {
                angle = 0;
            }
            canvas.save();
            canvas.rotate(angle, X + ballW / 2,
                    Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
                                     float yStep, int xPixels, int yPixels) {
            // Repaints at once; draw() clears the pending runner first, so this does not start a
            // second loop.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int xc = (int)(event.getX());
            int yc = (int)(event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Drags only while the touch stays inside the square of side clocksize around
                    // the clock's center. With center (540, 960) and clocksize 421, touches at x
                    // 330 to 750 and y 750 to 1170 move it. A finger that leaves the square stops
                    // pulling.
                    if (xc >= xclock - clocksize / 2 && xc <= (xclock + clocksize / 2) && yc >= yclock - clocksize / 2 && yc <= yclock + clocksize / 2) {
                        xclock = xc;
                        yclock = yc;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Other keys are ignored; the default true matches the one used in the constructor.
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean(
                        "displayHandSec", true);
            }
        }

    }
}
