/*
 * Acts as a RecyclerView that reads styled attributes for hide-when-empty, a decoration, a
 * header/footer sibling id and the padding of adapter children. Every adapter it is given is
 * wrapped through CsRecyclerViewHeaderFooterContainer.combine. The sibling container is resolved
 * on the first measure, and an adapter that was set earlier is then rewrapped. Each adapter change
 * goes through handleAdapterSwap. That method hides the view while the adapter is empty and
 * registers or unregisters this view with the host DialogHost, depending on which handler
 * interfaces the new adapter implements. The listener callbacks then forward each host event to
 * the current adapter when it implements the matching handler.
 */
package de.zentedor.tools.ui;

import static app.res.ResourceIds.ATTR_DECORATION;
import static app.res.ResourceIds.ATTR_DECORATION_STYLE;
import static app.res.ResourceIds.ATTR_HEADER_FOOTER;
import static app.res.ResourceIds.ATTR_HIDE_WHEN_EMPTY;
import static app.res.ResourceIds.ATTR_PADDING;
import static app.res.ResourceIds.ATTR_PADDING_BOTTOM;
import static app.res.ResourceIds.ATTR_PADDING_LEFT;
import static app.res.ResourceIds.ATTR_PADDING_RIGHT;
import static app.res.ResourceIds.ATTR_PADDING_TOP;
import static app.res.ResourceIds.STYLEABLE_HEADER_FOOTER;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.core.model.NullChecks;
import app.core.HexParser;
import de.zentedor.tools.ui.support.Decorator;
import de.zentedor.tools.ui.support.Decorator.FitResult;
import de.zentedor.tools.ui.support.DecorationOwner;
import de.zentedor.tools.ui.support.EventListener.HeightListener;
import de.zentedor.tools.ui.support.EventListener.LeftListener;
import de.zentedor.tools.ui.support.EventListener.TopListener;
import de.zentedor.tools.ui.support.EventListener.UpListener;
import de.zentedor.tools.ui.support.EventListener.WidthListener;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultEventHandler;
import de.zentedor.tools.ui.support.ResultEventHandler.HeightHandler;
import de.zentedor.tools.ui.support.ResultEventHandler.LeftHandler;
import de.zentedor.tools.ui.support.ResultEventHandler.TopHandler;
import de.zentedor.tools.ui.support.ResultEventHandler.UpHandler;
import de.zentedor.tools.ui.support.ResultEventHandler.WidthHandler;
import de.zentedor.tools.ui.support.ResultHandler;
import de.zentedor.tools.ui.support.ResultListener;

/**
 * Special {@link RecyclerView} implementation, with optional Header and Footer facility (from special Layout passed at Construction Time)
 * 
 */
public abstract class HeaderFooterRecyclerView extends RecyclerView implements HeightListener, WidthListener, TopListener, UpListener, LeftListener, ResultListener,
		DecorationOwner {

	private static final int[] styleableAttrs = STYLEABLE_HEADER_FOOTER;

	/**
	 * When true, an adapter with no items turns the view GONE until items appear.
	 */
	private boolean hideWhenEmpty = false;
	private Decorator decoration = null;
	/**
	 * The two flags record whether this view is registered with the host as an event listener or
	 * as a result listener, so that each register call is paired with a single unregister.
	 */
	private boolean lifecycleRegistered = false;
	private boolean modalRegistered = false;
	/**
	 * Non-zero until the first onMeasure, which clears it while looking up the sibling container.
	 */
	private int headerFooterResId = 0;
	private CsRecyclerViewHeaderFooterContainer headerFooterContainer = null;
	/**
	 * Starts true and is set again whenever setAdapter changes the adapter, so the next measure
	 * rewraps the adapter once the container is known.
	 */
	private boolean needsHeaderFooterSetup = true;
	/**
	 * The visibility to restore when an empty adapter gains items. Explicit setVisibility calls
	 * keep it up to date.
	 */
	private Integer savedVisibility = null;
	/**
	 * Stays null when no padding side is set.
	 */
	private Rect adapterChildPadding;

	protected HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// readAttributes accepts a null array; it then skips all attribute reading and only
		// attaches the decoration.
		TypedArray a = BaseLayout.obtainAttributes(context, attrs, styleableAttrs);
		readAttributes(a);
	}

	private final Adapter wrapAdapter(Adapter oldAdapter, Adapter newAdapter) {
		return CsRecyclerViewHeaderFooterContainer.combine(headerFooterContainer, oldAdapter, newAdapter);
	}

	private final void readAttributes(TypedArray a) {
		int padding = 0;
		Integer paddingLeft = null;
		Integer paddingTop = null;
		Integer paddingRight = null;
		Integer paddingBottom = null;

		if (a != null) {
			try {
				boolean firstDecoration = true;

				// Visits only the attributes actually present in the array, so the null side
				// values mean "not given".
				for (int i = 0, cnt = a.getIndexCount(); i < cnt; i++) {
					int attr = a.getIndex(i);

					if (attr == ATTR_HIDE_WHEN_EMPTY)
						hideWhenEmpty = a.getBoolean(attr, hideWhenEmpty);
					else if ((attr == ATTR_DECORATION) || (attr == ATTR_DECORATION_STYLE)) {
						// Both decoration attributes are read by the single Decorator.create call.
						// The flag prevents a second create when both attributes are present.
						if (firstDecoration) {
							decoration = Decorator.create(this, a, ATTR_DECORATION, ATTR_DECORATION_STYLE);
							firstDecoration = false;
						}
					} else if (attr == ATTR_HEADER_FOOTER)
						headerFooterResId = a.getResourceId(attr, headerFooterResId);
					else if (attr == ATTR_PADDING)
						padding = a.getDimensionPixelSize(attr, padding);
					else if (attr == ATTR_PADDING_LEFT)
						paddingLeft = a.getDimensionPixelSize(attr, paddingLeft != null ? paddingLeft : 0);
					else if (attr == ATTR_PADDING_TOP)
						paddingTop = a.getDimensionPixelSize(attr, paddingTop != null ? paddingTop : 0);
					else if (attr == ATTR_PADDING_RIGHT)
						paddingRight = a.getDimensionPixelSize(attr, paddingRight != null ? paddingRight : 0);
					else if (attr == ATTR_PADDING_BOTTOM)
						paddingBottom = a.getDimensionPixelSize(attr, paddingBottom != null ? paddingBottom : 0);
					else if (DebugLog.enabled)
						DebugLog.warn(this, "Unhandled Index: " + attr);
				}
			} finally {
				// Recycled in finally, so the TypedArray is released even if an attribute read
				// throws.
				a.recycle();
			}

			if (padding != 0) {
				paddingLeft = HexParser.withDefault(paddingLeft, padding);
				paddingTop = HexParser.withDefault(paddingTop, padding);
				paddingRight = HexParser.withDefault(paddingRight, padding);
				paddingBottom = HexParser.withDefault(paddingBottom, padding);
			}

			// A Rect is built only when at least one side value is non-null. Without padding
			// attributes, adapterChildPadding stays null.
			if (NullChecks.anyNonNull(paddingLeft, paddingTop, paddingRight, paddingBottom))
				adapterChildPadding = new Rect(HexParser.withDefault(paddingLeft, padding), HexParser.withDefault(paddingTop, padding), HexParser.withDefault(paddingRight, padding),
						HexParser.withDefault(paddingBottom, padding));
		}

		Decorator.attach(decoration, this);
	}

	/**
	 * The host lookup is done lazily and tracked by fetchedHost, so a single swap looks up the
	 * host at most once in the first three steps.
	 */
	protected void handleAdapterSwap(Adapter oldAdapter, Adapter newAdapter) {
		boolean fetchedHost = false;
		DialogHost activity = null;

		// An adapter that was registered for lifecycle events and is now being replaced gets a
		// final onLeft with the host.
		if ((lifecycleRegistered) && (oldAdapter != newAdapter) && (oldAdapter instanceof LeftHandler)) {
			fetchedHost = true;
			activity = ViewUtils.getHostActivity(getContext());

			if (activity != null) {
				if (DebugLog.enabled)
					DebugLog.log(this, "inform adapter onDestroy(): " + ClassNames.nameOf(oldAdapter));

				((LeftHandler) oldAdapter).onLeft(activity);
			}
		}

		if (hideWhenEmpty) {
			// Example: swapping in an adapter with 0 items on a VISIBLE view records VISIBLE (only
			// if nothing is recorded yet) and sets GONE. The next swap with items restores
			// VISIBLE. super.setVisibility is used so that the override does not record GONE as
			// the visibility to restore.
			int cnt = newAdapter == null ? 0 : newAdapter.getItemCount();

			if (cnt == 0) {
				int curVisibility = getVisibility();

				if (savedVisibility == null)
					savedVisibility = curVisibility;

				if (curVisibility != GONE)
					super.setVisibility(GONE);
			} else if ((savedVisibility != null) && (getVisibility() != savedVisibility))
				super.setVisibility(savedVisibility);
		}

		// If the host cannot be found, the flag stays unchanged, and registration is tried again
		// on the next swap.
		if (newAdapter instanceof ResultEventHandler) {
			if (!lifecycleRegistered) {
				if (!fetchedHost) {
					activity = ViewUtils.getHostActivity(getContext());
					fetchedHost = true;
				}

				if (activity != null) {
					lifecycleRegistered = true;
					activity.registerEventListener(this);
				}
			}
		} else if (lifecycleRegistered) {
			if (!fetchedHost) {
				activity = ViewUtils.getHostActivity(getContext());
				fetchedHost = true;
			}

			if (activity != null) {
				lifecycleRegistered = false;
				activity.unregisterEventListener(this);
			}
		}

		// The result-listener registration follows the same pattern, keyed on ResultHandler, so
		// both registrations can be active at once.
		if (newAdapter instanceof ResultHandler) {
			if (!modalRegistered) {
				if (!fetchedHost)
					activity = ViewUtils.getHostActivity(getContext());

				if (activity != null) {
					modalRegistered = true;
					activity.registerResultListener(this);
				}
			}
		} else if (modalRegistered) {
			if (!fetchedHost)
				activity = ViewUtils.getHostActivity(getContext());

			if (activity != null) {
				modalRegistered = false;
				activity.unregisterResultListener(this);
			}
		}
	}

	@Override
	public final boolean onResult(DialogHost activity, int requestCode, int resultCode, IntentResult data) {
		Adapter adapter = getAdapter();

		if (adapter instanceof ResultHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter onModalClosed(): " + ClassNames.nameOf(adapter));

			return ((ResultHandler) adapter).onResult(activity, requestCode, resultCode, data);
		} else
			return false;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The decoration is drawn after the children, so it appears on top of them.
		Decorator.draw(decoration, canvas, this, null);
	}

	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		// Decorator.fit decides whether the insets also go to RecyclerView: the first case calls
		// super but still reports false, the second returns super's answer, and every other result
		// consumes nothing.
		FitResult result = Decorator.fit(decoration, this, insets);

		switch (result) {
		case fswReturnFalseAndCallSuperOfOwner:
			super.fitSystemWindows(insets);
			return false;

		case fswReturnSuperOfOwner:
			return super.fitSystemWindows(insets);

		default:
			return false;
		}
	}

	@Override
	public Rect getAdapterChildPadding() {
		return adapterChildPadding;
	}

	/**
	 * onHeight, onLeft, onTop, onUp and onWidth each forward the host event to the current adapter
	 * only if it implements the matching handler interface; otherwise the event is ignored.
	 */
	@Override
	public final void onHeight(DialogHost activity) {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeightHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter onPause(): " + ClassNames.nameOf(adapter));

			((HeightHandler) adapter).onHeight(activity);
		}
	}

	@Override
	public final void onLeft(DialogHost activity) {
		Adapter adapter = getAdapter();

		if (adapter instanceof LeftHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter onDestroy(): " + ClassNames.nameOf(adapter));

			((LeftHandler) adapter).onLeft(activity);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		// The id is cleared before the sibling lookup, so a sibling that is missing or of another
		// type is not looked up again.
		if (headerFooterResId != 0) {
			int resId = headerFooterResId;

			headerFooterResId = 0;

			View component = ViewUtils.findViewByIdInSiblings(this, resId);

			if (component instanceof CsRecyclerViewHeaderFooterContainer) {
				headerFooterContainer = (CsRecyclerViewHeaderFooterContainer) ClassNames.cast(component);
			}
		}

		if (needsHeaderFooterSetup) {
			needsHeaderFooterSetup = false;

			// Wrapping uses null as the old adapter. swapAdapter bypasses the overridden
			// setAdapter, so the adapter is not wrapped a second time. Its true argument removes
			// and recycles the existing item views.
			if (headerFooterContainer != null) {
				Adapter currentAdapter = getAdapter();
				Adapter newAdapter = wrapAdapter(null, currentAdapter);

				if (newAdapter != currentAdapter) {
					super.swapAdapter(newAdapter, true);
					handleAdapterSwap(currentAdapter, newAdapter);
				}
			}
		}

		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * The incoming adapter is wrapped with whatever container is known so far. A change sets the
	 * setup flag, so that the next measure can rewrap it once the sibling has been resolved.
	 */
	@Override
	public final void setAdapter(Adapter value) {
		Adapter oldAdapter = getAdapter();
		Adapter newAdapter = wrapAdapter(oldAdapter, value);

		if (oldAdapter != newAdapter)
			needsHeaderFooterSetup = true;

		super.setAdapter(newAdapter);

		if (oldAdapter != newAdapter)
			handleAdapterSwap(oldAdapter, newAdapter);
	}

	@Override
	public void setVisibility(int visibility) {
		// An explicit call replaces the remembered visibility, so a later non-empty adapter
		// restores this value.
		savedVisibility = visibility;
		super.setVisibility(visibility);
	}

	@Override
	public final void onTop(DialogHost activity) {
		Adapter adapter = getAdapter();

		if (adapter instanceof TopHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter onStop(): " + ClassNames.nameOf(adapter));

			((TopHandler) adapter).onTop(activity);
		}
	}

	@Override
	public final void onUp(DialogHost activity) {
		Adapter adapter = getAdapter();

		if (adapter instanceof UpHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter finish(): " + ClassNames.nameOf(adapter));

			((UpHandler) adapter).onUp(activity);
		}
	}

	@Override
	public final void onWidth(DialogHost activity) {
		Adapter adapter = getAdapter();

		if (adapter instanceof WidthHandler) {
			if (DebugLog.enabled)
				DebugLog.log(this, "inform adapter onResume(): " + ClassNames.nameOf(adapter));

			((WidthHandler) adapter).onWidth(activity);
		}
	}

}
