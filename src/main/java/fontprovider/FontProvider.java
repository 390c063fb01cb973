package fontprovider;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/**
 * Fetches a font from a font provider app.
 */
public final class FontProvider {

    /**
     * Asks the provider for the font of the request. A blocking fetch returns the typeface (or
     * null); otherwise the result comes later. Either way a retrieved typeface is also handed to
     * the callback through the handler.
     */
    public static Typeface requestFont(Context context, FontRequest request, int style, boolean isBlockingFetch,
            int timeout, Handler handler, final ResultCallback callback) {
        return FontsContractCompat.requestFont(context, request, style, isBlockingFetch, timeout, handler,
                new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        callback.onTypefaceResult(typeface);
                    }
                });
    }

    /** Receives the typeface a request retrieved. */
    public abstract static class ResultCallback {

        public abstract void onTypefaceResult(Typeface typeface);
    }
}
