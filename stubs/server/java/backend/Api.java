/*
 * Stand-in backend for the app's server (MConstans.SERVER_IP): the calls it answers. Each reply is
 * built from the tables Backend keeps: {"status":1,"message":…,"result":…} on success, status 0 with a
 * message on a refusal; lists as result.paggingData sliced by page (from 1) and pagesize.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves every request routed to it from the shared store, under the store's lock. Paths under
 * images/ get a made-up picture, upload/ gives back stored files, mobile/ gives HTML pages, and
 * anything else is a JSON call. Each table is a List of row maps kept in the store under the
 * table's name.
 */
final class Api implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The type whose news are the home screen's notices. */
    static final String NOTICE = "10003";
    /** Web pages showing one row: page name, table, query parameter holding the row's id. */
    static final String[][] PAGES = {{"newsdetails", "news", "id"}, {"questiondetails", "questions", "id"},
            {"tracepage", "products", "id"}, {"supply", "leads", "id"}, {"buying", "leads", "id"},
            {"payment", "courses", "tcid"}};
    /** Labels of the fields a page shows under the title, when the row has them. */
    static final String[][] LABELS = {{"createTime", "日期"}, {"price", "价格"}, {"areaName", "产地"}, {"address", "地址"},
            {"output", "产量"}, {"name", "联系人"}, {"tel", "电话"}, {"validityTime", "截止日期"}};
    /** The paths of the JSON calls (besides api/VersionUpdate and api/upload). */
    static final List<String> PATHS = Arrays.asList("/api/information/index", "/api/publictype/getlist",
            "/api/information/getpagging", "/api/question/question", "/api/experts/experts", "/api/productsapi",
            "/api/areaapi", "/api/apiusertraining/postbynotoken", "/api/apitrainingcourse/postbynotoken",
            "/api/apitradeleads/postbynotoken", "/api/apiquestionchat/postbynotoken");
    /** Model keys a trade lead never takes from a request. */
    static final List<String> KEEP = Arrays.asList("id", "tid", "auditStatus", "createTime", "areaName");
    /** The store's key for the path whose next load-more fails (see Backend.Data.failNext). */
    static final String FAIL = "failNext";

    /**
     * Shared with Backend. Each key is a table name (or FAIL), and each table is a List of
     * string-keyed row maps; it is read and changed only inside synchronized (store).
     */
    private final Map<String, Object> store;
    /**
     * Joined straight onto "upload/" with no separator added, so it must already end with a slash.
     */
    private final String base;

    Api(Map<String, Object> store, String base) {
        this.store = store;
        this.base = base;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out = null;
        try {
            // Read once, before routing, because both params and upload need the body bytes.
            byte[] body = Backend.read(ex.getRequestBody());
            // the raw text: a path starting "//" (the app's payment page) would read as a host
            String low = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").toLowerCase(Locale.ROOT);
            // Example: "//Mobile//payment?tcid=3" has become "/mobile/payment" in low, while q
            // still holds tcid from the raw query.
            Map<String, Object> q = params(ex, body);
            synchronized (store) {
                // Armed by storing a lowercased path under FAIL. It fires only for a page above 1
                // on that path, and the remove in the same condition disarms it, so it fails
                // exactly once. The IOException goes to the catch below and becomes a 500.
                if (low.equals(store.get(FAIL)) && n(q.get("page"), 1) > 1 && store.remove(FAIL) != null) {
                    throw new IOException("a failed load-more (Backend.Data.failNext)");
                }
                if (low.startsWith("/images/")) {
                    type = "image/png";
                    // png never returns null, so every name under images/ gets a picture.
                    out = png(low);
                } else if (low.startsWith("/upload/")) {
                    // substring(8) drops "/upload/" and the regex drops everything from the first
                    // dot, so "/upload/7.jpg" looks up the file row with id "7".
                    Map<String, Object> f = first(rows("files", "id", low.substring(8).replaceAll("\\..*", "")));
                    if (f != null) {
                        type = s(f.get("type"));
                        out = (byte[]) f.get("data");
                    }
                } else if (low.startsWith("/mobile/")) {
                    // html gives null for an unknown page or a missing row, which becomes the 404
                    // below.
                    String html = html(low.substring(8), q);
                    type = "text/html; charset=utf-8";
                    out = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
                } else {
                    // api gives null only for a path outside PATHS and version update, which means
                    // a 404. A known path with a bad action still gets a 200 with status 0.
                    Object r = low.equals("/api/upload") ? upload(ex, body) : api(low, q);
                    out = r == null ? null : GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including a malformed JSON body or the armed load-more failure, is
            // answered as a 500 with a fail body instead of a dropped connection.
            e.printStackTrace();
            code = 500;
            type = "application/json; charset=utf-8";
            out = GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the HTTP server there is no response body; otherwise the exact byte
        // count is sent.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        // Ends the exchange; until then the client keeps waiting for the response.
        ex.close();
    }

    /** The JSON calls, by path and action; null for a path the server has not. */
    @SuppressWarnings("unchecked")
    private Object api(String path, Map<String, Object> q) {
        // Lowercased, so "Search" and "search" match the same case. A missing action is "" and
        // ends in default.
        String a = s(q.get("action")).toLowerCase(Locale.ROOT);
        // Only a JSON object counts as the model. Form fields leave it empty, so every model-based
        // filter then sees no value.
        Map<String, Object> m = q.get("model") instanceof Map ? (Map<String, Object>) q.get("model") : new HashMap<String, Object>();
        // Ignores the action. The row with the highest versionCode wins, and only a strictly
        // greater code replaces the current pick, so the first of equal codes stays. A code that
        // is not a number counts as 0.
        if (path.equals("/api/versionupdate")) {
            Map<String, Object> v = null;
            for (Map<String, Object> r : rows("versions")) {
                v = v == null || n(r.get("versionCode"), 0) > n(v.get("versionCode"), 0) ? r : v;
            }
            return v == null ? fail("没有版本信息") : ok(v);
        }
        // Path and lowercased action joined by one space, e.g. "/api/question/question add".
        switch (path + " " + a) {
            case "/api/information/index index":
                return index();
            case "/api/publictype/getlist getbytyepnumber":
                List<Map<String, Object>> types = new ArrayList<>();
                // Each matching type is followed by its direct children only (parentId equal to
                // its tid), not by deeper levels.
                for (Map<String, Object> t : rows("types", "typenumber", s(m.get("typenumber")))) {
                    types.add(t);
                    types.addAll(rows("types", "parentId", s(t.get("tid"))));
                }
                return ok(types);
            case "/api/information/getpagging search":
                return news(q, m);
            case "/api/question/question search":
                List<Object> qs = new ArrayList<>();
                for (Map<String, Object> r : newest(rows("questions"))) {
                    // A missing keyword is "", which every text contains, so it matches all rows.
                    if (has(r, "title", m.get("keyword")) || has(r, "content", m.get("keyword"))) {
                        // The copy loses tel and keeps only the first of the "|"-separated images;
                        // the stored row stays whole.
                        Map<String, Object> c = new LinkedHashMap<>(r);
                        c.remove("tel");
                        c.put("image", s(r.get("image")).split("\\|")[0]);
                        qs.add(c);
                    }
                }
                return page(q, qs);
            case "/api/question/question add":
                return ask(m);
            case "/api/experts/experts getlist":
                List<Object> es = new ArrayList<>();
                for (Map<String, Object> r : rows("experts")) {
                    if (has(r, "name", m.get("name"))) {
                        es.add(r);
                    }
                }
                return ok(es);
            case "/api/productsapi view":
                List<Object> ps = new ArrayList<>();
                for (Map<String, Object> r : newest(rows("products"))) {
                    // An empty tid lists every product.
                    if (s(m.get("tid")).isEmpty() || inType(r, s(m.get("tid")))) {
                        ps.add(r);
                    }
                }
                return page(q, ps);
            case "/api/areaapi querychildren":
                List<String> codes = conds(q, "code");
                // Without a code condition, the parent is "". That matches top-level areas whose
                // parent is empty or missing, because s(null) is "".
                return ok(rows("areas", "parent", codes.isEmpty() ? "" : codes.get(0)));
            case "/api/apiusertraining/postbynotoken getmypagging":
                if (s(m.get("userId")).isEmpty()) {
                    return fail("请先登录");
                }
                List<Object> mine = new ArrayList<>();
                // Trainings whose course row is gone are skipped.
                for (Map<String, Object> t : newest(rows("trainings", "userId", s(m.get("userId"))))) {
                    Map<String, Object> c = first(rows("courses", "id", s(t.get("tcid"))));
                    if (c != null) {
                        // Training fields, including its id, overwrite the course's on a clash.
                        Map<String, Object> r = new LinkedHashMap<>(c);
                        r.putAll(t);
                        mine.add(r);
                    }
                }
                return page(q, mine);
            case "/api/apitrainingcourse/postbynotoken getpagging":
                List<Object> cs = new ArrayList<>();
                for (Map<String, Object> r : newest(rows("courses"))) {
                    if (has(r, "title", m.get("title"))) {
                        Map<String, Object> c = new LinkedHashMap<>(r);
                        // True only when a userId is given and some training row pairs that user
                        // with this course's id.
                        c.put("isPay", !s(m.get("userId")).isEmpty()
                                && !rows("trainings", "userId", s(m.get("userId")), "tcid", s(r.get("id"))).isEmpty());
                        cs.add(c);
                    }
                }
                return page(q, cs);
            case "/api/apitrainingcourse/postbynotoken get":
                // Returns the stored row itself, and each fetch adds one to its clickCount. A
                // non-numeric count restarts from 0.
                Map<String, Object> course = first(rows("courses", "id", s(m.get("id"))));
                if (course == null) {
                    return fail("课程不存在");
                }
                course.put("clickCount", n(course.get("clickCount"), 0) + 1);
                return ok(course);
            default:
                // These two paths dispatch on the action in their own helpers, so they reach only
                // the default case.
                if (path.equals("/api/apitradeleads/postbynotoken")) {
                    return leads(a, q, m);
                }
                if (path.equals("/api/apiquestionchat/postbynotoken")) {
                    return chat(a, q, m);
                }
                // A known path with an unknown action is refused. Any other path is null, which
                // means 404.
                return PATHS.contains(path) ? fail("未知操作: " + a) : null;
        }
    }

    /** Home: banners (news marked isTop), notices (news of the notice type) and the ten newest other news. */
    private Object index() {
        // A news row can be both a banner and a notice or news item, because the isTop check is
        // separate. Only a Boolean true counts as isTop, not the text "true".
        List<Map<String, Object>> banners = new ArrayList<>(), notices = new ArrayList<>(), news = new ArrayList<>();
        for (Map<String, Object> r : newest(rows("news"))) {
            if (Boolean.TRUE.equals(r.get("isTop"))) {
                banners.add(r);
            }
            if (inType(r, NOTICE)) {
                notices.add(r);
            } else if (news.size() < 10) {
                news.add(r);
            }
        }
        return ok(map("bannerlist", banners, "noticelist", notices, "newslist", news));
    }

    /** News of a type (by tid or typenumber, the type itself or its sub-types), keyword in the title. */
    private Object news(Map<String, Object> q, Map<String, Object> m) {
        // a tid is a number: one padded with spaces matches nothing
        String tid = m.get("tid") instanceof String ? (String) m.get("tid") : s(m.get("tid")), number = s(m.get("typenumber"));
        // When typenumber names no type, type is null and nothing matches. When both tid and
        // typenumber are given, a row must pass both.
        Map<String, Object> type = first(rows("types", "typenumber", number));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : newest(rows("news"))) {
            if ((tid.isEmpty() || inType(r, tid)) && (number.isEmpty() || type != null && inType(r, s(type.get("tid"))))
                    && has(r, "title", m.get("keyword"))) {
                out.add(r);
            }
        }
        return page(q, out);
    }

    /** A question to an expert: kept, counted on the expert, and opening the user's chat with the expert. */
    private Object ask(Map<String, Object> m) {
        // Checked in this order: login, expert, title. The first failure decides the message.
        String user = s(m.get("createUser")), title = s(m.get("title")), content = s(m.get("content"));
        Map<String, Object> expert = first(rows("experts", "id", s(m.get("eid"))));
        if (user.isEmpty()) {
            return fail("请先登录");
        }
        if (expert == null) {
            return fail("请选择专家");
        }
        if (title.isEmpty()) {
            return fail("标题不能为空");
        }
        // The model is copied without its id so that insert assigns the next free id; eid is set
        // to the expert's stored id.
        Map<String, Object> row = new LinkedHashMap<>(m);
        row.remove("id");
        row.put("eid", expert.get("id"));
        row.put("image", s(m.get("image")));
        row.put("createTime", now());
        row.put("clickCount", 0L);
        row = insert(store, "questions", row);
        expert.put("askCount", n(expert.get("askCount"), 0) + 1);
        // The chat gets one text message (title, then content after <br>) followed by one message
        // per image, all of type 1.
        say(user, expert, 1, title + (content.isEmpty() ? "" : "<br>" + content), "");
        for (String img : s(m.get("image")).split("\\|")) {
            if (!img.isEmpty()) {
                say(user, expert, 1, "", img);
            }
        }
        return ok(row);
    }

    /** Trade leads: public lists, my lists, publish, edit (back to review), delete. */
    private Object leads(String a, Map<String, Object> q, Map<String, Object> m) {
        String user = s(m.get("createUser"));
        List<Object> out = new ArrayList<>();
        // With getpagging, a createUser in the model still narrows the list to that user; opt
        // turns blank filters into null, which rows() skips.
        if (a.equals("getpagging") || a.equals("getmypagging")) {
            if (a.equals("getmypagging") && user.isEmpty()) {
                return fail("请先登录");
            }
            for (Map<String, Object> r : newest(rows("leads", "type", opt(m.get("type")),
                    "auditStatus", opt(m.get("auditStatus")), "createUser", opt(user)))) {
                out.add(lead(r));
            }
            return page(q, out);
        }
        if (a.equals("delete")) {
            List<String> ids = conds(q, "id");
            // Removes through the iterator so the table can shrink while it is walked. Ids from
            // the "id" conditions are compared as text.
            for (Iterator<Map<String, Object>> it = table(store, "leads").iterator(); it.hasNext(); ) {
                Map<String, Object> r = it.next();
                if (ids.contains(s(r.get("id")))) {
                    it.remove();
                    out.add(r.get("id"));
                }
            }
            return out.isEmpty() ? fail("没有要删除的信息") : ok(out);
        }
        // Only add and edit go on to the checks below; any other action is refused here.
        if (!a.equals("add") && !a.equals("edit")) {
            return fail("未知操作: " + a);
        }
        String type = s(m.get("type")), v = s(m.get("validityTime"));
        if (user.isEmpty()) {
            return fail("请先登录");
        }
        if (!type.equals("1") && !type.equals("2")) {
            return fail("类型不正确");
        }
        if (s(m.get("title")).isEmpty()) {
            return fail("标题不能为空");
        }
        // Only a yyyy-MM-dd prefix is required. Anything after it is dropped below.
        if (!v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return fail("截止日期不能为空");
        }
        // Looked up before the branch. For add, this result is replaced by a newly inserted row,
        // which is in the table before its fields are filled.
        Map<String, Object> row = first(rows("leads", "id", s(m.get("id"))));
        if (a.equals("edit")) {
            if (row == null) {
                return fail("信息不存在");
            }
            if (!s(row.get("createUser")).equals(user)) {
                return fail("只能修改自己发布的信息");
            }
            if (s(row.get("auditStatus")).equals("1")) {
                return fail("已审核通过,不能编辑");
            }
        } else {
            row = insert(store, "leads", map("image", "", "createTime", now()));
        }
        // Every model key except those in KEEP overwrites the row, and null values are stored as
        // "".
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (!KEEP.contains(e.getKey())) {
                row.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // Already limited to "1" or "2" above, so this stores the number 1 or 2.
        row.put("type", n(type, 1));
        // The lead stays valid through the whole given day: the first ten characters followed by
        // T23:59:59.
        row.put("validityTime", v.substring(0, 10) + "T23:59:59");
        row.put("areaName", areaName(s(row.get("areaCode"))));
        // Both add and edit send the lead back to review.
        row.put("auditStatus", 0L);
        return ok(lead(row));
    }

    /** The expert chat: one thread's messages, a new message, the user's threads. */
    private Object chat(String a, Map<String, Object> q, Map<String, Object> m) {
        String user = s(m.get("userId"));
        Map<String, Object> expert = first(rows("experts", "id", s(m.get("eid"))));
        List<Object> out = new ArrayList<>();
        // Login is checked before the action, so every chat action needs a userId.
        if (user.isEmpty()) {
            return fail("请先登录");
        }
        if (a.equals("getlist")) {
            Map<String, Map<String, Object>> threads = new LinkedHashMap<>();
            for (Map<String, Object> r : newest(rows("chats", "userId", user))) {
                // Rows come newest first, so each expert's thread keeps its latest message. An
                // image-only message shows a placeholder text.
                if (!threads.containsKey(s(r.get("eid")))) {
                    Map<String, Object> t = message(r);
                    t.put("content", s(r.get("content")).isEmpty() ? "[图片]" : r.get("content"));
                    threads.put(s(r.get("eid")), t);
                }
            }
            out.addAll(threads.values());
            // Sliced without a total, unlike the lists built by page().
            return ok(slice(q, out));
        }
        if (expert == null) {
            return fail("专家不存在");
        }
        if (a.equals("getpagging")) {
            for (Map<String, Object> r : newest(rows("chats", "userId", user, "eid", s(expert.get("id"))))) {
                out.add(message(r));
            }
            return page(q, out);
        }
        if (!a.equals("add")) {
            return fail("未知操作: " + a);
        }
        // A message needs text, an image, or both. Its type defaults to 1.
        if (s(m.get("content")).isEmpty() && s(m.get("image")).isEmpty()) {
            return fail("内容不能为空");
        }
        return ok(message(say(user, expert, n(m.get("type"), 1), s(m.get("content")), s(m.get("image")))));
    }

    private Map<String, Object> say(String user, Map<String, Object> expert, long type, String content, String image) {
        return insert(store, "chats", map("userId", user, "eid", expert.get("id"), "type", type,
                "content", content, "image", image, "createTime", now()));
    }

    /** A chat row as the app reads it, with the expert's name and picture. */
    private Map<String, Object> message(Map<String, Object> r) {
        Map<String, Object> c = new LinkedHashMap<>(r), e = first(rows("experts", "id", s(r.get("eid"))));
        c.put("expertName", e == null ? "" : e.get("name"));
        c.put("expertImg", e == null ? "" : e.get("image"));
        return c;
    }

    /** A trade lead as the app reads it, with overdue worked out now. */
    private static Map<String, Object> lead(Map<String, Object> r) {
        Map<String, Object> c = new LinkedHashMap<>(r);
        // A text comparison, which follows time order because now() and the stored validityTime
        // share the zero-padded yyyy-MM-ddTHH:mm:ss form.
        c.put("overdue", s(r.get("validityTime")).compareTo(now()) < 0);
        return c;
    }

    /** The names along an area's path, e.g. 陕西省西安市周至县. */
    private String areaName(String code) {
        String name = "";
        // Walks up through parent codes and prepends each name, so the top level comes first. The
        // walk stops at an empty code or a code with no row.
        for (Map<String, Object> r = first(rows("areas", "code", code)); r != null && !code.isEmpty();
                r = first(rows("areas", "code", code = s(r.get("parent"))))) {
            name = s(r.get("name")) + name;
        }
        return name;
    }

    /** Multipart "fileinput" files, kept and served back under upload/; result [{"Url": …}] in order. */
    private Object upload(HttpExchange ex, byte[] body) {
        String ct = s(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        List<Object> urls = new ArrayList<>();
        // The delimiter is "--" plus the boundary, with quotes and any following ";" parameters
        // stripped. Without a boundary the loop never runs.
        byte[] dash = b < 0 ? null : ("--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        for (int i = dash == null ? -1 : find(body, dash, 0), next; i >= 0; i = next) {
            // A part's headers start two bytes after the delimiter, past its CRLF, and end at the
            // blank line.
            int start = i + dash.length + 2, head = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = find(body, dash, start);
            // The closing delimiter has no delimiter after it, so the loop ends there. It also
            // ends on headers that run past the next delimiter.
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String h = new String(body, start, head - start, StandardCharsets.UTF_8);
            int fn = h.indexOf("filename=\"");
            if (fn < 0) {
                // A part without a filename (a plain form field) is skipped; the loop's update
                // still moves on to next.
                continue;
            }
            // ext is the final ".word" of the name or "" (e.g. "a.b.PNG" gives ".PNG"). The data
            // runs from after the blank line to the CRLF before the next delimiter.
            String name = h.substring(fn + 10, h.indexOf('"', fn + 10)), ext = name.replaceAll("^.*?(\\.\\w+)?$", "$1");
            int t = h.toLowerCase(Locale.ROOT).indexOf("content-type:");
            Map<String, Object> f = insert(store, "files", map("name", name,
                    "type", t < 0 ? "application/octet-stream" : h.substring(t + 13).split("\r\n")[0].trim(),
                    "data", Arrays.copyOfRange(body, head + 4, next - 2)));
            // Lowercased to match the serving path, which is lowercased and cut at the first dot
            // to find this id.
            f.put("url", base + "upload/" + f.get("id") + ext.toLowerCase(Locale.ROOT));
            urls.add(map("Url", f.get("url")));
        }
        return urls.isEmpty() ? fail("没有上传文件") : ok(urls);
    }

    /**
     * A plain search for b in a, starting at from (a negative from counts as 0). It gives -1 when
     * b is not found or is longer than what is left.
     */
    private static int find(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A web page the app opens under mobile/: one row of the data (PAGES) or a named page of the pages table. */
    private String html(String name, Map<String, Object> q) {
        // Starts with a named page. An entry in PAGES replaces it with a data row whose id comes
        // from that query parameter, e.g. payment?tcid=4 shows course 4. Only news pages count a
        // view.
        Map<String, Object> r = first(rows("pages", "page", name));
        for (String[] p : PAGES) {
            if (p[0].equals(name)) {
                r = first(rows(p[1], "id", s(q.get(p[2]))));
                if (r != null && p[1].equals("news")) {
                    r.put("clickCount", n(r.get("clickCount"), 0) + 1);
                }
            }
        }
        if (r == null) {
            return null;
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>").append(esc(r.get("title"))).append("</title></head><body><h3>")
                .append(esc(r.get("title"))).append("</h3>");
        for (String[] l : LABELS) {
            if (!s(r.get(l[0])).isEmpty()) {
                // Cut from the first "T", so a stored date-time shows only its date part.
                h.append("<p>").append(l[1]).append(": ").append(esc(s(r.get(l[0])).replaceAll("T.*", ""))).append("</p>");
            }
        }
        // content is used whenever that key exists, even if empty; remark is used only without it.
        h.append("<div>").append(esc(r.containsKey("content") ? r.get("content") : r.get("remark"))).append("</div>");
        for (String img : s(r.get("image")).split("\\|")) {
            if (!img.isEmpty()) {
                h.append("<img src=\"").append(esc(img)).append("\" style=\"width:100%\">");
            }
        }
        return h.append("</body></html>").toString();
    }

    /** A small picture for each name under images/, coloured after the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        // The base colour XORed with the name's hash masked to the low six bits of each channel,
        // so different paths get different shades.
        int c = 0x50a030 ^ (name.hashCode() & 0x3f3f3f);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 160; x++) {
                // The bottom rows (y 71 to 99) are darkened by clearing the top bit of each
                // channel.
                img.setRGB(x, y, y > 70 ? c & 0x7f7f7f : c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Query string plus the body: a JSON object, or urlencoded form fields. */
    private static Map<String, Object> params(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
        // JSON fields go in first; query and form pairs then overwrite any field of the same name.
        // A multipart body is left to upload and not read as form fields.
        Map<String, Object> q = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim(), raw = ex.getRequestURI().getRawQuery();
        List<String> pairs = new ArrayList<>(Arrays.asList(raw == null ? new String[0] : raw.split("&")));
        if (text.startsWith("{")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> json = (Map<String, Object>) Backend.plain(JsonParser.parseString(text));
            q.putAll(json);
        } else if (!s(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
            pairs.addAll(Arrays.asList(text.split("&")));
        }
        for (String kv : pairs) {
            int i = kv.indexOf('=');
            // Pairs with no "=" or an empty name are skipped. URLDecoder also turns "+" into a
            // space.
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The values of the request's conditions of one type, e.g. [{"type":"id","value":5}]. */
    private static List<String> conds(Map<String, Object> q, String type) {
        List<String> out = new ArrayList<>();
        if (q.get("conditions") instanceof List) {
            for (Object c : (List<?>) q.get("conditions")) {
                // Entries without a value are skipped. A whole-number double value such as 5.0
                // comes out as "5" through s.
                if (c instanceof Map && s(((Map<?, ?>) c).get("type")).equals(type) && ((Map<?, ?>) c).get("value") != null) {
                    out.add(s(((Map<?, ?>) c).get("value")));
                }
            }
        }
        return out;
    }

    /** Whether the row's type is tid or a sub-type of it. */
    private boolean inType(Map<String, Object> r, String tid) {
        // Looks only one level up: a row whose type is a grandchild of tid does not match.
        Map<String, Object> type = first(rows("types", "tid", s(r.get("tid"))));
        return s(r.get("tid")).equals(tid) || type != null && s(type.get("parentId")).equals(tid);
    }

    /** The rows of a table matching each key/value pair given; a null value matches anything. */
    private List<Map<String, Object>> rows(String table, String... kv) {
        // A new list holding the store's own row maps, so changing a returned row changes the
        // store.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(store, table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) {
                // Compared as text through s, so a stored 5L and a requested "5" match, and a
                // missing field reads as "".
                ok &= kv[i + 1] == null || s(r.get(kv[i])).equals(kv[i + 1]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> table(Map<String, Object> store, String name) {
        Object t = store.get(name);
        // A missing table, or a value that is not a List, is replaced by a new empty list.
        if (!(t instanceof List)) {
            store.put(name, t = new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) t;
    }

    static Map<String, Object> insert(Map<String, Object> store, String table, Map<String, Object> row) {
        List<Map<String, Object>> rows = table(store, table);
        // A row without an id gets the highest numeric id plus one (ids 1, 2, 5 give 6; an empty
        // table gives 1), put first so id leads the JSON. A row that already has an id keeps it as
        // given.
        if (!row.containsKey("id")) {
            long max = 0;
            for (Map<String, Object> r : rows) {
                max = Math.max(max, n(r.get("id"), 0));
            }
            Map<String, Object> first = map("id", max + 1);
            first.putAll(row);
            row = first;
        }
        // Callers must use the returned map, which is a new map whenever an id was added.
        rows.add(row);
        return row;
    }

    /** Newest first: by createTime, then by id. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        // Sorts the given list in place. createTime is compared as text, which follows time order
        // for the now() form; ties, including rows without createTime, put the higher id first.
        Collections.sort(rows, (x, y) -> {
            int c = s(y.get("createTime")).compareTo(s(x.get("createTime")));
            return c != 0 ? c : Long.compare(n(y.get("id"), 0), n(x.get("id"), 0));
        });
        return rows;
    }

    /** One page of the rows: page from 1, pagesize (10 when not given). */
    private static List<Object> slice(Map<String, Object> q, List<?> rows) {
        // Example: with 23 rows, pagesize 10 and page 3, from is 20 and 3 rows come back; page 5
        // clamps from to 23 and gives an empty page. Values below 1 become 1, and missing ones use
        // the defaults.
        long size = Math.max(1, n(q.get("pagesize"), 10)), from = Math.min(rows.size(), (Math.max(1, n(q.get("page"), 1)) - 1) * size);
        return new ArrayList<Object>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    private static Map<String, Object> page(Map<String, Object> q, List<?> rows) {
        // total counts all rows, not just the slice.
        return ok(map("paggingData", slice(q, rows), "total", rows.size()));
    }

    private static boolean has(Map<String, Object> r, String key, Object part) {
        // Case-sensitive. An empty or missing part matches every row.
        return s(r.get(key)).contains(s(part));
    }

    static Map<String, Object> ok(Object result) {
        return map("status", 1, "message", "成功", "result", result);
    }

    static Map<String, Object> fail(String message) {
        return map("status", 0, "message", message);
    }

    /**
     * Takes key/value pairs in order; each key must be a String.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A value as text: whole numbers without ".0", null as "". */
    static String s(Object o) {
        // Catches whole-number doubles such as 5.0 so they print as "5"; 5.5 stays "5.5". Other
        // values are trimmed.
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o).trim();
    }

    private static String opt(Object o) {
        // A blank value becomes null, which rows() treats as no filter.
        return s(o).isEmpty() ? null : s(o);
    }

    static long n(Object o, long otherwise) {
        try {
            // Parses the text from s, so 3.0 gives 3; "3.5", "" and other non-integers give
            // otherwise.
            return Long.parseLong(s(o));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String now() {
        // Local time with a fixed zero-padded width, which is what lets the text comparisons in
        // newest and lead follow time order.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String esc(Object o) {
        // "&" is replaced first so the entities added after it are not escaped again.
        return s(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
