package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.res.ResourceIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import d.a.c.a.j.callbacks.ViewToggleListener;

/**
 * Klasse UiSelectorPlusMinusView.
 * Stellt eine UI-View fuer die Anzeige eines Plus- und Minus-Buttons bereit.
 */
final public class UiSelectorPlusMinusView extends ViewBase implements View.OnClickListener {
	
	private static final int[] ATTRS = ResourceIds.UiSelectorPlusMinusView;
	
	private View plusButton = null;
	private View minusButton= null;
	private ViewToggleListener listener = null;
	/**
	 * Id of a view searched among the ancestors on the first plus or minus click. It is reset to 0
	 * after that search, so the lookup runs at most once.
	 */
	private int listenerResId = 0;
	
	
	/**
	 * Initialisiert eine neue Instanz der Klasse UiSelectorPlusMinusView.
	 * 
	 * @param context
	 * Der aktuelle Kontext.
	 * @param attrs
	 * Das Attribute-Set.
	 */
	public UiSelectorPlusMinusView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.applyAttributes( this.obtainStyledAttrs( attrs, ATTRS ) );
	}
	
	
	private final void applyAttributes( TypedArray attrs ) {
		// Default is left and vertically centred; the gravity attribute replaces the whole value.
		int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		
		if( attrs != null ) {
			try {
				this.listenerResId = attrs.getResourceId( ResourceIds.UiSelectorPlusMinusView_listenerTarget, this.listenerResId );
				gravity   = attrs.getInt( ResourceIds.UiSelectorPlusMinusView_gravity, gravity );
			
			} finally {
				attrs.recycle();
			}
		}
		// getViewGroup must return a LinearLayout or null, otherwise this cast throws.
		LinearLayout container = (LinearLayout) this.getViewGroup();
		
		if( container != null ) {
			container.setGravity( gravity );
		}
		this.plusButton = this.findChildViewById( ViewIds.btnPlus );
		this.minusButton = this.findChildViewById( ViewIds.btnMinus );
		ViewUtils.setClickListeners( this, this.plusButton, this.minusButton );
	}
	
	
	/**
	 * Walks up the parents and searches each ancestor's whole subtree, so siblings and their
	 * children are found too. Stops at the first match. Returns null for id 0 or when nothing
	 * matches.
	 */
	private final View findAncestorView( int resId ) {
		if( resId != 0 ) {
			View view = null;
			ViewParent parent = this.getParent();
			
			while( view == null && parent != null ) {
				if( parent instanceof View ) {
					view = ( (View) parent).findViewById( resId );
				}
				if( view == null ) {
					parent = parent.getParent();
				}
			}
			return view;
		}
		return null;
	}
	
	
	/**
	 * Versucht einen an den TargetView gebundenen View zu finden, welcher den {@link ViewToggleListener}
	 * implementiert und fuer die Aufbereitung der Interaktionen mit dem {@link UiSelectorPlusMinusView}
	 * verantwortlich ist. Dieser Listener wird fuer zukuenftige Benachrichtigungen ueber Interaktionen
	 * wiederverwendet und muss nur einmalig aufgeloest werden.
	 */
	private final void resolveListener() {
		if( this.listener == null && this.listenerResId != 0 ) {
			// Ein "listenerResId" wurde gesetzt, wir versuchen nun an Hand der Resource-ID einen 
			// fuer diesen Zweck an anderer Stelle gebundenen Listener aufzufinden.
			View listenerView = this.findAncestorView( this.listenerResId );
			
			// Cleared before the type check, so a missing or wrongly typed view is not searched
			// again on later clicks. The listener then stays null unless set explicitly.
			this.listenerResId = 0;
			
			if( listenerView instanceof ViewToggleListener) {
				this.listener = (ViewToggleListener) listenerView;
			}
		}
	}
	
	
	// Overrides ViewBase.getLayoutId
	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_selector_plus_minus_view;
	}
	// End of Overrides ViewBase.getLayoutId
	
	
	// Overrides View.OnClickListener.onClick
	@Override
	public final void onClick( View view ) {
		if( view != null ) {
			boolean selected;
			
			if( view == this.plusButton) {
				this.resolveListener();
				
				if( this.listener == null ) {
					return;
				}
				selected = true;
			
			} else if( view == this.minusButton) {
				this.resolveListener();
				
				if( this.listener == null ) {
					return;
				}
				selected = false;
				
			} else {
				return;
			}
			// Plus reports true, minus reports false.
			this.listener.onCheckedChanged( this, selected );
		}
	}
	// End of Overrides View.OnClickListener.onClick
	
	
	public final void setOnPlusMinusClickListener( ViewToggleListener listener ) {
		// An explicitly set listener wins, since resolveListener only searches while the listener
		// is null. Setting null brings back the lookup only if it has not run yet.
		this.listener = listener;
	}
}
