package text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringUtil {

    /** The non-empty pieces of text between separators; none for null or empty text. */
    public static List<String> split(String text, String separator) {
        List<String> pieces = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return pieces;
        }
        for (String piece : text.split(Pattern.quote(separator))) {
            if (!piece.isEmpty()) {
                pieces.add(piece);
            }
        }
        return pieces;
    }
}
