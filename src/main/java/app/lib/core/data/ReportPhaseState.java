package app.lib.core.data;

import app.data.resource.ResourceEntry;

/**
 * Values a screen keeps over its recreation.
 */
public final class ReportPhaseState {

	private ReportPhaseState() {
	}

	/**
	 * Keeps one value as a component of a screen; the value can be replaced later.
	 */
	public static final class Holder<T> implements ResourceEntry {
		private T value;

		private Holder(final T value) {
			this.value = value;
		}

		public static final <T> Holder<T> of(final T value) {
			return new Holder<T>(value);
		}

		public final T get() {
			return this.value;
		}

		public final void set(final T value) {
			this.value = value;
		}
	}
}
