/*
 * Collects device class names from XML by acting as node handlers. PdClassList reacts when a
 * "pdvi" element opens: it reads that element into a new PdClassInfo and keeps the result only if
 * it found a non-blank class. PdClassInfo takes the text of a "pdclg" element when that element
 * closes. Its class name starts as "", so a "pdvi" element without a "pdclg" child is dropped.
 */
package app.device.config;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.w3c.dom.Node;

import app.core.StringUtils;
import app.data.model.XmlUtil;
import app.data.model.XmlUtil.NodeHandler;

public final class PdClassInfo
	implements NodeHandler
{
	public static abstract
	class PdClassList
		extends ArrayList<PdClassInfo>
		implements NodeHandler
	{
		protected PdClassList(int capacity) { super(capacity); }
		
		@Override
		public final boolean handleElement(boolean pop, String name, Node user) {
			// Closing events are ignored here; the list acts only when an element opens.
			if (pop)               return false;
			if (name.equalsIgnoreCase("pdvi")) {
				PdClassInfo info=XmlUtil.readInto(user,new PdClassInfo());
				if (info.hasClass()) add(info);
				// Returns true for every "pdvi" element, whether or not the entry was kept.
				return true;
			}
			return false;
		}
	}

	/*
		생성자
	*/
	private
	PdClassInfo() {}
	
	/*
		필드들
	*/
	@SuppressLint("Range")
	private
	String pdClass="";
	
	/*
		처리
	*/
	private
	boolean hasClass() { return StringUtils.isNotBlank(pdClass); }
	
	@Override
	public final boolean handleElement(boolean pop, String name, Node user) {
		// The text is taken on the closing event (pop true), when the element's content is
		// available.
		if (pop&&name.equalsIgnoreCase("pdclg")) {
			pdClass=XmlUtil.getText(user);
			return true;
		}
		return false;
	}
	
	/*
		접근자
	*/
	public final String getPdClass() { return pdClass; }
}
