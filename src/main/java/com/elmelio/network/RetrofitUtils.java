/*
 * Lazily builds one Retrofit with 5-second read and connect timeouts, Gson conversion and the
 * RxJava2 call adapter, pointed at an HTTPS base URL. getInstance constructs RetrofitUtils on the
 * first call, and the constructor stores the Retrofit in the static retrofit field. Every call,
 * including later ones, then creates a new Api proxy from that shared Retrofit.
 */
package com.elmelio.network;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static final String BASE_URL = "https://"+NetHelp.URL_HOME+"/"+NetHelp.URL_HOME_PATH;
    //文件下载接口
    public static final String DOWNLOAD_FILE_URL = BASE_URL+"wapnew/meeting/downloadMeetingFile.do?fileId=";
    //登陆url
    public static final String HOME =NetHelp.WAB_LOGIN;

    //版本更新
    public static final   String ANDROID = NetHelp.AUT_URL+"android.do";


    private static RetrofitUtils mInstance;
    private static Retrofit retrofit;
    public static Api api;

    private RetrofitUtils() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS);

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClientBuilder.build())
                    //json转换
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
    }

    /**
     * The first call runs the private constructor, which is what sets retrofit; the return line
     * relies on that having happened.
     */
    public static Api getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitUtils.class) {
                mInstance = new RetrofitUtils();

            }
        }
        return retrofit.create(Api.class);
    }
}
