/*
 * Checks that a user state parsed from xml writes back the same usr data: its id, and the atid of
 * an acc entry nested under acs. Both tests use writtenUser, which parses the input, writes the
 * state into a new sc document and reads back sc/api/usr.
 */
package app.qr.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class QrUserStateTest {

	@Test
	public void parsedSurveyIsWrittenBack() {
		assertEquals("U-1", XmlUtil.getString(writtenUser("<sc><api><usr id=\"U-1\" n=\"Anna\"/></api></sc>"), "id"));
	}

	@Test
	public void answersAccessTypeIsWrittenBack() {
		final Node usr = writtenUser("<sc><api><usr id=\"U-1\"><acs><acc n=\"Shop\" atid=\"1\"/></acs></usr></api></sc>");
		// The lookup follows acs then acc as in the input, so "1" comes back only if nested access
		// entries survive the round trip.
		assertEquals("1", XmlUtil.getString(XmlUtil.getChild(XmlUtil.getChild(usr, "acs"), "acc"), "atid"));
	}

	/** The "usr" element that a user state parsed from xml writes back. */
	private static Node writtenUser(final String xml) {
		final QrUserState state = new QrUserState();
		state.parseXml(new ResourceContext(RuntimeEnvironment.getApplication()), XmlUtil.parse(xml));
		final XmlUtil.DocumentNode out = XmlUtil.newDocumentNode("sc");
		state.writeTo(out.getDocument(), out.getNode());
		return XmlUtil.getChild(XmlUtil.getChild(out.getNode(), "api"), "usr");
	}
}
