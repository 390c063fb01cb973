/*
 * Audio-focus listener whose callback does nothing, so every focus change is dropped.
 */
package app.limit;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
    }
}
