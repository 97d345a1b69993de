/*
 * Animates a live wallpaper: a Handler runner draws a frame and, while the wallpaper is visible,
 * queues the next one 20 ms later. Every frame slides the img7 background and its mirror image
 * sideways, moves two bitmaps from left to right, lets an AnalogClock draw the current time, and
 * spins a ball near the bottom. onSurfaceChanged supplies the sizes and positions the frames use,
 * scaling the background to the surface and centring the clock. The displayHandSec preference is
 * kept current through a change listener and handed to the clock each frame, while touch drags
 * inside the clock move it.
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

public class ClockWallpaperService7 extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		return new ClockWallpaperEngine();
	}
	
	private class ClockWallpaperEngine extends Engine implements
					SharedPreferences.OnSharedPreferenceChangeListener {
				private final Handler handler = new Handler();
				private final Runnable drawRunner = new Runnable() {
					@Override
					public void run() {
						draw();
					}
				};
				
				/**
				 * Given to AnalogClock.config on every frame together with the three stroke
				 * paints.
				 */
				private int[] colors = { Color.RED, Color.BLUE, 0xffa2bc16 };
				private int x, y;
				/**
				 * Begins true so the loop started in the constructor keeps running before any
				 * visibility callback.
				 */
				private boolean visible = true;
				
				private SharedPreferences prefs;
				private boolean displayHandSec;
				private AnalogClock clock;
				private Paint paint, paint1, paint2, paint3;

				Bitmap img1, img2, ball, bgr, bgrReverse, bmp;
				int bgrW, bgrH, bgrScroll, dBgrY;
				private int width, height;
				float acc;
				float dY;
				int initialY;
				int angle;
				int ballW, ballH;
				int X, Y;
				/**
				 * Picks which image fills the right-hand strip: bgr when false, bgrReverse when
				 * true; it flips on each scroll wrap.
				 */
				boolean reverseBackroundFirst;
				// for analog clock
				int xclock, yclock, clocksize;

				public ClockWallpaperEngine() {
					prefs = PreferenceManager
							.getDefaultSharedPreferences(ClockWallpaperService7.this);
					prefs.registerOnSharedPreferenceChangeListener(this);

					// Missing key reads as true.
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
					// live frame
					img1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.flyingoj2);
					img2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.flyingoj1);
					ball = BitmapFactory.decodeResource(getResources(),
							R.drawable.football);
					bgr = BitmapFactory.decodeResource(getResources(), R.drawable.img7);

					bgrW = bgr.getWidth();
					bgrH = bgr.getHeight();

					bgrScroll = 0;
					dBgrY = 1;// automatically scroll
					acc = 5;
					dY = 0;
					initialY = 300;
					angle = 0;
					ballW = ball.getWidth();
					ballH = ball.getHeight();
					y = 200;
					clock = new AnalogClock(ClockWallpaperService7.this
							.getApplicationContext());
					setTouchEventsEnabled(true);
					// Begins the frame loop immediately; frames without a lockable canvas draw
					// nothing yet still re-post.
					handler.post(drawRunner);
					
				}

				@Override
				public void onVisibilityChanged(boolean visible) {
					this.visible = visible;
					if (visible) {
						handler.post(drawRunner);
					} else {
						// Drops the queued frame, halting the loop until the wallpaper is shown
						// again.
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
					// The runner is removed and visible cleared, so no frame is queued again
					// before a visibility change.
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
					// The flying pair starts at the right edge; at 3 pixels a frame it needs 34
					// frames to pass width + 100 and wrap to -160.
					x = width;
					// A background of exactly width by height lets draw(Canvas) take source
					// columns straight from screen coordinates.
					this.bgr = Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.img7), width, height, true);
					// create reverse image
					Matrix matrix = new Matrix();
					// A left-right flip, so the mirrored copy's edge column repeats bgr's edge
					// column where they touch and the slide shows no seam.
					matrix.setScale(-1, 1);
					bgrReverse = Bitmap.createBitmap(this.bgr, 0, 0, width, height,
							matrix, true);
					// The ball is centred horizontally with its top 200 pixels above the bottom;
					// the clock starts at the centre, sized 39% of the width, e.g. 421 for 1080.
					X = width / 2 - ballW / 2;
					Y = height - 200;
					xclock = width / 2;
					yclock = height / 2;
					clocksize = (int) (width * .39f);
					
				}

				private void draw() {
					SurfaceHolder holder = getSurfaceHolder();
					Canvas c = null;
					try {
						c = holder.lockCanvas();
						if (c != null) {
							draw(c);
						}
					} finally {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
					}
					// Removing pending runners before re-posting leaves one queued frame even when
					// draw() is also called from onOffsetsChanged.
					handler.removeCallbacks(drawRunner);
					if (visible) {
						// A 20 ms delay, so no more than about 50 frames a second.
						handler.postDelayed(drawRunner, 1000 / 50);
					}
				}

				private void draw(Canvas c) {
					// Width 1080 and bgrScroll 300 put columns 0 to 780 of one image at x 300 to
					// 1080 and columns 780 to 1080 of the other at x 0 to 300.
					Rect srcR = new Rect(0, 0, width - bgrScroll, height);
					Rect desR = new Rect(bgrScroll, 0, width, height);
					Rect srcR2 = new Rect(width - bgrScroll, 0, width, height);
					Rect desR2 = new Rect(0, 0, bgrScroll, height);
					if (!reverseBackroundFirst) {
						c.drawBitmap(bgr, srcR, desR, null);
						c.drawBitmap(bgrReverse, srcR2, desR2, null);
					} else {
						c.drawBitmap(bgr, srcR2, desR2, null);
						c.drawBitmap(bgrReverse, srcR, desR, null);
					}
					bgrScroll += dBgrY;
					// Reaching the width means the left image now covers the screen, so restarting
					// at 0 with the images swapped draws the same picture and the scroll continues
					// smoothly.
					if (bgrScroll >= width) {
						bgrScroll = 0;
						reverseBackroundFirst = !reverseBackroundFirst;
					}

					paint = new Paint();
					// begin drawing here
					c.drawBitmap(img1, x, y, null);
					c.drawBitmap(img2, x + 100, y + 250, null);
					// This local hides the width field, so the wrap test uses the canvas width.
					int width = c.getWidth();
					if (x > width + 100)
						x = -160;
					x += 3;
					// analog clock
					clock.config(xclock, yclock, clocksize, new Date(), paint1, paint2,
							paint3, colors, displayHandSec);
					clock.draw(c);
					// ball
					angle += 3;
					// Steps 3 degrees a frame; after 360 comes 363, which wraps to 0.
					if (angle > 360) {
						angle = 0;
					}

					// Rotation about the ball's centre is undone by restore, so later drawing is
					// unrotated.
					c.save();
					c.rotate(angle, X + (ballW / 2), Y + (ballH / 2));
					c.drawBitmap(ball, X, Y, null);
					c.restore();
				}

				@Override
				public void onOffsetsChanged(float xOffset, float yOffset,
						float xOffsetStep, float yOffsetStep, int xPixelOffset,
						int yPixelOffset) {
					// Draws at once when the home screen pages, after which draw() re-queues the
					// timed loop.
					draw();
				}

				@Override
				public void onTouchEvent(MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						// move the analog clock when dragged inside it
						if ((x >= xclock - clocksize / 2)
								&& (x <= xclock + clocksize / 2)
								&& (y >= yclock - clocksize / 2)
								&& (y <= yclock + clocksize / 2)) {
							xclock = x;
							yclock = y;
						}
						break;
					default:
						break;
					}
				}

				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
								String key) {
					// Changes to any other key leave the engine untouched.
					if ("displayHandSec".equals(key)) {
						displayHandSec = sharedPreferences.getBoolean("displayHandSec",
								true);
					}
					
				}
		}
}
