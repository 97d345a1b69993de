/*
 * Runs a live wallpaper that redraws about every 20 ms while visible. Each frame shows a
 * background scrolling to the right, which alternates with its mirror image, then two sprites
 * drifting right, an analog clock the user can drag, and a ball spinning near the bottom. The
 * constructor loads the bitmaps and paints and starts the loop. onSurfaceChanged fits the
 * background to the surface and places the clock and the ball. draw() locks the canvas, paints one
 * frame and posts itself again. The "displayHandSec" preference is read at start and on each
 * change, and is passed to the clock every frame.
 */
package com.lornera.clocknwinterlive.clock1;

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

public class ClockWallpaperService9 extends WallpaperService {
	private class ClockWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener
	{

		/**
		 * Created while the engine is constructed, so drawRunner runs on that thread's looper and
		 * frames never overlap one another.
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
					.getDefaultSharedPreferences(ClockWallpaperService9.this);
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
					.decodeResource(getResources(), R.drawable.img9);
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
			// Starts the frame loop at once. visible is initially true, so draw() keeps posting
			// itself until the engine is hidden or its surface is destroyed.
			handler.post(drawRunner);
		}

		/**
		 * visible is the flag draw() checks before posting the next frame. Removing the pending
		 * callback stops drawing at once rather than one frame later.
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
			// The sprites start at the right edge. draw() moves them 3 px per frame and wraps them
			// to -160 once x passes the canvas width plus 100.
			x = width;
			// bgr is replaced by the decoded resource scaled to the surface, so each size change
			// scales the original image, not a previous copy.
			bgr = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.img9), width, height, true);
			// A scale of (-1, 1) gives a horizontally flipped copy of the same size. The flipped
			// copy's right edge matches the original's left edge, so the joint between the two
			// scrolling images has no visible seam.
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix,true);
			X = (width / 2) - (ballW / 2);
			Y = height - 200;
			xclock = width / 2;
			yclock = height / 2;
			// The clock's diameter and its square drag hit box are 39% of the width. For example,
			// a width of 1080 gives (int) 421.2 = 421 px.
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
			// Clearing first leaves at most one frame pending, even when draw() was also triggered
			// directly by onOffsetsChanged or by a post from onVisibilityChanged.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}
		}

		/**
		 * The image currently in front is shifted right by bgrScroll: its source columns
		 * 0..width-bgrScroll land at bgrScroll..width. The other image's last bgrScroll columns
		 * fill the gap at 0..bgrScroll. Example: with width 1080 and bgrScroll 100, source 0..980
		 * goes to 100..1080 and source 980..1080 goes to 0..100. At bgrScroll 0 the second pair of
		 * rects is empty.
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
			// After a full pass the incoming image covers the whole screen. Swapping the roles and
			// resetting the scroll lets that image carry on as the front one with no jump.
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
			// A new Date and the current, possibly dragged, centre are passed every frame, so the
			// clock follows both the time and the finger.
			clock.config(xclock, yclock, clocksize, new Date(), paint1,
					paint2, paint3, colors, displayHandSec);
			clock.draw(canvas);

			// At 3 degrees per frame one turn takes 120 frames. The check resets the angle once it
			// exceeds 360, that is at 363.
			angle += 3;
			if (angle > 360)
				angle = 0;

			// save/restore keeps the rotation to the ball alone. The pivot is the ball's centre,
			// so the ball spins in place.
			canvas.save();
			canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
			canvas.drawBitmap(ball, X, Y, null);
			canvas.restore();
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Redraws at once when the home screen scrolls. The offset values themselves are not
			// used.
			draw();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int xc = (int) event.getX();
			int yc = (int) event.getY();
			switch (event.getAction()) {
			// Only drag moves count. If the finger lies in the square of side clocksize around the
			// current centre, the centre jumps to the finger. Example: a centre of (540, 960) and
			// size 421 accept x from 330 to 750. Each later move is tested against the new centre,
			// so the clock follows a continuous drag.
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
			// Other keys are ignored. The default true matches the one used when the engine
			// starts.
			if ("displayHandSec".equals(key)) {
				this.displayHandSec = sharedPreferences.getBoolean(
						"displayHandSec", true);
			}
		}
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine gets its own handler, bitmaps, clock and scroll state.
		return new ClockWallpaperEngine();
	}
}
