/*
 * Builds Typeface objects three ways: from font files opened through content URIs, from a parsed
 * font-family resource, or from a single font resource. Style flags map bit 1 to weight 700 and
 * bit 2 to italic. Non-null results of the family and single-resource paths go into a shared cache
 * keyed by resource package, id and style, except a system font returned early. getCachedTypeface
 * reads that cache back. Family loading also reports to a ResourcesCompat.FontCallback, directly
 * or through CallbackWrapper for provider fetches.
 */
package graphics;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat;

import collection.MemoryCache;
import fontprovider.FontProvider;
import fontres.FontResourcesParser;
import fontres.ResourcesCompat;

import java.io.IOException;

@SuppressLint("NewApi")
public final class TypefaceCompat {

    public static final int NONE = 0;
    private static final TypefaceCompatImpl IMPL = new TypefaceCompatImpl();
    /**
     * Shared by every caller and created with 16 as its size argument; it is filled only by
     * createFromFamilies and createFromResourceFile.
     */
    private static final MemoryCache<String, Typeface> typefaceCache = new MemoryCache<String, Typeface>(16);


    /**
     * Returns null when no font could be opened or when building the family or typeface throws;
     * nothing is cached here. Example: style 3 sets both bits, giving weight 700 italic, while
     * style 0 gives weight 400 upright.
     */
    public static final Typeface createFromFontInfo(Context context, FontsContractCompat.FontInfo[] fonts, int style) {
        IMPL.getClass();
        ContentResolver resolver = context.getContentResolver();

        try {
            FontFamily.Builder familyBuilder = null;

            for (FontsContractCompat.FontInfo font : fonts) {
                try {
                    // A null descriptor or an IOException skips only this font; the remaining
                    // fonts are still tried.
                    ParcelFileDescriptor descriptor = resolver.openFileDescriptor(font.getUri(), "r", null);
                    if (descriptor == null) {
                        continue;
                    }
                    try {
                        Font newFont = new Font.Builder(descriptor)
                            .setWeight(font.getWeight())
                            .setSlant(font.isItalic() ? 1 : 0)
                            .setTtcIndex(font.getTtcIndex())
                            .build();

                        // The first usable font creates the family builder and later fonts are
                        // added to it, so font order decides which font seeds the family.
                        if (familyBuilder == null) {
                            familyBuilder = new FontFamily.Builder(newFont);
                        } else {
                            familyBuilder.addFont(newFont);
                        }
                    } catch (Throwable error) {
                        // Closes the descriptor before rethrowing and attaches any close failure
                        // as suppressed. A rethrown IOException only skips this font; any other
                        // exception reaches the outer catch and the method returns null.
                        try {
                            descriptor.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    descriptor.close();
                } catch (IOException ignored) {
                }
            }

            if (familyBuilder == null) {
                return null;
            } else {
                int weight = (style & 1) != 0 ? 700 : 400;
                boolean italic = (style & 2) != 0;
                FontStyle fontStyle = new FontStyle(weight, italic? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
                return (new Typeface.CustomFallbackBuilder(familyBuilder.build())).setStyle(fontStyle).build();
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * family must be a ProviderEntry or a FontFamilyFilesEntry; any other type fails the cast in
     * the files branch with ClassCastException.
     */
    public static final Typeface createFromFamilies(
        Context context,
        FontResourcesParser.FamilyEntry family,
        Resources resources,
        int id, int style,
        ResourcesCompat.FontCallback fontCallback) {

        Typeface typeface;
        if (family instanceof FontResourcesParser.ProviderEntry) {
            FontResourcesParser.ProviderEntry providerFamily = (FontResourcesParser.ProviderEntry) family;
            String systemFontFamily = providerFamily.getSystemFontFamily();
            typeface = null;
            // A non-empty system family name is tried first. If it resolves, the callback fires
            // synchronously and the method returns before the cache step, so that typeface is
            // never cached.
            if (systemFontFamily != null) {
                boolean hasSystemFamily = !systemFontFamily.isEmpty();
                if (hasSystemFamily) {
                    Typeface systemTypeface = Typeface.create(systemFontFamily, 0);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                    // Only use the system family when it resolves to something other than the default
                    if (systemTypeface != null && !systemTypeface.equals(defaultTypeface)) {
                        typeface = systemTypeface;
                    }
                }
            }

            if (typeface != null) {
                fontCallback.onTypefaceLoaded(typeface);
                return typeface;
            }

            // Fetch strategy 0 selects a blocking request. The timeout and a main-looper Handler
            // go to FontProvider together with CallbackWrapper, which forwards the result to
            // onTypefaceLoadedAsync.
            boolean isBlockingFetch = providerFamily.getFetchStrategy() == 0;

            int timeout = providerFamily.getTimeout();
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            CallbackWrapper cb = new CallbackWrapper(fontCallback);
            typeface = FontProvider.requestFont(context,
                providerFamily.getRequest(),
                style,
                isBlockingFetch,
                timeout,
                handler,
                cb);
        } else {

            FontResourcesParser.FontFamilyFilesEntry filesFamily = (FontResourcesParser.FontFamilyFilesEntry) family;
            IMPL.getClass();

            typeface = null;
            try {
                FontFamily.Builder fontFamilyBuilder;
                Font font;
                int resourceId;
                fontFamilyBuilder = null;

                // Loads each file from resources with its weight, slant, collection index and
                // variation settings; an IOException drops only that file.
                for (FontResourcesParser.FontFileEntry fontFile : filesFamily.getFiles()) {
                    try {
                        resourceId = fontFile.getResourceId();
                        font = (new Font.Builder(resources, resourceId))
                            .setWeight(fontFile.getWeight())
                            .setSlant(fontFile.isItalic() ? 1 : 0)
                            .setTtcIndex(fontFile.getTtcIndex())
                            .setFontVariationSettings(fontFile.getVariationSettings()).build();

                        if (fontFamilyBuilder == null) {
                            fontFamilyBuilder = new FontFamily.Builder(font);
                        } else {
                            fontFamilyBuilder.addFont(font);
                        }
                    } catch (IOException ignored) {
                    }
                }

                if (fontFamilyBuilder != null) {
                    int weight = (style & 1) != 0 ? 700 : 400;
                    boolean italic = (style & 2) != 0;
                    FontStyle fontStyle = new FontStyle(weight, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
                    FontFamily fontFamily = fontFamilyBuilder.build();
                    Typeface.CustomFallbackBuilder fbf = new Typeface.CustomFallbackBuilder(fontFamily);

                    typeface = fbf.setStyle(fontStyle).build();
                }
            } catch (Exception ignored) {
                typeface = null;
            }


            // The files path reports synchronously: onTypefaceLoaded with the result, or
            // onFontRetrievalFailed when nothing could be built. The provider path leaves
            // reporting to FontProvider and CallbackWrapper.
            if (typeface != null) {
                fontCallback.onTypefaceLoaded(typeface);
            } else {
                fontCallback.onFontRetrievalFailed();
            }
        }

        // Caches under the same key that getCachedTypeface builds, so a later lookup with the same
        // resources package, id and style finds this instance.
        if (typeface != null) {
            typefaceCache.put(createCacheId(resources, id, style), typeface);
        }

        return typeface;
    }

    /**
     * Uses the style stored in the font resource itself; the style argument only forms the cache
     * key. Any exception yields null and nothing is cached.
     */
    public static Typeface createFromResourceFile(Resources resources, int id,int style) {
        IMPL.getClass();

        Typeface typeface;
        try {
            Font font = (new Font.Builder(resources, id)).build();
            FontFamily family = (new FontFamily.Builder(font)).build();
            typeface = new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception ignored) {
           typeface = null;
        }

        if (typeface != null) {
            typefaceCache.put(createCacheId(resources, id, style), typeface);
        }

        return typeface;
    }

    // Cache key: "<package>-<resource id>-<style>"
    private static String createCacheId(Resources resources, int id, int style) {
        // getResourcePackageName throws Resources.NotFoundException for an id it cannot resolve,
        // so each cache put and lookup needs a valid resource id.
        return resources.getResourcePackageName(id) + '-' + id + '-' + style;
    }

    /**
     * Builds the key from resources, id and style, so only a typeface stored with those same three
     * values is found.
     */
    public static Typeface getCachedTypeface(Resources resources, int id, int style) {
        return typefaceCache.get(createCacheId(resources, id, style));
    }

    /**
     * Adapts a FontCallback to FontProvider's result callback; when the callback is null,
     * onTypefaceResult does nothing.
     */
    public static final class CallbackWrapper extends FontProvider.ResultCallback {

        private ResourcesCompat.FontCallback callback;

        @Override
        public void onTypefaceResult(Typeface typeface) {
            ResourcesCompat.FontCallback call = callback;
            if (call != null) {
                call.onTypefaceLoadedAsync(typeface);
            }
        }

        public CallbackWrapper(ResourcesCompat.FontCallback callback) {
            super();
            this.callback = callback;
        }
    }
}
