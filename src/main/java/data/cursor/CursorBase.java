/*
 * Partial Android Cursor: subclasses supply column names, count, position, value getters and
 * seekTo. The movement methods check targets against getCount and call seekTo only for a new
 * position. Observers, notification URIs and deactivate are ignored. close only sets a flag that
 * requery clears, and extras fall back to the empty bundle.
 */
package data.cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import app.core.ArrayUtils;
import app.core.StringUtils;

public abstract class CursorBase implements Cursor {

	private boolean closed = false;
	private Bundle extras = null;

	protected abstract void seekTo(int position);

	@Override
	public final void close(){
		closed = true;
	}

	@Override
	public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer){
		// Needs a non-null string for the column, because toCharArray is called on it directly.
		String str = getString(columnIndex);
		char[] chars = str.toCharArray();
		int len = chars.length;
		// The buffer is replaced only when it is too small; a larger buffer keeps old chars beyond
		// sizeCopied.
		if(buffer.data.length < len){
			buffer.data = new char[len];
		}
		if(len > 0){
			System.arraycopy(chars, 0, buffer.data, 0, len);
		}
		buffer.sizeCopied = len;
	}

	@Override
	public final void deactivate(){
		// do nothing
	}

	@Override
	public final int getColumnCount(){
		return ArrayUtils.lengthOfObjects(getColumnNames());
	}

	@Override
	public final int getColumnIndex(String columnName){
		return StringUtils.indexOf(getColumnNames(), columnName, false);
	}

	@Override
	public final int getColumnIndexOrThrow(String columnName){
		// Passes the call on without throwing, so an unknown name gives whatever getColumnIndex
		// returns.
		return getColumnIndex(columnName);
	}

	@Override
	public final String getColumnName(int columnIndex){
		return ArrayUtils.getObjectOrNull(getColumnNames(), columnIndex);
	}

	@Override
	public final Bundle getExtras(){
		// Never returns null: unset extras, or extras set to null, read as Bundle.EMPTY.
		return extras != null ? extras : Bundle.EMPTY;
	}

	@Override
	public final Uri getNotificationUri(){
		return null;
	}

	@Override
	public final boolean getWantsAllOnMoveCalls(){
		return false;
	}

	@Override
	public final boolean isAfterLast(){
		// Position count counts as after the last row, so an empty cursor at position 0 reports
		// true.
		return getPosition() >= getCount();
	}

	@Override
	public final boolean isBeforeFirst(){
		return getPosition() < 0;
	}

	@Override
	public final boolean isClosed(){
		return closed;
	}

	@Override
	public final boolean isFirst(){
		return getPosition() == 0;
	}

	@Override
	public final boolean isLast(){
		// Compares against count - 1, so position -1 on an empty cursor matches.
		return getPosition() == getCount() - 1;
	}

	@Override
	public final boolean move(int offset){
		if(offset == 0){
			return true;
		}

		// Positive offsets that would overflow int are clamped. For example, position 5 with
		// offset MAX_VALUE - 2 gives 2 <= 5, so the target becomes MAX_VALUE instead of wrapping.
		final int addThresh = Integer.MAX_VALUE;

		int offsetPosition = getPosition();
		if(offset > 0 && addThresh - offset <= offsetPosition){
			offsetPosition = addThresh;
		}else{
			offsetPosition += offset;
		}

		// Targets past either end are pinned to -1 (before first) or count (after last), and the
		// method reports false.
		if(offsetPosition < -1){
			moveToPosition(-1);
			return false;
		}

		int count = getCount();
		if(offsetPosition > count){
			moveToPosition(count);
			return false;
		}

		return moveToPosition(offsetPosition);
	}

	@Override
	public final boolean moveToFirst(){
		// An empty cursor reports false without moving.
		if(getCount() <= 0){
			return false;
		}
		return moveToPosition(0);
	}

	@Override
	public final boolean moveToLast(){
		int count = getCount();
		if(count <= 0){
			return false;
		}
		return moveToPosition(count - 1);
	}

	@Override
	public final boolean moveToNext(){
		return moveToPosition(getPosition() + 1);
	}

	@Override
	public final boolean moveToPosition(int position){
		// Staying in place calls no seekTo and only reports whether the current position is a row.
		if(position == getPosition()){
			return position >= 0 && position < getCount();
		}
		// Only -1 through count are legal targets. Anything else leaves the position unchanged and
		// returns false.
		if(position < -1 || position > getCount()){
			return false;
		}
		// seekTo also receives -1 and count, so subclasses must accept these positions outside the
		// rows.
		seekTo(position);
		return position >= 0 && position < getCount();
	}

	@Override
	public final boolean moveToPrevious(){
		return moveToPosition(getPosition() - 1);
	}

	@Override
	public final void registerContentObserver(ContentObserver contentObserver){
		// do nothing
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver dataSetObserver){
		// do nothing
	}

	@Override
	public final boolean requery(){
		// Reopens a closed cursor; no data is reloaded here.
		closed = false;
		return true;
	}

	@Override
	public final Bundle respond(Bundle extras){
		// no response
		return extras;
	}

	@Override
	public final void setExtras(Bundle extras){
		this.extras = extras;
	}

	@Override
	public final void setNotificationUri(ContentResolver cr, Uri uri){
		// ignore
	}

	@Override
	public final void unregisterContentObserver(ContentObserver contentObserver){
		// do nothing
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver dataSetObserver){
		// do nothing
	}

}
