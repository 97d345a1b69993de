/*
 * Animates a live wallpaper: a background that slides right one pixel per frame with a mirrored
 * copy filling the gap, two bitmaps flying left to right, an analog clock, and a spinning ball
 * near the bottom. A Handler runs draw() about every 20 ms while the engine is visible. Each frame
 * locks the surface canvas, paints every layer through draw(Canvas), advances the scroll, flight
 * and rotation counters, and reposts itself. onSurfaceChanged rebuilds the surface-sized bitmaps
 * and resets positions from the new size, and draw(Canvas) depends on those values. Touch drags
 * move the clock, and the "displayHandSec" preference is passed to the clock on every frame.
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

/**
 * ClockWallpaperService is an extension of WallpaperService that creates a
 * WallpaperService.Engine which serves as a callback for related wallpaper
 * events.
 */
public class ClockWallpaperService8 extends WallpaperService {


    /**
     * Each call yields a separate engine with its own handler, bitmaps and animation state.
     */
    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    /*
     * ClockWallpaperEngine is a private class since it should not be used elsewhere.
     */
    private class ClockWallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Bound to the looper of the thread that constructs the engine, so every frame runs on
         * that thread.
         */
        private final Handler handler = new Handler();

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * X and Y are the ball's top-left corner, xclock and yclock the clock centre, and
         * clocksize the side of the square that accepts drags; onSurfaceChanged sets all of them.
         */
        int X,Y,xclock,yclock,clocksize;
        Bitmap bmp;
        Bitmap bgrReverse;
        private Paint paint;
        private int[] colors = new int[] { Color.RED, Color.BLUE, 0xffa2bc16 };
        private boolean visible = true;
        private SharedPreferences prefs;
        private boolean displayHandSec;
        private Paint paint1;
        private Paint paint2;
        private Paint paint3;
        Bitmap img1;
        Bitmap img2;
        Bitmap ball;
        Bitmap bgr;
        /**
         * bgrScroll is the current right shift of the background in pixels, kept in 0..width-1,
         * and dBgrY is added to it each frame.
         */
        int bgrW,bgrH,bgrScroll,dBgrY;
        float acc;
        float dY;
        int initialY;
        int angle;
        int ballW,ballH;
        private int x;
        private int y;
        private AnalogClock clock;
        /**
         * When false, the plain background shifts right and the mirror fills the left gap; the
         * roles swap each time the scroll wraps.
         */
        boolean reverseBackroundFirst;


        public ClockWallpaperEngine() {
            prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService8.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);

            // initialize paints ...
            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(8.0f);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(6.0f);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(3.0f);


            img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img8);

            bgrW = bgr.getWidth();
            bgrH = bgr.getHeight();
            bgrScroll = 0;
            dBgrY = 1;



            acc = 5;
            dY = 0;
            initialY = 300;
            angle=0;
            ballW = ball.getWidth();
            ballH = ball.getHeight();

            y = 200;
            clock = new AnalogClock(getApplicationContext());

            // Without this, onTouchEvent gets no drags and the clock cannot be moved.
            setTouchEventsEnabled(true);
            // ... and launch the background task :
            handler.post(drawRunner);
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Restarts the loop at once; draw() clears any other queued run before reposting,
                // so only one loop stays active.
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
            // Clearing the flag stops a draw already in progress from reposting itself after the
            // callbacks are removed.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private int width;

        private int height;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            this.width = width;
            this.height = height;

            super.onSurfaceChanged(holder, format, width, height);
            // Starts the flying bitmaps at the right edge, from where draw(Canvas) moves them 3 px
            // per frame.
            x=width;

            // Scales the decoded resource, not the previous surface-sized copy. The scroll rects in
            // draw(Canvas) need both bitmaps to be exactly width x height.
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img8), width,  height, true);
            /* make a mirrored copy of the background */
            Matrix matrix = new Matrix();
            matrix.setScale(-1f, 1f);
            // Scale -1 on x flips the background horizontally, so the pixels on either side of the
            // seam between the two copies match.
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix , true);
            // Centres the ball horizontally with its top 200 px above the bottom edge.
            X=width/2-ballW/2;
            Y=height-200;
            // A new surface size puts the clock back in the middle, dropping any dragged position.
            xclock=width/2;
            yclock=height/2;
            // For example, a 1080 px wide surface gives 421 px.
            clocksize=(int)(width*0.39f);



        }



        private void draw() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // May return null when the surface is not ready; the frame is then skipped but
                // still rescheduled.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    // In finally so the canvas is released even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removing first stops extra calls, such as from onOffsetsChanged, from starting a
            // second parallel loop.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                // Waits 20 ms after each frame's drawing, so the rate is at most about 50 frames
                // per second.
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas canvas) {
            // With width 1080 and bgrScroll 300, columns 0..780 of the first bitmap fill x
            // 300..1080, and columns 780..1080 of the second fill the 300 px gap at the left.
            Rect fromRect1, toRect1, fromRect2, toRect2;
            fromRect1 = new Rect(0, 0, width - bgrScroll, height);
            toRect1 = new Rect(bgrScroll, 0, width, height);
            fromRect2 = new Rect(width - bgrScroll, 0, width, height);
            toRect2 = new Rect(0, 0, bgrScroll, height);

            // Both branches use the same rects; only which bitmap takes the shifted slot changes.
            if (!reverseBackroundFirst) {
                canvas.drawBitmap(bgr, fromRect1, toRect1, null);
                canvas.drawBitmap(bgrReverse, fromRect2, toRect2, null);
            } else {
                canvas.drawBitmap(bgr, fromRect2, toRect2, null);
                canvas.drawBitmap(bgrReverse, fromRect1, toRect1, null);
            }

            bgrScroll += dBgrY;
            // At 1 px per frame a full cycle on a 1080 px screen takes 1080 frames, at least about
            // 22 s.
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

            paint = new Paint();
            canvas.drawBitmap(img1, x, y,null);
            canvas.drawBitmap(img2, x+100, y+250,null);
            // The wrap test runs before the 3 px step, so on a 1080 px canvas x climbs from 1080
            // to 1182, then wraps to -160 and moves on to -157.
            int cWidth = canvas.getWidth();
            //Boundary of movement
            if(x>cWidth+100) x=-160;
            //Motion
            x=x+3;



            //Draw clock
            clock.config(xclock, yclock, clocksize, new Date(),
                    paint1, paint2, paint3, colors, displayHandSec);
            // The clock is configured again each frame with the current time, position and size,
            // so drags and preference changes show on the next frame.
            clock.draw(canvas);

            // Steps 3 degrees per frame, and 363 wraps to 0, so one turn takes 121 frames.
            angle=angle+3;
            if(angle>360) angle=0;
            // save and restore confine the rotation about the ball's centre to the ball alone.
            canvas.save();
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            // The offsets are not read; the call only forces an immediate frame, and draw() then
            // reposts the loop.
            draw();
        }


@Override
public void onTouchEvent(MotionEvent event) {
    int xc = (int)event.getX();
    int yc = (int)event.getY();
    switch (event.getAction()) {

            // A move counts only inside the square of side clocksize around the clock centre, and
            // the centre then jumps to the finger; with clocksize 421 the finger must be within
            // 210 px on each axis.
            case MotionEvent.ACTION_MOVE:
                    //Move clock when dragged inside its bounds
                    if(xc>=(xclock-(clocksize/2))&& xc<=(xclock+(clocksize/2))&& yc>=(yclock-(clocksize/2))&& yc<=(yclock+(clocksize/2))){
                            xclock=xc;
                            yclock=yc;
                        }
                    break;
            case MotionEvent.ACTION_UP:
                    break;
            case MotionEvent.ACTION_DOWN:
                    break;
    }
}

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Other keys are ignored, and the new value reaches the clock at its next config call.
            if ("displayHandSec".equals(key))
                displayHandSec = sharedPreferences.getBoolean("displayHandSec",
                        true);
        }

    }
}
