/*
 * Runs a live wallpaper that repaints about every 20 ms: a background, decoded from the img4
 * drawable, scrolls right one pixel per frame with its mirror filling the gap, two images fly
 * across, an analog clock sits where the user drags it, and a ball spins near the bottom. The
 * service only creates the inner engine. The engine's constructor loads bitmaps and posts the
 * first frame, and onSurfaceChanged sizes the background and places the ball and clock. draw()
 * paints and reposts itself while visible, and the "displayHandSec" preference is kept in a flag
 * passed to the clock each frame.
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

public class ClockWallpaperService4 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Top-left of the ball bitmap, set in onSurfaceChanged: centred horizontally and 200 px
         * above the bottom edge.
         */
        int X, Y;
        /**
         * Set in onSurfaceChanged to 39% of the surface width, truncated; width 1080 gives
         * (int)421.2 = 421. Half of it is the reach of the drag test in onTouchEvent.
         */
        int clocksize;       //How large should the clock be relative to the available screen area?
        /**
         * Start at the surface centre and follow drags in onTouchEvent; every onSurfaceChanged
         * puts the clock back in the centre.
         */
        int xclock, yclock;   //At which (x,y) coordinates should the clock be drawn?


        private final Handler handler = new Handler();   //The Handler for this Engine

        // The Runnable will call the method draw()
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        // Default colors
        private int[] colors = {
                Color.RED, Color.BLUE, 0xffa2bc16
        };

        /**
         * draw() reposts only while this is true, so clearing it in onVisibilityChanged or
         * onSurfaceDestroyed ends the loop after the current frame.
         */
        private boolean visible = true;   //Helps us manage the state of the Handler
        private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ClockWallpaperService4.this);

        private boolean displayHandSec;  // Should we show the second hand on the clock?

        private Paint paint1;
        private Paint paint2;
        private Paint paint3;
        /**
         * img1 and img2 fly across, ball spins, bgr is the background (scaled to the surface from
         * onSurfaceChanged on) and bgrReverse is its mirror.
         */
        Bitmap bmp, img1, img2, ball, bgr, bgrReverse;
        /**
         * Left edge of img1, with img2 drawn 100 px right and 250 px lower; starts at width and
         * grows by 3 per frame.
         */
        int x;
        /**
         * bgrScroll is how far right the background is shifted, from 0 up to width - 1, growing by
         * dBgrY (1) each frame.
         */
        int bgrW, bgrH, bgrScroll;
        int dBgrY;
        float acc, dY;
        int initialY;
        int angle, ballW, ballH;
        private int width, height, y;
        private Paint paint;

        /**
         * Picks which of bgr and its mirror fills the larger right part; it flips each time
         * bgrScroll wraps, so the two alternate.
         */
        boolean reverseBackroundFirst;

        private AnalogClock clock;

        /**
         * Builds the three stroke paints (8, 6 and 3 px), decodes the bitmaps, reads the flag and
         * posts the first frame; sizes wait for onSurfaceChanged.
         */
        public ClockWallpaperEngine() {
            super();
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);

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
            ball=BitmapFactory.decodeResource(getResources(),R.drawable.football);
            bgr=BitmapFactory.decodeResource(getResources(),R.drawable.img4);
         bgrW=bgr.getWidth();
            bgrH=bgr.getHeight();
            bgrScroll=0;
            dBgrY=1;
            acc=5f; dY=0.0f; initialY=300; angle=0;
            ballW=ball.getWidth();
            ballH=ball.getHeight();
            y = 200;
            clock = new AnalogClock(getApplicationContext());

            // Without this the engine gets no touch events and the clock cannot be dragged.
            setTouchEventsEnabled(true);
            //call the draw method for the first time -- it will re-schedule itself automatically in 20 milliseconds
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // A post while a run is already pending leaves two queued; the first draw() removes
            // the other before reposting, so one loop remains.
            if (visible) {
                handler.post(drawRunner);
            } else {  //user clicked home button to choose another application:  pause the Runnable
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
            //stop the Runnable
            this.visible = false;
            // The preference listener registered in the constructor is dropped here, and
            // registered again in onSurfaceCreated.
            handler.removeCallbacks(drawRunner);
            //stop listening for changes from the menu options!
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            //store the dimensions for later use (e.g., when drawing the clock)
            this.width = width;
            this.height = height;

            //pass along the call up the chain
            super.onSurfaceChanged(holder, format, width, height);

      // The flying images start at the right edge, leave the screen, and come back in from the
      // left once x passes width + 100.
      x=width;
            // bgr is replaced with the decoded resource scaled to the surface, never a rescaled
            // copy. bgrReverse is its horizontal mirror, needed for the wrap in
            // draw(Canvas).
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),R.drawable.img4), width,height, true);
            Matrix flipHorizontalMatrix = new Matrix();
            flipHorizontalMatrix.setScale(-1, 1);
            // Scale -1 on x mirrors the bitmap; column i of bgrReverse is column width-1-i of bgr.
            bgrReverse = Bitmap.createBitmap(bgr,0,0,width,height, flipHorizontalMatrix, true);

            X = width / 2 - ballW / 2;
            Y = height - 200;
            xclock = width / 2;
            yclock = height / 2;
            clocksize=(int)(width*0.39f);

        }

        /**
         * Paints one frame and schedules the next; the finally block posts a locked canvas even if
         * painting throws.
         */
        private void draw() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                // A null canvas means none could be locked; the frame is skipped but the loop
                // still reposts.
                if (canvas != null) {
                    draw(canvas);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Clearing first keeps one pending run, even when draw() is called directly from
            // onOffsetsChanged.
            handler.removeCallbacks(drawRunner);  //These two lines reschedule the drawing
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas canvas) {
            // With width 1080 and bgrScroll 100, bgr columns 0–980 land at 100–1080 and mirror
            // columns 980–1080 at 0–100. The mirror's last column equals bgr's first, so the seam
            // matches; at bgrScroll 0 the second pair of rects is empty.
            Rect mSrcRect = new Rect(0,0, width-bgrScroll, height);
            Rect mDestRect = new Rect(bgrScroll,0, width,height);
            Rect rsrc = new Rect(width-bgrScroll,0, width, height);
            Rect rdst = new Rect(0,0, bgrScroll, height);

            if(!reverseBackroundFirst) {
                canvas.drawBitmap(bgr, mSrcRect, mDestRect, null);
                canvas.drawBitmap(bgrReverse, rsrc, rdst, null);
            }
            else {
                canvas.drawBitmap(bgr, rsrc, rdst, null);
                canvas.drawBitmap(bgrReverse, mSrcRect, mDestRect, null);
            }

            // On reaching width the shift wraps to 0 and the roles swap, which continues the
            // rightward motion by exactly one pixel with no jump.
            bgrScroll+=dBgrY;
            if(bgrScroll>=width)
            {
                bgrScroll=0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }

        paint = new Paint();
        canvas.drawBitmap(img1, x, y, null);
        canvas.drawBitmap(img2, x+100, y+250, null);
        int w = canvas.getWidth() + 100;
        // With width 1080, x runs up to 1182, which is over 1180, so it resets to -160 and then
        // becomes -157.
        if (x> w)
            x = -160;
        x += 3;

        // Reconfigured each frame with the current time, so a drag or a preference change shows on
        // the next frame.
        clock.config(xclock, yclock, clocksize,new Date(), paint1,paint2,paint3, colors, displayHandSec);
        clock.draw(canvas);


            // Drawn angles go 3, 6 … 360, then 363 resets to 0: 3° per frame about the ball's
            // centre.
            angle += 3;
            if(angle > 360) angle=0;
            // restore undoes the rotation, so anything drawn later on this canvas is not turned.
            canvas.save();
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);

            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {

            // Repaints right away when the home screen scrolls; the offsets themselves are not
            // used.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A move inside the square of side clocksize around the clock centre recentres the
            // clock on the finger. With centre 540 and clocksize 421, x from 330 to 750 counts. A
            // finger moving more than half the size between events leaves the square and drops the
            // clock.
            int xc = (int) event.getX();
            int yc = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if(xc >= (xclock-clocksize/2) && xc <= (xclock+clocksize/2))
                    {
                        if(yc >= (yclock-clocksize/2) && yc <= (yclock+clocksize/2))
                        {
                            xclock=xc; yclock=yc;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored; default true matches the reads in the constructor and
            // onSurfaceCreated.
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }
        }

    }
}
