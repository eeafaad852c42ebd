/*
 * Panel contract with a list of bindings, refined by nested interfaces. ActionPanel shows a dialog
 * for an action id and also takes an AtomicBoolean flag. SelectablePanel validates row and column
 * cells. Its two subtypes either accept drops and supply a dialog with its allowed results per
 * cell, or read and write WheelResult cell values.
 */
package app.water.setup;

import android.content.Context;
import android.util.Pair;

import app.chart.model.ScreenBase;
import app.core.wheel.WheelResult;

import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public interface ScreenPanel extends PanelBase
{
    List<Binding<?>> getBindings();

    public interface ActionPanel extends ScreenPanel
    {
        void showDialog(Context context, int actionCodeId, ScreenBase screen, AtomicBoolean stopped);
    }

    public interface SelectablePanel extends ScreenPanel
    {
        boolean isValidAt(int row, int column);

        public static interface EditablePanel extends SelectablePanel
        {
            boolean acceptDrop(int row, int column, ToolsDialogBase<?> dialog, int value);

            Pair<? extends ToolsDialogBase<?>, EnumSet<DialogResult>> getCellInfo(int row, int column, boolean editable);
        }

        public static interface InfoPanel extends SelectablePanel
        {
            WheelResult getCellValue(int row, int column);

            boolean setCellValue(int row, int column, WheelResult value);
        }
    }
}
