/*
 * Holds a point in time as epoch milliseconds and derives calendar fields and formatted text from
 * it in the default time zone and the application's date formats.
 */
package app.color;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import xyz.draderex.multicounter.MyApp;

/**
 * date with time value
 */
public class DateValue implements Serializable {
	public long millis;

	/**
	 * Takes the current time truncated to whole seconds: clear() zeroes the milliseconds and set()
	 * leaves them at zero, so 10:15:30.742 becomes 10:15:30.000.
	 */
	public DateValue() {
		Calendar now = Calendar.getInstance();
		int y = now.get( Calendar.YEAR);
		int m = now.get( Calendar.MONTH);
		int d = now.get( Calendar.DAY_OF_MONTH);
		int h = now.get( Calendar.HOUR_OF_DAY);
		int mn = now.get( Calendar.MINUTE);
		int s = now.get( Calendar.SECOND);
		now.clear();
		now.set( y, m, d, h, mn, s);
		millis = now.getTimeInMillis();
	}
	public DateValue( long millis) {
		this.millis = millis;
	}

	public int compareTo( DateValue other) {
		return Long.compare( this.millis, other.millis);
	}

	public DateValue copy() {
		return new DateValue( millis);
	}

	public Calendar toCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis( millis);
		return cal;
	}

	public int getDayOfMonth() {
		Calendar cal = toCalendar();
		return cal.get( Calendar.DAY_OF_MONTH);
	}

	/**
	 * Medium date followed by the short weekday name from pattern "E" in parentheses.
	 */
	public String formatDate() {
		Date date = new Date( millis);
		return DateFormat.getMediumDateFormat(
			MyApp.getInstance().getApplicationContext()).format( date) + "("
			+ DateFormat.format( "E", date) + ")";
	}

	public String formatDateTime() {
		Date date = new Date( millis);
		return formatDate() + " " + DateFormat.getTimeFormat(
			MyApp.getInstance().getApplicationContext()).format( date);
	}

	public int getMonth() {
		Calendar cal = toCalendar();
		// Calendar.MONTH counts from 0, so the +1 gives 1 for January through 12 for December.
		return cal.get( Calendar.MONTH) + 1;
	}

	public long getMillis() {
		return millis;
	}

	public int getYear() {
		Calendar cal = toCalendar();
		return cal.get( Calendar.YEAR);
	}

}
