/*
 * Runs a live wallpaper that repeatedly draws a scrolling background that alternates with its
 * mirror image, two images gliding left to right, an AnalogClock the user can drag, and a spinning
 * ball near the bottom. Frames are scheduled through a Handler about every 20 ms while the
 * wallpaper is visible, and scheduling stops when it is hidden or its surface is destroyed.
 * onSurfaceChanged sets the sizes and positions that each frame reads. The displayHandSec
 * preference is read at start and on change, and it decides whether the second hand is drawn.
 */
package com.lornera.clocknwinterlive.clock1;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

public class ClockWallpaperService1 extends WallpaperService{

	@Override
	public Engine onCreateEngine() {
		return new ClockWallpaperEngine();
	}

	private class ClockWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		
		// Doi tuong dieu khien khung ve
		private final Handler handler = new Handler();
		// Doi tuong hien thi va thoi gian
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		/**
		 * ARGB colours for the hour, minute and second hands; the clock also cycles through them
		 * for its text.
		 */
		private int[] colors = { 0xffff0000, 0xff0000ff, 0xffa2bc16 };

		private boolean visible = true;
		private int width;
		private int height;
		private SharedPreferences prefs;
		private boolean displayHandSec;

		private AnalogClock clock;
		private Paint paint1;
		private Paint paint2;
		private Paint paint3;

		public ClockWallpaperEngine() {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ClockWallpaperService1.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			displayHandSec = prefs.getBoolean("displayHandSec", true);
			// Thiet lap doi tuong ve
			paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setStyle(Paint.Style.STROKE);
			paint1.setStrokeWidth(8.0F);
			paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setStrokeWidth(6.0F);
			paint3 = new Paint();
			paint3.setAntiAlias(true);
			paint3.setStyle(Paint.Style.STROKE);
			paint3.setStrokeWidth(3.0F);
			img1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj2);
			img2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.flyingoj1);
			ball = BitmapFactory.decodeResource(getResources(),
					R.drawable.football);
			// Decoded here only for its size; onSurfaceChanged replaces it with a copy scaled to
			// the surface.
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

			clock = new AnalogClock(ClockWallpaperService1.this.getApplicationContext());
			setTouchEventsEnabled(true);
			// Starts the frame loop, which reposts itself from draw while visible.
			handler.post(drawRunner);

		}
		
        int dBgrY;
        int bgrScroll;
        Bitmap bgr;
        Bitmap bgrReverse;
        boolean reverseBackroundFirst;
        private Paint paint;
        private int x;
		int angle;
		Bitmap ball;
		Bitmap img1;
		Bitmap img2;
		int initialY;
        float dY;
		int Y;
        int X;
        float acc;
        int ballW;
        int ballH;

        private int y;
        int bgrW;
        int bgrH;

        int clocksize;
        int xclock;
        int yclock;

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;

			if (visible) {
				handler.post(drawRunner);
			} else {
				// Removing the pending frame stops the loop until the wallpaper is shown again.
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
			// Clearing visible stops a draw already under way from scheduling another frame.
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
			// The moving images start at the right edge and first appear after wrapping to the
			// left.
			this.x = width;
			
            bgr = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.img1), width, height, true);
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            // Horizontal mirror of the scaled background, so where the two copies meet, at x =
            // bgrScroll, the same edge column shows on both sides.
            bgrReverse = Bitmap.createBitmap(bgr, 0, 0, width, height, matrix, true);

            // Centres the ball horizontally and puts its top 200 px above the bottom edge.
            X = width / 2 - ballW / 2;
            Y = height - 200;
            
			xclock = width / 2;
			yclock = height / 2;
			// The clock diameter is 39% of the width, so a width of 1080 gives 421, and the clock
			// is centred on the surface.
			clocksize = (int) (0.39f * width);

		}

		private void draw() {

			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;

			// lockCanvas can return null, and then nothing is drawn; unlocking in finally posts
			// the canvas even if drawing throws.
			try {
				canvas = holder.lockCanvas();
				if (canvas != null)
					draw(canvas);
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}

			}

			// Clearing first leaves only one pending frame, because onOffsetsChanged also calls
			// draw and would otherwise start a second loop.
			handler.removeCallbacks(drawRunner);

			if (visible) {
				handler.postDelayed(drawRunner, 20);
			}

		}

		private void draw(Canvas canvas) {
			
            //Ve bgr
            Rect drawFrom1 = new Rect(0, 0, width - bgrScroll, height);
            Rect drawTo1 = new Rect(bgrScroll, 0, width, height);
            Rect drawFrom2 = new Rect(width - bgrScroll, 0, width, height);
            Rect drawTo2 = new Rect(0, 0, bgrScroll, height);

            // After each full width of scrolling the two copies swap places, so the leading image
            // alternates between normal and mirrored.
            if (!reverseBackroundFirst) {
                canvas.drawBitmap(bgr, drawFrom1, drawTo1, null);
                canvas.drawBitmap(bgrReverse, drawFrom2, drawTo2, null);
            } else {
                canvas.drawBitmap(bgr, drawFrom2, drawTo2, null);
                canvas.drawBitmap(bgrReverse, drawFrom1, drawTo1, null);
            }

            bgrScroll += dBgrY;
            if (bgrScroll >= width) {
                bgrScroll = 0;
                reverseBackroundFirst = !reverseBackroundFirst;
            }
			//Ve may bay
			paint=new Paint();
			canvas.drawBitmap(img1, this.x, this.y, null);
			canvas.drawBitmap(img2, this.x + 100, this.y + 250, null);

			int chieur = canvas.getWidth();
			// Once they are 100 px past the right edge, the images jump to -160 and come in again
			// from the left.
			if (this.x > chieur + 100) {
				this.x = -160;
			}
			this.x += 3;

			// The clock gets the current time every frame, at a centre that touch may have moved.
			clock.config(xclock, yclock, clocksize, new Date(),
					paint1, paint2, paint3, colors, displayHandSec);

			clock.draw(canvas);

            //Ve ball
			angle += 3;
            if(angle>360) angle=0;
            canvas.save();
            canvas.rotate(angle, X + ballW / 2, Y + ballH / 2);
            canvas.drawBitmap(ball, X, Y, null);
            canvas.restore();

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			draw();
		}
		
		@Override
		public void onTouchEvent(MotionEvent event){
            int xc = (int) event.getX();
            int yc = (int) event.getY();

            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                   
                    // A drag inside the square around the clock moves its centre to the finger:
                    // with clocksize 421 and xclock 540, x from 330 to 750 is accepted. Other
                    // actions are ignored.
                    if ((xc >= xclock - clocksize / 2) && (xc <= xclock + clocksize / 2)
                         && (yc >= yclock - clocksize / 2) && (yc <= yclock + clocksize / 2)){
                        xclock = xc;
                        yclock = yc;
                    }

                    
                    break;
            }
        }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
			
				// Only this key is handled, and a missing value counts as true.
				if ("displayHandSec".equals(key)) {
					this.displayHandSec = sharedPreferences.getBoolean(
							"displayHandSec", true);
				}
			
		}

	}

}
