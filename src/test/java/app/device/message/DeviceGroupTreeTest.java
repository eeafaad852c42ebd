/*
 * Parses a small XML document with two groups and one area, builds the repository with it and
 * checks the tree that results. The area is referenced by a child group. The test expects a single
 * top-level entry, with that exact area object under it.
 */
package app.device.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import app.data.model.XmlUtil;
import app.device.ItemRepository;

@RunWith(RobolectricTestRunner.class)
public class DeviceGroupTreeTest {

	@Test
	public void areaOfAGroupWithAParentGroupIsNestedUnderThatParent() throws Exception {
		final Document doc = XmlUtil.parse("<sc><prs><pr pg=\"P-1\"/></prs><col><dcl id=\"C-1\" n=\"House\"/>"
				+ "<dcl id=\"C-2\" n=\"Basement\" ar=\"A-1\" pid=\"C-1\"/></col><ars><a id=\"A-1\" n=\"Boiler room\"/></ars></sc>");
		// The constructor taking a Context and a Document is not public, so it is fetched by
		// reflection and opened with setAccessible before newInstance.
		final Constructor<ItemRepository> create = ItemRepository.class.getDeclaredConstructor(Context.class, Document.class);
		create.setAccessible(true);
		final ItemRepository tree = create.newInstance(RuntimeEnvironment.getApplication(), doc);
		assertEquals(1, tree.getCollection().size());
		// assertSame rather than assertEquals: the nested entry must be the very instance that the
		// key lookup returns.
		assertSame(tree.findByKey("A-1"), tree.getCollection().get(0).getCollection(false).get(0));
	}
}
