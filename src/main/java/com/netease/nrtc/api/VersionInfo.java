package com.netease.nrtc.api;

/**
 * The SDK's version and build, as RtcClient.getVersionInfo reports them.
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String buildRevision;
    public String buildDate;
    public String buildType;
    public String buildHost;
    public String serverEnv;
    public String buildBranch;
}
