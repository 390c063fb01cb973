/*
 * Wrapper around a platform com.oplus.app.OplusAppSwitchConfig created in the constructor. Typed
 * config lists are added, read and removed through the platform's methods. The activity set,
 * package set and observer fingerprint are read and written directly as its fields.
 */
package com.heytap.addon.app;

import com.color.app.ColorAppSwitchConfig;

import java.util.HashSet;
import java.util.List;

public class OplusAppSwitchConfig {
   public static int TYPE_ACTIVITY = 1;
   public static int TYPE_PACKAGE = 2;
   com.oplus.app.OplusAppSwitchConfig mOplusAppSwitchConfig;
   ColorAppSwitchConfig mAppSwitchConfig;

   public OplusAppSwitchConfig() {
       this.mOplusAppSwitchConfig = new com.oplus.app.OplusAppSwitchConfig();
   }

   public void addAppConfig(int type, List<String> configs) {
       this.mOplusAppSwitchConfig.addAppConfig(type, configs);
   }

   /**
    * Returns the platform's live set rather than a copy, so edits by the caller change the config.
    */
   public HashSet<String> getActivitySet() {
       return this.mOplusAppSwitchConfig.mActivitySet;
   }

   public List<String> getConfigs(int type) {
       return this.mOplusAppSwitchConfig.getConfigs(type);
   }

   public int getObserverFingerPrint() {
       return this.mOplusAppSwitchConfig.observerFingerPrint;
   }

   public HashSet<String> getPackageSet() {
       return this.mOplusAppSwitchConfig.mPackageSet;
   }

   public void removeAppConfig(int type) {
       this.mOplusAppSwitchConfig.removeAppConfig(type);
   }

   /**
    * Replaces the platform's set reference with the caller's set without copying it.
    */
   public void setActivitySet(HashSet<String> set) {
       this.mOplusAppSwitchConfig.mActivitySet = set;
   }

   public void setObserverFingerPrint(int fp) {
       this.mOplusAppSwitchConfig.observerFingerPrint = fp;
   }

   public void setPackageSet(HashSet<String> set) {
       this.mOplusAppSwitchConfig.mPackageSet = set;
   }

   @Override
   public String toString() {
       return this.mOplusAppSwitchConfig.toString();
   }
}
