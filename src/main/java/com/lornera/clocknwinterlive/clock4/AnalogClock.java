/*
 * Draws an analog clock onto a canvas supplied by the caller rather than through a layout. config
 * must run first with the centre, size, time, paints and a colour array of at least three entries;
 * then draw(canvas) calls onDraw. Every onDraw also steps the caption's colour, text size and
 * height, so those animations advance once per frame.
 */
package com.lornera.clocknwinterlive.clock4;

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
	private Paint paint1, paint2, paint3;

	private int[] colors;
	private boolean displayHandSec;
	private int radius;
	private float x;
	private float y;
	private int color = 0;
	private int textsize = 40;
	private int Yt = 150;
	private Bitmap clockDial;
	private Bitmap clockDialScaled;
	private int sizeScaled;
	private Calendar cal;

	public AnalogClock(Context context) {
		super(context);

		clockDial = BitmapFactory.decodeResource(getResources(),
				R.drawable.clock4);
		// -1 forces the first config to scale the dial; after that, rescaling happens only when
		// the size changes.
		sizeScaled = -1;
		cal = Calendar.getInstance();
	}

	public void config(float x, float y, int size, Date date, Paint paint1,
			Paint paint2,  Paint paint3, int[] colors, boolean displayHandSec) {
		this.x = x;
		this.y = y;
		this.paint1 = paint1;
		this.paint2 = paint2;
		this.paint3 = paint3;
		this.colors = colors;
		this.displayHandSec = displayHandSec;

		cal.setTime(date);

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

		// Before any config there are no paints or scaled dial, so nothing is drawn.
		if (paint1 == null) {
			return;
		}
		canvas.drawBitmap(clockDialScaled, x - radius, y - radius, null);

		float sec = cal.get(Calendar.SECOND);
		float min = cal.get(Calendar.MINUTE);
		float clmin = min + sec / 60;
		float hour = cal.get(Calendar.HOUR_OF_DAY);
		// Fractional minutes and hours make the hands creep between marks, e.g. 3:30:00 gives
		// clmin 30 and clhour 3.5.
		float clhour = hour + clmin / 60;
		
		// draw text
		paint3.setColor(colors[color]);
		// Steps colour index 0, 1, 2 and back per frame, and text size 40 to 48 and back.
		color++;
		if (color>2) color = 0;
		paint3.setTextSize(textsize);
		textsize++;
		if (textsize>48) textsize = 40;
		Typeface tp = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		paint3.setTypeface(tp);	
		SimpleDateFormat sd = new SimpleDateFormat("MM dd  HH:mm:ss");
		SimpleDateFormat dateday = new SimpleDateFormat("EE", Locale.ENGLISH);
		String day = dateday.format(cal.getTime());
		String dateform = sd.format(cal.getTime());
		canvas.drawText(day + ", " + dateform, 80, Yt, paint3);
		Yt += 2;
		// Caption drops 2 px per frame from 150 and restarts once below the dial's top; with y 960
		// and radius 210 that takes about 300 frames.
		if (Yt>y-radius) Yt = 150;


		// draw hours hand
		paint1.setColor(colors[0]);
		// Angles run from +x with y pointing down, so -90 puts zero at 12 o'clock; 3.5 h gives 105
		// - 90 = 15 degrees, just below 3 o'clock, and hours past 12 land on the same spot after a
		// full turn.
		canvas.drawLine(
				x,
				y,
				(float) (x + radius
						* 0.5f
						* Math.cos(Math.toRadians((clhour / 12) * 360 - 90))),
				(float) (y + radius
						* 0.5f
						* Math.sin(Math.toRadians((clhour / 12) * 360 - 90))),
				paint1);
		canvas.save();

		// draw minutes hand

		paint1.setColor(colors[1]);
		canvas.drawLine(x, y,
				(float) (x + radius * 0.6f * Math.cos(Math.toRadians(
						(clmin / 60) * 360 - 90))),
				(float) (y + radius * 0.6f * Math.sin(Math.toRadians(
						(clmin / 60) * 360 - 90))),
				paint1);
		canvas.save();

		// draw seconds hand
		if (displayHandSec) {
			paint2.setColor(colors[2]);
			canvas.drawLine(x, y,
					(float) (x + radius * 0.7f * Math.cos(Math.toRadians(
							(sec / 60) * 360 - 90))),
					(float) (y + radius * 0.7f * Math.sin(Math.toRadians(
							(sec / 60) * 360 - 90))),
					paint2);
		}

		// Centre dot uses paint1, which by now carries colors[1].
		canvas.drawCircle(x, y, 6.8f, paint1);
	}
}
