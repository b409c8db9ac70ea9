/*
 * Declares no members, so implementing it adds only a type tag.
 */
package com.netease.nrtc.capture;

public interface
CaptureMarker {
}
