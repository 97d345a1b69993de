/*
 * Runs an animated live wallpaper around the AnalogClock in this package. While visible, each
 * engine redraws about every 20 ms: a mirrored background scrolling right one pixel per frame, two
 * crossing sprites, the clock with its moving caption and a spinning ball. The constructor loads
 * bitmaps and paints and starts the loop, and onSurfaceChanged fits background, ball and clock to
 * the surface, because draw(Canvas) depends on those fields. Touch drags move the clock, and the
 * displayHandSec preference decides whether the seconds hand is drawn.
 */
package com.lornera.clocknwinterlive.clock4;

import android.content.SharedPreferences;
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
		return new ClockWallpaperEngine();
	}

	private class ClockWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private final Handler handler = new Handler();
		/**
		 * Runs on the handler's thread; draw() reposts it after each frame so the loop continues.
		 */
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		private int x;
		private int y;
		private int width;
		private int height;
		/**
		 * Hour, minute and seconds hand colours in that order; the clock also cycles its caption
		 * through all three.
		 */
		private int[] colors = new int[] { Color.RED, Color.BLUE, 0xffa2bc16 };

		private boolean visible = true;
		private SharedPreferences prefs;

		private AnalogClock clock;

		private boolean displayHandSec;

		private Paint paint1, paint2, paint3, paint;

		Bitmap img1, img2, ball, bgr, bgrReverse;

		int bgrW, bgrH, bgrScroll, dBgrY;
		float acc, dY;
		int initialY, angle, ballW, ballH;
		int X, Y;
		boolean reverseBackroundFirst;

		int xclock, yclock;
		int clocksize;
		
		public ClockWallpaperEngine() {
			super();
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService1.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs.getBoolean("displayHandSec", true);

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

			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			bgr = BitmapFactory.decodeResource(getResources(),
					R.drawable.img1);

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
			// Starts drawing at once; while lockCanvas returns null, draw() just schedules the
			// next attempt.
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
			x = width;
			// Must match the surface exactly, since draw(Canvas) takes width and height as source
			// coordinates in this bitmap.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img1), width, height, true);
			Matrix matrix = new Matrix();
			matrix.setScale(-1.0f, 1.0f);
			// Mirrored copy whose right edge equals bgr's left edge, so the join between them
			// stays seamless.
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix,
					true);
			X = width / 2 - ballW / 2;
			Y = height - 200;
			
			xclock = width/2;
			yclock = height/2;
			// Dial side is 39% of the width, e.g. 421 px on a 1080 px surface, giving a hand
			// radius of 210.
			clocksize = (int) (width * 0.39f);	
			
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

			// Dropping any queued run first keeps extra calls from onOffsetsChanged or visibility
			// changes from starting a second loop.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}
		}

		private void draw(Canvas canvas) {

			// draw scrolling background
			Rect bgrFragment11, bgrFragment12, bgrFragment21, bgrFragment22;
			// For scroll s, columns 0..width-s of the front bitmap draw at s..width and the other
			// bitmap's last s columns fill 0..s; width 1080 and s 100 map 0..980 to 100..1080 and
			// 980..1080 to 0..100.
			bgrFragment11 = new Rect(0, 0, width - bgrScroll, height);
			bgrFragment12 = new Rect(bgrScroll, 0, width, height);
			bgrFragment21 = new Rect(width - bgrScroll, 0, width, height);
			bgrFragment22 = new Rect(0, 0, bgrScroll, height);
			if (!reverseBackroundFirst) {
				canvas.drawBitmap(bgr, bgrFragment11, bgrFragment12, null);
				canvas.drawBitmap(bgrReverse, bgrFragment21, bgrFragment22,
						null);
			} else {
				canvas.drawBitmap(bgr, bgrFragment21, bgrFragment22, null);
				canvas.drawBitmap(bgrReverse, bgrFragment11, bgrFragment12,
						null);
			}

			bgrScroll += dBgrY;

			// Once the second copy covers the whole screen, the swap plus reset to 0 makes the
			// next frame continue from the same picture.
			if (bgrScroll >= width) {
				bgrScroll = 0;
				reverseBackroundFirst = !reverseBackroundFirst;
			}
			
			paint = new Paint();
			canvas.drawBitmap(img1, x, y, null);
			canvas.drawBitmap(img2, x + 100, y + 250, null);

			int w = canvas.getWidth();
			// Sprites begin at x = width, wrap to -160 after passing w+100 and advance 3 px per
			// frame; on a 1080 px canvas the first wrap is at x = 1182, 34 frames in.
			if (x > w + 100)
				x = -160;
			x += 3;
			// Re-sent every frame: config rescales the dial only when clocksize differs, and the
			// new Date moves the hands.
			clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2, paint3,
					colors, displayHandSec);
			clock.draw(canvas);
			// 3 degrees a frame, roughly one revolution per 120 frames.
			angle += 3;
			if (angle > 360) {
				angle = 0;
			}
			canvas.save();
			// Spins the ball about its own centre; restore undoes the rotation afterwards.
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
				float yStep, int xPixels, int yPixels) {
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int xc = (int)event.getX();
			int yc = (int)event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The finger must be within the clock's square to drag it; the centre then
					// follows, so moves of up to half a side per event keep the drag going.
					if(xc >= xclock-clocksize/2 && xc <= xclock+clocksize/2 && yc >= yclock-clocksize/2 && yc <= yclock+clocksize/2)
					{
						xclock = xc;
						yclock = yc;
					}
				break;	
		}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			if ("displayHandSec".equals(key)) {
				// Default true agrees with the other reads of this key.
				displayHandSec = sharedPreferences.getBoolean("displayHandSec", true);
			}
		}
	}

}
