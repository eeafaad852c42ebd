/*
 * Presents a ParamValue as a one-column cursor whose single string cell is the label of the item
 * at the current position. The constructor prepares the source and fixes the row count and start
 * position. A cyclic source reports Integer.MAX_VALUE rows and starts far from both ends, and
 * getString folds any raw position back onto the real item count. A null source gives an empty
 * cursor whose cells are all empty strings.
 */
package app.format.cursor;

import android.content.Context;

import app.core.HexParser;
import app.data.model.ClassNames;
import app.format.ParamValue;
import data.cursor.NullCursor;

public final class FormattedCursor extends NullCursor {

    /**
     * The single column is named after this class, and getLabelColumn returns that same name.
     */
    private static final String[] columnNames = new String[] { ClassNames.nameOf(FormattedCursor.class) };

    /**
     * Number of real items in the source; it is the divisor that getString uses to fold positions.
     */
    private final int base;
    /**
     * Row count reported to callers: equal to base for a finite source, Integer.MAX_VALUE for a
     * cyclic one.
     */
    private final int count;

    private int position;
    private final ParamValue source;

    private Context context;

    public FormattedCursor(Context context, ParamValue source) {
        this.source = source;
        this.context = context;
        if(this.source == null) {
            this.base = 0;
            this.position = 0;
            this.count = 0;
        }
        else {
            this.source.prepare(context);
            this.base = this.source.size();
            this.count = this.source.isCyclic() ? Integer.MAX_VALUE : this.base;
            this.position = this.source.getInitialIndex();
            if(this.source.isCyclic()) {
                // start at a multiple of the size near the middle of the endless range
                final int div = HexParser.mod(1073741823, this.base);
                // With base 10, mod gives 3 if it returns the usual remainder, so position becomes
                // 1073741820 plus the initial index, which folds back to that initial index.
                this.position = 1073741823 - div + this.position;
            }
        }
    }

    private final int mapPosition(int position) {
        // modulo reduction
        return HexParser.mod(position, this.base);
    }

    @Override
    protected final void seekTo(int position) {
        // Stores the raw, unfolded position; only getString reduces it to an item index.
        this.position = position;
    }

    public final String getLabelColumn() {
        return columnNames[0];
    }

    @Override
    public final String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final int getPosition() {
        return this.position;
    }

    @Override
    public final String getString(int columnIndex) {
        if(columnIndex != 0 || this.source == null) {
            return "";
        }
        // For a cyclic source with base 4, a raw position of 1073741822 folds to item 2, and that
        // folded index is also what gets passed to getLabel.
        final int position = mapPosition(this.position);
        return this.source.getItem(position).getLabel(this.context, position);
    }

}
