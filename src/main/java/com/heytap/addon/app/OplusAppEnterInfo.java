/*
 * Mutable record of an app or activity being entered, kept in a platform
 * com.oplus.app.OplusAppEnterInfo that every getter and setter reads or writes directly. It can be
 * built empty, around an existing platform object, or from a ColorAppEnterInfo whose seven fields
 * are copied into a new platform object. toString delegates to the platform object.
 */
package com.heytap.addon.app;

import android.content.Intent;
import android.os.Bundle;

import com.color.app.ColorAppEnterInfo;

public class OplusAppEnterInfo {
   public static int SWITCH_TYPE_ACTIVITY = 1;
   public static int SWITCH_TYPE_APP = 2;
   private com.oplus.app.OplusAppEnterInfo mOplusAppEnterInfo;
   private ColorAppEnterInfo mAppEnterInfo;

   public OplusAppEnterInfo() {
       this.mOplusAppEnterInfo = new com.oplus.app.OplusAppEnterInfo();
   }

   /**
    * Wraps rather than copies: later setter calls write through to the passed platform object, and
    * changes made to that object show in the getters.
    */
   OplusAppEnterInfo(com.oplus.app.OplusAppEnterInfo oAppEnterInfo) {
       this.mOplusAppEnterInfo = oAppEnterInfo;
   }

   /**
    * Field values are copied once, so later changes to the ColorAppEnterInfo do not reach this
    * record; the Bundle and Intent are shared as references.
    */
   OplusAppEnterInfo(ColorAppEnterInfo colorAppEnterInfo) {
       this.mAppEnterInfo = colorAppEnterInfo;
       this.mOplusAppEnterInfo = new com.oplus.app.OplusAppEnterInfo();
       this.mOplusAppEnterInfo.extension = colorAppEnterInfo.extension;
       this.mOplusAppEnterInfo.firstStart = colorAppEnterInfo.firstStart;
       this.mOplusAppEnterInfo.intent = colorAppEnterInfo.intent;
       this.mOplusAppEnterInfo.launchedFromPackage = colorAppEnterInfo.launchedFromPackage;
       this.mOplusAppEnterInfo.multiApp = colorAppEnterInfo.multiApp;
       this.mOplusAppEnterInfo.targetName = colorAppEnterInfo.targetName;
       this.mOplusAppEnterInfo.windowMode = colorAppEnterInfo.windowMode;
   }

   /**
    * Returns the stored Bundle itself, so edits to it change this record.
    */
   public Bundle getExtension() {
       return this.mOplusAppEnterInfo.extension;
   }

   public boolean getFirstStart() {
       return this.mOplusAppEnterInfo.firstStart;
   }

   public Intent getIntent() {
       return this.mOplusAppEnterInfo.intent;
   }

   public String getLaunchedFromPackage() {
       return this.mOplusAppEnterInfo.launchedFromPackage;
   }

   public boolean getMutiApp() {
       return this.mOplusAppEnterInfo.multiApp;
   }

   public String getTargetName() {
       return this.mOplusAppEnterInfo.targetName;
   }

   public int getWindowMode() {
       return this.mOplusAppEnterInfo.windowMode;
   }

   public void setExtension(Bundle extension) {
       this.mOplusAppEnterInfo.extension = extension;
   }

   public void setFirstStart(boolean firstStart) {
       this.mOplusAppEnterInfo.firstStart = firstStart;
   }

   public void setIntent(Intent intent) {
       this.mOplusAppEnterInfo.intent = intent;
   }

   public void setLaunchedFromPackage(String pkgName) {
       this.mOplusAppEnterInfo.launchedFromPackage = pkgName;
   }

   public void setMutiApp(boolean multiApp) {
       this.mOplusAppEnterInfo.multiApp = multiApp;
   }

   public void setTargetName(String targetName) {
       this.mOplusAppEnterInfo.targetName = targetName;
   }

   public void setWindowMode(int windowMode) {
       this.mOplusAppEnterInfo.windowMode = windowMode;
   }

   @Override
   public String toString() {
       return this.mOplusAppEnterInfo.toString();
   }
}
