package app.resources;

public final class ResourceIdsB
{
	/**
	 * Holds the package_name string id as a static constant.
	 */
	public static final int	resourceId	= R.string.package_name;
}
