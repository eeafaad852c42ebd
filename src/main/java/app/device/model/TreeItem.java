/*
 * Defines a tree of items linked upward by getParent and downward by getCollection(false), which
 * may return null when an item has no children. Task wraps one item with an id drawn from a shared
 * counter and lazily builds a TaskResult. To do this it calls the item's collectState, which a
 * RootNode forwards up its parent chain with itself as the child, so ancestors can fill the same
 * result. TreeUtil holds static walks over this structure: upward loops over getParent, and
 * recursive descents over getCollection(false). RootNode is a childless item whose attach sets the
 * given element as its own parent.
 */
package app.device.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Node;

import app.core.storage.Filter;
import app.data.model.ClassNames;
import app.device.DeviceInfoNode;
import app.device.DeviceNode;
import app.device.GroupedItemList;
import app.device.message.AreaGroup;
import app.hash.model.XmlHashWriter;

public interface TreeItem<Parent extends TreeItem<?,Collection>,Collection extends AreaGroup<?,?,?>> {

   boolean accepts(TreeItem<?,Collection> element);
   Parent getParent();
   /**
    * TreeUtil always passes false and RootNode returns null, so every caller must treat a null
    * collection as having no children.
    */
   GroupedItemList<Collection> getCollection(boolean initialize);
   void addItems(java.util.Collection<Collection> in);
   void writeNodes(XmlHashWriter writer,Node channel,String areaName,Node item,String pointName,AtomicInteger position);
   boolean attach(TreeItem<?,Collection> element);
   void setParent(Parent parent);
   void clear();

   boolean matchesFilter(Filter<Collection> filter);
   int getDepth();

   /**
    * Task.getResult starts this with the item itself as parent, null child and null entry, and
    * updating set when the task state is 2.
    */
   void collectState(TreeItem<?,?> parent,TreeItem<?,?> child,Collection entry,Task.TaskResult result,boolean updating);

   void finish();

   Task<? extends TreeItem<?,Collection>> createTask(AtomicLong counter);

   /**
    * state starts at 1 and drives getCode in subclasses, and also the updating flag passed by
    * getResult.
    */
   abstract class Task<E extends TreeItem<?,?>> {
      public final E item;
      public final long id;
      protected int state=1;
      private TaskResult result=null;

      Task(E item,AtomicLong counter) {
         this.item=item;
         // getAndIncrement makes ids unique per counter and ordered by creation: with the counter
         // at 7 this task gets id 7 and the counter moves to 8.
         this.id=counter.getAndIncrement();
         }

      public static final boolean isTwo(int state) {
         return state==2;
         }

      public abstract int getCode();

      /**
       * The result is built once and cached. Calling setState afterwards does not refresh it, so
       * reset must be called before the new state is reflected.
       */
      public final TaskResult getResult() {
         if(result==null) {
            result=new TaskResult(item);
            item.collectState(item,null,null,result,isTwo(state));
            }
         return result;
         }

      /**
       * Returns this so a state change can be chained into getCode or getResult.
       */
      public final Task<E> setState(int state) {
         this.state=state;
         return this;
         }

      public final void reset() {
         result=null;
         }

      public static final class RootTask extends Task<RootNode> {

         public RootTask(RootNode item,AtomicLong counter) {
            super(item,counter);
            }

         @Override
         public final int getCode() {
            return 0x80000005;
            }
         }

      public static final class ChildTask extends Task<DeviceNode> {

         public ChildTask(DeviceNode item,AtomicLong counter) {
            super(item,counter);
            }

         /**
          * Walks the tasks in order and returns the first whose item matches the filter, converted
          * by ClassNames.cast; later tasks are not examined, and a null list gives null.
          */
         public static final ChildTask findMatch(List<Task<? extends TreeItem<?,DeviceNode>>> tasks,Filter<DeviceNode> filter) {
            if(tasks!=null)
               for(Task<? extends TreeItem<?,DeviceNode>> task:tasks)
                  if(task.item.matchesFilter(filter))
                     return ClassNames.cast(task,ChildTask.class);
            return null;
            }

         @Override
         public final int getCode() {
            // States 0 and 2 have their own codes; every other state, including the default 1,
            // falls through to the last one.
            switch(state) {
               case 0: return 0x80000001;
               case 2: return 0x80000003;
               }
            return 0x80000002;
            }
         }

      public static final class LeafTask extends Task<DeviceInfoNode> {

         public LeafTask(DeviceInfoNode item,AtomicLong counter) {
            super(item,counter);
            }

         @Override
         public final int getCode() {
            return 0x80000004;
            }
         }

      public static final class TaskResult {
         /**
          * Every value passed to add2 is appended here in call order, including values that update
          * no counter.
          */
         public final List<Integer> values=new ArrayList<>();
         public int code=0, count=0, twoCount=0, kind=0;
         private final TreeItem<?,?> item;
         /**
          * Stays -1 until the first 0 is added.
          */
         private int firstIndex=-1;
         private Integer cachedLevel=null;
         private Boolean cachedFlagged=null;

         public TaskResult(TreeItem<?,?> item) {
            this.item=item;
            }

         public final int getFirstIndex() {
            return firstIndex;
            }

         /**
          * Zero and one both raise count, two raises twoCount, and other values are only appended.
          * For example, add2(1), add2(0), add2(0) gives values [1,0,0], count 3 and firstIndex 1,
          * because the index is taken before the append.
          */
         public final void add2(int value) {
            switch(value) {
               case 0:
                  if(firstIndex<0)
                     firstIndex=values.size();
                  count++;
                  break;
               case 1: count++; break;
               case 2: twoCount++;
               }
            this.values.add(value);
            }

         public final int getLevel() {
            // Computed on first call and cached, so later changes to the tree below the item are
            // not seen.
            if(cachedLevel==null) cachedLevel=TreeUtil.depthOf(item);
            return cachedLevel;
            }

         public final boolean isFlagged() {
            // True if the item is itself a DeviceInfoNode or has one anywhere below it; cached
            // like getLevel.
            if(cachedFlagged==null) cachedFlagged=TreeUtil.hasDescendantOf(item,DeviceInfoNode.class);
            return cachedFlagged;
            }

         /**
          * RootNode.collectState sets this to 2 when it starts an updating walk.
          */
         public int mode=0;
         }
      }

   final class TreeUtil {

      public static final boolean isOfType(TreeItem<?,?> item,Class<? extends TreeItem<?,?>> type) {
         // findAncestor checks the item before its parents, so an item of the given type counts as
         // its own match.
         return findAncestor(item,type)!=null;
         }

      public static final void writeAll(List<? extends TreeItem<?,?>> pvIn,XmlHashWriter writer,
                                        Node parent,String rootName,Node item,String nodeName,AtomicInteger topIndex) {
         // Entries write in list order and share one position counter, so numbering continues from
         // one entry to the next.
         for(TreeItem<?,?> entry:pvIn)
            entry.writeNodes(writer,parent,rootName,item,nodeName,topIndex);
         }

      public static final int countItems(TreeItem<?,?> item) {
         // Counts DeviceNode instances on the path from the item to the top, the item included.
         int total=0;
         while(item!=null) {
            if(item instanceof DeviceNode)
               total++;
            item=item.getParent();
            }
         return total;
         }

      public static final boolean hasDescendantOf(TreeItem<?,?> node,Class<? extends TreeItem<?,?>> childClass) {
         // The node itself is checked first, so a node of the given class returns true without
         // looking at its children.
         if(childClass.isInstance(node))
            return true;
         List<? extends TreeItem<?,?>> children=node.getCollection(false);
         if(children!=null)
            for(TreeItem<?,?> child:children)
               if(hasDescendantOf(child,childClass))
                  return true;
         return false;
         }

      public static final <E extends TreeItem<?,?>> void collectOfType(Iterable<? extends TreeItem<?,?>> source,
                                                                       Class<? extends E> itemType,java.util.Collection<E> target) {
         // Pre-order: a matching item is added before its descendants, and matching items are
         // still descended into, so nested matches are collected too; a null source adds nothing.
         if(source!=null)
            for(TreeItem<?,?> item:source) {
               if(itemType.isInstance(item))
                  target.add(itemType.cast(item));
               collectOfType(item.getCollection(false),itemType,target);
               }
         }

      public static final <Child extends TreeItem<?,?>> Child findLast(List<? extends TreeItem<?,?>> pvSource,
                                                                       Class<Child> childClass,boolean firstLevelOnly) {
         // A null list starts the index at -1, which skips the loop.
         for(int index=pvSource==null?-1:pvSource.size()-1;index>=0;index--) {
            TreeItem<?,?> item=pvSource.get(index);
            // A non-null result from ClassNames.cast counts as a match.
            Child pvResult=ClassNames.cast(item,childClass);
            if(pvResult!=null)
               return pvResult;
            // Each entry is tested before its own subtree, and that subtree before any earlier
            // sibling, so the search runs from the end backward.
            if(!firstLevelOnly) {
               pvResult=findLast(item.getCollection(false),childClass,false);
               if(pvResult!=null)
                  return pvResult;
               }
            }
         return null;
         }

      /**
       * Depth-first from the first entry, each entry before its subtree; with firstLevelOnly only
       * the entries of the list itself are checked.
       */
      public static final <Child extends TreeItem<?,?>> Child findFirst(List<? extends TreeItem<?,?>> pvSource,
                                                                        Class<Child> childClass,boolean firstLevelOnly) {
         if(pvSource!=null)
            for(TreeItem<?,?> item:pvSource) {
               Child pvResult=ClassNames.cast(item,childClass);
               if(pvResult!=null)
                  return pvResult;
               if(!firstLevelOnly) {
                  pvResult=findFirst(item.getCollection(false),childClass,false);
                  if(pvResult!=null)
                     return pvResult;
                  }
               }
         return null;
         }

      public static final <E extends TreeItem<?,?>> E findAncestor(TreeItem<?,?> child,Class<E> parentClass) {
         // The starting item is tested first, then each parent in turn, up to an item whose parent
         // is null.
         while(child!=null) {
            if(parentClass.isInstance(child))
               return parentClass.cast(child);
            child=child.getParent();
            }
         return null;
         }

      public static final int depthOf(TreeItem<?,?> item) {
         // Counts DeviceNode levels along the deepest branch. A DeviceNode holding a DeviceNode
         // gives 2. A plain item with two childless DeviceNode children gives 0+1=1.
         int depth=item instanceof DeviceNode?1:0, subLevel=0;
         List<? extends TreeItem<?,?>> children=item.getCollection(false);
         if(children!=null)
            for(TreeItem<?,?> child:children)
               subLevel=Math.max(subLevel,depthOf(child));
         return depth+subLevel;
         }

      public static final boolean isIndependent(TreeItem<?,?> node1,TreeItem<?,?> node2) {
         // Only checks that node1 is not inside node2's subtree; node2 lying inside node1's
         // subtree still counts as independent.
         return node1!=node2&&!containsDescendant(node1,node2);
         }

      /**
       * Despite the parameter names, this searches the subtree below the second argument for the
       * first one; contains relies on the collection's own equality test.
       */
      private static final boolean containsDescendant(TreeItem<?,?> child,TreeItem<?,?> parent) {
         java.util.Collection<? extends TreeItem<?,?>> children=parent.getCollection(false);
         if(children!=null) {
            if(children.contains(child))
               return true;
            for(TreeItem<?,?> innerChild:children)
               if(containsDescendant(child,innerChild))
                  return true;
            }
         return false;
         }

      public static final boolean isAncestor(TreeItem<?,?> child,TreeItem<?,?> parent) {
         // An item equal to the given parent counts as its own ancestor.
         while(child!=null) {
            if(child==parent)
               return true;
            child=child.getParent();
            }
         return false;
         }
      }

   /**
    * Has no children: getCollection returns null and addItems, clear and writeNodes do nothing, so
    * TreeUtil descents stop here.
    */
   final class RootNode implements TreeItem<TreeItem<?,DeviceNode>,DeviceNode> {
      private TreeItem<?,DeviceNode> parent=null;

      @Override
      public final boolean accepts(TreeItem<?,DeviceNode> element) {
         // Any non-null element is accepted, which is the only check attach applies.
         return element!=null;
         }

      @Override
      public final TreeItem<?,DeviceNode> getParent() {
         return parent;
         }

      @Override
      public final GroupedItemList<DeviceNode> getCollection(boolean initialize) {
         return null;
         }

      @Override
      public final void addItems(java.util.Collection<DeviceNode> in) {
         }

      @Override
      public final void writeNodes(XmlHashWriter writer,Node area,String rootName,Node item,String nodeName,AtomicInteger position) {
         }

      @Override
      public final boolean attach(TreeItem<?,DeviceNode> element) {
         if(accepts(element)) {
            setParent(element);
            return true;
            }
         return false;
         }

      @Override
      public final void setParent(TreeItem<?,DeviceNode> parent) {
         this.parent=parent;
         }

      @Override
      public final void clear() {
         }

      /**
       * Holds no children, so there is nothing to complete.
       */
      @Override
      public final void finish() {
         }

      @Override
      public final boolean matchesFilter(Filter<DeviceNode> filter) {
         // Always false, so ChildTask.findMatch never picks a task for this node.
         return false;
         }

      @Override
      public final int getDepth() {
         return 0;
         }

      @Override
      public final Task<? extends TreeItem<?,DeviceNode>> createTask(AtomicLong counter) {
         return new Task.RootTask(this,counter);
         }

      @Override
      public final void collectState(final TreeItem<?,?> parentItem,TreeItem<?,?> childItem,DeviceNode entry,Task.TaskResult result,boolean updating) {
         // Read once, because the code lookup below and the forwarding step both use it.
         TreeItem<?,DeviceNode> parent=getParent();
         // Without braces, the updating check applies only when no child is given, that is, only
         // on the first call from Task.getResult.
         if(childItem==null)
            if(updating) {
               result.mode=2;
               // Only the parent's direct children are searched, from the last one backward. With
               // no parent or no DeviceNode there, the code becomes 0.
               DeviceNode device=parent==null?null:TreeUtil.findLast(parent.getCollection(false),DeviceNode.class,true);
               result.code=device==null?0:device.getConnectionCode();
               }
         // Passes this node as the child and keeps the same entry, result and flag, so ancestors
         // add to one shared result.
         if(parent!=null)
            parent.collectState(parentItem,this,entry,result,updating);
         }
      }
   }
