package u4;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class d_2 {
	/**
	 * Each call builds a new synchronized lazy around the given initializer.
	 */
	public static Lazy b(final Function0 initializer) {
		return LazyKt.lazy(initializer);
	}
}
