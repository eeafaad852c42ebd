/*
 * Downloads XML for a contact by POSTing a request document and, once the reply is parsed, hands
 * it to BluetoothDeviceModel.initialize together with the contact, account and Wi-Fi key group.
 * The constructor fixes both the URL and the POST body. Both depend on whether a usable
 * BluetoothDeviceModel was passed, so the request target and the body always agree. The result
 * callback learns only whether a document arrived.
 */
package app.contact.sync;

import app.device.config.DeviceConfig;
import app.chart.model.WifiKeyGroup;
import app.config.AppConfig;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.data.model.ResourceContext;
import app.data.model.XmlUtil;
import app.device.BluetoothDeviceModel;
import app.download.LoadErrorListener;
import app.download.ResultCallback;
import app.download.XmlDownload;
import app.download.form.FormBody;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ContactXmlTask extends XmlDownload<Object>
{
   private final Contact               contact;
   private final ResultCallback        listener;
   private final UserAccount           extra;
   private final WifiKeyGroup          config;

   ContactXmlTask(
      final ResourceContext    context,
      final LoadErrorListener<Object>   errorlistener,
      final ResultCallback              callback,
      final WifiKeyGroup                wifiConfig,
      final Contact            contact,
      final UserAccount                   accInfo,
      final BluetoothDeviceModel            device)
   {
      super(context.getContext( ));

      // This local config is the REST server configuration used for the URL; the field named
      // config holds wifiConfig instead.
      final DeviceConfig.ServerConfig config = AppConfig.wifiCacheFor(context).getRestApi( );

      this.contact          = contact;
      this.extra            = accInfo;
      this.config           = wifiConfig;

      setErrorListener(errorlistener);
      // device is not kept as a field; it only shapes the URL and the body here.
      setUrl(createFilter(wifiConfig, config, device));
      setPostBody       (new FormBody( ).add("xml", buildRequestXml(context, wifiConfig, accInfo, device)));

      this.listener = callback;
   }
   // -----------------------------------
   private static final String createFilter(
      final WifiKeyGroup             wifiConfig,
      final DeviceConfig.ServerConfig config,
      final BluetoothDeviceModel     device)
   {
      // A null device counts as not usable, so resolveWithOption then gets false.
      boolean usable = ((device != null) && device.isUsable( ));
      return (config.resolveWithOption(wifiConfig.getKeyType( ), usable));
   }
   // -----------------------------------
   private static final String buildRequestXml(
      final ResourceContext context,
      final WifiKeyGroup       wifiConfig,
      final UserAccount             accInfo,
      final BluetoothDeviceModel    device)
   {
      final Document           document;
      final android.content.Context thisContext = context.getContext( );
      // A usable device supplies its own request document. Otherwise one is built from the
      // account's device info, and the key group's title is set as "dclg" on the "dcl" node found
      // under "col".
      if ((device != null) && device.isUsable( )) {
         document = device.toDocument(thisContext);
      }
      else {
         XmlUtils.XmlRequestBuilder   builder = XmlUtils.XmlRequestBuilder.forContext(thisContext);
         final Node parent  = builder.getNode( );

         builder.addDeviceInfo(parent, accInfo);

         final Node parentNode   = builder.findNode(parent, "col");
         final Node childNode         = builder.findNode(parentNode,  "dcl");

         builder.setString(childNode, "dclg", wifiConfig.getTitle( ));

         document = builder.getDocument( );
      }
      return (XmlUtil.toXml(document, false));
   }
   // ----------------------------------------------
   // callbacks of XmlDownload
   // ----------------------------------------------

   @Override
   protected final void onDocumentParsed(final Document data)
   {
      // initialize runs even when data is null and before the callback, so the callback sees the
      // state after initialization.
      BluetoothDeviceModel.initialize(getContext( ), data, contact, extra, config);

      if (listener != null) {
         // Success is reported as true only when a parsed document exists.
         listener.onResult(this, (data != null));
      }
   }

}
