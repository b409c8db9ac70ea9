/*
 * Builds Retrofit clients for PeopleLoanApi on top of an OkHttp client with a 100 MB disk cache in
 * the application cache directory and two shared static interceptors. Each call to getInstance or
 * getInstanceUseVedio builds a new OkHttpClient, Cache and Retrofit, and both methods point their
 * cache at the same "netCache" directory. Application interceptors run in the order added: logging
 * (level NONE, so nothing is logged), then cacheInterceptor, which rewrites GET headers, then
 * netInterceptor, which retries unsuccessful GETs. FixPoxApplication.getApplication() must already
 * return the application when either method is called, because it supplies the cache directory.
 */
package com.elmelio.netother;

import android.util.Log;

import com.elmelio.FixPoxApplication;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类
 */
public class PeopleLoanRepo {

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, the maximum size the OkHttp disk cache may reach
     * before it evicts entries.
     */
    private static final int CACHE_MAX_SIZE = 1024 * 1024 * 100;
    // 错误时, 重试连接的次数
    private static int sMaxTryCount = 3;

    private static Interceptor cacheInterceptor = chain -> {
        Request request = chain.request();
        // GET 请求: 去掉 Pragma 头, 按请求的 CacheControl 设置 Cache-Control 头
        if (request.method().equals("GET")) {
            String cacheControl = request.cacheControl().toString();
            if (cacheControl != null) {
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", cacheControl)
                        .build();

            }
        }
        // Hands the rewritten request to the next interceptor (netInterceptor), so retries reuse
        // these headers.
        Response response = chain.proceed(request);
        System.out.println("response 1 code " + response.code());
        Log.e("tag", "response 1:" + response);
        return response;
    };

    private static Interceptor netInterceptor = chain -> {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // GET 请求失败时重试
        if (request.method().equals("GET")) {
            int tryCount = 0;
            // isSuccessful means a 2xx code. Trace with every attempt failing: tryCount goes 1, 2,
            // 3, and the loop stops at 3, returning the fourth failed response. Each earlier
            // response is closed first so its connection is released. Non-GET requests are never
            // retried here.
            while (!response.isSuccessful() && tryCount < sMaxTryCount) {
                tryCount++;
                response.close();
                response = chain.proceed(request);
            }
        }
        Log.e("tag", "response :" + response);
        Log.e("tag", "response :" + response);
        return response;
    };

    /**
     * Returns a proxy whose relative paths resolve against ApiConstants.URL_HOST and whose bodies
     * are parsed by plain Gson.
     */
    public static PeopleLoanApi getInstance() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // 缓存路径 + 文件名
        File cacheFile = new File(FixPoxApplication.getApplication().getCacheDir(), "netCache");
        // 缓存对象
        Cache cache = new Cache(cacheFile, CACHE_MAX_SIZE);

        // 建造客户端
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(cacheInterceptor)
                .addInterceptor(netInterceptor)
                .cache(cache)
                .build();

        return new Retrofit.Builder()
                .client(client)
                .baseUrl(ApiConstants.URL_HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PeopleLoanApi.class);
    }
    /**
     * Same client setup, but with a caller-supplied base URL, which Retrofit requires to end in
     * "/". Retrofit asks converter factories in the order they were added, so
     * LenientGsonConverterFactory is consulted before GsonConverterFactory.
     */
    public static PeopleLoanApi getInstanceUseVedio(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // 缓存路径 + 文件名
        File cacheFile = new File(FixPoxApplication.getApplication().getCacheDir(), "netCache");
        // 缓存对象
        Cache cache = new Cache(cacheFile, CACHE_MAX_SIZE);

        // 建造客户端
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(cacheInterceptor)
                .addInterceptor(netInterceptor)
                .cache(cache)
                .build();
        Gson gson = new Gson();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PeopleLoanApi.class);
    }
}
