package app.initializer;

import android.content.Context;

import androidx.work.impl.a0_2;

import java.util.List;

public interface ComponentInitializer<T> {
    a0_2 createInitializer(Context context);

    /**
     * Returns the initializer classes that this one lists as its dependencies.
     */
    List<Class<? extends ComponentInitializer<?>>> getDependencies();
}
