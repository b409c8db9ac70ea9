/*
 * Static wrapper around the app's default SharedPreferences that holds login and user data (name,
 * ID, token, type, certification states, last check-in city and district) and face-liveness
 * settings (voice prompts, random sequence, image saving, difficulty, action sequence).
 * init(Context) must run before any other method, because every accessor dereferences
 * mPreferences. Setters use apply(), which updates the in-memory values at once and writes to disk
 * in the background, so a getter called right after a setter sees the new value. setSequence
 * stores an int array as one ';'-separated string through join, and the split workers parse such a
 * string back into ints.
 */
package com.elmelio.netother;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存工具类
 */
public final class PreferenceUtil {

    /**
     * Null until init is called; any getter or setter used before that throws
     * NullPointerException.
     */
    private static SharedPreferences mPreferences;
    private static final char SEPARATOR = ';';

    private static final String KEY_COMPARE_MODE_VOICE = "key_compare_mode_voice";
    private static final String KEY_INTERACTIVE_LIVENESS_VOICE = "key_interactive_liveness_voice";
    private static final String KEY_RANDOM_SEQUENCE = "key_random_sequence";
    private static final String KEY_SAVE_INTERACTIVE_IMAGE = "key_save_interactive_image";
    private static final String KEY_SAVE_SILENT_IMAGE = "key_save_silent_image";
    private static final String KEY_DIFFICULTY = "key_difficulty";
    /**
     * Holds the joined sequence string, e.g. {3, 1, 2} is stored as "3;1;2".
     */
    private static final String KEY_SEQUENCE = "key_sequence";
    // 修改用户名参数
    private static final String KEY_USER_NAME = "key_user_name";
    // 是否登录状态
    private static final String KEY_USER_LOGIN = "key_user_login";
    // 用户ID
    private static final String KEY_USER_ID = "key_user_id";
    // 用户是否认证状态
    private static final String KEY_USER_FACE_CERT_STATE = "key_user_face_cert_state";
    // 是否风险承诺状态
    private static final String KEY_USER_AUTHORIZATION_STATE = "key_user_authorization_state";
    // 用户登录的token
    private static final String KEY_USER_TOKEN = "key_user_token";
    // 用户登录的权限
    private static final String KEY_USER_TYPE = "key_user_type";
    // 用户最后签到定位的城市
    private static final String KEY_USER_CITY = "key_user_city";
    // 用户最后签到所在的区
    private static final String KEY_USER_DISTRICT = "key_user_district";


    //用户姓名
    public static void setUserName(String name) {
        mPreferences.edit().putString(KEY_USER_NAME, name).apply();
    }

    public static String getUserName() {
        // Returns "用户名称为空" when no name has been stored yet, not null or an empty string.
        return mPreferences.getString(KEY_USER_NAME,"用户名称为空");
    }


    public static void setUserLogin(boolean state) {
        mPreferences.edit().putBoolean(KEY_USER_LOGIN, state).apply();
    }

    public static boolean getUserLogin() {
        // False until setUserLogin(true) has been called.
        return mPreferences.getBoolean(KEY_USER_LOGIN, false);
    }

    public static void setUserID(String id) {
        mPreferences.edit().putString(KEY_USER_ID, id).apply();
    }

    public static String getUserID() {
        return mPreferences.getString(KEY_USER_ID, "");
    }


    // 用户认证状态
    public static void setFaceCertState(String state) {
        mPreferences.edit().putString(KEY_USER_FACE_CERT_STATE, state).apply();
    }

    public static String getFaceCertState() {
        // Returns "2" when no state has ever been stored.
        return mPreferences.getString(KEY_USER_FACE_CERT_STATE, "2");
    }

    // 是否风险承诺状态
    public static void setAuthorizationState(String state) {
        mPreferences.edit().putString(KEY_USER_AUTHORIZATION_STATE, state).apply();
    }

    public static String getAuthorizationState() {
        return mPreferences.getString(KEY_USER_AUTHORIZATION_STATE, "");
    }
    // 用户登录的token
    public static void setUserToken(String token) {
        mPreferences.edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public static String getUserToken() {
        return mPreferences.getString(KEY_USER_TOKEN, "");
    }
    // 用户登录的权限
    public static void setUserType(String type) {
        mPreferences.edit().putString(KEY_USER_TYPE, type).apply();
    }

    public static String getUserType() {
        // Returns "0" when no type has ever been stored.
        return mPreferences.getString(KEY_USER_TYPE, "0");
    }

    // 用户最后签到的城市
    public static void setUserCity(String city) {
        mPreferences.edit().putString(KEY_USER_CITY, city).apply();
    }

    public static String getUserCity() {
        return mPreferences.getString(KEY_USER_CITY, "");
    }
    // 用户最后签到所在的区
    public static void setUserDistrict(String district) {
        mPreferences.edit().putString(KEY_USER_DISTRICT, district).apply();
    }

    public static String getUserDistrict() {
        return mPreferences.getString(KEY_USER_DISTRICT, "");
    }


    public static void init(Context context) {
        // Replaces the shared instance on each call, so the last context passed decides which
        // preferences file every accessor uses.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isCompareModeVoiceOn() {
        // The voice prompt and random-sequence settings default to true, while the two
        // image-saving settings default to false.
        return mPreferences.getBoolean(KEY_COMPARE_MODE_VOICE, true);
    }

    public static boolean isInteractiveLivenessVoiceOn() {
        return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, true);
    }

    public static void setIsCompareModeVoiceOn(boolean isCompareModeVoiceOn) {
        mPreferences.edit().putBoolean(KEY_COMPARE_MODE_VOICE, isCompareModeVoiceOn).apply();
    }

    public static boolean isRandomSequenceOn() {
        return mPreferences.getBoolean(KEY_RANDOM_SEQUENCE, true);
    }

    public static void setIsRandomSequenceOn(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_RANDOM_SEQUENCE, isOn).apply();
    }

    public static void setIsInteractiveLivenessVoiceOn(boolean isInteractiveLivenessVoiceOn) {
        mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, isInteractiveLivenessVoiceOn).apply();
    }

    public static boolean isSaveInteractiveImage() {
        return mPreferences.getBoolean(KEY_SAVE_INTERACTIVE_IMAGE, false);
    }

    public static boolean isSaveSilentImage() {
        return mPreferences.getBoolean(KEY_SAVE_SILENT_IMAGE, false);
    }

    public static void setIsSaveInteractiveImageEnable(boolean isSaveInteractiveImageEnable) {
        mPreferences.edit().putBoolean(KEY_SAVE_INTERACTIVE_IMAGE, isSaveInteractiveImageEnable).apply();
    }

    public static void setIsSaveSilentImageEnable(boolean isSaveSilentImageEnable) {
        mPreferences.edit().putBoolean(KEY_SAVE_SILENT_IMAGE, isSaveSilentImageEnable).apply();
    }

    public static void setDifficulty(int difficulty) {
        mPreferences.edit().putInt(KEY_DIFFICULTY, difficulty).apply();
    }

    public static void setSequence(int[] sequence) {
        // sequence.length is read before join, so a null array throws NullPointerException here.
        // An empty array is stored as "".
        String result = join(sequence, SEPARATOR, 0, sequence.length);
        mPreferences.edit().putString(KEY_SEQUENCE, result).apply();
    }

    /**
     * endIndex is exclusive. A null array gives null, and a range of zero or less gives "". The
     * capacity is only an estimate: for {12, 5, 7} over 0..3 it is 3 * (2 + 1) = 9, and the
     * StringBuilder grows if the other numbers are longer.
     */
    private static String join(int[] array, char separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        } else {
            int bufSize = endIndex - startIndex;
            if (bufSize <= 0) {
                return "";
            } else {
                bufSize *= String.valueOf(array[startIndex]).length() + 1;
                StringBuilder buf = new StringBuilder(bufSize);

                for (int i = startIndex; i < endIndex; ++i) {
                    if (i > startIndex) {
                        buf.append(separator);
                    }

                    buf.append(array[i]);
                }

                return buf.toString();
            }
        }
    }

    /**
     * Reverses join by parsing each token with Integer.parseInt, so a non-numeric token throws
     * NumberFormatException. When preserveAllTokens is false, empty tokens are skipped: "3;;1;"
     * gives {3, 1}. When it is true, an empty token reaches parseInt(""), which also throws; for
     * "3;;1" this happens at the second ';'.
     */
    private static int[] splitWorker(String str, char separatorChar, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        } else {
            int len = str.length();
            if (len == 0) {
                return new int[0];
            } else {
                List<Integer> list = new ArrayList<>();
                int i = 0;
                int start = 0;
                boolean match = false;
                boolean lastMatch = false;

                // The outer loop runs only once, because its body always ends in return.
                while (true) {
                    while (i < len) {
                        if (str.charAt(i) == separatorChar) {
                            if (match || preserveAllTokens) {
                                list.add(Integer.parseInt(str.substring(start, i)));
                                match = false;
                                lastMatch = true;
                            }

                            ++i;
                            start = i;
                        } else {
                            lastMatch = false;
                            match = true;
                            ++i;
                        }
                    }

                    // Tokens are emitted only when a separator is reached, so the text after the
                    // last separator is added here. A trailing separator with preserveAllTokens
                    // false adds nothing: "3;" gives {3}.
                    if (match || preserveAllTokens && lastMatch) {
                        list.add(Integer.parseInt(str.substring(start, i)));
                    }

                    // Unboxes the collected Integers into a primitive array of the same length.
                    int[] result = new int[list.size()];
                    for (int j = 0; j < list.size(); j++) {
                        result[j] = list.get(j);
                    }
                    return result;
                }
            }
        }
    }

    /**
     * Uses the same parsing rules as splitWorker but returns a List<Integer>. A null input gives
     * null and an empty string gives an empty list.
     */
    private static List<Integer> splitStringWorker(String str, char separatorChar, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        } else {
            int len = str.length();
            if (len == 0) {
                return new ArrayList<>();
            } else {
                List<Integer> list = new ArrayList<>();
                int i = 0;
                int start = 0;
                boolean match = false;
                boolean lastMatch = false;

                while (true) {
                    while (i < len) {
                        if (str.charAt(i) == separatorChar) {
                            if (match || preserveAllTokens) {
                                list.add(Integer.parseInt(str.substring(start, i)));
                                match = false;
                                lastMatch = true;
                            }

                            ++i;
                            start = i;
                        } else {
                            lastMatch = false;
                            match = true;
                            ++i;
                        }
                    }

                    if (match || preserveAllTokens && lastMatch) {
                        list.add(Integer.parseInt(str.substring(start, i)));
                    }

                    return list;
                }
            }
        }
    }
}
