@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl

// BaseContinuationImpl and ContinuationImpl are internal to the standard library, hence the file-level suppression.
fun <R, T> create(receiver: R, completion: Continuation<T>, block: suspend R.() -> T): Continuation<Unit> =
	(block as BaseContinuationImpl).create(receiver, completion)

/**
 * Only ContinuationImpl has intercepted(); any other continuation is returned unchanged and
 * resumes without interception.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercept(): Continuation<T> =
	((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this
