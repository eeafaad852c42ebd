/*
 * Holds one device's configuration settings and fills them from two inputs. handleRecord reads
 * JSON records keyed by three-letter tags, and applyAttribute reads XML attributes whose names are
 * those tags prefixed with "get". Edits to the setting objects go back out as "set" commands:
 * writeNodeData writes them into an XML request, and collectSettings adds them to a flagged list
 * with the bare tags. Each override calls the parent first and handles only the names the parent
 * did not claim. Its boolean result tells the caller whether the name was consumed.
 */
package app.device.config;

import java.util.List;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.DateFormatter;
import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.chart.model.DeviceTimeUtils.DeviceData;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.water.setup.WaterType;
import app.device.config.setting.BooleanSetting;
import app.device.config.setting.IntSetting;

public abstract class ConfigurableDevice<GeneralData extends DeviceData>
	extends DeviceEntry<GeneralData>
{
	/**
	 * Every setting object is constructed with this device as its owner and starts from the
	 * default given here.
	 */
	protected final WaterType.WaterTypeParceler wty=new WaterType.WaterTypeParceler(this,null,WaterType.DEFAULT);
	/**
	 * The plain fields here and below are loaded by both parsers, but writeNodeData and
	 * collectSettings in this class do not emit them.
	 */
	protected      int                    celsius=0;

	protected final BooleanSetting fd1=new BooleanSetting(this,false);
	protected final BooleanSetting fd2=new BooleanSetting(this,false);
	protected final BooleanSetting fd3=new BooleanSetting(this,false);

	protected      int            barPressure=0;
	/**
	 * Boxed so it stays null until a FLO value has been read.
	 */
	protected      Integer        floor;
	protected final BooleanSetting buzzer =new BooleanSetting(this,false);
	protected       Integer           barLimit;
	/**
	 * The IntSetting defaults are written as products, for example 2*24*60 = 2880 for stop and
	 * 12*60 = 720 for f3p.
	 */
	protected final IntSetting        rcp=new IntSetting(this,30*24*60);
	protected final IntSetting        stop=new IntSetting(this,2*24*60);
	protected final IntSetting        stv=new IntSetting(this,10);
	protected final IntSetting        ttt=new IntSetting(this,25);
	protected final IntSetting        f2w=new IntSetting(this,20);
	protected final IntSetting        f2t=new IntSetting(this,30);
	protected final IntSetting        mtf=new IntSetting(this,5);
	protected final IntSetting        f3p=new IntSetting(this,12*60);
	protected final IntSetting        f3v=new IntSetting(this,10);
	
	protected boolean mqtEnabled=false;
	
	/**
	 * The string fields start as "", and applyAttribute keeps them non-null through nullToEmpty.
	 */
	protected String mac="", wfc="", wgw="", wip="";
	
	protected
	ConfigurableDevice(GeneralData data) { super(data); }
	
	@Override
	protected boolean handleRecord(JsonReader din, int tag) {
		// The parent gets the first chance at each record, so a tag it handles never reaches the
		// branches below.
		if (super.handleRecord(din,tag)) return true;
		// BAR goes through XmlUtils.parseMbar on the value's string form, the same parser the XML
		// path uses, so both sources give barLimit the same meaning. MAC is accepted under either
		// "getMAC" or "MAC".
		if      (din.isNamed("WTY")) wty.loadFromRecord(din);
		else if (din.isNamed("CEL")) celsius=din.value().asInt();
		else if (din.isNamed("FD1")) fd1.loadFromRecord(din);
		else if (din.isNamed("FD2")) fd2.loadFromRecord(din);
		else if (din.isNamed("FD3")) fd3.loadFromRecord(din);
		else if (din.isNamed("BAP")) barPressure=din.value().asInt();
		else if (din.isNamed("FLO")) floor=din.value().asInteger();
		else if (din.isNamed("BAR")) barLimit=XmlUtils.parseMbar(din.value().toString());
		else if (din.isNamed("BUZ")) buzzer.loadFromRecord(din);
		
		else if (din.isNamed("RCP")) rcp.loadFromRecord(din);
		else if (din.isNamed("STP")) stop.loadFromRecord(din);
		else if (din.isNamed("STV")) stv.loadFromRecord(din);
		else if (din.isNamed("TTT")) ttt.loadFromRecord(din);
		else if (din.isNamed("F2W")) f2w.loadFromRecord(din);
		else if (din.isNamed("F2T")) f2t.loadFromRecord(din);
		else if (din.isNamed("MTF")) mtf.loadFromRecord(din);
		else if (din.isNamed("F3P")) f3p.loadFromRecord(din);
		else if (din.isNamed("F3V")) f3v.loadFromRecord(din);
		
		else if (din.isNamed("MQT")) mqtEnabled=din.value().asBoolean();
		else if (din.isNamed("WIP")) wip=din.value().toString();
		else if (din.hasAnyName("getMAC","MAC")) mac=din.value().toString();
		else if (din.isNamed("WGW")) wgw=din.value().toString();
		else if (din.isNamed("WFC")) wfc=din.value().toString();
		
		else return false;
		// Reached only when one of the branches above matched; an unknown tag falls through to
		// return false.
		return true;
	}

	
	@Override
	protected final void addGetters(List<String> getters, boolean isNotificationOnly) {
		// For notification-only requests, the clock command comes first, carrying the current time
		// from DateFormatter.now() in hex. The resulting order is set/RTC, then get/FLO, then
		// whatever the parent adds.
		if (isNotificationOnly) getters.add("set/RTC/"+HexParser.toHex(DateFormatter.now()));
		getters.add("get/FLO");
		super.addGetters(getters,isNotificationOnly);
	}
	
	/**
	 * Names are matched case-insensitively, so "GETFLO" and "getFLO" both load floor.
	 */
	@Override
	protected boolean applyAttribute(Node node, String name, String oh) {
		if (super.applyAttribute(node,name,oh)) return true;
		if      (name.equalsIgnoreCase("getWTY")) wty.loadValue(oh);
		else if (name.equalsIgnoreCase("getCEL")) celsius=StringUtils.parseInt(oh);
		else if (name.equalsIgnoreCase("getFD1")) fd1.loadValue(oh);
		else if (name.equalsIgnoreCase("getFD2")) fd2.loadValue(oh);
		else if (name.equalsIgnoreCase("getFD3")) fd3.loadValue(oh);
		else if (name.equalsIgnoreCase("getBAP")) barPressure=StringUtils.parseInt(oh);
		else if (name.equalsIgnoreCase("getFLO")) floor=StringUtils.parseIntOrNull(oh);
		else if (name.equalsIgnoreCase("getBAR")) barLimit=XmlUtils.parseMbar(oh);
		else if (name.equalsIgnoreCase("getBUZ")) buzzer.loadValue(oh);
		
		else if (name.equalsIgnoreCase("getRCP")) rcp.loadValue(oh);
		else if (name.equalsIgnoreCase("getSTP")) stop.loadValue(oh);
		else if (name.equalsIgnoreCase("getSTV")) stv.loadValue(oh);
		else if (name.equalsIgnoreCase("getTTT")) ttt.loadValue(oh);
		else if (name.equalsIgnoreCase("getF2W")) f2w.loadValue(oh);
		else if (name.equalsIgnoreCase("getF2T")) f2t.loadValue(oh);
		else if (name.equalsIgnoreCase("getMTF")) mtf.loadValue(oh);
		else if (name.equalsIgnoreCase("getF3P")) f3p.loadValue(oh);
		else if (name.equalsIgnoreCase("getF3V")) f3v.loadValue(oh);
		
		else if (name.equalsIgnoreCase("getMQT")) mqtEnabled=StringUtils.parseBoolean(oh);
		else if (name.equalsIgnoreCase("getWIP")) wip=StringUtils.nullToEmpty(oh);
		else if (name.equalsIgnoreCase("getMAC")) mac=StringUtils.nullToEmpty(oh);
		else if (name.equalsIgnoreCase("getWGW")) wgw=StringUtils.nullToEmpty(oh);
		else if (name.equalsIgnoreCase("getWFC")) wfc=StringUtils.nullToEmpty(oh);

		else return false;
		return true;
	}
	
	@Override
	protected void writeNodeData(XmlRequestBuilder out, Node user) {
		// The parent's node data is written before this class's setting commands.
		super.writeNodeData(out,user);
		// Each setting decides for itself whether its addCmd writes anything, and the command name
		// is its tag with a "set" prefix.
		wty.addCmd(out,user,"setWTY");
		fd1.addCmd(out,user,"setFD1");
		fd2.addCmd(out,user,"setFD2");
		fd3.addCmd(out,user,"setFD3");
		buzzer.addCmd(out,user,"setBUZ");
		
		rcp.addCmd(out,user,"setRCP");
		stop.addCmd(out,user,"setSTP");
		stv.addCmd(out,user,"setSTV");
		ttt.addCmd(out,user,"setTTT");
		f2w.addCmd(out,user,"setF2W");
		f2t.addCmd(out,user,"setF2T");
		mtf.addCmd(out,user,"setMTF");
		f3p.addCmd(out,user,"setF3P");
		f3v.addCmd(out,user,"setF3V");
	}

	@Override
	protected void collectSettings(FlaggedList objects) {
		// The same settings, in the same order as writeNodeData, are offered here under their bare
		// tags.
		super.collectSettings(objects);
		wty.addSetCmd(objects,"WTY");
		fd1.addSetCmd(objects,"FD1");
		fd2.addSetCmd(objects,"FD2");
		fd3.addSetCmd(objects,"FD3");
		buzzer.addSetCmd(objects,"BUZ");
		rcp.addSetCmd(objects,"RCP");
		stop.addSetCmd(objects,"STP");
		stv.addSetCmd(objects,"STV");
		ttt.addSetCmd(objects,"TTT");
		f2w.addSetCmd(objects,"F2W");
		f2t.addSetCmd(objects,"F2T");
		mtf.addSetCmd(objects,"MTF");
		f3p.addSetCmd(objects,"F3P");
		f3v.addSetCmd(objects,"F3V");
	}
}
