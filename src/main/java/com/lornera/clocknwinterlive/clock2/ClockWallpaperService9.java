/*
 * Animates a live wallpaper on a Handler loop that repaints about every 20 ms while shown. Each
 * frame draws a background sliding to the right, made of one image and its left-right mirror, then
 * two drifting sprites, an analog clock set to now, and a rotating ball. onSurfaceChanged fixes
 * the sizes and positions the frame code relies on: it scales the background and places the clock
 * and ball. Touch moves inside the clock drag it. "displayHandSec" is read at start, on each new
 * surface and on change, and is handed to the clock every frame.
 */
package com.lornera.clocknwinterlive.clock2;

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
 * Every onCreateEngine call makes a separate engine, each with its own positions and bitmaps.
 */
public class ClockWallpaperService9 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }

    private class ClockWallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        private final Handler handler = new Handler();
        /**
         * Posted by the constructor, by onVisibilityChanged and by draw() itself, which chains one
         * frame to the next.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private int width;
        private int height;
        private int x;
        private int y;
        int yclock;
        int clocksize;

        private Paint paint;
        private int[] colors = new int[] { Color.RED, Color.BLUE, 0xFFA2BC16 };

        /**
         * True from the start, so the constructor's first frame already schedules the next.
         */
        private boolean visible = true;

        private SharedPreferences prefs;
        private Paint paint1, paint2, paint3;
        private boolean displayHandSec;

        // scrolling background
        int xclock, X, Y;
        private AnalogClock clock;
        Bitmap img1, img2, ball, bgr;
        /**
         * bgrScroll counts pixels of background shift; dBgrY, 1 here, is added per frame.
         */
        int bgrW, bgrH, bgrScroll, dBgrY;
        float acc, dY;
        int initialY, angle, ballW, ballH;
        Bitmap bmp;
        Bitmap bgrReverse;
        boolean reverseBackroundFirst;


        public ClockWallpaperEngine(){

            prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService9.this);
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
            // Replaced in onSurfaceChanged by a decode scaled to the surface size.
            bgr = BitmapFactory.decodeResource(getResources(),R.drawable.img9);
            bgrW=bgr.getWidth();
            bgrH=bgr.getHeight();
            bgrScroll=0;
            dBgrY=1;

            acc=5; dY=0;
            initialY=300;
            angle = 0;
            ballW=ball.getWidth();
            ballH=ball.getHeight();

            y=200;
            clock = new AnalogClock(getApplicationContext());
            setTouchEventsEnabled(true);
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stops the loop when hidden and restarts it when shown; the removeCallbacks in draw()
            // prevents two loops running at once.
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
            // A false flag makes draw() paint once without rescheduling if it is called after this
            // point.
            visible = false;
            handler.removeCallbacks(drawRunner);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            // Sprites begin at the right edge and move right before wrapping. With width 720, x
            // runs from 720 until it passes 820, then restarts at -160.
            x = width;
            // scrolling background and its mirrored copy
            bgr= Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),R.drawable.img9), width, height, true);
            // The Rects in draw(Canvas) assume bgr is exactly width by height, which the scaled
            // decode just ensured. Scaling x by -1 flips it, giving a mirrored bitmap of the same
            // size.
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix, true);
            X = (width/2) - (ballW/2);
            Y = height-200;
            xclock = width/2;
            yclock = height/2;
            // 39% of width; a 720 px surface gives a clock size of 280.
            clocksize = (int)(width*0.39f);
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
            // Dropping any queued frame first means an extra draw() call does not double the frame
            // rate.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas canvas) {
            // scrolling background
            Rect src1 = new Rect(0, 0, this.width-bgrScroll, height);
            // For width w and shift s, one image's columns 0 to w-s are drawn at s to w, and the
            // other's columns w-s to w at 0 to s. With w 720 and s 300: 0-420 goes to 300-720, and
            // 420-720 goes to 0-300. Mirrored edges meet at the join.
            Rect dst1 = new Rect(bgrScroll, 0, this.width, height);

            Rect src2 = new Rect(this.width-bgrScroll, 0, this.width, height);
            Rect dst2 = new Rect(0, 0, bgrScroll, height);

            if (!reverseBackroundFirst){
                canvas.drawBitmap(bgr, src1, dst1, null);
                canvas.drawBitmap(bgrReverse, src2, dst2, null);
            }
            else{
                canvas.drawBitmap(bgr, src2, dst2, null);
                canvas.drawBitmap(bgrReverse, src1, dst1, null);
            }

            bgrScroll+=dBgrY;
            // When s reaches the width, the image on the left fills the screen. Setting s to 0 and
            // swapping which image comes first shows it whole, with no jump.
            if(bgrScroll >= this.width){
                bgrScroll=0;
                reverseBackroundFirst = reverseBackroundFirst?false:true;
            }
            paint = new Paint();

            canvas.drawBitmap(img1, x, y, null);
            canvas.drawBitmap(img2, x+100, y+250, null);

            int W=canvas.getWidth();
            // The wrap compares with the canvas width. img2 always sits 100 px right of img1 and
            // 250 px below it, so the two wrap at the same frame.
            if (x>W+100)
                x=-160;
            x+=3;

            // A fresh Date and the current drag position and preference go to the clock before
            // each draw.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);
            clock.draw(canvas);

            // Adds 3 degrees per frame and resets to 0 once past 360, so each full turn is 121
            // frames.
            angle+=3;
            if (angle>360) angle=0;
            canvas.save();
            canvas.rotate(angle, X+ballW/2, Y+ballH/2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Home-screen scrolling triggers an immediate frame; draw() reschedules the loop while
            // the wallpaper is visible.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int xc = (int)event.getX();
            int yc = (int)event.getY();
            switch(event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    // The finger must be within half of clocksize of the centre on both axes; the
                    // centre then follows it. Size 280 at centre (360, 640) accepts x 220-500 and
                    // y 500-780.
                    if(xc>=xclock-clocksize/2&&xc<=xclock+clocksize/2&&yc>=yclock-clocksize/2&&yc<=yclock+clocksize/2){
                        xclock=xc;yclock=yc;
                    }

                    break;
                default: break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            if ("displayHandSec".equals(key)) {
                displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
            }
        }
    }
}
