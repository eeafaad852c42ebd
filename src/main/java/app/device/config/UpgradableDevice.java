/*
 * Report screen that creates its upgrade toggle only when getUpgradeHelper is first called. It
 * writes the setUPG command after the superclass data, and only if that helper was ever requested.
 */
package app.device.config;

import app.chart.model.AbstractReportScreen;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.device.config.setting.ToggleSetting;

import org.w3c.dom.Node;

public abstract class UpgradableDevice
<GeneralData extends DeviceStatus<?>,
 SelfLearningPhase extends ScheduleSettings>
extends AbstractReportScreen<GeneralData, SelfLearningPhase> 
{
	private ToggleSetting upg = null;
	protected UpgradableDevice(
			GeneralData info,
			SelfLearningPhase selfLearningSettings,
			boolean isPasswordProtected) {
		super(info, selfLearningSettings, isPasswordProtected);
	}
	protected final ToggleSetting getUpgradeHelper() {
		if(this.upg == null) this.upg = new ToggleSetting(this);
		return this.upg;
	}
	@Override
	protected final void writeNodeData(XmlRequestBuilder req, Node n) {
		super.writeNodeData(req, n);
		// A null helper means it was never requested, so no upgrade command is sent.
		if(this.upg != null)
			this.upg.addCmdOpt(req, n, "setUPG", true);
    }
}
