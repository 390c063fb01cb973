package u4;

import kotlin.jvm.functions.Function0;

public final class d_2 extends i_2 {
	/**
	 * Each call builds a new h_2 around the given initializer.
	 */
	public static c_2 b(final Function0 initializer) {
		return new h_2<>(initializer);
	}
}
