/*
 * Read-only form field backed by a TextView that shows the hint as its text, with an optional
 * typeface style, gravity and leading drawable. The settings are parceled only with the full
 * state, and createView builds them into a new widget. There is no user input to copy back, so
 * syncFromView does nothing.
 */
package app.form.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.text.model.CompositeText;

import de.zentedor.tools.ui.ViewUtils;

public final class TextViewField extends FieldView<TextView>
{
	public static final Parcelable.Creator<TextViewField> CREATOR = new ParcelLoadable.LoadableCreator<TextViewField>()
	{
		@Override
		protected final TextViewField newInstance()
		{
			return new TextViewField();
		}

		@Override
		public final TextViewField[] newArray(int size)
		{
			return new TextViewField[size];
		}
	};

	private CompositeText hint = null;
	private Integer textStyle = null;
	private Integer gravity = null;
	private Integer drawableRes = null;

	/**
	 * Zero means no drawable: it is stored as null, and createView adds none.
	 */
	public final TextViewField setDrawableRes(int aResId)
	{
		this.drawableRes = aResId != 0 ? aResId : null;

		return this;
	}

	public final TextViewField setGravity(int aGravity)
	{
		this.gravity = aGravity;

		return this;
	}

	public final TextViewField setTextStyle(int aTypeface)
	{
		this.textStyle = aTypeface;

		return this;
	}

	@Override
	public final void exportValue(Bundle2 aBundle, String aName)
	{
		aBundle.putTextView(aName, getView());
	}

	@Override
	public final void importValue(Bundle2 aBundle, String aName)
	{
		aBundle.getTextView(aName, getView());
	}

	@Override
	protected void readFields(Parcel in, boolean aFromParcelable)
	{
		super.readFields(in, aFromParcelable);

		if (aFromParcelable)
		{
			// Same order as writeFields: style, gravity, drawable id, then hint, all after the
			// base fields.
			textStyle = ParcelUtils.readNullableInt(in);
			gravity = ParcelUtils.readNullableInt(in);
			drawableRes = ParcelUtils.readNullableInt(in);

			hint = CompositeText.readNonNull(in);
		}
	}

	@Override
	public final void syncFromView()
	{
		// nothing to do
	}

	@Override
	protected void writeFields(Parcel dest, boolean aSkipNonFields)
	{
		super.writeFields(dest, aSkipNonFields);

		if (aSkipNonFields)
		{
			ParcelUtils.writeNullableInt(dest, this.textStyle);
			ParcelUtils.writeNullableInt(dest, this.gravity);
			ParcelUtils.writeNullableInt(dest, this.drawableRes);

			CompositeText.writeNonNull(dest, this.hint);
		}
	}

	@Override
	protected final TextView createView(Context aContext)
	{
		final TextView lResult;

		lResult = new TextView(aContext);
		lResult.setText(hint == null ? "" : hint.getDisplayText(aContext));

		if (textStyle != null)
		{
			// With a null typeface Android picks the default typeface in the given style.
			lResult.setTypeface(null, textStyle);
		}

		if (gravity != null)
		{
			lResult.setGravity(gravity);
		}

		if (drawableRes != null)
		{
			final Drawable lDrawable;

			lDrawable = ViewUtils.getDrawable(aContext, drawableRes);

			// If the resource yields no drawable, the widget gets neither a drawable nor padding.
			if (lDrawable != null)
			{
				// From API 17 the drawable goes on the start side, which follows the layout
				// direction; earlier it goes on the left.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					lResult.setCompoundDrawablesRelativeWithIntrinsicBounds(lDrawable, null, null, null);
				}
				else
				{
					lResult.setCompoundDrawablesWithIntrinsicBounds(lDrawable, null, null, null);
				}

				// A gap of 5 dp between drawable and text, converted to pixels for this view.
				lResult.setCompoundDrawablePadding(ViewUtils.dpToPx(lResult, 5.0F));
			}
		}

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
