/*
 * Holds the library's numeric version code and display version name, set in a static initializer.
 */
package im.yixin.tv.yrtc.util;

public class VersionInfo {
    public static int versionCode;

    public static String versionName;

    static {
        /**
         * 版本号
         */
        versionCode = 1;
        /**
         * 显示版本号
         */
        versionName = "1.0.0";
    }
}
