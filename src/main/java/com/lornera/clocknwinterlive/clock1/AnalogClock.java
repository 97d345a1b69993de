/*
 * Draws an analog clock on a canvas: a dial bitmap scaled to the requested size, hour and minute
 * hands, an optional second hand, a centre dot, and a weekday, date and time line above the dial.
 * A caller must call config before each draw with the centre, size, time, three paints and a
 * colour array, because onDraw reads only what config stored. onDraw draws nothing until config
 * has supplied paint1. Text colour, size and height change on every draw, so repeated frames make
 * the text cycle.
 */
package com.lornera.clocknwinterlive.clock1;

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

	private float x;
	private float y;

	// Tao cong cu ve
	private Paint paint1;
	private Paint paint2;
	private Paint paint3;
	/**
	 * Index into colors for the text, stepped 0, 1, 2 and back to 0 on each draw.
	 */
	private int color = 0;
	/**
	 * Text size grows by one per draw from 40 to 48, then restarts at 40.
	 */
	private int textsize = 40;
	/**
	 * Text baseline y, moved down 2 px per draw and reset to 150 once it passes the top of the
	 * dial.
	 */
	private int Yt = 150;
	private int[] colors;
	private int radius;

	// Hinh anh dong ho
	private Bitmap clockDial = BitmapFactory.decodeResource(getResources(),
			R.drawable.clock1);
	private Bitmap clockDialScaled;
	/**
	 * -1 matches no real size, so the first config always builds the scaled dial.
	 */
	private int sizeScaled = -1;
	private boolean displayHandSec;

	// Dung lich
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

		this.cal.setTime(date);

		// The scaled dial is reused while the size stays the same; radius is half the side, so
		// size 421 gives 210.
		if (size != sizeScaled) {
			this.clockDialScaled = Bitmap.createScaledBitmap(clockDial, size,
					size, false);
			this.radius = size / 2;
			this.sizeScaled = size;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (this.paint1 != null) {
			canvas.drawBitmap(clockDialScaled, this.x - this.radius, this.y
					- this.radius, null);

			// Tinh to do quay kim dong ho

			// Tinh thoi gian

			float sec = cal.get(Calendar.SECOND);
			float min = cal.get(Calendar.MINUTE);
			// Minutes and hours keep their fractions so the hands move between marks: 3:30:00
			// gives clmin 30 and clhour 3.5.
			float clmin = min + sec / 60;
			float hour = cal.get(Calendar.HOUR_OF_DAY);
			float clhour = hour + clmin / 60;

			// Ve chu ngay gio
			paint3.setColor(colors[color]);
			color++;
			if (color > 2)
				color = 0;

			paint3.setTextSize(textsize);
			textsize++;
			if (textsize > 48)
				textsize = 40;
			Typeface serif_italic = Typeface.create(Typeface.SERIF,
					Typeface.ITALIC);
			paint3.setTypeface(serif_italic);
			SimpleDateFormat sd = new SimpleDateFormat("MM dd  HH:mm:ss");
			SimpleDateFormat dateday = new SimpleDateFormat("EE", Locale.ENGLISH);
			String day = dateday.format(cal.getTime());
			String dateform = sd.format(cal.getTime());
			canvas.drawText(day + ", " + dateform, 80, Yt, paint3);
			Yt += 2;
			if (Yt > this.y - this.radius)
				Yt = 150;

			// ve kim gio
			paint1.setColor(colors[0]);
			// Subtracting 90 degrees makes zero point up on screen: clhour 3 gives 0 degrees, cos
			// 1 and sin 0, so the hand points right. HOUR_OF_DAY 15 gives 360 degrees, the same
			// direction. The hour hand is half the radius long, the minute hand 0.6 and the second
			// hand 0.7.
			canvas.drawLine(
					this.x,
					this.y,
					(float) (this.x + this.radius
							* 0.5F
							* Math.cos(Math.toRadians(clhour / 12 * 360 - 90))),
					(float) (this.y + this.radius
							* 0.5F
							* Math.sin(Math.toRadians(clhour / 12 * 360 - 90))),
					paint1);

			canvas.save();

			// ve kim phut
			paint1.setColor(colors[1]);
			canvas.drawLine(
					this.x,
					this.y,
					(float) (this.x + this.radius
							* 0.6F
							* Math.cos(Math.toRadians(clmin / 60 * 360 - 90))),
					(float) (this.y + this.radius
							* 0.6F
							* Math.sin(Math.toRadians(clmin / 60 * 360 - 90))),
					paint1);

			canvas.save();

			// ve kim giay
			if (displayHandSec) {

				paint2.setColor(colors[2]);
				canvas.drawLine(
						this.x,
						this.y,
						(float) (this.x + this.radius
								* 0.7F
								* Math.cos(Math.toRadians(sec / 60 * 360 - 90))),
						(float) (this.y + this.radius
								* 0.7F
								* Math.sin(Math.toRadians(sec / 60 * 360 - 90))),
						paint2);

			}

			// Ve tien do o giua mat dong ho

			canvas.drawCircle(this.x, this.y, 6.8F, paint1);

		}

	}

}
