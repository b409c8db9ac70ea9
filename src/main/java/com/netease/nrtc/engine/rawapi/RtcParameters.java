/*
 * Keeps an engine parameter set as a name-to-value map, together with a static table filled once
 * when the class loads. For each known name the table records the value type, whether an
 * application may write it and whether a change applies during a session. The static queries read
 * only that table. The instance methods store and read values with no check against the table, so
 * a caller that needs validation must call getKeyType and writeSupported first. clear empties both
 * the values and the request keys.
 */
package com.netease.nrtc.engine.rawapi;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The engine's parameter map, keyed by parameter name, and the table of the names the engine
 * knows: each with its value type, whether an application may write it (the hardware codec flags
 * are reported by the engine, not set) and whether a change takes effect during a call.
 */
public class RtcParameters {

    /**
     * Name to expected value class; every name registered by key appears here.
     */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();
    /**
     * Names registered as not writable; here only the two hardware codec support flags.
     */
    private static final Set<String> READ_ONLY = new LinkedHashSet<>();
    /**
     * Names whose changes take effect during a call; membership does not depend on writability.
     */
    private static final Set<String> RUNTIME = new LinkedHashSet<>();

    /**
     * Adds one name to all three tables. A repeated name replaces its type but keeps earlier set
     * memberships.
     */
    private static void key(String name, Class<?> type, boolean writable, boolean runtime) {
        TYPES.put(name, type);
        if (!writable) {
            READ_ONLY.add(name);
        }
        if (runtime) {
            RUNTIME.add(name);
        }
    }

    static {
        // Each line gives the name, the value class, whether it is writable and whether it applies
        // at runtime.
        key("key_device_default_rotation", Integer.class, true, false);
        key("key_device_rotation_fixed_offset", Integer.class, true, false);
        key("key_video_encoder_mode", String.class, true, false);
        key("key_video_decoder_mode", String.class, true, false);
        // Registered as not writable, so writeSupported returns false for it.
        key("key_video_supported_hw_encoder", Boolean.class, false, false);
        key("key_video_supported_hw_decoder", Boolean.class, false, false);
        key("key_audio_effect_noise_suppressor", String.class, true, false);
        key("key_audio_effect_automatic_gain_control", String.class, true, false);
        key("key_audio_effect_acoustic_echo_canceler", String.class, true, false);
        key("key_server_audio_record", Boolean.class, true, false);
        key("key_server_video_record", Boolean.class, true, false);
        key("key_server_live_record", Boolean.class, true, false);
        key("key_audio_call_proximity", Boolean.class, true, true);
        key("key_video_quality", Integer.class, true, true);
        key("key_video_rotate_in_rending", Boolean.class, true, true);
        key("key_video_default_front_camera", Boolean.class, true, false);
        key("key_session_multi_mode_user_role", Integer.class, true, false);
        key("key_session_multi_mode", Boolean.class, true, false);
        key("key_session_webrtc_compat", Boolean.class, true, false);
        key("key_video_fps_reported", Boolean.class, true, true);
        key("key_video_max_bitrate", Integer.class, true, true);
        key("key_session_live_mode", Boolean.class, true, false);
        key("key_session_live_url", String.class, true, false);
        key("key_session_live_pip_mode", Integer.class, true, true);
        key("key_session_live_pip_mode_enhance", String.class, true, true);
        key("key_video_frame_rate", Integer.class, true, true);
        key("key_video_frame_filter_format", Integer.class, true, false);
        key("key_video_frame_filter", Boolean.class, true, false);
        key("key_audio_frame_filter", Boolean.class, true, false);
        key("key_audio_report_speaker", Boolean.class, true, true);
        key("key_audio_mixing_stream_volume", Float.class, true, true);
        key("key_audio_high_quality", Boolean.class, true, false);
        key("key_os_category", Integer.class, true, false);
        key("key_video_capture_orientation", Integer.class, true, true);
        key("key_video_fixed_crop_ratio", Integer.class, true, true);
        key("key_video_local_preview_mirror", Boolean.class, true, true);
        key("key_video_transport_mirror", Boolean.class, true, true);
        key("key_audio_dtx_enable", Boolean.class, true, false);
        key("key_audio_howling_suppress", Boolean.class, true, true);
        key("key_session_private_server", String.class, true, false);
    }

    /**
     * Values set on this instance, keyed by name. Any key and any object type is accepted.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Names whose values the engine is asked to report, in insertion order without duplicates.
     */
    private final Set<String> requestKeys = new LinkedHashSet<>();

    /**
     * The value type of a known name, or null for a name the engine does not know.
     */
    public static Class getKeyType(String name) {
        // A null result means an unknown name. A known name returns the boxed class, for example
        // Integer for key_video_quality.
        return TYPES.get(name);
    }

    public static boolean writeSupported(String name) {
        // Unknown names return false, as do the read-only codec flags; for example,
        // key_video_max_bitrate gives true.
        return TYPES.containsKey(name) && !READ_ONLY.contains(name);
    }

    public static boolean runtimeSupported(String name) {
        // Unknown names return false; key_video_frame_rate returns true and key_session_live_url
        // false.
        return RUNTIME.contains(name);
    }

    public void setObject(String key, Object value) {
        // No type check is made: a value of the wrong class or for an unknown name is stored as
        // given.
        values.put(key, value);
    }

    public Object getObject(String key) {
        // Returns null both for a missing key and for a key stored with a null value; containsKey
        // tells them apart.
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keys() {
        // Returns the map's own key view, so later setObject and clear calls show up in it.
        return values.keySet();
    }

    public void clear() {
        // Both collections are cleared together, so no request key is left without its value set.
        values.clear();
        requestKeys.clear();
    }

    /**
     * Marks a key whose value the engine is asked to report.
     */
    public void setRequestKey(String key) {
        // Adding a key that is already present changes nothing, since the set holds each name
        // once.
        requestKeys.add(key);
    }
}
