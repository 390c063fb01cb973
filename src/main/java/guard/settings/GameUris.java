/*
 * Builds the content URI for game_round_supports under the game provider's authority.
 */
package guard.settings;

import android.net.Uri;

import util.AppUtils;

public final class GameUris
{
  public static final Uri gameRoundSupportsUri = Uri.withAppendedPath(Uri.parse("content://".concat(AppUtils.getGameAuthority())), "game_round_supports");
}
