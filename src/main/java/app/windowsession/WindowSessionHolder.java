package app.windowsession;

import android.view.IWindowSession;

import systemservice.SystemServiceHolder;

/**
 * Typed holder for IWindowSession. It adds no members beyond SystemServiceHolder.
 */
public final class WindowSessionHolder extends SystemServiceHolder<IWindowSession> {
}
