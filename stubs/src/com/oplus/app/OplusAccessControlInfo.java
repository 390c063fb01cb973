// Stand-in for the OEM framework class com.oplus.app.OplusAccessControlInfo: the access-control
// state change an observer hears (which app, of which type, now on or off).
package com.oplus.app;

public class OplusAccessControlInfo {
    public String packageName;
    public String type;
    public int userId;
    public boolean enabled;
}
