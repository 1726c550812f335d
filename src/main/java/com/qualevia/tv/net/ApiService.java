/*
 * Declares the server endpoints as Retrofit methods returning RxJava Observables;
 * RetrofitClient.createService binds them to a caller-supplied base URL, so every path here is
 * relative to it. Paths that already carry a query string, such as the optype and app_id ones,
 * keep those fixed pairs and Retrofit appends the @Query parameters after them. Retrofit leaves
 * out a @Query, @Field or @Header argument passed as null, so a null digest sends no digest header
 * and the interceptor signs with an empty string. Primitive arguments go out as their text, so
 * buyVip's money of 30.0 is sent as "30.0".
 */
package com.qualevia.tv.net;

import com.qualevia.tv.models.ResultModel;
import com.qualevia.tv.models.WxUnionBean;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Every method returns Observable of ResultModel except getWxUserInfo, which parses WxUnionBean directly;
 * ResponseBodyConverter still demands code "1" for both. A digest header, when present, is folded
 * into HeaderInterceptor's signature. FormUrlEncoded POSTs get the UTF-8 form type. login is a
 * POST with query parameters only, so that rewrite does not apply to it.
 */
public interface ApiService {


    //获取验证码
    @GET("vercode")
    Observable<ResultModel> getVerificationCode(
            @Query("p_num") String num,
            @Query("mail") String mail,
            @Query("type") int type,
            @Query("op") int timeLength,
            @Header("digest") String digest
    );

    //注册---用户名注册
    @GET("reg?optype=1")
    Observable<ResultModel> registerByUsername(
            @Query("username") String user_name,
            @Query("pw") String password,
            @Query("type") int type,
            @Query("thirdid") String third_id,
            @Header("digest") String digest
    );
    //注册---第三方注册

    @GET("reg?optype=2")
    Observable<ResultModel> registerThirdParty(
            @Query("username") String user_name,
            @Query("pw") String password,
            @Query("type") int type,
            @Query("thirdid") String third_id,
            @Header("digest") String digest
    );

    //注册---手机注册---提交信息
    @GET("reg")
    Observable<ResultModel> registerAccount(
            @Query("p_num") String pNum,
            @Query("mail") String mail,
            @Query("type") String type,
            @Query("vercode") String vercode,
            @Query("pw") String password,
            @Header("digest") String digest
    );

    @GET("courses")
    Observable<ResultModel> getCourses(@QueryMap Map<String, String> options);


    //章节列表
    @GET("sectionList")
    Observable<ResultModel> getSectionList(@QueryMap Map<String, String> options, @Header("digest") String digest);

    //vip等级
    @GET("vipGrade")
    Observable<ResultModel> getVipGrades();

    //续费
    @FormUrlEncoded
    @POST("renew")
    Observable<ResultModel> renewVip(
            @FieldMap Map<String, String> map,
            @Header("digest") String digest);


    //课程详情
    @GET("courseDetail")
    Observable<ResultModel> getCourseDetail(
            @Query("uid") long user_id,
            @Query("course_id") long course_id,
            @Header("digest") String digest
    );


    //用户信息
    @GET("userInfo")
    Observable<ResultModel> getUserInfo(
            @Query("user_id") long user_id,
            @Header("digest") String digest
    );


    //登录
    @POST("login")
    Observable<ResultModel> login(
            @Query("user_name") String mobile,
            @Query("password") String password,
            @Header("digest") String digest
    );


    //第三方登录
    @FormUrlEncoded
    @POST("loginThird")
    Observable<ResultModel> loginThird(
            @Field("type") int type,
            @Field("id") String id,
            @Header("digest") String digest
    );

    /**
     * reportVideoCount, like login, is a POST with only query parameters, so Retrofit sends an
     * empty body that is not a FormBody and the interceptor leaves its content type alone.
     * getSectionDetail takes uid as a String while the other uid parameters are long, and
     * registerAccount sends type as a String; both are written into the URL as given.
     */
    @GET("gradeinfo")
    Observable<ResultModel> getGradeInfo();

    //个人中心---我的课程
    @GET("myCourse")
    Observable<ResultModel> getMyCourses(@Query("uid") long uid, @Query("flag") int flag, @Header("digest") String digest);


    //上报播放信息
    @POST("videoCount")
    Observable<ResultModel> reportVideoCount(
            @Query("uid") long uid,
            @Query("course_id") long courseId,
            @Query("section_id") long sectionId,
            @Query("lecture_id") long lectureId,
            @Query("is_play") int isPlay,
            @Query("time") int time,
            @Header("digest") String digest
    );


    //购买课程
    @GET("buy")
    Observable<ResultModel> buyCourse(@Query("uid") long uid,
                               @Query("course_id") long courseId,
                               @Header("digest") String digest);

    //课程介绍
    @GET("courseintro")
    Observable<ResultModel> getCourseIntroduction(@Query("course_id") long course_id,
                                           @Header("digest") String digest
    );

    //绑定手机

    @FormUrlEncoded
    @POST("reumobile ")
    Observable<ResultModel> bindMobile(
            //账号 id
            @Field("user_id") long user_id,
            //手机号
            @Field("mobile") String mobile,
            //验证码
            @Field("vercode") String vercode,
            @Header("digest") String digest
    );


    //根据渠道参数，获取app版本信息
    @GET("updateInfoForJson?app_id=com.qualevia.tv&os_type=4")
    Observable<ResultModel> getUpdateInfo(@Query("channel") String channel);


    //会员信息接口
    @FormUrlEncoded
    @POST("vipinfo")
    Observable<ResultModel> getVipInfo(
            //账号 id
            @Field("uid") long uid,
            @Field("channel") String channel,
            @Header("digest") String digest
    );

    //购买vip
    @FormUrlEncoded
    @POST("buy_vip")
    Observable<ResultModel> buyVip(
            @Field("uid") long uid,
            @Field("vip_id") long vipId,
            @Field("month_num") int monthNum,
            @Field("money") double money,
            @Field("gradeId") int gradeId,
            @Header("digest") String digest
    );

    //查询订单状态
    @GET("checkOrderStatus")
    Observable<ResultModel> checkOrderStatus(@Query("orderid") String orderId);

    //节信息
    @GET("sectionDetail")
    Observable<ResultModel> getSectionDetail(

            @Query("uid") String uid,
            @Query("course_id") long course_id,
            @Query("lecture_id") long lecture_id,
            @Query("section_id") long section_id,
            @Header("digest") String digest
    );


    //TV节列表
    @GET("TVsectionList")
    Observable<ResultModel> getTvSectionList(@QueryMap Map<String, String> options, @Header("digest") String digest);

    //知识卡券
    @GET("knowledgeCard")
    Observable<ResultModel> getKnowledgeCard();

    //获取二维码
    @GET("getQrcode")
    Observable<ResultModel> getQrcode(@Query("uid") long uid, @Header("digest") String digest);

    //根据DeviceNo查询用户信息
    @GET("getUserInfo")
    Observable<ResultModel> getUserInfoByDevice(@Query("deviceno") String deviceno);

    //获取凭证
    @GET("getTicket")
    Observable<ResultModel> getToken(@Query("grant_type") String grant_type);


    //微信通过code查询用户信息
    @GET("getUserInfoByWX")
    Observable<WxUnionBean> getWxUserInfo(@Query("code") String code);


}
