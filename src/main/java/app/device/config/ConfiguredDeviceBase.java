/*
 * Holds device readings parsed from XML attribute names such as getCCT, getRCP or getBAT, and
 * writes a few of them back as set commands. applyAttribute tries the base class first, then the
 * required-node matcher bound to adminInfos, then its own names. handleElement likewise falls back
 * to the boolean matcher. writeNodeData appends the filter, white-balance and SDB commands after
 * the base class output, and the two white-balance commands are keyed by the current hnuMode.
 */
package app.device.config;

import org.w3c.dom.Node;

import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.ArrayUtils;
import app.core.StringUtils;
import app.device.config.setting.IntSetting;
import app.device.message.WhiteBalanceState;
import app.device.model.FilterType.FilterTypeHolder;
import app.device.model.HardnessType;
import app.device.model.HeatingType;
import app.device.model.ValveState;
import app.water.setup.NodeMatchers;

public abstract class ConfiguredDeviceBase <GeneralData extends DeviceStatus<?>, AdminInfos extends NetworkSettings> 
		extends DeviceEntry<GeneralData>
	{
	/**
	 * ======================================================================
	 * internal Data
	 * ======================================================================  
	 */
	
	protected HeatingType cct = HeatingType.rtUnknown;
	
	protected ValveState vlvState = ValveState.vbUnknown;
	
	/**
	 * Two numbers from one getRCP value. For example, "12 (34L)" splits on the space into "12" and
	 * "(34L)", and removing the brackets and the L gives 12 and 34.
	 */
	protected int rcpFirst = 0, rcpSecond = 0;
	
	protected int fc = 0;
	protected final FilterTypeHolder fmoStatus = new FilterTypeHolder(this, null);
	
	protected HardnessType hnuMode = HardnessType.whtUnkown;
	protected final WhiteBalanceState rawData = new WhiteBalanceState(this);
	protected final WhiteBalanceState mixData = new WhiteBalanceState(this);
	
	protected int lwg = 0;
	
	protected final IntSetting sdb = new IntSetting(this, 0);
	protected int bar = 0;
	protected double battery = 0.0;
	
	protected final AdminInfos adminInfos;
	
	protected ConfiguredDeviceBase(GeneralData _sessionData, AdminInfos _adminInfos) 
		{
		super(_sessionData);  
		adminInfos = _adminInfos;
		}
	
	@Override
	protected final boolean applyAttribute(Node parent, String cType, String cData)
		{
		// Each stage returns as soon as one claims the attribute, so a name the base class handles
		// never reaches the checks below.
		if(super.applyAttribute(parent, cType, cData))
			return(true);
		if(NodeMatchers.matchesRequired(parent, cType, cData, adminInfos))
			return(true);
		// Names compare case-insensitively, and any name not listed returns false so the caller
		// can try elsewhere.
		if(cType.equalsIgnoreCase("getCCT"))
	    	{
	    	cct = HeatingType.parseCode(cData);
	    	}
		else
		if(cType.equalsIgnoreCase("getVLV"))
	    	{
	    	vlvState = ValveState.fromCode(StringUtils.toInt(cData));
	    	}
		else
		if(cType.equalsIgnoreCase("getRCP"))
	    	{
			final String[] parts = StringUtils.split(cData, " ");
	    	rcpFirst = StringUtils.toInt(ArrayUtils.getObjectOrNull(parts, 0));
	    	rcpSecond = StringUtils.toInt(StringUtils.replacePairs(ArrayUtils.getObjectOrNull(parts, 1), "(", "", ")", "", "L", ""));
			}
		else
		if(cType.equalsIgnoreCase("getFMO"))
			{
			fmoStatus.loadValue(cData);
			// The fc counter comes from the parent node's fc attribute, with 0 passed as the
			// default.
			fc = XmlUtils.getInt(parent, "fc", 0);
			}
		else
		if(cType.equalsIgnoreCase("getHNU"))
            {
		    hnuMode = HardnessType.fromCode(StringUtils.toInt(cData));
            }
		else
		if(cType.equalsIgnoreCase("getRAW"))
			{
			rawData.parseSettings(cData);
			}
		else
		if(cType.equalsIgnoreCase("getMIX"))
			{
			mixData.parseSettings(cData);
			}
		else
		if(cType.equalsIgnoreCase("getLWG"))
	    	{
	    	lwg = StringUtils.toInt(cData);
	    	}
		else
		if(cType.equalsIgnoreCase("getSDB"))
	    	{
	    	sdb.loadValue(XmlUtils.stripUnitSuffix(cData)); 
	    	}
		else
		if(cType.equalsIgnoreCase("getBAR"))
	    	{
	    	bar = XmlUtils.parseMbar(cData);
	    	}
		else
		if(cType.equalsIgnoreCase("getBAT"))
	    	{
	    	battery = XmlUtils.parseLeadingDouble(cData);
	    	}
		else
			return(false);
		return(true);
		}
	
	@Override
	protected final boolean handleElement(boolean bDominant, String cType, Node parent)
		{
		if(super.handleElement(bDominant, cType, parent))
			return(true);
		return(NodeMatchers.matchesBoolean(bDominant, cType, parent, adminInfos));
		}	
	
	@Override
	protected final void writeNodeData(XmlRequestBuilder cmdXml, Node parent)
		{
		super.writeNodeData(cmdXml, parent);
		
		fmoStatus.addCmd(cmdXml, parent, "setFMO"); 
		// Raw and mixed white-balance data use the short and the full hnuMode name respectively,
		// so both depend on the hnuMode last read from getHNU.
		rawData.dispatch(cmdXml, parent, hnuMode.getShortName(), hnuMode);
		mixData.dispatch(cmdXml, parent, hnuMode.getName(), hnuMode);
		sdb.addCmd(cmdXml, parent, "setSDB");	
		}
	}
