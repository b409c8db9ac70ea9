/*
 * Holds shared static constants; currently a single permission request code.
 */
package com.elmelio;

public class AppConstant {


    /**
     * 读取手机状态和读写SD卡权限的请求码
     */
    public static final int RC_PHONE_STATE_AND_STORAGE = 3;


}
