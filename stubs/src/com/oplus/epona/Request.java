// Stand-in for the OEM IPC SDK class com.oplus.epona.Request: a call of an action on a named
// component, from a caller package, with its arguments.
package com.oplus.epona;

import android.os.Bundle;

public class Request {
    private final String componentName;
    private final String actionName;
    private final String callerPackageName;
    private final Bundle bundle;

    public Request(String componentName, String actionName, String callerPackageName, Bundle bundle) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.callerPackageName = callerPackageName;
        this.bundle = bundle;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "Request{" + callerPackageName + " -> " + componentName + "#" + actionName + "}";
    }
}
