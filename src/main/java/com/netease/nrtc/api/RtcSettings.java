/*
 * Typed settings store: each static Key pairs a name with a value type and records, when it is
 * built, whether RtcParameters allows the key to be written and changed at runtime. Values live in
 * one RtcParameters object keyed by name. Setters box the value and store it under key.getName(),
 * and getters cast the stored object back to the key's type. setParameters copies another
 * parameter set's entries into a new store, and getParameters exposes the live store.
 */
package com.netease.nrtc.api;

import com.netease.nrtc.base.Checks;
import com.netease.nrtc.base.annotation.IntDef;
import com.netease.nrtc.base.annotation.StringDef;
import com.netease.nrtc.engine.rawapi.RtcKey;
import com.netease.nrtc.engine.rawapi.RtcParameters;

import java.io.Serializable;
import java.util.Set;

public class RtcSettings {

    /**
     * The IntDef and StringDef annotations only document the allowed values; setValue stores any
     * value without checking it against them.
     */
    @IntDef({0, 1, 2, 3})
    public static final Key<Integer> DEVICE_DEFAULT_ROTATION = new Key<>("key_device_default_rotation", Integer.class);
    @IntDef({0, 1, 2, 3})
    public static final Key<Integer> deviceRotationFixedOffset = new Key<>("key_device_rotation_fixed_offset", Integer.class);

    /**
     * Encoder and decoder modes share the same three string choices: auto, hardware or software.
     */
    @StringDef({"media_codec_auto", "media_codec_hardware", "media_codec_software"})
    public static final Key<String> videoEncoderMode = new Key<>("key_video_encoder_mode", String.class);
    @StringDef({"media_codec_auto", "media_codec_hardware", "media_codec_software"})
    public static final Key<String> videoDecoderMode = new Key<>("key_video_decoder_mode", String.class);
    public static final Key<Boolean> videoSupportedHwEncoder = new Key<>("key_video_supported_hw_encoder", Boolean.class);
    public static final Key<Boolean> videoSupportedHwDecoder = new Key<>("key_video_supported_hw_decoder", Boolean.class);

    /**
     * The noise suppressor, gain control and echo canceler keys each take one of the same three
     * effect modes.
     */
    @StringDef({"audio_effect_mode_disable", "audio_effect_mode_platform_builtin_priority", "audio_effect_mode_sdk_builtin_priority"})
    public static final Key<String> audioNoiseSuppressor = new Key<>("key_audio_effect_noise_suppressor", String.class);
    @StringDef({"audio_effect_mode_disable", "audio_effect_mode_platform_builtin_priority", "audio_effect_mode_sdk_builtin_priority"})
    public static final Key<String> audioAutoGainControl = new Key<>("key_audio_effect_automatic_gain_control", String.class);
    @StringDef({"audio_effect_mode_disable", "audio_effect_mode_platform_builtin_priority", "audio_effect_mode_sdk_builtin_priority"})
    public static final Key<String> audioAcousticEchoCanceler = new Key<>("key_audio_effect_acoustic_echo_canceler", String.class);
    /**
     * The server recording flags cover audio, video and live recording as three separate booleans.
     */
    public static final Key<Boolean> serverAudioRecord = new Key<>("key_server_audio_record", Boolean.class);
    public static final Key<Boolean> serverVideoRecord = new Key<>("key_server_video_record", Boolean.class);
    public static final Key<Boolean> serverLiveRecord = new Key<>("key_server_live_record", Boolean.class);

    public static final Key<Boolean> audioCallProximity = new Key<>("key_audio_call_proximity", Boolean.class);

    @IntDef({1, 2, 3, 4, 5, 0})
    public static final Key<Integer> videoQuality = new Key<>("key_video_quality", Integer.class);
    public static final Key<Boolean> videoRotateInRendering = new Key<>("key_video_rotate_in_rending", Boolean.class);
    public static final Key<Boolean> videoDefaultFrontCamera = new Key<>("key_video_default_front_camera", Boolean.class);
    @IntDef({1, 0})
    public static final Key<Integer> sessionMultiModeUserRole = new Key<>("key_session_multi_mode_user_role", Integer.class);
    public static final Key<Boolean> sessionMultiMode = new Key<>("key_session_multi_mode", Boolean.class);
    public static final Key<Boolean> sessionWebrtcCompat = new Key<>("key_session_webrtc_compat", Boolean.class);
    public static final Key<Boolean> videoFpsReported = new Key<>("key_video_fps_reported", Boolean.class);
    /**
     * No allowed-value annotation is attached here, so this class accepts any integer bitrate.
     */
    public static final Key<Integer> videoMaxBitrate = new Key<>("key_video_max_bitrate", Integer.class);
    public static final Key<Boolean> sessionLiveMode = new Key<>("key_session_live_mode", Boolean.class);
    public static final Key<String> sessionLiveUrl = new Key<>("key_session_live_url", String.class);
    @IntDef({1, 0, 2, 3})
    public static final Key<Integer> sessionLivePipMode = new Key<>("key_session_live_pip_mode", Integer.class);
    public static final Key<String> sessionLivePipModeEnhance = new Key<>("key_session_live_pip_mode_enhance", String.class);
    @IntDef({5, 10, 15, 20, 25})
    public static final Key<Integer> videoFrameRate = new Key<>("key_video_frame_rate", Integer.class);
    @IntDef({13, 1})
    public static final Key<Integer> videoFrameFilterFormat = new Key<>("key_video_frame_filter_format", Integer.class);
    public static final Key<Boolean> videoFrameFilter = new Key<>("key_video_frame_filter", Boolean.class);
    public static final Key<Boolean> audioFrameFilter = new Key<>("key_audio_frame_filter", Boolean.class);
    public static final Key<Boolean> audioReportSpeaker = new Key<>("key_audio_report_speaker", Boolean.class);
    /**
     * There is no setFloat helper, so this key is written through the generic setValue.
     */
    public static final Key<Float> audioMixingStreamVolume = new Key<>("key_audio_mixing_stream_volume", Float.class);
    public static final Key<Boolean> audioHighQuality = new Key<>("key_audio_high_quality", Boolean.class);
    @IntDef({1, 6})
    public static final Key<Integer> osCategory = new Key<>("key_os_category", Integer.class);
    @IntDef({0, 2, 3, 1})
    public static final Key<Integer> videoCaptureOrientation = new Key<>("key_video_capture_orientation", Integer.class);
    @IntDef({0, 4, 2, 1})
    public static final Key<Integer> videoFixedCropRatio = new Key<>("key_video_fixed_crop_ratio", Integer.class);
    public static final Key<Boolean> videoLocalPreviewMirror = new Key<>("key_video_local_preview_mirror", Boolean.class);
    public static final Key<Boolean> videoTransportMirror = new Key<>("key_video_transport_mirror", Boolean.class);
    public static final Key<Boolean> audioDtxEnable = new Key<>("key_audio_dtx_enable", Boolean.class);
    public static final Key<Boolean> audioHowlingSuppress = new Key<>("key_audio_howling_suppress", Boolean.class);

    /**
     * This is the only storage. setParameters replaces it with a new object, and getParameters
     * returns it directly, so changes made through the returned object show up in these settings.
     */
    private RtcParameters parameters = new RtcParameters();

    /**
     * Records only the key's name as the request key on the store and returns this for chaining.
     * The raw Key type accepts a key of any value type.
     */
    public final RtcSettings withKey(Key key) {
        Checks.checkNotNull(key);
        parameters.setRequestKey(key.getName());
        return this;
    }

    /**
     * Unboxing means a null stored value throws NullPointerException here instead of giving false.
     */
    public final boolean getBoolean(Key<Boolean> key) {
        return this.getValue(key).booleanValue();
    }

    public final String getString(Key<String> key) {
        return this.getValue(key);
    }

    /**
     * @hide
     */
    public final boolean containsKey(Key key) {
        Checks.checkNotNull(key);
        return this.parameters.containsKey(key.getName());
    }

    /**
     * The cast is unchecked and erased. A stored value of the wrong class passes through unnoticed
     * and fails with ClassCastException only where the caller assigns it, for example a String
     * stored under an Integer key.
     */
    public final <T> T getValue(Key<T> key) {
        Checks.checkNotNull(key);
        return (T) this.parameters.getObject(key.getName());
    }

    public void clear() {
        this.parameters.clear();
    }

    /**
     * The int is autoboxed to Integer before it is stored, so getValue on the same key returns an
     * Integer.
     */
    public final void setInt(Key<Integer> key, int value) {
        this.setValue(key, value);
    }

    public final void setString(Key<String> key, String value) {
        this.setValue(key, value);
    }

    public final void setBoolean(Key<Boolean> key, boolean value) {
        this.setValue(key, value);
    }

    /**
     * The key passes through Checks.checkNotNull before its name is used. The value is stored as
     * given, including null.
     */
    public final <T> void setValue(Key<T> key, T value) {
        Checks.checkNotNull(key);
        this.parameters.setObject(key.getName(), value);
    }

    /**
     * @hide
     */
    public void setParameters(RtcParameters params) {
        // A new RtcParameters is created so that the argument is not aliased, and all earlier
        // entries are dropped. If params.keys() returns null, the settings end up empty.
        this.parameters = new RtcParameters();
        Set<String> ks = params.keys();
        if (ks != null) {
            for (String k : ks) {
                // Entries are copied one at a time by name, so later changes to params's key set
                // do not affect this store.
                this.parameters.setObject(k, params.getObject(k));
            }
        }
    }

    public RtcParameters getParameters() {
        return this.parameters;
    }

    /**
     * A typed handle for one setting. Equality and hashing delegate entirely to the wrapped
     * RtcKey, so a Key built by ofName equals a constant only when their RtcKey objects are equal.
     */
    public static class Key<T> implements Serializable {
        private final RtcKey<T> rtcKey;
        private final boolean writeSupported;
        private final boolean runtimeSupported;

        /**
         * The constructor is package-private, so keys come from the constants here or from ofName.
         * The support flags are computed once and never change afterwards.
         */
        Key(String name, Class<T> type) {
            rtcKey = new RtcKey<T>(name, type);
            writeSupported = RtcParameters.writeSupported(name);
            runtimeSupported = RtcParameters.runtimeSupported(name);
        }

        /**
         * @hide
         */
        public static Key<?> ofName(String name) {
            // The value type is looked up from RtcParameters. An unknown name yields null and
            // leads to IllegalArgumentException instead of a key with no type.
            Class type = RtcParameters.getKeyType(name);
            if (type != null) {
                return new KeyImpl(name, type);
            } else {
                throw new IllegalArgumentException("Key " + name + " unsupported！");
            }
        }

        public String getName() {
            return rtcKey.getName();
        }

        public boolean isRuntimeSupported() {
            return runtimeSupported;
        }

        public boolean isWriteSupported() {
            return writeSupported;
        }

        public final Class<T> getType() {
            return rtcKey.getType();
        }

        @Override
        public final boolean equals(Object o) {
            // The instanceof test makes a null argument return false.
            return o instanceof Key && ((Key) o).rtcKey.equals(rtcKey);
        }

        @Override
        public final int hashCode() {
            return rtcKey.hashCode();
        }

        @Override
        public String toString() {
            // Example output: Key(Name:key_video_quality, Type:class java.lang.Integer,
            // Writable:…, Runtime:…), with the two flags taken from RtcParameters.
            return String.format("Key(Name:%s, Type:%s, Writable:%s, Runtime:%s)",
                getName(), getType(), isWriteSupported(), isRuntimeSupported());
        }

        /**
         * Adds nothing to Key; ofName uses it to build keys for names that are looked up at
         * runtime.
         */
        private static class KeyImpl<T> extends Key<T> {
            KeyImpl(String name, Class<T> type) {
                super(name, type);
            }
        }
    }
}
