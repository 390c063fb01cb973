package fontres;

import androidx.core.provider.FontRequest;

import java.util.List;

/**
 * The font families a font resource declares: either a request to a font provider, or font files
 * of the app.
 */
public final class FontResourcesParser {

    public interface FamilyEntry {
    }

    /** A family fetched from a font provider, or taken from a named system family. */
    public static final class ProviderEntry implements FamilyEntry {
        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeout;
        private final String systemFontFamily;

        public ProviderEntry(FontRequest request, int fetchStrategy, int timeout, String systemFontFamily) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
            this.systemFontFamily = systemFontFamily;
        }

        public FontRequest getRequest() {
            return request;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getSystemFontFamily() {
            return systemFontFamily;
        }
    }

    /** A family made of font files in the app's resources. */
    public static final class FontFamilyFilesEntry implements FamilyEntry {
        private final List<FontFileEntry> files;

        public FontFamilyFilesEntry(List<FontFileEntry> files) {
            this.files = files;
        }

        public List<FontFileEntry> getFiles() {
            return files;
        }
    }

    /** One font file resource and how to use it. */
    public static final class FontFileEntry {
        private final int resourceId;
        private final int weight;
        private final boolean italic;
        private final int ttcIndex;
        private final String variationSettings;

        public FontFileEntry(int resourceId, int weight, boolean italic, int ttcIndex, String variationSettings) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
            this.variationSettings = variationSettings;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public String getVariationSettings() {
            return variationSettings;
        }
    }
}
