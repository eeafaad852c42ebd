package app.heating.options;

import android.content.Context;

import app.core.ArrayUtils;
import app.core.EnumUtil;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.ValueRange;
import app.model.CodedEnum;
import app.resources.ids.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Pipe material options: stainless steel, plastic, copper, mixed installation, galvanized steel,
 * others.
 */
public enum PipeMaterial implements CodedEnum {

	/**
	 * Placeholder for an unset value; not offered for selection.
	 */
	ipmUndefined( 0 ),
	ipmStainlessSteel( StringIds.pipeMaterialStainlessSteel ),
	ipmPlastic( StringIds.pipeMaterialPlastic ),
	ipmCopper( StringIds.pipeMaterialCopper ),
	ipmMixedInstallation( StringIds.pipeMaterialMixedInstallation ),
	ipmGalvanizedSteel( StringIds.pipeMaterialGalvanizedSteel ),
	ipmOthers( StringIds.pipeMaterialOthers ),
	/**
	 * Ordinals from this order are the getCode codes, ipmStainlessSteel 1 through ipmOthers 6.
	 * Moving a constant changes stored codes.
	 */
	;

	/**
	 * The string-resource id shown to the user for this entry.
	 */
	private final int labelResId;

	/**
	 * ipmUndefined passes 0, an id Android never gives a resource, so it has no label.
	 */
	PipeMaterial(
		int labelResId
	) {
		this.labelResId = labelResId;
	}

	/**
	 * The pipe materials offered for selection.
	 * <p>
	 * Excludes {@link #ipmUndefined} so {@link #toSelectionModel()} never exposes the placeholder
	 * entry.
	 */
	private static final PipeMaterial[] selectableValues() {
		// Position here is the selection index and the fromCode position, one below the ordinal:
		// ipmCopper is 2 here but has code 3.
		return EnumUtil.copyArray( new PipeMaterial[] {
			ipmStainlessSteel,
			ipmPlastic,
			ipmCopper,
			ipmMixedInstallation,
			ipmGalvanizedSteel,
			ipmOthers,
		} );
	}

	/**
	 * Returns the ordinal as the code of this pipe material.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	/**
	 * @return the selectable pipe material at the given position, or {@link #ipmUndefined}
	 */
	public static final PipeMaterial fromCode( final int code ) {
		return ArrayUtils.getObjectOrDefault( selectableValues(), code, ipmUndefined );
	}

	/**
	 * @return the pipe material for the given code, looked up among all constants
	 */
	public static final PipeMaterial fromIndex( final int index ) {
		return CodedEnumUtil.fromCode( PipeMaterial.values(), index );
	}

	/**
	 * Resolve this pipe material's user-facing label from the resource ID assigned to it.
	 */
	public final String getLabel( final Context context ) {
		return StringUtils.getString( context, labelResId );
	}

	/**
	 * Create the selection model listing the labels of all selectable pipe materials.
	 *
	 * @return a {@link ParamValue} positioned at this entry, or at the first one if this entry is
	 * not selectable
	 */
	public final ParamValue toSelectionModel() {
		final PipeMaterial[] options = selectableValues();
		int selectedIndex = ArrayUtils.indexOfObject( options, this );
		// ipmUndefined is absent from options, so its model preselects ipmStainlessSteel.
		if( selectedIndex < 0 ) selectedIndex = 0;
		final List<Integer> labelRefIds = new ArrayList<>();
		// Label ids follow options order, keeping each model index paired with its label.
		for( final PipeMaterial option : options )
			labelRefIds.add( option.labelResId );
		final ParamValue model = new ParamValue();
		model.setRange( ValueRange.ofList( labelRefIds ) );
		model.setIndex( selectedIndex );
		return model;
	}

}
