/*
 * Describes a Wi-Fi connect request for the connect screen. It supplies fixed string resource ids
 * for the screen's action, error, icon, title and message, and passes through the stored connect
 * options. It also builds a status line for each connect status, filling "%s" placeholders with a
 * counter or the resolved header text. The header and options are parcelled in that order, and the
 * private Parcel constructor reads them back in the same order.
 */
package app.device.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.text.model.CompositeText;
import app.resources.ids.StringIds;
import app.wifi.connect.WifiConnectActivity.ConnectRequest;
import app.wifi.scan.ScanStateTracker;
import app.wifi.scan.WifiConnector;

public final class StatusMessage
	implements ConnectRequest
{
	/*
		생성자
	*/
	public
	StatusMessage(CompositeText header, WifiConnector.Options details) {
		this.header=header;
		this.details=details;
	}
	
	/*
		처리/값 조사
	*/
	@Override
	public int getActionRes() { return StringIds.kb; }
	@Override
	public int getErrorRes() { return StringIds.jb; }
	
	@Override
	public int getIconRes() { return StringIds.w3; }
	@Override
	public int getTitleRes() { return StringIds.mb; }
	
	@Override
	public int getMessageRes() { return StringIds.lb; }
	
	@Override
	public WifiConnector.Options getConnectOptions() { return details; }
	
	@Override
	public String getHint(Context context) {
		// The hint joins the Gg and B1 strings with no separator.
		return StringUtils.getString(context,StringIds.Gg)+StringUtils.getString(context,StringIds.B1);
	}
	
	@Override
	public String getStatusMessage(Context context, ScanStateTracker scanner, WifiConnector.Options details,
								   int connectStatus) {
		// Stays null for any connectStatus outside 0 to 5, and the method then returns null.
		String message=null;
		int value;
		long chip;
		switch (connectStatus) {
			case 0: message=StringUtils.getString(context,StringIds.Gg); break;
			
			case 1:
				// The scanner timestamp is divided by 1000 and one is added before it is inserted
				// into the text. For example, 4500 becomes 4, which is shown as "5".
				chip=scanner.getTimestamp()/1000;
				value=StringIds.Hg;
				message=StringUtils.replace(StringUtils.getString(context,value),"\\%s",
											StringUtils.longToString(chip+1));
				break;
			case 2:
				value=StringIds.Cg;
				message=StringUtils.getString(context,value); break;
			case 3:
				value=StringIds.Ig;
				message=StringUtils.getString(context,value); break;
			
			case 4:
				value=StringIds.Dg;
				message=StringUtils.replace(StringUtils.getString(context,value),"\\%s",header.resolve(context));
				break;
			case 5:
				// Chooses between two texts depending on whether the scanner is ready, and both
				// get the resolved header inserted.
				value=scanner.isReady()?StringIds.Fg:StringIds.Eg;
				message=StringUtils.replace(StringUtils.getString(context,value),"\\%s",header.resolve(context));
				break;
		}
		
		if (message==null) return null;
		
		// Every non-null status text ends with the B1 string, the same suffix that getHint uses.
		return message+StringUtils.getString(context,StringIds.B1);
	}
	
	/**
	 * Reports every request of this type as secure.
	 */
	@Override
	public boolean isSecure() { return true; }
	
	/*
		Parcelable 지원
	*/
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel data, int flags) {
		CompositeText.writeNullable(data,header);
		WifiConnector.Options.writeOptions(data,details);
	}
	private
	StatusMessage(Parcel data) {
		// Must read in the order writeToParcel writes: the header first, then the options.
		header=CompositeText.readNullable(data);
		details=WifiConnector.Options.fromParcel(data);
	}
	
	public static final
	Parcelable.Creator<StatusMessage> CREATOR=new Parcelable.Creator<StatusMessage>() {
		@Override
		public StatusMessage createFromParcel(Parcel data) { return new StatusMessage(data); }
		@Override
		public StatusMessage[] newArray(int count) { return new StatusMessage[count]; }
	};
	
	/*
		필드들
	*/
	private final
	CompositeText	  header;
	private final
	WifiConnector.Options details;
}
