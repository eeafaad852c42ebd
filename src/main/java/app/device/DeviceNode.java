/*
 * A group node in the device tree that holds device items, accepts any child and answers questions
 * about the device nodes around it. One static helper searches a subtree for a DeviceNode anywhere
 * inside it. The other looks for a DeviceNode after a given item, across the siblings of it and of
 * its ancestors. collectState uses both during an upward walk in which each DeviceNode records one
 * value and passes itself to its parent as the nearest device node seen so far.
 */
package app.device;

import app.chart.model.DeviceTimeUtils;
import app.config.AppConfig;
import app.core.storage.Filter;
import app.core.ListUtils;
import app.device.config.IntPair;
import app.device.message.AreaGroup;
import app.device.model.TreeItem;
import app.water.setup.ChildContainer;
import app.water.setup.Listable;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final public class DeviceNode extends AreaGroup<
   DeviceInfoNode,
   DeviceTimeUtils.DeviceItemBase,
   DeviceNode
>
implements ChildContainer<DeviceTimeUtils.DeviceItemBase> {

   /**
    * Depth-first search: true if the item itself or any descendant is a DeviceNode.
    */
   private static final boolean containsDeviceNode(TreeItem<?, ?> item) {
      if (item instanceof DeviceNode) return true;
      
      final List<?> collection = item.getCollection(false);

      if (collection != null)
         for (final Object child : collection) {
            if (containsDeviceNode((TreeItem<?,?>) child)) return true;
         }

      return false;
   }

   private static final boolean hasFollowingDeviceNode(TreeItem<?, ?> item) {
      
      final TreeItem<?, ?> parent = item.getParent();
      
      if (parent != null) {
         final List<?> parentCollection = parent.getCollection(false);

         if (parentCollection != null) {
            final int endIndex = parentCollection.indexOf(item);

            // An item that is not in its parent's list has no following siblings to check.
            if (endIndex < 0) return false;

            final int size = parentCollection.size();
            int startIndex = endIndex + 1;

            // Each later sibling counts if it is a DeviceNode itself or holds one somewhere below
            // it.
            if (startIndex < size) {
               while (true) {
                  final TreeItem<?, ?> sibling = (TreeItem<?, ?>) parentCollection.get(startIndex);

                  if (sibling instanceof DeviceNode) return true;
                  
                  if (TreeItem.TreeUtil.findFirst(sibling.getCollection(false), DeviceNode.class, false) != null) return true;
                  
                  if (++startIndex >= size) break;
               }
            }

            // If no sibling qualifies, the search climbs one level and checks the parent's
            // following siblings, but stops at a DeviceNode parent; for example, an item under a
            // plain group whose later siblings are all empty makes the search look at the group's
            // own later siblings next.
            if (!(parent instanceof DeviceNode)) return hasFollowingDeviceNode(parent);
         }
      }
      
      return false;
   }
   
   DeviceNode(AreaGroup.AreaGroupInfo info, AppConfig.ConnectSection connectType) {
      super(info, connectType, DeviceNode.class, DeviceInfoNode.class);
   }

   @Override
   protected final DeviceNode self() {
      return  this;
   }
   
   @Override
   public final boolean accepts(TreeItem<?, DeviceNode> item) {
      return true;
   }

   @Override
   public final TreeItem.Task<? extends TreeItem<?, DeviceNode>> createTask(AtomicLong invalidateTime) {
      return new TreeItem.Task.ChildTask(this, invalidateTime);
   }

   public final int getConnectionCode() {
      // Gives 2 when another device node follows this one in the tree, and 1 otherwise.
      return toCode(hasFollowingDeviceNode(this));
   }
   
   public final int toCode(boolean value) {
      return value ? 2 : 1;
   }

   public final int getStatusCode() {
      final DeviceTimeUtils.DeviceItemBase item = getFirstItem();
      return item != null ? item.getStatusKey().getType() : 0;
   }
   
   public final DeviceTimeUtils.DeviceItemBase getFirstItem() {
      return ListUtils.getOrNull(devices, 0);
   }
   
   @Override
   public final List<DeviceTimeUtils.DeviceItemBase> getChildren() {
      return devices;
   }

   @Override
   public final boolean containsChild(Listable obj) {
      // Only the first device item counts as contained, and it is compared by identity.
      return obj == getFirstItem();
   }
   
   public final IntPair getStatusInfo() {
      final DeviceTimeUtils.DeviceItemBase item = getFirstItem();

      // With no items, the second value is 0.
      final int subItemCount = item == null ? 0 : item.getSortKey();

      return new IntPair(getSettings().getType(), subItemCount);
   }
   
   @Override
   public final boolean addIfAccepted(TreeItem<?, DeviceNode> item) {
      if (accepts(item)) {
         addChild(item);
         return true;
      }
      
      return false;
   }

   public final boolean hasSessionData() {
      return info.getSession() != null;
   }

   public final boolean isRegular() {
      return info.getType() != 27;
   }

   @Override
   public final boolean matchesFilter(Filter<DeviceNode> filter) {
      return filter.matches(this);
   }

   @Override
   public final void collectState(TreeItem<?, ?> source, TreeItem<?, ?> item, DeviceNode result, TreeItem.Task.TaskResult data, boolean prepare) {
      // A walk that starts at this node sets kind 0 and the follow code directly.
      if (item == null) {
         data.kind = 0;
         data.code = this.toCode(hasFollowingDeviceNode(this));
      } else {
         final boolean hasAfter;

         if (result != null) {
            // When a device node came up from below, it counts as followed if the walk began at
            // that node or another device node comes after it; when none did, any device node
            // inside the child item counts.
            hasAfter = source == result || hasFollowingDeviceNode(result);
         } else {
            hasAfter = containsDeviceNode(item);
         }

         // 0 when another device node follows, 1 otherwise
         data.add2(hasAfter ? 0 : 1);
      }

      final TreeItem<?, DeviceNode> parent = getParent();

      if (parent != null) {
         // This node becomes the result passed to the parent, so ancestors judge relative to the
         // nearest device node.
         parent.collectState(source, this, this, data, prepare);
      }
   }
}
