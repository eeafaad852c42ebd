/*
 * Holds one device's status values and seven integer settings, filling them from a parcel, from
 * XML attributes or from JSON records, and writing them back to a parcel, as XML set commands or
 * into a settings list. Each reader and writer calls the superclass first, so this class's data
 * comes after the inherited data. The parcel layout here is one flag, four ints, four strings,
 * then the seven settings, and the constructor and writeToParcel2 must keep that exact order.
 */
package app.device.config;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device.config.setting.IntSetting;
import app.chart.model.DeviceTimeUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.model.ParcelWritable.ParcelWriters;

/**
 * Base class handling both parcelable data and string attributes related to the settings of one device
 */
public abstract class DeviceStatusBase<GeneralData extends DeviceTimeUtils.DeviceData> extends DeviceTimeUtils.DeviceEntry<GeneralData> {

	/**
	 * These scalar values are filled by the constructor, applyAttribute and handleRecord and are
	 * written to the parcel, but writeNodeData and collectSettings never emit them.
	 */
	protected boolean wtd;

	protected int bat;

	protected int cel;

	protected int hmd;

	protected int apt;

	// MAC address
	protected String mac;

	// IP address
	protected String wip;

	// gateway
	protected String gateway;

	/**
	 * Set from the XML attribute getWFC or the JSON name WFC; unlike mac, wip and gateway,
	 * handleRecord does not accept a get-prefixed form for it.
	 */
	protected String wfc;

	/**
	 * Each setting is built from the parcel right after the scalar fields, in the order mit, mxt,
	 * mih, mxh, wmp, ald, rcp; writeToParcel2 writes them in that order, so adding or moving one
	 * means changing both.
	 */
	protected final IntSetting mit;
	protected final IntSetting mxt;
	protected final IntSetting mih;
	protected final IntSetting mxh;
	protected final IntSetting wmp;
	protected final IntSetting ald;
	protected final IntSetting rcp;

	protected DeviceStatusBase( Parcel source, GeneralData deviceOwner )
	{
		// The superclass consumes its part of the parcel first, so the reads below start where its
		// data ends.
		super( source, deviceOwner );

		// check for an existing entry value
		if ( source == null ) {
			// A null source means a fresh entry; the settings below are still constructed, with a
			// null parcel.
			this.wtd = false;
			this.bat = 0;
			this.cel = 0;
			this.hmd = 0;
			this.apt = 0;
			this.wip = "";
			this.mac = "";
			this.gateway = "";
			this.wfc = "";
		}
		else {
			// This read order mirrors writeToParcel2: flag, bat, cel, hmd, apt, then wip, mac,
			// gateway, wfc.
			this.wtd = ParcelUtils.readFlag( source );
			this.bat = ParcelUtils.readInt( source );
			this.cel = ParcelUtils.readInt( source );
			this.hmd = ParcelUtils.readInt( source );
			this.apt = ParcelUtils.readInt( source );
			this.wip = ParcelUtils.readNullableString( source );
			this.mac = ParcelUtils.readNullableString( source );
			this.gateway = ParcelUtils.readNullableString( source );
			this.wfc = ParcelUtils.readNullableString( source );
		}

		// read the settings
		this.mit = new IntSetting( this, source, 0 );
		this.mxt = new IntSetting( this, source, 0 );
		this.mih = new IntSetting( this, source, 0 );
		this.mxh = new IntSetting( this, source, 0 );
		this.wmp = new IntSetting( this, source, 0 );
		this.ald = new IntSetting( this, source, 0 );
		this.rcp = new IntSetting( this, source, 0 );
	}

	@Override
	protected boolean applyAttribute( Node property, String attrName, String value )
	{
		if ( super.applyAttribute( property, attrName, value ) ) {
			return true;
		}

		// Names carry a get prefix and are compared ignoring case, so an attribute named GETBAT
		// sets bat; booleans and ints go through StringUtils parsers, settings through loadValue,
		// strings through normalize.
		if ( attrName.equalsIgnoreCase( "getWTD" ) ) {
			this.wtd = StringUtils.parseBoolean( value );
		}
		else if ( attrName.equalsIgnoreCase( "getBAT" ) ) {
			this.bat = StringUtils.parseInt( value );
		}
		else if ( attrName.equalsIgnoreCase( "getCEL" ) ) {
			this.cel = StringUtils.parseInt( value );
		}
		else if ( attrName.equalsIgnoreCase( "getMIT" ) ) {
			this.mit.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getMXT" ) ) {
			this.mxt.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getHMD" ) ) {
			this.hmd = StringUtils.parseInt( value );
		}
		else if ( attrName.equalsIgnoreCase( "getMIH" ) ) {
			this.mih.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getMXH" ) ) {
			this.mxh.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getWMP" ) ) {
			this.wmp.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getALD" ) ) {
			this.ald.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getRCP" ) ) {
			this.rcp.loadValue( value );
		}
		else if ( attrName.equalsIgnoreCase( "getAPT" ) ) {
			this.apt = StringUtils.parseInt( value );
		}
		else if ( attrName.equalsIgnoreCase( "getMAC" ) ) {
			this.mac = StringUtils.normalize( value );
		}
		else if ( attrName.equalsIgnoreCase( "getWIP" ) ) {
			this.wip = StringUtils.normalize( value );
		}
		else if ( attrName.equalsIgnoreCase( "getWGW" ) ) {
			// The attribute getWGW fills the gateway field, as WGW or getWGW do in handleRecord.
			this.gateway = StringUtils.normalize( value );
		}
		else if ( attrName.equalsIgnoreCase( "getWFC" ) ) {
			this.wfc = StringUtils.normalize( value );
		}
		else {
			// False means no level of the hierarchy took the attribute; every matched branch falls
			// through to true.
			return false;
		}

		return true;
	}

	@Override
	protected boolean handleRecord( JsonReader node, int recordType )
	{
		if ( super.handleRecord( node, recordType ) ) {
			return true;
		}

		// JSON names here are bare; scalars convert with asBoolean or asInt, and settings read the
		// whole record through loadFromRecord.
		if ( node.isNamed( "WTD" ) ) {
			this.wtd = node.value().asBoolean();
		}
		else if ( node.isNamed( "BAT" ) ) {
			this.bat = node.value().asInt();
		}
		else if ( node.isNamed( "CEL" ) ) {
			this.cel = node.value().asInt();
		}
		else if ( node.isNamed( "MIT" ) ) {
			this.mit.loadFromRecord( node );
		}
		else if ( node.isNamed( "MXT" ) ) {
			this.mxt.loadFromRecord( node );
		}
		else if ( node.isNamed( "HMD" ) ) {
			this.hmd = node.value().asInt();
		}
		else if ( node.isNamed( "MIH" ) ) {
			this.mih.loadFromRecord( node );
		}
		else if ( node.isNamed( "MXH" ) ) {
			this.mxh.loadFromRecord( node );
		}
		else if ( node.isNamed( "WMP" ) ) {
			this.wmp.loadFromRecord( node );
		}
		else if ( node.isNamed( "ALD" ) ) {
			this.ald.loadFromRecord( node );
		}
		else if ( node.isNamed( "RCP" ) ) {
			this.rcp.loadFromRecord( node );
		}
		else if ( node.isNamed( "APT" ) ) {
			this.apt = node.value().asInt();
		}
		else if ( node.hasAnyName( "getMAC", "MAC" ) ) {
			this.mac = node.value().toString();
		}
		else if ( node.hasAnyName( "getWIP", "WIP" ) ) {
			this.wip = node.value().toString();
		}
		else if ( node.hasAnyName( "getWGW", "WGW" ) ) {
			this.gateway = node.value().toString();
		}
		else if ( node.isNamed( "WFC" ) ) {
			this.wfc = node.value().toString();
		}
		else {
			return false;
		}

		return true;
	}

	@Override
	public void writeToParcel2( Parcel dest )
	{
		super.writeToParcel2( dest );

		ParcelUtils.writeBoolean( dest, this.wtd );
		ParcelUtils.writeInt( dest, this.bat );
		ParcelUtils.writeInt( dest, this.cel );
		ParcelUtils.writeInt( dest, this.hmd );
		ParcelUtils.writeInt( dest, this.apt );

		// Strings follow the four ints in the order the constructor reads them: wip, mac, gateway,
		// wfc.
		ParcelUtils.writeStringValue( dest, this.wip );
		ParcelUtils.writeStringValue( dest, this.mac );
		ParcelUtils.writeStringValue( dest, this.gateway );
		ParcelUtils.writeStringValue( dest, this.wfc );

		// the settings
		ParcelWriters.writeAll( dest, this.mit, this.mxt, this.mih, this.mxh, this.wmp, this.ald, this.rcp );
	}

	@Override
	protected void writeNodeData( XmlRequestBuilder builder, Node nodeRoot )
	{
		super.writeNodeData( builder, nodeRoot );

		// Adds a command for each of the seven settings, named set plus the same three letters
		// used to read it.
		this.mit.addCmd( builder, nodeRoot, "setMIT" );
		this.mxt.addCmd( builder, nodeRoot, "setMXT" );

		this.mih.addCmd( builder, nodeRoot, "setMIH" );
		this.mxh.addCmd( builder, nodeRoot, "setMXH" );

		this.wmp.addCmd( builder, nodeRoot, "setWMP" );
		this.ald.addCmd( builder, nodeRoot, "setALD" );

		this.rcp.addCmd( builder, nodeRoot, "setRCP" );
	}

	@Override
	protected void collectSettings( FlaggedList out )
	{
		super.collectSettings( out );

		// Registers the settings under their bare names, the same names handleRecord matches for
		// them.
		this.mit.addSetCmd( out, "MIT" );
		this.mxt.addSetCmd( out, "MXT" );

		this.mih.addSetCmd( out, "MIH" );
		this.mxh.addSetCmd( out, "MXH" );

		this.wmp.addSetCmd( out, "WMP" );
		this.ald.addSetCmd( out, "ALD" );

		this.rcp.addSetCmd( out, "RCP" );
	}

}
