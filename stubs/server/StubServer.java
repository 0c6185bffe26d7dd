// Stand-in for the app's backend, written for this project: an in-memory server on 127.0.0.1 answering the paths the presenters post to.
/* Routes on the path only (api., app. and backend.example share one
 * state). Requests: POST form-urlencoded or multipart (query strings are read too). Replies: HTTP 200
 * with {"code","msg","data"}: 200 success, 204 nothing there, 401 not logged in, 400 any other error.
 * GET serves /img/<name>.png (generated), /upload/<file> (avatars), /download/allh.apk, /page/<name>.html
 * and /article/<id>. The data is seeded in Store. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    /** A reply with a code other than 200. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final String NO_MORE = "没有更多资讯";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new Random();
    private final byte[] apk;
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();   // path -> last API call's params

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        // a small stand-in update file, starting like a zip
        apk = new byte[32 * 1024];
        new Random(42).nextBytes(apk);
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(http, pool);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Last SMS code issued for mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(mobile);
        }
    }

    /** The version android_select reports (an int as a string; the app updates when it is above its own). */
    public void setAndroidVersion(String version) {
        synchronized (store) {
            store.androidVersion = version;
        }
    }

    public void setAndroidVersion(int version) {
        setAndroidVersion(String.valueOf(version));
    }

    /** The parameters of the last API call to path (e.g. "/app_api/article"), or null. */
    public Map<String, String> lastParams(String path) {
        synchronized (store) {
            return lastParams.get(path);
        }
    }

    /** Drops the adverts of one kind (1 splash, 3 home banner). */
    public void clearAdverts(int advType) {
        synchronized (store) {
            store.advs.removeIf(a -> a.advType == advType);
        }
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (!path.startsWith("/app_api/") && !path.startsWith("/app_login_api/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Store.Upload> files = new HashMap<>();
            readParams(ex, p, files);
            int code = 200;
            String msg;
            Object data = null;
            try {
                synchronized (store) {
                    lastParams.put(path, p);
                    Object[] r = route(path, p, files);
                    msg = (String) r[0];
                    data = r[1];
                }
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", code);
            body.put("msg", msg);
            body.put("data", data);
            send(ex, code == 404 ? 404 : 200, "application/json; charset=utf-8",
                    gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        synchronized (store) {
            Store.Upload up = store.uploads.get(path);
            if (up != null) {
                body = up.bytes;
                type = up.type;
            } else if (path.equals("/download/allh.apk")) {
                body = apk;
                type = "application/vnd.android.package-archive";
            } else if (path.matches("/img/[\\w-]+\\.png")) {
                body = png(120, 80, path.hashCode() & 0xffffff);
                type = "image/png";
            } else if (path.startsWith("/article/") && store.article(path.substring(9)) != null) {
                Store.Article a = store.article(path.substring(9));
                body = page(a.title, content(a)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/page/liuheng.html") || path.equals("/page/bus.html")) {
                for (Store.Menu m : store.menus) {
                    if (path.equals(m.url)) {
                        body = page(m.name, "<p>" + m.name + "</p>").getBytes(StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
        }
        if (body == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    private static String page(String title, String html) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + html + "</body></html>";
    }

    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, Store.Upload> files)
            throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase().startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), p, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p,
                                       Map<String, Store.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    Store.Upload up = new Store.Upload();
                    up.bytes = content;
                    up.name = file.group(1);
                    up.type = type.find() ? type.group(1) : "application/octet-stream";
                    files.put(name.group(1), up);
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A w x h PNG of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- API

    /** Answers one API call: {msg, data}, or throws Fail. */
    private Object[] route(String path, Map<String, String> p, Map<String, Store.Upload> files) {
        Store s = store;
        Store.User me = path.startsWith("/app_login_api/") ? user(p) : null;
        switch (path) {
            case "/app_api/Menu": {
                int type = num(p, "type", -1);
                List<Object> rows = new ArrayList<>();
                for (Store.Menu m : s.menus) if (m.menuType == type && type != 0) rows.add(menuRow(m));
                return list(rows, "暂无菜单");
            }
            case "/app_api/ApplyList": {
                List<Object> rows = new ArrayList<>();
                for (Store.Menu m : s.menus) if (m.menuType == 0) rows.add(menuRow(m));
                return list(rows, "暂无应用");
            }
            case "/app_api/advList": {
                int type = num(p, "type", -1);
                List<Object> rows = new ArrayList<>();
                for (Store.Adv a : s.advs) {
                    if (a.advType != type) continue;
                    rows.add(map("adv_pic", a.pic, "adv_title", a.title, "type", a.type, "to_id", a.toId,
                            "adv_url", absUrl(a.url)));
                }
                return list(rows, "暂无广告");
            }
            case "/app_api/notice": {
                String device = str(p, "device_token");
                List<Object> rows = new ArrayList<>();
                for (Store.Notice n : s.notices) {
                    int send = n.isSend == 1 && !n.readBy.contains(device) ? 1 : 0;
                    rows.add(map("notice_id", n.id, "notice_title", n.title, "notice_content", n.content,
                            "is_send", send, "created_time", n.createdTime));
                }
                return list(rows, "暂无公告");
            }
            case "/app_api/notice_read": {
                Store.Notice n = s.notice(str(p, "notice_id"));
                if (n == null) throw bad("公告不存在");
                String device = str(p, "device_token");
                if (device.isEmpty()) throw bad("缺少设备标识");
                n.readBy.add(device);
                return ok("已读", map("notice_id", n.id, "is_send", 0));
            }
            case "/app_api/noticeDetail": {
                Store.Notice n = s.notice(str(p, "id"));
                if (n == null) throw bad("公告不存在");
                return ok("获取成功", map("notice_id", n.id, "notice_title", n.title,
                        "notice_content", n.content, "created_time", n.createdTime));
            }
            case "/app_api/articleIndexList":
            case "/app_api/article": {
                boolean index = path.endsWith("IndexList");
                String word = str(p, index ? "title" : "name");
                String typeId = index ? "" : str(p, "type_id");
                List<Object> rows = new ArrayList<>();
                for (Store.Article a : s.articles) {
                    if (!a.title.contains(word) || !(typeId.isEmpty() || typeId.equals(a.typeId))) continue;
                    rows.add(articleRow(a));
                }
                return page(rows, p, NO_MORE);
            }
            case "/app_api/articleDetail": {
                Store.Article a = article(p, "id");
                String token = str(p, "token");
                Store.User u = token.isEmpty() ? null : user(p);
                a.pv++;
                Map<String, Object> d = articleRow(a);
                d.put("author", a.author);
                d.put("cover_pic", absUrl("/img/author_" + a.typeId + ".png"));
                d.put("url", absUrl("/article/" + a.id));
                d.put("url_pic", absUrl(a.imgs.isEmpty() ? s.config.get("logo") : a.imgs.get(0)));
                d.put("descr", a.descr);
                d.put("content", content(a));
                int credit = 0;
                if (u != null) {
                    Store.History h = null;
                    for (Store.History x : u.history) if (x.articleId.equals(a.id)) h = x;
                    if (h == null) {
                        h = new Store.History();
                        h.id = String.valueOf(s.nextHistoryId++);
                        h.articleId = a.id;
                    }
                    u.history.remove(h);
                    u.history.add(0, h);
                    h.time = now();
                    if (u.readCredited.add(a.id)) credit = addCredit(u, 2, Store.READ_CREDIT);
                }
                d.put("is_like", u != null && u.likes.contains(a.id) ? 1 : 0);
                d.put("is_collect", u != null && u.collects.contains(a.id) ? 1 : 0);
                d.put("is_credit", credit > 0 ? 1 : 2);
                d.put("credit", credit);
                return ok("获取成功", d);
            }
            case "/app_api/weather": {
                double lng = dbl(p, "lng", 180), lat = dbl(p, "lat", 90);
                String[] names = {"晴", "多云", "阴", "小雨"};
                int w = (int) Math.floor(Math.abs(lat * 10 + lng)) % names.length;
                long temp = Math.round(35 - Math.abs(lat) * 0.6);
                Map<String, Object> now = map("weather", names[w], "weather_pic", absUrl("/img/weather_" + w + ".png"),
                        "temperature", String.valueOf(temp));
                return ok("获取成功", map("weather", map("now", now), "lng", lng, "lat", lat));
            }
            case "/app_api/android_select":
                return ok("获取成功", map("android_version", s.androidVersion, "android_name", s.androidName,
                        "down_load", absUrl("/download/allh.apk")));
            case "/app_api/about": {
                List<Object> contact = new ArrayList<>(), texts = new ArrayList<>();
                for (Map.Entry<String, String> e : s.config.entrySet()) {
                    boolean first = e.getKey().equals("logo") || e.getKey().equals("kf_tel");
                    String v = e.getKey().equals("logo") ? absUrl(e.getValue()) : e.getValue();
                    (first ? contact : texts).add(map("config_code", e.getKey(), "config_value", v));
                }
                return ok("获取成功", Arrays.asList(contact, texts));
            }
            case "/app_api/getCode":
                return sendCode(mobile(p));
            case "/app_login_api/getCode": {
                String mobile = mobile(p);
                if (!mobile.equals(me.mobile)) throw bad("请输入当前绑定的手机号");
                return sendCode(mobile);
            }
            case "/app_login_api/getNewCode": {
                String mobile = mobile(p);
                if (s.usersByMobile.containsKey(mobile)) throw bad("该手机号已被注册");
                return sendCode(mobile);
            }
            case "/app_api/register": {
                String mobile = mobile(p), password = str(p, "password");
                if (password.isEmpty()) throw bad("请输入密码");
                if (s.usersByMobile.containsKey(mobile)) throw bad("该手机号已注册");
                useCode(mobile, str(p, "verify"));
                Store.User u = new Store.User();
                u.id = s.nextUserId++;
                u.mobile = mobile;
                u.password = password;
                u.nickname = "用户" + mobile.substring(7);
                s.usersByMobile.put(mobile, u);
                return ok("注册成功", map("token", token(u)));
            }
            case "/app_api/login": {
                Store.User u = s.usersByMobile.get(str(p, "mobile"));
                if (u == null || !u.password.equals(str(p, "password"))) throw bad("账号或密码错误");
                String day = LocalDate.now().toString();
                if (!day.equals(u.loginCreditDay)) {
                    u.loginCreditDay = day;
                    addCredit(u, 1, Store.LOGIN_CREDIT);
                }
                return ok("登录成功", map("token", token(u)));
            }
            case "/app_api/findpass": {
                String mobile = mobile(p), password = str(p, "password");
                Store.User u = s.usersByMobile.get(mobile);
                if (u == null) throw bad("该手机号未注册");
                if (password.isEmpty()) throw bad("请输入新密码");
                useCode(mobile, str(p, "verifyCode"));
                u.password = password;
                return ok("密码修改成功", map("token", token(u)));
            }
            case "/app_login_api/reMobile": {
                String mobile = mobile(p);
                if (!mobile.equals(me.mobile)) throw bad("请输入当前绑定的手机号");
                useCode(mobile, str(p, "verify"));
                return ok("验证成功", map("mobile", mobile));
            }
            case "/app_login_api/bindMobile": {
                String mobile = mobile(p);
                if (mobile.equals(me.mobile)) throw bad("新手机号与原手机号相同");
                if (s.usersByMobile.containsKey(mobile)) throw bad("该手机号已被注册");
                useCode(mobile, str(p, "verify"));
                s.usersByMobile.remove(me.mobile);
                me.mobile = mobile;
                s.usersByMobile.put(mobile, me);
                return ok("新手机号码绑定成功", map("mobile", mobile));
            }
            case "/app_login_api/myInfo":
                return ok("获取成功", map("info", info(me)));
            case "/app_login_api/editInfo": {
                if (p.containsKey("nickname")) {
                    String nick = p.get("nickname").trim();
                    if (nick.isEmpty()) throw bad("请输入昵称");
                    if (nick.length() > 20) throw bad("昵称不能超过20个字");
                    me.nickname = nick;
                }
                Store.Upload img = files.get("headimg");
                if (img != null) {
                    if (img.bytes.length == 0) throw bad("头像上传失败");
                    String ext = img.name.matches(".*\\.\\w{1,5}") ? img.name.substring(img.name.lastIndexOf('.')) : ".jpg";
                    String at = "/upload/head_" + me.id + "_" + s.nextUpload++ + ext.toLowerCase();
                    s.uploads.remove(me.headimg);
                    s.uploads.put(at, img);
                    me.headimg = at;
                }
                return ok("修改成功", map("info", info(me)));
            }
            case "/app_login_api/userLike":
            case "/app_login_api/deleteUserLike": {
                Store.Article a = article(p, "id");
                boolean like = path.equals("/app_login_api/userLike");
                if (like && !me.likes.add(a.id)) throw bad("已经点过赞了");
                if (!like && !me.likes.remove(a.id)) throw bad("还没有点赞");
                return ok(like ? "点赞成功" : "已取消点赞", map("id", a.id, "is_like", like ? 1 : 0));
            }
            case "/app_login_api/collect": {
                Store.Article a = article(p, "article_id");
                if (me.collects.contains(a.id)) throw bad("已经收藏过了");
                me.collects.add(0, a.id);
                return ok("收藏成功", map("collect_id", a.id, "is_collect", 1));
            }
            case "/app_login_api/deleteCollect": {
                // collect_id is the article id (both callers send it so)
                String id = str(p, "collect_id");
                if (!me.collects.remove(id)) throw bad("该资讯未收藏");
                return ok("已取消收藏", map("collect_id", id, "is_collect", 0));
            }
            case "/app_login_api/share_credit": {
                Store.Article a = article(p, "id");
                int got = me.shareCredited.add(a.id) ? addCredit(me, 3, Store.SHARE_CREDIT) : 0;
                return ok(got > 0 ? "分享成功，积分+" + got : "分享成功", map("get_credit", got));
            }
            case "/app_login_api/collectList": {
                List<Object> rows = new ArrayList<>();
                for (String id : me.collects) {
                    Map<String, Object> r = articleRow(s.article(id));
                    r.put("collect_id", id);
                    rows.add(r);
                }
                return page(rows, p, me.collects.isEmpty() ? "暂无收藏" : "没有更多收藏");
            }
            case "/app_login_api/lookHistory": {
                List<Object> rows = new ArrayList<>();
                for (Store.History h : me.history) {
                    Map<String, Object> r = articleRow(s.article(h.articleId));
                    r.put("id", h.id);
                    r.put("look_time", String.valueOf(h.time));
                    rows.add(r);
                }
                return page(rows, p, me.history.isEmpty() ? "暂无历史记录" : "没有更多历史记录");
            }
            case "/app_login_api/deleteLookHistory": {
                List<String> ids = new ArrayList<>();
                for (String id : str(p, "ids").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
                if (ids.isEmpty()) throw bad("请选择要删除的记录");
                int before = me.history.size();
                me.history.removeIf(h -> ids.contains(h.id));
                if (me.history.size() == before) throw bad("记录不存在");
                return ok("删除成功", map("deleted", before - me.history.size()));
            }
            case "/app_login_api/credit": {
                int all = 0;
                List<Object> rows = new ArrayList<>();
                for (Store.Credit c : me.credits) {
                    all += c.amount;
                    rows.add(map("created_time", String.valueOf(c.time), "get_type", c.type, "get_credit", c.amount));
                }
                return ok("获取成功", map("info", map("all_credit", all), "list", rows));
            }
            default:
                throw new Fail(404, "接口不存在: " + path);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    private static Fail bad(String msg) {
        return new Fail(400, msg);
    }

    private static Object[] list(List<Object> rows, String emptyMsg) {
        if (rows.isEmpty()) throw new Fail(204, emptyMsg);
        return ok("获取成功", rows);
    }

    /** p is the 0-based page index, limit its size (default 0 and 10). */
    private static Object[] page(List<Object> rows, Map<String, String> p, String emptyMsg) {
        int page = num(p, "p", 0), limit = num(p, "limit", 10);
        if (page < 0 || limit <= 0) throw bad("分页参数错误");
        long from = (long) page * limit;
        if (from >= rows.size()) throw new Fail(204, emptyMsg);
        return ok("获取成功", new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + limit))));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        String v = str(p, key);
        if (v.isEmpty()) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw bad("参数错误: " + key);
        }
    }

    /** A coordinate within ±range; missing or bad ones are an error. */
    private static double dbl(Map<String, String> p, String key, double range) {
        try {
            double d = Double.parseDouble(str(p, key));
            if (Math.abs(d) <= range) return d;
        } catch (NumberFormatException ignored) {
        }
        throw bad("定位信息错误");
    }

    /** Epoch seconds (java.time: Robolectric rewrites System.currentTimeMillis calls to its fake clock). */
    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private String absUrl(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : url() + path;
    }

    private Store.User user(Map<String, String> p) {
        Store.User u = store.tokens.get(str(p, "token"));
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private String token(Store.User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(t, u);
        return t;
    }

    private Store.Article article(Map<String, String> p, String key) {
        Store.Article a = store.article(str(p, key));
        if (a == null) throw bad("资讯不存在");
        return a;
    }

    private static String mobile(Map<String, String> p) {
        String m = str(p, "mobile");
        if (m.isEmpty()) throw bad("请输入手机号");
        if (!MOBILE.matcher(m).matches()) throw bad("请输入正确的手机号");
        return m;
    }

    private Object[] sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.lastCodes.put(mobile, code);
        store.liveCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return ok("验证码发送成功", map("mobile", mobile));
    }

    /** Checks verify against the code issued for mobile; a code works once. */
    private void useCode(String mobile, String verify) {
        if (verify.isEmpty()) throw bad("请输入验证码");
        if (!verify.equals(store.liveCodes.get(mobile))) throw bad("验证码错误");
        store.liveCodes.remove(mobile);
    }

    private int addCredit(Store.User u, int type, int amount) {
        Store.Credit c = new Store.Credit();
        c.time = now();
        c.type = type;
        c.amount = amount;
        u.credits.add(0, c);
        return amount;
    }

    private Map<String, Object> info(Store.User u) {
        return map("mobile", u.mobile, "nickname", u.nickname, "headimg", absUrl(u.headimg));
    }

    private Map<String, Object> menuRow(Store.Menu m) {
        Map<String, Object> r = map("apply_menu_name", m.name, "type", m.type, "article_type", m.articleType,
                "apply_menu_url", absUrl(m.url));
        if (m.pic != null) r.put("apply_menu_pic", absUrl(m.pic));
        return r;
    }

    private Map<String, Object> articleRow(Store.Article a) {
        List<String> imgs = new ArrayList<>();
        for (String i : a.imgs) imgs.add(absUrl(i));
        return map("id", a.id, "article_id", a.id, "title", a.title, "created_time", a.createdTime,
                "type_id", a.typeId, "type_name", a.typeName, "author", a.author, "pv", a.pv,
                "img_type", a.imgType, "img_array", imgs);
    }

    private String content(Store.Article a) {
        String img = a.imgs.isEmpty() ? "/img/article_" + a.id + ".png" : a.imgs.get(0);
        return "<p>" + a.descr + "</p><p><img src=\"" + absUrl(img) + "\"/></p><p>来源：" + a.author + "</p>";
    }
}
