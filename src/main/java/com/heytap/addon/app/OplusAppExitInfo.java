/*
 * Mutable record of an app or activity being left, kept in a platform
 * com.oplus.app.OplusAppExitInfo that all getters and setters access directly; most of its fields
 * describe the resuming activity. It can be built empty, around an existing platform object, or
 * from a ColorAppExitInfo whose eight fields are copied into a new platform object. toString
 * delegates to the platform object.
 */
package com.heytap.addon.app;

import android.os.Bundle;

import com.color.app.ColorAppExitInfo;

public class OplusAppExitInfo {
   public static int SWITCH_TYPE_ACTIVITY = 1;
   public static int SWITCH_TYPE_APP = 2;
   public static int APP_SWITCH_VERSION = 1;
   private com.oplus.app.OplusAppExitInfo mOplusAppExitInfo;
   private ColorAppExitInfo mAppExitInfo;

   public OplusAppExitInfo() {
       this.mOplusAppExitInfo = new com.oplus.app.OplusAppExitInfo();
   }

   /**
    * Wraps without copying: setters write through to the given platform object, and later changes
    * to that object appear in the getters.
    */
   OplusAppExitInfo(com.oplus.app.OplusAppExitInfo appExitInfo) {
       this.mOplusAppExitInfo = appExitInfo;
   }

   /**
    * A one-time copy of eight fields: the extension Bundle is shared by reference, while later
    * edits to the Color object's fields are not seen here.
    */
   OplusAppExitInfo(ColorAppExitInfo appExitInfo) {
       this.mAppExitInfo = appExitInfo;
       this.mOplusAppExitInfo = new com.oplus.app.OplusAppExitInfo();
       this.mOplusAppExitInfo.extension = appExitInfo.extension;
       this.mOplusAppExitInfo.hasResumingActivity = appExitInfo.hasResumingActivity;
       this.mOplusAppExitInfo.isResumingFirstStart = appExitInfo.isResumingFirstStart;
       this.mOplusAppExitInfo.isResumingMultiApp = appExitInfo.isResumingMultiApp;
       this.mOplusAppExitInfo.resumingActivityName = appExitInfo.resumingActivityName;
       this.mOplusAppExitInfo.resumingPackageName = appExitInfo.resumingPackageName;
       this.mOplusAppExitInfo.resumingWindowMode = appExitInfo.resumingWindowMode;
       this.mOplusAppExitInfo.targetName = appExitInfo.targetName;
   }

   /**
    * Returns the stored Bundle itself, so changes to it alter this record.
    */
   public Bundle getExtension() {
       return this.mOplusAppExitInfo.extension;
   }

   public boolean getHasResumingActivity() {
       return this.mOplusAppExitInfo.hasResumingActivity;
   }

   public boolean getIsResumingFirstStart() {
       return this.mOplusAppExitInfo.isResumingFirstStart;
   }

   public boolean getIsResumingMultiApp() {
       return this.mOplusAppExitInfo.isResumingMultiApp;
   }

   public String getResumingActivityName() {
       return this.mOplusAppExitInfo.resumingActivityName;
   }

   public String getResumingPackageName() {
       return this.mOplusAppExitInfo.resumingPackageName;
   }

   public int getResumingWindowMode() {
       return this.mOplusAppExitInfo.resumingWindowMode;
   }

   public String getTargetName() {
       return this.mOplusAppExitInfo.targetName;
   }

   /**
    * Stores the caller's Bundle as it is, without copying it.
    */
   public void setExtension(Bundle extension) {
       this.mOplusAppExitInfo.extension = extension;
   }

   public void setHasResumingActivity(boolean hasResumingActivity) {
       this.mOplusAppExitInfo.hasResumingActivity = hasResumingActivity;
   }

   public void setIsResumingFirstStart(boolean isResumingFirstStart) {
       this.mOplusAppExitInfo.isResumingFirstStart = isResumingFirstStart;
   }

   public void setIsResumingMultiApp(boolean isResumingMultiApp) {
       this.mOplusAppExitInfo.isResumingMultiApp = isResumingMultiApp;
   }

   public void setResumingActivityName(String resumingActivityName) {
       this.mOplusAppExitInfo.resumingActivityName = resumingActivityName;
   }

   public void setResumingPackageName(String resumingPackageName) {
       this.mOplusAppExitInfo.resumingPackageName = resumingPackageName;
   }

   /**
    * Stores the window mode as given, with no range check.
    */
   public void setResumingWindowMode(int resumingWindowMode) {
       this.mOplusAppExitInfo.resumingWindowMode = resumingWindowMode;
   }

   public void setTargetName(String targetName) {
       this.mOplusAppExitInfo.targetName = targetName;
   }

   @Override
   public String toString() {
       return this.mOplusAppExitInfo.toString();
   }
}
