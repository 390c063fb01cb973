/*
 * Fetches drawables by resource id through AppCompat's shared ResourceManagerInternal instance.
 * The lookup uses none of this class's own fields.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

/**
 * Loads drawables through the AppCompat resource manager.
 */
@SuppressLint("RestrictedAPI")
public final class DrawableHelper {
    public static final int DEF_ON_ERROR_VIEW_MODE = 0;

    private static final Object lock = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Delegates to the process-wide instance returned by get(), passing the caller's context
        // so the resource is resolved against that context's theme and configuration.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

}
