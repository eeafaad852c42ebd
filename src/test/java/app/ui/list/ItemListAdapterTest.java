/*
 * Checks that ItemListAdapter rebinds a recycled row to the item that now sits at its position,
 * instead of keeping the text of the item the row was first built for.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.R;
import app.qr.model.QrPageCatalog;
import app.qr.model.QrPageItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import de.zentedor.tools.ui.DialogHost;

@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterTest {

	public static final class Host extends DialogHost {
	}

	/**
	 * Builds a catalog from a one-item document whose pi element carries the title and returns its
	 * first item; the title goes into the xml unescaped, so it must not hold quotes or angle
	 * brackets.
	 */
	private static QrPageItem titleRow(final Host host, final String title) throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<c><pi t=\"" + title + "\"/><lob/></c>").getBytes(StandardCharsets.UTF_8)));
		QrPageCatalog.init(host, doc, null);
		return QrPageCatalog.getInstance(host).getItems().get(0);
	}

	@Test
	public void reusedRowShowsTheItemThatReplacedItsOwn() throws Exception {
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<QrPageItem> items = new ArrayList<>(List.of(titleRow(host, "Softener")));
		final ItemListAdapter adapter = new ItemListAdapter(host, items, null);
		final ListView list = new ListView(host);
		// A null convert view makes the adapter build a new row, which the later getView call
		// hands back as the view to reuse.
		final View row = adapter.getView(0, null, list);
		items.set(0, titleRow(host, "Filter"));
		adapter.notifyDataSetChanged();
		adapter.getView(0, row, list);
		// The recycled row itself is checked, not getView's return value, so the text must have
		// been rebound inside that view.
		assertEquals("Filter", ((TextView) row.findViewById(R.id.headline)).getText().toString());
	}
}
