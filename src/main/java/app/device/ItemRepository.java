/*
 * Device group tree built from an XML document or a saved selection. The DeviceGroupTree base
 * calls back into the factory methods here to make area nodes, group nodes, messages and device
 * items. Accessors expose the areas, the roots list, the settings and a flat list of groups
 * gathered from the tree. ItemRepositoryTask builds the connect section, then runs an XmlDataTask
 * whose ItemLoader builds a repository from the fetched document and also stores it in the
 * deprecated static instance. getInstance otherwise fills that instance with a repository built
 * from a null document. ItemSelection is a Parcelable snapshot of a repository.
 */
package app.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.DeviceTimeUtils;
import app.config.AppConfig;
import app.contact.sync.BaseRequest;
import app.contact.sync.ReportRequests;
import app.contact.sync.model.Contact;
import app.core.StringUtils;
import android.util.Pair;
import app.data.model.ResourceContext;
import app.device.config.DeviceModel;
import app.device.message.AreaGroup;
import app.device.message.AreaNode;
import app.device.message.DeviceGroupTree;
import app.device.model.TreeItem;
import app.model.Factory;
import app.model.GenericDomWriter;
import app.model.Supplier;
import app.net.operation.XmlTask;
import app.ui.worker.Interruptible;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ItemRepository extends DeviceGroupTree<DeviceInfoNode, DeviceTimeUtils.DeviceItemBase, ItemInfo, DeviceNode> {

    /**
     * Filled by getGroups on first call and not reset anywhere here, so later changes to roots do
     * not reach it.
     */
    private List<DeviceNode> cachedGroups = null;

    /**
     * Builds the tree from a saved ItemSelection instead of a document.
     */
    public ItemRepository(ItemSelection selection, AppConfig.ConnectSection config) {
        super(selection, config, DeviceInfoNode.class, DeviceNode.class);
    }

    private ItemRepository(Context contextRef, Document document) {
        // The connect section is looked up from the context before delegating.
        this(contextRef, document, AppConfig.connectSectionOrNull(contextRef));
    }

    private ItemRepository(Context contextRef, Document document, AppConfig.ConnectSection config) {
        super(contextRef, document, config, DeviceInfoNode.class, DeviceNode.class);
    }

    @Override
    protected final DeviceInfoNode createArea(AreaNode.ContactInfo contactInfo) {
        return new DeviceInfoNode(contactInfo);
    }

    @Override
    protected final ItemInfo parseMessage(Node node) {
        return new ItemInfo(node);
    }

    @Override
    protected final DeviceNode createCollection(AreaGroup.AreaGroupInfo info, AppConfig.ConnectSection config) {
        return new DeviceNode(info, config);
    }

    @Override
    protected final DeviceTimeUtils.DeviceItemBase createDevice(AppConfig.ConnectSection connect, DeviceModel.DeviceInfo info) {
        // Only a DeviceItemBuilder info yields an item, built with this repository's settings; any
        // other info returns null to the base class.
        return (info instanceof DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder) ? DeviceTimeUtils.DeviceItemBase.createItem(connect, (DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder)info, this.settings) : null;
    }

    @Override
    protected final DeviceTimeUtils.DeviceItemBase createDeviceFromNode(AppConfig.ConnectSection connect, Node node) {
        // Item is built straight from the XML node, using the same settings as createDevice.
        return DeviceTimeUtils.DeviceItemBase.createItemFromNode(connect, node, this.settings);
    }

    public final List<DeviceInfoNode> getItems() {
        return this.areas;
    }

    /**
     * One status code per group, in getGroups order; duplicates are kept.
     */
    public final List<Integer> getIds() {
        final List<DeviceNode> groups = this.getGroups();
        final ArrayList<Integer> list = new ArrayList(groups.size());
        final Iterator<DeviceNode> iterator = groups.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getStatusCode());
        }
        return list;
    }

    public final GroupedItemList<DeviceNode> getCollection() {
        return this.roots;
    }

    public final DeviceInfoNode findByKey(final String s) {
        DeviceInfoNode findNodeByKey;
        // An empty key returns null without searching; otherwise the areas list is searched by
        // key.
        if (StringUtils.isEmpty(s)) {
            findNodeByKey = null;
        } else {
            findNodeByKey = AreaNode.findNodeByKey(this.areas, s);
        }
        return findNodeByKey;
    }

    public final Contact getDocumentStore() {
        return this.settings;
    }

    public final List<DeviceNode> getGroups() {
        // Collected once from the whole tree and cached afterwards
        if (this.cachedGroups == null) {
            final ArrayList<DeviceNode> values = new ArrayList<DeviceNode>();
            final Iterator<TreeItem<?, DeviceNode>> iterator = super.roots.iterator();
            while (iterator.hasNext()) {
                // Each root adds its nodes through addItems, so which nodes end up in the list is
                // decided there.
                iterator.next().addItems(values);
            }
            this.cachedGroups = values;
        }
        return this.cachedGroups;
    }

    @Deprecated
    private static ItemRepository instance;

    /**
     * Creates a repository from a null document only if none exists yet; after ItemLoader has run,
     * the loaded repository is returned instead.
     */
    @Deprecated
    public static final ItemRepository getInstance(final Context context) {
        if (ItemRepository.instance == null) {
            ItemRepository.instance = new ItemRepository(context, null);
        }
        return ItemRepository.instance;
    }

    private static final class ItemLoader implements GenericDomWriter<Pair<ResourceContext, AppConfig.ConnectSection>>, Supplier<ItemRepository> {
        private ItemRepository loaded;

        @Override
        public final ItemRepository get() {
            return this.loaded;
        }

        private ItemLoader() {
            this.loaded = null;
        }

        @Override
        public final void writeValue(final Document doc, final Pair<ResourceContext, AppConfig.ConnectSection> pair) {
            // Each load replaces the static instance, so getInstance then returns the most
            // recently loaded repository.
            loaded = (ItemRepository.instance = new ItemRepository(pair.first.getContext(), doc, pair.second));
        }
    }

    public static final class ItemRepositoryTask extends ReportRequests.SimpleRequest<BaseRequest, ItemRepository> {

        public ItemRepositoryTask(final ResourceContext resourceContext, final BaseRequest baseRequest) {
            super(resourceContext, baseRequest);
        }

        @Override
        protected final XmlTask<Interruptible, ? extends Supplier<ItemRepository>> createTask(final Interruptible interruptible, final ResourceContext resourceContext, final BaseRequest baseRequest) throws InterruptedException {
            // The connect section is built first, and the interrupt check after it stops the
            // request before any XML task is created.
            final AppConfig.ConnectSection loadConnectSection = AppConfig.createConnectSection(resourceContext);
            Interruptible.InterruptibleHelper.checkInterrupted(interruptible);
            return new XmlTask.XmlDataTask<>(new Factory.InstanceFactory<>(new ItemLoader()), new Pair<>(resourceContext, loadConnectSection));
        }
    }

    /**
     * Parcelable snapshot of a repository's state; it can seed a new ItemRepository through the
     * public constructor.
     */
    public final static class ItemSelection extends Snapshot<ItemInfo> {

        public static final Parcelable.Creator<ItemSelection> CREATOR;

        private ItemSelection(final Parcel parcel) {
            // Restores from a parcel, with ItemInfo passed as the message class.
            super(parcel, ItemInfo.class);
        }

        public ItemSelection(final ItemRepository repository) {
            super(repository, DeviceInfoNode.class, DeviceNode.class);
        }

        static {
            CREATOR = new Parcelable.Creator<ItemSelection>() {
                public final ItemSelection createFromParcel(final Parcel parcel) {
                    return new ItemSelection(parcel);
                }

                public final ItemSelection[] newArray(final int length) {
                    return new ItemSelection[length];
                }
            };
        }
    }
}
