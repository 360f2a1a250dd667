/*
 * Wraps the app's backend calls behind one singleton: each method builds a URL from APIURL plus
 * path constants, fills either query parameters (RequestParams) or a JSON body (StringEntity), and
 * hands the caller's JsonHttpResponseHandler to the shared static client mClient. Every method
 * returns at once, and results arrive only through the handler callbacks. Headers set on mClient
 * stay on it and go out with every later request through it. This covers the platform and channel
 * headers from the static block and the x-user-token or x-temp-user-token header that many methods
 * set. setServer moves the APIURL-based calls to another base, while VERSION and CONFIG keep the
 * address fixed at class load. The encyclopedia searches use a fresh client per call against their
 * own base instead.
 */
package com.mellaren.miaoyi.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.model.BaiduLocEntity;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.SourceInfoEntity;
import com.mellaren.miaoyi.ui.fragment.MedicalRecordsFragment;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.UmengUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

/**
 * APIService
 */
public class WebService {

    /**
     * Sent on every mClient request as the x-app-id header by the static initializer below.
     */
    static final String APP_HEADER = "clinicapp";

    /**
     * Alternative base addresses; only SERVER_NORMAL is used in this class, as the starting value
     * of SERVER.
     */
    public static String SERVER_TEST = "https://test.clinicapp.example";
    public static final String SERVER_TEST195 = "http://192.168.1.195:8088";
    public static final String SERVER_NORMAL = "https://api.clinicapp.example";
    /**
     * Mutable base address; it changes only through setServer, which also rebuilds APIURL.
     */
    public static String SERVER = SERVER_NORMAL;
    /**
     * Read at call time by every APIURL-based method, so after setServer("X") a call such as
     * getPatients goes to X + "/api/v1/profiles".
     */
    static String APIURL = SERVER + "/api/v1";

    /**
     * Concatenated once when the class initializes, so a later setServer does not change VERSION
     * or CONFIG; they always point at the base SERVER held at load time.
     */
    static final String VERSION = SERVER + "/version/current/" + "android";// 版本
    static final String CONFIG = SERVER + "/version/config";// 配置
    /**
     * Ends with "?phone=" because getCheckPhone appends the number directly to the path instead of
     * using RequestParams.
     */
    static final String CHECK_PHONE = "/auth/check-phone-availability?phone=";// 检测手机号唯一性
    static final String SEND_VERIFYCODE = "/auth/sendPVC";// 发送验证码
    static final String REGISTER = "/auth/signup";// 注册
    static final String LOGIN = "/auth/login";// 登录
    static final String FORGET_PWD = "/auth/change-password-by-pvc";// 忘记密码
    static final String MY_ATTENTION = "/followed-doctors";// 收藏医生
    static final String MY_SCORE = "/score";// 积分
    /**
     * Query key, not a path; getMyScore sends it with value 1.
     */
    static final String MY_SCORE_INCLUDEHISTORY = "includeHistory";// 积分历史
    static final String MY_COMMENTS = "/my-comments";// 评论
    static final String CHANGE_PWD = "/auth/change-password-by-password";// 修改密码
    static final String HOSPITAL = "/hospitals";// 医院
    public static final String HOSPITAL_DEPTS = "/departments";// 医院科室
    static final String HOT = "/hot";// 热门
    static final String DEPARTMENT_ALL = "/departments/types";// 科室
    static final String DOCTORS = "/doctors";// 医生
    static final String DOCTOR_OF_DEPT = "/doctors/near-and-available";// 按科室查询医生
    /**
     * Trailing slash lets callers append the doctor id, e.g. 42 gives "/doctors/42". Both
     * getDoctorDate and getDoctorDetail use this same path and differ only in the fields they
     * request.
     */
    static final String DOCTOR_DATE = "/doctors/";// 查询医生排班
    static final String DOCTOR_COMMENTS = "/comments";// 医生评论
    /**
     * Same path as MY_ATTENTION; POST adds a follow, DELETE with "/{id}" removes one, and "/ids"
     * lists the followed ids.
     */
    static final String DOCTOR_ATTENTION = "/followed-doctors";// 收藏医生
    static final String ORDERS = "/orders";// 订单
    static final String FEEDBACK = "/feedback";// 意见反馈
    static final String SOURCE_DATE = "/source-available-date";// 查询科室是否可预约
    static final String CERTIFICATION = "/profile";// 实名认证
    /**
     * Base of profile-scoped paths: methods build "/profiles/{id}" and append a binding or source
     * suffix, e.g. id 7 with MYSOURCE gives "/profiles/7/bound-source-types".
     */
    static final String PATIENTS = "/profiles";// 就诊人
    static final String MYSOURCE = "/bound-source-types"; // 已绑定的医院账号
    static final String MYORDER = "/orders"; // 我的订单
    static final String BINDING_PVC = "/signup-source-type-send-pvc";// 首次绑定，发送验证码
    /**
     * Trailing slash: postBindingHaveAccount appends the source type's code right after it.
     */
    static final String BINDING_HAVEACCOUNT = "/bind-source-type/";// 已有帐号——绑定
    static final String BINDING_GETPWD = "/get-password";// 已绑定过其他帐号，再获取此帐号密码
    /**
     * Trailing slash: the type is appended, then optionally BINDING_GETPWD or SOURCE_UPDATE_PWD,
     * e.g. "/profiles/7/bound-source-profile/{type}/password".
     */
    static final String BINDING_INFO = "/bound-source-profile/";// 查看绑定医院的个人信息
    static final String BINDING_SINGUP = "/signup-source-type";// 首次绑定，帐号注册
    static final String SOURCE_UPDATE_PWD = "/password";// 修改已绑定医院的登录密码

    /**
     * Trailing slash: getSourceInfo appends the numeric source id.
     */
    static final String SOURCE_INFO = "/sources/";// 预约挂号资源
    static final String ORDER_COMMENT = "/add-comment";// 订单评论
    static final String ORDER_CANCEL = "/reserve/cancel";// 取消预约
    /**
     * Used as a prefix before the patient id, giving "/reserve/{patientId}/send-reservation-pvc"
     * for the code and "/reserve/{patientId}/reserve" for the booking itself.
     */
    static final String RESERVE_ORDER = "/reserve";// 创建预约
    static final String RESERVE_PVC = "/send-reservation-pvc";// 创建预约-验证码
    static final String ORDER_CANCEL_PVC = "/reserve/send-cancel-pvc";// 取消预约-验证码

    static final String SEARCH = "/search";// 搜索

    /**
     * Trailing slash: postEasyBind appends the code after "/profiles/{id}".
     */
    static final String EASY_BIND = "/bind-source-type-add-patient/";// 极速绑定

    static final String SEARCH_DEPT = "/triage";// 根据症状搜索科室
    static final String SEARCH_DEPT_KEYWORD = "symptom";// 根据症状搜索科室

    static final String SEARCH_DOCTOR = "/doctors/type-matched-and-available";// 首页科室搜索医生
    static final String DOCTOR_SEARCH = "/doctors/search";// 高级搜索选择
    /**
     * Query key used by getDoctorComments, not a path segment.
     */
    static final String DOCTOR_ID = "doctorId";

    public static final String QINIU_DNS = "https://cdn.clinicapp.example/"; // 七牛DNS
    static final String QINIU_TOKEN = "/uptoken";// 七牛token
    static final String QINIU_PICKEYS = "picKeys"; // 七牛图片key
    static final String TEMP_TOKEN = "/auth/temp-user-token";// 获取临时用户token
    /**
     * Singular path used for the upload POST; MEDICAL_RECORDS (plural) is used for list, detail,
     * update and delete.
     */
    static final String UPLOADIMG = "/medical-record"; // 上传图片到服务器
    static final String MEDICAL_RECORDS = "/medical-records"; // 条目列表查询
    static final String UPLOADIMG_PICKEYS = "picKeys";
    static final String UPLOADIMG_TAGS = "tags";
    static final String BANNER = "/banner"; // banners
    static final String COMMON_DEPT = "/hot-department-types";

    /**
     * Full addresses kept separate from SERVER, so setServer does not affect them.
     */
    public static final String ABOUT = "http://api.clinicapp.example/about.html";// 关于我们
    public static final String SERVICE = "http://api.clinicapp.example/service.html";// 免责条款

    /**
     * One client shared by all instance methods except the encyclopedia searches. Its headers and
     * timeout are global state: whatever a method adds stays on it for later requests from any
     * other method.
     */
    @SuppressWarnings("deprecation")
    public static AsyncHttpClient mClient = new AsyncHttpClient();

    static {
        // The value is in milliseconds, so 15 * 1000 is a 15-second timeout.
        mClient.setTimeout(15 * 1000);
        mClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        // These four headers are set once, when the class initializes, and apply to every later
        // mClient request.
        mClient.addHeader("x-app-platform", "Android");
        mClient.addHeader("x-app-id", APP_HEADER);
        // Reads the channel from the application's metadata. This requires
        // MyApplication.getInstance() to be ready before WebService is first touched; if it fails
        // here, class initialization fails and no method of this class can be used.
        mClient.addHeader("x-app-channel", UmengUtil.getAppMetaData(MyApplication.getInstance().getApplicationContext()));
        // A client-wide Content-Type header; the POST and PUT calls also pass "application/json"
        // with each body.
        mClient.addHeader("Content-Type", "application/json");
    }

    // ***************************百科************************************
    public static final String BAIKE_SYMPTOM = "symptom";// 症状
    public static final String BAIKE_DISEASE = "disease";// 疾病
    public static final String BAIKE_DRUG = "drug";// 药品
    public static final String BAIKE_INSPECTION = "inspection";// 检查
    public static final String BAIKE_SURGERY = "surgery";// 手术
    public static final String BAIKE_HOSPITAL = "hospital";// 医院
    public static final String BAIKE_DOCTOR = "doctor";// 医生
    public static final String BAIKE_CONDITION = "condition";// 常见状况
    /**
     * Number of results per category requested by getBaikeSearch for its combined overview page.
     */
    public static final int BAIKE_SEARCH_ITEMPAGER = 4;
    static final String BAIKE_SEARCH_ALL = "/all2";// 全部
    static final String BAIKE_SEARCH_SYMPTOM = "/symptom";// 症状
    static final String BAIKE_SEARCH_DISEASE = "/disease";// 疾病
    static final String BAIKE_SEARCH_DRUG = "/drug";// 药品
    static final String BAIKE_SEARCH_INSPECTION = "/inspection";// 检查
    static final String BAIKE_SEARCH_SURGERY = "/surgery";// 手术
    static final String BAIKE_SEARCH_HOSPITAL = "/hospital";// 医院
    static final String BAIKE_SEARCH_DOCTOR = "/doctor";// 医生
    static final String BAIKE_SEARCH_CONDITION = "/condition";// 常见状况
    static final String BAIKE_SEARCH_QUERY = "q";// 百科搜索查询关键词
    static final String BAIKE_SEARCH_FIELDS = "fields";// 百科搜索查询字段
    /**
     * A separate base not derived from SERVER; only the encyclopedia methods use it, each with a
     * new AsyncHttpClient.
     */
    static final String BAIKE_SEARCH = "https://search.clinicapp.example/api/v1";
    // ***************************百科************************************

    // ***************************专家及医院列表筛选************************************
    public static final int PERPAGE = 15;
    public static final int ITEMPERPAGE_DOCTOR = 10;
    public static final String DISTRICT = "district";// 医院分区
    public static final String DEFAULT = "default";// 医院默认排序
    public static final String LEVEL = "level";// 医院等级
    public static final String DISTANCE = "distance";// 距离
    /**
     * Two different query keys carry a distance: NEARKM for getSearchDoctor and getHospitalFilter,
     * RADIUS ("r") for getDoctorOfDept and getDoctorList.
     */
    public static final String NEARKM = "nearKm";// 距离
    public static final String RADIUS = "r";// 距离
    /**
     * Sent as hot=1 by getHospitalFilter only when isHot is true; when isHot is false the key is
     * left out, not sent as 0.
     */
    static final String HOT_HOSPITAL = "hot";// 医院是否推荐

    public static final int DATE_TO_MAX = 45;
    // ***************************专家及医院列表筛选************************************

    static final String HOSPITAL_NAMELIKE = "nameLike";// 医院名称模糊查询

    // ***************************查询参数************************************
    static final String PVC = "pvc"; // 验证码
    static final String PASSWORD = "password"; // 密码
    static final String OLD_PASSWORD = "oldPassword"; // 旧密码
    static final String NEW_PASSWORD = "newPassword"; // 新密码
    static final String TYPE = "type"; // 绑定医院类型
    static final String LONGITUDE = "longitude";
    static final String LATITUDE = "latitude";
    static final String PAGE = "page";
    static final String ITEM_PAGE = "itemPerPage";
    static final String SOURCE_ID = "sourceId"; // 号源Id
    static final String ORDER_ID = "orderId"; // 订单号
    static final String HOSPITAL_ID = "hospitalId"; // 医院
    static final String DEPARTMENTID = "departmentId"; // 科室ID
    static final String DEPTYPEID = "depTypeId"; // 科室类型ID
    static final String DEPT_LV1_NAME = "departmentLv1Name"; // 一级科室名称
    static final String DEPT_LV2_NAME = "departmentLv2Name"; // 二级科室名称
    /**
     * Both flags are sent with value 1 by the doctor queries; HASSOURCEFLAG appears only in
     * getHospitalDeptDoctor.
     */
    static final String HASAVAILABLESOURCE = "hasAvailableSource"; // 是否存在号源：1
    static final String HASSOURCEFLAG = "hasSourceFlag"; // 是否存在号源：1
    static final String HASSOURCEDATEFROM = "hasSourceDateFrom"; // 号源起始日期
    static final String MINDOCTORRANK = "minDoctorRank"; // 医生等级过滤
    static final String MINHOSLEVEL = "minHosLevel"; // 医院等级过滤
    static final String INCLUDERELEASETIME = "includeReleaseTime";
    static final String ORDER = "order"; // 排序

    static final String DISTRICTS = "/districts";

    static final String CODE = "code"; // 认证码
    static final String PHONE = "phone"; // 手机号
    static final String ID = "id"; // Id
    static final String DATE_FROM = "dateFrom"; // 起始日期
    static final String DATE_TO = "dateTo"; // 截止日期
    static final String CONTENT = "content"; // 内容
    static final String SEARCHCONTENT = "search"; // 搜索内容
    // ***************************查询参数************************************

    // ***************************URL参数******************************
    static final String INCLUDESOURCE = "includeSource"; // 号源
    static final String FIELDESSOURCE = "fieldsSource"; // 号源字段
    static final String INCLUDETIPS = "includeTips"; // 提示信息
    static final String INCLUDERESERVETIME = "includeReserveTime"; // 是否返回预约挂号号源明细
    static final String INCLUDERESERVEFORM = "includeReserveForm"; // 是否返回预约挂号表单
    static final String INCLUDE_DEPTARMENT = "includeDepartment";

    static final String FIELDSDOCTOR = "fieldsDoctor"; // doctor标签
    static final String FIELDSHOSPITAL = "fieldsHospital"; // hospital标签
    static final String FIELDSDEPARTMENT = "fieldsDepartment"; // department标签
    static final String FIELDSDISTRICT = "fieldsDistrict"; // district标签
    static final String INCLUDEHOSPITAL = "includeHospital"; // 是否包含hospital段
    static final String HOSPITALCARD = "hospitalCard"; // 医院就诊卡
    static final String INSURANCECARD = "insuranceCard"; // 医保卡

    static final String EXPENSETYPE = "expenseType"; // 费用类型
    static final String REALNAME = "realName"; // 真实姓名
    static final String IDCARD = "idCard"; // 身份证
    // ***************************URL参数******************************

    // ***************************病历************************************
    static final String MEDICAL_RECORDS_CATEGORY = "category";
    static final String MEDICAL_RECORDS_TAG = "tag";
    static final String MEDICAL_RECORDS_FIELDSRECORDS = "fieldsRecord";
    static final String MEDICAL_RECORDS_QINIUOPTIONS = "qiniuOptions";
    static final String MEDICAL_RECORDS_ORDERTYPE = "orderType"; // 排序
    static final String MEDICAL_RECORDS_PROFILEID = "profileId";
    public static final String MEDICAL_RECORDS_TAGS = "/medical-records/all/tags"; // 标签列表
    // ***************************病历************************************

    private WebService() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static WebService getInstance() {
        // Triggers SingletonHolder's class initialization on first call, which creates the one
        // instance lazily; class initialization is thread-safe, so concurrent first calls get the
        // same object.
        return SingletonHolder.instance;
    }

    /**
     * 设置服务器地址
     *
     * @param newServer
     */
    public static void setServer(String newServer) {
        // APIURL must be rebuilt here because it is a derived copy; changing SERVER alone would
        // leave API calls on the old base.
        SERVER = newServer;
        APIURL = SERVER + "/api/v1";
    }

    private static class SingletonHolder {
        static WebService instance = new WebService();
    }

    /**
     * 获取软件最新版本
     *
     * @param handler
     */
    public void getVersion(JsonHttpResponseHandler handler) {
        // Sent without user-token handling here, though any token header added earlier by another
        // method is still on mClient.
        mClient.get(VERSION, handler);
    }

    /**
     * 获取配置
     *
     * @param handler
     */
    public void getConfig(JsonHttpResponseHandler handler) {
        mClient.get(CONFIG, handler);
    }

    /**
     * 检测手机号唯一性
     *
     * @param phone
     * @param handler
     */
    public void getCheckPhone(String phone, JsonHttpResponseHandler handler) {
        // The phone is concatenated into the URL as given, unencoded, so it must already be safe
        // to place in a query string.
        mClient.get(APIURL + CHECK_PHONE + phone, handler);
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     * @param handler
     */
    public void postSendVerifyCode(Context context, String phone, JsonHttpResponseHandler handler) {
        // Pattern shared by the POST/PUT methods: if anything in the block throws before the
        // request is queued, the exception is only printed and the handler never gets a callback.
        try {
            JSONObject jbCert = new JSONObject();
            jbCert.put(PHONE, phone);
            // The body is the fastjson object serialized to a string, e.g. {"phone":"..."},
            // encoded as UTF-8 and sent with an explicit JSON content type.
            mClient.post(context, APIURL + SEND_VERIFYCODE, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册接口
     *
     * @param context
     * @param phone 手机号
     * @param pwd 密码
     * @param verifyCode 验证码
     * @param handler
     */
    public void postRegister(Context context, String phone, String pwd, String verifyCode, JsonHttpResponseHandler handler) {
        try {
            JSONObject jbCert = new JSONObject();
            jbCert.put(PHONE, phone);
            jbCert.put(PASSWORD, pwd);
            // The verification code goes under the key "code", whereas the binding and reservation
            // calls send theirs under "pvc".
            jbCert.put(CODE, verifyCode);
            mClient.post(context, APIURL + REGISTER, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆接口
     *
     * @param context
     * @param phone 手机号
     * @param pwd 密码
     * @param handler
     */
    public void postLogin(Context context, String phone, String pwd, JsonHttpResponseHandler handler) {
        try {
            JSONObject jbCert = new JSONObject();
            jbCert.put(PHONE, phone);
            jbCert.put(PASSWORD, pwd);
            // Logs only the target URL; the password in the body is not logged.
            LogUtils.d("apiurl", APIURL + LOGIN);
            mClient.post(context, APIURL + LOGIN, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码
     *
     * @param context
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param newPwd 新密码
     * @param handler
     */
    public void postForgetPwd(Context context, String phone, String verifyCode, String newPwd, JsonHttpResponseHandler handler) {
        try {
            JSONObject jbCert = new JSONObject();
            jbCert.put(PHONE, phone);
            jbCert.put(CODE, verifyCode);
            jbCert.put(NEW_PASSWORD, newPwd);
            mClient.post(context, APIURL + FORGET_PWD, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的关注
     *
     * @param fieldsDoctor
     * @param fieldsDepartment
     * @param fieldsHospital
     * @param handler
     */
    public void getMyAttention(String fieldsDoctor, String fieldsDepartment, String fieldsHospital, JsonHttpResponseHandler handler) {
        // Sets the user token on the shared client; it stays there for all following requests,
        // including ones that need no login.
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        RequestParams params = new RequestParams();
        // For each of the three field lists, an empty or null argument falls back to a default
        // space-separated field list, otherwise the caller's list is sent unchanged.
        if (TextUtils.isEmpty(fieldsDoctor)) {
            params.put(FIELDSDOCTOR, "id name description followable");
        } else {
            params.put(FIELDSDOCTOR, fieldsDoctor);
        }
        if (TextUtils.isEmpty(fieldsDepartment)) {
            params.put(FIELDSDEPARTMENT, "id rawLv1Name rawLv2Name");
        } else {
            params.put(FIELDSDEPARTMENT, fieldsDepartment);
        }
        if (TextUtils.isEmpty(fieldsHospital)) {
            params.put(FIELDSHOSPITAL, "id name levelNum");
        } else {
            params.put(FIELDSHOSPITAL, fieldsHospital);
        }
        // Asks only about sources from tomorrow onward: a call made on day D sends D+1, formatted
        // by CommonUtil.dateForYMD; Calendar rolls month and year ends over.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        params.put(HASSOURCEDATEFROM, CommonUtil.dateForYMD.format(calendar.getTime()));
        mClient.get(APIURL + MY_ATTENTION, params, handler);
    }

    /**
     * 获取我的积分
     *
     * @param handler
     */
    public void getMyScore(JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        RequestParams params = new RequestParams();
        // includeHistory=1 asks for the history along with the current score.
        params.put(MY_SCORE_INCLUDEHISTORY, 1);
        mClient.get(APIURL + MY_SCORE, params, handler);
    }

    /**
     * 获取我的评论
     *
     * @param handler
     */
    public void getMyComments(JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        mClient.get(APIURL + MY_COMMENTS, handler);
    }

    /**
     * 已登陆状态下修改密码
     *
     * @param context
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param handler
     */
    public void postChangePwd(Context context, String oldPwd, String newPwd, JsonHttpResponseHandler handler) {
        try {
            // Token header is set inside the try, so a failure while reading user info is
            // swallowed like a body error and no request is sent.
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(OLD_PASSWORD, oldPwd);
            jbCert.put(NEW_PASSWORD, newPwd);
            mClient.post(context, APIURL + CHANGE_PWD, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取医院列表
     *
     * @param handler
     */
    public void getHospitalAll(JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Space-separated field whitelist; the server response is expected to include only these
        // hospital fields.
        params.put(
                FIELDSHOSPITAL,
                "id name levelNum searchText longitude latitude address website imageUrl districtId insuranceType");
        params.put(FIELDSDISTRICT, "id name");
        // Hospitals are fetched nested under districts (DISTRICTS path, includeHospital=1),
        // ordered by level.
        params.put(ORDER, "level");
        params.put(INCLUDEHOSPITAL, 1);
        params.put(INCLUDERELEASETIME, 1);
        mClient.get(APIURL + DISTRICTS, params, handler);
    }

    /**
     * 获取科室分类
     *
     * @param handler
     */
    public void getAllDeptType1(JsonHttpResponseHandler handler) {
        // Query strings are written inline here rather than through RequestParams; the two methods
        // differ only in the flag they send.
        mClient.get(APIURL + DEPARTMENT_ALL + "?types=1", handler);
    }

    /**
     * 获取科室分类
     *
     * @param handler
     */
    public void getAllDeptType2(JsonHttpResponseHandler handler) {
        mClient.get(APIURL + DEPARTMENT_ALL + "?typesLv1Group=1", handler);
    }

    /**
     * 科室的医生
     *
     * @param deptLv1Name
     * @param deptLv2Name
     * @param level
     * @param distance
     * @param dateFrom
     * @param dateTo
     * @param handler
     */
    public void getDoctorOfDept(String deptLv1Name, String deptLv2Name, int level, int distance, String dateFrom, String dateTo, int itemPage,
                                int page, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id name followable");
        params.put(FIELDSDEPARTMENT, "id rawLv2Name");
        params.put(FIELDSHOSPITAL, "id name levelNum");
        // Department names are put even when null or empty, unlike the optional filters below.
        params.put(DEPT_LV1_NAME, deptLv1Name);
        params.put(DEPT_LV2_NAME, deptLv2Name);
        params.put(HASAVAILABLESOURCE, 1);
        // For every int filter in this class, -1 means "leave the parameter out", so passing -1
        // for level, distance, itemPage or page drops that key; 0 is sent as a real value.
        if (-1 != level) {
            params.put(MINHOSLEVEL, level);
        }
        if (-1 != distance) {
            params.put(RADIUS, distance);
        }
        // Empty or null date strings are skipped the same way, leaving the range open on that
        // side.
        if (!TextUtils.isEmpty(dateFrom)) {
            params.put(DATE_FROM, dateFrom);
        }
        if (!TextUtils.isEmpty(dateTo)) {
            params.put(DATE_TO, dateTo);
        }
        // Current position comes from the location stored in shared preferences; these methods
        // call getLongitude and getLatitude on it without a null check.
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + DOCTOR_OF_DEPT, params, handler);
    }

    /**
     * 医生排班
     *
     * @param doctorId
     * @param dateFrom
     * @param dateTo
     * @param handler
     */
    public void getDoctorDate(int doctorId, String dateFrom, String dateTo, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id description");
        params.put(INCLUDESOURCE, 1);
        // includeSource=1 with this source field list asks for each schedule slot's date,
        // remaining count, half-day, fee, state and type.
        params.put(FIELDESSOURCE, "id sourceDate remaining ampm fee state sourceType");
        // Both dates are always sent here, even when empty, unlike the optional ranges in the list
        // queries.
        params.put(DATE_FROM, dateFrom);
        params.put(DATE_TO, dateTo);
        mClient.get(APIURL + DOCTOR_DATE + doctorId, params, handler);
    }

    /**
     * 获取医生评论
     *
     * @param doctorId
     * @param handler
     */
    public void getDoctorComments(int doctorId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(DOCTOR_ID, doctorId);
        mClient.get(APIURL + DOCTOR_COMMENTS, params, handler);
    }

    /**
     * 医生收藏
     *
     * @param context
     * @param doctorId
     * @param handler
     */
    public void postDoctorAttention(Context context, int doctorId, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            // The body is {"id": doctorId}; deleteDoctorAttention undoes it with the id in the
            // path instead.
            jbCert.put(ID, doctorId);
            mClient.post(context, APIURL + DOCTOR_ATTENTION, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDoctorAttention(int doctorId, JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        // DELETE to "/followed-doctors/{doctorId}", e.g. 42 gives ".../followed-doctors/42".
        mClient.delete(APIURL + DOCTOR_ATTENTION + "/" + doctorId, handler);
    }

    /**
     * 获取我收藏的医生ID
     *
     * @param handler
     */
    public void getDoctorAttention(JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        // Returns only the followed ids, which is lighter than getMyAttention's full doctor
        // records.
        mClient.get(APIURL + DOCTOR_ATTENTION + "/ids", handler);
    }

    /**
     * 根据筛选条件获取医院列表
     *
     * @param order
     * @param distance
     * @param nameLike
     * @param handler
     */
    public void getHospital(int itemPage, int page, String order, String distance, String nameLike, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSHOSPITAL, "id name levelNum insuranceType");
        params.put(FIELDSDISTRICT, "id name");
        // Sends an empty department field list together with includeDepartment=releaseTime, so
        // department data is limited to its release time.
        params.put(FIELDSDEPARTMENT, "");
        params.put(INCLUDE_DEPTARMENT, "releaseTime");
        params.put(INCLUDERELEASETIME, 1);
        if (!TextUtils.isEmpty(nameLike)) {
            params.put(HOSPITAL_NAMELIKE, nameLike);
        }
        if (!TextUtils.isEmpty(order)) {
            params.put(ORDER, order);
        }
        if (!TextUtils.isEmpty(distance)) {
            params.put(DISTANCE, distance);
        }
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + HOSPITAL, params, handler);
    }

    /**
     * 获取医院科室
     *
     * @param hospitalId
     * @param handler
     */
    public void getHospitalDepts(int hospitalId, JsonHttpResponseHandler handler) {
        // Path only, no parameters: "/hospitals/{id}/departments".
        mClient.get(APIURL + HOSPITAL + "/" + hospitalId + HOSPITAL_DEPTS, handler);
    }

    /***
     * 获取医院详情
     *
     * @param hospitalId
     * @param handler
     */
    public void getHospitalDetail(int hospitalId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSHOSPITAL, "id name levelNum insuranceType");
        // Only the district name is requested here, while list queries ask for "id name".
        params.put(FIELDSDISTRICT, "name");
        params.put(INCLUDERELEASETIME, 1);
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        // Location is sent so the server can relate the hospital to the user's position.
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        mClient.get(APIURL + HOSPITAL + "/" + hospitalId, params, handler);
    }

    /***
     * 获取科室医生列表
     *
     * @param departmentId
     * @param handler
     */
    public void getHospitalDeptDoctor(int departmentId, String dateFrom, String dateTo, int itemPage, int page,
                                      JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id name followable");
        // departmentId is required here (never skipped), while dates, page size and page stay
        // optional.
        params.put(DEPARTMENTID, departmentId);
        params.put(FIELDSHOSPITAL, "id name levelNum");
        params.put(FIELDSDEPARTMENT, "id hospitalId rawLv2Name");
        params.put(INCLUDE_DEPTARMENT, 1);
        params.put(INCLUDEHOSPITAL, 1);
        params.put(HASSOURCEFLAG, 1);
        if (!TextUtils.isEmpty(dateFrom)) {
            params.put(DATE_FROM, dateFrom);
        }
        if (!TextUtils.isEmpty(dateTo)) {
            params.put(DATE_TO, dateTo);
        }
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + DOCTORS, params, handler);
    }

    /**
     * 意见反馈
     *
     * @param context
     * @param content 内容
     * @param handler
     */
    public void postFeedback(Context context, String content, JsonHttpResponseHandler handler) {
        try {
            JSONObject jbCert = new JSONObject();
            jbCert.put(CONTENT, content);
            mClient.post(context, APIURL + FEEDBACK, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询科室可预约日期
     *
     * @param departmentId
     * @param handler
     */
    public void getSourceDateOfDept(int departmentId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Query form: "/source-available-date?departmentId=...".
        params.put(DEPARTMENTID, departmentId);
        mClient.get(APIURL + SOURCE_DATE, params, handler);
    }

    /**
     * 实名认证提交
     *
     * @param context
     * @param realName
     * @param idCard
     * @param handler
     */
    public void postCertification(Context context, String realName, String idCard, String phone, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(REALNAME, realName);
            jbCert.put(IDCARD, idCard);
            jbCert.put(PHONE, phone);
            // Logs the whole body, including real name, ID card and phone, at debug level.
            LogUtils.d("postceri", jbCert.toString());
            mClient.post(context, APIURL + CERTIFICATION, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询已绑定的医院
     *
     * @param id
     * @param handler
     */
    public void getMySource(int id, JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        // Requires the profile id in the path; the user token header authorizes the call.
        mClient.get(APIURL + PATIENTS + "/" + id + MYSOURCE, handler);
    }

    /**
     * 我的订单
     *
     * @param page
     * @param handler
     */
    public void getMyOrder(int itemPage, int page, JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        RequestParams params = new RequestParams();
        // Both paging values are optional; with -1 for both the request carries no query
        // parameters at all.
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + MYORDER, params, handler);
    }

    /**
     * 首次绑定，发送验证码
     *
     * @param id
     * @param type
     * @param handler
     */
    public void postBindingVerify(int id, String type, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            // POST with no body; type becomes the final path segment, e.g. id 7, type "t" gives
            // "/profiles/7/signup-source-type-send-pvc/t".
            mClient.post(APIURL + PATIENTS + "/" + id + BINDING_PVC + "/" + type, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次绑定账号
     *
     * @param context
     * @param id
     * @param type
     * @param pvc
     * @param handler
     */
    public void postBindingSingup(Context context, int id, String type, String pvc, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(PVC, pvc);
            // Same shape as postBindingVerify but with a body holding the verification code under
            // "pvc".
            mClient.post(context, APIURL + PATIENTS + "/" + id + BINDING_SINGUP + "/" + type, new StringEntity(jbCert.toString(), "UTF-8"),
                    "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 已有帐号，直接绑定
     *
     * @param context
     * @param id
     * @param sourceTypeEntity
     * @param handler
     */
    public void postBindingHaveAccount(Context context, int id, ConfigEntity.SourceTypeEntity sourceTypeEntity, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            // 构建jb数据
            if (sourceTypeEntity.getBindingData().size() > 0) {
                for (ConfigEntity.SourceTypeEntity.BindingDataEntity entity : sourceTypeEntity.getBindingData()) {
                    // A "txt" entry sends the typed text as is.
                    if (entity.getType().equals("txt")) {
                        jbCert.put(entity.getName(), entity.getSubmitString());
                    } else if (entity.getType().equals("option")) {
                        // An "option" entry sends the value of the option whose display name
                        // matches the user's choice; the first match wins. With no match the key
                        // is omitted, and entries of any other type are ignored.
                        for (ConfigEntity.SourceTypeEntity.BindingDataEntity.BindingOptionsEntity option : entity.getOptions()) {
                            if (option.getName().equals(entity.getSubmitString())) {
                                jbCert.put(entity.getName(), option.getValue());
                                break;
                            }
                        }
                    }
                }
            }
            // The source type's code is appended after the trailing slash of BINDING_HAVEACCOUNT,
            // e.g. "/profiles/7/bind-source-type/{code}".
            mClient.post(context, APIURL + PATIENTS + "/" + id + BINDING_HAVEACCOUNT + sourceTypeEntity.getCode(),
                    new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看绑定过的账户信息
     *
     * @param id
     * @param type
     * @param handler
     */
    public void getBindedInfo(int id, String type, JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        // GET "/profiles/{id}/bound-source-profile/{type}".
        mClient.get(APIURL + PATIENTS + "/" + id + BINDING_INFO + type, handler);
    }

    /**
     * 已绑定过其他帐号，再获取此帐号密码
     *
     * @param context
     * @param id
     * @param type
     * @param pwd
     * @param handler
     */
    public void postBindingGetpwd(Context context, int id, String type, String pwd, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(PASSWORD, pwd);
            // Appends "/get-password" to the bound-profile path and posts the password for that
            // account in the body.
            mClient.post(context, APIURL + PATIENTS + "/" + id + BINDING_INFO + type + BINDING_GETPWD, new StringEntity(jbCert.toString(),
                    "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取号源详情
     *
     * @param sourceId
     * @param handler
     */
    public void getSourceInfo(int sourceId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Each field list trims the nested object it names; the three include flags add tips,
        // reserve time details and the reservation form, which postReserveOrder later submits
        // back.
        params.put(FIELDSDOCTOR, "id name rank");
        params.put(FIELDESSOURCE, "id sourceDate fee ampm");
        params.put(FIELDSDEPARTMENT, "id rawLv2Name");
        params.put(FIELDSHOSPITAL, "id name");
        params.put(FIELDSDISTRICT, "id name");
        params.put(INCLUDETIPS, 1);
        params.put(INCLUDERESERVETIME, 1);
        params.put(INCLUDERESERVEFORM, 1);
        mClient.get(APIURL + SOURCE_INFO + sourceId, params, handler);
    }

    /**
     * 创建预约-发送短信验证码
     *
     * @param context
     * @param sourceId
     * @param patientId
     * @param handler
     */
    public void postReserveVerifyCode(Context context, int sourceId, int patientId, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(SOURCE_ID, sourceId);
            // The patient id sits in the path, the source id in the body.
            mClient.post(context, APIURL + RESERVE_ORDER + "/" + patientId + RESERVE_PVC, new StringEntity(jbCert.toString(), "UTF-8"),
                    "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建预约
     *
     * @param context
     * @param sourceInfoEntity
     * @param patientId
     * @param pvc
     * @param handler
     */
    public void postReserveOrder(Context context, SourceInfoEntity sourceInfoEntity, int patientId, String pvc,
                                 JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            // sourceId is always sent; pvc only when non-empty, so callers that need no code can
            // pass null or "".
            jbCert.put(SOURCE_ID, sourceInfoEntity.getId());
            if (!TextUtils.isEmpty(pvc)) {
                jbCert.put(PVC, pvc);
            }
            // 构建jb数据
            if (sourceInfoEntity.getReserveForm().size() > 0) {
                JSONArray jaDisplay = new JSONArray();
                for (SourceInfoEntity.ReserveFormEntity entity : sourceInfoEntity.getReserveForm()) {
                    JSONObject jbDisplay = new JSONObject();
                    jbDisplay.put("name", entity.getCaption());
                    jbDisplay.put("value", entity.getSubmitString());
                    jaDisplay.add(jbDisplay);
                    // Same txt/option mapping as the binding form: e.g. an option entry named "g"
                    // whose options are {name "A", value "1"} and {name "B", value "2"} with "B"
                    // chosen puts "g":"2", while display gets {"name":caption,"value":"B"}.
                    if (entity.getType().equals("txt")) {
                        jbCert.put(entity.getName(), entity.getSubmitString());
                    } else if (entity.getType().equals("option")) {
                        for (SourceInfoEntity.ReserveFormEntity.OptionsEntity option : entity.getOptions()) {
                            if (option.getName().equals(entity.getSubmitString())) {
                                jbCert.put(entity.getName(), option.getValue());
                                break;
                            }
                        }
                    }
                }
                // The display array is attached only when the form has entries; an empty form
                // sends just sourceId and maybe pvc.
                jbCert.put("display", jaDisplay);
            }
            // Final path is "/reserve/{patientId}/reserve" because RESERVE_ORDER is both prefix
            // and suffix.
            mClient.post(context, APIURL + RESERVE_ORDER + "/" + patientId + "/reserve", new StringEntity(jbCert.toString(), "UTF-8"),
                    "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消预约——发送短信
     *
     * @param context
     * @param orderId
     * @param handler
     */
    public void postOrderCancelPVC(Context context, int orderId, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            // Step one of cancelling: request a code for this order; postOrderCancel then sends it
            // back.
            jbCert.put(ORDER_ID, orderId);
            mClient.post(context, APIURL + ORDER_CANCEL_PVC, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消预约
     *
     * @param context
     * @param orderId
     * @param pvc
     * @param handler
     */
    public void postOrderCancel(Context context, int orderId, String pvc, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(ORDER_ID, orderId);
            // pvc is optional, as in postReserveOrder; empty or null leaves it out of the body.
            if (!TextUtils.isEmpty(pvc)) {
                jbCert.put(PVC, pvc);
            }
            mClient.post(context, APIURL + ORDER_CANCEL, new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单评论
     *
     * @param context
     * @param content
     * @param orderId
     * @param handler
     */
    public void postOrderComment(Context context, int orderId, String content, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(CONTENT, content);
            // Path form "/orders/{orderId}/add-comment" with the text in the body.
            mClient.post(context, APIURL + ORDERS + "/" + orderId + ORDER_COMMENT, new StringEntity(jbCert.toString(), "UTF-8"),
                    "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索
     *
     * @param content
     * @param handler
     */
    public void getSearchResult(String content, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSHOSPITAL, "id name levelNum");
        // An empty district field list is sent with the hospital fields, so district data is not
        // filled in.
        params.put(FIELDSDISTRICT, "");
        params.put(SEARCHCONTENT, content);
        mClient.get(APIURL + SEARCH, params, handler);
    }

    /**
     * 获取就诊人
     *
     * @param handler
     */
    public void getPatients(JsonHttpResponseHandler handler) {
        mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        // Lists the user's patient profiles; their ids feed the "/profiles/{id}" paths above.
        mClient.get(APIURL + PATIENTS, handler);
    }

    /**
     * 极速绑定
     *
     * @param id
     * @param code
     * @param handler
     */
    public void postEasyBind(int id, String code, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            // POST without a body; the code ends the path, e.g. id 7, code "c" gives
            // "/profiles/7/bind-source-type-add-patient/c".
            mClient.post(APIURL + PATIENTS + "/" + id + EASY_BIND + code, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改已绑定医院的登录密码
     *
     * @param context
     * @param id
     * @param type
     * @param pwd
     * @param handler
     */
    public void putSourceUpdatePwd(Context context, int id, String type, String phone, String pwd, JsonHttpResponseHandler handler) {
        try {
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            JSONObject jbCert = new JSONObject();
            jbCert.put(PHONE, phone);
            jbCert.put(PASSWORD, pwd);
            // PUT, not POST, to ".../bound-source-profile/{type}/password" with phone and new
            // password.
            mClient.put(context, APIURL + PATIENTS + "/" + id + BINDING_INFO + type + SOURCE_UPDATE_PWD,
                    new StringEntity(jbCert.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 症状搜索科室
     *
     * @param searchKeycontent
     * @param handler
     */
    public void getSearchDept(String searchKeycontent, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(SEARCH_DEPT_KEYWORD, searchKeycontent);
        // Always the first page with 20 results; there are no paging arguments.
        params.put(ITEM_PAGE, 20);
        params.put(PAGE, 0);
        mClient.get(APIURL + SEARCH_DEPT, params, handler);
    }

    /**
     * 科室查找医生
     *
     * @param deptLv1Name
     * @param deptLv2Name
     * @param hospitalId
     * @param dateFrom
     * @param dateTo
     * @param handler
     */
    public void getSearchDoctor(String deptLv1Name, String deptLv2Name, int hospitalId, String dateFrom, String dateTo, String distance,
                                String doctorRankLevel, int itemPage, int page, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id name rank");
        params.put(FIELDSDEPARTMENT, "id rawLv2Name");
        params.put(FIELDSHOSPITAL, "id name levelNum longitude latitude");
        params.put(FIELDESSOURCE, "id sourceDate remaining ampm fee sourceType");
        params.put(DEPT_LV1_NAME, deptLv1Name);
        params.put(DEPT_LV2_NAME, deptLv2Name);
        params.put(HASAVAILABLESOURCE, 1);
        // hospitalId -1 searches across hospitals; any other value limits the search to one.
        if (-1 != hospitalId) {
            params.put(HOSPITAL_ID, hospitalId);
        }
        if (!TextUtils.isEmpty(dateFrom)) {
            params.put(DATE_FROM, dateFrom);
        }
        if (!TextUtils.isEmpty(dateTo)) {
            params.put(DATE_TO, dateTo);
        }
        if (!TextUtils.isEmpty(doctorRankLevel)) {
            params.put(MINDOCTORRANK, doctorRankLevel);
        }
        if (!TextUtils.isEmpty(distance)) {
            // Distance here goes under NEARKM, while getDoctorList sends it under RADIUS.
            params.put(NEARKM, distance);
        }
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + SEARCH_DOCTOR, params, handler);
    }

    /**
     * 高级搜索选择医生
     *
     * @param departmentId
     * @param depTypeId
     * @param handler
     */
    public void getDoctorList(int departmentId, int depTypeId, String dateFrom, String dateTo, String distance, String doctorRankLevel,
                              int itemPage, int page, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id name rank");
        params.put(FIELDSDEPARTMENT, "id rawLv1Name rawLv2Name");
        params.put(FIELDSHOSPITAL, "id name levelNum longitude latitude");
        params.put(FIELDESSOURCE, "id sourceDate remaining ampm fee sourceType");
        params.put(HASAVAILABLESOURCE, 1);
        params.put(INCLUDESOURCE, 1);
        // Either or both of departmentId and depTypeId may be -1; with both -1 the query filters
        // only by the other criteria.
        if (-1 != departmentId) {
            params.put(DEPARTMENTID, departmentId);
        }
        if (-1 != depTypeId) {
            params.put(DEPTYPEID, depTypeId);
        }
        if (!TextUtils.isEmpty(dateFrom)) {
            params.put(DATE_FROM, dateFrom);
        }
        if (!TextUtils.isEmpty(dateTo)) {
            params.put(DATE_TO, dateTo);
        }
        if (!TextUtils.isEmpty(doctorRankLevel)) {
            params.put(MINDOCTORRANK, doctorRankLevel);
        }
        if (!TextUtils.isEmpty(distance)) {
            params.put(RADIUS, distance);
        }
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + DOCTOR_SEARCH, params, handler);
    }

    /**
     * 医生详情
     *
     * @param doctorId
     * @param handler
     */
    public void getDoctorDetail(int doctorId, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(FIELDSDOCTOR, "id description specialty");
        params.put(FIELDSDEPARTMENT, "id");
        params.put(FIELDSHOSPITAL, "id name phone website address traffic longitude latitude");
        // Include flags are passed as boolean true here, where other methods pass 1.
        params.put(INCLUDE_DEPTARMENT, true);
        params.put(INCLUDEHOSPITAL, true);
        mClient.get(APIURL + DOCTOR_DATE + doctorId, params, handler);
    }

    /**
     * 百科搜索
     *
     * @param keyword
     * @param handler
     */
    public void getBaikeSearch(String keyword, JsonHttpResponseHandler handler) {
        // 参数
        RequestParams params = new RequestParams();
        // Combined search: one request for all categories, four results each through
        // BAIKE_SEARCH_ITEMPAGER.
        params.put(BAIKE_SEARCH_QUERY, keyword);
        params.put(BAIKE_SEARCH_FIELDS, "name hospital department medicalTitle");
        params.put(ITEM_PAGE, BAIKE_SEARCH_ITEMPAGER);
        // A new client without mClient's timeout, app headers or tokens; encyclopedia calls share
        // no state with the rest of this class.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(BAIKE_SEARCH + BAIKE_SEARCH_ALL, params, handler);
    }

    /**
     * 进入二级页面，分页查询
     *
     * @param searchType
     * @param keyword
     * @param handler
     */
    public void getBaikeSearchSecondary(String searchType, int itemPage, int page, String keyword, JsonHttpResponseHandler handler) {
        // 参数
        RequestParams params = new RequestParams();
        params.put(BAIKE_SEARCH_QUERY, keyword);
        params.put(BAIKE_SEARCH_FIELDS, "name hospital department medicalTitle");
        params.put(ITEM_PAGE, itemPage);
        params.put(PAGE, page);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // searchType becomes the path segment, e.g. BAIKE_DISEASE gives BAIKE_SEARCH + "/disease",
        // matching the BAIKE_SEARCH_* paths.
        httpClient.get(BAIKE_SEARCH + "/" + searchType, params, handler);
    }

    /**
     * 百科搜索详情
     *
     * @param path
     * @param id
     * @param handler
     */
    public void getBaikeSearchDetail(String path, String id, JsonHttpResponseHandler handler) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // GET BAIKE_SEARCH + "/{path}/{id}" with no parameters, again on a fresh client.
        httpClient.get(BAIKE_SEARCH + "/" + path + "/" + id, handler);
    }

    /**
     * 获取七牛token
     *
     * @param handler
     */
    public void getQiNiuToken(JsonHttpResponseHandler handler) {
        // No token header is set here; whichever token earlier calls left on mClient goes with it.
        mClient.get(APIURL + QINIU_TOKEN, handler);
    }

    /**
     * 获取临时TOKEN
     *
     * @param handler
     */
    public void getTempToken(JsonHttpResponseHandler handler) {
        mClient.get(APIURL + TEMP_TOKEN, handler);
    }

    /**
     * 上传图片到服务器
     *
     * @param context
     * @param picKeys
     * @param handler
     */
    public void postUploadImg(Context context, String[] picKeys, JsonHttpResponseHandler handler) {
        try {
            // Uses the user token when one is stored, otherwise the temporary one. Each branch
            // removes the other header first, so exactly one of the two token headers is on
            // mClient afterward.
            if (!SharedPrefUtil.isTokenEmpty()) {
                mClient.removeHeader("x-temp-user-token");
                mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            } else {
                mClient.removeHeader("x-user-token");
                mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
            }
            JSONObject jbCamera = new JSONObject();
            // The String[] is put as is and serialized as a JSON array of keys; tags is sent as an
            // empty string.
            jbCamera.put(UPLOADIMG_PICKEYS, picKeys);
            jbCamera.put(UPLOADIMG_TAGS, "");
            mClient.post(context, APIURL + UPLOADIMG, new StringEntity(jbCamera.toString(), "UTF-8"), "application/json", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务端病历条目列表
     *
     * @param category 类别
     * @param profileId 就诊人id
     * @param tag 标签
     * @param itemPage 一页几条
     * @param page 第几页
     * @param handler
     */
    public void getMedicalRecords(ArrayList<String> category, ArrayList<MedicalRecordsFragment.FilterModel> profileId,
                                  ArrayList<String> tag, int itemPage, int page, JsonHttpResponseHandler handler) {
        if (!SharedPrefUtil.isTokenEmpty()) {
            mClient.removeHeader("x-temp-user-token");
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        } else {
            mClient.removeHeader("x-user-token");
            mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
        }
        RequestParams params = new RequestParams();
        // The concatenation yields one space-separated list, "id picKeys createdAt ... taskState".
        params.put(MEDICAL_RECORDS_FIELDSRECORDS,
                "id" + " picKeys" + " createdAt" + " category" + " recordTime" + " tags" + " hospital" + " summary" + " categoryLv2"
                        + " profileId" + " taskState"
        );
        // The list view asks for a smaller image transform than getMedicalDetail does.
        params.put(MEDICAL_RECORDS_QINIUOPTIONS, "?imageView2/1/w/140/h/180");
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        // A category list containing "全部" sends no category filter at all; otherwise every
        // selected category is sent.
        if (!category.contains("全部")) {
            params.put(MEDICAL_RECORDS_CATEGORY, category.toArray(new String[category.size()]));
        }
        // Profile ids are turned into strings so they can be compared with the "-2" and "-1"
        // markers. For example, ids [3, -1] become ["3", "null"]. Any list containing -2 sends no
        // profileId filter.
        ArrayList<String> profileIdStrings = new ArrayList<String>();
        for (MedicalRecordsFragment.FilterModel item : profileId) {
            profileIdStrings.add(item.getId() + "");
        }
        // "-2" 表示全部就诊人，"-1" 以 "null" 提交
        if (!profileIdStrings.contains("-2")) {
            if (profileIdStrings.contains("-1")) {
                profileIdStrings.remove(profileIdStrings.size() - 1);
                profileIdStrings.add("null");
            }
            params.put(MEDICAL_RECORDS_PROFILEID, profileIdStrings.toArray(new String[profileIdStrings.size()]));
        }
        // Tags follow the same rule as categories: "全部" anywhere in the list drops the filter.
        if (!tag.contains("全部")) {
            params.put(MEDICAL_RECORDS_TAG, tag.toArray(new String[tag.size()]));
        }
        // Logs the complete query before sending.
        LogUtils.d("*** params ***", params.toString());
        mClient.get(APIURL + MEDICAL_RECORDS, params, handler);
    }

    /**
     * 获取服务端病历条目详情
     *
     * @param id
     * @param handler
     */
    public void getMedicalDetail(int id, JsonHttpResponseHandler handler) {
        if (!SharedPrefUtil.isTokenEmpty()) {
            mClient.removeHeader("x-temp-user-token");
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        } else {
            mClient.removeHeader("x-user-token");
            mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
        }
        // 设置比较高清的七牛图片原始大小
        RequestParams params = new RequestParams();
        // The detail view asks for a larger transform than the list's thumbnails.
        params.put(MEDICAL_RECORDS_QINIUOPTIONS, "?imageView2/0/w/2000/q/50");
        mClient.get(APIURL + MEDICAL_RECORDS + "/" + id, params, handler);
    }

    /**
     * 删除服务端病历条目
     *
     * @param id
     * @param handler
     */
    public void deleteMedicalRecord(int id, JsonHttpResponseHandler handler) {
        if (!SharedPrefUtil.isTokenEmpty()) {
            mClient.removeHeader("x-temp-user-token");
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        } else {
            mClient.removeHeader("x-user-token");
            mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
        }
        // DELETE "/medical-records/{id}" using whichever token the branch above chose.
        mClient.delete(APIURL + MEDICAL_RECORDS + "/" + id, handler);
    }

    /**
     * 保存病历到服务端
     *
     * @param context
     * @param id
     * @param profileId
     * @param handler
     */
    public void putMedicalRecord(Context context, int id, int profileId, JsonHttpResponseHandler handler) {
        try {
            if (!SharedPrefUtil.isTokenEmpty()) {
                mClient.removeHeader("x-temp-user-token");
                mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
            } else {
                mClient.removeHeader("x-user-token");
                mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
            }
            // org.json is used here instead of fastjson so that the -1 case can be written as
            // JSONObject.NULL and reaches the server as an explicit JSON null.
            org.json.JSONObject jbCamera = new org.json.JSONObject();
            // profileId -1 detaches the record from any patient (null); any other value assigns it
            // to that profile.
            if (profileId == -1) {
                jbCamera.put(MEDICAL_RECORDS_PROFILEID, org.json.JSONObject.NULL);
            } else {
                jbCamera.put(MEDICAL_RECORDS_PROFILEID, profileId);
            }
            LogUtils.d("medical", jbCamera.toString());
            mClient.put(context, APIURL + MEDICAL_RECORDS + "/" + id, new StringEntity(jbCamera.toString(), "UTF-8"), "application/json",
                    handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取病历标签列表
     *
     * @param handler
     */
    public void getMedicalReocrdsTags(JsonHttpResponseHandler handler) {
        // Same token selection as the other medical-record calls, so both logged-in and temporary
        // users can load tags.
        if (!SharedPrefUtil.isTokenEmpty()) {
            mClient.removeHeader("x-temp-user-token");
            mClient.addHeader("x-user-token", SharedPrefUtil.getUserInfo().getToken());
        } else {
            mClient.removeHeader("x-user-token");
            mClient.addHeader("x-temp-user-token", SharedPrefUtil.getTempToken());
        }
        mClient.get(APIURL + MEDICAL_RECORDS_TAGS, handler);
    }

    /**
     * 根据筛选条件获取医院列表
     *
     * @param itemPage
     * @param page
     * @param order
     * @param level
     * @param distance
     * @param nameLike
     * @param handler
     */
    public void getHospitalFilter(int itemPage, int page, String order, String level, String distance, String nameLike,
                                  boolean isHot, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put(INCLUDERELEASETIME, 1);
        if (isHot) {
            params.put(HOT_HOSPITAL, 1);
        }
        params.put(FIELDSHOSPITAL, "id name levelNum insuranceType imageUrl");
        params.put(FIELDSDISTRICT, "id name");
        // A missing order falls back to DEFAULT ("default"), so this endpoint always receives an
        // order, unlike getHospital.
        if (!TextUtils.isEmpty(order)) {
            params.put(ORDER, order);
        } else {
            params.put(ORDER, DEFAULT);
        }
        // level and distance are optional strings; distance is sent under NEARKM.
        if (!TextUtils.isEmpty(level)) {
            params.put(LEVEL, level);
        }
        if (!TextUtils.isEmpty(distance)) {
            params.put(NEARKM, distance);
        }
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        params.put(LONGITUDE, baiduLoc.getLongitude());
        params.put(LATITUDE, baiduLoc.getLatitude());
        if (-1 != itemPage) {
            params.put(ITEM_PAGE, itemPage);
        }
        if (-1 != page) {
            params.put(PAGE, page);
        }
        mClient.get(APIURL + HOSPITAL, params, handler);
    }

    /**
     * 获取“热”的数据源
     *
     * @param handler
     */
    public void getHot(JsonHttpResponseHandler handler) {
        // Plain GET of "/hot" with no parameters or token handling.
        mClient.get(APIURL + HOT, handler);
    }

    /**
     * 获取Banner条
     *
     * @param handler
     */
    public void getBanners(JsonHttpResponseHandler handler) {
        // Plain GET of "/banner"; only headers already on mClient go with it.
        mClient.get(APIURL + BANNER, handler);
    }

    /**
     * 获取常见科室
     *
     * @param handler
     */
    public void getCommonDepts(JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // withName=1 is the only parameter sent with the common-department request.
        params.put("withName", 1);
        mClient.get(APIURL + COMMON_DEPT, params, handler);
    }

}
