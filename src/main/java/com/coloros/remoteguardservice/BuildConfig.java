package com.coloros.remoteguardservice;

/**
 * Constants of the build.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
