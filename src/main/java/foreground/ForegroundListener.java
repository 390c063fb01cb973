package foreground;

import java.util.ArrayList;

/**
 * Hears the packages that came to the front and those that left it, in one app switch.
 */
public interface ForegroundListener {
    void onForegroundActivityChange(ArrayList<String> toForeground, ArrayList<String> toBackground);
}
