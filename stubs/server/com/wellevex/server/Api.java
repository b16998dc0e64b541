// Part of the backend stand-in for the operator's server (see BackendServer).
package com.wellevex.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The api paths of the backend stand-in (below api/ and map/), each computing its "result" from
 * what the World holds and what the request says; a Fail gives the state of BaseApi's table.
 */
final class Api extends World {
    /** One request: its parameters (query and body, names in any case), the signed-in user, the server's base URL. */
    static final class Req {
        final Map<String, Object> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Account user;
        String base;

        String s(String k) {
            return str(params, k);
        }

        double d(String k) {
            return num(params, k);
        }

        int i(String k) {
            return integer(params, k);
        }
    }

    interface Route {
        Object run(Req r);
    }

    /** Paths that need no token and sign. */
    static final Set<String> OPEN = Set.of("sms/send", "user/login", "resource/token");
    final Map<String, Route> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private void on(String path, Route r) {
        routes.put(path, r);
    }

    Api(Map<String, Object> seed) {
        super(seed);
        accountRoutes();
        carRoutes();
        parkRoutes();
        payRoutes();
        monthlyRoutes();
        otherRoutes();
    }

    // ---- accounts

    void sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail(-1001013);
        String[] last = sms.get(mobile);
        long now = now();
        if (last != null && now - Long.parseLong(last[1]) < 60_000) throw new Fail(-1102006);
        String code = digits(4);
        sms.put(mobile, new String[]{code, "" + now});
        // No text message is sent here, unlike the operator's server. The code is only printed to
        // the console.
        System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
    }

    void checkCode(String mobile, String code) {
        String[] sent = sms.get(mobile);
        if (sent == null || !sent[0].equals(code) || now() - Long.parseLong(sent[1]) > 600_000) {
            throw new Fail(-1102005);
        }
        sent[1] = "0"; // used: the code stays readable but no longer valid
    }

    private void accountRoutes() {
        on("Sms/Send", r -> {
            sendCode(r.s("mobile"));
            return null;
        });
        on("Sms/Validate", r -> {
            checkCode(r.s("mobile"), r.s("vcode"));
            return null;
        });
        on("user/login", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail(-1001013);
            checkCode(mobile, r.s("vcode"));
            Account u = account(mobile);
            tokens.remove(u.token);
            u.token = Crypto.md5(mobile + System.nanoTime() + RND.nextLong());
            u.key = digits(9);
            tokens.put(u.token, u);
            return obj("userid", u.id, "mobile", u.mobile, "nickname", u.nickname, "realname", u.realname,
                    "sex", u.sex, "img", u.img, "driverlicence", u.licence, "token", u.token,
                    "privatekey", Crypto.aesEncrypt(u.key, Crypto.md5(u.mobile).toUpperCase()),
                    "isbindcar", plates(u).isEmpty() ? 0 : 1);
        });
        on("user/bindmobile", r -> {
            String mobile = r.s("mobile");
            checkCode(mobile, r.s("vcode"));
            if (byMobile(mobile) != null) throw new Fail(-1102004);
            String old = r.user.mobile;
            r.user.mobile = mobile;
            for (Car c : cars.values()) c.shares.replaceAll(m -> m.equals(old) ? mobile : m);
            for (Map<String, Object> l : locks) list(l.get("shares")).forEach(s -> s.replaceAll((k, v) -> old.equals(v) ? mobile : v));
            return null;
        });
        on("user/update", r -> {
            Account u = r.user;
            String licence = r.s("driverlicence");
            if (!licence.isEmpty() && !licence.matches("\\d{17}[\\dXx]")) throw new Fail(-1102009);
            if (!r.s("sex").isEmpty()) u.sex = r.s("sex");
            if (!r.s("realname").isEmpty()) u.realname = r.s("realname");
            if (!licence.isEmpty()) u.licence = licence;
            if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
            return null;
        });
        on("user/updatehead", r -> r.user.img = imageUrl(r, r.s("head")));
        on("resource/token", r -> {
            need(tokens.get(r.s("token")), -1102001);
            String t = Crypto.md5("upload" + System.nanoTime());
            uploadTokens.add(t);
            return t;
        });
        on("wallet/balance", r -> obj("balancemoney", r.user.balance));
        on("feedback/save", r -> {
            feedback.add(obj("mobile", r.user.mobile, "contact", r.s("contact"), "content", r.s("content")));
            System.out.println("[backend] feedback from " + r.user.mobile + ": " + r.s("content"));
            return null;
        });
        on("AppConfig/GetConfigInfo", r -> r.user.config);
        on("AppConfig/SetConfigInfo", r -> {
            setConfig(r.user, r.s("classname"), r.s("Key"), r.s("Value"));
            return null;
        });
        // A switch entry is kept while it is 0 and dropped at 1 (the app reads "present" that way).
        on("AppConfig/SetSwitchInfo", r -> {
            setConfig(r.user, "Notification", r.s("Key"), r.i("Value") == 0 ? "0" : null);
            return null;
        });
        on("Notification/PublicNotification", r -> notices.stream().filter(n -> integer(n, "sn") > r.i("sn"))
                .map(n -> obj("sn", n.get("sn"), "title", n.get("title"), "time", n.get("time"), "type", "0",
                        "content", n.get("content"), "url", str(n, "url"), "viewed", false))
                .collect(Collectors.toList()));
        on("Notification/PrivateNotification", r -> {
            remindMonthly(r.user);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : r.user.inbox) {
                if (!(Boolean) m.get("sent")) {
                    m.put("sent", true);
                    Map<String, Object> c = obj();
                    c.putAll(m);
                    c.remove("sent");
                    out.add(c);
                }
            }
            return out;
        });
    }

    /** Monthly expiry reminders (401), when MonthlyFeeNotify is on, DaysForMonthlyFeeNotify days ahead. */
    private void remindMonthly(Account u) {
        Map<String, Object> days = config(u, "MonthlyFee", "DaysForMonthlyFeeNotify");
        if (config(u, "Notification", "MonthlyFeeNotify") == null || days == null) return;
        for (Map<String, Object> m : monthlies) {
            LocalDate till = LocalDate.parse(str(m, "tilldate"));
            String mark = "remind:" + m.get("parkcode") + m.get("carno") + till;
            if (plates(u).contains(str(m, "carno")) && active(m) && !till.isAfter(today().plusDays(integer(days, "value")))
                    && u.claimed.add(mark)) {
                message(u, 401, "月租到期提醒", String.format("车牌%s在%s的月租将于%s到期，请及时续费",
                        m.get("carno"), str(park(str(m, "parkcode")), "parkname"), till));
            }
        }
    }

    static String imageUrl(Req r, String key) {
        return key.isEmpty() || key.startsWith("http") ? key : r.base + "api/upload/" + key;
    }

    // ---- cars

    private void carRoutes() {
        on("Car/RegeditCar", r -> {
            String carno = r.s("carno").toUpperCase();
            if (carno.isEmpty()) throw new Fail(-1199001);
            if (cars.containsKey(carno) && cars.get(carno).owner != null) throw new Fail(-1104002);
            if (owned(r.user).size() >= integer(seed, "carlimit")) throw new Fail(-1104006);
            Car c = car(carno);
            c.owner = r.user;
            c.brand = r.s("carbrand");
            c.model = r.s("carmodel");
            c.color = r.s("color");
            return obj("msg", "车牌" + carno + "添加成功");
        });
        on("Car/DelCarno", r -> {
            Car c = cars.get(r.s("carno"));
            if (c == null || c.owner != r.user) throw new Fail(-1104004);
            c.owner = null;
            c.shares.clear();
            c.img = c.brand = c.model = c.color = "";
            return null;
        });
        on("Car/AddAuthorization", r -> {
            Car c = cars.get(r.s("carno"));
            String mobile = r.s("username");
            if (c == null || c.owner != r.user) throw new Fail(-1104004);
            if (!mobile.matches("1\\d{10}")) throw new Fail(-1001013);
            if (mobile.equals(r.user.mobile) || c.shares.contains(mobile)) throw new Fail(-1104005);
            c.shares.add(mobile);
            return null;
        });
        on("Car/DelAuthorization", r -> {
            Car c = cars.get(r.s("carno"));
            String mobile = r.s("username");
            boolean allowed = c != null && (c.owner == r.user || mobile.equals(r.user.mobile));
            if (!allowed || !c.shares.remove(mobile)) throw new Fail(-1104004);
            return null;
        });
        on("Car/GetAuthorizations", r -> String.join("&", mine(r.user, r.s("Carno")).shares));
        on("Car/GetCarnos", r -> obj("ownerno", String.join("&", owned(r.user)), "carno", String.join("&", shared(r.user))));
        on("Car/GetBindCarNoInfo", r -> plates(r.user));
        on("Car/GetCarInfo", r -> {
            Car c = mine(r.user, r.s("Carno"));
            return obj("carno", c.carno, "carbrand", c.brand, "carmodel", c.model, "color", c.color, "img", c.img);
        });
        on("Car/UpdateCar", r -> {
            Car c = cars.get(r.s("carno"));
            if (c == null || c.owner != r.user) throw new Fail(-1104004);
            if (r.params.containsKey("carbrand")) c.brand = r.s("carbrand");
            if (r.params.containsKey("carmodel")) c.model = r.s("carmodel");
            if (r.params.containsKey("color")) c.color = r.s("color");
            String img = r.params.containsKey("image") ? r.s("image") : r.s("img");
            if (!img.isEmpty()) c.img = imageUrl(r, img);
            return c.img;
        });
        on("Car/IsNeedConfirmDelCarNo", r -> {
            Car c = mine(r.user, r.s("carno"));
            return !c.shares.isEmpty() || monthlies.stream().anyMatch(m -> str(m, "carno").equals(c.carno)) ? 1 : 0;
        });
        // A request to get back a plate that another account holds, with the code sent to the
        // user's mobile; the operator decides later.
        on("Car/FindCar", r -> {
            String carno = r.s("Carno").toUpperCase();
            if (carno.isEmpty()) throw new Fail(-1199001);
            checkCode(r.s("Mobile"), r.s("Vcode"));
            Car c = cars.get(carno);
            if (c != null && c.owner == r.user) throw new Fail(-1104002);
            if (claims.get(carno) == r.user) throw new Fail(-1104003);
            claims.put(carno, r.user);
            message(r.user, 601, "车牌找回提醒", "您的车牌" + carno + "找回申请已提交，我们将尽快审核");
            return null;
        });
        on("Antithief/RefreshAntiThiefInfo", r -> {
            Map<String, Object> times = config(r.user, "VerifingCode", null);
            return plates(r.user).stream().map(p -> {
                Stay s = stays.get(p);
                if (s != null && s.armedBy != null && times != null) disarmOnTime(s, str(times, "value"));
                return antiThief(r.user, p, s);
            }).collect(Collectors.toList());
        });
        on("Antithief/EnableVerifingCode", r -> arm(r, true));
        on("Antithief/DisableVerifingCode", r -> arm(r, false));
        on("Antithief/SetDisableTimeForVerifyingCode", r -> {
            setConfig(r.user, "VerifingCode", "DisableTime", r.s("time"));
            return null;
        });
    }

    private Map<String, Object> antiThief(Account u, String carno, Stay s) {
        return obj("username", u.mobile, "carno", carno, "verifyingcode", s == null ? "" : s.code,
                "parkcode", s == null ? "" : str(s.park, "parkcode"), "parkname", s == null ? "" : str(s.park, "parkname"),
                "entrancetime", s == null ? "" : TIME.format(at(s.enter)), "antithiefstatus", s != null && s.armedBy != null ? 1 : 0,
                "operationtime", s == null || s.optime == 0 ? "" : TIME.format(at(s.optime)));
    }

    /** The set disarm times (HH:mm, comma separated): one passed since arming disarms the car. */
    private void disarmOnTime(Stay s, String times) {
        for (String t : times.split(",")) {
            if (t.trim().isEmpty()) continue;
            LocalDateTime last = LocalDate.now().atTime(LocalTime.parse(t.trim(), DateTimeFormatter.ofPattern("H:mm")));
            if (last.isAfter(LocalDateTime.now())) last = last.minusDays(1);
            long ms = last.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (ms > s.optime) {
                s.armedBy = null;
                s.code = "";
                s.optime = ms;
            }
        }
    }

    /** Arms or disarms a car in a park; status 2 (no entry) and 5 (armed by another) go out in the result. */
    private Object arm(Req r, boolean on) {
        String carno = r.s("carno");
        if (!plates(r.user).contains(carno)) throw new Fail(-1110001);
        Stay s = stays.get(carno);
        int status;
        if (s == null) status = 2;
        else if (s.armedBy != null && s.armedBy != r.user) status = 5;
        else if (on == (s.armedBy != null)) throw new Fail(on ? -1110003 : -1110005);
        else {
            s.armedBy = on ? r.user : null;
            s.code = on ? digits(6) : "";
            s.optime = now();
            status = on ? 1 : 0;
        }
        Map<String, Object> info = antiThief(r.user, carno, s);
        info.put("status", status);
        return info;
    }

    // ---- car parks, map, locks

    private void parkRoutes() {
        on("GetMapBase", r -> {
            // Parks around the map centre: ten scale-bar lengths, and never less than 2 km (the nearby parks).
            double radius = Math.max(2000, r.d("scale") * 10);
            return parks.stream()
                    .filter(p -> r.i("parktype") == 0 || integer(p, "parkowner") == 0)
                    .filter(p -> distance(r.d("lat"), r.d("lng"), num(p, "lat"), num(p, "lng")) <= radius)
                    .map(p -> obj("parkcode", Long.valueOf(str(p, "parkcode")),
                            "parkid", p.get("parkid"), "parkfeesummary", feeSummary(p), "markdesc", "" + idle(p),
                            "parkowner", p.get("parkowner"), "lat", p.get("lat"), "lng", p.get("lng"),
                            "parkname", p.get("parkname"), "parkadr", p.get("parkadr"),
                            "lotcount", str(p, "places"), "idlelotcount", "" + idle(p)))
                    .collect(Collectors.toList());
        });
        on("GetMapDetail", r -> {
            Map<String, Object> p = need(find(parks, x -> str(x, "parkid").equals(r.s("parkid"))), -1103002);
            List<String> urls = new ArrayList<>();
            for (int i = 1; i <= integer(p, "images"); i++) urls.add(r.base + "img/park-" + p.get("parkid") + "-" + i + ".png");
            return obj("parkcode", integer(p, "parkowner") == 0 ? str(p, "parkcode") : "", "parktype", str(p, "parktype"),
                    "paymentrole", str(p, "paymentrole"), "url", String.join(",", urls));
        });
        on("Map/GetPos", r -> {
            Map<String, Object> p = need(park(r.s("parkcode")), -1103002);
            return obj("lat", p.get("lat"), "lng", p.get("lng"), "parkname", p.get("parkname"), "parkadr", p.get("parkadr"));
        });
        on("Park/GetAutoParkList", r -> parks.stream().filter(p -> integer(p, "autopay") == 1)
                .map(p -> str(p, "parkname")).collect(Collectors.toList()));
        on("Park/GetCanRenewParksHome", r -> home(r, renewParks()));
        on("Park/GetCanRenewParks", r -> page(r, renewParks().filter(p -> r.s("city").isEmpty() || r.s("city").equals(p.get("city")))));
        on("ParkLock/GetParkLockInfos", r -> locks.stream()
                .filter(l -> l.get("owner") == r.user || list(l.get("shares")).stream().anyMatch(s -> r.user.mobile.equals(s.get("username"))))
                .map(this::lockOut).collect(Collectors.toList()));
        on("ParkLock/RegisterParkLock", r -> {
            Map<String, Object> l = need(find(locks, x -> str(x, "lockname").equals(r.s("lockname"))
                    && str(x, "lockrandomcode").equals(r.s("lockrandomcode"))), -1108001);
            if (l.get("owner") != null) throw new Fail(-1108002);
            l.put("owner", r.user);
            l.put("shares", new ArrayList<>());
            return obj("shareid", l.get("shareid"), "encrpty", lockSecret(l));
        });
        on("ParkLock/GrantParkLock", r -> {
            Map<String, Object> l = need(find(locks, x -> str(x, "shareid").equals(r.s("shareid"))), -1108001);
            if (l.get("owner") != r.user) throw new Fail(-1108004);
            List<Map<String, Object>> shares = list(l.get("shares"));
            String mobile = r.s("grantname");
            Map<String, Object> share = find(shares, s -> mobile.equals(s.get("username")));
            if (r.i("operation") == 1) {
                Account a = need(byMobile(mobile), -1108003);
                if (share != null || a == r.user) throw new Fail(-1104005);
                shares.add(share = obj("nickname", a.nickname, "username", a.mobile, "mobile", a.mobile));
                return share;
            }
            if (!shares.remove(need(share, -1108004))) throw new Fail(-1108004);
            return obj();
        });
    }

    int idle(Map<String, Object> p) {
        return Math.max(0, integer(p, "places") - parkedIn(p));
    }

    private Map<String, Object> lockOut(Map<String, Object> l) {
        Account owner = (Account) l.get("owner");
        return obj("shareid", l.get("shareid"), "lockname", l.get("lockname"), "owner", owner.mobile, "ownernick", owner.nickname,
                "encrpty", lockSecret(l), "encryptstr", lockSecret(l), "ShareUsers", l.get("shares"));
    }

    /** The lock's mac and password, AES under the app's lock key (empty when that key is not a valid AES key). */
    private String lockSecret(Map<String, Object> l) {
        String plain = Json.write(obj("lockcode", l.get("lockcode"), "bindno", l.get("bindno")));
        try {
            return Crypto.aesEncrypt(plain, str(seed, "lockkey"));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private Stream<Map<String, Object>> renewParks() {
        return parks.stream().filter(p -> Boolean.TRUE.equals(p.get("monthlyrenew")))
                .map(p -> obj("parkcode", p.get("parkcode"), "parkname", p.get("parkname"), "address", p.get("parkadr"),
                        "city", p.get("city")));
    }

    /** The "home" answer of a list: the default city (nearest to the user), all cities, and the first page. */
    private Map<String, Object> home(Req r, Stream<Map<String, Object>> items) {
        List<Map<String, Object>> all = items.collect(Collectors.toList());
        String city = r.s("city");
        if (city.isEmpty() && !r.params.containsKey("city") && !r.s("lat").isEmpty()) {
            Map<String, Object> near = all.stream().min(Comparator.comparingDouble(m -> distance(r.d("lat"), r.d("lng"),
                    num(park(str(m, "parkcode")), "lat"), num(park(str(m, "parkcode")), "lng")))).orElse(null);
            city = near == null ? "" : str(near, "city");
        }
        String c = city;
        return obj("defaultcity", city, "cities", new ArrayList<>(all.stream().map(m -> str(m, "city"))
                .collect(Collectors.toCollection(LinkedHashSet::new))),
                "parks", page(r, all.stream().filter(m -> c.isEmpty() || c.equals(str(m, "city")))));
    }

    static List<Map<String, Object>> page(Req r, Stream<Map<String, Object>> items) {
        return items.skip(r.i("skip")).limit(r.params.containsKey("take") ? r.i("take") : 100).collect(Collectors.toList());
    }

    // ---- parking fees, orders, wallet, coupons

    /** What a car in a park owes now (MoneyInfo), or the state telling why it owes nothing. */
    Map<String, Object> bill(Account u, String carno) {
        Car car = mine(u, carno);
        Stay s = need(stays.get(carno), -1104001);
        if (monthlyNow(carno, s.park)) throw new Fail(-1199009);
        long now = now(), minutes = (now - s.enter) / 60_000;
        int fee = fee(s.park, minutes), free = integer(map(s.park.get("fee")), "free");
        return obj("parkcode", s.park.get("parkcode"), "parkname", s.park.get("parkname"), "vehicleno", carno,
                "entertime", TIME.format(at(s.enter)), "exittime", TIME.format(at(now)), "alltime", minutes,
                "moneytime", minutes > free ? minutes : 0, "money", (int) Math.max(0, fee - s.paid), "freetime", free,
                "enablecoupon", s.park.get("enablecoupon"), "paysupports", s.park.get("paysupports"),
                "deductions", car.deductions.stream().filter(d -> str(d, "parkcode").equals(str(s.park, "parkcode"))
                        && !LocalDate.parse(str(d, "timeout")).isBefore(today()))
                        .map(d -> obj("id", d.get("id"), "name", d.get("name"), "money", d.get("money"), "type", d.get("type"),
                                "timeout", d.get("timeout"))).collect(Collectors.toList()));
    }

    private Map<String, Object> usableCoupon(Account u, String id, String parkcode, String carno) {
        Map<String, Object> c = need(find(coupons, x -> x.get("user") == u && str(x, "couponid").equals(id)), -1001006);
        int state = integer(couponOut(c), "state");
        if (state == 0) throw new Fail(-1106003);
        if (state == 3 || state == 2 && !str(c, "lockcar").equals(carno)) throw new Fail(-1001003);
        if (!str(c, "parkcode").equals("000000") && !str(c, "parkcode").equals(parkcode)) throw new Fail(-1001003);
        return c;
    }

    private static void checkMoney(Req r, double due) {
        if (Math.abs(r.d("ordermoney") - due) > 0.005) throw new Fail(-1199012);
    }

    private Map<String, Object> order(Req r, Order o) {
        o.no = nextNo();
        o.user = r.user;
        o.paytype = r.i("paymenttype");
        o.desc = r.s("orderdesc");
        o.time = now();
        if (o.park != null && !((List<?>) o.park.get("paysupports")).contains((long) o.paytype)) throw new Fail(-1103003);
        orders.put(o.no, o);
        return obj("orderno", o.no, "ordermoney", yuan(o.money), "description", o.desc, "extre", Crypto.payExtre(o));
    }

    private void payRoutes() {
        on("payment/getProStop", r -> bill(r.user, r.s("carno")));
        on("orders/getProStopOrderNo", r -> {
            Order o = new Order();
            o.carno = r.s("carno");
            Map<String, Object> bill = bill(r.user, o.carno);
            o.park = park(str(bill, "parkcode"));
            o.fee = integer(bill, "money");
            if (o.fee == 0) throw new Fail(-1199004);
            double due = o.fee;
            if (!r.s("deductionId").isEmpty()) {
                o.deduction = need(find(list(bill.get("deductions")), d -> str(d, "id").equals(r.s("deductionId"))), -1001006);
                due = integer(o.deduction, "type") == 1 ? 0 : due - num(o.deduction, "money");
            }
            if (!r.s("couponid").isEmpty()) {
                Map<String, Object> c = usableCoupon(r.user, r.s("couponid"), str(o.park, "parkcode"), o.carno);
                due -= integer(c, "couponmoney");
                c.put("state", 2);
                c.put("lockcar", o.carno);
                o.couponid = str(c, "couponid");
            }
            o.money = Math.max(0, due);
            checkMoney(r, o.money);
            return order(r, o);
        });
        on("orders/getChargeOrderNo", r -> {
            Order o = new Order();
            o.purpose = 1;
            o.mobile = need(byMobile(r.s("chargeusername")), -1102007).mobile;
            o.money = r.d("ordermoney");
            if (o.money <= 0) throw new Fail(-1001003);
            if (r.i("paymenttype") == 3) throw new Fail(-1199004);
            return order(r, o);
        });
        on("orders/getmonthlyfeeorderno", r -> {
            Order o = new Order();
            o.purpose = 2;
            o.carno = r.s("carno");
            mine(r.user, o.carno);
            o.monthly = need(find(monthlies, m -> integer(m, "monthlysort") == 0 && str(m, "carno").equals(o.carno)
                    && str(m, "parkcode").equals(r.s("parkcode"))), -1199011);
            o.park = park(r.s("parkcode"));
            o.months = Math.max(1, r.i("renewalmonths"));
            o.money = integer(o.monthly, "monthfee") * o.months;
            checkMoney(r, o.money);
            return order(r, o);
        });
        on("orders/GetMonthlyTimeFeeOrderNo", r -> {
            Order o = new Order();
            o.purpose = 5;
            o.carno = r.s("carno");
            // The buy screen may send several ticked plates, comma-joined; each is checked alone.
            for (String carno : o.carno.split(",")) {
                if (!owned(r.user).contains(carno)) throw new Fail(-1104004);
                o.offer = carOk(carno, r.s("saleid"));
            }
            o.park = park(str(o.offer, "parkcode"));
            o.months = r.i("renewalmonths");
            if (o.months < 1 || o.months > integer(o.offer, "maxnum")) throw new Fail(-1001003);
            o.money = integer(o.offer, "monthfee") * o.months;
            checkMoney(r, o.money);
            return order(r, o);
        });
        on("orders/getMonthlyTimeRenewOrderNo", r -> {
            Order o = new Order();
            o.purpose = 5;
            o.carno = r.s("carno");
            mine(r.user, o.carno);
            o.monthly = need(find(monthlies, m -> str(m, "carno").equals(o.carno) && str(m, "saleid").equals(r.s("saleid"))), -1199011);
            o.offer = need(offer(r.s("saleid")), -1001006);
            o.park = park(str(o.offer, "parkcode"));
            o.months = Math.max(1, r.i("renewalmonths"));
            o.money = integer(o.offer, "monthfee") * o.months;
            checkMoney(r, o.money);
            return order(r, o);
        });
        on("orders/cancelOrderNo", r -> {
            Order o = myOrder(r, "OrderNo");
            if (o.status == 1) throw new Fail(-1199005);
            o.status = 2;
            Map<String, Object> c = find(coupons, x -> str(x, "couponid").equals(o.couponid));
            if (c != null) c.put("state", 1);
            return null;
        });
        // The pay platform's word that a third-party payment went through.
        on("orders/confrimorderno", r -> {
            Order o = myOrder(r, "OrderNo");
            if (o.status == 2) throw new Fail(-1199003);
            if (o.paytype == 3) throw new Fail(-1199004);
            if (o.status == 0) paid(o);
            return null;
        });
        on("payplatform/ebopaycallback", r -> {
            Order o = myOrder(r, "orderno");
            if (o.status == 1) throw new Fail(-1199005);
            if (o.status == 2 || now() - o.time > 15 * 60_000) throw new Fail(-1199003);
            if (o.purpose == 1 || o.paytype != 3) throw new Fail(-1199004);
            if (r.user.balance < o.money) throw new Fail(-1105001);
            r.user.balance -= o.money;
            paid(o);
            return null;
        });
        on("orders/getSupports", r -> {
            Map<String, Object> p = park(r.s("parkcode"));
            List<Object> l = new ArrayList<>(p == null ? List.of(0L, 1L, 2L, 3L) : (List<?>) p.get("paysupports"));
            if (r.i("purpose") == 2) l.remove(3L);
            return l;
        });
        on("orders/getorderlogs", r -> orders.values().stream()
                .filter(o -> o.user == r.user && (r.i("type") == 2 ? o.status == 3 : o.status == 1))
                .sorted(Comparator.comparing((Order o) -> o.no).reversed())
                .filter(o -> r.s("startOrderNo").isEmpty() || o.no.compareTo(r.s("startOrderNo")) < 0)
                .limit(Math.max(1, r.i("take")))
                .map(o -> obj("orderno", o.no, "ordertime", TIME.format(at(o.time)), "description", o.desc,
                        "ordermoney", o.money, "carno", o.carno, "paytype", o.paytype, "isincome", o.purpose == 1 ? 1 : 2,
                        "parkname", o.park == null ? "" : o.park.get("parkname"), "rechargemobile", o.mobile, "purpose", o.purpose))
                .collect(Collectors.toList()));
        on("coupon/couponsofuser", r -> page(r, coupons.stream().filter(c -> c.get("user") == r.user)
                .sorted(Comparator.comparing((Map<String, Object> c) -> str(c, "couponid")).reversed()).map(this::couponOut)));
        on("coupon/couponscanpay", r -> coupons.stream().filter(c -> c.get("user") == r.user
                && (str(c, "parkcode").equals("000000") || str(c, "parkcode").equals(r.s("parkcode"))))
                .map(this::couponOut).filter(c -> integer(c, "state") == 1 || integer(c, "state") == 2
                        && str(find(coupons, x -> x.get("couponid").equals(c.get("couponid"))), "lockcar").equals(r.s("carno")))
                .collect(Collectors.toList()));
        on("coupon/lockcoupon", r -> {
            Map<String, Object> c = usableCoupon(r.user, r.s("couponid"), r.s("parkcode"), r.s("carno"));
            coupons.stream().filter(x -> x.get("user") == r.user && integer(x, "state") == 2 && str(x, "lockcar").equals(r.s("carno")))
                    .forEach(x -> x.put("state", 1));
            c.put("state", 2);
            c.put("lockcar", r.s("carno"));
            return null;
        });
        on("coupon/Description", r -> giftRule(r.s("Type")).get("desc"));
        on("coupon/get", r -> gift(r));
    }

    private Order myOrder(Req r, String key) {
        Order o = orders.get(r.s(key));
        if (o == null || o.user != r.user) throw new Fail(-1001006);
        return o;
    }

    /** An order is paid: what it bought takes effect. */
    void paid(Order o) {
        o.status = 1;
        String park = o.park == null ? "" : str(o.park, "parkname");
        if (o.purpose == 0) {
            Stay s = stays.get(o.carno);
            if (s != null) s.paid += o.fee;
            Map<String, Object> c = find(coupons, x -> str(x, "couponid").equals(o.couponid));
            if (c != null) c.put("state", 3);
            if (o.deduction != null) cars.get(o.carno).deductions.removeIf(d -> str(d, "id").equals(str(o.deduction, "id")));
            message(o.user, 201, "临停缴费成功", String.format("车牌%s在%s缴费%s元，请于15分钟内出场", o.carno, park, yuan(o.money)));
        } else if (o.purpose == 1) {
            Account to = byMobile(o.mobile);
            to.balance += o.money;
            message(to, 204, "充值成功", String.format("账户%s充值%s元成功", o.mobile, yuan(o.money)));
        } else if (o.monthly != null) {
            LocalDate till = LocalDate.parse(str(o.monthly, "tilldate"));
            o.monthly.put("tilldate", (till.isBefore(today()) ? today() : till).plusMonths(o.months).toString());
            message(o.user, 202, "月租缴费成功", String.format("车牌%s在%s的月租已续至%s", o.carno, park, o.monthly.get("tilldate")));
        } else for (String carno : o.carno.split(",")) {
            o.offer.put("parklot", integer(o.offer, "parklot") - 1);
            Map<String, Object> m = obj("parkcode", o.offer.get("parkcode"), "carno", carno, "monthlysort", o.offer.get("sort"),
                    "tilldate", today().plusMonths(o.months).toString(), "spacedesc", "", "userid", ++seq,
                    "monthlytimedesc", o.offer.get("desc"), "overtimefee", o.offer.get("overtimefee"),
                    "monthfee", o.offer.get("monthfee"), "saleid", o.offer.get("saleid"), "createdbyapp", new ArrayList<>());
            monthlies.add(m);
            message(o.user, 202, "月租缴费成功", String.format("车牌%s已购买%s时段月租，至%s", carno, park, m.get("tilldate")));
        }
    }

    private Map<String, Object> giftRule(String type) {
        return need(map(map(seed.get("gifts")).get(type)), -1001006);
    }

    /**
     * Gifts: 1 new user and 2 found car, once per account; 3 after paying for parking (a red envelope to share)
     * and 4 after a recharge (per full step of the amount), once per order. All but 3 become a coupon.
     */
    private Object gift(Req r) {
        String type = r.s("type");
        Map<String, Object> rule = giftRule(type);
        int money = integer(rule, "money");
        String mark = "gift" + type;
        if (type.equals("3") || type.equals("4")) {
            Order o = orders.get(r.s("orderNo"));
            if (o == null || o.user != r.user || o.status != 1 || o.purpose != (type.equals("3") ? 0 : 1)) throw new Fail(-1001003);
            if (type.equals("4")) money = (int) (o.money / num(rule, "per")) * money;
            mark = o.no;
        }
        if (money <= 0) throw new Fail(-1106002);
        if (!r.user.claimed.add(mark)) throw new Fail(-1106001);
        if (!type.equals("3")) coupons.add(coupon(r.user, money, "000000", integer(rule, "days")));
        Map<String, Object> g = obj("giftid", "G" + (++seq), "money", money, "giftdesc", rule.get("desc"),
                "viewurl", r.base + "gift");
        gifts.put(str(g, "giftid"), g);
        return g;
    }

    // ---- monthly rent

    /** Whether a car may buy the offer: not full monthly there already, not the same offer, places left. */
    Map<String, Object> carOk(String carno, String saleid) {
        Map<String, Object> o = need(offer(saleid), -1001006);
        if (integer(o, "parklot") <= 0 || LocalDate.parse(str(o, "deadline")).isBefore(today())) throw new Fail(-1101401);
        for (Map<String, Object> m : monthlies) {
            if (!active(m) || !str(m, "carno").equals(carno)) continue;
            if (integer(m, "monthlysort") == 0 && str(m, "parkcode").equals(str(o, "parkcode"))) throw new Fail(-1109002);
            if (str(m, "saleid").equals(saleid)) throw new Fail(-1199014);
        }
        return o;
    }

    private Map<String, Object> detail(Map<String, Object> o, long now) {
        Map<String, Object> p = park(str(o, "parkcode"));
        return obj("lat", str(p, "lat"), "lng", str(p, "lng"), "now", now, "deadline", o.get("deadline") + " 23:59:59",
                "maxnum", o.get("maxnum"), "saleid", o.get("saleid"), "parkcode", o.get("parkcode"), "parkname", p.get("parkname"),
                "desc", o.get("desc"), "monthfee", o.get("monthfee"), "overtimefee", o.get("overtimefee"),
                "startfee", o.get("startfee"), "parkaddr", p.get("parkadr"), "paysupports", p.get("paysupports"));
    }

    private Stream<Map<String, Object>> forSale(Req r) {
        Comparator<Map<String, Object>> byPrice = Comparator.comparingInt(m -> integer(m, "monthfee"));
        boolean near = r.i("orderby") == 0 && !r.s("lat").isEmpty();
        return offers.stream().filter(o -> !LocalDate.parse(str(o, "deadline")).isBefore(today())).map(o -> {
            Map<String, Object> p = park(str(o, "parkcode"));
            return obj("saleid", o.get("saleid"), "parkcode", o.get("parkcode"), "parkname", p.get("parkname"),
                    "parkaddr", p.get("parkadr"), "city", p.get("city"), "desc", o.get("desc"), "monthfee", o.get("monthfee"),
                    "overtimefee", o.get("overtimefee"), "parklot", o.get("parklot"), "lat", str(p, "lat"), "lng", str(p, "lng"),
                    "sort", o.get("sort"));
        }).sorted(near ? Comparator.comparingDouble(m -> distance(r.d("lat"), r.d("lng"), num(m, "lat"), num(m, "lng"))) : byPrice);
    }

    private void monthlyRoutes() {
        on("Monthly/GetMonthlyCars", r -> {
            List<String> mine = plates(r.user);
            return monthlies.stream().filter(m -> mine.contains(str(m, "carno"))).map(m -> {
                Map<String, Object> p = park(str(m, "parkcode")), c = obj();
                c.putAll(m);
                c.put("parkname", p.get("parkname"));
                c.put("state", integer(p, "monthlystate"));
                c.put("canrenew", Boolean.TRUE.equals(p.get("monthlyrenew")) ? 1 : 0);
                return c;
            }).collect(Collectors.toList());
        });
        on("Monthly/AddMonthlyCarViaApp", r -> {
            Map<String, Object> m = need(find(monthlies, x -> str(x, "userid").equals(r.s("userid"))
                    && str(x, "parkcode").equals(r.s("parkcode")) && plates(r.user).contains(str(x, "carno"))), -1109001);
            @SuppressWarnings("unchecked") List<String> plates = (List<String>) m.get("createdbyapp");
            String carno = r.s("carno");
            if (r.i("OperationType") == 1) {
                if (carno.isEmpty()) throw new Fail(-1199001);
                boolean taken = monthlies.stream().anyMatch(x -> str(x, "parkcode").equals(r.s("parkcode"))
                        && (str(x, "carno").equals(carno) || ((List<?>) x.get("createdbyapp")).contains(carno)));
                if (taken) throw new Fail(-1199014);
                plates.add(carno);
            } else if (!plates.remove(carno)) {
                throw new Fail(-1199016);
            }
            return null;
        });
        on("Monthly/IsCarOk", r -> {
            carOk(r.s("carno"), r.s("saleid"));
            return null;
        });
        on("Monthly/GetMonthlyTimeForSaleV2Home", r -> home(r, forSale(r)));
        on("Monthly/GetMonthlyTimeForSaleV2", r -> page(r, forSale(r).filter(m -> r.s("city").isEmpty() || r.s("city").equals(m.get("city")))));
        on("Monthly/GetMonthlyTimeDetail", r -> detail(need(offer(r.s("saleid")), -1001006), now()));
        on("payment/GetMoneyForMonthlyRenew", r -> {
            Map<String, Object> m = need(find(monthlies, x -> str(x, "carno").equals(r.s("carno"))
                    && str(x, "saleid").equals(r.s("saleid"))), -1199011);
            LocalDate till = LocalDate.parse(str(m, "tilldate"));
            return detail(need(offer(r.s("saleid")), -1001006), millis(till.isBefore(today()) ? today() : till));
        });
        on("payment/getMoneyForMonthlyFee", r -> {
            Map<String, Object> m = need(find(monthlies, x -> integer(x, "monthlysort") == 0 && str(x, "carno").equals(r.s("carno"))
                    && str(x, "parkcode").equals(r.s("parkcode"))), -1199011);
            Map<String, Object> p = park(str(m, "parkcode"));
            int months = Math.max(1, r.i("renewalmonths"));
            LocalDate till = LocalDate.parse(str(m, "tilldate"));
            return obj("renewalmonths", months, "money", "" + integer(m, "monthfee") * months, "parkcode", m.get("parkcode"),
                    "parkname", p.get("parkname"), "vehicleno", m.get("carno"),
                    "tilldate", (till.isBefore(today()) ? today() : till).plusMonths(months).toString(), "paysupports", p.get("paysupports"));
        });
    }

    // ---- home screen

    private void otherRoutes() {
        on("Banner/Get", r -> {
            List<Map<String, Object>> out = banners.stream().map(b -> obj("img", r.base + "img/" + b.get("img"),
                    "desc", b.get("desc"), "transfertype", b.get("transfertype"),
                    "transfer", str(b, "transfer").startsWith("/") ? r.base + str(b, "transfer").substring(1) : b.get("transfer")))
                    .collect(Collectors.toList());
            return obj("sign", Crypto.md5(Json.write(out)), "banners", out);
        });
        // Today's weather: day1/night1 the high and low (a seasonal curve, warmest in mid-July),
        // day2/night2 the day's and night's kinds from the seed's list, by date and city.
        on("Weather/GetWeather", r -> {
            List<?> kinds = (List<?>) seed.get("weather");
            int k = today().getDayOfYear() + Math.abs(r.s("cityname").hashCode() % 97);
            long high = 20 + Math.round(12 * Math.cos(2 * Math.PI * (today().getDayOfYear() - 196) / 365.0));
            return obj("day1", "" + high, "night1", "" + (high - 8),
                    "day2", kinds.get(k % kinds.size()), "night2", kinds.get((k + 1) % kinds.size()));
        });
        on("SysItemCode/Get", r -> obj("maxautopayment", str(seed, "maxautopayment")));
    }
}
