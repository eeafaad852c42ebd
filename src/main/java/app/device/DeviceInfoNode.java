/*
 * A leaf node of the device tree that carries contact data, renders it as HTML lines and takes
 * only DeviceNode children. In collectState it adds its own contribution to the shared task result
 * and then passes the walk up to its parent.
 */
package app.device;

import android.content.Context;

import app.core.storage.Filter;
import app.core.StringUtils;
import app.device.message.AreaNode;
import app.device.model.TreeItem;
import app.resources.ids.StringIds;

import java.util.concurrent.atomic.AtomicLong;

public final class DeviceInfoNode extends AreaNode<DeviceNode> {

   public static final DeviceInfoNode createDefault() {
      DeviceInfoNode result = new DeviceInfoNode(AreaNode.ContactInfo.create());
      // The new contact data is put into mode 1 before init runs.
      result.getData().setMode(1);
      result.init();
      return result;
   }

   private static final String formatLabel(Context context, String data, int resId) {
      // Empty data gives null rather than a bare label, so an empty phone yields null instead of
      // "Phone: ".
      if (StringUtils.isEmpty(data)) return null;
      return StringUtils.getString(context, resId) + ": " + data;
   }

   DeviceInfoNode(AreaNode.ContactInfo contactInfo) {
      super(contactInfo);
   }

   @Override
   public final boolean accepts(TreeItem<?, DeviceNode> item) {
      return item instanceof DeviceNode;
   }

   @Override
   public final TreeItem.Task<? extends TreeItem<?, DeviceNode>> createTask(AtomicLong invalidateTime) {
      return new TreeItem.Task.LeafTask(this, invalidateTime);
   }

   @Override
   public final boolean addIfAccepted(TreeItem<?, DeviceNode> item) {
      if (!accepts(item)) return false;
      
      addChild((DeviceNode) item);
      return true;
   }

   public final boolean addUniqueValue(String data) {
      // Returns false without writing when the value is already equal, so callers can tell whether
      // anything changed.
      if (StringUtils.isEqual(data, getValue())) return false;
      getData().setValue(data);
      return true;
   }

   @Override
   protected final String buildDescription(Context context) {
      String name = !StringUtils.isEmpty(info.name) ? "<b>" + info.name + "</b>" : null;
      String str = StringUtils.concat(new String[]{info.addressLine1, info.addressLine2});
      if (StringUtils.isEmpty(str)) str = info.addressLine3;
      else if (!StringUtils.isEmpty(info.addressLine3)) str = str + ", " + info.addressLine3;
      // Notes get an underlined heading as one entry, followed by the raw notes text as a separate
      // entry.
      return StringUtils.join(new String[]{name, formatLabel(context, str, StringIds.addressLabel),
         formatLabel(context, info.phone, StringIds.phoneLabel),
         formatLabel(context, info.mobile, StringIds.mobileLabel),
         formatLabel(context, info.fax, StringIds.faxLabel),
         formatLabel(context, info.email, StringIds.emailLabel),
         formatLabel(context, info.website, StringIds.websiteLabel),
         formatLabel(context, info.contactPerson, StringIds.contactPersonLabel),
         !StringUtils.isEmpty(info.notes) ? "<u>" + StringUtils.getString(context, StringIds.notesLabel) + ":</u>" : null,
         info.notes
      }, "<br/>");
   }

   @Override
   public final boolean matchesFilter(Filter<DeviceNode> filter) {
      // Never matches any filter.
      return false;
   }
   
   @Override
   public final int getDepth() {
      return 1;
   }

   @Override
   protected final TreeItem<TreeItem<?, DeviceNode>, DeviceNode> createRoot() {
      return new TreeItem.RootNode();
   }

   @Override
   public final void collectState(TreeItem<?, ?> source, TreeItem<?, ?> item, DeviceNode result, TreeItem.Task.TaskResult data, boolean prepare) {
      // The preparing pass adds 2, and when the walk starts at this node (item is null) it also
      // sets kind 2 and code 0.
      if (prepare) {
         data.add2(2);

         if (item == null) {
            data.kind = 2;
            data.code = 0;
         }
      }
      final TreeItem parent = getParent();

      if (parent != null) {
         // The result argument is forwarded unchanged, unlike in DeviceNode, which passes itself
         // as the result.
         parent.collectState(source, this, result, data, prepare);
      }
   }
}
