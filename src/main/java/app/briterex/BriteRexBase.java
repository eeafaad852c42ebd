package app.briterex;

import android.content.Context;

import app.core.storage.StorageLocation;
import app.data.model.XmlDocumentFile;
import app.data.model.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class BriteRexBase extends XmlDocumentFile
{
	
	private static final StorageLocation cacheType;
	
	static
	{
		cacheType = StorageLocation.stCache;
	}
	
	protected String	scoCode;
	protected String	value;
	
	
	
	
	/**
	 * Reads the saved "qr" node from the cache file kept under "briterex". The fields come from its
	 * "sco" and "v" children.
	 */
	public BriteRexBase(Context context, String fileName)
	{
		super("briterex", fileName, cacheType);
		final Node    scoNode     = XmlUtil.getChild(XmlUtil.getRoot(load(context)), "qr");
		scoCode = XmlUtil.getString(scoNode, "sco");
		value = XmlUtil.getString(scoNode, "v");
	}
	
	
	
	
	/**
	 * Writes the same "qr"/"sco"/"v" layout the constructor reads, so a save can be loaded again.
	 */
	@Override
	public void writeTo(Document document, Node xmlNode)
	{
		final Node qrNode = XmlUtil.addChild(document, xmlNode, "qr");
		XmlUtil.writeString(document, qrNode, "sco", scoCode, true);
		XmlUtil.writeString(document, qrNode, "v", value, true);
	}
	
}
