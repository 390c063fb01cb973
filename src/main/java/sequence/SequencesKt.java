/*
 * Java helpers over Kotlin sequences: one wraps an iterator as a sequence that can be walked once,
 * one drops null elements, one defers sequence generation to the Kotlin library, and one gathers a
 * sequence into a List.
 */
package sequence;

import app.usage.UsageSettingsLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;

public final class SequencesKt {
    public static Sequence asSequence(Iterator iterator) {
        Sequence seq = () -> iterator;
        // A new lambda is never a ConstrainedOnceSequence, so the wrapper always applies, and a
        // second iterator() call throws rather than reusing the spent iterator.
        return !(seq instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(seq) : seq;
    }

    public static FilteringSequence filterNotNull(Sequence sequence) {
        // With sendWhen false, FilteringSequence keeps elements whose predicate is false, so only
        // null elements are dropped.
        return new FilteringSequence(sequence, false, (Function1<Object, Boolean>) o -> o == null);
    }

    public static Sequence generateSequence(UsageSettingsLoader usageSettingsLoader) {
        return kotlin.sequences.SequencesKt.generateSequence(usageSettingsLoader);
    }

    /**
     * The iterator is walked once. Zero or one element returns EmptyList or listOf(next). Only
     * two or more elements build a new ArrayList.
     */
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        // Only reached with at least two elements; the first one, already read, goes in before the
        // rest.
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
