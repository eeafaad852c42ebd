/*
 * Base for form fields that describe an Android view, build it with create, keep it until release
 * and parcel their own settings. create must run before getView, syncFromView or the export and
 * import methods have a view to work on; release drops the view and clears the modified mark.
 * Subclasses extend readFields and writeFields and call super first, so the enabled flag comes
 * before their data.
 */
package app.form.fields;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;

import de.zentedor.tools.ui.FieldListener;

public abstract class FieldView<E extends View> implements ParcelLoadable
{
	private FieldListener listener;
	protected E view;
	private Boolean enabled = null;
	private boolean modified = false;

	protected abstract E createView(Context aContext);

	public final E getView()
	{
		return view;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public final E create(Context aContext, FieldListener aListener)
	{
		final E lResult;

		listener = aListener;
		view = createView(aContext);
		lResult = view;

		// A null enabled leaves the widget's own default.
		if (enabled != null)
		{
			lResult.setEnabled(enabled);
		}

		return lResult;
	}

	public boolean isFocusableView()
	{
		return view != null && view.isFocusable();
	}

	@Override
	public final void readFromParcel(Parcel in)
	{
		// The leading flag written by writeToParcel decides whether readFields expects the full
		// state.
		readFields(in, ParcelUtils.readFlag(in));
	}

	public boolean isEditable()
	{
		return false;
	}

	/**
	 * onViewReleased gets the old view after the field has already dropped it, so getView returns
	 * null inside that callback.
	 */
	public void release()
	{
		modified = false;

		if (view != null)
		{
			final E lView;

			lView = view;
			view = null;

			onViewReleased(lView);
		}
	}

	public abstract void exportValue(Bundle2 aBundle, String aName);

	public abstract void importValue(Bundle2 aBundle, String aName);

	public void onViewReleased(E aView)
	{
		// may be overridden by sub-classes
	}

	protected void readFields(Parcel in, boolean aFromParcelable)
	{
		if (aFromParcelable)
		{
			enabled = ParcelUtils.readBoolean(in);
		}
	}

	public abstract void syncFromView();

	public final FieldView<E> setEnabled(boolean aEnabled)
	{
		enabled = aEnabled;

		return this;
	}

	public final void setModified(boolean aValue)
	{
		this.modified = aValue;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		final boolean lSkipNonFields;

		lSkipNonFields = !modified;
		// the flag written first tells the reader whether the full field state follows
		ParcelUtils.writeBoolean(dest, lSkipNonFields);

		writeFields(dest, lSkipNonFields);
	}

	protected void writeFields(Parcel dest, boolean aSkipNonFields)
	{
		if (aSkipNonFields)
		{
			ParcelUtils.writeBooleanObject(dest, enabled);
		}
	}

}
