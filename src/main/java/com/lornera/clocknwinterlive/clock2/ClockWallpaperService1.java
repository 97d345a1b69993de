/*
 * Runs a live wallpaper that repaints about every 20 ms while visible. Each frame has a background
 * sliding right that swaps with its mirror image, two sprites crossing the screen, a draggable
 * analog clock and a ball turning near the bottom. The constructor loads the resources and starts
 * the loop. onSurfaceChanged fits the background to the surface and positions the clock and the
 * ball. draw() locks the canvas, paints a frame and schedules the next one. The "displayHandSec"
 * preference is read at start and on change, and is handed to the clock on every frame.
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

public class ClockWallpaperService1 extends WallpaperService {
	private class ClockWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener
	{

		/**
		 * Created during construction, so drawRunner runs on that thread's looper and frames run
		 * one after another.
		 */
		private final Handler handler = new Handler();

		private final Runnable drawRunner = new Runnable() {
			public void run() {
				draw();
			}
		};

		private int[] colors = { Color.RED, Color.BLUE, 0xFFA2BC16 };

		private Paint paint1;
		private Paint paint2;
		private Paint paint3;
		private boolean visible = true;
		private SharedPreferences prefs;
		Bitmap img1, img2, ball, bgr, bgrReverse;
		private int x, y, width, height;
		private Paint paint;
		private boolean displayHandSec;
		private AnalogClock clock;
		int bgrW, bgrH,bgrScroll,dBgrY;
		float acc, dY;
		int initialY, ballW, ballH, angle;
		int X, Y, xclock, yclock, clocksize;
		boolean reverseBackroundFirst;

		public ClockWallpaperEngine() {
			super();
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService1.this);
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

			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory
					.decodeResource(getResources(), R.drawable.img1);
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
			// Starts the loop at once. visible begins as true, so frames keep coming until the
			// engine is hidden or its surface is destroyed.
			handler.post(drawRunner);
		}

		/**
		 * draw() checks visible before posting the next frame. Removing the pending callback stops
		 * drawing without waiting for that frame.
		 */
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

		public void onSurfaceChanged(SurfaceHolder holder,
				int format, int width, int height) {
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
			// The sprites begin at the right edge, advance 3 px per frame, and wrap to -160 once x
			// exceeds the canvas width plus 100.
			x = width;
			// The resource, decoded again, is scaled so that a size change never rescales a copy.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img1), width, height, true);
			// Scaling by (-1, 1) flips the image left to right. The flipped image's right edge
			// equals the original's left edge, so the two scrolling images join with no seam.
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix,true);
			X = (width / 2) - (ballW / 2);
			Y = height - 200;
			xclock = width / 2;
			yclock = height / 2;
			// The clock's diameter and its drag box are 39% of the width. For example, 720 gives
			// (int) 280.8 = 280, a dial radius of 140.
			clocksize = (int) (0.39f * width);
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
			// Clearing before posting keeps a single frame pending, including when draw() was
			// called directly by onOffsetsChanged or posted by onVisibilityChanged.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}
		}

		/**
		 * The front image is shifted right by bgrScroll, and the other image's last bgrScroll
		 * columns fill the strip on the left. Example: with width 720 and bgrScroll 20, source
		 * 0..700 goes to 20..720 and source 700..720 goes to 0..20. At bgrScroll 0 the left strip
		 * is empty.
		 */
		private void draw(Canvas canvas) {
			//BACKGROUND SCROLL
			Rect fromRect1 = new Rect(0, 0, width - bgrScroll, height);
			Rect toRect1 = new Rect(bgrScroll, 0, width, height);
			Rect fromRect2 = new Rect(width - bgrScroll, 0, width, height);
			Rect toRect2 = new Rect(0, 0, bgrScroll, height);
			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, fromRect1, toRect1, null);
				canvas.drawBitmap(bgrReverse, fromRect2, toRect2, null);
			} else {
				canvas.drawBitmap(bgr, fromRect2, toRect2, null);
				canvas.drawBitmap(bgrReverse, fromRect1, toRect1, null);
			}
			bgrScroll += dBgrY;
			// Once bgrScroll reaches the width the incoming image fills the screen. The roles swap
			// so that image continues as the front one.
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}
			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x + 100, y + 250, null);
			int width1 = canvas.getWidth();
			if (x > width1 + 100)
				x = -160;
			x += 3;
			// A new Date and the current centre are passed every frame. config() scales the dial
			// again only if clocksize has changed.
			clock.config(xclock, yclock, clocksize, new Date(), paint1,
					paint2, paint3, colors, displayHandSec);
			clock.draw(canvas);

			// At 3 degrees per frame a full turn takes 120 frames. The angle goes back to 0 after
			// passing 360.
			angle += 3;
			if (angle > 360)
				angle = 0;

			// Rotation about the ball's centre, undone by restore so later drawing is not rotated.
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Repaints at once when the home screen scrolls. The offsets are not used.
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int xc = (int) event.getX();
			int yc = (int) event.getY();
			switch (event.getAction()) {
			// A drag moves the clock only if the finger is inside the clocksize square around the
			// current centre, and the centre then jumps to the finger. Each later move is tested
			// against the new centre, so the clock follows the finger.
			case MotionEvent.ACTION_MOVE:
				if ((xc >= xclock - clocksize / 2
						&& xc <= xclock + clocksize / 2
						&& yc >= yclock - clocksize / 2 && yc <= yclock
						+ clocksize / 2)) {
					xclock = xc;
					yclock = yc;
				}
				break;
			}
		}

		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Only the second-hand key is handled. The default true matches the one used at
			// startup.
			if ("displayHandSec".equals(key)) {
				this.displayHandSec = sharedPreferences.getBoolean(
						"displayHandSec", true);
			}
		}
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine has its own handler, bitmaps, clock and scroll state.
		return new ClockWallpaperEngine();
	}

}
