// Part of the backend stand-in for the operator's server (see BackendServer).
package com.wellevex.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * What the backend stand-in holds: accounts, cars and their sharing, car parks, cars in parks,
 * orders, coupons, monthly rent, messages and locks, started from the seed file; and the small
 * computations on them (fees, dates, look-ups) that the api handlers share.
 */
class World {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RND = new Random();

    /** A request that can't be served: the state goes out with its text. */
    static final class Fail extends RuntimeException {
        final int state;

        Fail(int state) {
            super(DESC.getOrDefault(state, "操作失败"));
            this.state = state;
        }
    }

    static final Map<Integer, String> DESC = Map.ofEntries(Map.entry(0, "成功"),
            Map.entry(-1001001, "系统错误"), Map.entry(-1001003, "参数错误"), Map.entry(-1001006, "数据库不存在该基础数据"),
            Map.entry(-1001007, "签名不正确"), Map.entry(-1001013, "手机号码错误"), Map.entry(-1101401, "时段月租已售罄"),
            Map.entry(-1102001, "用户会话异常"), Map.entry(-1102004, "账号已注册"), Map.entry(-1102005, "验证码错误"),
            Map.entry(-1102006, "验证码发送时间过短"), Map.entry(-1102007, "账号不存在"), Map.entry(-1102009, "驾驶证错误"),
            Map.entry(-1103002, "停车场不存在"), Map.entry(-1103003, "停车场不支持支付请求"), Map.entry(-1104001, "车辆未入场"),
            Map.entry(-1104002, "车牌号已注册"), Map.entry(-1104003, "车牌找回请求正在处理中"),
            Map.entry(-1104004, "用户没有登记或共享车牌"), Map.entry(-1104005, "车牌已授权该用户"),
            Map.entry(-1104006, "车牌绑定数量超过限制"), Map.entry(-1105001, "余额不足"), Map.entry(-1106001, "优惠券已领取"),
            Map.entry(-1106002, "优惠券已领取完"), Map.entry(-1106003, "优惠券已过期"), Map.entry(-1108001, "未找到车位锁"),
            Map.entry(-1108002, "车位锁已绑定"), Map.entry(-1108003, "未找到用户"), Map.entry(-1108004, "未找到绑定关系"),
            Map.entry(-1109001, "不能添加月租车"), Map.entry(-1109002, "已经购买了全月租"), Map.entry(-1110001, "车牌授权不合法"),
            Map.entry(-1110003, "车辆已布防"), Map.entry(-1110005, "车辆未布防(撤防提示)"), Map.entry(-1199001, "车牌号不能为空"),
            Map.entry(-1199003, "定单已过期"), Map.entry(-1199004, "不能缴费"), Map.entry(-1199005, "已缴费"),
            Map.entry(-1199009, "月租车辆"), Map.entry(-1199010, "未设置费率"), Map.entry(-1199011, "非月租车牌"),
            Map.entry(-1199012, "数据已变更"), Map.entry(-1199014, "车牌已经是月租车"), Map.entry(-1199016, "删除车牌失败"));

    static final class Account {
        int id;
        String mobile, nickname = "", realname = "", sex = "", img = "", licence = "", key, token;
        double balance;
        final List<Map<String, Object>> config = new ArrayList<>();
        final Set<String> claimed = new HashSet<>();
        final List<Map<String, Object>> inbox = new ArrayList<>();
    }

    static final class Car {
        String carno, brand = "", model = "", color = "", img = "";
        Account owner;
        final List<String> shares = new ArrayList<>();
        final List<Map<String, Object>> deductions = new ArrayList<>();
    }

    /** A car in a car park: entry time, what has been paid, and its anti-theft arming. */
    static final class Stay {
        Map<String, Object> park;
        long enter, optime;
        double paid;
        String code = "";
        Account armedBy;
    }

    static final class Order {
        String no, carno = "", mobile = "", desc, couponid;
        Account user;
        int purpose, paytype, status, months; // purpose: 0 parking, 1 recharge, 2 monthly, 5 time monthly
        double money, fee;
        long time;
        Map<String, Object> park, deduction, monthly, offer;
    }

    final Map<String, Object> seed;
    final List<Map<String, Object>> parks, offers, monthlies = new ArrayList<>(), coupons = new ArrayList<>();
    final List<Map<String, Object>> banners, notices, locks, feedback = new ArrayList<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, Car> cars = new TreeMap<>();
    final Map<String, Stay> stays = new TreeMap<>();
    final Map<String, Order> orders = new TreeMap<>();
    final Map<String, Map<String, Object>> gifts = new TreeMap<>();
    final Map<String, String[]> sms = new TreeMap<>(); // mobile -> code, time sent
    final Map<String, Account> claims = new TreeMap<>(); // plate reclaim requests
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> uploads = new TreeMap<>();
    int seq = 1000;

    @SuppressWarnings("unchecked")
    World(Map<String, Object> seed) {
        this.seed = seed;
        parks = list(seed.get("parks"));
        offers = list(seed.get("offers"));
        banners = list(seed.get("banners"));
        notices = list(seed.get("notices"));
        locks = list(seed.get("locks"));
        long now = now();
        for (Map<String, Object> o : offers) o.put("deadline", today().plusDays(integer(o, "days")).toString());
        for (Map<String, Object> n : notices) n.put("time", TIME.format(at(now - integer(n, "hours") * 3600_000L)));
        for (Map<String, Object> a : list(seed.get("accounts"))) {
            Account acc = account(str(a, "mobile"));
            acc.nickname = str(a, "nickname");
            acc.balance = num(a, "balance");
        }
        for (Map<String, Object> c : list(seed.get("cars"))) {
            Car car = car(str(c, "carno"));
            car.owner = c.containsKey("owner") ? byMobile(str(c, "owner")) : null;
            car.brand = str(c, "carbrand");
            car.model = str(c, "carmodel");
            car.color = str(c, "color");
            car.shares.addAll((List<String>) c.getOrDefault("shares", List.of()));
        }
        for (Map<String, Object> s : list(seed.get("stays"))) {
            Stay stay = new Stay();
            stay.park = park(str(s, "parkcode"));
            stay.enter = now - integer(s, "minutes") * 60_000L;
            car(str(s, "carno"));
            stays.put(str(s, "carno"), stay);
        }
        for (Map<String, Object> m : list(seed.get("monthlies"))) {
            m.put("tilldate", today().plusDays(integer(m, "days")).toString());
            m.remove("days");
            m.putIfAbsent("createdbyapp", new ArrayList<>());
            monthlies.add(m);
        }
        for (Map<String, Object> c : list(seed.get("coupons"))) {
            coupons.add(coupon(byMobile(str(c, "owner")), integer(c, "couponmoney"), str(c, "parkcode"),
                    integer(c, "days")));
        }
    }

    // ---- small helpers over the untyped maps

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static String str(Map<String, ?> m, String k) {
        Object v = m.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    static double num(Map<String, ?> m, String k) {
        String s = str(m, k);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(-1001003);
        }
    }

    static int integer(Map<String, ?> m, String k) {
        return (int) num(m, k);
    }

    static String yuan(double money) {
        return money == Math.rint(money) ? String.valueOf((long) money) : String.valueOf(money);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> T find(Collection<T> c, Predicate<T> p) {
        return c.stream().filter(p).findFirst().orElse(null);
    }

    static <T> T need(T t, int state) {
        if (t == null) throw new Fail(state);
        return t;
    }

    /** The wall clock, read through java.time so that a test sandbox's fake clock does not reach the server. */
    static long now() {
        return java.time.Instant.now().toEpochMilli();
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDateTime at(long ms) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + RND.nextInt(9));
        while (b.length() < n) b.append(RND.nextInt(10));
        return b.toString();
    }

    String nextNo() {
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + (++seq);
    }

    // ---- look-ups

    Account account(String mobile) {
        Account a = byMobile(mobile);
        if (a == null) {
            a = new Account();
            a.id = accounts.size() + 1;
            a.mobile = mobile;
            accounts.put(a.id, a);
        }
        return a;
    }

    Account byMobile(String mobile) {
        return find(accounts.values(), a -> a.mobile.equals(mobile));
    }

    Car car(String carno) {
        return cars.computeIfAbsent(carno, k -> {
            Car c = new Car();
            c.carno = k;
            return c;
        });
    }

    Map<String, Object> park(String code) {
        return find(parks, p -> str(p, "parkcode").equals(code));
    }

    Map<String, Object> offer(String saleid) {
        return find(offers, o -> str(o, "saleid").equals(saleid));
    }

    List<String> owned(Account u) {
        return cars.values().stream().filter(c -> c.owner == u).map(c -> c.carno).collect(Collectors.toList());
    }

    List<String> shared(Account u) {
        return cars.values().stream().filter(c -> c.owner != null && c.shares.contains(u.mobile))
                .map(c -> c.carno).collect(Collectors.toList());
    }

    List<String> plates(Account u) {
        List<String> l = owned(u);
        l.addAll(shared(u));
        return l;
    }

    /** The user's own or shared car, else state -1104004. */
    Car mine(Account u, String carno) {
        if (!plates(u).contains(carno)) throw new Fail(-1104004);
        return cars.get(carno);
    }

    Map<String, Object> config(Account u, String cls, String key) {
        return find(u.config, c -> str(c, "class").equals(cls) && (key == null || str(c, "key").equals(key)));
    }

    void setConfig(Account u, String cls, String key, String value) {
        u.config.remove(config(u, cls, key));
        if (value != null) u.config.add(obj("class", cls, "key", key, "value", value));
    }

    /** Puts a private message into the user's inbox; payment notices obey the CheckoutNotify switch. */
    void message(Account u, int type, String title, String content) {
        if (type / 100 == 2 && config(u, "Notification", "CheckoutNotify") != null) return;
        u.inbox.add(obj("sn", ++seq, "title", title, "time", TIME.format(LocalDateTime.now()), "type", "" + type,
                "content", content, "url", "", "viewed", false, "sent", false));
    }

    Map<String, Object> coupon(Account u, int money, String parkcode, int days) {
        return obj("couponid", "C" + (++seq), "couponmoney", money, "parkcode", parkcode,
                "expiretime", today().plusDays(days).toString(), "state", 1, "user", u, "lockcar", "");
    }

    /** A coupon as the app reads it; one past its date turns expired (0). */
    Map<String, Object> couponOut(Map<String, Object> c) {
        if (integer(c, "state") != 3 && LocalDate.parse(str(c, "expiretime")).isBefore(today())) c.put("state", 0);
        Map<String, Object> p = park(str(c, "parkcode"));
        return obj("couponid", c.get("couponid"), "couponmoney", c.get("couponmoney"),
                "parkname", p == null ? "000000" : str(p, "parkname"), "expiretime", c.get("expiretime"),
                "state", c.get("state"));
    }

    // ---- car parks and fees

    int parkedIn(Map<String, Object> park) {
        return (int) stays.values().stream().filter(s -> s.park == park).count();
    }

    /** Fee in yuan for a stay of the given minutes under the park's rule. */
    static int fee(Map<String, Object> park, long minutes) {
        Map<String, Object> r = map(park.get("fee"));
        if (r == null) throw new Fail(-1199010);
        if (minutes <= integer(r, "free")) return 0;
        int cap = integer(r, "cap");
        int full = dayFee(r, 1440, cap);
        return (int) (minutes / 1440) * full + dayFee(r, minutes % 1440, cap);
    }

    private static int dayFee(Map<String, Object> r, long minutes, int cap) {
        if (minutes == 0) return 0;
        int f = integer(r, "first") + (int) Math.max(0, (minutes + 59) / 60 - 1) * integer(r, "hour");
        return cap > 0 ? Math.min(cap, f) : f;
    }

    static String feeSummary(Map<String, Object> park) {
        Map<String, Object> r = map(park.get("fee"));
        if (r == null) return "";
        if (integer(r, "first") == 0 && integer(r, "hour") == 0) return "0";
        String s = String.format("首小时%s元，之后每小时%s元", str(r, "first"), str(r, "hour"));
        if (integer(r, "cap") > 0) s += String.format("，每日最高%s元", str(r, "cap"));
        if (integer(r, "free") > 0) s += String.format("，%s分钟内免费", str(r, "free"));
        return s;
    }

    /** Whether a monthly lets the car park free now: a full monthly in date, or a time monthly inside its hours. */
    boolean monthlyNow(String carno, Map<String, Object> park) {
        LocalTime t = LocalTime.now();
        return monthlies.stream().anyMatch(m -> active(m) && str(m, "parkcode").equals(str(park, "parkcode"))
                && (str(m, "carno").equals(carno) || ((List<?>) m.get("createdbyapp")).contains(carno))
                && (integer(m, "monthlysort") == 0 || within(offer(str(m, "saleid")), t)));
    }

    static boolean active(Map<String, Object> m) {
        return !LocalDate.parse(str(m, "tilldate")).isBefore(today());
    }

    static boolean within(Map<String, Object> offer, LocalTime t) {
        if (offer == null) return false;
        LocalTime from = LocalTime.parse(str(offer, "from")), to = LocalTime.parse(str(offer, "to"));
        return from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
