/*
 * Shared machinery for settings that keep a current and a saved value. Subclasses say whether they
 * changed and how to render the value, and this base decides when to write them into an XML
 * request, a list of "set/" command strings or a CommandSink. A setting is written when it has
 * changed or when markDirty forced a write. The forced flag is cleared by the next write check, by
 * markSaved and by revert. Only sendAction commits after writing, so after the other writers the
 * setting still reports a change until commit or revert.
 */
package app.device.config.setting;

import android.os.Parcel;

import app.bluetooth.device.protocol.CommandSink;
import app.contact.sync.XmlUtils;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.device.config.FlaggedList;
import app.download.UrlUtil;
import app.model.ParcelWritable;
import app.water.setup.ResultListener;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public abstract class SettingBase<E extends SettingBase<?> >
        implements ParcelWritable {

    private final ResultListener owner;
    /**
     * Forces one later write even if the value has not changed; it travels in the parcel ahead of
     * the subclass values.
     */
    private boolean              ignoreNext;

// ========================== init() ========================================
    SettingBase(ResultListener owner, Parcel in) {
        this.owner      = owner;
        this.ignoreNext = in!=null && ParcelUtils.readFlag(in);
    }


// ========================= getters / setters ==============================
    abstract String valueAsString();
    abstract boolean hasChanged();

    public void restoreValue(String s) {
        this.loadValue(s);
    }

    public abstract void loadValue(String s);

    /**
     * Returns the value text encoded through UrlUtil's SPACE_AS_P20 encoding, or null after
     * logging when the encoding is unsupported.
     */
    private final String encodedValue() {
        try {
            return UrlUtil.SpaceEncoding.SPACE_AS_P20.encode(this.valueAsString());
        }//end try to encode the current setting to a character encoding
        catch (UnsupportedEncodingException e) {
            DebugLog.error(this, e, true);
            return null;
        }//end catch unsupportedencodingexception w/message w/stack trace
    }//end encodedValue()

    final void markSaved() {
        this.ignoreNext = false;
    }

    /**
     * Checking consumes the forced flag: a call right after markDirty returns true, and the
     * following call falls back to hasChanged.
     */
    private final boolean shouldWrite() {
        if (this.ignoreNext) {
            this.ignoreNext = false;
            return true;
        }//end if ignore setting told flag to pass a 'changed' response
        return this.hasChanged();
    }//end shouldWrite()


// ========================= implement() ====================================
    @Override
    public void writeToParcel2(Parcel out) {
        ParcelUtils.writeBoolean(out, this.ignoreNext);
    }


// ========================= functionality ==================================
    public final Node addCmd(
            XmlUtils.XmlRequestBuilder writer,
            Node            parent,
            String          key
    ) {
        return this.addCmdOpt(writer, parent, key, false);
    }//end addCmd()


    public final Node addCmdOpt(
            XmlUtils.XmlRequestBuilder writer,
            Node            parent,
            String          key,
            boolean         revertAfter
    ) {
        if(this.shouldWrite()) {
            String value = this.valueAsString();
            if (DebugLog.enabled)
                DebugLog.log(this, "addCmd: \""+ key +"\" = \""+ value + "\"");

            Node node = writer.appendFieldFlagged(parent, key, value, true);
            // The field already holds the edited value; reverting then restores the saved value
            // and clears the forced flag.
            if (revertAfter)
                this.revert();
            return node;
        }
        return null;
    }//end addCmdOpt()


    /**
     * Same rule as addCmdOpt, but the element name is key followed by index; for example "ch"
     * and 2 gives "ch2". The value is never reverted.
     */
    public final void addIndexedCmd(
            XmlUtils.XmlRequestBuilder writer,
            Node            parent,
            String          key,
            int             index
    ) {
        if(this.shouldWrite()) {
            String value = this.valueAsString();
            if (DebugLog.enabled)
                DebugLog.log(this, "addCmd: \""+ key + index +"\" = \""+ value + "\"");

            writer.appendFieldFlagged(parent, key + index, value, true);
        }
    }//end addIndexedCmd()


    /**
     * Adds a "set/" command as addSetCmd does and, only when one was added and flagOnAdd is true,
     * marks the list as changed; nothing is committed here.
     */
    public final void addAndCommit(FlaggedList cmds, String key, boolean flagOnAdd) {
        if (this.addSetCmd(cmds, key) && flagOnAdd)
            cmds.markChanged();
    }//end addAndCommit()


    public final void addIndexedSetCmd(List<String> cmds, String key, int index) {
        if(this.shouldWrite()) {
            String value = this.encodedValue();
            // If encoding fails nothing is added, though shouldWrite has already consumed the
            // forced flag.
            if (value != null) {
                if (DebugLog.enabled)
                    DebugLog.log(this, "addCmd: \""+ key +"\" = \""+ value + "\"");
                // For example key "ch", index 2 and encoded value "7" add "set/ch2/7".
                cmds.add("set/" + key + index + "/" + value);
            }
        }
    }//end addIndexedSetCmd()


    public final boolean addSetCmd(List<String> cmds, String key) {
        if(this.shouldWrite()) {
            String value = this.encodedValue();
            if (value != null) {
                if (DebugLog.enabled)
                    DebugLog.log(this, "addCmd: \""+ key +"\" = \""+ value + "\"");
                // For example key "vol" and encoded value "5" add "set/vol/5".
                cmds.add("set/" + key + "/" + value);
                return true;
            }
        }
        return false;
    }//end addSetCmd()


    public final <Action> void sendAction(
            CommandSink<Action> sink,
            Action              action,
            AtomicBoolean       sent
    ) {
        if(this.shouldWrite()) {
            dispatchCmd(sink, action, ""+ this.valueAsString(), sent);
            // Commits whether or not the sink accepted the value; only the sent flag records
            // acceptance.
            this.markSaved();
            this.commit();
        }
    }//end sendAction()


    public static final <Action> void dispatchCmd(
            CommandSink<Action> sink,
            Action              action,
            String              value,
            AtomicBoolean       sent
    ) {
        if (DebugLog.enabled)
            DebugLog.log(
                    SettingBase.class,
                    "Bluetooth Tx: \""+ action +"\" = \""+ value + "\""
            );

        // sent is only ever set to true, so one flag shared across several calls records whether
        // any of them went out.
        if (sink.send(action, value))
            sent.set(true);
    }//end dispatchCmd()


    abstract void commit();

    void revert() {
        this.markSaved();
    }

    // forces the next write and notifies the owner
    public final void markDirty() {
        // The owner is notified on every call, even if a write was already forced.
        if(!this.ignoreNext)
            this.ignoreNext = true;
        this.notifyOwner();
    }//end markDirty()


    final void notifyOwner() {
        if(this.owner!=null)
            this.owner.onResult(this);
    }

}//end SettingBase<~>
