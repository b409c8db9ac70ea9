/*
 * Plain holder for a session's id, name, token, extra text and type.
 */
package com.netease.nrtc.api;

public class SessionInfo {
    public String id;
    public String name;
    public String token;
    public String extra;
    public int type;
}
