/*
 * Wraps an NRTC audio FrameBuffer in named fields and writes them back with copyBack. The pairs
 * are buffer→data, offset→samplesPerChannel, length→samplesPerSec, timestamp→channels and
 * flags→bytesPerSample.
 */
package im.yixin.tv.yrtc.frame;

import com.netease.nrtc.capture.FrameBuffer;

import java.nio.ByteBuffer;

public class YXAudioFrame {
    public int samplesPerChannel;
    public int samplesPerSec;
    public int channels;
    public int bytesPerSample;
    public ByteBuffer data;

    public YXAudioFrame(FrameBuffer frame) {
        // The ByteBuffer reference is shared, not copied.
        data = frame.buffer;
        samplesPerChannel = frame.offset;
        samplesPerSec = frame.length;
        channels = frame.timestamp;
        bytesPerSample = frame.flags;
    }

    public void copyBack(FrameBuffer frame) {
        frame.buffer = this.data;
        frame.offset = this.samplesPerChannel;
        frame.length = this.samplesPerSec;
        frame.timestamp = this.channels;
        frame.flags = this.bytesPerSample;
    }

}
