/*
 * Shows one ScDevicesOverviewListView row per child of a container, or a single row for one item,
 * and reuses rows between calls. syncButtons brings the pool to the wanted size by hiding surplus
 * rows, showing the rest and creating missing ones. The bind methods then fill as many rows as
 * syncButtons returns.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.water.setup.ChildContainer;
import app.water.setup.Listable;
import app.resources.ids.LayoutIds;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class UiScDevicesOvInfosView extends ViewBase
{
	/**
	 * Pool of rows that only grows; surplus rows are hidden instead of removed, so later calls can
	 * show them again.
	 */
	private final List<ScDevicesOverviewListView>	buttons	= new ArrayList<ScDevicesOverviewListView>();
	public UiScDevicesOvInfosView(Context context, AttributeSet attrs)	{
		super(context, attrs);
	}

	/**
	 * Returns how many rows may be bound. E.g. 5 rows and count 3: rows 3 and 4 are hidden, rows 0
	 * to 2 are shown, and 3 is returned. 2 rows and count 4: rows 0 and 1 are shown, two new rows
	 * are added, and 4 is returned.
	 */
	private		int									syncButtons(int count, List<ScDevicesOverviewListView> btnArray)
	{
		int			oldCount	= btnArray.size(), i = count;

		// alle über das SOLL (Anzahl) hinaus müssen UNSICHTBAR geschaltet werden:
		while (i < oldCount)	{
			ViewUtils.setVisibilityState(btnArray.get(i++), false);
		}
		int			visibleCount	= Math.min(count, oldCount);
		for (i = 0; i < visibleCount; ++i)	{
			ViewUtils.setVisibilityState(btnArray.get(i), true);
		}

		if (oldCount > count)	return(count);
		if (oldCount < count)
		{
			Context		context		= getContext();
			ViewGroup	viewGroup	= this.getViewGroup();

			// Without a view group no rows can be added, so only the existing rows are bound.
			if (viewGroup == null)	return(Math.min(oldCount, count));

			while (oldCount < count)
			{
				ScDevicesOverviewListView	newBtn	= new ScDevicesOverviewListView(context);

				viewGroup.addView(newBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				btnArray.add(newBtn);
				++oldCount;
			}
		}
		return(count);
	}
	private		void								bindItems(ChildContainer<?> container, List<ScDevicesOverviewListView> btnArray, UiInfoableButtonView.InfoClickListener listener)
	{
		List<?>		list	= container.getChildren();
		int			count	= list.size();

		count	= syncButtons(count, btnArray);

		for (int i = 0; i < count; ++i)	{
			btnArray.get(i).bindItems(container, (Listable)list.get(i), listener);
		}
	}
	private		void								bindSingleItem(Listable item, List<ScDevicesOverviewListView> btnArray, UiInfoableButtonView.InfoClickListener listener)
	{
		int		count	= 1;
		count	= syncButtons(count, btnArray);

		for (int i = 0; i < count; ++i)	{
			// Passes null as the container, unlike bindItems.
			btnArray.get(i).bindItems(null, item, listener);
		}
	}

	@Override
	protected int										getLayoutId()	{
		return LayoutIds.ui_sc_devices_ov_infos_view;
	}

	public final void setItems(ChildContainer<?> container, UiInfoableButtonView.InfoClickListener listener)	{
		bindItems(container, buttons, listener);
	}
	public final void setItem(Listable child, UiInfoableButtonView.InfoClickListener listener)	{
		bindSingleItem(child, buttons, listener);
	}
}
