/*
 * Runs a live wallpaper that redraws itself about every 20 ms on a Handler loop. Each frame draws
 * a background that scrolls sideways using a bitmap and its mirror image, two images drifting
 * across the screen, an analog clock showing the current time, and a spinning ball near the
 * bottom. Surface size sets the layout and scales the background. A drag on the clock moves it. A
 * shared preference decides whether the clock shows its seconds hand.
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

public class ClockWallpaperService1 extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		// Each call builds a new engine with its own Handler, preference listener and decoded
		// bitmaps.
		Engine engine = new ClockWallpaperEngine();
		return engine;
	}

	private class ClockWallpaperEngine extends Engine implements
			OnSharedPreferenceChangeListener {

		private final Handler handler = new Handler();
		/**
		 * This is the only Runnable the loop uses: draw() removes any pending copy before it posts
		 * again, so at most one frame waits in the queue.
		 */
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private int[] colors = { Color.RED, Color.BLUE, 0xffA2BC16 };
		private Paint paint;
		/**
		 * Starts true so the frame posted by the constructor schedules the next one before any
		 * visibility callback arrives.
		 */
		private boolean visible = true;
		private AnalogClock clock;
		private SharedPreferences prefs;
		private boolean displayHandSec;
		private Paint paint1, paint2, paint3;
		Bitmap img1, img2;
		Bitmap ball;
		Bitmap bgr, bgrReverse;
		int bgrW, bgrH, bgrScroll, dBgrY;
		float acc, dY;
		int initialY, angle;
		int ballW, ballH;
		private int width;
		private int height;
		private int x, y;
		int xclock, yclock, clocksize;
		int X, Y;
		boolean reverseBackroundFirst;

		public ClockWallpaperEngine() {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService1.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// The default of true applies while the preference has never been set.
			displayHandSec = prefs.getBoolean("displayHandSec", true);

			paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setStyle(Style.STROKE);
			paint1.setStrokeWidth(8F);

			paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setStyle(Style.STROKE);
			paint2.setStrokeWidth(6F);

			paint3 = new Paint();
			paint3.setAntiAlias(true);
			paint3.setStyle(Style.STROKE);
			paint3.setStrokeWidth(3F);

			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img1);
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
			// Starts the loop. Once a visible frame runs, draw() keeps posting the next one.
			handler.post(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				// Removing the pending frame ends the loop, because draw() only reposts while
				// visible is true.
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
			// Clearing visible first means a frame already running will not post another one to a
			// surface that is gone.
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
			// The flying images start at the right edge and wrap around from there.
			x = width;
			// scrolling background, create two bitmaps, second bmp is reverse
			// of first
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img1), width, height, true);
			Matrix m = new Matrix();
			m.setScale(-1, 1); // horizontal flipping
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);

			// The ball is centred horizontally with its top 200 px above the bottom edge. The
			// clock is centred, and 39% of the width becomes clocksize; for example, a width of
			// 1080 gives 421.
			X = width / 2 - ballW / 2;
			Y = height - 200;
			xclock = width / 2;
			yclock = height / 2;
			clocksize = (int) (width * 0.39F);

		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when no surface is ready, and that frame is then
				// skipped. The finally block posts a locked canvas even if drawing throws.
				c = holder.lockCanvas();
				if (c != null) {
					draw(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// onOffsetsChanged and onVisibilityChanged also start frames, so the pending one is
			// dropped first to avoid running two loops at once.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}

		}

		/**
		 * With width 1080 and bgrScroll 100, columns 0–980 of bgr are drawn at 100–1080, and
		 * columns 980–1080 of the mirror are drawn at 0–100. Because the mirror's right strip is
		 * bgr's left edge flipped, the seam lines up.
		 */
		private void draw(Canvas c) {

			// scrolling background, 2 rects next to each other
			// first picture from left, offset is slightly increasing
			Rect r1 = new Rect(0, 0, width - bgrScroll, height);
			Rect r2 = new Rect(bgrScroll, 0, width, height);
			// second picture from right, offset is slightly decreasing
			Rect r3 = new Rect(width - bgrScroll, 0, width, height);
			Rect r4 = new Rect(0, 0, bgrScroll, height);
			if (!reverseBackroundFirst) {
				c.drawBitmap(bgr, r1, r2, null);
				c.drawBitmap(bgrReverse, r3, r4, null);
			} else {
				c.drawBitmap(bgr, r3, r4, null);
				c.drawBitmap(bgrReverse, r1, r2, null);
			}
			// The background moves one pixel per frame, so a 1080-wide screen takes 1080 frames
			// per pass. After that the two bitmaps trade sides.
			bgrScroll += dBgrY;
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}

			paint = new Paint();
			c.drawBitmap(img1, x, y, null);
			c.drawBitmap(img2, x + 100, y + 250, null);
			// This local width is the canvas width and hides the field from here on.
			int width = c.getWidth();

			// x moves 3 px per frame. Once it passes 100 px beyond the right edge, it restarts at
			// -160, which is off-screen on the left.
			if (x > width + 100) {
				x = -160;
			}
			x = x + 3;

			// The clock is configured again every frame with a fresh Date, so its hands follow the
			// clock of the device.
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
					paint3, colors, displayHandSec);
			clock.draw(c);
			// The ball turns 3° per frame. When angle reaches 363 it resets to 0.
			angle += 3;
			if (angle > 360) {
				angle = 0;
			}
			// save and restore keep the rotation on the ball only, so the next frame's background
			// is drawn unrotated.
			c.save();
			c.rotate(angle, X + ballW / 2, Y + ballH / 2);
			c.drawBitmap(ball, X, Y, null);
			c.restore();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// This draws a frame at once while the home screen scrolls, and draw() then
			// reschedules the loop.
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The test is a square of side clocksize centred on the clock. With the clock at
				// 540,960 and clocksize 421, a move to 600,1000 falls inside it and recentres the
				// clock there. This lets the clock follow a drag as long as each step stays within
				// half that size.
				if (x >= xclock - clocksize / 2 && x <= xclock + clocksize / 2
						&& y >= yclock - clocksize / 2
						&& y <= yclock + clocksize / 2) {
					xclock = x;
					yclock = y;
				}

				break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Changes to any other key are ignored.
			if ("displayHandSec".equals(key)) {
				displayHandSec = prefs.getBoolean("displayHandSec", true);
			}
		}

	}

}
