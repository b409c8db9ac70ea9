/*
 * Mirrors an NRTC VideoFrame field by field so callers can edit it, then writes every field back
 * with copyBack.
 */
package im.yixin.tv.yrtc.frame;

import com.netease.nrtc.capture.VideoFrame;

public class YXVideoFrame {
    public byte[] data;
    public byte[] dataMirror;
    public boolean dualInput;
    public int width;
    public int height;
    public int dataLen;
    public int rotation;
    public int format;

    public YXVideoFrame(VideoFrame frame){
        // Both byte arrays are held by reference, so edits to their contents reach the original
        // frame even before copyBack.
        data = frame.data;
        dataMirror = frame.dataMirror;
        dualInput = frame.dualInput;
        width = frame.width;
        height = frame.height;
        dataLen = frame.dataLen;
        rotation = frame.rotation;
        format = frame.format;
    }

    /**
     * Writes values back to whichever frame is passed, which need not be the frame it was built
     * from.
     */
    public void copyBack(VideoFrame frame){
        frame.data = data;
        frame.dataMirror = dataMirror;
        frame.dualInput = dualInput;
        frame.width = width;
        frame.height = height;
        frame.dataLen = dataLen;
        frame.rotation = rotation;
        frame.format = format;
    }

}
