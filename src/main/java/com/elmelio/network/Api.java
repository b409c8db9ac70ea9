/*
 * Retrofit interface for the attendance and meeting backend; RetrofitUtils creates its proxies
 * against RetrofitUtils.BASE_URL. Every method is a POST whose arguments are all sent as URL query
 * parameters, not as a request body. Responses arrive as RxJava Observables: most are parsed by
 * Gson into ResultData, while the three meeting calls return the raw ResponseBody for the caller
 * to read and close.
 */
package com.elmelio.network;

import com.elmelio.entity.CheckAddr;
import com.elmelio.entity.CheckEntity;
import com.elmelio.entity.ResultData;
import com.elmelio.entity.UserEntity;
import com.elmelio.entity.WifiSet;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    //用户登陆
    @POST("mapi/user/subm.do")
    Observable<ResultData<UserEntity<List<WifiSet>, List<CheckAddr>>>> login( @Query("u") String userName,@Query("c") String gysCode  ,@Query("a") String password,@Query("type") String type ,@Query("buid") String buid,@Query("bcid") String bcid );

    // 版本检测
    @POST("wap/checkClientVersion.do")
    Observable<ResultData<CheckEntity>> checkVersion(@Query("clientVersion") String clientVersion);

    // 签到
    @POST("wapnew/Att/checkinnew.do")
    Observable<ResultData> checkinnew(@Query("lon") String lon, @Query("lat") String lat, @Query("userId") String userId, @Query("model") int model, @Query("way") int way);

    // 签退
    @POST("wapnew/Att/checkoutnew.do")
    Observable<ResultData> checkoutnew(@Query("lon") String lon, @Query("lat") String lat, @Query("userId") String userId);

    // 位置回传
    @POST("mapi/user/report.do")
    Observable<ResultData> uploadLocation(@Query("lng") String lng, @Query("lat") String lat, @Query("custUserId") String userId,@Query("src") String reportData);


    // 视频会议接口
    @POST("wapnew/videoConference/GetvideoMeetingInfo.do")
    Observable<ResponseBody> GetvideoMeetingInfo(@Query("orgId") String orgId, @Query("orgPhone") String orgPhone, @Query("channelId") String channelId, @Query("recIds") String recIds, @Query("recPhones") String recPhones);

    @POST("wapnew/videoConference/GetvideoMeetingAnswer.do")
    Observable<ResponseBody> GetvideoMeetingAnswer(@Query("answerStatus") String answerStatus,@Query("recordId") String recordId);

    /**
     * Like the other meeting calls it returns the unparsed body, so the caller decides how to read
     * the result.
     */
    @POST("wapnew/meeting/insideCheckIn.do")
    Observable< ResponseBody> insideCheckIn(@Query("meetingId") String meetingId, @Query("custUserId") String custUserId  );



}
