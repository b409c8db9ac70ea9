/*
 * Checks two wrapper rules: Checksum.calculate hashes secret, nonce and time for the token call,
 * and YXSessionStats copies fields from the engine's StatsInfo.
 */
package im.yixin.tv.yrtc;

import com.netease.nrtc.api.capture.data.StatsInfo;

import im.yixin.tv.yrtc.stats.YXSessionStats;
import im.yixin.tv.yrtc.util.Checksum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The wrapper's own rules: the token call's checksum and the session statistics it passes on. */
public class WrapperTest {

    @Test
    public void checksumIsLowerCaseHexSha1OfSecretNonceAndTime() {
        // a, b and c joined in that order give abc, and the expected value is the standard SHA-1
        // of abc in lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Checksum.calculate("a", "b", "c"));
    }

    @Test
    public void sessionStatsCopyAudioPacketRate() {
        StatsInfo info = new StatsInfo();
        info.rxAudioPacketsPerSecond = 50;
        info.appCpuFreq = 1800;
        YXSessionStats stats = new YXSessionStats(info);
        assertEquals(50, stats.rxAudioPacketsPerSecond);
        assertEquals(1800, stats.appCpuFreq);
    }
}
