/*
 * Startup initializer contract: builds a WorkManagerImpl from a Context and names the initializer
 * classes it depends on.
 */
package app.initializer;

import android.content.Context;

import androidx.work.impl.WorkManagerImpl;

import java.util.List;

public interface ComponentInitializer<T> {
    WorkManagerImpl createInitializer(Context context);

    List<Class<? extends ComponentInitializer<?>>> getDependencies();
}
