// Stand-in for the operator's server (the app's backend), which can't be had: see the class comment.
package com.wellevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the operator's server, which can't be had: one JDK HTTP server on localhost that
 * answers the app's api paths (Constants.ServiceURL, ServiceURL_MAP) with states from BaseApi's
 * table, the upload store of the cloud-upload stand-in (api/upload/&lt;key&gt;), the web pages the app
 * opens (park/fee, coupon/share, gift), generated images (img/) and the floor-map files
 * (map/Service/GetOfflineMapVersion, GetOfflineList, GetOfflineMap). Its world starts from
 * stubs/server/seed.json (read from the working directory); SMS codes go to stdout.
 */
public final class BackendServer {
    private static final String SEED = "stubs/server/seed.json";
    private final HttpServer http;
    private final Api api;

    private BackendServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Binds localhost:port, loads the seed and serves until stop(). */
    @SuppressWarnings("unchecked")
    public static BackendServer start(int port) {
        try {
            Api api = new Api((Map<String, Object>) Json.parse(Files.readString(Path.of(SEED))));
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            BackendServer server = new BackendServer(http, api);
            http.createContext("/", server::handle);
            http.start();
            System.out.println("[backend] serving on http://localhost:" + port + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to the mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (api) {
            String[] sent = api.sms.get(mobile);
            return sent == null ? null : sent[0];
        }
    }

    /** For tests, what a car park's gate reports: the car entered the park the given minutes ago. */
    public void enter(String carno, String parkcode, int minutes) {
        synchronized (api) {
            World.Stay s = new World.Stay();
            s.park = World.need(api.park(parkcode), -1103002);
            s.enter = World.now() - minutes * 60_000L;
            api.car(carno);
            api.stays.put(carno, s);
        }
    }

    /** For tests: the wallet balance of the mobile's account, in yuan; a credit (or debit) changes it. */
    public double balance(String mobile, double credit) {
        synchronized (api) {
            World.Account a = api.account(mobile);
            a.balance += credit;
            return a.balance;
        }
    }

    /** For tests: the upload tokens given so far run out. */
    public void expireUploadTokens() {
        synchronized (api) {
            api.uploadTokens.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(1);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            synchronized (api) {
                if (path.startsWith("api/upload/")) {
                    upload(ex, path.substring(11), body);
                } else if (path.startsWith("map/Service/")) {
                    floorMaps(ex, path.substring(12), query);
                } else if (path.startsWith("api/") || path.startsWith("map/")) {
                    send(ex, 200, "application/json", Json.write(call(ex, path.substring(4), query, body, base)));
                } else if (path.startsWith("img/")) {
                    send(ex, 200, "image/png", picture(path.hashCode(), 320, 160, null));
                } else if (path.equals("park/fee")) {
                    Map<String, Object> p = World.need(api.park(query.getOrDefault("parkcode", "")), -1103002);
                    page(ex, "收费标准", "<h3>" + p.get("parkname") + "</h3><p>" + World.feeSummary(p) + "</p><p>地址：" + p.get("parkadr")
                            + "</p><p>车位：" + p.get("places") + "，空余" + api.idle(p) + "</p>");
                } else if (path.equals("coupon/share")) {
                    page(ex, "领取抵扣券", claimDeduction(query));
                } else if (path.equals("gift")) {
                    Map<String, Object> g = World.need(api.gifts.get(query.getOrDefault("giftid", "")), -1001006);
                    page(ex, "红包", "<h3>" + g.get("giftdesc") + "</h3><p>" + g.get("money") + "元</p>");
                } else {
                    send(ex, 404, "text/plain", "not found: " + path);
                }
            }
        } catch (World.Fail f) {
            send(ex, 404, "text/plain", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** An api call: token and sign checked unless the path is open, then the route's result in the envelope. */
    private Map<String, Object> call(HttpExchange ex, String name, Map<String, String> query, byte[] body, String base) {
        Api.Route route = api.routes.get(name);
        if (route == null) return World.obj("state", -1001008, "desc", "不支持此功能");
        Api.Req r = new Api.Req();
        r.base = base;
        r.params.putAll(query);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        try {
            if (type.contains("form-urlencoded")) r.params.putAll(form(text));
            else if (text.startsWith("{")) r.params.putAll(World.map(Json.parse(text)));
            if (!Api.OPEN.contains(name.toLowerCase())) {
                r.user = World.need(api.tokens.get(query.getOrDefault("token", "")), -1102001);
                String sign = Crypto.md5(body, r.user.key.getBytes(StandardCharsets.UTF_8));
                if (!sign.equalsIgnoreCase(query.getOrDefault("sign", ""))) throw new World.Fail(-1001007);
            }
            return World.obj("state", 0, "desc", World.DESC.get(0), "result", route.run(r));
        } catch (World.Fail f) {
            return World.obj("state", f.state, "desc", f.getMessage());
        } catch (IllegalArgumentException e) {
            return World.obj("state", -1001003, "desc", "参数错误");
        }
    }

    private void upload(HttpExchange ex, String key, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            byte[] data = api.uploads.get(key);
            if (data == null) send(ex, 404, "text/plain", "no such file");
            else send(ex, 200, "image/jpeg", data);
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!api.uploadTokens.contains(auth.replaceFirst("^UpToken ", ""))) {
            send(ex, 401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        api.uploads.put(key, body);
        send(ex, 200, "application/json", Json.write(World.obj("key", key, "hash", Crypto.md5(body))));
    }

    /** The coupon QR page: the deduction (park pc, id, issuer un, amount nu, type ut) goes to each car named. */
    private String claimDeduction(Map<String, String> q) {
        Map<String, Object> park = World.need(api.park(q.getOrDefault("pc", "")), -1103002);
        StringBuilder b = new StringBuilder("<h3>" + park.get("parkname") + "抵扣券</h3>");
        for (String carno : q.getOrDefault("carno", "").split(",")) {
            World.Car car = api.cars.get(carno);
            String result = "领取成功";
            if (car == null || car.owner == null) result = "未登记";
            else if (car.deductions.stream().anyMatch(d -> World.str(d, "id").equals(q.get("id")))) result = "已领取过";
            else car.deductions.add(World.obj("id", q.get("id"), "name", q.getOrDefault("un", "") + "抵扣券",
                        "money", Double.parseDouble(q.getOrDefault("nu", "0")), "type", Integer.parseInt(q.getOrDefault("ut", "0")),
                        "timeout", World.today().plusDays(30).toString(), "parkcode", park.get("parkcode")));
            if (!carno.isEmpty()) b.append("<p>").append(carno).append("：").append(result).append("</p>");
        }
        return b.toString();
    }

    // ---- floor maps

    private void floorMaps(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        List<Map<String, Object>> withMaps = api.parks.stream().filter(p -> p.get("floors") != null).collect(Collectors.toList());
        Map<String, Object> park = World.find(withMaps, p -> World.str(p, "parkcode").equals(q.getOrDefault("parkCode", "")));
        if (name.equals("GetOfflineList")) {
            send(ex, 200, "application/json", Json.write(withMaps.stream().map(this::mapVersion).collect(Collectors.toList())));
        } else if (name.equals("GetOfflineMapVersion")) {
            Map<String, Object> v = park == null ? World.obj("parkcode", q.getOrDefault("parkCode", ""), "parkname", "", "version", "")
                    : mapVersion(park);
            v.put("errorcode", park == null ? -1111001 : 0);
            send(ex, 200, "application/json", Json.write(v));
        } else if (name.equals("GetOfflineMap") && park != null && World.str(park, "mapversion").equals(q.get("version"))) {
            // Streamed as a file server streams it: chunked, with no Content-Length.
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(floorFile(park));
            ex.close();
        } else {
            send(ex, 404, "text/plain", "no such map");
        }
    }

    private Map<String, Object> mapVersion(Map<String, Object> p) {
        return World.obj("parkcode", World.str(p, "parkcode"), "parkname", p.get("parkname"), "version", World.str(p, "mapversion"));
    }

    /**
     * The floor-map file that search.tFloor reads: count, lengths, then per floor the lengths of name,
     * PNG, points (64 bytes: x, y, id, name[20], description[32]) and lines (12 bytes: from, to, weight).
     */
    private static byte[] floorFile(Map<String, Object> park) throws IOException {
        List<byte[]> floors = new ArrayList<>();
        for (Map<String, Object> f : World.list(park.get("floors"))) {
            Map<Integer, int[]> at = new TreeMap<>();
            ByteArrayOutputStream points = new ByteArrayOutputStream(), lines = new ByteArrayOutputStream();
            DataOutputStream po = new DataOutputStream(points), lo = new DataOutputStream(lines);
            for (Object o : (List<?>) f.get("points")) {
                List<?> p = (List<?>) o;
                int x = num(p.get(0)), y = num(p.get(1)), id = num(p.get(2));
                at.put(id, new int[]{x, y});
                po.writeInt(x);
                po.writeInt(y);
                po.writeInt(id);
                po.write(fixed(String.valueOf(p.get(3)), 20));
                po.write(fixed(String.valueOf(p.get(4)), 32));
            }
            List<int[]> edges = new ArrayList<>();
            for (Object o : (List<?>) f.get("lines")) {
                int[] a = at.get(num(((List<?>) o).get(0))), b = at.get(num(((List<?>) o).get(1)));
                lo.writeInt(num(((List<?>) o).get(0)));
                lo.writeInt(num(((List<?>) o).get(1)));
                lo.writeInt((int) Math.hypot(a[0] - b[0], a[1] - b[1]));
                edges.add(new int[]{a[0], a[1], b[0], b[1]});
            }
            byte[] nameBytes = World.str(f, "name").getBytes(StandardCharsets.UTF_8);
            byte[] png = picture(0, World.integer(f, "width"), World.integer(f, "height"), g -> {
                g.setColor(Color.GRAY);
                g.setStroke(new BasicStroke(8));
                for (int[] e : edges) g.drawLine(e[0], e[1], e[2], e[3]);
                g.setColor(new Color(0x3070C0));
                for (int[] p : at.values()) g.fillRect(p[0] - 6, p[1] - 6, 12, 12);
            });
            ByteArrayOutputStream floor = new ByteArrayOutputStream();
            DataOutputStream fo = new DataOutputStream(floor);
            for (int n : new int[]{nameBytes.length, png.length, points.size(), lines.size()}) fo.writeInt(n);
            fo.write(nameBytes);
            fo.write(png);
            points.writeTo(fo);
            lines.writeTo(fo);
            floors.add(floor.toByteArray());
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(floors.size());
        for (byte[] f : floors) out.writeInt(f.length);
        for (byte[] f : floors) out.write(f);
        return file.toByteArray();
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /** UTF-8 text in a field of n bytes, cut at a character boundary and padded with zeros. */
    private static byte[] fixed(String s, int n) {
        byte[] out = new byte[n];
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            byte[] c = s.substring(i, i + 1).getBytes(StandardCharsets.UTF_8);
            if (len + c.length > n) break;
            System.arraycopy(c, 0, out, len, c.length);
            len += c.length;
        }
        return out;
    }

    interface Painter {
        void paint(Graphics2D g);
    }

    /** A PNG: a plain colour picked by the seed number, or light ground with the painter's drawing. */
    private static byte[] picture(int seed, int w, int h, Painter painter) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(painter == null ? Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.85f) : new Color(0xF0F0EC));
        g.fillRect(0, 0, w, h);
        if (painter != null) painter.paint(g);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
