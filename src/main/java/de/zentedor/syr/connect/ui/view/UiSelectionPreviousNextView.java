package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.CsImageView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Klasse UiSelectionPreviousNextView.
 * Stellt eine View mit dem Titel eines Elementes und Schaltflaechen fuer die Vor/Next-Navigation bereit.
 */
final public class UiSelectionPreviousNextView extends ViewBase implements View.OnClickListener {
	
	private static final int[] ATTRS = ResourceIds.UiSelectionPreviousNextView;
	
	/**
	 * Interface SelectionListener.
	 * 
	 * Ermoeglicht die Verarbeitung von Benutzer-Interaktionen
	 * mit den Schaltflaechen der {@link UiSelectionPreviousNextView View}.
	 */
	public interface SelectionListener {
		
		/**
		 * Wird beim Klick auf die Zurueck-Schaltflaeche aufgerufen.
		 * 
		 * @param view
		 * Die auslösende View.
		 */
		void onPreviousClicked( UiSelectionPreviousNextView view );
		/**
		 * Wird beim Klick auf die Weiter-Schaltflaeche aufgerufen.
		 * 
		 * @param view
		 * Die auslösende View.
		 */
		void onNextClicked( UiSelectionPreviousNextView view );
	}
	// End of Interface SelectionListener
	
	
	/**
	 * Bindet den uebergebenen {@link SelectionListener} an die uebergebenen {@link UiSelectionPreviousNextView}-Views.
	 * 
	 * @param listener
	 * Der an die Views zu bindende {@link SelectionListener}.
	 * @param firstView
	 * Die erste {@link UiSelectionPreviousNextView}, an welche der Listener gebunden werden soll.
	 * @param views
	 * Die {@link UiSelectionPreviousNextView}s, an welche der Listener gebunden werden soll.
	 */
	public static final void bindListeners( SelectionListener listener, UiSelectionPreviousNextView firstView, UiSelectionPreviousNextView... views ) {
		// firstView makes at least one view mandatory in the signature; null views are skipped. A
		// null listener detaches click handling from every listed view.
		bindListener( listener, firstView );
		bindListenersToArray( listener, views );
	}
	
	
	/**
	 * Bindet den uebergebenen {@link SelectionListener} an die uebergebenen {@link UiSelectionPreviousNextView}-Views.
	 * 
	 * @param listener
	 * Der an die Views zu bindende {@link SelectionListener}.
	 * @param views
	 * Die {@link UiSelectionPreviousNextView}s, an welche der Listener gebunden werden soll.
	 */
	public static final void bindListenersToArray( SelectionListener listener, UiSelectionPreviousNextView[] views ) {
		// A null array is ignored; null elements are skipped by bindListener.
		if( views != null ) {
			for( int i = 0; i < views.length; i++ ) {
				bindListener( listener, views[i] );
			}
		}
	}
	
	
	public static final void bindListener( SelectionListener listener, UiSelectionPreviousNextView view ) {
		if( view != null ) {
			view.setOnSelectionClickListener( listener );
		}
	}
	
	
	private CsImageView previousView = null;
	private CsImageView nextView     = null;
	private TextView titleView 	     = null;
	private SelectionListener listener = null;
	
	
	/**
	 * Initialisiert eine neue Instanz der Klasse UiSelectionPreviousNextView.
	 * 
	 * @param context
	 * Der aktuelle Kontext.
	 * @param attrs
	 * Das Attribute-Set.
	 */
	public UiSelectionPreviousNextView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		this.applyAttributes( this.obtainStyledAttrs( attrs, ATTRS ) );
	}
	
	
	/**
	 * Only the text attribute is read; other indices are only logged when debug logging is on. In
	 * edit mode without a text, a placeholder is shown so the preview is not empty.
	 */
	private final void applyAttributes( TypedArray attrs ) {
		String text = null;
		
		if( attrs != null ) {
			try {
				int count = attrs.getIndexCount();
				
				for( int i = 0; i < count; i++ ) {
					int attr = attrs.getIndex( i );
					
					if( attr == ResourceIds.UiSelectionPreviousNextView_text ) {
						text = attrs.getString( attr );
						
					} else if( DebugLog.enabled ) {
						DebugLog.log( this, "Unhandled Index: " + attr );
					}
				}
			} finally {
				// recycle() sits in finally so the TypedArray is returned even if reading fails.
				attrs.recycle();
			}
		}
		if( text == null && this.isInEditMode() ) {
			text = this.getResourceString( StringIds.placeholder_text );
		}
		this.previousView = (CsImageView) this.findChildView( ViewIds.imgPrevious );
		ViewUtils.setImageResource( this.previousView, AppConfig.connectSectionForHolder( this ).getArrowLeftIcon() );
		
		this.nextView = (CsImageView) this.findChildView( ViewIds.imgNext );
		ViewUtils.setImageResource( this.nextView, AppConfig.connectSectionForHolder( this ).getArrowRightIcon() );
		
		this.titleView = (TextView) this.findChildView( ViewIds.txtTitle );
		ViewUtils.setTextSafe( this.titleView, text );
	}
	
	
	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_selection_previous_next_view;
	}
	
	
	// Overrides View.OnClickListener.onClick
	@Override
	public final void onClick( View view ) {
		// Clicks are dropped while no listener is set, and clicks from views other than the two
		// buttons are ignored.
		if( view != null && this.listener != null ) {
			if( view == this.previousView ) {
				this.listener.onPreviousClicked( this );
			} else if( view == this.nextView ) {
				this.listener.onNextClicked( this );
			}
		}
	}
	// End of Overrides View.OnClickListener.onClick
	
	
	/**
	 * Setzt den Status, ob die Next-Schaltflaeche "Enabled" oder "Disabled" sein soll.
	 * 
	 * @param enabled
	 * Der Status.
	 * Falls <code><b>true</b></code>, dann "Enabled", sonst "Disabled".
	 */
	public final void setNextEnabled( boolean enabled ) {
		ViewUtils.setEnabledState( enabled, this.nextView );
	}
	
	
	/**
	 * Registriert einen Lauscher fuer die Schaltflaechen "Weiter" und "Zurueck".
	 * 
	 * @param listener
	 * Der Lauscher, welcher beim Klicken auf eine der Schaltflaechen benachrichtigt werden soll.
	 * Ist dieser <code>Null</code>, dann wird keine Benachrichtigung mehr abgesetzt.
	 */
	public final void setOnSelectionClickListener( SelectionListener listener ) {
		// This view serves as the click listener for both buttons. A null listener removes the
		// click listeners instead of leaving handlers that do nothing.
		this.listener = listener;
		
		View.OnClickListener clickListener = ( listener == null ? null : this );
		
		ViewUtils.setClickListeners( clickListener, this.nextView, this.previousView );
	}
	
	
	/**
	 * Setzt den Status, ob die Zurueck-Schaltflaeche "Enabled" oder "Disabled" sein soll.
	 * 
	 * @param enabled
	 * Der Status.
	 * Falls <code><b>true</b></code>, dann "Enabled", sonst "Disabled".
	 */
	public final void setPreviousEnabled( boolean enabled ) {
		ViewUtils.setEnabledState( enabled, this.previousView );
	}
	
	
	/**
	 * Setzt die Beschriftung fuer den View.
	 * 
	 * @param resId 
	 * Die Resourcen-ID der zu setzenden Beschriftung.
	 */
	public final void setText( int resId ) {
		ViewUtils.setTextResource( this.titleView, resId );
	}
	
	
	/**
	 * Setzt die Beschriftung fuer den View.
	 * 
	 * @param text 
	 * Die Beschriftung.
	 */
	public final void setText( String text ) {
		ViewUtils.setTextSafe( this.titleView, text );
	}
}
