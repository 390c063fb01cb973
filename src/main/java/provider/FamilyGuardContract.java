package provider;

import android.net.Uri;

/** The family-guard app's (com.coloros.melrelio) provider: its guarder and setting tables. */
public final class FamilyGuardContract {
    public static final String AUTHORITY = "com.coloros.melrelio.provider";
    /** The parents guarding this device. */
    public static final Uri GUARDER_URI = Uri.parse("content://" + AUTHORITY + "/guarder");
    /** Key-value settings, columns guard_key and guard_value. */
    public static final Uri SETTING_URI = Uri.parse("content://" + AUTHORITY + "/setting");

    private FamilyGuardContract() {
    }
}
