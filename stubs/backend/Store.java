// Stand-in for the app's backend (not the real service): the in-memory state of the test server
// (seed data from seed.json, slots generated relative to today, accounts, orders, records) that
// BackendServer runs for the tests and the start command.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** All server state. Every request runs while holding this object's monitor. */
final class Store {
    static final String CDN = "https://cdn.clinicapp.example/";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final int SLOT_DAYS = 14, DATE_TO_MAX = 45, MAX_PVC_PER_DAY = 30, MAX_CANCELS_PER_QUARTER = 3;
    static final long PVC_TTL_MS = 10 * 60_000L, UPTOKEN_TTL_MS = 3600_000L;
    final SecureRandom rnd = new SecureRandom();

    // ---- reference data (seed) ----
    final JSONObject seed, config, version;
    final Map<Integer, JSONObject> districts = new LinkedHashMap<>(), hospitals = new LinkedHashMap<>(),
            deptTypes = new LinkedHashMap<>(), departments = new LinkedHashMap<>(), doctors = new LinkedHashMap<>();
    final Map<String, JSONObject> sourceTypes = new LinkedHashMap<>();
    final Map<Integer, Source> sources = new LinkedHashMap<>();
    final Map<String, String> imageColors = new LinkedHashMap<>();

    // ---- live state ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> userByPhone = new HashMap<>(), userByToken = new HashMap<>();
    final Map<String, Integer> tempByToken = new HashMap<>();
    final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    final Map<String, Map<String, String>> platformAccounts = new HashMap<>(); // code -> phone -> password
    final Map<String, Pvc> pvcs = new HashMap<>();
    final Map<String, String> lastCodeByPhone = new HashMap<>();
    final Map<String, Integer> pvcCountPerDay = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<Integer, Rec> records = new LinkedHashMap<>();
    final Map<String, Long> uptokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    int nextUser = 1, nextTemp = 1001, nextProfile = 1, nextOrder = 501, nextComment = 1, nextRecord = 1;

    static final class User {
        int id; String phone, password; int score;
        final Set<Integer> follows = new LinkedHashSet<>();
        final List<JSONObject> scoreHistory = new ArrayList<>();
        final Map<String, Integer> cancelsPerQuarter = new HashMap<>();
    }
    static final class Profile {
        int id, userId, type; String realName, idCard, phone, sex;
        final Map<String, Binding> bindings = new LinkedHashMap<>(); // source type code -> account
    }
    static final class Binding { String phone; Integer sharedFrom; }
    static final class Source { int id, doctorId, remaining, capacity; LocalDate date; String ampm, fee, type; }
    static final class Order {
        int id, userId, profileId, sourceId, status; boolean commented; LocalDate date; String ampm, type; Instant createdAt;
        JSONObject sourceSnapshot, profileSnapshot, formSnapshot, result;
    }
    static final class Comment { int id, orderId, doctorId, userId; String name, content; Instant at; }
    static final class Rec {
        int id, version; Integer userId, tempUserId, profileId; List<String> picKeys, tags = new ArrayList<>();
        String category, categoryLv2, recordTime, hospital, summary, taskState = "initState";
        JSONObject recordInfo; Instant createdAt, updatedAt, deletedAt;
    }
    static final class Pvc { String code, phone; long expires; }

    Store() {
        seed = JSON.parseObject(readSeed(), Feature.OrderedField);
        config = seed.getJSONObject("config");
        version = seed.getJSONObject("version");
        for (Object o : config.getJSONArray("sourceTypes")) sourceTypes.put(((JSONObject) o).getString("code"), (JSONObject) o);
        index(seed.getJSONArray("districts"), districts);
        index(seed.getJSONArray("hospitals"), hospitals);
        index(seed.getJSONArray("departments"), departments);
        index(seed.getJSONArray("doctors"), doctors);
        for (Object g : seed.getJSONArray("departmentTypes")) {
            JSONObject grp = (JSONObject) g;
            for (Object t : grp.getJSONArray("lv2")) {
                JSONObject type = (JSONObject) t;
                type.put("lv1", grp.getString("lv1"));
                deptTypes.put(type.getInteger("id"), type);
            }
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("images").entrySet()) imageColors.put(e.getKey(), (String) e.getValue());
        for (JSONObject h : hospitals.values()) imageColors.put("hospital-" + h.getInteger("id") + ".png", h.getString("color"));
        for (Object o : seed.getJSONArray("platformAccounts")) {
            JSONObject a = (JSONObject) o;
            platformAccounts.computeIfAbsent(a.getString("code"), k -> new HashMap<>()).put(a.getString("phone"), a.getString("password"));
        }
        generateSources();
        for (Object o : seed.getJSONArray("users")) seedUser((JSONObject) o);
    }

    private static void index(JSONArray arr, Map<Integer, JSONObject> into) {
        for (Object o : arr) into.put(((JSONObject) o).getInteger("id"), (JSONObject) o);
    }

    private static String readSeed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String p : new String[]{System.getProperty("backend.seed", ""), "stubs/backend/seed.json", "seed.json"}) {
                Path path = Paths.get(p);
                if (!p.isEmpty() && Files.isRegularFile(path)) return Files.readString(path);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read seed.json", e);
        }
        throw new IllegalStateException("backend: seed.json not found (classpath backend/seed.json or stubs/backend/seed.json)");
    }

    /**
     * Slots for the next SLOT_DAYS days: doctor d works on day k (1 = tomorrow) when
     * (k + d.id) % d.every == 0, once per letter of d.ampm. Slot id = doctorId*1000 + k*10 + i
     * (i = index of the letter), so doctor 101's first morning slot tomorrow is 101010.
     * Every day-3 afternoon slot starts full (remaining 0, "约满").
     */
    private void generateSources() {
        LocalDate today = LocalDate.now();
        for (JSONObject d : doctors.values()) {
            String ampm = d.getString("ampm");
            int every = Math.max(1, d.getIntValue("every"));
            String type = hospitalOfDoctor(d).getString("sourceType");
            for (int k = 1; k <= SLOT_DAYS; k++) {
                if ((k + d.getIntValue("id")) % every != 0) continue;
                for (int i = 0; i < ampm.length(); i++) {
                    Source s = new Source();
                    s.id = d.getIntValue("id") * 1000 + k * 10 + i;
                    s.doctorId = d.getIntValue("id");
                    s.date = today.plusDays(k);
                    s.ampm = String.valueOf(ampm.charAt(i));
                    s.fee = d.getString("fee");
                    s.type = type;
                    s.capacity = d.getIntValue("slots");
                    s.remaining = (k == 3 && s.ampm.equals("p")) ? 0 : s.capacity;
                    sources.put(s.id, s);
                }
            }
        }
    }

    private void seedUser(JSONObject u) {
        User user = newUser(u.getString("phone"), u.getString("password"));
        for (Object o : u.getJSONArray("profiles")) {
            JSONObject p = (JSONObject) o;
            Profile prof = newProfile(user, p.getString("realName"), p.getString("idCard"), p.getString("phone"));
            JSONObject bound = p.getJSONObject("bound");
            if (bound != null) for (String code : bound.keySet()) {
                Binding b = new Binding();
                b.phone = bound.getString(code);
                prof.bindings.put(code, b);
            }
        }
    }

    // ---------------------------------------------------------------- accounts, tokens, codes

    String token(String prefix) {
        byte[] b = new byte[12];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.password = password;
        users.put(u.id, u);
        userByPhone.put(phone, u);
        return u;
    }

    String issueToken(User u) {
        String t = token("u-");
        userByToken.put(t, u);
        return t;
    }

    Profile newProfile(User u, String realName, String idCard, String phone) {
        Profile p = new Profile();
        p.id = nextProfile++;
        p.userId = u.id;
        p.type = selfProfile(u) == null ? 1 : 2;
        p.realName = realName;
        p.idCard = idCard;
        p.phone = phone;
        p.sex = (idCard.charAt(16) - '0') % 2 == 1 ? "m" : "f";
        profiles.put(p.id, p);
        return p;
    }

    Profile selfProfile(User u) {
        for (Profile p : profiles.values()) if (p.userId == u.id && p.type == 1) return p;
        return null;
    }

    /** The user's profiles, the self profile first. */
    List<Profile> profilesOf(User u) {
        List<Profile> l = new ArrayList<>();
        for (Profile p : profiles.values()) if (p.userId == u.id) l.add(p);
        l.sort(Comparator.comparingInt((Profile p) -> p.type == 1 ? 0 : 1).thenComparingInt(p -> p.id));
        return l;
    }

    void addScore(User u, int delta, String reason) {
        u.score += delta;
        JSONObject h = new JSONObject(true);
        h.put("delta", delta);
        h.put("reason", reason);
        h.put("createdAt", iso(Instant.now()));
        u.scoreHistory.add(0, h);
    }

    /** Sends (logs) a fresh 6-digit code for one purpose key to a phone. */
    void sendPvc(String key, String phone) {
        String day = phone + "@" + LocalDate.now();
        int n = pvcCountPerDay.getOrDefault(day, 0);
        if (n >= MAX_PVC_PER_DAY) throw Fail.bad("EXCEED_MAX_PVC_PER_DAY", "您今天的验证码发送次数已达上限");
        pvcCountPerDay.put(day, n + 1);
        Pvc p = new Pvc();
        p.code = String.format("%06d", rnd.nextInt(1_000_000));
        p.phone = phone;
        p.expires = System.currentTimeMillis() + PVC_TTL_MS;
        pvcs.put(key, p);
        lastCodeByPhone.put(phone, p.code);
        System.out.println("[backend] SMS code " + p.code + " sent to " + phone + " (" + key + ")");
    }

    /** Checks a code without using it up; call pvcs.remove(key) once the action succeeded. */
    void checkPvc(String key, String code) {
        Pvc p = pvcs.get(key);
        if (p == null || code == null || p.expires < System.currentTimeMillis() || !p.code.equals(code.trim()))
            throw Fail.bad("WRONG_PVC", "验证码不正确");
    }

    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
            return !birth.isAfter(LocalDate.now()) && birth.getYear() >= 1900;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- dates and geometry

    static String iso(Instant i) {
        return ISO.format(i);
    }

    static String isoDay(LocalDate d) {
        return d + "T00:00:00.000Z";
    }

    /** yyyy-MM-dd, or null when absent or unparsable (no bound). */
    static LocalDate day(String s) {
        if (s == null) return null;
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (Exception e) {
            return null;
        }
    }

    static int ampmOrder(String a) {
        return "ape".indexOf(a);
    }

    /** True once the visit half-day has passed (same cut-offs as the app: 12:00, 18:00, 22:00). */
    static boolean visitPassed(LocalDate date, String ampm) {
        LocalDateTime now = LocalDateTime.now();
        if (date.isBefore(now.toLocalDate())) return true;
        if (date.isAfter(now.toLocalDate())) return false;
        int cut = ampm.equals("a") ? 12 : ampm.equals("p") ? 18 : 22;
        return now.getHour() >= cut;
    }

    /** Cancel window as the app states it: until 12:00 on the day before the visit. */
    static boolean cancelable(LocalDate date) {
        return LocalDateTime.now().isBefore(date.minusDays(1).atTime(12, 0));
    }

    /** Haversine distance in km (2 decimals); 0 when the caller's position is unknown. */
    static double distanceKm(Double lon, Double lat, JSONObject h) {
        if (lon == null || lat == null || lon == 0.0 || lat == 0.0) return 0;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(h.getDoubleValue("latitude"));
        double dLa = la2 - la1, dLo = Math.toRadians(h.getDoubleValue("longitude") - lon);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.max(0.01, Math.round(km * 100) / 100.0);
    }

    // ---------------------------------------------------------------- lookups

    JSONObject hospitalOfDoctor(JSONObject d) {
        return hospitals.get(departments.get(d.getInteger("departmentId")).getInteger("hospitalId"));
    }

    JSONObject typeOfDept(JSONObject dept) {
        return deptTypes.get(dept.getInteger("typeId"));
    }

    JSONObject deptTypeByName(String lv2) {
        for (JSONObject t : deptTypes.values()) if (t.getString("name").equals(lv2)) return t;
        return null;
    }

    /** The doctor's slots with remaining > 0 within [from, to], sorted by date then a/p/e. */
    List<Source> available(int doctorId, LocalDate from, LocalDate to) {
        List<Source> l = new ArrayList<>();
        for (Source s : slotsOf(doctorId, from, to)) if (s.remaining > 0) l.add(s);
        return l;
    }

    List<Source> slotsOf(int doctorId, LocalDate from, LocalDate to) {
        List<Source> l = new ArrayList<>();
        for (Source s : sources.values())
            if (s.doctorId == doctorId && (from == null || !s.date.isBefore(from)) && (to == null || !s.date.isAfter(to))) l.add(s);
        l.sort(Comparator.comparing((Source s) -> s.date).thenComparingInt(s -> ampmOrder(s.ampm)));
        return l;
    }

    // ---------------------------------------------------------------- JSON shapes

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    String levelString(JSONObject h) {
        return config.getJSONObject("hospitalLevel").getString(h.getString("levelNum"));
    }

    JSONObject hospitalJson(JSONObject h, Double lon, Double lat) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "name", "levelNum", "insuranceType", "address", "website", "phone", "traffic",
                "longitude", "latitude", "searchText", "releaseTime", "districtId", "score"}) o.put(k, h.get(k));
        o.put("imageUrl", CDN + "hospital-" + h.getInteger("id") + ".png");
        o.put("hot", h.getBooleanValue("hot"));
        JSONObject d = districts.get(h.getInteger("districtId"));
        o.put("district", obj("id", d.getInteger("id"), "name", d.getString("name")));
        o.put("distance", distanceKm(lon, lat, h));
        return o;
    }

    JSONObject deptJson(JSONObject dept, Double lon, Double lat) {
        JSONObject t = typeOfDept(dept);
        return obj("id", dept.getInteger("id"), "hospitalId", dept.getInteger("hospitalId"), "typeId", t.getInteger("id"),
                "rawLv1Name", dept.getString("rawLv1Name"), "rawLv2Name", dept.getString("rawLv2Name"),
                "lv1Name", t.getString("lv1"), "lv2Name", t.getString("name"),
                "hospital", hospitalJson(hospitals.get(dept.getInteger("hospitalId")), lon, lat));
    }

    JSONObject doctorJson(JSONObject d, Double lon, Double lat) {
        JSONObject o = obj("id", d.getInteger("id"), "name", d.getString("name"), "rank", d.getString("rank"),
                "rankNum", d.getInteger("rankNum"), "description", d.getString("description"), "specialty", d.getString("specialty"),
                "followable", true);
        o.put("doctorInfo", d.getString("name") + "  " + d.getString("rank"));
        o.put("department", deptJson(departments.get(d.getInteger("departmentId")), lon, lat));
        return o;
    }

    JSONObject sourceJson(Source s) {
        return obj("id", s.id, "doctorId", s.doctorId, "sourceDate", isoDay(s.date), "ampm", s.ampm, "fee", s.fee,
                "remaining", s.remaining, "state", s.remaining > 0 ? "可预约" : "约满", "sourceType", s.type);
    }

    /** Full slot detail: tips, reserve time, the platform's reserve form and the doctor chain. */
    JSONObject sourceInfo(Source s) {
        JSONObject o = sourceJson(s);
        JSONObject doc = doctors.get(s.doctorId);
        o.put("tips", hospitalOfDoctor(doc).getString("tips"));
        String deadline = s.date.minusDays(1) + " 12:00";
        o.put("reserveTime", obj("end", deadline, "cancel", deadline));
        JSONArray form = seed.getJSONObject("reserveForms").getJSONArray(s.type);
        o.put("reserveForm", form == null ? new JSONArray() : form);
        o.put("doctor", doctorJson(doc, null, null));
        return o;
    }

    JSONObject profileJson(Profile p) {
        return obj("id", p.id, "userId", p.userId, "realName", p.realName, "phone", p.phone, "idCard", p.idCard,
                "sex", p.sex, "profileType", p.type, "boundSourceTypes", new JSONArray(new ArrayList<>(p.bindings.keySet())));
    }

    JSONObject orderJson(Order o) {
        return obj("id", o.id, "userId", o.userId, "profileId", o.profileId, "status", o.status, "commentFlag", o.commented,
                "sourceType", o.type, "createdAt", iso(o.createdAt), "sourceSnapshot", o.sourceSnapshot,
                "profileSnapshot", o.profileSnapshot, "formSnapshot", o.formSnapshot, "result", o.result);
    }

    JSONObject recordJson(Rec r, String opts, boolean detail) {
        JSONArray urls = new JSONArray();
        for (String k : r.picKeys) urls.add(CDN + k + (opts == null ? "" : opts));
        JSONObject o = obj("id", r.id, "userId", r.userId, "profileId", r.profileId, "category", r.category,
                "categoryLv2", r.categoryLv2, "recordTime", r.recordTime, "hospital", r.hospital, "summary", r.summary,
                "tags", new JSONArray(new ArrayList<>(r.tags)), "taskState", r.taskState, "picKeys", new JSONArray(new ArrayList<>(r.picKeys)),
                "picUrls", urls, "createdAt", iso(r.createdAt), "updatedAt", iso(r.updatedAt), "version", r.version);
        if (detail) o.put("recordInfo", r.recordInfo);
        return o;
    }

    /** Fills a record as the recognition step would, from the seed's recognition samples. */
    void recognize(Rec r) {
        JSONArray samples = seed.getJSONArray("recognitions");
        JSONObject s = samples.getJSONObject((r.id - 1) % samples.size());
        r.category = s.getString("category");
        r.categoryLv2 = s.getString("categoryLv2");
        r.hospital = s.getString("hospital");
        r.summary = s.getString("summary");
        r.tags = new ArrayList<>(s.getJSONArray("tags").toJavaList(String.class));
        r.recordTime = isoDay(LocalDate.now().minusDays(s.getIntValue("daysAgo")));
        r.recordInfo = s.getJSONObject("recordInfo");
        r.taskState = "finishAllTask";
        r.updatedAt = Instant.now();
        r.version++;
    }
}
