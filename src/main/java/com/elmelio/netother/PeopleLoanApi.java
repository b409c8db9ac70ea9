package com.elmelio.netother;

import com.elmelio.entity.CheckEntity;
import com.elmelio.entity.ResultData;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 网络请求接口
 */
public
interface PeopleLoanApi {

    // 新版本检测

    @POST("wap/checkClientVersion.do")
    Observable<ResultData<CheckEntity>> checkVersion(@Query("clientVersion") String clientVersion);

}
