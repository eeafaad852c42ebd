/*
 * Builds a configuration from a parsed XML document. The constructor reads a title and an author
 * from the root's "pi" child. It then turns every "b" child of the root's "lob" child into an
 * immutable ConfigEntry. Subclasses reach the results through the protected fields, the static
 * storage location and the format list.
 */
package app.config;

import app.core.storage.StorageLocation;
import app.data.model.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class DocumentConfig
{
	// region Inner Types
    public static final class ConfigEntry
	{
		// region Fields
		private final int itemType;
		private final int fileType;
		private final String text;
		private final String label;
		// endregion
		
		private ConfigEntry(int itemType, int fileType, String text, String label)
		{
			this.itemType = itemType;
			this.fileType = fileType;
			this.text = text;
			this.label = label;
		}
		
		// region Properties
		public final int getItemType() { return itemType; }
		public final int getFileType() { return fileType; }
		public final String getText() { return text; }
		public final String getLabel() { return label; }
		// endregion
	}
    // endregion

    // region Data
    public static final StorageLocation storageFolder = StorageLocation.stExternalSd_AppFolder;

    protected static final int[] allowedFormats = { -1,
        9,
        11,
    };
    // endregion

	protected DocumentConfig(Document xml)
	{
		Node root = XmlUtil.getRoot(xml);
		Node pageInfo = XmlUtil.getChild(root, "pi");
		title = XmlUtil.getString(pageInfo, "t", "");
		author = XmlUtil.getString(pageInfo, "an");

		// The same local is reused for the "lob" child. Entries are appended in document order, so
		// duplicates are kept.
		pageInfo = XmlUtil.getChild(root, "lob");
        for (Node wn : XmlUtil.getChildren(pageInfo, "b"))
        {
            // Missing attributes give 0 for the two numbers and an empty string for text and
            // label.
            int itemType = XmlUtil.getInt(wn, "it", 0);
            int fileType = XmlUtil.getInt(wn, "ft", 0);
            String text = XmlUtil.getString(wn, "t", "");
            String label = XmlUtil.getString(wn, "l", "");
            // The entries list already exists here: Java runs field initializers before the
            // constructor body, even though the field is declared further down.
            entries.add(new ConfigEntry(itemType, fileType, text, label));
        }
	}

    // region Fields
	protected final List<ConfigEntry> entries = new ArrayList<>();
	/**
	 * Both strings are assigned only in the constructor. Title falls back to an empty string when
	 * "t" is absent, while author uses the getString overload that has no default argument.
	 */
	protected final String title;
	protected final String author;
    // endregion
}
