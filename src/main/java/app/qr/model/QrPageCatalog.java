/*
 * Holds one process-wide QR product catalog built from a DOM document and turns it into display
 * items. init always replaces the instance, while getInstance creates one with a null document and
 * tag only when none exists yet. Each construction stores the catalog title through the
 * SubpageRouter storage.
 */
package app.qr.model;

import android.content.Context;

import app.config.DocumentConfig;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.core.storage.StorageLocation;
import app.data.model.FileUtils;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.List;

public final class QrPageCatalog extends DocumentConfig {

	private static QrPageCatalog instance;

	private QrPageCatalog(Context context, Document doc, String linkTag) {
		super(doc);
		SubpageRouter.getStorage(context).storeCatalog(context, linkTag, title);
	}

	public static class ProductItem extends QrPageItem {
		private ProductItem(String header, String item) {
			this(header, item, QrPageType.pstUnlinkedNormal, null);
		}

		/**
		 * Every product item uses the entity string QR-Product and the folder pdfs/products.
		 */
		private ProductItem(String header, String userCode, QrPageType itemType, String pageUrl) {
			super(header, userCode, null, itemType, pageUrl, null, null, "QR-Product");
		}

		@Override
		public final String getFolder() {
			return "pdfs/products";
		}

		@Override
		public final StorageLocation getStyle() {
			return DocumentConfig.storageFolder;
		}

		@Override
		public final String getFileName() {
			// Only PDF-type items whose URL has a pdf extension get a file name, and an empty
			// extracted name becomes null.
			String name = pageType == QrPageType.pstPdf && StringUtils.equalsIgnoreCase(FileUtils.getExtension(getUrlWithMobile()), "pdf") ? FileUtils.extractFileName(getUrlWithMobile()) : null;
			return StringUtils.isNotEmpty(name) ? name : null;
		}
	}

	public static final QrPageCatalog getInstance(Context context) {
		if (instance == null) {
			instance = new QrPageCatalog(context, null, null);
		}
		return instance;
	}

	public static final void init(Context context, Document doc, String linkTag) {
		instance = new QrPageCatalog(context, doc, linkTag);
	}

	public final List<QrPageItem> getItems() {
		List<QrPageItem> allItems = new ArrayList<>();
		// The first item is the catalog header, which is unlinked and therefore disabled.
		allItems.add(new ProductItem(title, author));
		for (ConfigEntry item : entries) {
			if (ArrayUtils.indexOfInt(DocumentConfig.allowedFormats, item.getFileType()) >= 0) {
				ProductItem newItem;
				// Item type 3 marks a PDF, and the entry label is used as the page URL.
				newItem = new ProductItem(item.getText(), null, item.getItemType() == 3 ? QrPageType.pstPdf : QrPageType.pstLinkedNormal, item.getLabel());
				allItems.add(newItem);
			}
		}
		return allItems;
	}
}
