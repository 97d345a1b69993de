/*
 * Draws an analog clock onto a canvas owned by its caller. config stores the position, size, time,
 * paints and colors, and rescales the dial bitmap when needed. onDraw, reached through View.draw,
 * then paints the dial, a drifting date line and the hour, minute and optional second hands. Text
 * color, text size and text height persist between frames, so each call advances that animation by
 * one step.
 */
package com.lornera.clocknwinterlive.clock5;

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

public class AnalogClock extends View{
	private float x;
	private float y;
	private int radius;
	private int color = 0;
	private int textsize = 40;
	private int Yt = 150;

	private Paint paint1, paint2, paint3;
	private int[] colors;
	private boolean displayHandSec;
	

	private Bitmap clockDial = BitmapFactory.decodeResource(
			getResources(), R.drawable.clock5);
	private Bitmap clockDialScaled;
	/**
	 * -1 matches no real size, so the first config call always builds the scaled dial and sets
	 * radius.
	 */
	private int sizeScaled = -1;

	private Calendar cal = Calendar.getInstance();

	public AnalogClock(Context context) {
		super(context);
	}

	public void config(float x, float y, int size, Date date,Paint paint1, Paint p2, Paint p3, int[] colors, boolean displayHandSec) {
		this.x = x;
		this.y = y;
		this.paint1 = paint1;
		this.paint2 = p2;
		this.paint3 = p3;
		this.colors = colors;
		this.displayHandSec = displayHandSec;
		cal.setTime(date);
		// rescale the dial only when the requested size changes
		if(size != this.sizeScaled) {
			clockDialScaled = Bitmap.createScaledBitmap(clockDial, size, size, false);
			this.radius = size / 2;
			this.sizeScaled = size;
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// paint1 is set only by config, so nothing is drawn until the clock has been configured
		// once.
		if(paint1 == null) return;

		canvas.drawBitmap(clockDialScaled, x-radius, y-radius, null);

		float sec = cal.get(Calendar.SECOND);
		// Each hand carries the fractions of the smaller units so it moves smoothly, e.g. 10:30:00
		// gives min 30.0 and hour 10.5.
		float min = cal.get(Calendar.MINUTE) + sec/60;
		float hour = cal.get(Calendar.HOUR_OF_DAY) + min/60;
 		
 		// the date text cycles through the colors and grows while drifting down
 		paint3.setColor(colors[color]);
	    color++;
	    // The color index runs 0, 1, 2, 0…, and the text size runs 40 to 48 before restarting at
	    // 40.
	    if (color >2) color=0;
	    paint3.setTextSize(textsize);      
	    textsize ++ ;
	    if(textsize>48){
	    		textsize = 40;
	    }
	    Typeface font = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
	    paint3.setTypeface(font);
	    SimpleDateFormat sd = new SimpleDateFormat("MM dd  HH:mm:ss");
	    SimpleDateFormat dateday = new SimpleDateFormat("EE", Locale.ENGLISH);
	    String day = dateday.format(cal.getTime());
	    String dateform = sd.format(cal.getTime());
	    canvas.drawText(day+", "+dateform, 80, this.Yt, paint3);
	    
	    Yt = Yt + 2;
	    // y-radius is the top edge of the dial, so the date line drops 2 px per frame and jumps
	    // back to 150 once it passes that edge.
	    if(Yt>(y-radius)){
	    	Yt = 150;          
	    }
		
		paint1.setColor(colors[0]);
		// Angles start at -90 degrees so that zero points up. At 15:00, hour 15 gives 15/12*360-90
		// = 360, the same as 0, so the hand points right.
		canvas.drawLine(x,y,(float)(x+radius*0.5f*Math.cos(Math.toRadians((hour/12)*360-90))),
				(float)(y+radius*0.5f*Math.sin(Math.toRadians((hour/12)*360-90))),paint1);
		canvas.save();
		paint1.setColor(colors[1]); 
		canvas.drawLine(x,y,(float)(x+radius*0.6f*Math.cos(Math.toRadians((min/60)*360-90))),
				(float)(y+radius*0.6f*Math.sin(Math.toRadians((min/60)*360-90))),paint1);
		canvas.save();

		// The second hand uses its own paint and is the longest hand, at 0.7 of the radius against
		// 0.6 and 0.5.
		if(displayHandSec){
			paint2.setColor(colors[2]); 
			canvas.drawLine(x,y,(float)(x+radius*0.7f*Math.cos(Math.toRadians((sec/60)*360-90))),
				(float)(y+radius*0.7f*Math.sin(Math.toRadians((sec/60)*360-90))),paint2);
		}
		canvas.drawCircle(x, y, 6.8f, paint1);

	}
	
}
