/*
 * A list of tree items whose entries may hold nested GroupedItemLists, with a recursive search by
 * key and a cache of flattened task lists keyed by mode number. getEntries looks up the list for a
 * mode, or builds one with a depth-first walk that creates a task per item. When
 * TreeItem.Task.isTwo is false for that mode, only DeviceNode items get a task. All tasks are
 * numbered from one counter. A refresh value of 2 rebuilds the cached list, and 1 puts the
 * existing tasks into current tree order and drops the rest. modeFor maps a state and flag to that
 * refresh value.
 */
package app.device;

import app.core.StringUtils;
import android.util.Pair;
import app.device.message.AreaGroup;
import app.device.model.TreeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class GroupedItemList<C extends AreaGroup<?, ?, ?>> extends ArrayList<TreeItem<?, C>> {

    /**
     * Pairs of mode number and its task list; created lazily by getEntries, and entries are only
     * replaced one at a time.
     */
    private Collection<Pair<Integer, List<TreeItem.Task<? extends TreeItem<?, C>>>>> cache = null;

    public GroupedItemList() {
    }

    public GroupedItemList(final int capacity) {
        super(capacity);
    }

    /**
     * Linear search on the Integer key; pair.first == n unboxes, so keys compare by value. Returns
     * null when no pair matches.
     */
    private static final <E> Pair<Integer, E> findEntry(final Collection<? extends Pair<Integer, E>> collection, final int n) {
        for (final Pair<Integer, E> pair : collection) {
            if (pair.first == n) {
                return pair;
            }
        }
        return null;
    }

    private static final <C extends AreaGroup<?, ?, ?>> List<TreeItem.Task<? extends TreeItem<?, C>>> buildEntries(final List<? extends TreeItem<?, C>> list, final int n) {
        final ArrayList<TreeItem.Task<? extends TreeItem<?, C>>> list2 = new ArrayList<TreeItem.Task<? extends TreeItem<?, C>>>();
        // One AtomicLong is shared across the recursion, so tasks in the whole tree draw from a
        // single sequence that starts at 1.
        collectEntries(list2, list, n, TreeItem.Task.isTwo(n), new AtomicLong(1L));
        return list2;
    }

    private static final <C extends AreaGroup<?, ?, ?>> void collectEntries(final Collection<TreeItem.Task<? extends TreeItem<?, C>>> entries, final List<? extends TreeItem<?, C>> list, final int n, final boolean b, final AtomicLong atomicLong) {
        for (final TreeItem<?, C> treeItem : list) {
            // When b is false, items that are not DeviceNodes get no task, but their children are
            // still visited below.
            if (b || treeItem instanceof DeviceNode) {
                entries.add(treeItem.createTask(atomicLong).setState(n));
            }
            final GroupedItemList<C> collection = treeItem.getCollection(false);
            if (collection != null) {
                collectEntries(entries, collection, n, b, atomicLong);
            }
        }
    }

    private static final <C extends AreaGroup<?, ?, ?>> TreeItem.Task<? extends TreeItem<?, C>> findEntryFor(final TreeItem<?, C> item, final List<TreeItem.Task<? extends TreeItem<?, C>>> list) {
        for (final TreeItem.Task<? extends TreeItem<?, C>> next : list) {
            // Identity comparison: a task matches only the exact item instance it was created for.
            if (next.item == item) {
                return next;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth-first and moves each item's task to the position given by the counter,
     * so the first tasks end up in tree order and tasks whose items are gone collect at the end.
     * Example: tasks [B,A,X] with tree order A then B: A moves to 0 giving [A,B,X], B moves to 1,
     * the counter ends at 2, and X is left at index 2.
     */
    private static final <C extends AreaGroup<?, ?, ?>> void reorderEntries(final List<? extends TreeItem<?, C>> list, final List<TreeItem.Task<? extends TreeItem<?, C>>> list2, final AtomicInteger atomicInteger) {
        if (list != null) {
            for (final TreeItem<?, C> treeItem : list) {
                final TreeItem.Task<? extends TreeItem<?, C>> entryFor = findEntryFor(treeItem, list2);
                if (entryFor != null) {
                    entryFor.reset();
                    // Removing the task before inserting it again keeps it in the list only once.
                    list2.remove(entryFor);
                    list2.add(atomicInteger.getAndIncrement(), entryFor);
                }
                reorderEntries(treeItem.getCollection(false), list2, atomicInteger);
            }
        }
    }

    /**
     * Depth-first search that returns the first item that is an instance of clazz and whose key
     * equals s. The AreaGroup cast happens only after the isInstance check. When s fails
     * isNotEmpty, it returns null without searching.
     */
    public final C findByName(final String s, final Class<C> clazz) {
        if (StringUtils.isNotEmpty(s)) {
            for (final TreeItem<?, C> treeItem : this) {
                if (clazz.isInstance(treeItem) && StringUtils.equalsString(((AreaGroup<?, ?, ?>)treeItem).getKey(), s)) {
                    return (C)treeItem;
                }
                final GroupedItemList<C> collection = treeItem.getCollection(false);
                if (collection != null) {
                    final C c = collection.findByName(s, clazz);
                    if (c != null) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * State 2 always maps to 0, whatever b is; otherwise b gives 2 (rebuild) and false gives 1
     * (reorder). Example: modeFor(3, true) returns 2. Passing 0 to getEntries returns the cached
     * list unchanged, or builds it if it is missing.
     */
    public static final int modeFor(final int n, final boolean b) {
        int n3;
        if (n == 2) {
            final int n2 = 0;
            n3 = n2;
        } else if (b) {
            n3 = 2;
        } else {
            n3 = 1;
        }
        return n3;
    }

    // Mode 2 rebuilds the cached entries, mode 1 reorders them to the current tree order
    public final List<TreeItem.Task<? extends TreeItem<?, C>>> getEntries(final int n, final int n2) {
        // Created on first call with room for one mode; further modes are appended.
        if (this.cache == null) {
            this.cache = new ArrayList<Pair<Integer, List<TreeItem.Task<? extends TreeItem<?, C>>>>>(1);
        }
        Pair<Integer, List<TreeItem.Task<? extends TreeItem<?, C>>>> entry = findEntry(this.cache, n);
        // A refresh value of 2 drops the existing entry so the branch below rebuilds it from the
        // current tree.
        if (entry != null && n2 == 2) {
            this.cache.remove(entry);
            entry = null;
        }
        if (entry == null) {
            entry = new Pair<Integer, List<TreeItem.Task<? extends TreeItem<?, C>>>>(n, buildEntries(this, n));
            this.cache.add(entry);
        }
        else if (n2 == 1) {
            final AtomicInteger atomicInteger = new AtomicInteger(0);
            reorderEntries(this, entry.second, atomicInteger);
            // Every task at or after index kept belongs to an item no longer in the tree; removing
            // at the same index again and again trims that tail.
            final int kept = atomicInteger.get();
            while (kept < entry.second.size()) {
                entry.second.remove(kept);
            }
        }
        return entry.second;
    }
}
