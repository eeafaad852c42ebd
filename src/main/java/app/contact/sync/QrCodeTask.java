/*
 * Requests a QR page catalog by POSTing an encrypted "qr=" parameter, built from a code, to
 * catalogUrl. When the reply is parsed, the document and the separately kept url go to
 * QrPageCatalog.init, and the callback is then told whether a document arrived.
 */
package app.contact.sync;

import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.download.LoadErrorListener;
import app.download.ResultCallback;
import app.download.XmlDownload;
import app.download.form.FormBody;
import app.qr.model.QrPageCatalog;

import org.w3c.dom.Document;

public final class QrCodeTask extends XmlDownload<Object>
{
   private final        ResultCallback     listener;
   private final        String                codeUrl;

   QrCodeTask(
      final ResourceContext   context,
      final LoadErrorListener<Object>   errorlistener,
      final ResultCallback              callback,
      final String                      code,
      final String                      url,
      final String                 catalogUrl)
   {
      super(context.getContext( ));

      setErrorListener(errorlistener);
      // Only catalogUrl is requested; the url argument is never fetched here and is kept as
      // codeUrl for QrPageCatalog.init.
      super.setUrl        (catalogUrl);
      setPostBody         (buildQrParam(context, code));

      this.listener       = callback;
      this.codeUrl        =      url;
   }

   private static final FormBody buildQrParam(final ResourceContext context, final String code)
   {
      // For example, code "ABC" becomes "qr=ABC". That string goes through XmlUtils.encryptValue
      // and is sent as parameter p.
      final String val = StringUtils.join("", "qr=", code);
      final String enc = XmlUtils.encryptValue(context, val);

      return (new FormBody( ).add("p", enc));
   }
   // ----------------------------------------------
   // callbacks of XmlDownload
   // ----------------------------------------------

   @Override
   protected final void onDocumentParsed(final Document data)
   {
      // init runs even for a null document; the callback then gets false.
      QrPageCatalog.init(getContext( ), data, codeUrl);
      if (listener != null) {
         listener.onResult(this, (data != null));
      }
   }

}
