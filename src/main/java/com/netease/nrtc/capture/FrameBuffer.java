/*
 * Describes one frame as the region of a ByteBuffer that starts at offset and runs for length
 * bytes, along with a timestamp and flags.
 */
package com.netease.nrtc.capture;

import java.nio.ByteBuffer;

public class FrameBuffer {

    /**
     * 帧数据的 ByteBuffer
     */
    public ByteBuffer buffer;

    /**
     * ByteBuffer 中数据的偏移值
     */
    public int offset;

    /**
     * 帧数据的长度
     */
    public int length;

    /**
     * 帧数据对应的时间戳
     */
    public int timestamp;

    public int flags;
}
