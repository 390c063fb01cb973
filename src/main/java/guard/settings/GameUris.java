package guard.settings;

import android.net.Uri;

import androidx.core.content.c_2;

public final class GameUris
{
  public static final Uri gameRoundSupportsUri = Uri.withAppendedPath(Uri.parse("content://".concat(c_2.getGameAuthority())), "game_round_supports");
}
