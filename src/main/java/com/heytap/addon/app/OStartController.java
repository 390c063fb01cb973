package com.heytap.addon.app;

/**
 * Caller-side prevent-indulge controller: told when an app on the prevent-indulge list is started.
 */
public interface OStartController {

    void onPreventIndulgeActivity(String packageName);
}
