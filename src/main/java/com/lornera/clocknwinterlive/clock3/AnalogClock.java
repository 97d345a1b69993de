/*
 * Draws an analog clock centred at the point config stores, using the dial bitmap scaled to the
 * given size, hands placed from the given date, and a date line whose colour, size and height
 * change on every draw. Nothing is drawn until config has supplied the paints.
 */
package com.lornera.clocknwinterlive.clock3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.lornera.clocknwinterlive.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The clock of the clock3 wallpapers: its own dial, the hour, minute and optional seconds hands
 * and a moving date line. config must run before each draw.
 */
public class AnalogClock extends View {

	private float x, y;
	private Paint paint1, paint2, paint3;
	private int[] colors;
	private boolean displayHandSec;
	private int color = 0;
	private int textsize = 40;
	private int Yt = 150;
	private int radius;
	private Bitmap clockDial = BitmapFactory.decodeResource(getResources(),
			R.drawable.clock3);
	private Bitmap clockDialScaled;
	// -1 never equals a real size, so the first config always scales the dial.
	private int sizeScaled = -1;
	private Calendar cal = Calendar.getInstance();

	public AnalogClock(Context context) {
		super(context);
	}

	public void config(float x, float y, int size, Date date, Paint paint1,
			Paint paint2, Paint paint3, int[] colors, boolean displayHandSec) {
		this.x = x;
		this.y = y;
		this.paint1 = paint1;
		this.paint2 = paint2;
		this.paint3 = paint3;
		this.colors = colors;
		this.displayHandSec = displayHandSec;
		cal.setTime(date);
		// Scaling runs only when the size changes. radius, half the side, both centres the dial
		// and sets each hand's length.
		if (size != sizeScaled) {
			clockDialScaled = Bitmap.createScaledBitmap(clockDial, size, size,
					false);
			radius = size / 2;
			sizeScaled = size;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint1 == null) {
			return;
		}
		canvas.drawBitmap(clockDialScaled, x - radius, y - radius, null);

		float sec = cal.get(Calendar.SECOND);
		// Fractions carry down so the hands move smoothly: at 10:30:00, min is 30 and hour is
		// 10.5, halfway between 10 and 11.
		float min = cal.get(Calendar.MINUTE) + sec / 60;
		float hour = cal.get(Calendar.HOUR_OF_DAY) + min / 60;

		// date line: colour cycles, size grows 40..48, and it drifts down to the dial's top
		paint3.setColor(colors[color]);
		// Cycles through 0, 1, 2, so colors must have at least three entries.
		color = (color + 1) % 3;
		paint3.setTextSize(textsize);
		textsize = textsize >= 48 ? 40 : textsize + 1;
		paint3.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		String day = new SimpleDateFormat("EE", Locale.ENGLISH).format(cal.getTime());
		String dateform = new SimpleDateFormat("MM dd  HH:mm:ss").format(cal.getTime());
		canvas.drawText(day + ", " + dateform, 80, Yt, paint3);
		// With y 400 and radius 93, the dial's top is at 307, so the baseline passes it 79 draws
		// after starting at 150 and then restarts.
		Yt += 2;
		if (Yt > y - radius)
			Yt = 150;

		paint1.setColor(colors[0]);
		drawHand(canvas, hour / 12, 0.5f, paint1);
		paint1.setColor(colors[1]);
		drawHand(canvas, min / 60, 0.6f, paint1);
		if (displayHandSec) {
			paint2.setColor(colors[2]);
			drawHand(canvas, sec / 60, 0.7f, paint2);
		}
		// The hub takes the minute colour, the last one set on paint1.
		canvas.drawCircle(x, y, 6.8f, paint1);
	}

	/** A hand from the centre; turns is the fraction of a full turn from 12 o'clock. */
	private void drawHand(Canvas canvas, float turns, float length, Paint paint) {
		// Subtracting 90 degrees puts zero turns at 12 o'clock. Turns above 1, as hour/12 gives
		// after noon, wrap round, so 15:00 gives 1.25 turns and points at 3.
		double angle = Math.toRadians(turns * 360 - 90);
		canvas.drawLine(x, y, (float) (x + radius * length * Math.cos(angle)),
				(float) (y + radius * length * Math.sin(angle)), paint);
	}
}
