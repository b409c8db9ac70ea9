package com.elmelio.netother;

/**
 * API调用所需的一些static常量.
 *
 *
 */
public class ApiConstants {

    /**
     * IP地址/域名+端口号
     */
    public static final String URL_HOST="http://fixpos-svc.example/ElmeLio/";



}
