package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import de.zentedor.tools.ui.LoadingViewBase;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Klasse UiLoadingView.
 * Stellt einen Lade-View mit optionaler Beschreibung bereit.
 */
final public class UiLoadingView extends LoadingViewBase {
	
	private TextView descriptionView = null;
	private int descriptionResId = 0;
	
	
	/**
	 * Initialisiert eine neue Instanz der Klasse UiLoadingView.
	 * 
	 * @param context
	 * Der aktuelle Kontext.
	 */
	public UiLoadingView( Context context ) {
		super( context );
		this.initialize();
	}
	
	
	private final void initialize() {
		this.setLayoutClass( UiLoadingView.class );
	}
	
	
	/**
	 * Applies the stored description once the text view is found. Without that view no description
	 * is shown.
	 */
	private final void bindDescriptionView( View container ) {
		this.descriptionView = (TextView) container.findViewById( ViewIds.txtLoadingDescription );
		
		if( this.descriptionView != null ) {
			applyDescription( this.descriptionView, this.descriptionResId );
		}
	}
	
	
	/**
	 * Id 0 hides the text view; any other id sets the text and shows it.
	 */
	private static final void applyDescription( TextView view, int resId ) {
		int vis = View.GONE;
		
		if( resId != 0 ) {
			view.setText( resId );
			vis = View.VISIBLE;
		}
		ViewUtils.setVisibilityCompat( view, vis );
	}
	
	
	// Overrides LoadingViewBase.createLoadingContent
	@Override
	protected final View createLoadingContent() {
		// The base loading content is inserted at index 0, ahead of the inflated layout's own
		// children. If inflation fails, the base content is returned alone and no description is
		// bound. If the inflated root is not a ViewGroup, the base content is not added to it.
		final View loadingView = super.createLoadingContent();
		final View content     = ViewUtils.inflateView( this.getContext(), LayoutIds.ui_loading_view );
		
		if( content != null ) {
			if( content instanceof ViewGroup ) {
				ViewGroup group = (ViewGroup) content;
				
				group.addView( loadingView, 0 );
			}
			this.bindDescriptionView( content );
			return content;
		}
		return loadingView;
	}
	// End of Overrides LoadingViewBase.createLoadingContent

	
	/**
	 * Setzt die Beschreibung fuer den Lade-View.
	 * 
	 * @param resId
	 * Die Resourcen-ID der Beschreibung.
	 */
	public final void setLoadingDescription( int resId ) {
		// Stored so that content created later gets it through applyDescription. An already bound
		// view is updated here through applyDescription as well.
		this.descriptionResId = resId;
		
		if( this.descriptionView != null ) {
			applyDescription( this.descriptionView, resId );
		}
	}
}
