package app.resources;

public final class ResourceIdsB
{
	/**
	 * Holds the push config XML id as a static constant.
	 */
	public static final int	resourceId	= R.xml.push_config;
}
