/*
 * Kinds of web content, from webUrl to webHtml, converted to and from integer codes by EnumUtil.
 */
package app.core.storage;

import app.core.EnumUtil;

public enum WebContentType
{
	webUrl,
	webUrlPath,
	webRawIdContent,
	webHtml;

	public static final WebContentType fromCode(int aCode)
	{
		return EnumUtil.findByCode(WebContentType.values(), aCode);
	}

	// --- instance ---

	public final int getCode()
	{
		return EnumUtil.codeOf(this);
	}

}
