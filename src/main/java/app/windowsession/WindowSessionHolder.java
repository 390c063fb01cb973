package app.windowsession;

import android.view.IWindowSession;

import proxy.ServiceProxy;

/**
 * Typed holder for IWindowSession. It adds no members beyond ServiceProxy.
 */
public final class WindowSessionHolder extends ServiceProxy<IWindowSession> {
}
