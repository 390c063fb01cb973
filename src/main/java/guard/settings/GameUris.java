package guard.settings;

import android.net.Uri;

import androidx.core.content.ContentHelper;

public final class GameUris
{
  public static final Uri gameRoundSupportsUri = Uri.withAppendedPath(Uri.parse("content://".concat(ContentHelper.getGameAuthority())), "game_round_supports");
}
