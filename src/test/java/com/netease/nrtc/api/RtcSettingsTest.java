/*
 * Checks RtcSettings and its Key type: a name given to Key.ofName maps to the static key of that
 * name along with its value type, and an unknown name throws IllegalArgumentException. Keys carry
 * write and runtime flags, and settings copy through getParameters and setParameters into an
 * object that clearing the source leaves alone.
 */
package com.netease.nrtc.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings the wrapper hands the engine: keys by name, and the engine's table of keys. */
public class RtcSettingsTest {

    @Test
    public void keysOfTheSameNameShareOneEntry() {
        RtcSettings settings = new RtcSettings();
        // The key found by name equals RtcSettings.videoQuality and reports Integer as its type,
        // so 3 is stored and read back as an int.
        RtcSettings.Key<?> byName = RtcSettings.Key.ofName("key_video_quality");
        assertEquals(RtcSettings.videoQuality, byName);
        assertEquals(Integer.class, byName.getType());
        settings.setValue(RtcSettings.videoQuality, 3);
        assertEquals(3, (int) settings.getValue(RtcSettings.videoQuality));

        RtcSettings.Key<?> server = RtcSettings.Key.ofName("key_session_private_server");
        assertEquals(String.class, server.getType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownKeyNameIsRefused() {
        RtcSettings.Key.ofName("key_no_such_setting");
    }

    @Test
    public void engineReportedKeysAreNotWritable() {
        // Keys the engine reports about the device, such as the hardware encoder flag, refuse
        // writes.
        assertFalse(RtcSettings.videoSupportedHwEncoder.isWriteSupported());
        assertTrue(RtcSettings.videoEncoderMode.isWriteSupported());
        assertTrue(RtcSettings.videoQuality.isRuntimeSupported());
        assertFalse(RtcSettings.sessionMultiMode.isRuntimeSupported());
    }

    @Test
    public void clearEmptiesAndCopyTakesEveryValue() {
        RtcSettings settings = new RtcSettings();
        settings.setValue(RtcSettings.audioHighQuality, true);
        RtcSettings copy = new RtcSettings();
        copy.setParameters(settings.getParameters());
        assertTrue(copy.getBoolean(RtcSettings.audioHighQuality));
        // Clearing the source after the copy leaves the copy's value, so the copy does not share
        // the source's storage.
        settings.clear();
        assertFalse(settings.containsKey(RtcSettings.audioHighQuality));
        assertTrue(copy.containsKey(RtcSettings.audioHighQuality));
    }
}
