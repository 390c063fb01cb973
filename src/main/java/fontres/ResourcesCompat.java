package fontres;

import android.graphics.Typeface;

/**
 * Font loading from resources.
 */
public final class ResourcesCompat {

    /** Told how loading a font went: loaded now, loaded later (async), or failed. */
    public interface FontCallback {

        void onTypefaceLoaded(Typeface typeface);

        void onTypefaceLoadedAsync(Typeface typeface);

        void onFontRetrievalFailed();
    }
}
