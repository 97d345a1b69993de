/*
 * Animates a live wallpaper at one frame per 20 ms. Each frame shows a background sliding right,
 * built from a picture and its mirror image, two sprites moving left to right, an analog clock and
 * a rotating ball near the bottom. The constructor posts the first frame, and draw() keeps
 * reposting while visible is set; the visibility and surface-destroy callbacks end the loop.
 * onSurfaceChanged provides the sizes, the scaled background and the mirrored bitmap that
 * draw(Canvas) uses. Dragging moves the clock, and a preference listener keeps the displayHandSec
 * value passed to it up to date.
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

public class ClockWallpaperService3 extends WallpaperService {

	
	@Override
	public Engine onCreateEngine() {		
		return new ClockWallpaperEngine();
	}

	private class ClockWallpaperEngine extends Engine 
				implements SharedPreferences.OnSharedPreferenceChangeListener{
		
		/**
		 * Bound to the looper of the thread that constructs the engine, which is where every frame
		 * runs.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private int width;
		private int height;
		private Paint paint;
		private int[] colors = new int[] { Color.RED, Color.BLUE,
				Color.rgb(162, 188, 22) };
		/**
		 * True from the start so the first posted frame keeps scheduling the next until visibility
		 * or surface teardown sets it false.
		 */
		private boolean visible = true;
		private SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ClockWallpaperService3.this);;

		Bitmap img1;
		Bitmap img2;
		Bitmap ball;
		Bitmap bgr;
		Bitmap bgrReverse;
		int bgrW, bgrH;
		int bgrScroll, dBgrY;
		float acc, dY;
		boolean reverseBackroundFirst;
		int initialY;
		int angle;
		int ballW, ballH;
		int X, Y;
		int xclock, yclock;
		Bitmap bmp;
		private int x;
		private int y;
		private int clocksize;
		private AnalogClock clock;
		private Paint paint1;
		private Paint paint2;
		private Paint paint3;
		private boolean displayHandSec;

		/**
		 * Three stroke paints with widths 8, 6 and 3 are built once here and passed to the clock
		 * on each frame.
		 */
		public ClockWallpaperEngine() {
			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs.getBoolean("displayHandSec", true);
			this.paint1 = new Paint();
			this.paint1.setAntiAlias(true);
			this.paint1.setStyle(Paint.Style.STROKE);
			this.paint1.setStrokeWidth(8.0f);

			this.paint2 = new Paint();
			this.paint2.setAntiAlias(true);
			this.paint2.setStyle(Paint.Style.STROKE);
			this.paint2.setStrokeWidth(6.0f);

			this.paint3 = new Paint();
			this.paint3.setAntiAlias(true);
			this.paint3.setStyle(Paint.Style.STROKE);
			this.paint3.setStrokeWidth(3.0f);
			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory
					.decodeResource(getResources(), R.drawable.img3);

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
			x = 0;
			y = 200;
			clock = new AnalogClock(getApplicationContext());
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
			// With this false, a later draw(), such as one from onOffsetsChanged, paints a single
			// frame without restarting the loop.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
			this.prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
			// The sprites begin at the right edge and reset to -160 only after x exceeds width +
			// 100, roughly 34 frames at 3 px each.
			x = width;
			// Scaled to the exact surface size, since draw(Canvas) takes its source rectangles
			// from width and height.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img3), width, height, true);
			Matrix m = new Matrix();
			// A horizontal flip, so the right edge of bgrReverse meets the left edge of bgr
			// without a visible seam.
			m.setScale(-1, 1);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, m, true);

			X = width / 2 - ballW / 2;
			Y = height - 200;

			xclock = width / 2;
			yclock = height / 2;
			// For a surface 1080 px wide this gives a clock size of 421.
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
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			// Removing the queued runner first keeps only one loop alive even when
			// onOffsetsChanged calls draw().
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 1000 / 50);
			}
		}

		private void draw(Canvas canvas) {
			// Example with width 1080 and bgrScroll 100: bgr columns 0 to 980 go to 100 to 1080,
			// and bgrReverse columns 980 to 1080 go to 0 to 100.
			Rect r1 = new Rect(0, 0, width - bgrScroll, height);
			Rect to1 = new Rect(bgrScroll, 0, width, height);

			Rect r2 = new Rect(width - bgrScroll, 0, width, height);
			Rect to2 = new Rect(0, 0, bgrScroll, height);

			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, r1, to1, null);
				canvas.drawBitmap(bgrReverse, r2, to2, null);
			} else {
				canvas.drawBitmap(bgr, r2, to2, null);
				canvas.drawBitmap(bgrReverse, r1, to1, null);
			}

			bgrScroll += dBgrY;
			// Once the scroll covers the full width the mirror occupies the whole screen, so the
			// images trade places and the slide continues; each pass lasts width frames.
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}

			paint = new Paint();
			// comet
			canvas.drawBitmap(img1, this.x, this.y, null);
			canvas.drawBitmap(img2, this.x + 100, this.y + 250, null);
			int w = canvas.getWidth();
			if (x > w + 100) {
				x = -160;
			}
			x += 3;

			// draw clock
			this.clock.config(this.xclock, this.yclock, this.clocksize,
					new Date(), this.paint1, this.paint2, this.paint3,
					this.colors, this.displayHandSec);
			// The clock gets a new Date, its current centre and size, and the current
			// displayHandSec on every frame.
			this.clock.draw(canvas);

			angle += 3;
			// Rising by 3 degrees, angle reaches 360 and then resets to 0 on the next step, giving
			// 121 frames per turn.
			if (angle > 360) {
				angle = 0;
			}
			// The rotation pivots on the ball's centre, and save and restore limit it to the ball.
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
				int xPixels, int yPixels) {
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				// A move drags the clock only inside the clocksize square around its centre; for
				// centre (540, 960) and size 421 that is x 330 to 750, y 750 to 1170.
				if ((x >= xclock - clocksize / 2)
						&& (x <= xclock + clocksize / 2)
						&& (y >= yclock - clocksize / 2)
						&& (y <= yclock + clocksize / 2)) {
					xclock = x;
					yclock = y;
				}

				break;
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Keys other than displayHandSec are ignored, and true is used when the value is
			// absent.
			if ("displayHandSec".equals(key)) {
				this.displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
			}
			
		}
	}

}
