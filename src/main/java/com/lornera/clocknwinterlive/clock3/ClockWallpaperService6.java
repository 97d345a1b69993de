/*
 * Runs a live wallpaper whose engine animates a background scrolling right beside its mirrored
 * copy, two drifting sprites, an AnalogClock set to the current time and a spinning ball. The
 * engine's Handler calls draw() about every 20 ms while visible. Each pass locks the surface
 * canvas, paints one frame from the shared fields and advances them. onSurfaceChanged derives
 * every size and position from the surface dimensions, a preference toggles the second hand, and
 * dragging inside the clock moves it.
 */
package com.lornera.clocknwinterlive.clock3;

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

	private class ClockWallpaperEngine extends Engine implements
			OnSharedPreferenceChangeListener {

		private int width;
		private int height;
		private int X;

		private int Y;
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private int xclock;

		private int yclock;

		private int clocksize;

		private int[] colors = { Color.RED, Color.BLUE, Color.parseColor("#A2BC16") };
		private boolean visible = true;

		private SharedPreferences prefs;

		private boolean displayHandSec;

		private Paint paint1;

		private Paint paint2;

		private Paint paint3;

		Bitmap bmp, bgrReverse;

		Bitmap img1;
		Bitmap img2;
		Bitmap ball;
		Bitmap bgr;
		int bgrW;
		int bgrH;
		int bgrScroll;
		int dBgrY;
		float acc;
		float dY;
		/**
		 * Chooses whether the plain or the mirrored image fills the right-hand part of the screen;
		 * it flips each time bgrScroll wraps.
		 */
		boolean reverseBackroundFirst;
		Paint paint;
		int initialY;
		int x;
		int y;
		int angle;
		int ballW;
		int ballH;
		

		private AnalogClock clock;

		public ClockWallpaperEngine() {

			// register
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService6.this);

			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs
					.getBoolean("displayHandSec", true);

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
			// khoi tao image
			img1 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(), R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),R.drawable.football);
			bgr = BitmapFactory.decodeResource(getResources(),
					R.drawable.img6);
			
			bgrW = bgr.getWidth();
	        bgrH = bgr.getHeight();		
	        bgrScroll =0;
	        dBgrY = 1;
	        acc = 5.0f;
	        dY = 0;
	        initialY = 300;
	        angle = 0;  
	           
	       ballW = ball.getWidth();
	       ballH = ball.getHeight();

	        y=200;
			//khoi tao Clock		
			clock = new AnalogClock(ClockWallpaperService6.this
					.getApplicationContext());
			setTouchEventsEnabled(true);
			handler.post(drawRunner);
		}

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
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img6), width, height, true);
	        Matrix matrix = new Matrix();
	        // An x scale of -1 mirrors the image; createBitmap over the full width and height
	        // needs bgr already scaled to the surface, so this must follow the scaling.
	        matrix.setScale(-1, 1);
	        bgrReverse = Bitmap.createBitmap(bgr,0,0, width, height, matrix, true);
			X = width/2 - ballW/2;
			Y = height - 200;
			xclock = width / 2;
			yclock = height / 2;
			// 39% of the width, truncated: a 1080 px wide surface gives 421.
			clocksize = (int) (0.39f * width);

		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				// Null when no surface is ready; that frame is skipped, but the loop still
				// reschedules.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					draw(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Drops any run queued elsewhere, as by onOffsetsChanged, so at most one frame stays
			// pending.
			handler.removeCallbacks(drawRunner);

			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}

		}

		/**
		 * Splits the screen at bgrScroll: one image's left width-bgrScroll columns are shifted
		 * right by bgrScroll, and the other image's last bgrScroll columns fill the gap. With
		 * width 1080 and bgrScroll 100, columns 0-980 go to 100-1080 and 980-1080 go to 0-100.
		 */
		private void draw(Canvas c) {
			//Backgorund
			Rect src1 = new Rect(0, 0, width-bgrScroll, height);
			Rect dst1 = new Rect(bgrScroll, 0, width, height);
			 
			Rect src2 = new Rect(width - bgrScroll, 0, width, height);
			Rect dst2 = new Rect(0, 0, bgrScroll, height);
			 
			// Since one image mirrors the other, the columns meeting at the seam match, so the
			// scene slides right without a visible join.
			if(!reverseBackroundFirst){
			c.drawBitmap(bgr, src1, dst1, null);
			c.drawBitmap(bgrReverse, src2, dst2, null);
			}else{
			c.drawBitmap(bgr, src2, dst2, null);
			c.drawBitmap(bgrReverse, src1, dst1, null);
			}
			 
			bgrScroll = bgrScroll + dBgrY;
			// After a full width of travel the seam returns to 0 and the images swap sides, which
			// continues the motion.
			if(bgrScroll >= width){
			bgrScroll = 0;
			reverseBackroundFirst = !reverseBackroundFirst;
			}	
			
			paint = new Paint();
			// Both sprites move 3 px right per frame; once x passes the canvas width plus 100, it
			// restarts at -157 after the step.
			c.drawBitmap(img1, x , y , null);
			c.drawBitmap(img2, x+100, y+250, null);
					int bitMapEndX = c.getWidth();
					if (x > (bitMapEndX + 100))
						x = -160;
					x=x+3;	
			
			// Reconfigured every frame with a new Date, the possibly dragged centre and the
			// current flag, so each frame gets the current time.
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
					paint3, colors, displayHandSec);
			clock.draw(c);
			
			 angle += 3;
			 if(angle>360)angle = 0;
		        c.save();
		        c.rotate(angle , X + ballW/2 , Y + ballH/2);
		        c.drawBitmap(ball , X , Y , null);
		        c.restore();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Draws at once on a home-screen scroll; draw() then cancels and reposts the queued
			// run, so the loop is not doubled.
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int xc = (int) event.getX();
			int yc = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a move inside the square of side clocksize around the centre counts, and
				// the centre then jumps to the finger. With clocksize 421, the touch must be
				// within 210 px on both axes.
				if (xc >= xclock - clocksize / 2
						&& xc <= xclock + clocksize / 2
						&& yc >= yclock - clocksize / 2
						&& yc <= yclock + clocksize / 2) {
					xclock = xc;
					yclock = yc;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}

		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
				String key) {
			// Other keys are ignored; a missing value reads as true and takes effect from the next
			// frame.
			if ("displayHandSec".equals(key)) {
				displayHandSec = sharedPrefs.getBoolean("displayHandSec", true);
			}

		}
	}

}
