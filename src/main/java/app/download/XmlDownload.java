/*
 * Loads a DOM document through the stored-file loader. A network copy comes from getDocument, is
 * written to the temporary file and is returned as it is without reparsing, while a stored copy is
 * parsed from its stream. Subclasses receive the result in onDocumentParsed.
 */
package app.download;

import android.content.Context;

import app.data.model.XmlUtil;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

public abstract class XmlDownload<IdentifierType> extends StoredFileLoader<IdentifierType, Document> {

    protected XmlDownload(Context c) {
        super(c);
    }

    @Override
    protected final void onBodyLoaded(Document content) {
        onDocumentParsed(content);
    }

    @Override
    protected final Document loadFromNetwork() {
        return getDocument();
    }

    @Override
    protected final Document readFromStream(InputStream raw) {
        return XmlUtil.parse(raw);
    }

    @Override
    protected final Document saveAndReload(Document newContent, File tempFile) {
        XmlUtil.writeFile(newContent, tempFile);
        return newContent;
    }

    protected abstract void onDocumentParsed(Document document);

}
