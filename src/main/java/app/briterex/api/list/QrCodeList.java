/*
 * Holds code elements read from a "cds" node of "cod" children, either from a streaming reader
 * (onNode, parseCodes) or from a DOM node (loadFromXml), and writes them back through writeTo or a
 * Parcel. Each "cod" becomes a Widget when it has both "sco" and "typ", a Score when it has "sco"
 * only, and a Resolution otherwise. The list stays null until something is added, and the two
 * lookups search it for the first detection widget or the first sales-representative unlock
 * resolution.
 */
package app.briterex.api.list;

import android.os.Parcel;

import api.crypto.request.XmlEntity;
import app.core.EnumUtil;
import app.core.ListUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelWritable;
import app.briterex.api.types.QrCodeType;
import app.briterex.api.types.QrType;
import app.quiz.element.ElementBase;
import app.quiz.element.Resolution;
import app.quiz.element.Score;
import app.quiz.element.Widget;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QrCodeList extends XmlEntity implements ParcelWritable
{
	
	/**
	 * Null until a code is added or parsed; clear, hasCodes and the index searches treat null as
	 * empty, and the parcel form writes it as a false flag.
	 */
	private List<ElementBase> codes;
	
	
	
	
	public QrCodeList()
	{
		codes = null;
	}
	
	
	
	
	/**
	 * Returns the position of the first Widget whose QR type EnumUtil.contains finds among all
	 * QrType values, or -1 when nothing matches or the list is null.
	 */
	private final int indexOfDetectionCode()
	{
		if (codes != null)
		{
			int  ret   = 0;
			boolean found = false;
			while (!found && (ret < codes.size()))
			{
				final ElementBase el = codes.get(ret);
				if ((el instanceof Widget)
							&& EnumUtil.contains(((Widget) el).getQrtType(), QrType.values()))
					found = true;
				else
					ret++;
			}
			return found ? ret : -1;
		}
		return -1;
	}
	
	/**
	 * Returns the position of the first Resolution of kind qctUnlockQrCodeForSalesRepresentative,
	 * or -1.
	 */
	private final int indexOfUnlockCode()
	{
		if (codes != null)
		{
			int  i     = 0;
			boolean found = false;
			while (!found && (i < codes.size()))
			{
				final ElementBase el = codes.get(i);
				if ((el instanceof Resolution)
							&& (((Resolution) el).getQrtKind() == QrCodeType.qctUnlockQrCodeForSalesRepresentative))
					found = true;
				else
					i++;
			}
			return found ? i : -1;
		}
		return -1;
	}
	
	private final List<ElementBase> getOrCreateCodes()
	{
		if (codes == null)
			codes = new ArrayList<ElementBase>();
		return codes;
	}
	
	
	
	
	/**
	 * Builds a new parser on each call; it appends an element for each "cod" start at its level to
	 * the list it is given and reports any other node as not handled. For example, a "cod" with
	 * "sco" but no "typ" becomes a Score.
	 */
	private final static XmlReaderFactory.ParserOptions<List<ElementBase>> createCodeParser()
	{
		return new XmlReaderFactory.ParserOptions<List<ElementBase>>()
		{
			
			@Override
			public final boolean onValue(XmlReaderFactory reader, int nodeLevel, List<ElementBase> codes)
			{
				if (reader.isNodeStartAt(nodeLevel) && reader.isNodeNamed("cod"))
				{
					ElementBase element;
					if (reader.findAttribute("sco") != null)
					{
						if (reader.findAttribute("typ") != null)
							element = new Widget();
						else
							element = new Score();
					}
					else
						element = new Resolution();
					reader.parseElements(element);
					codes.add(element);
					return true;
				}
				return false;
			}
			
		};
	}
	
	
	
	
	@Override
	public final void clear()
	{
		if (codes != null)
			codes.clear();
	}
	
	@Override
	public final boolean onNode(XmlReaderFactory reader, int nodeLevel)
	{
		// Only a node start at this level is considered, and parseCodes then accepts it only when
		// it is named "cds".
		return reader.isNodeStartAt(nodeLevel) && parseCodes(reader);
	}
	
	public final boolean parseCodes(XmlReaderFactory reader)
	{
		if (reader.isNodeNamed("cds"))
		{
			// Parsed codes are appended to any already present; nothing here empties the list
			// first.
			reader.parseElementsWith(getOrCreateCodes(), createCodeParser());
			return true;
		}
		return false;
	}
	
	@Override
	public final void writeTo(Document document, Node xmlNode)
	{
		XmlNodeWriter.writeList(document, xmlNode, codes, "cds", "cod");
	}
	
	@Override
	public final void loadFromXml(Node xmlNode)
	{
		// Like parseCodes, this appends to the existing list rather than replacing it.
		for (Node nd : XmlUtil.findChildren(xmlNode, "cds", "cod"))
		{
			// the attributes present decide the kind of code
			ElementBase element;
			if (XmlUtil.getString(nd, "sco", null) != null)
			{
				if (XmlUtil.getString(nd, "typ", null) != null)
					element = new Widget();
				else
					element = new Score();
			}
			else
				element = new Resolution();
			element.loadFromXml(nd);
			getOrCreateCodes().add(element);
		}
	}
	
	
	
	
	@Override
	public final void writeToParcel2(Parcel out)
	{
		// A leading flag tells readFromParcel whether a list follows, so both sides must keep this
		// order.
		if (codes == null)
			ParcelUtils.writeBoolean(out, false);
		else
		{
			ParcelUtils.writeBoolean(out, true);
			ElementBase.writeListPlain(out, codes);
		}
	}
	
	public final void readFromParcel(Parcel in)
	{
		// With a false flag nothing is read and the field keeps its current value; with a true
		// flag the codes are appended to any existing ones.
		if (ParcelUtils.readFlag(in))
			ElementBase.readList(in, getOrCreateCodes());
	}
	
	
	
	
	public final boolean hasCodes()
	{
		return ListUtils.sizeOf(codes) > 0;
	}
	
	public final void addCode(ElementBase element)
	{
		if (element != null)
			getOrCreateCodes().add(element);
	}
	
	public final Widget getDetectionCode()
	{
		// With no match the index is -1; the result is non-null only when the element found is a
		// Widget.
		final ElementBase el = ListUtils.getOrNull(codes, indexOfDetectionCode());
		return ((el != null) && (el instanceof Widget)) ? (Widget) el : null;
	}
	
	public final Resolution getUnlockCode()
	{
		final ElementBase el = ListUtils.getOrNull(codes, indexOfUnlockCode());
		return ((el != null) && (el instanceof Resolution)) ? (Resolution) el : null;
	}
	
}
