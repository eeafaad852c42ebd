/*
 * Checks that a description row built from a ConnectionInfo, bound at position 0 of a
 * SectionAdapter, starts with its expandable panel hidden.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import app.R;
import app.config.AppConfig;
import app.data.model.ResourceContext;
import app.device.ConnectionInfo;
import app.menu.items.RowItem;
import app.text.model.CompositeText;

import de.zentedor.tools.ui.recycler.ItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

	@Test
	public void unselectedDescriptionRowShowsItsPanelClosed() {
		final Application app = RuntimeEnvironment.getApplication();
		final RowItem.RowBuilder rows = new RowItem.RowBuilder(null);
		rows.addDescription(new ResourceContext(app), new ConnectionInfo(false, new CompositeText().appendString("Salt low"),
				new CompositeText().appendString("Refill the salt"), null, false, null, true));
		final SectionAdapter adapter = new SectionAdapter(rows, AppConfig.connectSectionFor(app));
		final FrameLayout parent = new FrameLayout(app);
		// The holder is created for the view type the adapter reports at position 0, so it is the
		// description row's layout and not a default one.
		final ItemViewHolder.Base<RowItem, ?, ?> holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		// GONE is required, not INVISIBLE, so the closed panel takes no space in the row.
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.expand_view).getVisibility());
	}
}
