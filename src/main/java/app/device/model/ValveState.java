/*
 * Valve positions and motion. Device status codes are decoded by fromCode. ValveStateHolder keeps
 * the current state and refuses a new target while the valve is moving. It also builds the UI
 * binding, whose image and selected position follow whether the valve is open.
 */
package app.device.model;

import android.content.Context;
import android.os.Parcel;

import app.core.StringUtils;
import app.device.config.setting.IntEnumSetting;
import app.model.ContextHolder;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.water.setup.Binding;
import app.water.setup.ResultListener;
import app.water.setup.ScreenPanel;

public enum ValveState {
	vbUnknown, vbClosed, vbOpened,
	vbInMotion_Closing, vbInMotion_Opening;

	public final static ValveState fromOpen(boolean open) {
		return open ? vbOpened : vbClosed;
	}
	// device status codes: 10 closed, 11 closing, 20 opened, 21/30 opening
	public final static ValveState fromCode(int code)
	{
		switch (code) {
		case 20:
			return vbOpened;
		case 10:
			return vbClosed;
			case 11:
				return vbInMotion_Closing;
			case 21:
			case 30:
				return vbInMotion_Opening;
		default:
			return ValveState.vbUnknown;
		}
	}

	/**
	 * Closed maps to 1 and opened to 2; unknown and both motion states map to 0.
	 */
	private final int getBaseCode() {
		switch (this) {
		case vbClosed:
			return 1;
		case vbOpened:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Only vbOpened gives 1 (the closed code). Every other state, including unknown and the motion
	 * states, gives 2.
	 */
	public final int getOppositeCode() {
		ValveState state = this == vbOpened ? vbClosed : vbOpened;
		return state.getBaseCode();
	}

	/**
	 * True for vbUnknown, vbClosed and vbInMotion_Closing.
	 */
	public final boolean isNotOpen() {
		return this != vbOpened && this != vbInMotion_Opening;
	}

	public final boolean isInMotion() {
		return this == vbInMotion_Closing || this == vbInMotion_Opening;
	}

	public final String getLabel(Context context) {
		return StringUtils.getText(context, getLabelResId());
	}

	public final int getLabelResId() {
		switch (this) {
		case vbOpened:
			return StringIds.yb;
		default:
			return StringIds.Ab;
		}
	}

	public final String getLabelFrom(ContextHolder holder) {
		return getLabel(holder.getContext());
	}

	public static final class ValveStateHolder extends IntEnumSetting<ValveState> {

		public ValveStateHolder(ResultListener listener, Parcel input) {
			super(listener, input, vbUnknown);
		}

		/**
		 * Stores the opposite code, so an opened valve is written as 1 and any other state as 2.
		 */
		@Override
		protected final int indexOf(ValveState param) {
			return param.getOppositeCode();
		}

		public final boolean canSetOpen(boolean open) {
			return canSwitchTo(fromOpen(open));
		}

		/**
		 * While the valve is moving, super.setValue is not called and the answer is false.
		 * Otherwise the result of setValue is returned.
		 */
		public final boolean canSwitchTo(ValveState state) {
			return !getValue().isInMotion() && super.setValue(state);
		}

		/**
		 * A valve that is not open starts opening, and an open one starts closing. A valve already
		 * in motion is left unchanged.
		 */
		public final void startMovement() {
			ValveState state = getValue();
			if (!state.isInMotion()) {
				setBoth(state.isNotOpen() ? vbInMotion_Opening : vbInMotion_Closing);
			}
		}

		/**
		 * Index 0 requests open and any other index requests close.
		 */
		public final boolean canSetOpenByIndex(int index) {
			return canSetOpen(index == 0);
		}

		public final Binding.BindingBuilder createCommand(int instance, ScreenPanel.SelectablePanel panel) {
			// True when the valve is not open; this picks DrawableIds.a and selects position 1
			// (position 0 stands for open, as in canSetOpenByIndex).
			boolean isVBOpen = getValue().isNotOpen();
			Binding.BindingBuilder builder = new Binding.BindingBuilder(instance, panel, true, isVBOpen ? DrawableIds.a : DrawableIds.b, isVBOpen ? 1 : 0)
				.withStatusTextRes(StringIds.v0);
			// A moving valve adds flag 2 and marks the binding dirty.
			if (getValue().isInMotion()) {
				builder.addFlags(2)
					.withDirty(true);
			}
			return builder;
		}

		@Override
		protected final ValveState enumFromIndex(int index) {
			return fromCode(index);
		}

	}
}
