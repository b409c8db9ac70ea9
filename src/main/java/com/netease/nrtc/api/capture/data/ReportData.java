package com.netease.nrtc.api.capture.data;

/**
 * What the engine reports about a peer with onPeerReport.
 */
public class ReportData {
}
