/*
 * Runs a live wallpaper whose engine repaints every 20 ms while visible, with the img1 drawable as
 * background. Each frame shows a background scrolling one pixel beside its mirrored copy, two
 * bitmaps crossing left to right, a draggable AnalogClock and a spinning ball near the bottom. The
 * constructor loads the bitmaps and paints and starts the loop. onSurfaceChanged scales the
 * background and places the clock and ball from the surface size. draw(Canvas) advances every
 * animation counter once per frame, and the displayHandSec preference is tracked through the
 * change listener.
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

public class ClockWallpaperService1 extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new ClockWallpaperEngine();
	}
	
	private class ClockWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener   {
		private int width, height, x, y;

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			public void run() {
				draw();
			}
		};
		/**
		 * Index 0 colors the hour hand, 1 the minute hand and 2 the second hand, and the date text
		 * cycles through all three.
		 */
		private int[] colors = new int[] {Color.RED, Color.BLUE, 0xFFA2BC16};
		private boolean visible = true;
		private boolean displayHandSec;
		private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService1.this);

		private Paint paint;
		private Paint paint1,paint2, paint3;
		Bitmap img1, img2, ball, bgr, bgrReverse;
		int bgrW, bgrH, bgrScroll, dBgrY;
		float acc, dY;
		boolean reverseBackroundFirst;
		int initialY;
		int angle;
		int ballW, ballH;
		int X, Y, clocksize;
		int xclock, yclock;
		
		private AnalogClock clock;  	
		

        	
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
			
			img1 = BitmapFactory.decodeResource(getResources(),R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),R.drawable.flyingoj1);
						
			ball  = BitmapFactory.decodeResource(getResources(),R.drawable.football);
			
			bgr = BitmapFactory.decodeResource(getResources(),R.drawable.img1);
			bgrW = bgr.getWidth();
			bgrH = bgr.getHeight();
			bgrScroll = 0;
			dBgrY = 1;
			
			acc = 5.0f;
			dY = 0;
			initialY = 300;
			angle = 0;
			ballW = ball.getWidth();
			ballH = ball.getHeight();
			
			y = 200;
			clock = new AnalogClock(getApplicationContext());
			setTouchEventsEnabled(true);
			// Posting before a surface exists is harmless, because draw() skips painting when
			// lockCanvas returns null and still reschedules while visible.
			handler.post(drawRunner);
		}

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

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);

			
			// Starting at the right edge keeps the flying images hidden until x passes width+100
			// and wraps to -160.
			x = width;
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),R.drawable.img1), width, height, true);
			
			// horizontally mirrored copy of the background for seamless scrolling
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix, true);
					
			X = width/2 - ballW/2;
			Y = height-200;
			xclock = width/2;
			yclock = height/2;

			// The clock diameter is 39% of the width, e.g. 421 px on a 1080 px surface, and
			// AnalogClock.config derives the radius from it.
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

			// Pending runs are removed before reposting, so only one chain of frames stays alive
			// when onVisibilityChanged posts a run or onOffsetsChanged calls draw directly.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20); 
			}
		}

		private void draw(Canvas canvas) {
			
			
			// With width 1080 and bgrScroll 100, background columns 0–980 land at 100–1080 and the
			// mirrored copy's last 100 columns fill 0–100. At bgrScroll 0 the second pair is
			// empty.
			Rect r1 = new Rect(0, 0, width - bgrScroll, height);
			Rect dr1 = new Rect(bgrScroll, 0, width, height);
			Rect r2 = new Rect(width - bgrScroll, 0, width, height);
			Rect dr2 = new Rect(0, 0,  bgrScroll, height);
			
			if(!reverseBackroundFirst){
				canvas.drawBitmap(bgr, r1, dr1, null);
            	canvas.drawBitmap(bgrReverse, r2, dr2, null);
			}
			else{
				canvas.drawBitmap(bgr, r2, dr2, null);
            	canvas.drawBitmap(bgrReverse, r1, dr1, null);
			}
			
			bgrScroll = bgrScroll + dBgrY;         
            if(bgrScroll>=width){
            	bgrScroll = 0;
            	// After a full width of travel the two bitmaps swap places, so the strip entering
            	// from the left alternates between the mirrored and the plain background.
            	reverseBackroundFirst = !reverseBackroundFirst;
            }

			paint = new Paint();
			canvas.drawBitmap(img1,x, y, null);
		
		
			canvas.drawBitmap(img2,x+100, y+250, null);
			int width = canvas.getWidth();
		    if (x > width+100) {
		      x = -160;
		    }
		    x = x + 3;
			// A new Date each frame gives the current time. Passing the same clocksize every frame
			// means the dial is rescaled only after a surface change.
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);
			clock.draw(canvas);
						
		
			angle+=3;
			// Turning 3 degrees per frame about the ball's own center gives about 120 frames, or
			// 2.4 s, per turn.
			if(angle>360){
				angle=0;
			}
			
			canvas.save();
			canvas.rotate(angle, X+ballW/2, Y+ballH/2);
			canvas.drawBitmap(ball, X,Y, null);
			canvas.restore();
		}

		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,int xPixelOffset, int yPixelOffset) {
			draw();
		}

	

		public void onTouchEvent(MotionEvent event) {
			int xc = (int)event.getX();
			int yc = (int)event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// dragging inside the clock moves it
					if(xc >= xclock-clocksize/2 && xc <= xclock+clocksize/2 && yc >= yclock-clocksize/2 && yc <= yclock+clocksize/2) {
						xclock = xc;
						yclock = yc;
					}
					break;
			}
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if("displayHandSec".equals(key)) {
				// The default true matches the value read in the constructor and in
				// onSurfaceCreated.
				this.displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
			}
		}  	  	
		
   	
	}
}
