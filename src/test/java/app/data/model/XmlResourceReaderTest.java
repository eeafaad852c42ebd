/*
 * Exercises XmlResourceReader callbacks on the shipped mainpage and menu XML: parseResource walks
 * the resource and calls onNode with the depth for node starts and attributes alike, and a
 * callback returns true for what it consumed. Nested parse and parseElements calls hand a subtree
 * to another factory.
 */
package app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.R;
import app.data.model.XmlResourceReader.ResourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader rules the config rests on, read from the shipped config resources.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlResourceReaderTest {

	private final ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());

	@Test
	public void referenceGivesItsIdOnlyForItsTypeAndLiteralGivesNone() {
		// One-element arrays let the anonymous factory write results back; literalId starts at -1
		// and flag at true so the expected 0 and false show the callback ran.
		final int[] drawable = new int[2];
		final int[] literalId = { -1 };
		final String[] literal = { null };
		final boolean[] flag = { true };
		final int[] colour = { 0 };
		assertTrue(XmlResourceReader.parseResource(context, R.xml.mainpage, new ResourceFactory() {
			@Override
			public boolean onNode(XmlResourceReader p, int depth) {
				if (p.isAttributeAt(0) && p.isAttributeNamed("menuDrawable")) {
					// getResourceIdOfType returns the reference's id only when the number given
					// matches its type: 5 gives the logo drawable, 10 gives 0.
					drawable[0] = p.currentAttribute().getResourceIdOfType(5);
					drawable[1] = p.currentAttribute().getResourceIdOfType(10);
					return true;
				}
				if (p.isAttributeAt(0) && p.isAttributeNamed("statusBarTranslucent")) {
					// A literal value has no resource id, so the call gives 0, while toString and
					// toBoolean read the text false.
					literalId[0] = p.currentAttribute().getResourceIdOfType(2);
					literal[0] = p.currentAttribute().toString();
					flag[0] = p.currentAttribute().toBoolean();
					return true;
				}
				if (p.isAttributeAt(1) && p.isAttributeNamed("background")) {
					colour[0] = p.currentAttribute().toColorInt();
					return true;
				}
				return false;
			}
		}));
		assertEquals(R.drawable.cfg_logo, drawable[0]);
		assertEquals(0, drawable[1]);
		assertEquals(0, literalId[0]);
		assertEquals("false", literal[0]);
		assertFalse(flag[0]);
		assertEquals(0xFF1D3557, colour[0]);
	}

	@Test
	public void missingAttributeKeepsTheDefault() {
		final String[] link = { "unset" };
		final Object[] found = { "unset" };
		XmlResourceReader.parseResource(context, R.xml.menu, new ResourceFactory() {
			@Override
			public boolean onNode(XmlResourceReader p, int depth) {
				if (p.isNodeStartAt(1) && p.isNodeNamed("mainpage")) {
					// findAttribute returns null when the node lacks the attribute, replacing the
					// sentinel unset.
					found[0] = p.findAttribute("link");
					return true;
				}
				if (p.isNodeStartAt(1) && p.isNodeNamed("url")) {
					final XmlResourceReader.AttributeValue value = p.findAttribute("link");
					link[0] = value == null ? null : value.toString();
					return true;
				}
				return false;
			}
		});
		assertNull(found[0]);
		assertEquals("http://127.0.0.1:8085/", link[0]);
	}

	@Test
	public void unknownElementIsSkippedAndReadingGoesOn() {
		final List<String> read = new ArrayList<>();
		final String[] link = { null };
		final ResourceFactory buttons = new ResourceFactory() {
			@Override
			public boolean onNode(XmlResourceReader p, int depth) {
				// isNodeStartAt(depth) matches only elements at the level this factory was handed;
				// other elements get false and are passed over.
				if (p.isNodeStartAt(depth) && (p.isNodeNamed("connect") || p.isNodeNamed("url"))) {
					read.add(p.getNodeName());
					if (p.isNodeNamed("url"))
						p.parse(new ResourceFactory() {
							@Override
							public boolean onNode(XmlResourceReader q, int level) {
								// The nested parse passes its own level, so the link attribute is
								// matched inside the url element.
								if (q.isAttributeAt(level) && q.isAttributeNamed("link")) {
									link[0] = q.currentAttribute().toString();
									return true;
								}
								return false;
							}
						});
					return true;
				}
				return false;
			}
		};
		final boolean ok = XmlResourceReader.parseResource(context, R.xml.menu, new ResourceFactory() {
			@Override
			public boolean onNode(XmlResourceReader p, int depth) {
				if (p.isNodeStartAt(depth) && p.isNodeNamed("buttons")) {
					// parseElements passes the children of buttons to the buttons factory; ok
					// being true shows that children it returns false for do not end the read.
					p.parseElements(buttons);
					return true;
				}
				return false;
			}
		});
		assertTrue(ok);
		assertEquals(2, read.size());
		assertTrue(read.get(0).equalsIgnoreCase("connect"));
		assertTrue(read.get(1).equalsIgnoreCase("url"));
		assertEquals("http://127.0.0.1:8085/", link[0]);
	}
}
