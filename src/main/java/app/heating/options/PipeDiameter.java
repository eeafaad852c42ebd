package app.heating.options;

import app.core.ArrayUtils;
import app.core.EnumUtil;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.IntField;
import app.model.CodedEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Pipe diameter options, each given as an amount.
 */
public enum PipeDiameter implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	bhcUndefined( 0 ),
	bhcAmount1( 15 ),
	bhcAmount2( 20 ),
	bhcAmount3( 25 ),
	bhcAmount4( 32 ),
	bhcAmount5( 40 ),
	bhcAmount6( 50 ),
	bhcAmount7( 65 ),
	bhcAmount8( 80 ),
	bhcAmount9( 100 ),
	bhcAmount10( 125 ),
	bhcAmount11( 150 ),
	bhcAmount12( 200 ),
	/**
	 * Ordinals are the codes from getCode: bhcAmount1 (15) has code 1, bhcAmount12 (200) has code
	 * 12.
	 */
	;

	/**
	 * The amount of this entry, used for the selection model and label formatting.
	 */
	private final int amount;

	/**
	 * bhcUndefined stores 0, and toString shows it as an empty string rather than a formatted
	 * zero.
	 */
	PipeDiameter(
		int amount
	) {
		this.amount = amount;
	}

	/**
	 * The pipe diameters offered for selection.
	 * <p>
	 * Excludes {@link #bhcUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final PipeDiameter[] selectableValues() {
		// Position here is the selection index and the fromCode position: bhcAmount1 is 0 here but
		// 1 as a code.
		return EnumUtil.copyArray( new PipeDiameter[] {
			bhcAmount1,
			bhcAmount2,
			bhcAmount3,
			bhcAmount4,
			bhcAmount5,
			bhcAmount6,
			bhcAmount7,
			bhcAmount8,
			bhcAmount9,
			bhcAmount10,
			bhcAmount11,
			bhcAmount12,
		} );
	}

	/**
	 * Returns the ordinal as the code of this pipe diameter.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable pipe diameter at the given position, or {@link #bhcUndefined}
	 */
	public static final PipeDiameter fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, bhcUndefined );
	}

	/**
	 * @return the pipe diameter for the given code, looked up among all constants
	 */
	public static final PipeDiameter fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( PipeDiameter.values(), index );
	}

	/**
	 * Create the selection model listing the amounts of all selectable pipe diameters.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final PipeDiameter[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// bhcUndefined is absent, so its model preselects the first amount, 15.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> values = new ArrayList<>();
		for( final PipeDiameter option : options )
			values.add( option.amount );
		final ParamValue model = new ParamValue();
		model.setRange( IntField.ofList( values ) );
		model.setIndex( selectedIndex );
		return model;
	}

	/**
	 * @return the formatted amount, or an empty string for {@link #bhcUndefined}
	 */
	@Override
	public final String toString() {
		if( this == bhcUndefined ) return "";

		return StringUtils.formatDecimal( amount, 1, false );
	}

}
