/*
 * Queries a wellbeing content provider on the calling thread and returns one of three package
 * lists, chosen by kind: 0 gives a map of the cannot-limit and can-limit lists, 1 gives the
 * minors-mode blacklist, and any other value gives the phone-use-limit whitelist. Each query
 * acquires a client for ActionUris.uri, makes one provider call with an empty extras Bundle and
 * closes the client. Errors become log entries and a null or partial result. Kinds other than 0
 * first require UserStateCheck.isUserUnlocked. As a Function0, invoke takes no arguments and
 * returns Object, so callers must cast the result according to kind.
 */
package app.cache;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import app.apkinfo.Logger;

import wellbeing.limit.ActionUris;
import wellbeing.limit.UserStateCheck;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class WellbeingListLoader implements Function0 {
    public final int kind;
    /**
     * Used only to reach the ContentResolver and for the unlock check.
     */
    public final Context context;

    public WellbeingListLoader(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // Function0
    public final Object invoke() {
        Object result = null;
        switch (this.kind) {
            case 0:
                try {
                    // With an unstable client, a crash of the provider process shows up here as a
                    // RemoteException and does not end this process. A null client, returned when
                    // no provider matches the uri, leaves the result null.
                    ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(ActionUris.uri);
                    if (client != null) {
                        try {
                            // A null reply also leaves the result null.
                            Bundle reply = client.call("METHOD_DISABLED_AND_LIMIT_APP_LIST", null, new Bundle());
                            if (reply != null) {
                                Set<String> keys = reply.keySet();
                                // Each list is added to the map only when AppUtils.isEmpty returns false for
                                // it. If neither list qualifies, the result is null, not an empty
                                // map.
                                HashMap<String, ArrayList<String>> map = null;
                                // The cannot-limit list is read first, and it is the step that
                                // creates the map when its list qualifies.
                                if (keys.contains("EXTRA_CAN_NOT_LIMIT_APP_LIST")) {
                                    ArrayList<String> cannotLimitList = reply.getStringArrayList("EXTRA_CAN_NOT_LIMIT_APP_LIST");
                                    if (!util.AppUtils.isEmpty(cannotLimitList)) {
                                        map = new HashMap<>();
                                        map.put("EXTRA_CAN_NOT_LIMIT_APP_LIST", cannotLimitList);
                                        result = map;
                                    }
                                }
                                if (keys.contains("EXTRA_CAN_LIMIT_APP_LIST")) {
                                    ArrayList<String> canLimitList = reply.getStringArrayList("EXTRA_CAN_LIMIT_APP_LIST");
                                    if (!util.AppUtils.isEmpty(canLimitList)) {
                                        // result and map refer to the same map once it exists, so
                                        // this step reuses the map from the cannot-limit step or
                                        // creates one if that step added nothing. For example, an
                                        // empty cannot-limit list and a three-item can-limit list
                                        // give a map with only the can-limit key.
                                        if (result == null) {
                                            map = new HashMap<>();
                                            result = map;
                                        }
                                        map.put("EXTRA_CAN_LIMIT_APP_LIST", canLimitList);
                                    }
                                }
                            }
                        } finally {
                            // Closing in finally releases the client whether the call succeeds or
                            // throws.
                            client.close();
                        }
                    }
                } catch (RemoteException e) {
                    // Both catches return whatever result held when the exception was thrown,
                    // which is null or the map built so far.
                    Logger.warn("PackageUtil", "getCanNotLimitAndDisabledAppList RemoteException " + e.getMessage());
                } catch (Exception e) {
                    util.StringHelper.logError(e, new StringBuilder("getCanNotLimitAndDisabledAppList "), "PackageUtil");
                }
                return result;
            case 1:
                // Unless UserStateCheck.isUserUnlocked is true, no query is made and the result
                // is null.
                if (!UserStateCheck.isUserUnlocked(context)) {
                    Logger.debug("PackageUtil", "query getMinorsModeBlackList intercepted due to user didn't modified any wellbeing data!");
                } else {
                    try {
                        // Same acquisition as kind 0; the client is closed on the exception path
                        // below and on the normal path after the try.
                        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(ActionUris.uri);
                        if (client != null) {
                            try {
                                Bundle reply = client.call("METHOD_GET_MINORS_MODE_BLACK_LIST", null, new Bundle());
                                if (reply != null) {
                                    ArrayList<String> packages = reply.getStringArrayList("RESULT_PACKAGE_LIST");
                                    // A count of 0 means an explicit empty list. Otherwise the
                                    // list is returned only if AppUtils.isEmpty returns false for it, else
                                    // null. For example, count 0 with no list gives [], while a
                                    // missing count (-1) with no list gives null.
                                    result = reply.getInt("RESULT_PACKAGE_LIST_COUNT", -1) == 0 ? new ArrayList<String>() : !util.AppUtils.isEmpty(packages) ? packages : null;
                                }
                            } catch (Throwable throwable) {
                                // Closes the client before rethrowing. A failure while closing is
                                // attached as a suppressed exception, so the original exception is
                                // the one reported.
                                try {
                                    client.close();
                                } catch (Throwable suppressed) {
                                    throwable.addSuppressed(suppressed);
                                }
                                throw throwable;
                            }
                        }
                        if (client != null) {
                            client.close();
                        }
                    } catch (RemoteException e) {
                        // The outer catches leave result null, because it is assigned only after
                        // the reply has been read.
                        Logger.warn("PackageUtil", "getMinorsModeBlackList RemoteException " + e.getMessage());
                    } catch (Exception e) {
                        util.StringHelper.logError(e, new StringBuilder("getMinorsModeBlackList "), "PackageUtil");
                    }
                    // Logs the outcome, which prints as null when nothing was found or the query
                    // failed.
                    Logger.info("PackageUtil", "getMinorsModeBlackList " + result);
                }
                return result;
            // Any kind other than 0 and 1 lands here. It mirrors kind 1 with the phone-use-limit
            // whitelist method, the same unlock gate and the same count rule.
            default:
                if (!UserStateCheck.isUserUnlocked(context)) {
                    Logger.debug("PackageUtil", "query getPhoneUseLimitWhiteList intercepted due to user didn't modified any wellbeing data!");
                } else {
                    try {
                        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(ActionUris.uri);
                        if (client != null) {
                            try {
                                Bundle reply = client.call("METHOD_GET_PHONE_USE_LIMIT_WHITE_LIST", null, new Bundle());
                                if (reply != null) {
                                    ArrayList<String> packages = reply.getStringArrayList("RESULT_PACKAGE_LIST");
                                    result = reply.getInt("RESULT_PACKAGE_LIST_COUNT", -1) == 0 ? new ArrayList<String>() : !util.AppUtils.isEmpty(packages) ? packages : null;
                                }
                            } catch (Throwable throwable) {
                                try {
                                    client.close();
                                } catch (Throwable suppressed) {
                                    throwable.addSuppressed(suppressed);
                                }
                                throw throwable;
                            }
                        }
                        if (client != null) {
                            client.close();
                        }
                    } catch (RemoteException e) {
                        Logger.warn("PackageUtil", "getPhoneUseLimitWhiteList RemoteException " + e.getMessage());
                    } catch (Exception e) {
                        util.StringHelper.logError(e, new StringBuilder("getPhoneUseLimitWhiteList "), "PackageUtil");
                    }
                    Logger.info("PackageUtil", "getPhoneUseLimitWhiteList " + result);
                }
                return result;
        }
    }
}
