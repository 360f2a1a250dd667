// Stand-in for the app's backend (not the real service): the encyclopedia routes of
// search.clinicapp.example/api/v1 (search over the seed corpus, paging, detail) of the test server
// that BackendServer runs for the tests and the start command.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.obj;

final class Baike {
    /** Section (index) order of the all-types search; disease and symptom items live in "condition". */
    static final String[] INDEXES = {"condition", "drug", "inspection", "surgery", "hospital", "doctor"};
    private static final String[] RELATED = {"relatedDrugs", "relatedDiseases", "relatedSymptoms", "relatedInspections"};

    private Baike() {
    }

    /** The corpus: the seed's entries plus one entry per seeded hospital and doctor. */
    static List<JSONObject> corpus(Store st) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : st.seed.getJSONArray("baike")) {
            JSONObject e = ((JSONObject) o).clone();
            String type = e.getString("type");
            e.put("index", type.equals("disease") || type.equals("symptom") ? "condition" : type);
            l.add(e);
        }
        for (JSONObject h : st.hospitals.values())
            l.add(obj("id", "h-" + h.getInteger("id"), "type", "hospital", "index", "hospital", "name", h.getString("name"),
                    "keywords", h.getString("searchText"), "introduction", h.getString("intro"), "levelString", st.levelString(h),
                    "phone", h.getString("phone"), "website", h.getString("website"),
                    "address", obj("detailAddress", h.getString("address"))));
        for (JSONObject d : st.doctors.values()) {
            JSONObject dept = st.departments.get(d.getInteger("departmentId"));
            l.add(obj("id", "doc-" + d.getInteger("id"), "type", "doctor", "index", "doctor", "name", d.getString("name"),
                    "medicalTitle", d.getString("rank"), "hospital", st.hospitals.get(dept.getInteger("hospitalId")).getString("name"),
                    "department", dept.getString("rawLv2Name"), "introduction", d.getString("description"),
                    "specialty", d.getString("specialty")));
        }
        return l;
    }

    /** Match rank: 0 exact name, 1 name prefix, 2 name contains, 3 other fields, 4 text contains name, 9 none. */
    static int matches(JSONObject e, String q) {
        if (q == null || q.isEmpty()) return 5;
        String name = e.getString("name"), lq = q.toLowerCase();
        if (name.equalsIgnoreCase(q)) return 0;
        if (name.toLowerCase().startsWith(lq)) return 1;
        if (name.toLowerCase().contains(lq)) return 2;
        for (String k : new String[]{"keywords", "englishName", "hospital", "department", "specialty"}) {
            String v = e.getString(k);
            if (v != null && v.toLowerCase().contains(lq)) return 3;
        }
        return name.length() >= 2 && q.contains(name) ? 4 : 9;
    }

    private static List<JSONObject> search(Store st, String index, String q) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject e : corpus(st))
            if ((e.getString("index").equals(index) || e.getString("type").equals(index)) && matches(e, q) < 9) hits.add(e);
        hits.sort(Comparator.comparingInt(e -> matches(e, q)));
        return hits;
    }

    private static JSONObject section(String index, List<JSONObject> hits, int size, int page) {
        JSONArray result = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            JSONObject e = hits.get(i);
            result.add(obj("_index", e.getString("index"), "index", e.getString("index"), "_type", e.getString("type"),
                    "type", e.getString("type"), "_id", e.getString("id"), "id", e.getString("id"), "name", e.getString("name"),
                    "medicalTitle", e.getString("medicalTitle"), "hospital", e.getString("hospital"), "department", e.getString("department")));
        }
        return obj("_index", index, "total", hits.size(), "totalPage", (hits.size() + size - 1) / size, "result", result);
    }

    /** GET /api/v1/all2, /api/v1/{index}, /api/v1/{type}/{id}. */
    static Object handle(Store st, Req r) {
        int size = Math.max(1, r.qi("itemPerPage", 10)), page = Math.max(0, r.qi("page", 0));
        String q = r.q("q");
        if (r.is("GET", "/api/v1/all2")) {
            JSONArray a = new JSONArray();
            for (String index : INDEXES) {
                List<JSONObject> hits = search(st, index, q);
                if (!hits.isEmpty()) a.add(section(index, hits, r.qi("itemPerPage", 4), 0));
            }
            return a;
        }
        if (r.is("GET", "/api/v1/*")) {
            String index = r.p(0);
            if (!List.of(INDEXES).contains(index) && !index.equals("disease") && !index.equals("symptom"))
                throw Fail.notFound("NOT_FOUND", "没有相关信息");
            return section(index, search(st, index, q), size, page);
        }
        if (r.is("GET", "/api/v1/*/*")) {
            String type = r.p(0), id = r.p(1);
            for (JSONObject e : corpus(st)) {
                if (!e.getString("id").equals(id)) continue;
                if (!type.equals(e.getString("type")) && !type.equals(e.getString("index"))) break;
                JSONObject o = e.clone();
                o.remove("keywords");
                o.putIfAbsent("introduction", "");
                o.putIfAbsent("detail", new JSONObject());
                for (String k : RELATED) o.putIfAbsent(k, new JSONArray());
                return o;
            }
            throw Fail.notFound("NOT_FOUND", "没有相关信息");
        }
        throw Fail.notFound("NOT_FOUND", "接口不存在");
    }
}
