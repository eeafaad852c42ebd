package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.zentedor.tools.ui.HeaderFooterView;

/**
 * Klasse UiSubpageLayout.
 * Dient zur Definition des Aufbaus von Unterseiten. Als Inhalt wird ein {@link UiLoadingView}
 * verwendet, ein Footer wird nicht erzeugt.
 * 
 * @property Header: UiHeaderView
 * @property Content: UiLoadingView
 */
final public class UiSubpageLayout extends HeaderFooterView<UiHeaderView, View, UiLoadingView> {
	
	public UiSubpageLayout( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		this.setDefaultBackground();
	}
	
	
	private final void setDefaultBackground() {
		// Opaque white, given as ARGB.
		this.setBackgroundColor( 0xFFFFFFFF ); // REM White
	}
	
	
	// Overrides HeaderFooterView.createContentView
	@Override
	protected final UiLoadingView createContentView( Context context ) {
		return new UiLoadingView( context );
	}
	// End of Overrides HeaderFooterView.createContentView

	
	// Overrides HeaderFooterView.createFooterView
	@Override
	protected final View createFooterView( Context context ) {
		// Returning null means this layout gets no footer.
		return null;
	}
	// End of Overrides HeaderFooterView.createFooterView

	
	// Overrides HeaderFooterView.createHeaderView
	@Override
	protected final UiHeaderView createHeaderView( Context context ) {
		// The Next button is hidden in the header of every subpage.
		return new UiHeaderView(context).hideNextButton();
	}
	// End of Overrides HeaderFooterView.createHeaderView
}
