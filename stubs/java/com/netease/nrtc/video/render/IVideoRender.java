/*
 * Stand-in for the RTC SDK's video renderer type (the renderer is not rebuilt).
 */
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
