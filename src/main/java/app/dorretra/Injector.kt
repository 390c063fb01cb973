package app.dorretra

import app.service.ServiceSupplier

/** A service built on first use by ServiceSupplier; any kind it does not list gives a HandlerScheduler. */
@Suppress("UNCHECKED_CAST")
internal fun <T> injector(): Lazy<T> = lazy(ServiceSupplier(-1)) as Lazy<T>
