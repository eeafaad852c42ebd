/*
 * Enumerates QR link types mapped to and from integers through EnumUtil; QrCodeList treats a
 * widget with any of them as a detection code.
 */
package app.briterex.api.types;

import app.core.EnumUtil;

public enum QrType
{
	
	qrtUndefined, qrtProduct, qrtFair, qrtEmployee, qrtFairProduct, qrtUnlockAccount, qrtCoupon, qrtCard, qrtCampaign, qrtInvitation, qrtCompanyInvite;
	
	
	public static final QrType fromValue(int value)
	{
		return EnumUtil.fromIndex(values(), value);
	}
	
	public static final int toValue(QrType type)
	{
		return EnumUtil.toIndex(type);
	}
	
}
