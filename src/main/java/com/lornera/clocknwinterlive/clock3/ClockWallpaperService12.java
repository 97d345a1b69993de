/*
 * Draws an animated live wallpaper, with a frame posted on the handler roughly every 20 ms. Each
 * frame shows a scrolling background that alternates with its mirror image, two drifting images,
 * an AnalogClock for the current time, and a rotating ball. onSurfaceChanged derives all
 * screen-dependent values, including the scaled bitmaps, the ball spot and the clock centre and
 * size. The visibility and surface callbacks share the visible flag to start and stop the loop.
 * Dragging moves the clock, and the preference listener keeps displayHandSec current for the next
 * frame.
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
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lornera.clocknwinterlive.R;

import java.util.Date;

public class ClockWallpaperService12 extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new ClockWallpaperEngine();
	}

	private class ClockWallpaperEngine extends Engine implements
			OnSharedPreferenceChangeListener {

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}

		};
		/**
		 * Handed to the clock on each frame together with the three paints.
		 */
		private int[] colors = { Color.RED, Color.BLUE, 0xffa2bc16 };
		/**
		 * True at first, so the constructor's post keeps looping until a surface and visibility
		 * arrive.
		 */
		private boolean visible = true;
		private SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ClockWallpaperService12.this);
		private boolean displayHandSec;
		private Paint paint1, paint2, paint3;

		Bitmap img1, img2, ball, bgr, bgrReverse;
		int bgrW, bgrH, bgrScroll, dBgrY, xclock, yclock, clocksize;

		// variable to control falling
		float acc, dY;
		int initialY, angle, X, Y, ballW, ballH;
		private Paint paint;
		private AnalogClock clock;
		private int x, y;
		private int width;
		private int height;
		boolean reverseBackroundFirst;
		Bitmap bmp;

		/**
		 * Sets up the paints, images and preference, then posts the first frame; screen-sized
		 * values wait for onSurfaceChanged.
		 */
		public ClockWallpaperEngine() {
			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs.getBoolean("displayHandSec", true);

			// init the clock's paints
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

			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img12);

			bgrW = bgr.getWidth();
			bgrH = bgr.getHeight();
			bgrScroll = 0;
			dBgrY = 1;

			// init the falling ball parameters
			acc = 5f;
			dY = 0;
			initialY = 300;
			angle = 0;

			ballW = ball.getWidth();
			ballH = ball.getHeight();

			// img1 sits at this y, and img2 sits 100 px right of it and 250 px lower.
			y = 200;

			clock = new AnalogClock(getApplicationContext());
			// Required for onTouchEvent to get the drags that move the clock.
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
			// x begins at the right edge, so the images stay off screen until x wraps to -160.
			x = this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);

			// The background is scaled to the exact surface size so that the source and
			// destination rectangles in draw(Canvas) coincide pixel for pixel; bgrReverse is its
			// horizontal mirror.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img12), width, height,
					true);
			Matrix matrix = new Matrix();
			matrix.setScale(-1f, 1f);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0,
					width, height, matrix, true);

			// For example, height 1920 puts the ball's top at 1720, centred across the width.
			X = width / 2 - ballW / 2;
			Y = height - 200;

			// A surface change recentres the clock, dropping any drag; clocksize is 39% of the
			// width, e.g. 1080 gives 421.
			xclock = width / 2;
			yclock = height / 2;
			clocksize = (int) (width * 0.39f);
		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// A null canvas means there is no surface yet; the frame is skipped but the loop
				// continues.
				if (canvas != null) {
					draw(canvas);
				}
			} finally {
				// Posting in finally releases the lock even when drawing throws.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Removing pending posts first keeps a single frame chain, since draw() is also
			// reached from onOffsetsChanged and onVisibilityChanged.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}
		}

		private void draw(Canvas canvas) {

			// With width 1080 and bgrScroll 100, one bitmap's columns 0..980 are drawn at x
			// 100..1080, and the other's columns 980..1080 at x 0..100; the mirror's last column
			// equals the original's first, so the join matches.
			Rect rect = new Rect(0, 0, width - bgrScroll, height);
			Rect rect2 = new Rect(bgrScroll, 0, width, height);
			Rect rect3 = new Rect(width - bgrScroll, 0, width, height);
			Rect rect4 = new Rect(0, 0, bgrScroll, height);
			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, rect, rect2, null);
				canvas.drawBitmap(bgrReverse, rect3, rect4, null);
			} else {
				canvas.drawBitmap(bgr, rect3, rect4, null);
				canvas.drawBitmap(bgrReverse, rect, rect2, null);
			}

			// At full width, the second bitmap covers the screen, so resetting and swapping the
			// roles continues smoothly.
			bgrScroll += dBgrY;
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}

			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x + 100, y + 250, null);

			int limit = canvas.getWidth();

			// The images advance 3 px per frame and wrap to -160 after passing 100 px beyond the
			// right edge.
			if (x > limit + 100) {
				x = -160;
			}
			x += 3;

			// clock
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
					paint3, colors, displayHandSec);
			clock.draw(canvas);

			// At 3 degrees per frame, the angle resets to 0 after reaching 363.
			angle += 3;
			if (angle > 360) {
				angle = 0;
			}
			// The rotation pivots on the ball's centre, and restore confines it to the ball.
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Draws immediately on a home-screen scroll; draw() swaps the pending frame for a new
			// one.
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int xc = (int) event.getX();
			int yc = (int) event.getY();
			switch (event.getAction()) {
			// A move within the clocksize square around the centre drags the clock, e.g. centre
			// (540, 960) with size 421 accepts x 330..750 and y 750..1170; the square moves with
			// the finger, so the drag continues.
			case MotionEvent.ACTION_MOVE:
				if (xc >= xclock - clocksize / 2
						&& xc <= xclock + clocksize / 2
						&& yc >= yclock - clocksize / 2
						&& yc <= yclock + clocksize / 2) {
					xclock = xc;
					yclock = yc;
				}
				break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Only this key matters, and a missing value counts as true; it is applied on the next
			// frame.
			if ("displayHandSec".equals(key)) {
				displayHandSec = sharedPreferences.getBoolean(
						"displayHandSec", true);
			}
		}

	}

}
