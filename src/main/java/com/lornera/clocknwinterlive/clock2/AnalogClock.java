/*
 * Draws an analog clock onto a canvas it is given. config() takes the position, time, paints and
 * colours, and scales the dial bitmap again only when the size changes. onDraw then paints the
 * dial, then a date line whose colour, size and height change every frame, then the hour and
 * minute hands, an optional second hand and a centre dot. Nothing is drawn until config() has
 * supplied the paints.
 */
package com.lornera.clocknwinterlive.clock2;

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

public class AnalogClock extends View {

	private Paint paint1, paint2;
	private Paint paint3;
	private float x, y;
	private boolean displayHandSec;
	private Calendar cal;
	private Bitmap clockDial;
	private Bitmap clockDialScaled;
	private int radius;
	/**
	 * -1 matches no real size, so the first config() call always scales the dial and sets radius.
	 */
	private int sizeScaled = -1;
	private int[] colors;
	/**
	 * Steps through colors 0, 1, 2 once per draw, so colors needs at least three entries.
	 */
	private int color = 0;
	private int textsize = 40;
	/**
	 * Baseline of the date text. It moves down 2 px per frame and goes back to 150 once it passes
	 * the top of the dial, y - radius.
	 */
	private int Yt = 150;

	public AnalogClock(Context context) {
		super(context);
		clockDial = BitmapFactory.decodeResource(getResources(),
				R.drawable.clock2);
		cal = Calendar.getInstance();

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
		// Scaling happens only when the size changes. radius is half the size, so size 421 gives a
		// radius of 210.
		if (size != sizeScaled) {
			this.clockDialScaled = Bitmap.createScaledBitmap(clockDial, size,
					size, false);
			radius = size / 2;
			sizeScaled = size;

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// paint1 stays null until config() runs, so a draw before configuration paints nothing.
		if (paint1 != null) {

			float sec = cal.get(Calendar.SECOND);
			float min = cal.get(Calendar.MINUTE);
			// Fractional minutes and hours move the hands smoothly. Example: 14:30:00 gives hour
			// 14.5, an angle of 14.5/12*360-90 = 345 degrees, the same as 2:30.
			min += sec / 60;
			float hour = cal.get(Calendar.HOUR_OF_DAY);
			hour += min / 60;
			canvas.drawBitmap(clockDialScaled, x - radius, y - radius, null);

			paint3.setColor(colors[color]);
			color++;
			if (color > 2)
				color = 0;
			// The text size grows 1 px per frame from 40 to 48, then starts again at 40.
			paint3.setTextSize(textsize);
			textsize++;
			if(textsize>48) textsize=40;
			Typeface serifItalic = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
			paint3.setTypeface(serifItalic);
			SimpleDateFormat sd = new SimpleDateFormat("MM dd  HH:mm:ss");
			SimpleDateFormat dateday = new SimpleDateFormat("EE",Locale.ENGLISH);
			String day = dateday.format(cal.getTime());
			String dateform = sd.format(cal.getTime());
			// Day name in English, then month, day and 24-hour time, drawn 80 px from the left.
			canvas.drawText(day + ", " + dateform, 20 + 60, Yt, paint3);
			Yt+=2;
			if(Yt>(float) (y - radius)) Yt=150;

			// hour hand
			paint1.setColor(colors[0]);
			// Each hand points along angle = fraction × 360 - 90, so 0 points straight up on a
			// canvas whose y grows downward. Example: minute 15 gives 15/60 × 360 - 90 = 0
			// degrees, pointing right. The hands reach 0.5, 0.6 and 0.7 of the radius.
			canvas.drawLine(x, y,
					(float) (x + 0.5f * radius
							* Math.cos(Math.toRadians(hour / 12f
									* 360 - 90))),
					(float) (y + 0.5f * radius
							* Math.sin(Math.toRadians(hour / 12f
									* 360 - 90))), paint1);
			canvas.save();

			// min hand
			paint1.setColor(colors[1]);
			canvas.drawLine(x, y,
					(float) (x + 0.6f * radius
							* Math.cos(Math.toRadians(min / 60f
									* 360 - 90))),
					(float) (y + 0.6f * radius
							* Math.sin(Math.toRadians(min / 60f
									* 360 - 90))), paint1);
			canvas.save();

			// sec hand
			if (displayHandSec) {
				// The second hand uses whole seconds, so it jumps once per second while the other
				// hands move smoothly.
				paint2.setColor(colors[2]);
				canvas.drawLine(x, y,
						(float) (x + 0.7f * radius
								* Math.cos(Math.toRadians(sec / 60f
										* 360 - 90))),
						(float) (y + 0.7f * radius
								* Math.sin(Math.toRadians(sec / 60f
										* 360 - 90))), paint2);

			}
			// center dot
			canvas.drawCircle(x, y, 6.8f, paint1);

		}

	}

}
