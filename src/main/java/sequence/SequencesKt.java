package sequence;

import app.usage.UsageSettingsLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sequence.a_2;
import sequence.d_2;
import sequence.e_2;
import sequence.f_2;
import sequence.i_2;
import sequence.j_2;
import sequence.n_2;
import sequence.o_2;
import sequence.p_2;

public final class SequencesKt extends o_2 {
    public static f_2 asSequence(Iterator iterator) {
        f_2 seq = new i_2(iterator);
        return !(seq instanceof a_2) ? new a_2<>(seq) : seq;
    }

    public static d_2 filterNotNull(p_2 sequence) {
        return new d_2(sequence, n_2.d);
    }

    public static f_2 generateSequence(UsageSettingsLoader usageSettingsLoader) {
        f_2 seq = new e_2<>(usageSettingsLoader, new j_2(usageSettingsLoader));
        return !(seq instanceof a_2) ? new a_2<>(seq) : seq;
    }

    /**
     * The iterator is walked once. Zero or one element returns v4.s_2.d or v4.l_2.p(next). Only
     * two or more elements build a new ArrayList.
     */
    public static List toList(f_2 sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return v4.s_2.d;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return v4.l_2.p(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
