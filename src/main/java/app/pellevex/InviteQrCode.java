/*
 * Keeps two lazily created invite QR records, one for company invites and one for employee
 * invites, each backed by its own cached file through BriteRexBase. Creating a record loads its
 * stored sco and v values, and loadFromNode replaces both from a received node and saves at once.
 */
package app.pellevex;

import android.content.Context;

import app.data.model.XmlUtil;
import app.briterex.BriteRexBase;

import org.w3c.dom.Node;

public final class InviteQrCode extends BriteRexBase
{
	
	private static InviteQrCode employeeInstance;
	private static InviteQrCode companyInstance;
	
	
	
	
	private InviteQrCode(Context ctx, String fileName)
	{
		super(ctx, fileName);
	}
	
	public static final InviteQrCode companyInvite(Context context)
	{
		// Once the instance exists, the context passed on later calls is not used.
		if (companyInstance == null)
			companyInstance = new InviteQrCode(context, "compInvite.qr");
		return companyInstance;
	}
	
	public static final InviteQrCode employeeInvite(Context context)
	{
		if (employeeInstance == null)
			employeeInstance = new InviteQrCode(context, "employee.qr");
		return employeeInstance;
	}
	
	
	
	
	public final String getValue()
	{
		return value;
	}
	
	public final String getScoCode()
	{
		return scoCode;
	}
	
	
	
	
	public final void loadFromNode(Context context, Node node)
	{
		scoCode = XmlUtil.getString(node, "sco");
		value = XmlUtil.getString(node, "v");
		save(context);
	}
	
	
}
