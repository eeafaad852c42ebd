/*
 * Turns alarm enum constants into ConnectionInfo records for display. Each source supplies three
 * int codes from StringIds, and DeviceTimeUtils.DeviceEntry.createIconOrNull turns each code into
 * a TextValue or null. buildAlarm handles one AlarmSource. Bit-flag sources are first decoded by
 * collectFlags into an EnumSet, which buildFromSet reduces through collectMessages (numbered
 * warning and clear lists) and buildText (alarm texts joined by slashes). Both builders pass the
 * alarm-code text second, the warning-code text third and the clear-code text fourth. buildAlarm
 * returns null without a warning text; buildFromSet returns null when no element has a warning or
 * clear text.
 */
package d.a.c.a.h.panel.alarm;

import android.annotation.SuppressLint;
import android.util.Pair;

import app.chart.model.DeviceTimeUtils;
import app.core.ArrayUtils;
import app.core.ListUtils;
import app.data.model.BitUtils;
import app.device.ConnectionInfo;
import app.resources.ids.StringIds;
import app.text.model.CompositeText;
import app.text.model.IntFormattedText;
import app.text.model.TextValue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class AlarmBuilder
{
    private interface AlarmCodes
    {
        int getClearCode();

        int getWarningCode();

        int getAlarmCode();
    }

    /**
     * Flag-based source used by collectFlags and by buildFromSet, which casts its set elements to
     * this type, so each element must implement it.
     */
    interface BitAlarmSource extends AlarmCodes
    {
        /**
         * Mask tested against the state; a matched mask is cleared from the state, so a later
         * value sharing its bits is not matched.
         */
        int getFlagBit();
    }

    public interface AlarmSource extends AlarmCodes
    {
        boolean isLatching();
    }

    // Appends "number: text" on a new line, falling back to the missing-text resource.
    private static final void appendLine(CompositeText text, TextValue value, int number)
    {
        // The first line gets no leading newline, so numbers 1 and 2 give "1: A", a newline, then
        // "2: B".
        if (!text.isEmpty()) {
            text.appendNewline();
        }
        text.append(new IntFormattedText().withValue(number)).appendString(": ");
        if (value != null) {
            text.append(value);
        } else {
            text.appendResId(StringIds.missingText);
        }
    }

    // Adds every value whose flag bit is set in state; null when nothing matched.
    @SuppressLint("Range")
    static final <Type extends Enum<Type> & BitAlarmSource> EnumSet<Type> collectFlags(Type[] values, EnumSet<Type> result, int state)
    {
        if (state != 0)
        {
            if (!ArrayUtils.isObjectArrayEmpty(values))
            {
                for (Type val : values)
                {
                    Type value = val;
                    int mask = value.getFlagBit();
                    if (BitUtils.isSet(state, mask))
                    {
                        result.add(value);

                        // Clearing matched bits lets the loop stop early: with EnvironmentAlarm
                        // values and state 6, communication (2) leaves 4, flood (4) leaves 0, and
                        // weather is never tested.
                        state &= ~mask;
                        if (state == 0) {
                            break;
                        }
                    }
                }
                // The caller's set is filled in place and returned; bits that match no value are
                // dropped, so state 1 with EnvironmentAlarm values yields null.
                return result.isEmpty() ? null : result;
            }
            return null;
        }
        return null;
    }

    public static final ConnectionInfo buildAlarm(AlarmSource source, boolean active, String label)
    {
        if (source == null) {
            return null;
        }

        // The warning text is required here: without it no record is built, even when alarm or
        // clear texts exist.
        TextValue txtWarning = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getWarningCode());
        if (txtWarning == null) {
            return null;
        }

        // This variable holds the alarm-code text and the next one holds the clear-code text; they
        // feed the second and fourth ConnectionInfo arguments respectively.
        TextValue txtClear = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getAlarmCode());
        TextValue txtAlarm = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getClearCode());
        // Latching is reported only for an inactive source: SaltAlarm.volumeLeakage gives true
        // with active false and false with active true.
        boolean bLatchingAlarm = (!active) && (source.isLatching());
        CompositeText accTxtAlarm = txtClear == null ? null : new CompositeText().append(txtClear);
        CompositeText accTxtWarning = new CompositeText().append(txtWarning);
        CompositeText accTxtClear = txtAlarm == null ? null : new CompositeText().append(txtAlarm);
        return new ConnectionInfo(active, accTxtAlarm, accTxtWarning, accTxtClear, bLatchingAlarm, label, true);
    }

    public static final ConnectionInfo buildFromSet(EnumSet<?> alarms, boolean active, String label)
    {
        if (ListUtils.isEmpty(alarms)) {
            return null;
        }

        AtomicReference<CompositeText> refAlarm = new AtomicReference();
        AtomicReference<CompositeText> refClear = new AtomicReference();
        collectMessages((EnumSet<? extends BitAlarmSource>)alarms, refAlarm, refClear);

        CompositeText txtAlarm = (CompositeText)refAlarm.get();
        // Null here means no element produced a warning or clear text, so nothing is shown.
        if (txtAlarm == null) {
            return null;
        }

        CompositeText txtClear = (CompositeText)refClear.get();
        CompositeText txtWarning = buildText((EnumSet<? extends BitAlarmSource>)alarms);

        // True only for a one-element set; on this path latching is always passed as false.
        boolean bIsExtra = alarms.size() == 1;
        return new ConnectionInfo(active, txtWarning, txtAlarm, txtClear, false, label, bIsExtra);
    }

    private static final void collectMessages(EnumSet<? extends BitAlarmSource> alarms, AtomicReference<CompositeText> refAlarm, AtomicReference<CompositeText> refClear)
    {
        CompositeText accTexts = null;
        CompositeText accClear = null;
        List<Pair<TextValue, TextValue>> codeList = null;

        boolean bClear = false;
        // EnumSet iterates in declaration order, so the list numbering follows the enum order of
        // the kept elements, not their flag values.
        for (BitAlarmSource source : alarms)
        {
            TextValue txtWarning = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getWarningCode());
            TextValue txtClear = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getClearCode());
            // An element is kept if it has either text, so a pair may hold a null warning or a
            // null clear text.
            if ((txtWarning != null) || (txtClear != null))
            {
                if (codeList == null) {
                    codeList = new ArrayList();
                }
                if (txtClear != null) {
                    // Records whether any kept element has clear text, so the multi-line clear
                    // list is built only in that case.
                    bClear = true;
                }
                codeList.add(new Pair<>(txtWarning, txtClear));
            }
        }
        if (!ListUtils.isEmpty(codeList))
        {
            accTexts = new CompositeText();

            int cnt = codeList.size();
            if (cnt == 1)
            {
                Pair<TextValue, TextValue> code = codeList.get(0);
                if (code.first == null) {
                    accTexts.appendResId(StringIds.missingText);
                } else {
                    accTexts.append((TextValue)code.first);
                }
                if (code.second != null) {
                    accClear = new CompositeText().append((TextValue)code.second);
                }
            }
            else
            {
                // Once any clear text exists, every entry gets a clear line, and entries without
                // one show the missing-text resource, so both lists are numbered alike: warnings
                // "1: W1" and "2: W2" pair with "1: C1" and "2: " plus the missing text.
                if (bClear) {
                    accClear = new CompositeText();
                }
                for (int i = 0; i < cnt; i++)
                {
                    Pair<TextValue, TextValue> code = codeList.get(i);
                    TextValue txtAlarm = (TextValue)code.first;
                    appendLine(accTexts, txtAlarm, i + 1);
                    if (accClear != null) {
                        appendLine(accClear, (TextValue)code.second, i + 1);
                    }
                }
            }
        }
        refAlarm.set(accTexts);

        refClear.set(accClear);
    }

    /**
     * Joins each available alarm-code text with " / ", for example "A / B"; returns null when none
     * resolves.
     */
    private static final CompositeText buildText(EnumSet<? extends BitAlarmSource> alarms)
    {
        CompositeText accTexts = null;
        for (BitAlarmSource source : alarms)
        {
            TextValue txtValue = DeviceTimeUtils.DeviceEntry.createIconOrNull(source.getAlarmCode());
            if (txtValue != null)
            {
                if (accTexts == null) {
                    accTexts = new CompositeText();
                }
                if (!accTexts.isEmpty()) {
                    accTexts.appendString(" / ");
                }
                accTexts.append(txtValue);
            }
        }
        return accTexts;
    }
}
