/*
 * Wraps a service built by RetrofitClient in static RxJava 1 methods that send requests and turn
 * each reply into app model objects. init must run first, because it stores the service in the
 * static apiService field that the request methods call. Most methods build their arguments first,
 * often including a sign string made by joining ids and other values as text. Each then uses
 * flatMap to turn the ResultModel's items element, a Gson JsonElement, into models. Field reads go
 * through the private opt helpers, which turn a missing or JSON-null key into 0, an empty string
 * or null. Several methods also read the logged-in user from UserSession to add a uid.
 */
package com.qualevia.tv.net;

import android.text.TextUtils;

import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.utils.ApiConfig;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.CourseIntroduction;
import com.qualevia.tv.models.CourseTag;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.models.Item;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.models.Order;
import com.qualevia.tv.models.ResultModel;
import com.qualevia.tv.models.Section;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.VersionModel;
import com.qualevia.tv.models.VipProduct;
import com.qualevia.tv.models.WxOrder;
import com.qualevia.tv.models.WxUnionBean;
import com.qualevia.tv.models.ZfbOrder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Holds no instance state: every member is static, so the service that init stores is shared by
 * every caller in the process.
 */
public class ApiClient {
    /**
     * Only init sets this field, and every request method dereferences it. Calling one of them
     * before init therefore ends in a NullPointerException.
     */
    static ApiService apiService;

    /**
     * Builds the service for baseUrl through RetrofitClient and replaces any earlier one. Requests
     * built after a second call go to the new base URL.
     */
    public static void init(String baseUrl) {
        apiService = RetrofitClient.createService(baseUrl, ApiService.class);
    }

    /**
     * Logs in with a name and password and turns the reply's items object into a User. The name is
     * passed twice: as the login name and as the third argument of login.
     */
    public static Observable<User> loginWithCredentials(String username, String password) {
        return apiService.login(username, password, username)
                .flatMap(new Func1<ResultModel, Observable<User>>() {
                    @Override
                    public Observable<User> call(ResultModel result) {
                        User user = new User();
                        // items is cast to JsonObject, so the reply must carry an object here.
                        // Each field below falls back to 0 or an empty string through the opt
                        // helpers when its key is missing or JSON null.
                        JsonObject jsonObject = (JsonObject) result.getItems();
                        user.user_id = optLong(jsonObject, "id");
                        user.user_name = optString(jsonObject, "user_name");
                        user.user_num = optLong(jsonObject, "user_num");
                        user.head_img = optString(jsonObject, "head_img");

                        user.phone_num = optString(jsonObject, "phone_num");
                        user.email = optString(jsonObject, "email");
                        user.full_name = optString(jsonObject, "full_name");
                        user.nick_name = optString(jsonObject, "nick_name");
                        user.grade_name = optString(jsonObject, "grade_name");
                        user.sex = optInt(jsonObject, "sex");
                        user.is_vip = optInt(jsonObject, "is_vip");
                        // vip_time arrives as a plain number and becomes 0 when it is missing.
                        // TimeUtil.toDate turns it into the value stored on the User.
                        long vipTime = optLong(jsonObject, "vip_time");
                        user.vip_time = TimeUtil.toDate(vipTime);
                        // birthday is a nested object whose time field holds the number. When that
                        // object is absent or is not an object, user.birthday stays as a new User
                        // has it.
                        JsonObject birthdayJsonObject = optJsonObject(jsonObject, "birthday");
                        if (birthdayJsonObject != null) {
                            long time = optLong(birthdayJsonObject, "time");
                            user.birthday = TimeUtil.toDate(time);
                        }

                        user.is_sign = optInt(jsonObject, "is_sign");
                        user.sign_coin = optInt(jsonObject, "sign_coin");
                        user.total_coin = optInt(jsonObject, "total_coin");
                        user.area_id = optInt(jsonObject, "area_id");
                        user.area_name = optString(jsonObject, "area_name");
                        user.city_id = optInt(jsonObject, "city_id");
                        user.city_name = optString(jsonObject, "city_name");
                        user.province_id = optInt(jsonObject, "province_id");
                        user.province_name = optString(jsonObject, "province_name");
                        user.school_id = optInt(jsonObject, "school_id");
                        user.school_name = optString(jsonObject, "school_name");
                        user.class_name = optString(jsonObject, "class_name");
                        user.grade_id = optInt(jsonObject, "grade_id");
                        // new_msg is read by both login mappings but not by getUserInfo.
                        user.new_msg = optInt(jsonObject, "new_msg");
                        // Returning Observable.just from flatMap emits exactly one User per reply,
                        // so this chain acts as a plain map.
                        return Observable.just(user);
                    }
                });
    }

    /**
     * Requests a token with the fixed grant value client_credential. The ResultModel is emitted
     * unchanged, and parsing it is left to the caller.
     */
    public static Observable<ResultModel> fetchClientCredential() {
        return apiService.getToken("client_credential")
                .flatMap(new Func1<ResultModel, Observable<ResultModel>>() {
                    @Override
                    public Observable<ResultModel> call(ResultModel resultModel) {
                        return Observable.just(resultModel);
                    }
                });
    }

    /**
     * Sends the code to getWxUserInfo and forwards the WxUnionBean the service already built, with
     * no field mapping here.
     */
    public static Observable<WxUnionBean> fetchWxUnion(String code) {
        return apiService.getWxUserInfo(code)
                .flatMap(new Func1<WxUnionBean, Observable<WxUnionBean>>() {
                    @Override
                    public Observable<WxUnionBean> call(WxUnionBean resultModel) {
                        return Observable.just(resultModel);
                    }
                });
    }


    public static Observable<User> loginByCode(int loginType, String code) {
        // The sign joins loginType and code as text, so type 2 with code "ab7" gives "2ab7". The
        // reply is then mapped into a User with the same fields as loginWithCredentials.
        String sign = loginType + code;
        return apiService.loginThird(loginType, code, sign)
                .flatMap(new Func1<ResultModel, Observable<User>>() {
                    @Override
                    public Observable<User> call(ResultModel result) {
                        User user = new User();
                        // The same cast rule as in loginWithCredentials applies: items must be a
                        // JSON object for the mapping below.
                        JsonObject jsonObject = (JsonObject) result.getItems();
                        user.user_id = optLong(jsonObject, "id");
                        user.user_name = optString(jsonObject, "user_name");
                        user.user_num = optLong(jsonObject, "user_num");
                        user.head_img = optString(jsonObject, "head_img");

                        user.phone_num = optString(jsonObject, "phone_num");
                        user.email = optString(jsonObject, "email");
                        user.full_name = optString(jsonObject, "full_name");
                        user.nick_name = optString(jsonObject, "nick_name");
                        user.grade_name = optString(jsonObject, "grade_name");
                        user.sex = optInt(jsonObject, "sex");
                        user.is_vip = optInt(jsonObject, "is_vip");
                        long vipTime = optLong(jsonObject, "vip_time");
                        user.vip_time = TimeUtil.toDate(vipTime);
                        JsonObject birthdayJsonObject = optJsonObject(jsonObject, "birthday");
                        if (birthdayJsonObject != null) {
                            long time = optLong(birthdayJsonObject, "time");
                            user.birthday = TimeUtil.toDate(time);
                        }
                        user.is_sign = optInt(jsonObject, "is_sign");
                        user.sign_coin = optInt(jsonObject, "sign_coin");
                        user.total_coin = optInt(jsonObject, "total_coin");
                        user.area_id = optInt(jsonObject, "area_id");
                        user.area_name = optString(jsonObject, "area_name");
                        user.city_id = optInt(jsonObject, "city_id");
                        user.city_name = optString(jsonObject, "city_name");
                        user.province_id = optInt(jsonObject, "province_id");
                        user.province_name = optString(jsonObject, "province_name");
                        user.school_id = optInt(jsonObject, "school_id");
                        user.school_name = optString(jsonObject, "school_name");
                        user.class_name = optString(jsonObject, "class_name");
                        user.grade_id = optInt(jsonObject, "grade_id");
                        user.new_msg = optInt(jsonObject, "new_msg");
                        return Observable.just(user);
                    }
                });
    }

    /**
     * Loads the grades offered for VIP. Each array entry's grade_id and name become one Grade, in
     * reply order.
     */
    public static Observable<List<Grade>> getGrades() {
        return apiService.getVipGrades()
                .flatMap(new Func1<ResultModel, Observable<List<Grade>>>() {
                    @Override
                    public Observable<List<Grade>> call(ResultModel result) {
                        List<Grade> grades = new ArrayList<Grade>();
                        // This is a cast, not getAsJsonArray, so a null items element passes
                        // through as null. The check below then returns an empty list.
                        JsonArray jsonArray = (JsonArray) result.getItems();
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                Grade grade = new Grade();
                                grade.id = optInt(jsonObject, "grade_id");
                                grade.label = optString(jsonObject, "name");
                                grades.add(grade);
                            }
                        }
                        return Observable.just(grades);
                    }
                });
    }

    /**
     * Calls checkOrderStatus with the whole url and emits true for any reply that reaches flatMap.
     * The reply's contents are not inspected.
     */
    public static Observable<Boolean> submitCheck(String url) {
        return apiService.checkOrderStatus(url)
                .flatMap(new Func1<ResultModel, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(ResultModel result) {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Posts the caller's parameters to renewVip and emits the reply's coin value, or 0 when that
     * key is missing.
     */
    public static Observable<Integer> getCoin(Map<String, String> param) {
        // Reads the current user from UserSession, so a user must be logged in. Joining with an
        // empty string turns the long id into text.
        String userId = UserSession.getInstance().getCurrentUser().user_id + "";
        // The caller's map is changed in place, and user_id is added only when absent. A
        // caller-supplied user_id therefore stays in the map, while the second argument still
        // carries the session user's id.
        if (!param.containsKey("user_id")) {
            param.put("user_id", userId);
        }
        return apiService.renewVip(param, userId)
                .flatMap(new Func1<ResultModel, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(ResultModel result) {
                        JsonObject jsonObject = result.getItems().getAsJsonObject();
                        if (jsonObject != null) {
                            return Observable.just(optInt(jsonObject, "coin"));
                        }
                        return Observable.just(0);
                    }
                });
    }

    /**
     * Registers an account through registerThirdParty and emits the new uid from the reply's
     * object, or 0 when the key is missing.
     */
    public static Observable<Long> requestUid(String userName, String password, int type, String thirdId) {

        // type is joined to password as text, not added: 1 and "x" give "1x".
        String sign = type + password;
        return apiService.registerThirdParty(userName, password, type, thirdId, sign)
                .flatMap(new Func1<ResultModel, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(ResultModel result) {
                        JsonObject json = result.getItems().getAsJsonObject();
                        return Observable.just(optLong(json, "uid"));
                    }
                });
    }

    /**
     * Follows the same flow as requestUid but calls registerByUsername, and builds the sign from
     * the user name instead of the password.
     */
    public static Observable<Long> requestUidByCode(String userName, String password, int type, String thirdId) {
        // As in requestUid, type is joined as text, here to userName.
        String sign = type + userName;
        return apiService.registerByUsername(userName, password, type, thirdId, sign)
                .flatMap(new Func1<ResultModel, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(ResultModel result) {
                        JsonObject json = result.getItems().getAsJsonObject();
                        return Observable.just(optLong(json, "uid"));
                    }
                });
    }

    /**
     * Looks up the social-login details tied to a device id and maps them into an OauthInfo.
     */
    public static Observable<OauthInfo> getOauthInfo(String uuid) {
        return apiService.getUserInfoByDevice(uuid)
                .flatMap(new Func1<ResultModel, Observable<OauthInfo>>() {
                    @Override
                    public Observable<OauthInfo> call(ResultModel result) {
                        OauthInfo oauthInfo = new OauthInfo();
                        JsonObject jsonObject = (JsonObject) result.getItems();

                        // When items is null, the OauthInfo is still emitted, with its fields as a
                        // new object has them, rather than as an error.
                        if (jsonObject != null) {
                            oauthInfo.nick_name = optString(jsonObject, "nick_name");
                            oauthInfo.qq_id = optString(jsonObject, "qq_id");
                            oauthInfo.weixin_id = optString(jsonObject, "weixin_id");
                            oauthInfo.weibo_id = optString(jsonObject, "weibo_id");
                            // Reply keys and model fields differ here: head_img fills profileUrl
                            // and login_type fills platform.
                            oauthInfo.profileUrl = optString(jsonObject, "head_img");
                            oauthInfo.platform = optInt(jsonObject, "login_type");
                        }
                        return Observable.just(oauthInfo);
                    }
                });

    }

    /**
     * Loads one user's profile. The sign is just the id as text, so user 42 signs with "42".
     */
    public static Observable<User> getUserInfo(final long userId) {
        String sign = userId + "";
        return apiService.getUserInfo(userId, sign).flatMap(new Func1<ResultModel, Observable<User>>() {
            @Override
            public Observable<User> call(ResultModel result) {
                JsonObject jsonObject = (JsonObject) result.getItems();

                // Only a non-null items object yields a User. The mapping below matches the login
                // ones, except that new_msg is not read.
                if (jsonObject != null) {
                    User user = new User();
                    user.user_id = optLong(jsonObject, "id");

                    user.user_name = optString(jsonObject,"user_name");
                    user.user_num = optLong(jsonObject, "user_num");
                    user.head_img = optString(jsonObject, "head_img");

                    user.phone_num = optString(jsonObject, "phone_num");
                    user.email = optString(jsonObject, "email");
                    user.full_name = optString(jsonObject, "full_name");
                    user.nick_name = optString(jsonObject, "nick_name");
                    user.grade_name = optString(jsonObject, "grade_name");
                    user.sex = optInt(jsonObject, "sex");
                    user.is_vip = optInt(jsonObject, "is_vip");
                    long vipTime = optLong(jsonObject, "vip_time");
                    user.vip_time = TimeUtil.toDate(vipTime);
                    JsonObject birthdayJsonObject = optJsonObject(jsonObject, "birthday");
                    if (birthdayJsonObject != null) {
                        long time = optLong(birthdayJsonObject, "time");
                        user.birthday = TimeUtil.toDate(time);
                    }

                    user.is_sign = optInt(jsonObject, "is_sign");
                    user.sign_coin = optInt(jsonObject, "sign_coin");
                    user.total_coin = optInt(jsonObject, "total_coin");
                    user.area_id = optInt(jsonObject, "area_id");
                    user.area_name = optString(jsonObject, "area_name");
                    user.city_id = optInt(jsonObject, "city_id");
                    user.city_name = optString(jsonObject, "city_name");
                    user.province_id = optInt(jsonObject, "province_id");
                    user.province_name = optString(jsonObject, "province_name");
                    user.school_id = optInt(jsonObject, "school_id");
                    user.school_name = optString(jsonObject, "school_name");
                    user.class_name = optString(jsonObject, "class_name");
                    user.grade_id = optInt(jsonObject, "grade_id");
                    return Observable.just(user);
                }
                // Subscribers get onError, not an empty completion, when the reply carries no
                // object.
                return Observable.error(new IllegalStateException("获取用户信息失败"));
            }
        });
    }

    /**
     * Loads the knowledge-card course list. This endpoint uses the keys courseName, courseImg and
     * learnNum, which fill name, img_path and line_num; no other Course field is set.
     */
    public static Observable<List<Course>> getCourses() {
        return apiService.getKnowledgeCard().flatMap(new Func1<ResultModel, Observable<List<Course>>>() {
            @Override
            public Observable<List<Course>> call(ResultModel result) {
                List<Course> list = new ArrayList<Course>();
                JsonArray jsonArray = result.getItems().getAsJsonArray();

                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        Course course = new Course();
                        course.id = optInt(jsonObject, "id");
                        course.name = optString(jsonObject, "courseName");
                        course.img_path = optString(jsonObject, "courseImg");
                        course.line_num = optInt(jsonObject, "learnNum");
                        list.add(course);
                    }
                }
                return Observable.just(list);
            }
        });
    }

    /**
     * Creates a VIP order and emits one Order. It carries a zfb payment block and a wx payment
     * block from the same reply, plus their URLs, the price and the order id.
     */
    public static Observable<Order> createOrder(long userId, long vipId, int payType, double monthNum, int buyNum) {
        // The sign is the user id as text. vipId, payType, monthNum and buyNum are sent as given.
        String sign = userId + "";
        return apiService.buyVip(userId, vipId, payType, monthNum, buyNum, sign)
                .flatMap(new Func1<ResultModel, Observable<Order>>() {
                    @Override
                    public Observable<Order> call(ResultModel result) {
                        JsonObject jsonObject = result.getItems().getAsJsonObject();
                        if (jsonObject != null) {
                            Order order = new Order();
                            // The zfb block's fields are copied as strings, total_fee included,
                            // with no change of unit.
                            JsonObject json = optJsonObject(jsonObject, "zfb");

                            ZfbOrder zfbOrder = new ZfbOrder();
                            zfbOrder.notify_url = optString(json, "notify_url");
                            zfbOrder.total_fee = optString(json, "total_fee");
                            zfbOrder.subject = optString(json, "subject");
                            zfbOrder.body = optString(json, "body");
                            zfbOrder.out_trade_no = optString(json, "out_trade_no");
                            order.zfbOrder = zfbOrder;
                            order.price = optDouble(jsonObject, "price");

                            // wx is a separate nested object, so its fields are read from it and
                            // not from the zfb block or the top level.
                            JsonObject wxj = optJsonObject(jsonObject, "wx");
                            WxOrder wxOrder = new WxOrder();
                            wxOrder.body = optString(wxj, "body");
                            wxOrder.detail = optString(wxj, "detail");
                            wxOrder.nonce_str = optString(wxj, "nonce_str");
                            wxOrder.notify_url = optString(wxj, "notify_url");
                            wxOrder.out_trade_no = optString(wxj, "out_trade_no");
                            wxOrder.timestamp = optString(wxj, "timestamp");
                            // The wx total_fee is read as decimal text and sent on as whole
                            // hundredths. For "12.5" the multiply gives 1250.0, the int cast drops
                            // any fraction, and the stored string is "1250".
                            String fee = optString(wxj, "total_fee");
                            int f = (int) (Double.valueOf(fee) * 100.0);
                            wxOrder.total_fee = String.valueOf(f);
                            order.wxOrder = wxOrder;
                            order.wx_url = optString(jsonObject, "wx_url");
                            order.zfb_url = optString(jsonObject, "zfb_url");

                            // orderId, like price and both URLs, is read from the top-level
                            // object, not from either payment block.
                            order.orderId = optString(jsonObject, "orderId");
                            return Observable.just(order);
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * Lists the VIP products offered to a user. userToken goes to getVipInfo as given, and the
     * sign is the user id as text.
     */
    public static Observable<List<VipProduct>> getVipProducts(long userId, String userToken) {
        String sign = userId + "";
        return apiService.getVipInfo(userId, userToken, sign)
                .flatMap(new Func1<ResultModel, Observable<List<VipProduct>>>() {
                    @Override
                    public Observable<List<VipProduct>> call(ResultModel result) {
                        JsonArray jsonArray = result.getItems().getAsJsonArray();
                        List<VipProduct> vipProductList = new ArrayList<VipProduct>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                VipProduct vipProduct = new VipProduct();
                                vipProduct.end_time = optLong(jsonObject, "end_time");
                                vipProduct.month_num = optInt(jsonObject, "month_num");
                                vipProduct.price = optDouble(jsonObject,"price");
                                // The "#.##" pattern keeps at most two decimals and uses no
                                // grouping. Locale.ROOT fixes the decimal separator to '.', which
                                // Double.parseDouble on the next line needs. For example, 9.876
                                // formats as "9.88" and parses back to 9.88, and 30.0 formats as
                                // "30".
                                DecimalFormat df = new DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
                                vipProduct.price = Double.parseDouble(df.format(vipProduct.price));
                                vipProduct.product_name = optString(jsonObject,"product_name");
                                vipProduct.vip_id = optLong(jsonObject, "vip_id");
                                vipProduct.status = optInt(jsonObject,"status");
                                vipProductList.add(vipProduct);
                            }
                        }
                        return Observable.just(vipProductList);
                    }
                });
    }

    /**
     * Searches courses by grade, subject, version and page. Each filter is added only when set, so
     * a zero or negative id means no filter on that field.
     */
    public static Observable<List<Course>> searchCourses(int grade, int subject, final int version, int pn, int rn, String order) {

        Map<String, String> param = new HashMap<String, String>();
        if (grade > 0) {
            param.put("grade_id", grade+"");
        }
        if (subject > 0) {
            param.put("subject_id", subject + "");
        }

        if (version > 0) {
            param.put("version_id", version + "");
        }
        // pn is sent whenever it is non-zero, negatives included, while rn below must be positive
        // to be sent.
        if (pn != 0) {
            param.put("pn", pn + "");
        }

        if (rn > 0) {
            param.put("rn", rn+"");
        }
        // The sort choice goes out under the key group; a null or empty order sends nothing.
        if (!TextUtils.isEmpty(order)) {
            param.put("group", order);
        }

        // A logged-in user adds their id as uid; anonymous searches send no uid.
        if (UserSession.getInstance().isLoggedIn()) {
            param.put("uid", UserSession.getInstance().getCurrentUser().user_id + "");
        }

        return apiService.getCourses(param).flatMap(new Func1<ResultModel, Observable<List<Course>>>() {
            @Override
            public Observable<List<Course>> call(ResultModel result) {
                List<Course> courseList = new ArrayList<Course>();
                // The reply is an object whose courses array holds the results. A missing object
                // or array gives an empty list.
                JsonObject json =  (JsonObject) result.getItems();

                if (json != null) {
                    JsonArray jsonArray = json.getAsJsonArray("courses");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            Course course = new Course();

                            course.id = optLong(jsonObject, "id");
                            course.price = optDouble(jsonObject, "price");
                            course.name = optString(jsonObject,"name");
                            course.user_name = optString(jsonObject,"user_name");
                            // Search results carry the thumbnail under simg_path and the purchase
                            // flag under is_buy.
                            course.img_path = optString(jsonObject,"simg_path");
                            course.cost = optDouble(jsonObject, "cost");
                            course.termflag = optInt(jsonObject,"termflag");
                            course.fixeddays = optInt(jsonObject, "fixeddays");
                            course.line_num = optInt(jsonObject,"line_num");
                            course.isbuy = optInt(jsonObject,"is_buy");
                            // Tags are attached only when the array has entries. An absent or
                            // empty tags array leaves course.tags as a new Course has it.
                            JsonArray tagArray = optJsonArray(jsonObject,"tags");
                            if(tagArray != null && tagArray.size() > 0) {
                                List<CourseTag> tags = new ArrayList<CourseTag>(tagArray.size());
                                for (int tagIndex = 0;tagIndex<tagArray.size();tagIndex++) {
                                    CourseTag tag = new CourseTag();
                                    JsonObject tagObj = tagArray.get(tagIndex).getAsJsonObject();
                                    tag.color = optString(tagObj, "color");
                                    tag.name = optString(tagObj, "name");
                                    tag.code = optString(tagObj, "code");
                                    tags.add(tag);
                                }
                                course.tags = tags;
                            }

                            // Dates come as nested objects with a numeric time field, converted by
                            // TimeUtil.toDate. A missing object leaves that date unset.
                            JsonObject startObj = optJsonObject(jsonObject, "startdate");
                            if(startObj != null)
                                course.startdate = TimeUtil.toDate(optLong(startObj, "time"));
                            JsonObject endObj = optJsonObject(jsonObject, "enddate");
                            if (endObj != null)
                                course.enddate = TimeUtil.toDate(optLong(endObj, "time"));
                            courseList.add(course);
                        }
                    }
                }
                return Observable.just(courseList);
            }
        });
    }

    /**
     * Loads every grade together with the subjects and versions it offers. Each entry becomes a
     * Grade whose subjects and versions are Item lists of id and name.
     */
    public static Observable<List<Grade>> getGradesWithSubjects() {
        return apiService.getGradeInfo().flatMap(new Func1<ResultModel, Observable<List<Grade>>>() {
            @Override
            public Observable<List<Grade>> call(ResultModel result) {
                List<Grade> grades_info = new ArrayList<Grade>();
                JsonArray jsonArray = (JsonArray) result.getItems();
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                        Grade info = new Grade();
                        info.id = optInt(jsonObject,"id");
                        info.label = optString(jsonObject,"name");
                        JsonArray array = optJsonArray(jsonObject,"subjects");
                        // subjects is set whenever the array exists, so an empty array yields an
                        // empty list.
                        if (array != null) {
                            ArrayList<Item> items = new ArrayList<Item>();
                            for (int j = 0; j < array.size(); j++) {
                                JsonObject obj = array.get(j).getAsJsonObject();
                                Item subject = new Item();
                                subject.id = optInt(obj, "id");
                                subject.label = optString(obj, "name");
                                items.add(subject);
                            }
                            info.subjects = items;
                        }
                        JsonArray versions_json_array = optJsonArray(jsonObject,"versions");
                        // versions needs a non-empty array. Unlike subjects above, an empty one
                        // leaves info.versions as a new Grade has it.
                        if (versions_json_array != null &&versions_json_array.size() > 0) {
                            ArrayList<Item> versionItems = new ArrayList<Item>();
                            for (int j = 0; j < versions_json_array.size(); j++) {
                                JsonObject versionJsonObject = versions_json_array.get(j).getAsJsonObject();
                                Item verObj = new Item();
                                verObj.id = optInt(versionJsonObject, "id");
                                verObj.label = optString(versionJsonObject, "name");
                                versionItems.add(verObj);
                            }
                            info.versions = versionItems;
                        }
                        grades_info.add(info);
                    }
                }

                return Observable.just(grades_info);
            }
        });
    }

    /**
     * Loads one page of a course's chapters. pageNo and rowCount go out only when positive, and
     * the sign is the course id as text.
     */
    public static Observable<List<Chapter>> getChapters(long courseId,final int pageNo,int rowCount) {
        String sign_str = "" + courseId;
        Map<String, String> param = new HashMap<String, String>();
        // uid is sent only for a logged-in user, read from UserSession.
        if (UserSession.getInstance().isLoggedIn()) {
            param.put("uid", UserSession.getInstance().getCurrentUser().user_id + "");
        }
        param.put("course_id", courseId + "");
        if (pageNo > 0) {
            param.put("pageNo", pageNo + "");
        }
        if (rowCount > 0) {
            param.put("rowCount", rowCount + "");
        }
        return apiService.getSectionList(param, sign_str).flatMap(new Func1<ResultModel, Observable<List<Chapter>>>() {
            @Override
            public Observable<List<Chapter>> call(ResultModel result) {
                // Gson maps the items element straight onto Chapter objects. The anonymous
                // TypeToken subclass keeps the List<Chapter> element type, which a plain
                // List.class would lose to erasure.
                Gson gson = new Gson();
                return Observable.just(gson.<List<Chapter>>fromJson(result.getItems(),
                        new TypeToken<List<Chapter>>() {
                        }.getType()));
            }
        });
    }

    /**
     * Builds the same request as getChapters but sends it to getTvSectionList, and Gson maps the
     * reply into Section objects.
     */
    public static Observable<List<Section>> getSections(long courseId,final int pageNo,int rowCount) {
        String sign_str = "" + courseId;
        Map<String, String> param = new HashMap<String, String>();
        if (UserSession.getInstance().isLoggedIn()) {
            param.put("uid", UserSession.getInstance().getCurrentUser().user_id + "");
        }
        param.put("course_id", courseId + "");
        if (pageNo > 0) {
            param.put("pageNo", pageNo + "");
        }
        if (rowCount > 0) {
            param.put("rowCount", rowCount + "");
        }
        return apiService.getTvSectionList(param, sign_str).flatMap(new Func1<ResultModel, Observable<List<Section>>>() {
            @Override
            public Observable<List<Section>> call(ResultModel result) {
                // The TypeToken carries List<Section>, so Gson builds Section elements rather than
                // generic maps.
                Gson gson = new Gson();
                return Observable.just(gson.<List<Section>>fromJson(result.getItems(),
                        new TypeToken<List<Section>>() {
                        }.getType()));
            }
        });
    }

    /**
     * Loads one section's details and either fills the caller's tempSection or builds a new
     * Section. section_id, verify_code and course_id are sent as given, and the sign is the
     * section id as text.
     */
    public static Observable<Section> fetchSection(long userId,long section_id,long verify_code,long course_id,final Section tempSection) {
        // a zero user id is sent as null
        String uid = null;
        if (userId != 0) {
            uid = userId+"";
        }
        String sign_string = "" + section_id;
        return apiService.getSectionDetail(uid,section_id,verify_code,course_id,sign_string)
                .flatMap(new Func1<ResultModel, Observable<Section>>() {
                    @Override
                    public Observable<Section> call(ResultModel result) {


                        // A null items element emits nothing and completes, so subscribers see
                        // neither a Section nor an error.
                        if (result.getItems() != null) {
                            JsonObject sectionJSON = result.getItems().getAsJsonObject();
                            // When tempSection is given, that same object is changed in place and
                            // emitted, so the caller's reference sees the new values. Both
                            // branches read the same eleven fields.
                            if (tempSection != null) {
                                tempSection.id = optLong(sectionJSON, "id");
                                tempSection.cc_id = optString(sectionJSON,"cc_id");
                                tempSection.iptv_video_path = optString(sectionJSON,"iptv_video_path");
                                tempSection.name = optString(sectionJSON,"name");
                                tempSection.is_answer=optInt(sectionJSON,"is_answer");
                                tempSection.is_complete=optInt(sectionJSON,"is_complete");
                                tempSection.is_play=optInt(sectionJSON,"is_play");
                                tempSection.star_count=optInt(sectionJSON,"star_count");
                                tempSection.is_question = optInt(sectionJSON,"is_question");
                                tempSection.icon_tag = optInt(sectionJSON,"icon_tag");
                                tempSection.audition = optInt(sectionJSON,"audition");
                                return Observable.just(tempSection);
                            } else {
                                final Section section = new Section();

                                section.id = optLong(sectionJSON,"id");
                                section.cc_id = optString(sectionJSON,"cc_id");
                                section.name = optString(sectionJSON,"name");
                                section.iptv_video_path = optString(sectionJSON,"iptv_video_path");
                                section.is_answer=optInt(sectionJSON,"is_answer");
                                section.is_complete=optInt(sectionJSON,"is_complete");
                                section.is_play=optInt(sectionJSON,"is_play");
                                section.star_count=optInt(sectionJSON,"star_count");
                                section.is_question = optInt(sectionJSON,"is_question");
                                section.icon_tag = optInt(sectionJSON,"icon_tag");
                                section.audition = optInt(sectionJSON,"audition");
                                return Observable.just(section);
                            }

                        } else {
                            return Observable.empty();
                        }


                    }
                });
    }

    /**
     * Loads a course introduction and maps it with Gson into a CourseIntroduction. The sign is the
     * course id as text.
     */
    public static Observable<CourseIntroduction> getCourseIntroduction(long courseId) {
        String sign_str = courseId + "";
        return apiService.getCourseIntroduction(courseId, sign_str)
                .flatMap(new Func1<ResultModel, Observable<CourseIntroduction>>() {
                    @Override
                    public Observable<CourseIntroduction> call(ResultModel result) {
                        Gson gson = new Gson();
                        CourseIntroduction course = gson.fromJson(result.getItems(), CourseIntroduction.class);
                        // Recolours the introduction text: grey #4D4D4D and its decimal form
                        // (77,77,77) both become white. replace is case-sensitive, so a lower-case
                        // #4d4d4d stays as it is.
                        if (!TextUtils.isEmpty(course.introduction)) {
                            course.introduction = course.introduction.replace("#4D4D4D", "#ffffff");
                            course.introduction = course.introduction.replace("(77,77,77)", "(255,255,255)");
                        }
                        return Observable.just(course);
                    }
                });
    }

    /**
     * Enrols the user in a course through buyCourse and emits true for any reply that reaches
     * flatMap.
     */
    public static Observable<Boolean> joinCourse(long userId,long courseId) {
        // The leading empty string makes both ids join as text instead of adding. Course 12 and
        // user 34 give the sign "1234", not "46".
        String sign_str = "" + courseId + userId;
        return apiService.buyCourse(userId,courseId,sign_str).flatMap(new Func1<ResultModel, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ResultModel result) {
                return Observable.just(true);
            }
        });
    }
    public static Observable<Boolean> updateAccount(long userId, String email, String phoneNum) {
        String sign = userId + email;
        return apiService.bindMobile(userId, email, phoneNum, sign).flatMap(new Func1<ResultModel, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ResultModel result) {
                return Observable.just(true);
            }
        });
    }

    /**
     * Calls getQrcode for the given id with an empty second argument and emits the reply's url
     * field, or an empty string when it is absent.
     */
    public static Observable<String> getVideoUrl(long id) {
        return apiService.getQrcode(id, "").flatMap(new Func1<ResultModel, Observable<String>>() {
            @Override
            public Observable<String> call(ResultModel result) {
                JsonObject obj = result.getItems().getAsJsonObject();
                return Observable.just(optString(obj, "url"));
            }
        });
    }

    /**
     * Loads a user's courses for cid. The reply is an array of groups, each with a name and a list
     * of courses, and the result flattens them into one list.
     */
    public static Observable<List<Course>> getSubjectCourses(long userId,int cid) {
        String sign = "" + userId;
        return apiService.getMyCourses(userId, cid, sign).flatMap(new Func1<ResultModel, Observable<List<Course>>>() {
            @Override
            public Observable<List<Course>> call(ResultModel result) {
                List<Course> courses = new ArrayList<Course>();
                JsonArray jsonArray = result.getItems().getAsJsonArray();

                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    JsonArray array = optJsonArray(jsonObject,"list");
                    // Each group's name is copied onto every course in it. A "Maths" group of two
                    // courses and an "Art" group of one give three courses, two of them tagged
                    // "Maths".
                    String subjectName = optString(jsonObject,"name");

                    // A group with no list array adds nothing but does not stop the loop over the
                    // others.
                    if (array != null) {

                        for (int j = 0; j < array.size(); j++) {
                            JsonObject obj = array.get(j).getAsJsonObject();
                            Course course = new Course();
                            course.id = optLong(obj, "id");
                            course.price = optDouble(obj, "price");
                            course.name = optString(obj, "name");
                            course.user_name = optString(obj,"user_name");
                            course.img_path = optString(obj,"simg_path");
                            course.cost = optDouble(obj, "cost");
                            course.termflag = optInt(obj,"termflag");
                            course.fixeddays = optInt(obj, "fixeddays");
                            course.line_num = optInt(obj,"line_num");
                            course.subjectName = subjectName;
                            course.isbuy = optInt(obj,"is_buy");
                            JsonObject objStart = optJsonObject(obj, "startdate");
                            if (objStart != null) {
                                course.startdate = TimeUtil.toDate(optLong(objStart,"time"));
                            }
                            JsonObject objEnd = optJsonObject(obj, "enddate");
                            if (objEnd != null) {
                                course.enddate = TimeUtil.toDate(optLong(objEnd,"time"));
                            }

                            courses.add(course);
                        }
                    }
                }
                return Observable.just(courses);
            }
        });
    }

    /**
     * Loads one course as seen by one user. The sign is the user id as text.
     */
    public static Observable<Course> getCourseDetail(long courseId, long userId) {
        String sign = "" + userId;
        return apiService.getCourseDetail(courseId, userId, sign).flatMap(new Func1<ResultModel, Observable<Course>>() {
            @Override
            public Observable<Course> call(ResultModel result) {
                JsonObject obj = (JsonObject) result.getItems();

                Course course = new Course();
                course.id = optLong(obj, "id");
                course.price = optDouble(obj, "price");
                course.name = optString(obj, "name");
                // uenddate is kept as text and uenddate_1 as a number; the reply sends them under
                // separate keys.
                course.uenddate = optString(obj,"uenddate");
                course.uenddate_1= optLong(obj,"uenddate_1");
                course.user_name = optString(obj,"user_name");
                // This endpoint names keys differently from searchCourses: img_path instead of
                // simg_path, and isbuy instead of is_buy.
                course.img_path = optString(obj,"img_path");
                course.cost = optDouble(obj, "cost");
                course.termflag = optInt(obj,"termflag");
                course.fixeddays = optInt(obj, "fixeddays");
                course.line_num = optInt(obj,"line_num");
                course.isbuy = optInt(obj,"isbuy");
                course.vip_free = optInt(obj, "vip_free");
                course.card_discount = optInt(obj, "card_discount");
                course.off_shelf = optInt(obj, "off_shelf");
                course.is_full = optInt(obj, "is_full");
                // Tags follow the same rule as in searchCourses: only a non-empty array sets
                // course.tags.
                JsonArray tagArray = optJsonArray(obj,"tags");
                if(tagArray != null && tagArray.size() > 0) {
                    List<CourseTag> tags = new ArrayList<CourseTag>(tagArray.size());
                    for (int tagIndex = 0;tagIndex<tagArray.size();tagIndex++) {
                        CourseTag tag = new CourseTag();
                        JsonObject tagObj = tagArray.get(tagIndex).getAsJsonObject();
                        tag.color = optString(tagObj, "color");
                        tag.name = optString(tagObj, "name");
                        tag.code = optString(tagObj, "code");
                        tags.add(tag);
                    }
                    course.tags = tags;
                }
                course.user_course_over = optInt(obj, "user_course_over");
                JsonObject objStart = optJsonObject(obj, "startdate");
                if (objStart != null) {
                    course.startdate = TimeUtil.toDate(optLong(objStart,"time"));
                }
                JsonObject objEnd = optJsonObject(obj, "enddate");
                if (objEnd != null) {
                    course.enddate = TimeUtil.toDate(optLong(objEnd,"time"));
                }

                return Observable.just(course);
            }
        });
    }

    // type 1 and 2 send str in different request fields; any other type makes no request
    public static Observable<String> getVerCode(int type,final int verType,String str) {

        // Stays null for any type other than 1 or 2, which leads to the branch below that makes no
        // request.
        Observable<ResultModel> flowable = null;
        // type also goes out as text in the last argument, so type 1 sends "1" there.
        final String tempType = type + "";

        if (type == 2) {
            flowable = apiService.getVerificationCode("", str, type,verType,tempType);
        } else if (type == 1) {
           flowable = apiService.getVerificationCode(str, "", type,verType,tempType);
        }
        if (flowable != null) {
            return flowable.flatMap(new Func1<ResultModel, Observable<String>>() {
                @Override
                public Observable<String> call(ResultModel result) {
                    // Emits the reply's vercode field, or an empty string when it is missing.
                    return Observable.just(optString(result.getItems().getAsJsonObject(),"vercode"));
                }
            });
        } else {
            // No request is made, and subscribers get a single empty string.
            return Observable.just("");
        }
    }

    /**
     * Checks for an update for versionName and maps forced, version, info, name and url into a
     * VersionModel.
     */
    public static Observable<VersionModel> getVersion(String versionName) {
        return apiService.getUpdateInfo(versionName).flatMap(new Func1<ResultModel, Observable<VersionModel>>() {
            @Override
            public Observable<VersionModel> call(ResultModel result) {
                JsonObject obj = result.getItems().getAsJsonObject();
                VersionModel versionModel = new VersionModel();
                versionModel.forced = optInt(obj, "forced");
                versionModel.version = optInt(obj, "version");
                versionModel.info = optString(obj, "info");
                versionModel.name = optString(obj, "name");
                versionModel.url = optString(obj, "url");
                return Observable.just(versionModel);
            }
        });
    }

    /**
     * Registers or links an account from social data. isThe picks which request field carries
     * child_id: the first for 1, the second for 2.
     */
    public static Observable<Long> getUidBySocial(int isThe, String child_id, String head, String phone_num) {
        // The sign joins isThe and head as text, so 1 with "h.png" gives "1h.png".
        final String sign_str = isThe + head;
        Observable<ResultModel> flowable = null;
        if (isThe == 2) {
            flowable = apiService.registerAccount("", child_id, isThe+"",phone_num,head,sign_str);
        } else if (isThe == 1) {
            flowable = apiService.registerAccount(child_id, "",isThe+"",phone_num,head,sign_str);
        }
        if (flowable != null) {
            return flowable.flatMap(new Func1<ResultModel, Observable<Long>>() {
                @Override
                public Observable<Long> call(ResultModel result) {
                    JsonObject obj = result.getItems().getAsJsonObject();
                    return Observable.just(optLong(obj,"uid"));
                }
            });
        }
        // For any isThe other than 1 or 2, no request is made and 0 is emitted as the uid.
        return Observable.just(0L);
    }

    /**
     * Reports video playback for a section and lecture, and emits the reply's c_result and
     * s_result as a two-element array.
     */
    public static Observable<int[]> getExamResult(long userId,long courseId,long sectionId, long lectureId, int isPlay, int time) {
        // The empty string between the ids makes this text joining. User 5 and course 7 give "57".
        // Without it the two longs would be added first, giving "12".
        String sign = userId + "" + courseId;
        return apiService.reportVideoCount(userId, courseId, sectionId, lectureId,isPlay,time, sign).flatMap(new Func1<ResultModel, Observable<int[]>>() {
            @Override
            public Observable<int[]> call(ResultModel result) {
                JsonObject obj = (JsonObject) result.getItems();
                // A null items element emits nothing and completes, without an error.
                if (obj != null) {
                    // r[0] holds c_result and r[1] holds s_result; each is 0 when its key is
                    // missing.
                    int[] r = new int[2];
                    r[0] = optInt(obj, "c_result");
                    int num = optInt(obj, "s_result");
                    r[1] = num;
                    return Observable.just(r);
                } else {
                    return Observable.empty();
                }
            }
        });
    }

    /**
     * Reads key as an int, returning 0 when it is absent or JSON null. A value that can't parse,
     * such as the text "abc", throws NumberFormatException, which is logged as a warning and also
     * yields 0.
     */
    private static int optInt(JsonObject jsonObject, String key) {
        int i = 0;
        try {
            JsonElement obj = jsonObject.get(key);
            if (obj != null && !obj.isJsonNull()) {
                i = obj.getAsInt();
            }
        } catch (NumberFormatException e) {
            Logger.w(e.getMessage());
        }
        return i;
    }

    /**
     * Reads key as text, returning an empty string when it is absent or JSON null. A number comes
     * back as its text, so 42 gives "42". No exception is caught here.
     */
    private static String optString(JsonObject jsonObject, String key) {
        String str = "";
        JsonElement obj = jsonObject.get(key);
        if (obj != null && !obj.isJsonNull()) {
            str = obj.getAsString();
        }
        return str;
    }

    /**
     * Follows the same rules as optInt but for long values, so ids above the int range keep their
     * full value.
     */
    private static long optLong(JsonObject jsonObject, String key) {
        long i = 0;
        try {
            JsonElement obj = jsonObject.get(key);
            if (obj != null && !obj.isJsonNull()) {
                i = obj.getAsLong();
            }
        } catch (NumberFormatException e) {
            Logger.w(e.getMessage());
        }
        return i;
    }

    /**
     * Returns the value only when it is a JSON array. A missing key, JSON null or any other type
     * gives null, which callers check before looping.
     */
    private static JsonArray optJsonArray(JsonObject jsonObject, String key) {
        JsonElement obj = jsonObject.get(key);
        if (obj != null && !obj.isJsonNull() && obj instanceof JsonArray) {
            return obj.getAsJsonArray();
        }
        return null;
    }

    /**
     * Works like optJsonArray but for nested objects, such as the date wrappers and payment blocks
     * read above.
     */
    private static JsonObject optJsonObject(JsonObject jsonObject, String key) {
        JsonElement obj = jsonObject.get(key);
        if (obj != null && !obj.isJsonNull() && obj instanceof JsonObject) {
            return obj.getAsJsonObject();
        }
        return null;
    }

    /**
     * Reads key as a double with the same fallbacks as optInt: 0 when it is absent, JSON null or
     * unparseable text.
     */
    private static double optDouble(JsonObject jsonObject, String key) {
        double d = 0;
        try {
            JsonElement obj = jsonObject.get(key);
            if (obj != null && !obj.isJsonNull()) {
                d = obj.getAsDouble();
            }
        } catch (NumberFormatException e) {
            Logger.w(e.getMessage());
        }
        return d;
    }
}
