/*
 * An edit field that holds a Date and shows it through a SimpleDateFormat, plus a stored
 * change-command id. A format must be set with initDateOnly, initTimeOnly or setFormat before
 * setDateTime or updateText can render.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LJDateTimeField extends EditText
{
	Date date;
	SimpleDateFormat df;
	String format;
	int iChangedCommand;
	
	public LJDateTimeField(Context context)
	{
		super(context);
		iChangedCommand = 0;
		date = new Date();
	}
	
	public LJDateTimeField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		iChangedCommand = 0;
		date = new Date();
	}
	
	public LJDateTimeField(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		iChangedCommand = 0;
		date = new Date();
	}
	
	public void initDateOnly()
	{
		format = "yyyy/MM/dd";
		df = new SimpleDateFormat(format);
	}
	
	public void initTimeOnly(boolean bUse24)
	{
		if (bUse24)
		{
			format = "HH:mm:ss";
		}
		else
		{
			// 12-hour clock with an AM/PM marker.
			format = "hh:mm:ss aa";
		}
		df = new SimpleDateFormat(format);
	}
	
	public void setDateTime(int year, int month, int day, int hour, int minute, int sec)
	{
	    Calendar cal = Calendar.getInstance();
	    // The month goes straight to Calendar, which counts January as 0; milliseconds keep the
	    // value from the current time.
	    cal.set(year, month, day, hour, minute, sec);
	    date = cal.getTime();
	    
	    updateText();
	}
	
	public int getChangeCommand()
	{
	    return iChangedCommand;
	}
	
	public void setChangedCommand(int iCommand)
	{
	    iChangedCommand = iCommand;
	}
	
	public Date getDateTime()
	{
	    return date;
	}
	
	public void setFormat(String format)
	{
		this.format = format;
		df = new SimpleDateFormat(this.format);
		updateText();
	}
	
	public String getFormat()
	{
		return this.format;
	}
	public void updateText()
	{
		// Reformats the whole date on every call; df stays null until a format has been set.
		this.setText(df.format(date));
	}
}
