/*
 * Runs a live wallpaper whose engine repaints the screen on a Handler loop about every 20 ms while
 * it is visible. Each frame draws a background that scrolls sideways, built from a screen-sized
 * bitmap and its mirror image. On top of it go two sprites drifting right, an analog clock set to
 * the current time, and a ball spinning about its own centre. onSurfaceChanged must run before
 * frames look right, because it sizes the background and places the ball and clock from the
 * surface size. Dragging inside the clock moves it, and the "displayHandSec" preference is handed
 * to the clock on every frame.
 */
package com.lornera.clocknwinterlive.clock1;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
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

public class ClockWallpaperService6 extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockWallpaperEngine();
    }
    private class ClockWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener {
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private int[] colors = new int[]{Color.RED, Color.BLUE, 0xffa2bc16};
        private boolean visible = true;
        private SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ClockWallpaperService6.this);

        private boolean displayHandSec;
        private Paint paint1;
        private Paint paint2;
        private Paint paint3;
        Bitmap img1,img2, ball, bgr, bgrReverse, bmp;
        int bgrW,bgrH,bgrScroll,dBgrY;
        private Paint paint;
        int X,Y;
        float acc,dY;
        int initialY,angle,ballW,ballH;
        private int x,y;
        private AnalogClock clock;
        int xclock, yclock, clocksize;
        private int width;
        private int height;
        /**
         * Chooses which of bgr and bgrReverse fills the large right-hand area; it flips each time
         * the scroll offset wraps.
         */
        boolean reverseBackroundFirst;
        /**
         * Starts the loop at once, before any surface exists; draw() copes with the null canvas
         * that lockCanvas can return, and width and height stay 0 until onSurfaceChanged.
         */
        public ClockWallpaperEngine() {
            prefs.registerOnSharedPreferenceChangeListener(this);
            displayHandSec = prefs.getBoolean("displayHandSec", true);
            paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setStyle(Style.STROKE);
            paint1.setStrokeWidth(8.f);

            paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Style.STROKE);
            paint2.setStrokeWidth(6.f);

            paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Style.STROKE);
            paint3.setStrokeWidth(3.f);

            img1 = BitmapFactory.decodeResource(ClockWallpaperService6.this.getResources(), R.drawable.flyingoj2);
            img2 = BitmapFactory.decodeResource(ClockWallpaperService6.this.getResources(), R.drawable.flyingoj1);
            ball = BitmapFactory.decodeResource(ClockWallpaperService6.this.getResources(), R.drawable.football);
            bgr = BitmapFactory.decodeResource(ClockWallpaperService6.this.getResources(), R.drawable.img6);
            bgrW=bgr.getWidth(); bgrH=bgr.getHeight(); bgrScroll=0; dBgrY=1;
            acc=5f; dY=0;
            initialY=300;
            angle=0; ballW=ball.getWidth(); ballH=ball.getHeight(); y=200;
            clock = new AnalogClock(getApplicationContext());
            setTouchEventsEnabled(true);
            handler.post(drawRunner);

        }

        /**
         * Showing the wallpaper restarts the loop immediately; hiding it drops the queued frame,
         * and draw() will not requeue while visible is false.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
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
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
            x=width;
            Matrix m = new Matrix();
            m.setScale(-1, 1);

            // scale the background to the screen and keep a mirrored copy for seamless scrolling
            bgr=Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(ClockWallpaperService6.this.getResources(), R.drawable.img6), width, height, true);
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);
            // The ball is centred horizontally with its top 200 px above the bottom, and the clock
            // is recentred mid-screen, which discards any position set by dragging.
            X=width/2-ballW/2; Y=height-200;
            xclock=width/2; yclock=height/2;

            clocksize=(int)(width*0.39f);
        }
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                // A null canvas skips the drawing, but the next frame is still scheduled below.
                c = holder.lockCanvas();
                if (c != null) {

                    draw(c);
                }
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
            // Clearing the queue first keeps only one pending frame when draw() is also called
            // from onOffsetsChanged; without it each such call would start another 20 ms chain.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 20);
            }
        }

        private void draw(Canvas c) {

            // With width 1080 and bgrScroll 100, columns 0-979 of the first bitmap land at
            // 100-1079, and columns 980-1079 of the second fill 0-99. The seam matches because
            // column 1079 of bgrReverse is column 0 of bgr.
            Rect from1 = new Rect(0,0,width-bgrScroll,height); // Rect to load the portion of original Bitmap
            Rect to1 = new Rect(bgrScroll,0,width,height); // Rect to write the loaded portion of original Bitmap
            Rect from2 = new Rect(width-bgrScroll,0,width,height); // Rect to load the portion of original Bitmap
            Rect to2 = new Rect(0,0,bgrScroll,height); // Rect to write the loaded portion of original Bitmap

            if(!reverseBackroundFirst) {
                c.drawBitmap(bgr, from1, to1, null);
                c.drawBitmap(bgrReverse, from2, to2, null);
            }
            else
            {
                c.drawBitmap(bgr, from2, to2, null);
                c.drawBitmap(bgrReverse, from1, to1, null);
            }



            bgrScroll +=dBgrY;

            // The last frame before the wrap showed the second bitmap across almost the whole left
            // strip; resetting to 0 and flipping draws that same bitmap full-screen, one pixel
            // further on, so nothing jumps.
            if(bgrScroll>=width)
            {
                bgrScroll=0;
                reverseBackroundFirst = !reverseBackroundFirst;

            }

            paint=new Paint();
            c.drawBitmap(img1,x,y,null);
            c.drawBitmap(img2,x+100,y+250,null);
            int cWidth= c.getWidth();

            // With a 1080 px canvas the sprites start at x = 1080, pass 1180 after 34 steps of 3
            // (1182), jump to -160 and advance to -157 in the same frame.
            if (x > cWidth+100) {
                x = -160;
            }
            x+=3;
            // A fresh Date each frame keeps the hands on system time, and the current drag
            // position and displayHandSec are passed along with it.
            clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3,
                    colors, displayHandSec);
            clock.draw(c);

            // Three degrees per frame; 360 is kept, and 363 resets to 0.
            angle+=3;
            if(angle>360)
            {
                angle=0;
            }

            c.save();
            c.rotate(angle,X+ ballW/2, Y + ballH/2);
            c.drawBitmap(ball, X, Y,null);
            c.restore();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            draw();
        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            int xc = (int) event.getX() ;
            int yc = (int) event.getY() ;
            int what = event.getAction() ;
            switch(what) {
                case MotionEvent.ACTION_MOVE :

                    // drag the clock when the touch is inside its bounds
                    if (xc >= xclock-clocksize/2 && xc <= xclock+clocksize/2) {
                        // For clocksize 421 centred at (540, 960), the hit square is 330..750 by
                        // 750..1170, using 421/2 = 210. Each move recentres the clock under the
                        // finger, so a steady drag stays inside.
                        if (yc >= yclock-clocksize/2 && yc <= yclock+clocksize/2) {
                            xclock = xc;
                            yclock = yc;
                        }
                    }
                    break ;
            }
        }
        /**
         * Only this key is read, with the same default of true; the next frame picks up the new
         * value.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            if ("displayHandSec".equals(key))
                displayHandSec = sharedPreferences.getBoolean("displayHandSec",
                        true);
        }
    }
}
