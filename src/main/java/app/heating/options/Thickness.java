package app.heating.options;

import app.core.ArrayUtils;
import app.core.EnumUtil;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.FloatField;
import app.model.CodedEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Thickness options, each given as an amount.
 */
public enum Thickness implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	bmsUndefined( 0 ),
	bmsAmount1( 1.5f ),
	bmsAmount2( 2.5f ),
	bmsAmount3( 6 ),
	bmsAmount4( 10 ),
	bmsAmount5( 15 ),
	/**
	 * Ordinals are the getCode codes: bmsAmount1 (1.5) has code 1, bmsAmount5 (15) has code 5.
	 * Integer arguments such as 6 widen to float.
	 */
	;

	/**
	 * The amount of this entry, used for the selection model and label formatting.
	 */
	private final float amount;

	Thickness(
		float amount
	) {
		this.amount = amount;
	}

	/**
	 * The thicknesses offered for selection.
	 * <p>
	 * Excludes {@link #bmsUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final Thickness[] selectableValues() {
		// Position here is the selection index and the fromCode position: bmsAmount3 (6) sits at 2
		// but has code 3.
		return EnumUtil.copyArray( new Thickness[] {
			bmsAmount1,
			bmsAmount2,
			bmsAmount3,
			bmsAmount4,
			bmsAmount5,
		} );
	}

	/**
	 * Returns the ordinal as the code of this thickness.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable thickness at the given position, or {@link #bmsUndefined}
	 */
	public static final Thickness fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, bmsUndefined );
	}

	/**
	 * @return the thickness for the given code, looked up among all constants
	 */
	public static final Thickness fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( Thickness.values(), index );
	}

	/**
	 * Create the selection model listing the amounts of all selectable thicknesses.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final Thickness[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// bmsUndefined is absent, so its model preselects the first amount, 1.5.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Float> values = new ArrayList<>();
		for( final Thickness option : options )
			values.add( option.amount );
		final ParamValue model = new ParamValue();
		model.setRange( FloatField.createFromFloats( 1, true, false, values ) );
		model.setIndex( selectedIndex );
		return model;
	}

	/**
	 * @return the formatted amount, or an empty string for {@link #bmsUndefined}
	 */
	@Override
	public final String toString() {
		// bmsUndefined holds 0, which is shown as empty text instead of a formatted zero.
		if( this == bmsUndefined ) return "";

		return StringUtils.formatDecimal( amount, 1, false );
	}

}
