/*
 * Holder for three public final values, with equality by ObjectsCompat.equals on each position and
 * a hash that XORs the three element hashes.
 */
package app.data.model;

import androidx.core.util.ObjectsCompat;

public final class Triple<F, S, T> {

	public final F first;

	public final S second;

	public final T third;

	public Triple(F f, S s, T t) {
		super();
		this.first = f;
		this.second = s;
		this.third = t;
	}

	/* OVERRIDES */
	@Override
	public final boolean equals(final Object obj) {
		if (!(obj instanceof Triple<?, ?, ?>)) {
			return false;
		}
		final Triple<?, ?, ?> o = (Triple<?, ?, ?>) obj;
		return ObjectsCompat.equals(o.first, first) && ObjectsCompat.equals(o.second, second) && ObjectsCompat.equals(o.third, third);
	}

	@Override
	public final int hashCode() {
		// Null elements hash to 0. XOR ignores order, so (a, b, c) and (b, a, c) share a hash.
		return ((first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode())) ^ (third == null ? 0 : third.hashCode());
	}

	@Override
	public final String toString() {
		// Values are separated by spaces inside braces after the simple name; for example, 1, "x"
		// and null give {1 x null}.
		return ClassNames.simpleName(this) + "{" + String.valueOf(first) + " " + String.valueOf(second) + " " + String.valueOf(third) + "}";
	}
}
