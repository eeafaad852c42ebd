/*
 * Form field backed by a CheckBox: it keeps the checked state and a label hint, builds the widget
 * from them in createView and copies the state back in syncFromView. Its parcel layout extends
 * FieldView's, so its reads and writes must stay in the same order.
 */
package app.form.fields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;

import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.text.model.CompositeText;

public final class CheckBoxField extends FieldView<CheckBox>
{
	public static final Parcelable.Creator<CheckBoxField> CREATOR = new ParcelLoadable.LoadableCreator<CheckBoxField>()
	{
		@Override
		protected final CheckBoxField newInstance()
		{
			return new CheckBoxField();
		}

		@Override
		public final CheckBoxField[] newArray(int size)
		{
			return new CheckBoxField[size];
		}
	};

	private CompositeText hint = null;
	private boolean checked = false;

	public final CheckBoxField withChecked(boolean aChecked)
	{
		this.checked = aChecked;

		return this;
	}

	/**
	 * Stores the id on the label hint through setResId, creating an empty hint first if none
	 * exists.
	 */
	public final CheckBoxField withTextSize(int aSizeResId)
	{
		getHint()//
				.setResId(aSizeResId);

		return this;
	}

	@Override
	public final boolean isEditable()
	{
		return false;
	}

	@Override
	public final void exportValue(Bundle2 aBundle, String aName)
	{
		aBundle.putCheckBox(aName, getView());
	}

	@Override
	public final void importValue(Bundle2 aBundle, String aName)
	{
		aBundle.getCheckBox(aName, getView());
	}

	@Override
	protected void readFields(Parcel in, boolean aFromParcelable)
	{
		super.readFields(in, aFromParcelable);

		// Read after the base fields and before the hint, mirroring writeFields; the checked state
		// travels in every parcel, the hint only when the full state is flagged.
		this.checked = ParcelUtils.readFlag(in);

		if (aFromParcelable)
		{
			hint = CompositeText.readNonNull(in);
		}
	}

	/**
	 * Without a view, as before create or after release, the stored state stays as it was.
	 */
	@Override
	public final void syncFromView()
	{
		final CheckBox lView;

		lView = getView();

		if (lView != null)
		{
			this.checked = lView.isChecked();
		}
	}

	@Override
	protected void writeFields(Parcel dest, boolean aSkipNonFields)
	{
		super.writeFields(dest, aSkipNonFields);

		ParcelUtils.writeBoolean(dest, this.checked);

		if (aSkipNonFields)
		{
			CompositeText.writeNonNull(dest, this.hint);
		}
	}

	@Override
	protected final CheckBox createView(Context aContext)
	{
		final CheckBox lResult;

		lResult = new CheckBox(aContext);
		// A missing hint gives an empty label.
		lResult.setText(hint == null ? "" : hint.getDisplayText(aContext));
		lResult.setChecked(this.checked);

		return lResult;
	}

	public final CompositeText getHint()
	{
		if (hint == null)
		{
			hint = new CompositeText();
		}

		return hint;
	}
}
