/*
 * Base for iterators whose subclass produces elements lazily in computeNext, calling setNextValue
 * to offer one or setDone to end. hasNext and next call computeNext only when nothing is cached,
 * and one element is held between them.
 */
package util.collect

abstract class StateIterator<T> : Iterator<T> {
    private var state: State = State.NOT_READY
    private var nextValue: T? = null

    override fun hasNext(): Boolean {
        return when (state) {
            State.DONE -> false
            State.READY -> true
            // Once computeNext has thrown, every later hasNext throws instead of retrying.
            State.FAILED -> throw IllegalArgumentException("hasNext called when the iterator is in the FAILED state.")
            else -> {
                // computeNext 抛出异常时保持 FAILED 状态
                state = State.FAILED
                computeNext()
                state == State.READY
            }
        }
    }

    protected abstract fun computeNext()

    protected fun setNextValue(value: T) {
        nextValue = value
        state = State.READY
    }

    protected fun setDone() {
        state = State.DONE
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (state == State.READY) {
            state = State.NOT_READY
            return nextValue as T
        } else if (state != State.DONE) {
            // Lets next work without a prior hasNext by computing here.
            state = State.FAILED
            computeNext()
            if (state == State.READY) {
                state = State.NOT_READY
                return nextValue as T
            }
        }
        // Reached after DONE, or when computeNext set neither a value nor done.
        throw NoSuchElementException()
    }

    private enum class State { READY, NOT_READY, DONE, FAILED }
}
