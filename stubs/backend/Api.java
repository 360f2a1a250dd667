// Stand-in for the app's backend (not the real service): the routes of api.clinicapp.example
// (/api/v1/..., /version/...) of the test server that BackendServer runs for the tests and the
// start command.
package backend;

import backend.Store.*;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.*;

import static backend.Store.obj;

final class Api {
    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** Answers a JSONObject or JSONArray (200), or null (204). Throws Fail for errors. */
    Object handle(Req r) {
        if (r.is("GET", "/version/current/android")) return st.version;
        if (r.is("GET", "/version/config")) return st.config;
        if (!r.path.startsWith("/api/v1/")) throw Fail.notFound("NOT_FOUND", "接口不存在");
        Object answer = auth(r);
        if (answer == NONE) answer = profiles(r);
        if (answer == NONE) answer = hospitals(r);
        if (answer == NONE) answer = doctors(r);
        if (answer == NONE) answer = orders(r);
        if (answer == NONE) answer = social(r);
        if (answer == NONE) answer = records(r);
        if (answer == NONE) throw Fail.notFound("NOT_FOUND", "接口不存在");
        return answer;
    }

    private static final Object NONE = new Object();
    private static final JSONObject OK = new JSONObject();

    // ---------------------------------------------------------------- helpers

    private User user(Req r) {
        String t = r.header("x-user-token");
        User u = t == null ? null : st.userByToken.get(t);
        if (u == null) throw new Fail(401, "UNAUTHORIZED", "请先登录");
        return u;
    }

    private User optionalUser(Req r) {
        String t = r.header("x-user-token");
        return t == null ? null : st.userByToken.get(t);
    }

    private Profile profile(User u, int id) {
        Profile p = st.profiles.get(id);
        if (p == null || p.userId != u.id) throw Fail.notFound("NO_PROFILE", "就诊人不存在");
        return p;
    }

    private JSONObject sourceType(String code) {
        JSONObject t = st.sourceTypes.get(code);
        if (t == null) throw Fail.notFound("INVALID_REQUEST", "未知的号源类型");
        return t;
    }

    private static boolean pvc(JSONObject type, String what) {
        JSONObject p = type.getJSONObject("pvc");
        return p != null && p.getBooleanValue(what);
    }

    private static JSONArray page(Req r, List<?> all, int defaultSize) {
        int size = Math.max(1, r.qi("itemPerPage", defaultSize)), page = Math.max(0, r.qi("page", 0));
        JSONArray out = new JSONArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) out.add(all.get(i));
        return out;
    }

    private static String need(String v, String what) {
        if (v == null) throw Fail.bad("INVALID_REQUEST", "请填写" + what);
        return v;
    }

    // ---------------------------------------------------------------- auth

    private Object auth(Req r) {
        if (r.is("GET", "/api/v1/auth/check-phone-availability")) {
            String phone = need(r.q("phone"), "手机号");
            return obj("available", !st.userByPhone.containsKey(phone));
        }
        if (r.is("POST", "/api/v1/auth/sendPVC")) {
            String phone = r.b("phone");
            if (!Store.validPhone(phone)) throw Fail.bad("INVALID_REQUEST", "手机号不正确");
            st.sendPvc("auth:" + phone, phone);
            return OK;
        }
        if (r.is("POST", "/api/v1/auth/signup")) {
            String phone = r.b("phone"), pwd = need(r.b("password"), "密码"), code = r.b("code");
            if (!Store.validPhone(phone)) throw Fail.bad("INVALID_REQUEST", "手机号不正确");
            if (st.userByPhone.containsKey(phone)) throw Fail.bad("PHONE_ALREADY_USED", "该手机号已被占用");
            st.checkPvc("auth:" + phone, code);
            st.pvcs.remove("auth:" + phone);
            User u = st.newUser(phone, pwd);
            return obj("token", st.issueToken(u), "userId", u.id, "phone", phone);
        }
        if (r.is("POST", "/api/v1/auth/login")) {
            User u = st.userByPhone.get(r.b("phone") == null ? "" : r.b("phone"));
            if (u == null) throw Fail.bad("USER_NOT_EXIST", "该手机号尚未注册");
            if (!u.password.equals(r.b("password"))) throw Fail.bad("WRONG_USER_OR_PASSWORD", "用户名或密码有误");
            adoptTempRecords(r, u);
            return obj("token", st.issueToken(u), "userId", u.id, "phone", u.phone);
        }
        if (r.is("POST", "/api/v1/auth/change-password-by-pvc")) {
            String phone = r.b("phone");
            User u = phone == null ? null : st.userByPhone.get(phone);
            if (u == null) throw Fail.bad("USER_NOT_EXIST", "该手机号尚未注册");
            String pwd = need(r.b("newPassword"), "新密码");
            st.checkPvc("auth:" + phone, r.b("code"));
            st.pvcs.remove("auth:" + phone);
            u.password = pwd;
            return OK;
        }
        if (r.is("POST", "/api/v1/auth/change-password-by-password")) {
            User u = user(r);
            if (!u.password.equals(r.b("oldPassword"))) throw Fail.bad("WRONG_PASSWORD", "密码不正确");
            u.password = need(r.b("newPassword"), "新密码"); // tokens stay valid
            return OK;
        }
        if (r.is("GET", "/api/v1/auth/temp-user-token")) {
            int id = st.nextTemp++;
            String t = st.token("t-");
            st.tempByToken.put(t, id);
            return obj("tempUserToken", t, "tempUserId", id);
        }
        return NONE;
    }

    /** A temp user's records move to the account that logs in while its token rides along. */
    private void adoptTempRecords(Req r, User u) {
        String t = r.header("x-temp-user-token");
        Integer temp = t == null ? null : st.tempByToken.get(t);
        if (temp == null) return;
        for (Rec rec : st.records.values())
            if (temp.equals(rec.tempUserId)) {
                rec.tempUserId = null;
                rec.userId = u.id;
            }
    }

    // ---------------------------------------------------------------- profiles, bindings

    private Object profiles(Req r) {
        if (r.is("GET", "/api/v1/profiles")) {
            JSONArray a = new JSONArray();
            for (Profile p : st.profilesOf(user(r))) a.add(st.profileJson(p));
            return a;
        }
        if (r.is("POST", "/api/v1/profile")) return addProfile(r, user(r));
        if (r.is("GET", "/api/v1/profiles/*/bound-source-types"))
            return new JSONArray(new ArrayList<>(profile(user(r), r.id(0)).bindings.keySet()));
        if (r.is("POST", "/api/v1/profiles/*/signup-source-type-send-pvc/*")) {
            Profile p = profile(user(r), r.id(0));
            if (pvc(sourceType(r.p(1)), "signup")) st.sendPvc("signup:" + p.id + ":" + r.p(1), p.phone);
            return OK;
        }
        if (r.is("POST", "/api/v1/profiles/*/signup-source-type/*")) {
            Profile p = profile(user(r), r.id(0));
            String code = r.p(1);
            JSONObject type = sourceType(code);
            if (p.bindings.containsKey(code)) throw Fail.bad("SOURCE_PROFILE_ALREADY_EXIST", "该就诊人已绑定" + type.getString("caption"));
            Map<String, String> accounts = st.platformAccounts.computeIfAbsent(code, k -> new HashMap<>());
            if (accounts.containsKey(p.phone)) throw Fail.bad("PHONE_ALREADY_USED", "该手机号已被占用");
            String key = "signup:" + p.id + ":" + code;
            if (pvc(type, "signup")) st.checkPvc(key, r.b("pvc"));
            st.pvcs.remove(key);
            String pwd = String.format("%06d", st.rnd.nextInt(1_000_000));
            accounts.put(p.phone, pwd);
            bind(p, code, p.phone, null);
            return obj("password", pwd);
        }
        if (r.is("POST", "/api/v1/profiles/*/bind-source-type/*")) {
            Profile p = profile(user(r), r.id(0));
            String code = r.p(1);
            JSONObject type = sourceType(code);
            for (Object o : type.getJSONArray("bindingData")) {
                JSONObject f = (JSONObject) o;
                if (f.getBooleanValue("required")) need(r.b(f.getString("name")), f.getString("caption"));
            }
            if (p.bindings.containsKey(code)) throw Fail.bad("SOURCE_PROFILE_ALREADY_EXIST", "该就诊人已绑定" + type.getString("caption"));
            String phone = r.b("phone") == null ? p.phone : r.b("phone");
            String pwd = st.platformAccounts.getOrDefault(code, Map.of()).get(phone);
            if (pwd == null || !pwd.equals(r.b("password"))) throw Fail.bad("WRONG_USER_OR_PASSWORD", "用户名或密码有误");
            bind(p, code, phone, null);
            return OK;
        }
        if (r.is("POST", "/api/v1/profiles/*/bind-source-type-add-patient/*")) {
            User u = user(r);
            Profile p = profile(u, r.id(0));
            String code = r.p(1);
            JSONObject type = sourceType(code);
            if (!type.getBooleanValue("addPatient")) throw Fail.bad("FAIL", type.getString("caption") + "不支持一键绑定");
            Profile self = st.selfProfile(u);
            if (self == null || !self.bindings.containsKey(code) || self.id == p.id)
                throw Fail.bad("NO_PROFILE", "请先为本人绑定" + type.getString("caption"));
            if (p.bindings.containsKey(code)) throw Fail.bad("SOURCE_PROFILE_ALREADY_EXIST", "该就诊人已绑定" + type.getString("caption"));
            bind(p, code, self.bindings.get(code).phone, self.id);
            return OK;
        }
        if (r.is("GET", "/api/v1/profiles/*/bound-source-profile/*")) {
            Binding b = binding(profile(user(r), r.id(0)), r.p(1));
            return obj("phone", b.phone, "password", "******", "sharedFromProfileId", b.sharedFrom);
        }
        if (r.is("POST", "/api/v1/profiles/*/bound-source-profile/*/get-password")) {
            User u = user(r);
            Binding b = binding(profile(u, r.id(0)), r.p(1));
            if (!u.password.equals(r.b("password"))) throw Fail.bad("WRONG_PASSWORD", "密码不正确");
            return obj("password", st.platformAccounts.get(r.p(1)).get(b.phone));
        }
        if (r.is("PUT", "/api/v1/profiles/*/bound-source-profile/*/password")) {
            Binding b = binding(profile(user(r), r.id(0)), r.p(1));
            String phone = r.b("phone"), pwd = need(r.b("password"), "密码");
            if (phone != null && !phone.equals(b.phone)) throw Fail.bad("INVALID_REQUEST", "手机号与绑定账号不一致");
            st.platformAccounts.get(r.p(1)).put(b.phone, pwd);
            return OK;
        }
        return NONE;
    }

    private JSONObject addProfile(Req r, User u) {
        String name = need(r.b("realName"), "姓名");
        String idCard = need(r.b("idCard"), "身份证号").toUpperCase();
        String phone = r.b("phone");
        if (!Store.validIdCard(idCard)) throw Fail.bad("INVALID_ID_CARD", "身份证号码不正确");
        Profile self = st.selfProfile(u);
        List<Profile> mine = st.profilesOf(u);
        for (Profile p : mine) if (p.idCard.equals(idCard)) throw Fail.bad("ID_CARD_ALREADY_EXIST", "该身份证已被占用");
        if (self == null) {
            for (Profile p : st.profiles.values())
                if (p.type == 1 && p.idCard.equals(idCard)) throw Fail.bad("ID_CARD_ALREADY_EXIST", "该身份证已被占用");
            if (phone == null) phone = u.phone;
        }
        if (mine.size() >= st.config.getIntValue("maxPatient")) throw Fail.bad("EXCEED_MAX_PROFILE_N", "您添加的就诊人数已达上限");
        if (!Store.validPhone(phone)) throw Fail.bad("INVALID_REQUEST", "手机号不正确");
        return st.profileJson(st.newProfile(u, name, idCard, phone));
    }

    private static void bind(Profile p, String code, String phone, Integer sharedFrom) {
        Binding b = new Binding();
        b.phone = phone;
        b.sharedFrom = sharedFrom;
        p.bindings.put(code, b);
    }

    private static Binding binding(Profile p, String code) {
        Binding b = p.bindings.get(code);
        if (b == null) throw Fail.notFound("NOT_FOUND", "该就诊人未绑定此号源");
        return b;
    }

    // ---------------------------------------------------------------- hospitals, departments

    private Object hospitals(Req r) {
        Double lon = r.qd("longitude"), lat = r.qd("latitude");
        if (r.is("GET", "/api/v1/districts")) {
            JSONArray a = new JSONArray();
            for (JSONObject d : st.districts.values()) {
                List<JSONObject> hs = new ArrayList<>();
                for (JSONObject h : st.hospitals.values())
                    if (h.getIntValue("districtId") == d.getIntValue("id")) hs.add(st.hospitalJson(h, lon, lat));
                hs.sort(Comparator.comparingInt((JSONObject h) -> -h.getIntValue("levelNum")).thenComparingInt(h -> h.getIntValue("id")));
                a.add(obj("id", d.getInteger("id"), "name", d.getString("name"), "hospitals", new JSONArray(new ArrayList<>(hs))));
            }
            return a;
        }
        if (r.is("GET", "/api/v1/hospitals")) {
            String level = r.q("level"), name = r.q("nameLike"), order = r.q("order");
            Double radius = r.qd("nearKm") != null ? r.qd("nearKm") : r.qd("distance");
            Set<Integer> levels = new HashSet<>();
            if (level != null) for (String s : level.split("[\\s,]+")) if (s.matches("\\d+")) levels.add(Integer.parseInt(s));
            List<JSONObject> hs = new ArrayList<>();
            for (JSONObject h : st.hospitals.values()) {
                JSONObject j = st.hospitalJson(h, lon, lat);
                double dist = j.getDoubleValue("distance");
                if (r.flag("hot") && !h.getBooleanValue("hot")) continue;
                if (!levels.isEmpty() && !levels.contains(h.getIntValue("levelNum") / 10 * 10)) continue;
                if (name != null && !(h.getString("name") + " " + h.getString("searchText")).toLowerCase().contains(name.toLowerCase())) continue;
                if (radius != null && radius > 0 && dist > 0 && dist > radius) continue;
                hs.add(j);
            }
            Comparator<JSONObject> byId = Comparator.comparingInt(h -> h.getIntValue("id"));
            if ("distance".equals(order)) hs.sort(Comparator.comparingDouble((JSONObject h) -> h.getDoubleValue("distance")).thenComparing(byId));
            else if ("score".equals(order)) hs.sort(Comparator.comparingDouble((JSONObject h) -> -h.getDoubleValue("score")).thenComparing(byId));
            else if ("level".equals(order)) hs.sort(Comparator.comparingInt((JSONObject h) -> -h.getIntValue("levelNum")).thenComparing(byId));
            else hs.sort(Comparator.comparingInt((JSONObject h) -> h.getBooleanValue("hot") ? 0 : 1)
                    .thenComparingInt(h -> -h.getIntValue("levelNum")).thenComparing(byId));
            return page(r, hs, 15);
        }
        if (r.is("GET", "/api/v1/hospitals/*")) return st.hospitalJson(hospital(r.id(0)), lon, lat);
        if (r.is("GET", "/api/v1/hospitals/*/departments")) {
            JSONObject h = hospital(r.id(0));
            LocalDate from = LocalDate.now().plusDays(1), to = LocalDate.now().plusDays(Store.DATE_TO_MAX);
            JSONArray a = new JSONArray();
            for (JSONObject dept : st.departments.values()) {
                if (dept.getIntValue("hospitalId") != h.getIntValue("id")) continue;
                int n = 0;
                LocalDate earliest = null;
                for (JSONObject d : st.doctors.values()) {
                    if (d.getIntValue("departmentId") != dept.getIntValue("id")) continue;
                    List<Source> av = st.available(d.getIntValue("id"), from, to);
                    if (av.isEmpty()) continue;
                    n++;
                    if (earliest == null || av.get(0).date.isBefore(earliest)) earliest = av.get(0).date;
                }
                a.add(obj("id", dept.getInteger("id"), "hospitalId", h.getInteger("id"), "rawLv1Name", dept.getString("rawLv1Name"),
                        "rawLv2Name", dept.getString("rawLv2Name"), "doctorsAvailable", String.valueOf(n),
                        "earliestSourceDate", earliest == null ? null : Store.isoDay(earliest)));
            }
            return a;
        }
        if (r.is("GET", "/api/v1/departments/types")) {
            JSONArray a = new JSONArray();
            for (Object g : st.seed.getJSONArray("departmentTypes")) {
                JSONObject grp = (JSONObject) g;
                JSONArray lv2 = new JSONArray();
                for (Object t : grp.getJSONArray("lv2")) {
                    JSONObject type = (JSONObject) t;
                    if (r.flag("typesLv1Group")) lv2.add(typeJson(type));
                    else if (r.flag("types")) lv2.add(type.getString("name"));
                    else a.add(typeJson(type));
                }
                if (r.flag("typesLv1Group") || r.flag("types")) a.add(obj("lv1", grp.getString("lv1"), "lv2", lv2));
            }
            return a;
        }
        if (r.is("GET", "/api/v1/hot-department-types")) {
            JSONArray a = new JSONArray();
            for (Object id : st.seed.getJSONArray("commonDepartmentTypes")) a.add(typeJson(st.deptTypes.get((Integer) id)));
            return a;
        }
        if (r.is("GET", "/api/v1/banner")) {
            JSONArray a = new JSONArray();
            for (Object o : st.seed.getJSONArray("banners")) {
                JSONObject b = (JSONObject) o;
                a.add(obj("id", b.getInteger("id"), "image", Store.CDN + b.getString("image"), "url", b.getString("url")));
            }
            return a;
        }
        if (r.is("GET", "/api/v1/hot")) return st.seed.getJSONArray("hot");
        if (r.is("GET", "/api/v1/triage")) return page(r, triage(r.q("symptom")), 20);
        if (r.is("GET", "/api/v1/search")) {
            String text = r.q("search");
            JSONArray diseases = new JSONArray(), hs = new JSONArray();
            if (text != null) {
                for (JSONObject e : Baike.corpus(st))
                    if (e.getString("index").equals("condition") && Baike.matches(e, text) < 9) {
                        JSONObject t = st.deptTypeByName(e.getString("department"));
                        diseases.add(obj("name", e.getString("name"), "lv1DepName", t == null ? "" : t.getString("lv1"),
                                "lv2DepName", e.getString("department")));
                    }
                for (JSONObject h : st.hospitals.values())
                    if ((h.getString("name") + " " + h.getString("searchText")).toLowerCase().contains(text.toLowerCase()))
                        hs.add(st.hospitalJson(h, lon, lat));
            }
            return obj("diseases", diseases, "hospitals", hs, "triage", new JSONArray(new ArrayList<Object>(triage(text))));
        }
        return NONE;
    }

    private JSONObject hospital(int id) {
        JSONObject h = st.hospitals.get(id);
        if (h == null) throw Fail.notFound("NOT_FOUND", "医院不存在");
        return h;
    }

    private static JSONObject typeJson(JSONObject t) {
        return obj("id", t.getInteger("id"), "lv1", t.getString("lv1"), "lv2", t.getString("name"), "name", t.getString("name"));
    }

    /** Department types whose name or keywords match the symptom text, then those of matching conditions. */
    private List<JSONObject> triage(String text) {
        Map<Integer, JSONObject> out = new LinkedHashMap<>();
        if (text == null) return new ArrayList<>();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : st.deptTypes.values()) {
            boolean m = t.getString("name").contains(text) || text.contains(t.getString("name"));
            for (Object k : t.getJSONArray("keywords")) m |= ((String) k).contains(text) || text.contains((String) k);
            if (m) hits.add(t);
        }
        for (JSONObject e : Baike.corpus(st))
            if (e.getString("index").equals("condition") && Baike.matches(e, text) < 9 && st.deptTypeByName(e.getString("department")) != null)
                hits.add(st.deptTypeByName(e.getString("department")));
        for (JSONObject t : hits)
            out.putIfAbsent(t.getInteger("id"), obj("id", t.getInteger("id"), "lv1DepName", t.getString("lv1"), "lv2DepName", t.getString("name")));
        return new ArrayList<>(out.values());
    }

    // ---------------------------------------------------------------- doctors, sources

    private Object doctors(Req r) {
        if (r.is("GET", "/api/v1/doctors/search") || r.is("GET", "/api/v1/doctors/type-matched-and-available"))
            return doctorQuery(r, true, true);
        if (r.is("GET", "/api/v1/doctors/near-and-available")) return doctorQuery(r, true, r.flag("includeSource"));
        if (r.is("GET", "/api/v1/doctors")) return doctorQuery(r, r.flag("hasAvailableSource"), r.flag("includeSource"));
        if (r.is("GET", "/api/v1/doctors/*")) {
            JSONObject d = st.doctors.get(r.id(0));
            if (d == null) throw Fail.notFound("INVALID_DOCTOR_ID", "医生不存在");
            JSONObject doctor = st.doctorJson(d, r.qd("longitude"), r.qd("latitude"));
            LocalDate from = Store.day(r.q("dateFrom")), to = Store.day(r.q("dateTo"));
            if (from == null) from = LocalDate.now();
            doctor.put("hasSource", !st.available(d.getIntValue("id"), from, to).isEmpty());
            if (r.flag("includeSource")) {
                JSONArray a = new JSONArray();
                for (Source s : st.slotsOf(d.getIntValue("id"), from, to)) a.add(st.sourceJson(s));
                doctor.put("sources", a);
            }
            return doctor;
        }
        if (r.is("GET", "/api/v1/source-available-date")) {
            int deptId = r.qi("departmentId", -1);
            TreeSet<LocalDate> days = new TreeSet<>();
            for (JSONObject d : st.doctors.values())
                if (d.getIntValue("departmentId") == deptId)
                    for (Source s : st.available(d.getIntValue("id"), LocalDate.now().plusDays(1), null)) days.add(s.date);
            JSONArray a = new JSONArray();
            for (LocalDate day : days) a.add(day.toString());
            return a;
        }
        if (r.is("GET", "/api/v1/sources/*")) {
            Source s = st.sources.get(r.id(0));
            if (s == null) throw Fail.notFound("NOT_FOUND", "号源不存在");
            return st.sourceInfo(s);
        }
        return NONE;
    }

    /**
     * Doctor lists. Filters: departmentId, depTypeId, departmentLv1Name/departmentLv2Name (type or
     * raw names), hospitalId, minDoctorRank, minHosLevel, radius (r, nearKm) in km from
     * longitude/latitude, dateFrom (default tomorrow) .. dateTo (default +45 days).
     */
    private JSONArray doctorQuery(Req r, boolean requireAvailable, boolean includeSources) {
        Double lon = r.qd("longitude"), lat = r.qd("latitude");
        Integer deptId = r.q("departmentId") == null ? null : r.qi("departmentId", -1);
        Integer typeId = r.q("depTypeId") == null ? null : r.qi("depTypeId", -1);
        Integer hospId = r.q("hospitalId") == null ? null : r.qi("hospitalId", -1);
        String lv1 = r.q("departmentLv1Name"), lv2 = r.q("departmentLv2Name");
        int minRank = r.qi("minDoctorRank", 0), minLevel = r.qi("minHosLevel", 0);
        Double radius = r.qd("r") != null ? r.qd("r") : r.qd("nearKm");
        LocalDate from = Store.day(r.q("dateFrom")), to = Store.day(r.q("dateTo"));
        if (from == null) from = LocalDate.now().plusDays(1);
        if (to == null) to = LocalDate.now().plusDays(Store.DATE_TO_MAX);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : st.doctors.values()) {
            JSONObject dept = st.departments.get(d.getInteger("departmentId")), type = st.typeOfDept(dept);
            JSONObject h = st.hospitals.get(dept.getInteger("hospitalId"));
            if (deptId != null && dept.getIntValue("id") != deptId) continue;
            if (typeId != null && type.getIntValue("id") != typeId) continue;
            if (hospId != null && h.getIntValue("id") != hospId) continue;
            if (lv1 != null && !lv1.equals(type.getString("lv1")) && !lv1.equals(dept.getString("rawLv1Name"))) continue;
            if (lv2 != null && !lv2.equals(type.getString("name")) && !lv2.equals(dept.getString("rawLv2Name"))) continue;
            if (d.getIntValue("rankNum") < minRank || h.getIntValue("levelNum") < minLevel) continue;
            double dist = Store.distanceKm(lon, lat, h);
            if (radius != null && radius > 0 && dist > 0 && dist > radius) continue;
            List<Source> av = st.available(d.getIntValue("id"), from, to);
            if (requireAvailable && av.isEmpty()) continue;
            JSONObject doctor = st.doctorJson(d, lon, lat);
            doctor.put("hasSource", !av.isEmpty());
            if (includeSources) {
                JSONArray a = new JSONArray();
                for (Source s : av) a.add(st.sourceJson(s));
                doctor.put("sources", a);
            }
            out.add(doctor);
        }
        out.sort(Comparator.comparingDouble((JSONObject o) -> o.getJSONObject("department").getJSONObject("hospital").getDoubleValue("distance"))
                .thenComparingInt(o -> -o.getIntValue("rankNum")).thenComparingInt(o -> o.getIntValue("id")));
        return page(r, out, 10);
    }

    // ---------------------------------------------------------------- reservation, orders

    private Object orders(Req r) {
        if (r.is("POST", "/api/v1/reserve/send-cancel-pvc")) {
            Order o = order(user(r), r.json().getIntValue("orderId"));
            if (o.status != 0) throw Fail.bad("FAIL", "订单已取消");
            st.sendPvc("cancel:" + o.id, o.profileSnapshot.getJSONObject("patient").getString("phone"));
            return OK;
        }
        if (r.is("POST", "/api/v1/reserve/cancel")) {
            User u = user(r);
            Order o = order(u, r.json().getIntValue("orderId"));
            if (o.status != 0) throw Fail.bad("FAIL", "订单已取消");
            if (!Store.cancelable(o.date)) throw Fail.bad("FAIL", "已过取消时间（就诊前一日12:00前可取消）");
            LocalDate now = LocalDate.now();
            String quarter = now.getYear() + "Q" + ((now.getMonthValue() - 1) / 3);
            if (u.cancelsPerQuarter.getOrDefault(quarter, 0) >= Store.MAX_CANCELS_PER_QUARTER)
                throw Fail.bad("FAIL", "一个用户每个季度最多只能取消三次挂号");
            String key = "cancel:" + o.id;
            if (pvc(sourceType(o.type), "cancel")) st.checkPvc(key, r.b("pvc"));
            st.pvcs.remove(key);
            o.status = -1;
            Source s = st.sources.get(o.sourceId);
            if (s != null) s.remaining = Math.min(s.capacity, s.remaining + 1);
            u.cancelsPerQuarter.merge(quarter, 1, Integer::sum);
            return OK;
        }
        if (r.is("POST", "/api/v1/reserve/*/send-reservation-pvc")) {
            Profile p = profile(user(r), r.id(0));
            Source s = source(r.json().getIntValue("sourceId"));
            st.sendPvc("reserve:" + p.id + ":" + s.id, p.phone);
            return OK;
        }
        if (r.is("POST", "/api/v1/reserve/*/reserve")) return reserve(r, user(r));
        if (r.is("GET", "/api/v1/orders")) {
            User u = user(r);
            List<JSONObject> l = new ArrayList<>();
            for (Order o : st.orders.values()) if (o.userId == u.id) l.add(0, st.orderJson(o));
            return page(r, l, 10);
        }
        if (r.is("POST", "/api/v1/orders/*/add-comment")) {
            User u = user(r);
            Order o = order(u, r.id(0));
            String content = need(r.b("content"), "评论内容");
            if (o.status != 0 || o.commented || !Store.visitPassed(o.date, o.ampm)) throw Fail.bad("CAN_NOT_COMMENT", "暂时不能评论");
            Comment c = new Comment();
            c.id = st.nextComment++;
            c.orderId = o.id;
            c.doctorId = o.sourceSnapshot.getJSONObject("doctor").getIntValue("id");
            c.userId = u.id;
            c.name = o.profileSnapshot.getJSONObject("patient").getString("realName");
            c.content = content;
            c.at = Instant.now();
            st.comments.add(0, c);
            o.commented = true;
            st.addScore(u, 5, "评价订单");
            return OK;
        }
        return NONE;
    }

    private Order order(User u, int id) {
        Order o = st.orders.get(id);
        if (o == null || o.userId != u.id) throw Fail.notFound("NO_SUCH_ORDER", "订单不存在");
        return o;
    }

    private Source source(int id) {
        Source s = st.sources.get(id);
        if (s == null) throw Fail.notFound("NOT_FOUND", "号源不存在");
        return s;
    }

    private JSONObject reserve(Req r, User u) {
        Profile p = profile(u, r.id(0));
        JSONObject body = r.json();
        Source s = source(body.getIntValue("sourceId"));
        JSONObject type = sourceType(s.type);
        if (s.date.isBefore(LocalDate.now())) throw Fail.bad("FAIL", "号源已过期");
        if (s.remaining <= 0) throw Fail.bad("FAIL", "号源已约满");
        if (!p.bindings.containsKey(s.type)) throw Fail.bad("NO_PROFILE", "请先为就诊人绑定" + type.getString("caption"));
        for (Order o : st.orders.values())
            if (o.profileId == p.id && o.sourceId == s.id && o.status == 0) throw Fail.bad("FAIL", "您已预约过该号源");
        JSONArray form = st.seed.getJSONObject("reserveForms").getJSONArray(s.type);
        JSONObject values = new JSONObject(true);
        if (form != null) for (Object f : form) {
            JSONObject item = (JSONObject) f;
            String name = item.getString("name"), v = r.b(name);
            if (v == null && item.getBooleanValue("required")) throw Fail.bad("INVALID_REQUEST", "请填写" + item.getString("caption"));
            if (v != null && "option".equals(item.getString("type"))) {
                boolean ok = false;
                for (Object op : item.getJSONArray("options")) ok |= v.equals(((JSONObject) op).getString("value"));
                if (!ok) throw Fail.bad("INVALID_REQUEST", item.getString("caption") + "不正确");
            }
            if (v != null && name.equals("patientIdCard") && !Store.validIdCard(v.toUpperCase())) throw Fail.bad("INVALID_ID_CARD", "身份证号码不正确");
            if (v != null) values.put(name, v);
        }
        String key = "reserve:" + p.id + ":" + s.id;
        if (pvc(type, "reserve")) st.checkPvc(key, r.b("pvc"));
        st.pvcs.remove(key);
        s.remaining--;
        Order o = new Order();
        o.id = st.nextOrder++;
        o.userId = u.id;
        o.profileId = p.id;
        o.sourceId = s.id;
        o.date = s.date;
        o.ampm = s.ampm;
        o.type = s.type;
        o.createdAt = Instant.now();
        o.sourceSnapshot = st.sourceInfo(s);
        o.profileSnapshot = obj("patient", obj("id", p.id, "userId", p.userId, "realName", p.realName, "idCard", p.idCard,
                "phone", p.phone, "sex", p.sex));
        JSONArray display = body.getJSONArray("display");
        o.formSnapshot = obj("display", display == null ? new JSONArray() : display, "values", values);
        JSONObject h = st.hospitalOfDoctor(st.doctors.get(s.doctorId));
        o.result = obj("reservationId", s.type.toUpperCase() + "-" + s.date.toString().replace("-", "") + "-" + String.format("%04d", o.id),
                "message", "请于就诊当日" + (s.ampm.equals("a") ? "8:30" : s.ampm.equals("p") ? "13:30" : "18:00") + "前凭身份证到"
                        + h.getString("name") + "挂号窗口取号");
        st.orders.put(o.id, o);
        st.addScore(u, 10, "预约挂号");
        return st.orderJson(o);
    }

    // ---------------------------------------------------------------- comments, follows, score, feedback

    private Object social(Req r) {
        if (r.is("GET", "/api/v1/comments")) {
            int doctorId = r.qi("doctorId", -1);
            List<JSONObject> l = new ArrayList<>();
            for (Comment c : st.comments)
                if (c.doctorId == doctorId)
                    l.add(obj("id", c.id, "commenterRealName", c.name.charAt(0) + "*", "content", c.content,
                            "commentDate", Store.iso(c.at).substring(0, 10), "createdAt", Store.iso(c.at)));
            return page(r, l, 20);
        }
        if (r.is("GET", "/api/v1/my-comments")) {
            User u = user(r);
            List<JSONObject> l = new ArrayList<>();
            for (Comment c : st.comments)
                if (c.userId == u.id)
                    l.add(obj("id", c.id, "orderId", c.orderId, "content", c.content, "createdAt", Store.iso(c.at),
                            "createTime", Store.iso(c.at), "doctor", st.doctorJson(st.doctors.get(c.doctorId), null, null)));
            return page(r, l, 20);
        }
        if (r.is("GET", "/api/v1/followed-doctors")) {
            User u = user(r);
            LocalDate from = Store.day(r.q("hasSourceDateFrom"));
            List<JSONObject> l = new ArrayList<>();
            for (int id : u.follows) {
                JSONObject doctor = st.doctorJson(st.doctors.get(id), r.qd("longitude"), r.qd("latitude"));
                doctor.put("hasSource", !st.available(id, from == null ? LocalDate.now().plusDays(1) : from, null).isEmpty());
                l.add(doctor);
            }
            return page(r, l, 20);
        }
        if (r.is("GET", "/api/v1/followed-doctors/ids")) return new JSONArray(new ArrayList<>(user(r).follows));
        if (r.is("POST", "/api/v1/followed-doctors")) {
            User u = user(r);
            int id = r.json().getIntValue("id");
            if (!st.doctors.containsKey(id)) throw Fail.bad("INVALID_DOCTOR_ID", "医生不存在");
            u.follows.add(id);
            return OK;
        }
        if (r.is("DELETE", "/api/v1/followed-doctors/*")) {
            User u = user(r);
            if (!st.doctors.containsKey(r.id(0))) throw Fail.notFound("INVALID_DOCTOR_ID", "医生不存在");
            u.follows.remove(r.id(0));
            return OK;
        }
        if (r.is("GET", "/api/v1/score")) {
            User u = user(r);
            return obj("score", u.score, "history", r.flag("includeHistory") ? new JSONArray(new ArrayList<>(u.scoreHistory)) : new JSONArray());
        }
        if (r.is("POST", "/api/v1/feedback")) {
            User u = optionalUser(r);
            st.feedback.add(obj("userId", u == null ? null : u.id, "content", need(r.b("content"), "反馈内容"),
                    "createdAt", Store.iso(Instant.now())));
            System.out.println("[backend] feedback #" + st.feedback.size() + ": " + r.b("content"));
            return OK;
        }
        return NONE;
    }

    // ---------------------------------------------------------------- medical records, upload token

    /** Record owner: the user of x-user-token, else the temp user of x-temp-user-token. */
    private Rec owned(Req r, int id) {
        Rec rec = st.records.get(id);
        if (rec == null || rec.deletedAt != null || !ownedBy(rec, r)) throw Fail.notFound("NOT_FOUND", "病历不存在");
        return rec;
    }

    private Object[] owner(Req r) {
        User u = optionalUser(r);
        if (u != null) return new Object[]{u.id, null};
        String t = r.header("x-temp-user-token");
        Integer temp = t == null ? null : st.tempByToken.get(t);
        if (temp == null) throw new Fail(401, "UNAUTHORIZED", "请先登录");
        return new Object[]{null, temp};
    }

    private boolean ownedBy(Rec rec, Req r) {
        Object[] owner = owner(r);
        return owner[0] != null ? owner[0].equals(rec.userId) : owner[1].equals(rec.tempUserId);
    }

    private Object records(Req r) {
        if (r.is("GET", "/api/v1/uptoken")) {
            String t = st.token("up-");
            st.uptokens.put(t, System.currentTimeMillis() + Store.UPTOKEN_TTL_MS);
            return obj("uptoken", t, "expires", Store.UPTOKEN_TTL_MS / 1000, "uploadUrl", Store.CDN);
        }
        if (r.is("POST", "/api/v1/medical-record")) {
            Object[] owner = owner(r);
            JSONArray keys = r.json().getJSONArray("picKeys");
            if (keys == null || keys.isEmpty()) throw Fail.bad("INVALID_REQUEST", "请上传图片");
            for (Object k : keys) if (!Cdn.exists(st, String.valueOf(k))) throw Fail.bad("INVALID_REQUEST", "图片不存在: " + k);
            Rec rec = new Rec();
            rec.id = st.nextRecord++;
            rec.userId = (Integer) owner[0];
            rec.tempUserId = (Integer) owner[1];
            rec.picKeys = keys.toJavaList(String.class);
            rec.createdAt = rec.updatedAt = Instant.now();
            st.records.put(rec.id, rec);
            return st.recordJson(rec, null, true);
        }
        if (r.is("GET", "/api/v1/medical-records")) {
            owner(r);
            List<String> cats = r.qs("category"), pids = r.qs("profileId"), tags = r.qs("tag");
            List<JSONObject> l = new ArrayList<>();
            List<Rec> all = new ArrayList<>(st.records.values());
            Collections.reverse(all);
            for (Rec rec : all) {
                if (rec.deletedAt != null || !ownedBy(rec, r)) continue;
                if (cats != null && !cats.isEmpty() && !cats.contains(rec.category)) continue;
                if (pids != null && !pids.isEmpty() && !pids.contains(rec.profileId == null ? "null" : String.valueOf(rec.profileId))) continue;
                if (tags != null && !tags.isEmpty() && Collections.disjoint(tags, rec.tags)) continue;
                l.add(st.recordJson(rec, r.q("qiniuOptions"), false));
            }
            return page(r, l, 15);
        }
        if (r.is("GET", "/api/v1/medical-records/all/tags")) {
            owner(r);
            Set<String> tags = new LinkedHashSet<>();
            for (Rec rec : st.records.values()) if (rec.deletedAt == null && ownedBy(rec, r)) tags.addAll(rec.tags);
            return obj("tags", new JSONArray(new ArrayList<>(tags)));
        }
        if (r.is("GET", "/api/v1/medical-records/*")) return st.recordJson(owned(r, r.id(0)), r.q("qiniuOptions"), true);
        if (r.is("PUT", "/api/v1/medical-records/*")) {
            Rec rec = owned(r, r.id(0));
            JSONObject b = r.json();
            if (!b.containsKey("profileId")) throw Fail.bad("INVALID_REQUEST", "缺少就诊人");
            Integer pid = b.getInteger("profileId");
            if (pid != null) {
                Profile p = st.profiles.get(pid);
                if (p == null || !Objects.equals(p.userId, rec.userId)) throw Fail.bad("INVALID_REQUEST", "就诊人不存在");
            }
            rec.profileId = pid;
            rec.updatedAt = Instant.now();
            rec.version++;
            return st.recordJson(rec, null, true);
        }
        if (r.is("DELETE", "/api/v1/medical-records/*")) {
            owned(r, r.id(0)).deletedAt = Instant.now();
            return OK;
        }
        return NONE;
    }
}
