package app.data.core.model;

/**
 * Null tests over several values at once.
 */
public final class NullChecks {

	private NullChecks() {
	}

	/**
	 * True when at least one of values is not null; false for none or only nulls.
	 */
	public static final boolean anyNonNull(final Object... values) {
		if (values != null) {
			for (final Object value : values) {
				if (value != null) {
					return true;
				}
			}
		}
		return false;
	}
}
