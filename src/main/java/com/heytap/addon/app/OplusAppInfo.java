/*
 * Snapshot of an app's ApplicationInfo and windowing mode, copied into public fields at
 * construction from either a platform OplusAppInfo or a ColorAppInfo.
 */
package com.heytap.addon.app;

import android.content.pm.ApplicationInfo;

import com.color.app.ColorAppInfo;

public class OplusAppInfo {
   public ApplicationInfo appInfo;
   public int windowingMode;
   private com.oplus.app.OplusAppInfo mOplusAppInfo;
   private ColorAppInfo mColorAppInfo;
   public static int ACTIVITY_TYPE_RECENTS = 3;
   public static int WINDOWING_MODE_PINNED = 2;

   public OplusAppInfo(com.oplus.app.OplusAppInfo oAppInfo) {
       this.mOplusAppInfo = oAppInfo;
       // Copied once, so later changes to the source's windowingMode are not seen, though appInfo
       // still points to the same object.
       this.appInfo = oAppInfo.appInfo;
       this.windowingMode = oAppInfo.windowingMode;
   }

   public OplusAppInfo(ColorAppInfo colorAppInfo) {
       this.mColorAppInfo = colorAppInfo;
       this.appInfo = colorAppInfo.appInfo;
       this.windowingMode = colorAppInfo.windowingMode;
   }
}
