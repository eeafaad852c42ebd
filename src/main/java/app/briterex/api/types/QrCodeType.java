/*
 * Enumerates QR code kinds; fromValue picks the constant at that position in values(), so
 * reordering the constants changes what each number means.
 */
package app.briterex.api.types;

import app.core.EnumUtil;

public enum QrCodeType
{
	
	qctUnknown, qctDefault, qctTimeLimited, qctSalesRepresentative, qctTimeLimitedWithTestPointsOnly, qctUnlockQrCodeForSalesRepresentative, qctUnlockQrCodeForUser;
	
	public static final QrCodeType fromValue(int value)
	{
		return EnumUtil.fromIndex(values(), value);
	}
	
	public static final int toValue(QrCodeType type)
	{
		return EnumUtil.toIndex(type);
	}
	
}
