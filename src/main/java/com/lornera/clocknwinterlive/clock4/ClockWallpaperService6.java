/*
 * Runs a live wallpaper whose engine redraws on a Handler loop about every 20 ms. Each frame,
 * draw() locks the surface, scrolls a background right with its mirrored copy filling the gap, and
 * moves two bitmaps across. It then lets AnalogClock draw the current time, rotates a ball, and
 * reposts itself while visible. onSurfaceChanged scales the background and sets the clock, ball
 * and sprite positions from the surface size; before it runs, width is 0 and no background
 * appears. Visibility and surface callbacks start and stop the loop, dragging moves the clock, and
 * a preference switches the second hand.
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

public class ClockWallpaperService6 extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new ClockWallpaperEngine();
	}

	private class ClockWallpaperEngine extends Engine
			implements SharedPreferences.OnSharedPreferenceChangeListener {
		int xclock;
		int yclock;
		Bitmap bgrReverse;
		Bitmap bmp;
		/**
		 * When false, bgr slides in on the right-hand part; when true, bgrReverse does. It is
		 * toggled each time the scroll wraps.
		 */
		boolean reverseBackroundFirst;

		// set the clock size based on the resolution
		int clocksize;

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private int[] colors = { Color.RED, Color.BLUE, 0xffa2bc16 };

		/**
		 * Initially true so the constructor's posted frame keeps the loop going; draw() reposts
		 * only while this holds.
		 */
		private boolean visible = true;
		private AnalogClock clock;
		private SharedPreferences prefs;
		private boolean displayHandSec;

		private Paint paint1, paint2, paint3;

		/**
		 * Sets up the paints and bitmaps, then posts the first frame. Before the surface exists,
		 * lockCanvas can return null, in which case draw() only schedules the next frame.
		 */
		public ClockWallpaperEngine() {
			prefs = PreferenceManager.getDefaultSharedPreferences(ClockWallpaperService6.this);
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
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img6);

			bgrW = bgr.getWidth();
			bgrH = bgr.getHeight();
			bgrScroll = 0;
			dBgrY = 1;
			acc = 5.0f;
			dY = 0.0f;
			initialY = 300;
			angle = 0;

			ballW = ball.getWidth();
			ballH = ball.getHeight();
			y = 200;
			clock = new AnalogClock(getApplicationContext());

			setTouchEventsEnabled(true);
			handler.post(drawRunner);
		}

		/**
		 * Posting restarts the self-rescheduling loop; removing the pending runner stops it.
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

		private int width;
		private int height;

		/**
		 * Rebuilds the background at surface size and resets positions. The sprites begin at x =
		 * width, off screen: for a width of 1080 they remain hidden for about 35 frames, until x
		 * exceeds 1180 and wraps to -160. clocksize becomes 39% of the width, 421 px for 1080.
		 */
		@Override
		public void onSurfaceChanged(
				SurfaceHolder holder,
				int format,
				int width,
				int height) {
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
			this.x = width;

			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img6), width, height, true);
			Matrix m = new Matrix();
			// A negative x scale flips the image horizontally, keeping its size.
			m.setScale(-1, 1);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);
			
			X = width / 2 - ballW / 2;
			Y = height - 200;

			// initialise x, y to center of screen
			xclock = width / 2;
			yclock = height / 2;
			// compute the maximum size of the clock in pixel
			// - this is based on the resolution
			clocksize = (int) (width * 0.39f);
		}

		/**
		 * The finally block unlocks and posts the canvas even if drawing throws. Clearing
		 * callbacks before postDelayed keeps a single frame pending, though onOffsetsChanged and
		 * visibility changes also trigger frames.
		 */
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

			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}
		}

		private Paint paint;

		private int x;

		private Bitmap img1;

		private Bitmap img2;

		private Bitmap ball;

		private Bitmap bgr;

		int bgrW;
		int bgrH;
		int bgrScroll;
		int dBgrY;
		float acc;
		float dY;
		int initialY;
		int X;
		int Y;
		int angle;
		int ballW;
		int ballH;

		private int y;

		/**
		 * For a width of 1080 and bgrScroll of 100, columns 0–979 of one bitmap go to 100–1079,
		 * and columns 980–1079 of the other fill 0–99. Column 1079 of the mirror equals column 0
		 * of bgr, so the seam at x = 100 lines up.
		 */
		private void draw(Canvas canvas) {
			
			Rect sourceRect1 = new Rect(0, 0, width - bgrScroll, height);
			Rect destRect1 = new Rect(bgrScroll, 0, width, height);

			Rect sourceRect2 = new Rect(width - bgrScroll, 0, width, height);
			Rect destRect2 = new Rect(0, 0, bgrScroll, height);

			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, sourceRect1, destRect1, null);
				canvas.drawBitmap(bgrReverse, sourceRect2, destRect2, null);
			} else {
				canvas.drawBitmap(bgr, sourceRect2, destRect2, null);
				canvas.drawBitmap(bgrReverse, sourceRect1, destRect1, null);
			}

			bgrScroll += dBgrY;
			// When bgrScroll reaches width, the sliding bitmap is fully off screen. Resetting to 0
			// with the roles swapped moves the picture by one column, the same as any frame, so
			// there is no jump.
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}

			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x + 100, y + 250, null);
			// width of the canvas
			int canvasWidth = canvas.getWidth();
			// once past the right edge, restart from the left
			if (x > canvasWidth + 100)
				x = -160;
			// The wrap is checked before the step, so the frame after a wrap draws at -157.
			x = x + 3;

			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3, colors, displayHandSec);

			clock.draw(canvas);

			/*-----------------Rotate Matrix --------------------------------*/
			angle += 3;
			// Counting by 3 gives 360 and then 363, which resets to 0. 360 and 0 are the same
			// pose, and each is drawn for one frame.
			if (angle > 360) {
				angle = 0;
			}
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();

		}

		@Override
		public void onOffsetsChanged(
				float xOffset,
				float yOffset,
				float xOffsetStep,
				float yOffsetStep,
				int xPixelOffset,
				int yPixelOffset) {
			draw();
		}

		/**
		 * Only ACTION_MOVE is handled: a touch within the clocksize square around the clock
		 * becomes its new centre. With a centre of (540, 960) and a size of 421, x must be within
		 * 330–750. A move landing beyond the square leaves the clock in place.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// get x and y value where user touch the screen
			int xc = (int) event.getX();
			int yc = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// drag the clock anywhere
					if (xc >= xclock - clocksize / 2 &&
							xc <= xclock + clocksize / 2 &&
							yc >= yclock - clocksize / 2 &&
							yc <= yclock + clocksize / 2) {
						xclock = xc;
						yclock = yc;
					}
					break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences,
				String key) {
			if ("displayHandSec".equals(key)) {
				displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
			}
		}

	}

}
