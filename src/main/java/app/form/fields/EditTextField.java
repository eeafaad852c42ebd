/*
 * Form field backed by an EditText: it holds the widget settings (hint, line limits, input type,
 * IME options, input filters) and the text, and applies them in createView. syncFromView copies
 * the typed text into the text source, which every parcel carries, while the settings are parceled
 * only when the base class flags the full state. minEms defaults to 20 and singleLine to true.
 */
package app.form.fields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.core.ListUtils;
import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.model.ParcelableInputFilter;
import app.text.model.CompositeText;
import app.text.model.StringOrResourceText;

import java.util.ArrayList;
import java.util.List;

public final class EditTextField extends FieldView<EditText>
{
	public static final Parcelable.Creator<EditTextField> CREATOR = new ParcelLoadable.LoadableCreator<EditTextField>()
	{
		@Override
		protected final EditTextField newInstance()
		{
			return new EditTextField();
		}

		@Override
		public final EditTextField[] newArray(int size)
		{
			return new EditTextField[size];
		}
	};

	private CompositeText hint = null;
	private StringOrResourceText textSource = null;
	private boolean singleLine = true;
	private Integer maxLines = null;
	private Integer inputType = null;
	private int minEms = 20;
	private boolean selectAllOnFocus = false;
	private Integer imeOptions = null;
	private List<ParcelableInputFilter> filters = null;

	public final CompositeText getHint()
	{
		if (hint == null)
		{
			hint = new CompositeText();
		}

		return hint;
	}

	public final StringOrResourceText getTextSource()
	{
		if (textSource == null)
		{
			textSource = new StringOrResourceText();
		}

		return textSource;
	}

	/**
	 * Stores the id on the hint through setResId, creating the hint if needed.
	 */
	public final EditTextField setHintSize(int aSizeResId)
	{
		getHint()//
				.setResId(aSizeResId);

		return this;
	}

	public final EditTextField setImeOptions(int aValue)
	{
		this.imeOptions = aValue;

		return this;
	}

	public final EditTextField setInputType(int aValue)
	{
		this.inputType = aValue;

		return this;
	}

	/**
	 * Replaces any earlier input type with the text class plus the password variation.
	 */
	public final EditTextField setPassword()
	{
		return setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public final EditTextField selectAllOnFocus()
	{
		this.selectAllOnFocus = true;

		return this;
	}

	@Override
	public final boolean isEditable()
	{
		return true;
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
			// Full-state block, read in the exact order writeFields emits it: singleLine,
			// maxLines, minEms, inputType, selectAllOnFocus, hint, imeOptions, then a presence
			// flag and the filter list.
			singleLine = ParcelUtils.readFlag(in);
			maxLines = ParcelUtils.readNullableInt(in);
			minEms = ParcelUtils.readInt(in);
			inputType = ParcelUtils.readNullableInt(in);
			selectAllOnFocus = ParcelUtils.readFlag(in);

			hint = CompositeText.readNonNull(in);

			imeOptions = ParcelUtils.readNullableInt(in);

			// When the flag is false the filters field is left untouched, so a fresh instance
			// keeps null.
			if (ParcelUtils.readFlag(in))
			{
				this.filters = new ArrayList<ParcelableInputFilter>();
				ParcelUtils.readParcelableCollection(in, this.filters);
			}
		}

		// The text source comes last and is read whatever the flag says, so edited text survives a
		// parcel written for a modified field.
		textSource = ParcelUtils.readParcelableOfClass(in, StringOrResourceText.class);
	}

	@Override
	public final void syncFromView()
	{
		final EditText lView;

		lView = getView();

		// With no view the earlier text source stays; otherwise it is created on demand and
		// overwritten.
		if (lView != null)
		{
			getTextSource()//
					.setString(lView.getText().toString());
		}
	}

	@Override
	protected void writeFields(Parcel dest, boolean aSkipNonFields)
	{
		super.writeFields(dest, aSkipNonFields);

		if (aSkipNonFields)
		{
			ParcelUtils.writeBoolean(dest, this.singleLine);
			ParcelUtils.writeNullableInt(dest, this.maxLines);
			ParcelUtils.writeInt(dest, this.minEms);
			ParcelUtils.writeNullableInt(dest, this.inputType);
			ParcelUtils.writeBoolean(dest, this.selectAllOnFocus);

			CompositeText.writeNonNull(dest, this.hint);

			ParcelUtils.writeNullableInt(dest, this.imeOptions);

			// A false flag marks a null list; an empty list still writes true, followed by its
			// items.
			if (this.filters == null)
			{
				ParcelUtils.writeBoolean(dest, false);
			}
			else
			{
				ParcelUtils.writeBoolean(dest, true);
				ParcelUtils.writeParcelableCollectionItems(dest, this.filters);
			}
		}

		ParcelUtils.writeParcelable(dest, textSource);
	}

	/**
	 * Creates the list on first use; filters keep their call order and become an InputFilter array
	 * in createView.
	 */
	public final EditTextField addFilter(ParcelableInputFilter aFilter)
	{
		if (this.filters == null)
		{
			this.filters = new ArrayList<ParcelableInputFilter>();
		}

		this.filters.add(aFilter);

		return this;
	}

	@Override
	protected final EditText createView(Context aContext)
	{
		final EditText lResult;

		lResult = new EditText(aContext);
		lResult.setHint(hint == null ? "" : hint.getDisplayText(aContext));
		// A missing hint or text source gives empty strings.
		lResult.setText(textSource != null ? textSource.resolveText(aContext) : "");

		if (maxLines != null)
		{
			lResult.setMaxLines(maxLines);
		}

		lResult.setSingleLine(singleLine);

		lResult.setMinEms(minEms);

		if (imeOptions != null)
		{
			lResult.setImeOptions(imeOptions);
		}

		if (inputType != null)
		{
			lResult.setInputType(inputType);
		}

		// When ListUtils.isEmpty reports false, the list is copied into an array of equal size
		// that replaces the widget's filters.
		if (!ListUtils.isEmpty(filters))
		{
			final InputFilter[] lFilters;

			lFilters = new InputFilter[filters.size()];
			ListUtils.copyToArray(filters, lFilters, 0);
			lResult.setFilters(lFilters);
		}

		// Only a true flag is applied, so the widget default holds otherwise.
		if (selectAllOnFocus)
		{
			lResult.setSelectAllOnFocus(true);
		}

		return lResult;
	}
}
