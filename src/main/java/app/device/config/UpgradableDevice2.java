package app.device.config;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.chart.model.SettingFormats.BaseSettings;
import app.device.config.setting.ToggleSetting;

/**
 * Adds an optional upgrade toggle to a settings object. The toggle is created only when getUpgrade
 * is first called. writeNodeData emits the "setUPG" command only if that has happened, so a device
 * that never touched the toggle sends no upgrade command.
 */
public abstract class UpgradableDevice2<GeneralData extends DeviceStatus<?>> 
	extends BaseSettings<GeneralData> {
	/*
		확장 필드들
	*/
	private ToggleSetting upgrade=null;
	
	protected final ToggleSetting getUpgrade() {
		if (upgrade==null) upgrade=new ToggleSetting(this);
		return upgrade;
	}
	
	/*
		생성자
	*/
	protected UpgradableDevice2(GeneralData owner) { super(owner); }
	
	@Override
	protected final void writeNodeData(XmlRequestBuilder out, Node user) {
		super.writeNodeData(out,user);
		// The null check skips the command entirely when the toggle was never requested.
		if (upgrade!=null) upgrade.addCmdOpt(out,user,"setUPG",true);
	}
}
