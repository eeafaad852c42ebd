/*
 * Exposes a layout resource id as a static constant.
 */
package app.resources;

public final class ResourceIdsA
{
	public static final int	resourceId	= R.layout.fragment_nav_drawer;
}
