/*
 * Renders an animated live wallpaper: a background scrolling right that alternates with its mirror
 * image, two images flying across the screen, an analog clock the user can drag, and a spinning
 * ball near the bottom. The service creates one engine per wallpaper instance. The engine's
 * constructor loads bitmaps and paints and posts the first frame. onSurfaceChanged sizes the
 * background and places the clock and ball, and draw() repaints and then reschedules itself every
 * 20 ms while visible. A shared preference switches the second hand, read at creation, on each new
 * surface and on every change.
 */
package com.lornera.clocknwinterlive.clock5;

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

public class ClockWallpaperService9 extends WallpaperService {

        private class ClockWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener {

                /**
                 * Runs drawRunner on the engine's thread; draw() and the lifecycle methods remove
                 * pending runs so that at most one frame stays queued.
                 */
                private final Handler handler = new Handler();

                private final Runnable drawRunner = new Runnable() {
                        @Override
                        public void run() {
                                draw();
                        }
                };
    private int[] colors = {Color.RED, Color.BLUE, 0xffa2bc16};
                /**
                 * Starts true so the frame posted by the constructor keeps rescheduling before
                 * onVisibilityChanged is first called.
                 */
                private boolean visible = true;

                private SharedPreferences prefs;
		private boolean displayHandSec;

		private Paint paint;
		private Paint paint1;
		private Paint paint2;
		private Paint paint3;
		private AnalogClock clock;
		private int width, height;
		
		Bitmap img1, img2,ball,bgr;
		private int x, y;
		//su kien cuon man hinh
		int bgrW,bgrH,bgrScroll,dBgrY;
		boolean reverseBackroundFirst;
		Bitmap bgrReverse;
		//cuon bong
		 float acc, dY;
		  int initialY, angle, ballW, ballH;
		  /**
		   * Clock centre and side length, set from the surface size and moved by dragging.
		   */
		  int xclock,yclock,clocksize;
		  int X,Y;
                public ClockWallpaperEngine() {
                        prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService9.this);
                        prefs.registerOnSharedPreferenceChangeListener(this);
                        // Defaults to true when the key has never been saved.
                        this.displayHandSec = prefs.getBoolean("displayHandSec", true);
                                // Three stroke paints of widths 8, 6 and 3, handed to the clock on
                                // every frame.
                                paint1 = new Paint();
                                paint1.setAntiAlias(true);
                                paint1.setStyle(Style.STROKE);
                                paint1.setStrokeWidth(8);
					
					
						paint2 = new Paint();
						paint2.setAntiAlias(true);
						paint2.setStyle(Style.STROKE);
						paint2.setStrokeWidth(6);
					
					
						paint3 = new Paint();
						paint3.setAntiAlias(true);
						paint3.setStyle(Style.STROKE);
						paint3.setStrokeWidth(3);
					img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
					img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
		//quau bong
					ball=BitmapFactory.decodeResource(getResources(), R.drawable.football);
		//background dong
					bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img9);
					bgrW=bgr.getWidth(); bgrH=bgr.getHeight();
					bgrScroll=0; dBgrY=1;
		//cuon bong
					 acc = 5f; dY = 0f; initialY = 300; angle = 0;
					 ballW = ball.getWidth(); ballH = ball.getHeight();
					 y=200;
					clock = new AnalogClock(getApplicationContext());
                        setTouchEventsEnabled(true);
                        // This first frame can come before any surface exists; draw() then skips
                        // painting because lockCanvas gives null, but it still reschedules.
                        handler.post(drawRunner);
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                        // Stopping the loop while hidden saves work, and showing the wallpaper
                        // again restarts it.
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
                        // Clearing visible stops a draw() already running from posting another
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
                x=width;
                // The source rects above are in surface coordinates, so bgr must be exactly width
                // by height. Each surface change scales the decoded resource afresh.
                bgr = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.img9), width, height, true);
                Matrix matrix = new Matrix();
                // A scale of -1 on x mirrors the bitmap, so bgrReverse is bgr flipped left to
                // right at the same size.
                matrix.setScale(-1,1);
                bgrReverse = Bitmap.createBitmap(bgr,0,0,width,height,matrix,true);
                // Centres the ball horizontally, with its top edge 200 px above the bottom.
                X = width/2 - ballW/2;
                Y = height-200;
                
                xclock=width/2;
                yclock=height/2;
                // For example, a width of 1080 gives a clock centred at (540, height/2) with a
                // side of 421.
                clocksize=(int)(0.39f*width);
                }
 

                private void draw() {
                        SurfaceHolder holder = getSurfaceHolder();
                        Canvas canvas = null;
                        try {
                                canvas = holder.lockCanvas();
                                if (canvas != null)
                                        draw(canvas);
                        } finally {
                                if (canvas != null)
                                        holder.unlockCanvasAndPost(canvas);
                        }
                        // Removing first keeps extra runners out of the queue when
                        // onOffsetsChanged also calls draw().
                        handler.removeCallbacks(drawRunner);
                        if (visible) {
                                handler.postDelayed(drawRunner, 20);
                        }
                }

		private void draw(Canvas canvas) {
			// With a width of 1080 and bgrScroll at 100, columns 0 to 980 of one bitmap fill x 100
			// to 1080, and the last 100 columns of the other fill x 0 to 100. bgrReverse's last
			// column equals bgr's first, so the seam matches.
			Rect src1 = new Rect(0, 0, width-bgrScroll, height),
				dst1 = new Rect(bgrScroll, 0, width, height),
				src2 = new Rect(width-bgrScroll, 0, width, height),
				dst2 = new Rect(0, 0, bgrScroll, height);
			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr,src1,dst1,null);
				canvas.drawBitmap(bgrReverse,src2,dst2,null);
			}
			else {
				canvas.drawBitmap(bgr,src2,dst2,null);
				canvas.drawBitmap(bgrReverse,src1,dst1,null);
			}
			// The image moves 1 px per frame; when the seam reaches the right edge, the offset
			// resets and the two bitmaps swap roles.
			if ((bgrScroll+=dBgrY) >= width) {
				bgrScroll=0;
				reverseBackroundFirst=!reverseBackroundFirst;
			}
			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x+100, y+250, null);
			int cwidth=canvas.getWidth();
			// x starts at the surface width and gains 3 px per frame; past the canvas width plus
			// 100 it wraps to -160, so both images re-enter from the left.
			if(x>(cwidth+100)){ x=-160;}
			x=x+3;

			// The current time is passed in again on each frame.
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);
			clock.draw(canvas);
		    // At 3 degrees per frame, one turn takes 120 frames, at least 2.4 s with the 20 ms
		    // delay.
		    angle+=3; if(angle>360) angle=0;
		    // save and restore keep the rotation to the ball alone.
		    canvas.save();
		     canvas.rotate(angle,X+ballW/2, Y+ballH/2);
		     canvas.drawBitmap(ball,X,Y,null);
		     canvas.restore();
			
		}

                @Override
                public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                int xPixelOffset, int yPixelOffset) {
                        // Redraws at once when the home screen scrolls; draw() then reschedules
                        // the regular loop.
                        draw();
                }
        
                @Override
                public void onTouchEvent(MotionEvent event) {
                        int xc = (int) event.getX();
                        int yc = (int) event.getY();
			switch(event.getAction()) {
				// Only moves are handled. For a clock at (540, 960) with a side of 421, a touch at
				// (700, 1000) is inside, since 700 ≤ 750, and the centre jumps to the finger.
				case MotionEvent.ACTION_MOVE:
						// drag the clock when the touch is inside its bounds
						if (xc >= xclock-clocksize/2 && xc <= xclock+clocksize/2 && yc >= yclock-clocksize/2 && yc <= yclock+clocksize/2) {
							xclock=xc;
							yclock=yc;
						}
						break;
			}
                }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		     // Changes to other keys are ignored.
		     if ("displayHandSec".equals(key)) {
                this.displayHandSec = prefs.getBoolean("displayHandSec", true);
        }
	}

                
        }

        @Override
        public Engine onCreateEngine() {
                // Each engine registers its own preference listener and decodes its own bitmaps.
                return new ClockWallpaperEngine();
        }
}
