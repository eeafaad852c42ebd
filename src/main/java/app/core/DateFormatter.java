package app.core;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.storage.DateFormat2;

/**
 * Date helpers: formatting and parsing with a DateFormat or a DateFormat2 style, building and
 * splitting dates, and time zone offsets (in milliseconds).
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** The current time in milliseconds. */
    public static final long now() {
        return System.currentTimeMillis();
    }

    public static final long toMillis( Date date ) {
        return ( date == null ? 0L : date.getTime() );
    }

    /** The time of date in milliseconds, shifted into the local time zone. */
    public static final long normalize( Date date ) {
        final long millis = toMillis( date );
        return millis + TimeZone.getDefault().getOffset( millis );
    }

    public static final boolean areEqual( Date a, Date b ) {
        return ( a == null || b == null ) ? a == b : a.getTime() == b.getTime();
    }

    public static final Calendar newCalendar() {
        return Calendar.getInstance();
    }

    /** A date from its parts; month counts from 0. */
    public static final Date createDate( int year, int month, int day, int hour, int minute, int second, int millis ) {
        final Calendar calendar = newCalendar();
        calendar.clear();
        calendar.set( year, month, day, hour, minute, second );
        calendar.set( Calendar.MILLISECOND, millis );
        return calendar.getTime();
    }

    /** Today at the given time of day. */
    public static final Date createTime( int hour, int minute, int second ) {
        final Calendar calendar = newCalendar();
        calendar.set( Calendar.HOUR_OF_DAY, hour );
        calendar.set( Calendar.MINUTE, minute );
        calendar.set( Calendar.SECOND, second );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTime();
    }

    /**
     * Stores the parts of date into the holders that are not null: year, month (from 1), day,
     * hour, minute, second and millisecond.
     */
    public static final void splitDate( Date date, AtomicInteger year, AtomicInteger month, AtomicInteger day, AtomicInteger hour, AtomicInteger minute, AtomicInteger second, AtomicInteger millis ) {
        final Calendar calendar = newCalendar();
        calendar.setTime( date == null ? new Date() : date );
        if (year != null) year.set( calendar.get( Calendar.YEAR ) );
        if (month != null) month.set( calendar.get( Calendar.MONTH ) + 1 );
        if (day != null) day.set( calendar.get( Calendar.DAY_OF_MONTH ) );
        if (hour != null) hour.set( calendar.get( Calendar.HOUR_OF_DAY ) );
        if (minute != null) minute.set( calendar.get( Calendar.MINUTE ) );
        if (second != null) second.set( calendar.get( Calendar.SECOND ) );
        if (millis != null) millis.set( calendar.get( Calendar.MILLISECOND ) );
    }

    /** Year, month (from 1) and day of date. */
    public static final void splitDate( Date date, AtomicInteger year, AtomicInteger month, AtomicInteger day ) {
        splitDate( date, year, month, day, null, null, null, null );
    }

    public static final void parseRange( Date date, AtomicInteger year, AtomicInteger month, AtomicInteger day ) {
        splitDate( date, year, month, day );
    }

    /**
     * Tests a part of date: flag 1 is set when there is a date, flag 2 when it has a time of day
     * other than midnight.
     */
    public static final boolean hasDateFlag( Date date, int flag ) {
        if (date == null) {
            return false;
        }
        final Calendar calendar = newCalendar();
        calendar.setTime( date );
        int flags = 1;
        if (calendar.get( Calendar.HOUR_OF_DAY ) != 0 || calendar.get( Calendar.MINUTE ) != 0 || calendar.get( Calendar.SECOND ) != 0) {
            flags |= 2;
        }
        return ( flags & flag ) == flag;
    }

    /* FORMATTING */

    public static final DateFormat getDateFormat( DateFormat2 style, boolean shortStyle ) {
        return DateFormat.getDateInstance( shortStyle ? DateFormat.SHORT : styleOf( style ), Locale.getDefault() );
    }

    private static final int styleOf( DateFormat2 style ) {
        return ( style == null ? DateFormat.MEDIUM : style.getCode() );
    }

    public static final String format( DateFormat format, Date date, String fallback ) {
        return ( format == null || date == null ) ? fallback : format.format( date );
    }

    public static final String format( DateFormat format, Date date ) {
        return format( format, date, null );
    }

    /** date in the given style of the default locale. */
    public static final String format( Date date, DateFormat2 style ) {
        return formatDate( date, style );
    }

    /** date as stored in XML and sent to devices: "dd.MM.yyyy HH:mm:ss" in UTC; null for null. */
    public static final String format( Date date ) {
        final SimpleDateFormat format = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss", Locale.ENGLISH );
        format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        return format( format, date );
    }

    public static final String formatDate( Date date, DateFormat2 style ) {
        return format( DateFormat.getDateInstance( styleOf( style ), Locale.getDefault() ), date );
    }

    public static final String formatDateTime( Date date, DateFormat2 dateStyle, DateFormat2 timeStyle ) {
        return format( DateFormat.getDateTimeInstance( styleOf( dateStyle ), styleOf( timeStyle ), Locale.getDefault() ), date );
    }

    public static final String formatLocalDate( Date date ) {
        return formatDateTime( date, DateFormat2.dfShort, DateFormat2.dfShort );
    }

    public static final String formatNow() {
        return format( new Date() );
    }

    /** The time of day in the device's 12 or 24 hour form. */
    public static final String formatTime( Context context, int hour, int minute ) {
        final DateFormat format = context != null ? android.text.format.DateFormat.getTimeFormat( context ) : DateFormat.getTimeInstance( DateFormat.SHORT );
        return format.format( createTime( hour, minute, 0 ) );
    }

    /* PARSING */

    public static final Date parse( DateFormat format, CharSequence text ) {
        if (format == null || text == null) {
            return null;
        }
        try {
            return format.parse( text.toString().trim() );
        }
        catch (ParseException e) {
            return null;
        }
    }

    public static final Date parseDate( DateFormat format, CharSequence text ) {
        return parse( format, text );
    }

    /* TIME ZONES */

    /** The zone of the dates exchanged with the servers. */
    public static final TimeZone getTimeZone() {
        return TimeZone.getTimeZone( "UTC" );
    }

    /** Offset of the local zone at date; withDst false leaves daylight saving time out. */
    public static final int getOffset( Date date, boolean withDst ) {
        final TimeZone zone = TimeZone.getDefault();
        return withDst ? zone.getOffset( toMillis( date == null ? new Date() : date ) ) : zone.getRawOffset();
    }

    public static final int getTimezoneOffset( Date date, boolean withDst ) {
        return getOffset( date, withDst );
    }

    public static final int currentOffset( boolean withDst ) {
        return getOffset( new Date(), withDst );
    }

    public static final int getDefaultOffset( boolean withDst ) {
        return currentOffset( withDst );
    }

    /** An offset in milliseconds as "+hh:mm". */
    public static final String formatOffset( int offset ) {
        final int minutes = Math.abs( offset ) / 60000;
        return String.format( Locale.ROOT, "%c%02d:%02d", offset < 0 ? '-' : '+', minutes / 60, minutes % 60 );
    }

    /** "+hh:mm", "+hhmm" or "+hh" as milliseconds; 0 when text is empty or not an offset. */
    public static final int parseOffset( CharSequence text ) {
        if (text == null) {
            return 0;
        }
        String t = text.toString().trim();
        if (t.isEmpty()) {
            return 0;
        }
        int sign = 1;
        if (t.charAt( 0 ) == '+' || t.charAt( 0 ) == '-') {
            sign = t.charAt( 0 ) == '-' ? -1 : 1;
            t = t.substring( 1 );
        }
        t = t.replace( ":", "" );
        try {
            final int hours = Integer.parseInt( t.length() > 2 ? t.substring( 0, t.length() - 2 ) : t );
            final int minutes = t.length() > 2 ? Integer.parseInt( t.substring( t.length() - 2 ) ) : 0;
            return sign * ( hours * 60 + minutes ) * 60000;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
}
