/*
 * Holds the settings of one numbered device, and a collection that builds those devices from
 * server replies. Each of nine settings can be read from a Parcel, loaded from XML attributes or
 * JSON fields, and written back two ways: as indexed XML "set" commands and as indexed entries in
 * a FlaggedList. ItemCollection creates items on demand as keys arrive, keeps a shared counter
 * setting, and merges values from another DeviceItem through update. The Parcel read order in the
 * constructor must match the order writeToParcel writes.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.XmlUtils.RequestKeys;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.device.config.setting.BooleanSetting;
import app.device.config.setting.IntSetting;
import app.device.config.setting.StringSetting;
import app.water.setup.BindingActions;
import app.water.setup.NodeMatcher;
import app.water.setup.NodeMatchers.Matcher;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Node;

public abstract class DeviceItem implements Parcelable, ResultListener{
	
	/**
	 * Written first to a Parcel and appended as the index of every command. It is the only key
	 * ItemCollection uses for lookup and ordering.
	 */
	protected final int deviceId;
	protected final BooleanSetting address;
	protected final StringSetting name;
	protected final IntSetting value;
	protected final IntSetting type;
	protected final IntSetting flags;
	protected final BooleanSetting mode;
	protected final IntSetting rate;
	protected final BooleanSetting brightness;
	protected final BooleanSetting weight;
	
	protected DeviceItem(int deviceId){
		// Passes a null Parcel, so each setting receives only its listed default.
		this(deviceId, null);
	}
	
	/**
	 * Settings are created in the same order writeToParcel writes them. Reordering these lines or
	 * the ParcelUtils.writeAll arguments would read each value into the wrong setting.
	 */
	private DeviceItem(int deviceId, Parcel in){
		this.deviceId = deviceId;
		address = new BooleanSetting(this, in, false);
		name = new StringSetting(this, in, "");
		value = new IntSetting(this, in, 0);
		type = new IntSetting(this, in, 0);
		flags = new IntSetting(this, in, 0);
		mode = new BooleanSetting(this, in, false);
		rate = new IntSetting(this, in, 0);
		brightness = new BooleanSetting(this, in, false);
		weight = new BooleanSetting(this, in, false);
	}
	
	protected DeviceItem(Parcel in){
		// The id is read before the settings, matching writeToParcel.
		this(ParcelUtils.readInt(in), in);
	}
	
	/**
	 * Emits one indexed XML command per setting, named "set" plus the key writeConfig uses, each
	 * tagged with this item's id.
	 */
	private final void applyConfig(XmlRequestBuilder cmds, Node device){
		address.addIndexedCmd(cmds, device, "setPA", deviceId);
		name.addIndexedCmd(cmds, device, "setPN", deviceId);
		value.addIndexedCmd(cmds, device, "setPV", deviceId);
		type.addIndexedCmd(cmds, device, "setPT", deviceId);
		flags.addIndexedCmd(cmds, device, "setPF", deviceId);
		mode.addIndexedCmd(cmds, device, "setPM", deviceId);
		rate.addIndexedCmd(cmds, device, "setPR", deviceId);
		brightness.addIndexedCmd(cmds, device, "setPB", deviceId);
		weight.addIndexedCmd(cmds, device, "setPW", deviceId);
	}
	
	private final void writeConfig(FlaggedList out){
		address.addIndexedSetCmd(out, "PA", deviceId);
		name.addIndexedSetCmd(out, "PN", deviceId);
		value.addIndexedSetCmd(out, "PV", deviceId);
		type.addIndexedSetCmd(out, "PT", deviceId);
		flags.addIndexedSetCmd(out, "PF", deviceId);
		mode.addIndexedSetCmd(out, "PM", deviceId);
		rate.addIndexedSetCmd(out, "PR", deviceId);
		brightness.addIndexedSetCmd(out, "PB", deviceId);
		weight.addIndexedSetCmd(out, "PW", deviceId);
	}
	
	/**
	 * Copies every setting from src into this item and ORs the nine copyFrom results. It returns
	 * false without copying when src is this item or has another id. All nine calls run, because
	 * |= does not short-circuit.
	 */
	private final boolean isEquivalentTo(DeviceItem src){
		if(src == this || src.deviceId != deviceId){
			return false;
		}
		
		boolean result = false;
		result |= address.copyFrom(src.address);
		result |= name.copyFrom(src.name);
		result |= value.copyFrom(src.value);
		result |= type.copyFrom(src.type);
		result |= flags.copyFrom(src.flags);
		result |= mode.copyFrom(src.mode);
		result |= rate.copyFrom(src.rate);
		result |= brightness.copyFrom(src.brightness);
		result |= weight.copyFrom(src.weight);
		
		return result;
	}
	
	@Override
	public final int describeContents(){
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags){
		ParcelUtils.writeInt(dest, deviceId);
		// this.flags names the field; the bare flags is the method parameter.
		ParcelUtils.writeAll(dest, address, name, value, type, this.flags, mode, rate, brightness, weight);
	}
	
	public static abstract class ItemCollection<Item extends DeviceItem>implements Comparator<Item>, NodeMatcher, BindingActions.BindingAction, Matcher, ResultListener, Registrar{
		/**
		 * Kept in insertion order until sortIfNeeded runs.
		 */
		protected final List<Item> items;
		/**
		 * Loaded from getPRF and written as PRF or setPRF; it starts at -1.
		 */
		protected final IntSetting counter;
		/**
		 * Cleared whenever getOrCreate appends an item, so sortIfNeeded knows a sort is due.
		 */
		private boolean sorted;
		
		protected ItemCollection(){
			items = new ArrayList<>();
			counter = new IntSetting(this, -1);
			sorted = true;
		}
		
		private final Item findById(int deviceId){
			for(Item item : items){
				if(item.deviceId == deviceId){
					return item;
				}
			}
			
			return null;
		}
		
		/**
		 * Returns the number after prefix, or -1 when label lacks the prefix or the rest does not
		 * parse (-1 is passed as the fallback). For example, prefix "x" with label "x12" gives 12.
		 */
		private final static int parsePrefixedId(String label, String prefix){
			return label.startsWith(prefix)
				? StringUtils.parseInt(label.substring(prefix.length()), -1)
				: -1;
		}
		
		/**
		 * Any id of 0 or more creates the item if it is absent, so a matching key alone grows the
		 * list.
		 */
		private final Item findByPrefix(String label, String prefix){
			int deviceId = parsePrefixedId(label, prefix);
			return isValidId(deviceId)
				? getOrCreate(deviceId)
				: null;
		}

		private final static boolean isValidId(int id){
			return id > -1;
		}
		
		private final static boolean isPresent(Object item){
			return item != null;
		}
		
		/**
		 * getPRF loads the counter and getPRN is accepted with no effect. Any other name is
		 * normalized and tried against the nine prefixes in fixed order; the first prefix whose
		 * suffix parses to an id loads that item's setting. Returns false only when no prefix
		 * matches.
		 */
		@Override
		public final boolean matches(Node owner, String name, String content){
			if(!name.equalsIgnoreCase("getPRF")){
				if(name.equalsIgnoreCase("getPRN")){
					return true;
				}
				
				name = StringUtils.normalizeKey(name);
				Item item = findByPrefix(name, RequestKeys.keyPa);
				if(isPresent(item)){
					item.address.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPn))){
					item.name.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPv))){
					item.value.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPt))){
					item.type.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPf))){
					item.flags.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPm))){
					item.mode.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPr))){
					item.rate.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPb))){
					item.brightness.loadValue(content);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPw))){
					item.weight.loadValue(content);
				}else{
					return false;
				}
			}else{
				counter.loadValue(content);
			}
			
			return true;
		}
		
		@Override
		public final boolean matches(JsonReader json, int next){
			// Only value entries are considered. The rest mirrors the XML matches, but loads from
			// the JSON record instead of a string.
			if(!json.isValueAt(next)){
				return false;
			}
			
			if(!json.isNamed("getPRF")){
				if(json.isNamed("getPRN")){
					return true;
				}
				
				String name = StringUtils.normalizeKey(json.getName());
				Item item = findByPrefix(name, RequestKeys.keyPa);
				if(isPresent(item)){
					item.address.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPn))){
					item.name.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPv))){
					item.value.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPt))){
					item.type.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPf))){
					item.flags.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPm))){
					item.mode.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPr))){
					item.rate.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPb))){
					item.brightness.loadFromRecord(json);
				}else if(isPresent(item = findByPrefix(name, RequestKeys.keyPw))){
					item.weight.loadFromRecord(json);
				}else{
					return false;
				}
			}else{
				counter.loadFromRecord(json);
			}
			
			return true;
		}
		
		/**
		 * Writes the counter first, then each item in current list order; nothing here sorts the
		 * list.
		 */
		public final void writeAll(FlaggedList recorder){
			counter.addSetCmd(recorder, "PRF");
			for(Item item : items){
				((DeviceItem)item).writeConfig(recorder);
			}
		}
		
		/**
		 * Nulls sort after every item; others sort by ascending id. For ids 3 and 7, 3 - 7 = -4,
		 * so 3 comes first.
		 */
		@Override
		public final int compare(Item left, Item right){
			if(left == null){
				return right == null ? 0 : 1;
			}else if(right == null){
				return -1;
			}
			
			return left.deviceId - right.deviceId;
		}
		
		@Override
		public final void writeState(XmlRequestBuilder cmds, Node device){
			counter.addCmd(cmds, device, "setPRF");
			for(Item item : items){
				((DeviceItem)item).applyConfig(cmds, device);
			}
		}
		
		protected abstract Item createItem(int deviceId);
		
		/**
		 * Linear search by id; a new item from createItem is appended at the end.
		 */
		protected final Item getOrCreate(int deviceId){
			Item result = findById(deviceId);
			if(result == null){
				sorted = false;
				items.add(result = createItem(deviceId));
			}
			
			return result;
		}
		
		protected abstract void onChanged();
		
		protected final void sortIfNeeded(){
			if(!sorted){
				sorted = true;
				Collections.sort(items, this);
			}
		}
		
		/**
		 * Returns false when no item has src's id or when the copy reports false. After a
		 * successful copy, the counter becomes 1 and onChanged fires if three things hold: the
		 * counter equals this item's id, its address is false, and the counter is not already 1.
		 * For example, counter 4, item 4 and address false give counter 1.
		 */
		public final boolean update(DeviceItem src){
			Item item = findById(src.deviceId);
			if(item == null){
				return false;
			}
			
			if(((DeviceItem)item).isEquivalentTo(src)){
				if(counter.getValue() == item.deviceId && !item.address.getValue() && counter.getValue() != 1){
					counter.setValue(1);
					onChanged();
				}
				return true;
			}else{
				return false;
			}
		}
	}

}
