/*
 * Builds a horizontal or vertical row of CsButtonExtended buttons, one per label from a
 * LabelProvider, and keeps their activated state as a single or multi selection. The requested
 * selection lives in a BitSet inside SelectionState, which is also what onSaveInstanceState
 * parcels. A second BitSet, multiSelection, is a lazily built cache of which buttons are actually
 * activated and answers getSelected and getMultiSelected. Changes record flags in pendingUpdates
 * through requestUpdate, and updateButtons applies them either at once or from onMeasure after
 * requestLayout. Clicks go through applySelection, which honours selectionType and selectionMode,
 * then report to the ActionListener.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.core.ArrayUtils;
import app.core.HexParser;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.BitSets;
import app.data.model.BitUtils;
import app.data.model.DebugLog;
import app.data.model.LabelProvider;
import app.model.ParcelWritable;

import java.util.ArrayList;
import java.util.BitSet;

public class CsActionListSimple extends CsLinearLayout implements View.OnClickListener
{
	/**
	 * One button selected at a time, or any number; the selectionType attribute holds the ordinal.
	 */
	public enum SelectionType
	{
		stSingle,
		stMulti;

		/**
		 * An unknown value gives stSingle.
		 */
		public static final SelectionType fromInt(int value)
		{
			return (value == stMulti.ordinal()) ? stMulti : stSingle;
		}
	}

	public interface ActionListener
	{
		/**
		 * index is the clicked button and selected its activated state after the click; changed is
		 * false when the click was refused, for example when trying to deselect the only selected
		 * button in selection mode 0.
		 */
		void onSelectionChanged(CsActionListSimple listView, int index, boolean selected, boolean changed);
	}
	
	/**
	 * Bit flags OR-ed into pendingUpdates; updateButtons tests each one to decide which parts of
	 * every button to refresh.
	 */
	private final static int					updateSelection = 8,updateText = 4, updateImages = 2, updateState = 1,
												updateAll = updateState | updateText | updateImages | updateSelection;
	
	/**
	 * Combined into each button's extra state from its position. With three buttons the first gets
	 * First, the second Middle and the third Last, while a lone button gets First, Middle and Last
	 * together; Horizontal is added in horizontal orientation.
	 */
	private final static int					buttonPositionFirst = 1,buttonPositionMiddle = 2, buttonPositionLast = 4,
												buttonPositionHorizontal = 8;
	
	private final static int[]	styleAttrs = ResourceIds.CsActionListSimple;
	
	/**
	 * Wraps the requested selection so the view and its saved state can share one object; the
	 * BitSet travels through the Parcel as a Serializable.
	 */
	private static final class SelectionState implements ParcelWritable
	{
		private final BitSet				bits;

		SelectionState(Parcel parcel)
		{
			bits = (BitSet)parcel.readSerializable();
		}

		SelectionState()
		{
			bits = new BitSet(2);
		}

		@Override
		public final void writeToParcel2(Parcel out)
		{
			out.writeSerializable(bits);
		}
	}
	private static final class ActionListSavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<ActionListSavedState>	CREATOR =
			new Parcelable.Creator<ActionListSavedState>()
			{
				public ActionListSavedState createFromParcel(Parcel in)
				{
					return new ActionListSavedState(in);
				}

				public ActionListSavedState[] newArray(int size)
				{
					return new ActionListSavedState[size];
				}
			};
			
		private final SelectionState selection;
		
		/**
		 * Keeps a reference to the view's own SelectionState, so the bits written are those
		 * current when the parcel is written.
		 */
		ActionListSavedState(Parcelable parcelable,CsActionListSimple view)
		{
			super(parcelable);
			selection = view.state;
		}

		ActionListSavedState(Parcel in)
		{
			super(in);
			selection = new SelectionState(in);
		}
		
		@Override
		public final void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			selection.writeToParcel2(out);
		}
	}
	
	/**
	 * Created buttons in child order; may hold more than getCount() after the labels shrank, the
	 * surplus being hidden rather than removed.
	 */
	private ArrayList<CsButtonExtended>	buttons = null;
	private LabelProvider						labelProvider = null;
	private ActionListener						listener = null;
	private SelectionType						selectionType = SelectionType.stSingle;
	/**
	 * Requested selection, which can name indices beyond the current buttons; updateButtons maps
	 * it onto the visible ones.
	 */
	private SelectionState						state = new SelectionState();
	/**
	 * Cache of activated buttons, null until getMultiSelectedIntern builds it; kept in step by
	 * setItemSelected and rebuilt during a selection pass.
	 */
	private BitSet								multiSelection = null;
	/**
	 * Read by allowsChange: 1 permits deselecting the last selected button, 2 permits it only from
	 * code, and 0 or any other value never. Mode 0 alone also makes updateButtons select the first
	 * button when nothing in range is selected.
	 */
	private int									selectionMode = 0;
	private int									textSize = -1;
	private int									paddingLeft = 0;
	private int									paddingTop = 0;
	private int									paddingRight = 0;
	private int									paddingBottom = 0;
	private int[]								imageIndices = null;
	private int									buttonBackground = 0;
	private int									textColorRes = 0;
	private int									leftImageRes = 0;
	private int									rightImageRes = 0;
	/**
	 * Integer.MIN_VALUE means unset, so populateButtons derives the size from the orientation and
	 * weighted.
	 */
	private int									buttonWidth = Integer.MIN_VALUE;
	private int									buttonHeight = Integer.MIN_VALUE;
	private boolean								weighted = true;
	/**
	 * Starts with every flag set so the first updateButtons pass is a full one.
	 */
	private int									pendingUpdates = updateAll;
	
	/**
	 * Does nothing when the button already has the requested state, and selecting always succeeds.
	 * In multi mode a deselect goes through if allowsChange permits it or more than one button is
	 * selected. In single mode a deselect needs allowsChange, and a select first clears the
	 * current selection found through the cache.
	 */
	private final void applySelection(int index, boolean selected, boolean fromUser)
	{
		if(selectionType == SelectionType.stMulti)
		{
			if((isButtonActivated(index)  ^ selected) )
			{
				if(selected || ( allowsChange(fromUser) || getMultiSelectedIntern().cardinality() > 1))
					setItemSelected(index,selected);
			}
		}
		else
		{
			if((isButtonActivated(index)  ^ selected) && (selected || allowsChange(fromUser)))
			{
				if(selected)
					setItemSelected(getSelected(), false);
				setItemSelected(index,selected);
			}
		}
	}
	
	private static final void setActivatedState(View view, boolean activated)
	{
		ViewUtils.setActivated(activated,view);
	}
	
	/**
	 * Ignores indices without a visible button, so here state.bits only changes for real buttons.
	 */
	private final void setItemSelected(int index, boolean selected)
	{
		CsButtonExtended buttonView = getButton(index);
		if(buttonView != null)
		{
			setActivatedState(buttonView , selected);
			state.bits.set(index,selected);
			if(multiSelection != null)
				multiSelection.set(index, selected);
		}
	}
	
	/**
	 * Collects all attributes first and resolves them afterwards, because the initial selection
	 * and the per-side paddings depend on several attributes together. The TypedArray is recycled
	 * even if reading throws, and populateButtons runs even when attrs is null.
	 */
	private final void readAttributes(TypedArray attrs)
	{
		if(attrs != null)
		{
			int i,count,index;
			Integer selectedIndex = null, tempPadding = null,tempPaddingLeft = null,
				tempPaddingTop = null,tempPaddingRight = null,tempPaddingBottom = null;
			String[] selectedIndices = null;
			String imageIndexList = null;
			
			try
			{
				count = attrs.getIndexCount();
				for(i = 0; i < count; i++)
				{
					index = attrs.getIndex(i);
					// Each known attribute index is matched in turn; unknown ones are only logged,
					// and only when DebugLog is enabled.
					if(index == ResourceIds.CsActionListSimple_labels)
						labelProvider = new LabelProvider().fromResource( attrs.getResourceId(index,0));
					else if(index == ResourceIds.CsActionListSimple_selectionType)
						selectionType = SelectionType.fromInt(attrs.getInt(index, 0));
					else if(index == ResourceIds.CsActionListSimple_selected)
						selectedIndex = attrs.getInt(index,-1);
					else if(index == ResourceIds.CsActionListSimple_selectedList)
						selectedIndices = StringUtils.split(attrs.getString(index),",");
					else if(index == ResourceIds.CsActionListSimple_selectionMode)
						selectionMode = attrs.getInt(index,selectionMode);
					else if(index == ResourceIds.CsActionListSimple_buttonWidth)
						buttonWidth = attrs.getLayoutDimension(index, buttonWidth);  
					else if(index == ResourceIds.CsActionListSimple_buttonHeight)
						buttonHeight = attrs.getLayoutDimension(index, buttonHeight);
					else if(index == ResourceIds.CsActionListSimple_weighted)
						weighted = attrs.getBoolean(index,weighted);
					else if(index == ResourceIds.CsActionListSimple_childPadding)
						tempPadding = attrs.getDimensionPixelSize(index,0);
					else if(index == ResourceIds.CsActionListSimple_childPaddingLeft)
						tempPaddingLeft = attrs.getDimensionPixelSize(index,tempPaddingLeft != null ? tempPaddingLeft.intValue() : 0);
					else if(index == ResourceIds.CsActionListSimple_childPaddingTop)
						tempPaddingTop = attrs.getDimensionPixelSize(index,tempPaddingTop != null ? tempPaddingTop.intValue() : 0);
					else if(index == ResourceIds.CsActionListSimple_childPaddingRight)
						tempPaddingRight = attrs.getDimensionPixelSize(index,tempPaddingRight != null ? tempPaddingRight.intValue() : 0);
					else if(index == ResourceIds.CsActionListSimple_childPaddingBottom)
						tempPaddingBottom = attrs.getDimensionPixelSize(index,tempPaddingBottom != null ? tempPaddingBottom.intValue() : 0);
					else if(index == ResourceIds.CsActionListSimple_buttonBackground)
						buttonBackground = attrs.getResourceId(index, buttonBackground);
					else if(index == ResourceIds.CsActionListSimple_textColor)
						textColorRes = attrs.getResourceId(index, textColorRes);
					else if(index == ResourceIds.CsActionListSimple_textSize)
						textSize = attrs.getDimensionPixelSize(index, textSize);
					else if(index == ResourceIds.CsActionListSimple_imageIndices)
						imageIndexList = attrs.getString(index);
					else if(index == ResourceIds.CsActionListSimple_leftImage)
						leftImageRes = attrs.getResourceId(index,leftImageRes);
					else if(index == ResourceIds.CsActionListSimple_rightImage)
						rightImageRes = attrs.getResourceId(index,rightImageRes);
					else if(DebugLog.enabled)
						DebugLog.log(this,"Unhandled Index: "+index);
				}
			}
			finally
			{
				attrs.recycle();
			}
			
			// The initial selection is rebuilt from the attributes alone.
			state.bits.clear();
			
			switch(selectionType)
			{
				case stMulti:
					// In multi mode a non-empty selectedList wins; otherwise the selected index is
					// used if it is 0 or more.
					if(ArrayUtils.isObjectArrayEmpty(selectedIndices))
					{
						if(selectedIndex != null && selectedIndex.intValue() >= 0)
							state.bits.set(selectedIndex.intValue());
					}
					else
						BitSets.setAll(state.bits,ArrayUtils.paIntArr(selectedIndices));
					break;
				default:
					// Single mode prefers the selected attribute. Only without it is the first
					// entry of selectedList used, and only when ArrayUtils.containsInt(0, array)
					// holds.
					if(selectedIndex == null && selectedIndices != null)
					{
						int[] array = ArrayUtils.paIntArr(selectedIndices);
						if(ArrayUtils.containsInt(0, array))
							selectedIndex = Integer.valueOf(array[0]);
					}
					if(selectedIndex != null && selectedIndex.intValue() >= 0)
						state.bits.set(selectedIndex.intValue());
					break;
			}
			
			// Each side takes its own attribute, then childPadding, then 0. For childPadding 8 and
			// childPaddingTop 2 the result is left 8, top 2, right 8 and bottom 8.
			paddingLeft = tempPaddingLeft != null ? tempPaddingLeft.intValue() : (tempPadding != null ? tempPadding.intValue() : 0);
			paddingTop = tempPaddingTop != null ? tempPaddingTop.intValue() : (tempPadding != null ? tempPadding.intValue() : 0);
			paddingRight = tempPaddingRight != null ? tempPaddingRight.intValue() : (tempPadding != null ? tempPadding.intValue() : 0);
			paddingBottom = tempPaddingBottom != null ? tempPaddingBottom.intValue() : (tempPadding != null ? tempPadding.intValue() : 0);
			// The string NONE sets imageIndices to null, which updateButtons treats as every
			// button getting the images.
			if(imageIndexList != null)
			{
				if(imageIndexList.equals("NONE"))
					imageIndices = null;
				else
					imageIndices = ArrayUtils.paIntArr(StringUtils.split(imageIndexList,","));
			}
		}
		populateButtons(true);
	}
	
	private final int getButtonsCount()
	{
		// Only buttons with a label count; hidden surplus buttons are left out.
		return buttons == null ? 0 : Math.min(buttons.size(),getCount());
	}
	
	private final int getCount()
	{
		return labelProvider != null ? labelProvider.getCount(getContext()) : 0;
	}
	
	/**
	 * Built on first use from the buttons' activated flags, so it reflects what is shown rather
	 * than state.bits; with no buttons it is an empty set.
	 */
	private final BitSet getMultiSelectedIntern()
	{
		if(multiSelection == null)
		{
			if(buttons != null)
			{
				int	i,count = getButtonsCount();
				multiSelection = new BitSet(Math.max(count, 1));
				for(i = 0; i < count; i++)
				{
					if(isActivated(buttons.get(i)))
						multiSelection.set(i);
				}
			}
			else
				multiSelection = new BitSet(1);
		}
		return multiSelection;
	}
	
	private final CsButtonExtended getButton(int index)
	{
		// Returns null for indices outside the list or at or above the label count, so hidden
		// buttons never enter the selection.
		return ListUtils.isValidIndex(buttons,index)  && index < getCount() ? buttons.get(index) : null;
	}
	
	private final boolean isButtonActivated(int index)
	{
		CsButtonExtended button = getButton(index);
		return button != null && isActivated(button);
	}
	
	private static final boolean isActivated(View view)
	{
		return view.isActivated();
	}
	
	private final boolean allowsChange(boolean fromUser)
	{
		switch(selectionMode)
		{
			case 1: return true;
			case 2: return !fromUser;
			default: return false;
		}
	}
	
	/**
	 * Adds mask to pendingUpdates unless BitUtils.isSet reports it as already pending, and a zero
	 * mask does nothing. With now true the buttons refresh immediately; otherwise requestLayout
	 * defers the work to onMeasure.
	 */
	private final void requestUpdate(int mask, boolean now)
	{
		if(mask != 0 && !BitUtils.isSet(pendingUpdates,mask))
		{
			pendingUpdates |= mask;
			if(now)
				updateButtons();
			else
				requestLayout();
		}
	}
	
	/**
	 * Runs one pass over the visible buttons, applying only the flagged kinds of update.
	 * pendingUpdates is cleared before the loop, so requests made during the pass are kept for the
	 * next one.
	 */
	private final void updateButtons()
	{
		if(pendingUpdates != 0)
		{
			CsButtonExtended buttonView;
			int i;
			int mask = pendingUpdates;
			int count = buttons == null ? 0 : getButtonsCount();
			int max = count - 1;
			boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
			Context context = getContext();
			String label;
			
			boolean updateState = BitUtils.isSet(mask,CsActionListSimple.updateState),updateImages = BitUtils.isSet(mask,CsActionListSimple.updateImages),
				updateText = BitUtils.isSet(mask,CsActionListSimple.updateText),updateSelection = BitUtils.isSet(mask,CsActionListSimple.updateSelection),
				select = false;
			Boolean selection = null;
			
			pendingUpdates = 0;
			
			if(updateSelection)
			{
				// with nothing selected in range and no deselection mode, the first button gets selected
				select = selectionMode == 0 && !BitSets.hasSetBitInRange(state.bits, 0, count);
				// Single mode lets only the first set bit in state.bits through, because selection
				// flips to FALSE once used; multi mode leaves it null so every set bit applies.
				if(selectionType == SelectionType.stSingle)
					selection = Boolean.TRUE;
				// The cache is rebuilt from the buttons activated in this pass.
				if(multiSelection != null)
					multiSelection.clear();
			}
			
			for(i = 0; i < count; i++)
			{
				buttonView = buttons.get(i);
				if(updateState)
				{
					int state = (i == 0 ? CsActionListSimple.buttonPositionFirst : 0)
						| (i == max ? CsActionListSimple.buttonPositionLast : 0)
						| (count == 1 || (i > 0 && i < max) ? CsActionListSimple.buttonPositionMiddle : 0)
						| (horizontal ? CsActionListSimple.buttonPositionHorizontal : 0);
					
					buttonView.setExtraState(state);
				}
				
				if(updateText)
				{
					if(labelProvider != null)
					{
						// A null label falls back to the index as text, for example "2" for the
						// third button.
						label = labelProvider.getLabel(context, i);
						if(label == null)
							label = ""+i;
					}
					else
						label = (horizontal ? "Btn " : "Button ")+(i+1);
					
					buttonView.setText(label);
				}
				
				if(updateSelection)
				{
					boolean selected;
					// The forced default takes the first button. It is set on the button and in
					// the cache, but not in state.bits.
					if(select)
					{
						select = false;
						selected = true;
					}
					else if(state.bits.get(i))
					{
						// in single mode only the first set bit is applied
						if(selection == null)
							selected = true;
						else if(selection.booleanValue())
						{
							selection = Boolean.FALSE;
							selected = true;
						}
						else
							selected = false;
					}
					else
						selected = false;
					setActivatedState(buttonView,selected);
					if(selected && multiSelection != null)
						multiSelection.set(i);
				}
				
				if(updateImages)
				{
					// A null imageIndices gives every button the left and right images; otherwise
					// only the listed indices get them, and the rest have both bitmaps cleared.
					if(imageIndices == null || ArrayUtils.indexOfInt(imageIndices, i) >= 0)
					{
						buttonView.setImageLeftDrawable(ViewUtils.getDrawable(context,leftImageRes));
						buttonView.setImageRightDrawable(ViewUtils.getDrawable(context,rightImageRes));
					}
					else
					{
						buttonView.setImageLeftBitmap(null);
						buttonView.setImageRightBitmap(null);
					}
				}
			}
		}
	}
	
	/**
	 * Matches the buttons to getCount(): reused buttons are shown, surplus ones are set to GONE
	 * and kept, and missing ones are created and appended. sizeNew becomes the difference, so with
	 * 2 buttons and 5 labels three are created. forcePositionUpdate decides whether the selection
	 * is re-applied in the refresh that follows.
	 */
	private final void populateButtons(boolean forcePositionUpdate)
	{
		int i,sizeNew = getCount(),sizeOld;
		CsButtonExtended buttonView;
		
		if(buttons == null)
			buttons = new ArrayList<>(sizeNew);
		else
			buttons.ensureCapacity(sizeNew);
		
		sizeOld = buttons.size();
		for(i = 0; i < Math.min(sizeNew, sizeOld); i++)
			buttons.get(i).setVisibility(View.VISIBLE);
		for(i = sizeNew; i < sizeOld; i++)
		{
			buttonView = buttons.get(i);
			buttonView.setVisibility(View.GONE);
		}
		
		sizeNew -= sizeOld;
		
		if(sizeNew > 0)
		{
			// Growing needs a selection pass when no button existed yet and mode 0 must pick a
			// default, or when a requested bit lies at or after the old size and so names a new
			// button.
			forcePositionUpdate = forcePositionUpdate ||
				(state.bits.isEmpty() ? sizeOld == 0 && selectionMode == 0 : BitSets.hasSetBitFrom(state.bits, sizeOld));
			
			// Without explicit sizes, weighted buttons get 0 along the layout's axis and fill
			// across it, sharing space through weight 1, while unweighted buttons wrap their
			// content.
			int buttonWidth = this.buttonWidth != Integer.MIN_VALUE ? this.buttonWidth :
				getOrientation() == LinearLayout.VERTICAL ?
					(weighted ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT) :
					(weighted ? 0 : LayoutParams.WRAP_CONTENT);
			
			int buttonHeight = this.buttonHeight != Integer.MIN_VALUE ? this.buttonHeight :
				getOrientation() == LinearLayout.VERTICAL ?
					(weighted ? 0 : LayoutParams.WRAP_CONTENT) :
					(weighted ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
			
			Context context = getContext();
			boolean enabled = isEnabled();
			for(i = 0; i < sizeNew; i++)
			{
				buttonView = new CsButtonExtended(context);
				buttonView.setOnClickListener(this);
				buttonView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				// New buttons copy the view's current enabled state and the styling read from the
				// attributes.
				buttonView.setEnabled(enabled);
				
				if(textSize != -1)
					buttonView.setTextSizePx(textSize);
				
				if(textColorRes != 0)
				{
					ColorStateList textColor = ViewUtils.getColorStateList(context, textColorRes);
					if(textColor != null)
						buttonView.setTextColor(textColor);
				}
				
				if(buttonBackground != 0)
					buttonView.setBackground(ViewUtils.getDrawable(context,buttonBackground));
				
				buttons.add(buttonView);
				// The weight is set afterwards on the layout params that addView attached.
				super.addView(buttonView,buttonWidth,buttonHeight);
				if(weighted)
				{
					ViewGroup.LayoutParams params = buttonView.getLayoutParams();
					if(params instanceof LinearLayout.LayoutParams)
						((LinearLayout.LayoutParams)params).weight = 1;
				}
			}
		}
		else if(sizeNew < 0)
			forcePositionUpdate = forcePositionUpdate || (selectionMode == 0 && !BitSets.hasSetBitInRange(state.bits, 0, sizeOld + sizeNew));
		
		// Shrinking forces a selection pass in mode 0 when no requested bit is left among the
		// remaining buttons, so that a default is picked. Selection is refreshed only when forced,
		// while text, state and images always are.
		requestUpdate(forcePositionUpdate ? updateAll : (updateText | updateState | updateImages), true);
	}
	
	/**
	 * Does nothing for a null list; applyListenerTo does the same with the arguments swapped.
	 */
	public static final void applyListener(ActionListener listener, CsActionListSimple list)
	{
		if(list != null)
			list.setActionListener(listener);
	}

	public static final void applyListenerTo(CsActionListSimple list, ActionListener listener)
	{
		if(list != null)
			list.setActionListener(listener);
	}

	/**
	 * Does nothing for a null list.
	 */
	public static final void selectFrom(CsActionListSimple listView, int index)
	{
		if(listView != null)
			listView.setSelected(index);
	}
	
	/**
	 * Makes state.bits hold exactly index, or nothing when index is negative, and reports whether
	 * that changed it. For bits {1, 3} and index 1, the second set bit 3 makes it a change that
	 * leaves {1}; for bits {1} and index 1 it returns false.
	 */
	private final boolean setSingleSelection(int index)
	{
		if(state.bits.isEmpty())
		{
			if(index >= 0)
			{
				state.bits.set(index);
				return true;
			}
		}
		else if(index < 0)
		{
			state.bits.clear();
			return true;
		}
		else
		{
			int prev = state.bits.nextSetBit(0);
			if(prev != index || state.bits.nextSetBit(prev + 1) >= 0)
			{
				state.bits.clear();
				state.bits.set(index);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replacing the provider resizes the button list, and labels are refreshed in every case.
	 */
	private final CsActionListSimple setLabelProvider(LabelProvider provider,boolean forcePositionUpdate)
	{
		labelProvider =  provider;
		populateButtons(forcePositionUpdate);
		return this;
	}

	private final CsActionListSimple setLabelsWith(String[] labels,boolean forcePositionUpdate)
	{
		return setLabelProvider(new LabelProvider().fromArray(labels),forcePositionUpdate);
	}
	
	@Override
	protected final boolean isMeasureCached()
	{
		return false;
	}
	
	/**
	 * Toggles the clicked button through the user path and reports the result. The listener is
	 * called even when the change was refused, with changed false.
	 */
	@Override
	public final void onClick(View v)
	{
		if(buttons != null && v instanceof CsButtonExtended)
		{
			int index = buttons.indexOf(v);
			CsButtonExtended button = getButton(index);
			if(button != null)
			{
				boolean selected = isActivated(button);
				applySelection(index, !selected,true);
				boolean newSelected = isActivated(button);
				if(listener != null)
					listener.onSelectionChanged(this,index,newSelected,selected != newSelected);
			}
		}
	}
	
	/**
	 * Flushes updates deferred through requestLayout before measuring, so new text and images
	 * count toward the size.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		updateButtons();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Adopts the saved SelectionState object and schedules a selection pass only if its bits
	 * differ from the current ones; any other Parcelable goes to the superclass unchanged.
	 */
	@Override
	protected final void onRestoreInstanceState(Parcelable state)
	{
		if(!(state instanceof ActionListSavedState))
			super.onRestoreInstanceState(state);
		else
		{
			ActionListSavedState saved = (ActionListSavedState)state;
			super.onRestoreInstanceState(saved.getSuperState());
			int mask = saved.selection.bits.equals(this.state.bits) ? 0 : updateSelection;
			this.state = saved.selection;
			if(mask != 0)
				requestUpdate(mask,false);
		}
	}

	@Override
	protected final Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		return new ActionListSavedState(superState,this);
	}

	/**
	 * Counts as unchanged only when both arrays are null or both are empty. Any other call stores
	 * the given array and schedules an image refresh for the next measure.
	 */
	public final CsActionListSimple setImageIndices(int... values)
	{
		if(!(imageIndices == null ? values == null :
					values != null && imageIndices.length == 0 && values.length == 0))
		{
			imageIndices = values;
			requestUpdate(updateImages,false);
		}
		return this;
	}
	
	public final void setActionListener(ActionListener listener)
	{
		this.listener = listener;
	}
	
	public final void setChildPadding(int padding)
	{
		setChildPaddings(padding,padding,padding,padding);
	}
	
	/**
	 * Applied at once to every created button, hidden ones included; buttons created later read
	 * these fields.
	 */
	public final void setChildPaddings(int left,int top,int right,int bottom)
	{
		paddingLeft = HexParser.atLeast(left,0);
		paddingTop = HexParser.atLeast(top,0);
		paddingRight = HexParser.atLeast(right,0);
		paddingBottom = HexParser.atLeast(bottom,0);
		if(buttons != null)
		{
			for(View view:buttons)
				view.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
		}
	}
	
	@Override
	public final void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		ViewUtils.setEnabled(enable,buttons);
	}
	
	/**
	 * The position flags include the horizontal bit, so they are recomputed only when the
	 * orientation actually changes.
	 */
	@Override
	public final void setOrientation(int orientation)
	{
		int cur = getOrientation();
		super.setOrientation(orientation);
		if(cur != orientation)
			requestUpdate(updateState,false);
	}
	
	/**
	 * On any difference from the current bits, the selection is refreshed immediately.
	 */
	public final void setSelected(BitSet selected)
	{
		if(!BitSets.isEqual(state.bits,selected,true))
		{
			BitSets.assign(state.bits,selected);
			
			requestUpdate(updateSelection,true);
		}
	}
	
	/**
	 * An empty selection stays untouched when select is null or empty. A non-empty one is always
	 * replaced and refreshed, so null or an empty array clears it, and in mode 0 the refresh then
	 * selects the first button.
	 */
	public final void setSelected(int[] select)
	{
		boolean changed = false;
		
		if(state.bits.isEmpty())
		{
			if(!ArrayUtils.isIntArrayEmpty(select))
			{
				state.bits.clear();
				BitSets.setAll(state.bits,select);
				changed = true;
			}
		}
		else
		{
			state.bits.clear();
			if(select != null)
				BitSets.setAll(state.bits,select);
			changed = true;
		}

		if(changed)
			requestUpdate(updateSelection,true);
	}
	
	public final void setSelected(int index)
	{
		selectItem(index, true);
	}
	
	/**
	 * Takes the code path with fromUser false, so selection mode 2 allows a deselect here that a
	 * click could not make.
	 */
	public final void selectItem(int index,boolean selected)
	{
		applySelection(index,selected,false);
	}
	
	/**
	 * Deferred until the next measure; after a switch to single, only the first requested index is
	 * shown.
	 */
	public final void setSelectionType(SelectionType newType)
	{
		if(selectionType != newType)
		{
			selectionType = newType;
			requestUpdate(updateSelection,false);
		}
	}
	
	/**
	 * First activated index from the cache, or -1 when nothing is selected.
	 */
	public final int getSelected()
	{
		return getMultiSelectedIntern().nextSetBit(0);
	}
	
	public final int[] getMultiSelected()
	{
		return BitSets.toIndexArray(getMultiSelectedIntern());
	}
	
	public final ActionListener getActionListener()
	{
		return listener;
	}
	
	public final int getChildPaddingBottom()
	{
		return paddingBottom;
	}
	
	public final int getChildPaddingLeft()
	{
		return paddingLeft;
	}
	
	public final int getChildPaddingRight()
	{
		return paddingRight;
	}
	
	public final int getChildPaddingTop()
	{
		return paddingTop;
	}
	
	public final SelectionType getSelectionType()
	{
		return selectionType;
	}
	
	/**
	 * Sets the single selection first and forces a full refresh only if that changed it.
	 */
	public final CsActionListSimple setLabelProviderAt(LabelProvider provider,int selectedIndex)
	{
		return setLabelProvider(provider,setSingleSelection(selectedIndex));
	}
	
	public final CsActionListSimple setLabels(String[] labels)
	{
		return setLabelsWith(labels,false);
	}
	
	public final CsActionListSimple setRightImageRes(int rightImageRes)
	{
		if(this.rightImageRes != rightImageRes)
		{
			this.rightImageRes = rightImageRes;
			requestUpdate(updateImages,false);
		}
		return this;
	}
	
	/**
	 * Leaving mode 1 or 2 for any mode other than 0 needs no selection pass. Every other change
	 * re-applies the selection, since mode 0 may force a default. From 2 to 1 nothing is
	 * scheduled, while from 1 to 0 a selection pass is.
	 */
	public final CsActionListSimple setSelectionMode(int mode)
	{
		if(selectionMode != mode)
		{
			boolean wasLocked = selectionMode == 1 || selectionMode == 2;
			int updateMask = wasLocked && mode != 0 ? 0 : updateSelection;
			selectionMode = mode;
			requestUpdate(updateMask,false);
		}
		return this;
	}

	public CsActionListSimple(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		// Reading the styled attributes also creates the initial buttons.
		readAttributes(BaseLayout.obtainAttributesWithStyle(context, attrs, defStyle, styleAttrs));
	}
	
	public CsActionListSimple(Context context, AttributeSet attrs)
	{
		// Uses csActionListSimpleStyle as the default style.
		this(context, attrs, LayoutIds.csActionListSimpleStyle);
	}
}
