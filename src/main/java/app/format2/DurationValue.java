/*
 * Turns a numeric duration into text made of counts and unit labels for weeks, days, hours,
 * minutes or seconds. A factory sets the multiplier (1, 60 or 3600) that converts the input to
 * seconds. Both format methods multiply by it and pass the result to formatDuration, which picks
 * units by style and hands each unit to its own formatter. Those formatters share the lazily
 * created label fields and joinValue. Instances travel through a Parcel as style, sho and
 * multiplier; a restored instance builds its labels through withoutLocale().
 */
package app.format2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.format3.FloatFormatter;
import app.format3.IntFormatter;
import app.resources.ids.StringIds;
import app.text.model.StringOrResourceText;
import app.text.model.TextValue;

/**
 * Вывод продолжительности времени в разном стиле.
 * Входное значение умножается на {@link #multiplier} и трактуется как число секунд.
 */
public final class DurationValue implements Parcelable, IntFormatter, FloatFormatter
  {
    /**
     * Restoring goes through the Parcel constructor, which marks the new object as restored.
     */
    public static final Parcelable.Creator<DurationValue> CREATOR = new Parcelable.Creator<DurationValue>()
      {
        @Override public final DurationValue createFromParcel(Parcel source)
          {
            return new DurationValue(source);
          }

        @Override public final DurationValue[] newArray(int size)
          {
            return new DurationValue[size];
          }
      };

    /**
     * Входные значения в минутах.
     */
    public static DurationValue ofMinutes(final int style, final boolean sho)
      {
        // Multiplier 60: an input of 2 is formatted as 120 seconds.
        return new DurationValue(style, sho, 60);
      }

    /**
     * Входные значения в секундах.
     */
    public static DurationValue ofSeconds(final int style, final boolean sho)
      {
        return new DurationValue(style, sho, 1);
      }

    /**
     * Входные значения в часах.
     */
    public static DurationValue ofHours(final int style, final boolean sho)
      {
        // Multiplier 3600; format(Context, int) multiplies in int arithmetic, so inputs above
        // 596523 hours wrap around.
        return new DurationValue(style, sho, 3600);
      }

    /**
     * Writes style, sho and multiplier in this order, and the Parcel constructor reads them back
     * in the same order, so reordering one side breaks restoring. The label caches and restored
     * are not written.
     */
    @Override public final void writeToParcel(Parcel dst, int flags)
      {
        ParcelUtils.writeInt(dst, style);
        ParcelUtils.writeBoolean(dst, sho);
        ParcelUtils.writeInt(dst, multiplier);
      }

    @Override
    public final int describeContents()
      {
        return 0;
      }

    /**
     * Setting restored makes every label this copy creates go through withoutLocale() in
     * createStyle; the label caches start empty here, so labels are rebuilt after restoring.
     */
    private DurationValue(final Parcel src)
      {
        style = ParcelUtils.readInt(src);
        sho = ParcelUtils.readFlag(src);
        multiplier = ParcelUtils.readInt(src);
        restored = true;
      }

    private DurationValue(int style, boolean sho, int multiplier)
      {
        this.style = style;
        this.sho = sho;
        this.multiplier = multiplier;
        restored = false;
      }

    private String formatRounded(Context cx, float seconds)
      {
        // The cast truncates toward zero, so 89.9 seconds becomes 89 and fractions never appear.
        return formatDuration(cx, (int) seconds);
      }

    private String formatDays(final Context context, int days)
      {
        TextValue styler;
        // The singular label is used only when sho is false and the count is exactly 1; a count of
        // 0 or 2, or any count with sho set, takes the plural or short label. Each label is
        // created on first need and then reused.
        if (sho || days != 1)
          {
            if (dayPlural == null)
              dayPlural = createStyle(sho? StringIds.strDayPluralSho : StringIds.strDayPlural);

            styler = dayPlural;
          }
        else
          {
            if (daySingular == null)
              daySingular = createStyle(StringIds.strDaySingular);

            styler = daySingular;
          }

        return joinValue(context, StringUtils.intToString(days), styler);
      }

    /**
     * Минуты и остаток в секундах.
     */
    private String formatMinutesSeconds(final Context context, int seconds)
      {
        // Splits the input into whole minutes and the remaining seconds: 125 gives 2 minutes and 5
        // seconds.
        final int minutes = (int) Math.floor(seconds / 60.0);
        seconds -= (minutes * 60);

        TextValue styler;
        if (sho || seconds != 1)
          {
            if (secondPlural == null)
              secondPlural = createStyle(sho? StringIds.strSecondPluralSho : StringIds.strSecondPlural);

            styler = secondPlural;
          }
        else
          {
            if (secondSingular == null)
              secondSingular = createStyle(StringIds.strSecondSingular);

            styler = secondSingular;
          }

        final String s = joinValue(context, StringUtils.intToString(seconds), styler);
        // Under one minute only the seconds part is returned, so 30 gives just the seconds label.
        // A zero remainder is dropped when there are minutes, so 120 yields only the minutes part.
        if (minutes < 1)
          return s;

        return formatMinutes(context, minutes)+(seconds > 0 ? (' '+s) : "");
      }

    private String formatMinutes(final Context context, final int count)
      {
        TextValue styler;
        // Same singular rule as formatDays; with sho set, the label comes from
        // strMinuteSingularSho.
        if (sho || count != 1)
          {
            if (minutePlural == null)
              minutePlural = createStyle(sho? StringIds.strMinuteSingularSho : StringIds.strMinutePlural);

            styler = minutePlural;
          }
        else
          {
            if (minuteSingular == null)
              minuteSingular = createStyle(StringIds.strMinuteSingular);

            styler = minuteSingular;
          }

        return joinValue(context, StringUtils.intToString(count), styler);
      }

    /**
     * Стиль 0: минуты и секунды; стиль 1: не крупнее часов; иначе вплоть до недель.
     */
    private String formatDuration(final Context cx, final int seconds)
      {
        // Outside style 0, integer division drops leftover seconds: 3725 seconds gives 62 minutes,
        // shown as 1 hour and 2 minutes, and the 5 seconds are lost.
        final int minutes = seconds / 60;
        if (style == 0)
          return formatMinutesSeconds(cx, seconds);

        String p;
        // Below one hour only minutes are shown, so 59 seconds becomes 0 minutes with the plural
        // label.
        if (minutes < 60)
          return formatMinutes(cx, minutes);
        else
          {
            int hours = minutes / 60;
            final int remindMinutes = minutes % 60;
            p = remindMinutes == 0 ? "" : (' '+formatMinutes(cx, remindMinutes));

            // Style 1 never rolls hours into days: 90000 seconds gives 25 hours.
            if (hours < 24 || style == 1)
              return formatHours(cx, hours)+p;
            else
              {
                // Under a week the result is days, then leftover hours, then minutes, and each
                // zero part is skipped. For 200000 seconds: 3333 minutes, 55 hours with 33 minutes
                // left over, then 2 days and 7 hours.
                if (hours < 168)
                  {
                    final int remindHours = hours % 24;
                    final String h = remindHours == 0 ? "" : (' '+formatHours(cx, remindHours));
                    hours /= 24;
                    return formatDays(cx, hours)+h+p;
                  }
                else
                  {
                    // From 168 hours on, weeks come first, then leftover days, hours and minutes.
                    // For 700000 seconds: 194 hours and 26 minutes, which becomes 1 week, 1 day, 2
                    // hours and 26 minutes.
                    int days = hours / 24;
                    hours %= 24;
                    String d = "";
                    final String h = hours == 0 ? "" : (' '+formatHours(cx, hours));
                    final int weeks = days / 7;
                    days %= 7;
                    if (days != 0)
                      d = ' '+formatDays(cx, days);

                    return formatWeeks(cx, weeks)+d+h+p;
                  }
              }
          }
      }

    /**
     * Число, пробел и подпись единицы.
     */
    private static String joinValue(Context cx, final String unit, final TextValue stem)
      {
        // Each unit part is the number, one space, and the label text resolved against the given
        // Context; callers join the parts with single spaces.
        return unit+' '+(stem.resolveText(cx));
      }

    private String formatWeeks(final Context context, final int count)
      {
        TextValue styler;
        if (sho || count != 1)
          {
            if (weekPlural == null)
              weekPlural = createStyle(sho? StringIds.strWeekSingularSho : StringIds.strWeekPlural);

            styler = weekPlural;
          }
        else
          {
            if (weekSingular == null)
              weekSingular = createStyle(StringIds.strWeekSingular);

            styler = weekSingular;
          }

        return joinValue(context, StringUtils.intToString(count), styler);
      }

    /**
     * formatDuration calls this with hour counts; it uses the same singular rule as the other unit
     * formatters.
     */
    private String formatHours(final Context cx, final int seconds)
      {
        TextValue styler;
        if (sho || seconds != 1)
          {
            if (hourPlural == null)
              hourPlural = createStyle(sho? StringIds.strHourPluralSho : StringIds.strHourPlural);

            styler = hourPlural;
          }
        else
          {
            if (hourSingular == null)
              hourSingular = createStyle(StringIds.strHourSingular);

            styler = hourSingular;
          }

        return joinValue(cx, StringUtils.intToString(seconds), styler);
      }

    /**
     * Текст из строкового ресурса; у восстановленного из посылки объекта - без локали.
     *
     * @param ID - ид ресурса
     */
    private StringOrResourceText createStyle(int ID)
      {
        // A label refers to a string resource id and is resolved at format time; restored copies
        // get withoutLocale() applied.
        StringOrResourceText formatter = new StringOrResourceText().setResId(ID);
        return restored? formatter.withoutLocale() : formatter;
      }

    @Override
    public final String format(Context context, float value)
      {
        // Float path: 1.5 with multiplier 60 gives 90 seconds before truncation.
        return formatRounded(context, value * multiplier);
      }

    @Override
    public final String format(Context context, int value)
      {
        // The int path does not truncate, but it multiplies in int, so large inputs can wrap.
        return formatDuration(context, value * multiplier);
      }

    private final int multiplier;

    /**
     * Подписи единиц, создаются при первом использовании.
     */
    private TextValue minuteSingular = null, minutePlural = null;
    private TextValue secondSingular = null, secondPlural = null;
    private TextValue hourSingular = null, hourPlural = null;
    private TextValue daySingular = null, dayPlural = null;
    private TextValue weekSingular = null, weekPlural = null;
    /**
     * In formatDuration, 0 means minutes and seconds, 1 means nothing larger than hours, and any
     * other value goes up to weeks.
     */
    private final int style;
    /**
     * Всегда использовать краткую форму.
     */
    private final boolean sho;
    /**
     * Объект восстановлен из посылки.
     */
    private final boolean restored;
  }
