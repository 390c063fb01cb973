/*
 * Blends an ARGB foreground over an ARGB background using integer alpha compositing, one channel
 * at a time.
 */
package graphics;

import android.graphics.Color;

public final class ColorUtils {

    public static final int NONE;

    static {
        NONE = 0;
        new ThreadLocal<double[]>();
    }

    public static int compositeColors(int foreground, int background) {
        int bgA = Color.alpha(background);
        int fgA = Color.alpha(foreground);
        // Computes the combined alpha; for example, foreground alpha 128 over an opaque background
        // gives 255 - 127 * 0 / 255 = 255.
        int a = 255 - (255 - fgA) * (255 - bgA) / 255;
        int r = blendChannel(Color.red(foreground), fgA, Color.red(background), bgA, a);
        int g = blendChannel(Color.green(foreground), fgA, Color.green(background), bgA, a);
        int b = blendChannel(Color.blue(foreground), fgA, Color.blue(background), bgA, a);

        return Color.argb(a, r, g, b);
    }

    /**
     * Both colors fully transparent make a = 0, so the channel becomes 0 instead of dividing by
     * zero. Example: red 255 at alpha 128 over red 0 at alpha 255 with a = 255 gives 255*255*128 /
     * (255*255) = 128. Integer division truncates.
     */
    private static int blendChannel(int fg, int fgAlpha, int bg, int bgAlpha, int a) {
        int result;
        if (a == 0) {
            result = 0;
        } else {
            result = (fg * 255 * fgAlpha + bg * bgAlpha * (255 - fgAlpha)) / (a * 255);
        }

        return result;
    }
}
