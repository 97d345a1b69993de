/*
 * Runs a live wallpaper that scrolls its background image rightward as an endless strip beside a
 * mirrored copy. It moves two images across the screen, draws an analog clock at the current time
 * and rotates a ball near the bottom edge. draw() paints one frame and, while visible, posts
 * itself again after 20 ms. Visibility and surface callbacks start or stop that chain.
 * onSurfaceChanged supplies the sizes and positions, dragging relocates the clock, and a
 * preference sets its seconds flag.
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

public class ClockWallpaperService4 extends WallpaperService {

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

		private AnalogClock clock;
		private int[] colors = { Color.RED, Color.BLUE, 0xffa2bc16 };
		private boolean visible = true;

		private int width, height;
		private Paint paint1, paint2, paint3;
		private Paint paint;

		private SharedPreferences prefs;

		private boolean displayHandSec;

		private int x, y;

		int xclock, yclock, clocksize;

		Bitmap img1, img2, ball, bgr, bgrReverse, bmp;
		int bgrW, bgrH;
		/**
		 * bgrScroll counts the columns the incoming bitmap occupies at the left. It rises by dBgrY
		 * per frame and returns to 0 at width.
		 */
		int bgrScroll, dBgrY;
		float acc, dY;

		int initialY, angle;
		int ballW, ballH;
		int X, Y;

		boolean reverseBackroundFirst;

		public ClockWallpaperEngine() {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService4.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs.getBoolean("displayHandSec", true);

			paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setStyle(Style.STROKE);
			paint1.setStrokeWidth(8f);

			paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setStyle(Style.STROKE);
			paint2.setStrokeWidth(6f);

			paint3 = new Paint();
			paint3.setAntiAlias(true);
			paint3.setStyle(Style.STROKE);
			paint3.setStrokeWidth(3f);

			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img4);
			bgrW = bgr.getWidth();
			bgrH = bgr.getHeight();
			bgrScroll = 0;
			dBgrY = 1;
			acc = 05.0f; // acceleration
			dY = 0; // jump velocity
			initialY = 300;
			angle = 0;
			ballW = ball.getWidth();
			ballH = ball.getHeight();
			y = 200;

			clock = new AnalogClock(getApplicationContext());

			setTouchEventsEnabled(true);
			// Starts the loop, and every later frame is posted from draw().
			handler.post(drawRunner);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// When hidden, the queued frame is removed, and visible=false stops draw() from
			// posting again.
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
			x = width;
			// Re-decoded and scaled to the surface size, so the rects in draw(Canvas) span the
			// full image.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img4), width, height, true);

			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);

			// Horizontal mirror: its rightmost column equals bgr's leftmost, so the join between
			// them shows matching pixels.
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix,
					true);

			X = width / 2 - ballW / 2;
			Y = height - 200;

			xclock = width / 2;
			yclock = height / 2;
			clocksize = (int) (0.39f * width);

		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// A null canvas skips the painting, yet the next frame is still posted below.
				if (canvas != null) {
					draw(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Clearing first keeps one pending frame at most, even when onOffsetsChanged also
			// calls draw().
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
				// change frame per second
			}
		}

		private void draw(Canvas canvas) {

			// Example with width 1080 and bgrScroll 100: one bitmap's columns 0..980 land at
			// 100..1080, and the other's columns 980..1080 land at 0..100.
			Rect from1 = new Rect(0, 0, width - bgrScroll, height);
			Rect to1 = new Rect(bgrScroll, 0, width, height);

			Rect from2 = new Rect(width - bgrScroll, 0, width, height);
			Rect to2 = new Rect(0, 0, bgrScroll, height);

			// draw background
			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, from1, to1, null);
				canvas.drawBitmap(bgrReverse, from2, to2, null);
			} else {
				canvas.drawBitmap(bgr, from2, to2, null);
				canvas.drawBitmap(bgrReverse, from1, to1, null);
			}

			bgrScroll += dBgrY; // change value for next time
			// On wrap, the bitmap now filling the screen takes the main role at offset 0, so
			// scrolling carries on smoothly.
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}

			// draw 2 flying object
			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x + 100, y + 250, null);

			int bgrW = canvas.getWidth();
			// After going 100 px beyond the right edge, the images jump back to -160 and then
			// advance 3 px each frame.
			if (x > bgrW + 100)
				x = -160; // move to left side
			x += 3;

			// draw clock
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
					paint3, colors, displayHandSec);
			// A new Date is passed to config on every frame, so the drawn clock keeps the current
			// time.
			clock.draw(canvas);

			// draw foot ball
			angle += 3;
			// Advances 3 degrees per frame. 360 is drawn, and 363 becomes 0.
			if (angle > 360)
				angle = 0;
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// An immediate redraw on home-screen scroll. draw() swaps out the pending frame rather
			// than adding one.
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
				// A move only counts inside the clock's bounding square, and then recentres it at
				// the finger. Example: centre 540, clocksize 421, so x 330..750 is accepted.
				if ((xc >= xclock - clocksize / 2)
						&& (xc <= xclock + clocksize / 2)
						&& (yc >= yclock - clocksize / 2)
						&& (yc <= yclock + clocksize / 2)) {
					xclock = xc;
					yclock = yc;
				}
				break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Other keys are ignored, and an absent value reads as true.
			if ("displayHandSec".equals(key))
				displayHandSec = sharedPreferences.getBoolean("displayHandSec",
						true);
		}
	}
}
