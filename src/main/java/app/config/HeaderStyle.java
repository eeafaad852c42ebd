/*
 * Collects header appearance settings from XML attributes, one attribute per onNode call from an
 * XmlResourceReader. Each recognised attribute is stored as a resource id, a color or a flag. Node
 * starts and unknown attributes leave the state unchanged and return false. Getters expose the
 * values, and two of them substitute built-in resource ids when nothing was read.
 */
package app.config;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.resources.ids.ColorIds;
import app.resources.ids.DimenIds;

public final class HeaderStyle implements ResourceFactory
{
	// region Fields
	private int headerBackArrowIcon = 0;
	private int headerBackArrowPaddingBottom = 0;
	private int headerLogo = 0;
	private int headerLogoPaddingLeft = 0;
	private int headerLogoPaddingVertical = 0;
	/**
	 * In these int fields a zero id means the attribute was never read. getHeaderBtnTextColor and
	 * getHeaderLogoPaddingVertical turn that zero into a default id; the other getters return it
	 * as is.
	 */
	private int headerBtnTextColor = 0;
	/**
	 * Boxed so that null can mean the attribute was not given, which a plain int could not tell
	 * apart from a color value of 0.
	 */
	private Integer headerSeparatorColor = null;
    private boolean statusBarTranslucent = false;
	// endregion

	@SuppressWarnings("WeakerAccess")
    HeaderStyle()
	{
	}

	// region Properties
	@SuppressWarnings("WeakerAccess")
    public final int getHeaderBackArrowIcon() { return headerBackArrowIcon; }
	@SuppressWarnings("WeakerAccess")
    public final int getHeaderBackArrowPaddingBottom() { return headerBackArrowPaddingBottom; }
	/**
	 * Example: with no headerBtnTextColor attribute the field is still 0, so the getter yields
	 * ColorIds.headerButtonText instead.
	 */
	public final int getHeaderBtnTextColor() { return headerBtnTextColor != 0 ? headerBtnTextColor : ColorIds.headerButtonText; }
	public final int getHeaderLogo() { return headerLogo; }
	@SuppressWarnings("WeakerAccess")
    public final int getHeaderLogoPaddingLeft() { return headerLogoPaddingLeft; }
	@SuppressWarnings("WeakerAccess")
    public final int getHeaderLogoPaddingVertical() { return headerLogoPaddingVertical != 0 ? headerLogoPaddingVertical : DimenIds.headerLogoPaddingVertical; }
	@SuppressWarnings("WeakerAccess")
    public final Integer getHeaderSeparatorColor() { return headerSeparatorColor; }
    @SuppressWarnings("WeakerAccess")
    public final boolean isStatusBarTranslucent() { return  statusBarTranslucent; }
	// endregion

    // region ResourceFactory Interface
	@Override
	public final boolean onNode(XmlResourceReader parser, int startIndex)
	{
		// The names are checked in a fixed order and at most one branch runs. The result stays
		// false for node starts and for attribute names not listed here.
		boolean res = false;
		if (parser.isAttributeAt(startIndex))
		{
		    if (parser.isAttributeNamed("headerBackArrowIcon"))
            {
            	headerBackArrowIcon = parser.currentAttribute().getResourceIdOfType(5);
            	res = true;
            }
           	else if (parser.isAttributeNamed("headerBackArrowPaddingBottom"))
		    {
		    	headerBackArrowPaddingBottom = parser.currentAttribute().getResourceIdOfType(4);
		    	res = true;
		    }
		    else if (parser.isAttributeNamed("headerLogo"))
            {
            	headerLogo = parser.currentAttribute().getResourceIdOfType(5);
            	res = true;
            }
		    else if (parser.isAttributeNamed("headerLogoPaddingLeft"))
            {
            	headerLogoPaddingLeft = parser.currentAttribute().getResourceIdOfType(4);
            	res = true;
            }
		    else if (parser.isAttributeNamed("headerLogoPaddingVertical"))
            {
                headerLogoPaddingVertical = parser.currentAttribute().getResourceIdOfType(4);
                res = true;
            }
		    else if (parser.isAttributeNamed("headerBtnTextColor"))
		    {
		    	headerBtnTextColor = parser.currentAttribute().getResourceIdOfType(3);
		    	res = true;
		    }
		    else if (parser.isAttributeNamed("headerSeparatorColor"))
            {
            	// Read as a color value through toColorInt, not as a resource id like the other
            	// attributes.
            	headerSeparatorColor = parser.currentAttribute().toColorInt();
            	res = true;
            }
            else if (parser.isAttributeNamed("statusBarTranslucent"))
            {
                statusBarTranslucent = parser.currentAttribute().toBoolean();
                res = true;
            }
		}
		
		return res;
	}
	// endregion
}
