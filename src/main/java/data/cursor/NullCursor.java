/*
 * Cursor base whose numeric getters all return zero, whose blobs are null, where no column reports
 * null and every column reports string type. Subclasses still supply strings, column names, count
 * and position.
 */
package data.cursor;

import android.os.Build;

public abstract class NullCursor extends CursorBase {

	@Override
	public final byte[] getBlob(int columnIndex){
		// always null
		return null;
	}

	@Override
	public final double getDouble(int columnIndex){
		return 0;
	}

	@Override
	public final float getFloat(int columnIndex){
		return 0;
	}

	@Override
	public final int getInt(int columnIndex){
		return 0;
	}

	@Override
	public final long getLong(int columnIndex){
		return 0;
	}

	@Override
	public final short getShort(int columnIndex){
		return 0;
	}

	@Override
	public final int getType(int columnIndex){
		int sdkVersion = Build.VERSION.SDK_INT;
		return FIELD_TYPE_STRING;
	}

	@Override
	public final boolean isNull(int columnIndex){
		return false;
	}

}
