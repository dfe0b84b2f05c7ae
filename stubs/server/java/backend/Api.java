/*
 * Backend replacement (stand-in for the app's own HTTP API): the endpoints the app calls, plus the login
 * POST /api/authorizations. Every answer is computed from the request and the in-memory State.
 */
package backend;

import static backend.Backend.list;
import static backend.Backend.m;
import static backend.Backend.ok;
import static backend.Backend.on;
import static backend.Backend.state;

import backend.Backend.*;
import backend.State.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Api {
    static final int EXPIRES_IN = 14 * 24 * 3600;
    static final int POINTS_PER_YUAN = 100; // balance → points exchange rate
    static final int PAGE_SIZE = 6;         // goods per page
    static final Map<String, String> STATUS = new HashMap<>();

    static {
        String[] s = {"wait_for_payment", "待付款", "wait_for_delivery", "待发货", "delivery", "已发货", "complete", "已完成",
                "cancel", "已取消", "apply_for_return", "退货处理中", "complete_return", "已退货"};
        for (int i = 0; i < s.length; i += 2) STATUS.put(s[i], s[i + 1]);
    }

    static void routes() {
        on("POST", "/api/authorizations", Api::login);
        on("POST", "/api/sms_codes/send", Api::sendSms);
        on("POST", "/api/register", Api::register);
        on("POST", "/api/me/reset_password", Api::resetPassword);
        on("GET", "/api/me", r -> ok(null, user(r.user())));
        on("PUT", "/api/me", Api::updateMe);
        on("PUT", "/api/me/password", Api::changePassword);
        on("POST", "/api/me/avatar", Api::avatar);
        on("GET", "/api/ads/categories", Api::adCategories);
        on("GET", "/api/indices/banners", Api::banners);
        on("GET", "/api/indices/categories", Api::indexCategories);
        on("GET", "/api/money/share", Api::marquee);
        on("GET", "/api/ads/(\\d+)/user/(-?\\d+)/ip/([^/]+)", Api::viewAd);
        on("POST", "/api/ads/(\\d+)/share", Api::share);
        on("GET", "/api/ads/(\\d+)/comments", r -> comments(r, "ads", ad(r.id(1)).id));
        on("POST", "/api/ads/(\\d+)/comments", r -> comment(r, "ads", ad(r.id(1)).id));
        on("POST", "/api/ads/(\\d+)/favorite", Api::favorite);
        on("DELETE", "/api/ads/(\\d+)/favorite", Api::unfavorite);
        on("GET", "/api/me/favorites/ads", Api::favorites);
        on("DELETE", "/api/ads/favorites", Api::deleteFavorites);
        on("GET", "/api/me/notifications/(\\d+)", Api::notifications);
        on("GET", "/api/cities", Api::cities);
        on("GET", "/api/cities/search", Api::searchCities);
        on("GET", "/api/goods/categories", Api::goodsCategories);
        on("GET", "/api/categories/(\\d+)/goods", Api::goodsList);
        on("GET", "/api/goods/(\\d+)", Api::goodsDetail);
        on("GET", "/api/goods/(\\d+)/comments", r -> comments(r, "goods", goods(r.id(1)).id));
        on("POST", "/api/goods/(\\d+)/comments", Api::goodsComment);
        on("GET", "/api/me/shopping_addresses", Api::addresses);
        on("GET", "/api/me/shopping_addresses/default", Api::defaultAddress);
        on("POST", "/api/me/shopping_addresses", Api::addAddress);
        on("PUT", "/api/me/shopping_addresses/(\\d+)", Api::updateAddress);
        on("DELETE", "/api/me/shopping_addresses/(\\d+)", Api::deleteAddress);
        on("POST", "/api/orders", Api::createOrder);
        on("GET", "/api/me/orders", Api::orders);
        on("POST", "/api/orders/(\\d+)/payment", Api::pay);
        on("POST", "/api/orders/(\\d+)/cancel", Api::cancel);
        on("PUT", "/api/orders/(\\d+)/complete", Api::complete);
        on("DELETE", "/api/orders/(\\d+)", Api::deleteOrder);
        on("GET", "/api/me/score", Api::score);
        on("GET", "/api/money/money/(\\d+)", Api::money);
        on("GET", "/api/money/record/(\\d+)", Api::withdrawals);
        on("POST", "/api/money", Api::withdraw);
        on("POST", "/api/money/exchange", Api::exchange);
        on("GET", "/api/red_packets/ranking_s/(\\d+)", Api::redPacketRanking);
        on("GET", "/api/red_packets/rankscores/(\\d+)", Api::scoreRanking);
        on("GET", "/api/me/advertisers", Api::advertiser);
        on("GET", "/api/me/ads_red_packets_records", Api::advertiserRedPackets);
        on("POST", "/api/companies", Api::company);
    }

    // ---------------------------------------------------------------- users, codes, login

    static Object login(Req r) {
        String driver = r.p("social_driver");
        User u = null;
        if (driver != null && !driver.isEmpty()) {
            String openId = r.req("social_open_id", "第三方账号");
            for (User x : state.users) if (openId.equals(x.socials.get(driver))) u = x;
            if (u == null) throw new Fail(404, "social_open_id", "该第三方账号尚未绑定,请先注册");
        } else {
            u = state.userByPhone(r.req("phone", "手机号"));
            if (u == null || !u.password.equals(r.req("password", "密码"))) throw new Fail(422, "password", "手机号或密码错误");
        }
        u.last_login_at = State.now();
        return new Res(201, m("message", "登录成功", "status_code", 201, "token_type", "Bearer",
                "access_token", Backend.token(u), "expires_in", EXPIRES_IN, "data", user(u)));
    }

    static Object sendSms(Req r) {
        String phone = phone(r, "phone");
        String usage = r.req("usage", "用途");
        User u = state.userByPhone(phone);
        if (usage.equals("register") && u != null) throw new Fail(422, "phone", "该手机号已注册");
        if (usage.equals("reset_password") && u == null) throw new Fail(422, "phone", "该手机号尚未注册");
        if (!Arrays.asList("register", "reset_password", "bind_social").contains(usage)) {
            throw new Fail(422, "usage", "验证码用途不正确");
        }
        State.Sms s = new State.Sms();
        s.code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
        s.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        state.sms.put(phone + "|" + usage, s);
        // The code is only printed to standard output rather than sent by SMS, so it must be read
        // from there to register, reset a password or withdraw.
        System.out.println("[SMS] to " + phone + " (" + usage + "): " + s.code);
        return ok("验证码已发送", null);
    }

    /** Checks the code sent to phone for usage; a code serves once. */
    static void useSms(String phone, String usage, String code) {
        State.Sms s = state.sms.get(phone + "|" + usage);
        if (s == null || s.used || s.expires < System.currentTimeMillis() || !s.code.equals(code)) {
            throw new Fail(422, "sms_code", "验证码错误或已失效");
        }
        s.used = true;
    }

    static String phone(Req r, String key) {
        String phone = r.req(key, "手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail(422, key, "手机号格式不正确");
        return phone;
    }

    static String newPassword(Req r, String key) {
        String pw = r.req(key, "密码");
        if (!pw.equals(r.p(key + "_confirmation"))) throw new Fail(422, key, "两次输入的密码不一致");
        return pw;
    }

    static Object register(Req r) {
        String phone = phone(r, "phone");
        String pw = newPassword(r, "password");
        String code = r.req("sms_code", "验证码");
        if (state.userByPhone(phone) != null) throw new Fail(422, "phone", "该手机号已注册");
        String driver = r.p("social_driver"), openId = r.p("social_open_id");
        boolean social = driver != null && !driver.isEmpty() && openId != null && !openId.isEmpty();
        for (User x : state.users) {
            if (social && openId.equals(x.socials.get(driver))) throw new Fail(422, "social_open_id", "该第三方账号已绑定其他用户");
        }
        useSms(phone, "register", code);
        User u = new User();
        u.id = State.nextId(state.users);
        u.phone = phone;
        u.password = pw;
        u.nickname = "用户" + phone.substring(7);
        u.avatar = state.default_avatar;
        u.created_at = u.updated_at = State.now();
        if (social) u.socials.put(driver, openId);
        state.users.add(u);
        return new Res(201, m("message", "注册成功", "status_code", 201, "data", user(u)));
    }

    static Object resetPassword(Req r) {
        User u = state.userByPhone(phone(r, "phone"));
        if (u == null) throw new Fail(422, "phone", "该手机号尚未注册");
        String pw = newPassword(r, "new_password");
        useSms(u.phone, "reset_password", r.req("sms_code", "验证码"));
        setPassword(u, pw);
        return ok("密码重置成功,请重新登录", null);
    }

    static Object changePassword(Req r) {
        User u = r.user();
        if (!u.password.equals(r.req("password", "原密码"))) throw new Fail(422, "password", "原密码错误");
        setPassword(u, newPassword(r, "new_password"));
        return ok("密码修改成功,请重新登录", null);
    }

    /** Sets the password and ends every login of the user. */
    static void setPassword(User u, String pw) {
        u.password = pw;
        u.updated_at = State.now();
        state.tokens.values().removeIf(id -> id == u.id);
    }

    static Object updateMe(Req r) {
        User u = r.user();
        u.nickname = r.req("nickname", "昵称");
        u.updated_at = State.now();
        return ok("修改成功", user(u));
    }

    static Object avatar(Req r) {
        User u = r.user();
        byte[] file = r.files.get("avatar");
        if (file == null || file.length == 0) throw new Fail(422, "avatar", "请选择头像图片");
        String type = Backend.imageType(file);
        String path = "/uploads/avatar-" + u.id + "-" + (state.uploads.size() + 1) + "." + type.substring(6);
        state.uploads.put(path, file);
        u.avatar = "http://" + r.host() + path;
        u.updated_at = State.now();
        return ok("头像上传成功", m("avatar", u.avatar));
    }

    static Map<String, Object> user(User u) {
        return m("id", u.id, "nickname", u.nickname, "phone", u.phone, "avatar", u.avatar, "status", u.status,
                "email", u.email, "score_count", u.score_count, "balance_count", num(u.balance_count),
                "red_packets_count", u.red_packets_count, "created_at", u.created_at, "updated_at", u.updated_at,
                "last_login_at", u.last_login_at, "deleted_at", null, "role_name", u.role_name);
    }

    static Map<String, Object> creator(int userId) {
        User u = state.user(userId);
        return u == null ? null : m("id", u.id, "nickname", u.nickname, "avatar", u.avatar);
    }

    // ---------------------------------------------------------------- ads, home, favourites, comments

    static Ad ad(int id) {
        Ad a = State.find(state.ads, id);
        if (a == null) throw new Fail(404, "id", "广告信息不存在");
        return a;
    }

    static boolean inCity(Ad a, City c) {
        return c == null || a.city_id == 0 || a.city_id == c.id;
    }

    static Object adCategories(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Category c : state.ad_categories) out.add(m("id", c.id, "name", c.name));
        return ok(null, out);
    }

    static Object banners(Req r) {
        r.user();
        City city = state.city(r.p("location_id"));
        List<Object> out = new ArrayList<>();
        for (State.Banner b : state.banners) {
            if (inCity(ad(b.ad_id), city)) out.add(m("id", b.ad_id, "cover", b.cover));
        }
        return ok(null, out);
    }

    static Object indexCategories(Req r) {
        r.user();
        City city = state.city(r.p("location_id"));
        List<Object> out = new ArrayList<>();
        for (Category c : state.ad_categories) {
            List<Object> ads = new ArrayList<>();
            for (Ad a : state.ads) {
                if (a.category_id == c.id && inCity(a, city)) ads.add(0, adSummary(a));
            }
            out.add(m("id", c.id, "name", c.name, "ads", ads));
        }
        return ok(null, out);
    }

    static Map<String, Object> adSummary(Ad a) {
        return m("id", a.id, "title", a.title, "creator", creator(a.creator_id), "view_count", a.view_count,
                "share_count", a.share_count, "begin_at", a.begin_at, "cover", a.cover == null ? null : m("uri", a.cover));
    }

    static Object marquee(Req r) {
        r.user();
        StringBuilder s = new StringBuilder();
        for (int i = state.red_packets.size() - 1; i >= 0 && i >= state.red_packets.size() - 5; i--) {
            RedPacket p = state.red_packets.get(i);
            s.append(s.length() > 0 ? "    " : "").append(state.user(p.user_id).nickname)
                    .append(" 获得").append(yuan(p.amount)).append("元红包");
        }
        return ok(null, s.length() > 0 ? s.toString() : state.marquee);
    }

    /** Viewing an ad: counts the view and pays the user one red packet per ad while the budget lasts. */
    static Object viewAd(Req r) {
        User u = r.self(r.path.group(2));
        Ad a = ad(r.id(1));
        double before = a.balance_count;
        a.view_count++;
        event(a, u, "view");
        boolean paid = false;
        for (RedPacket p : state.red_packets) paid |= p.user_id == u.id && p.ad_id == a.id;
        if (a.balance_count > 0 && !paid) {
            RedPacket p = new RedPacket();
            p.id = State.nextId(state.red_packets);
            p.user_id = u.id;
            p.ad_id = a.id;
            p.amount = Math.min(a.packet, a.balance_count);
            p.created_at = State.now();
            state.red_packets.add(p);
            a.balance_count = cents(a.balance_count - p.amount);
            u.balance_count = cents(u.balance_count + p.amount);
            u.red_packets_count++;
        }
        Map<String, Object> data = adSummary(a);
        data.putAll(m("content", a.content, "balance_count", num(before), "website", a.website, "phone", a.phone,
                "address", m("full_location", a.full_location, "full_address", a.full_address),
                "permissions", m("is_favorite", state.favorite(u.id, a.id) != null)));
        return ok(null, data);
    }

    static void event(Ad a, User u, String type) {
        Event e = new Event();
        e.ad_id = a.id;
        e.user_id = u.id;
        e.type = type;
        e.created_at = State.now();
        state.events.add(e);
    }

    /** The user's share link of the ad; the first one counts as a share. */
    static Object share(Req r) {
        User u = r.user();
        Ad a = ad(r.id(1));
        boolean shared = false;
        for (Event e : state.events) shared |= e.type.equals("share") && e.ad_id == a.id && e.user_id == u.id;
        if (!shared) {
            a.share_count++;
            event(a, u, "share");
        }
        return ok(null, m("share_uri", "http://" + r.host() + "/share/ads/" + a.id + "?from=" + u.id));
    }

    static Object comments(Req r, String type, int id) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Comment c : state.comments) {
            if (c.type.equals(type) && c.target_id == id) {
                out.add(0, m("id", c.id, "content", c.content, "created_at", c.created_at, "creator", creator(c.user_id)));
            }
        }
        return ok(null, out);
    }

    static Object comment(Req r, String type, int id) {
        Comment c = new Comment();
        c.id = State.nextId(state.comments);
        c.user_id = r.user().id;
        c.type = type;
        c.target_id = id;
        c.content = r.req("content", "评论内容");
        c.created_at = State.now();
        state.comments.add(c);
        return ok("评论成功", m("id", c.id, "content", c.content, "created_at", c.created_at, "creator", creator(c.user_id)));
    }

    static Object goodsComment(Req r) {
        User u = r.user();
        Goods g = goods(r.id(1));
        boolean bought = false;
        for (Order o : state.orders) {
            for (Item it : o.items) bought |= o.user_id == u.id && o.status.equals("complete") && it.goods_id == g.id;
        }
        if (!bought) throw new Fail(403, "goods_id", "完成订单后才能评价该商品");
        return comment(r, "goods", g.id);
    }

    static Object favorite(Req r) {
        User u = r.user();
        Ad a = ad(r.id(1));
        if (state.favorite(u.id, a.id) != null) throw new Fail(422, "ads_id", "已经收藏过该广告");
        Favorite f = new Favorite();
        f.id = State.nextId(state.favorites);
        f.user_id = u.id;
        f.ad_id = a.id;
        f.updated_at = State.now();
        state.favorites.add(f);
        return ok("收藏成功", null);
    }

    static Object unfavorite(Req r) {
        Favorite f = state.favorite(r.user().id, ad(r.id(1)).id);
        if (f == null) throw new Fail(422, "ads_id", "尚未收藏该广告");
        state.favorites.remove(f);
        return ok("取消收藏成功", null);
    }

    static Object favorites(Req r) {
        User u = r.user();
        List<Object> out = new ArrayList<>();
        for (Favorite f : state.favorites) {
            if (f.user_id != u.id) continue;
            Map<String, Object> row = adSummary(ad(f.ad_id));
            row.put("pivot", m("id", f.id, "updated_at", f.updated_at));
            out.add(0, row);
        }
        return ok(null, out);
    }

    /** Deletes favourites by their record ids, sent as favorite_ids[i]. */
    static Object deleteFavorites(Req r) {
        User u = r.user();
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (p.getKey().startsWith("favorite_ids") && p.getValue().trim().matches("\\d+")) ids.add(Integer.valueOf(p.getValue().trim()));
        }
        if (!state.favorites.removeIf(f -> f.user_id == u.id && ids.contains(f.id))) {
            throw new Fail(422, "favorite_ids", "请选择要删除的收藏");
        }
        return ok("删除成功", null);
    }

    static Object notifications(Req r) {
        User u = r.self(r.path.group(1));
        List<Object> out = new ArrayList<>();
        for (State.Notification n : state.notifications) {
            if (n.user_id != u.id) continue;
            out.add(0, m("id", n.id, "title", n.title, "content", n.content, "created_at", n.created_at,
                    "jump", m("type", "model", "model", n.model, "id", n.target_id, "url", n.url)));
        }
        return ok(null, out);
    }

    static Object cities(Req r) {
        r.user();
        List<Object> hot = new ArrayList<>();
        Map<String, Object> groups = new java.util.TreeMap<>();
        for (char c = 'A'; c <= 'Z'; c++) groups.put(String.valueOf(c), new ArrayList<>());
        for (City c : state.cities) {
            if (c.hot) hot.add(m("id", c.id, "name", c.name));
            @SuppressWarnings("unchecked")
            List<Object> group = (List<Object>) groups.get(c.letter.toUpperCase());
            group.add(m("id", c.id, "name", c.name));
        }
        return ok(null, m("hot_cities", hot, "cities", groups));
    }

    static Object searchCities(Req r) {
        String k = r.p("keyword");
        List<Object> out = new ArrayList<>();
        for (City c : state.cities) {
            if (k != null && !k.isEmpty() && (c.name.contains(k) || k.contains(c.name))) out.add(m("id", c.id, "name", c.name));
        }
        return ok(null, out);
    }

    // ---------------------------------------------------------------- shop

    static Goods goods(int id) {
        Goods g = state.goods(id);
        if (g == null) throw new Fail(404, "goods_id", "商品不存在");
        return g;
    }

    static Object goodsCategories(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Category c : state.goods_categories) out.add(m("id", c.id, "name", c.name, "sub_name", c.sub_name));
        return ok(null, out);
    }

    static Object goodsList(Req r) {
        r.user();
        int cat = r.id(1);
        if (State.find(state.goods_categories, cat) == null) throw new Fail(404, "category", "商品分类不存在");
        List<Object> all = new ArrayList<>();
        for (Goods g : state.goods) {
            if (g.category_id == cat) all.add(m("id", g.id, "name", g.name, "exchange_value", g.exchange_value, "cover", m("uri", g.cover)));
        }
        int page = r.p("page") != null && r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> links = to < all.size()
                ? m("next", "http://" + r.host() + "/api/categories/" + cat + "/goods?include=cover&page=" + (page + 1)) : m();
        return m("data", new ArrayList<>(all.subList(from, to)), "meta", m("pagination", m("total", all.size(), "count", to - from,
                "per_page", PAGE_SIZE, "current_page", page, "total_pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, "links", links)));
    }

    static Object goodsDetail(Req r) {
        r.user();
        Goods g = goods(r.id(1));
        List<Object> images = new ArrayList<>(), values = new ArrayList<>();
        for (String uri : g.images) images.add(m("uri", uri));
        for (SkuValue v : g.skus) values.add(m("id", v.id, "name", v.name, "price", v.price, "stock_count", v.stock_count));
        return ok(null, m("id", g.id, "name", g.name, "exchange_value", g.exchange_value, "stock_count", g.stock_count,
                "detail", g.detail, "consumer_hotline", g.consumer_hotline, "cover", m("uri", g.cover), "images", images,
                "goodSkus", g.skus.isEmpty() ? list()
                        : list(m("frontend_name", g.frontend_name, "sku_values", values))));
    }

    // ---------------------------------------------------------------- addresses

    static Map<String, Object> address(Address a) {
        return m("id", a.id, "name", a.name, "phone", a.phone, "full_location", a.full_location, "street", a.street,
                "extra_address", a.extra_address, "is_default", a.is_default);
    }

    static Address myAddress(Req r, User u) {
        Address a = State.find(state.addresses, r.id(1));
        if (a == null || a.user_id != u.id) throw new Fail(404, "id", "收货地址不存在");
        return a;
    }

    static List<Address> addressesOf(User u) {
        List<Address> out = new ArrayList<>();
        for (Address a : state.addresses) if (a.user_id == u.id) out.add(a);
        return out;
    }

    static void makeDefault(Address a) {
        for (Address x : state.addresses) if (x.user_id == a.user_id) x.is_default = x == a;
    }

    static Object addresses(Req r) {
        List<Object> out = new ArrayList<>();
        for (Address a : addressesOf(r.user())) out.add(0, address(a));
        return ok(null, out);
    }

    /** The default address; with fill=1 the newest one when none is default. */
    static Object defaultAddress(Req r) {
        List<Address> mine = addressesOf(r.user());
        for (Address a : mine) if (a.is_default) return ok(null, address(a));
        if ("1".equals(r.p("fill")) && !mine.isEmpty()) return ok(null, address(mine.get(mine.size() - 1)));
        throw new Fail(404, "address", "请先添加收货地址");
    }

    /** Sets the fields present (all five required when creating). */
    static void fill(Address a, Req r, boolean all) throws ReflectiveOperationException {
        String[] fields = {"name", "收货人", "phone", "手机号", "full_location", "所在地区", "street", "街道", "extra_address", "详细地址"};
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            String v = all ? r.req(fields[i], fields[i + 1]) : r.p(fields[i]);
            if (v != null && !v.isEmpty()) values.put(fields[i], fields[i].equals("phone") ? phone(r, "phone") : v);
        }
        for (Map.Entry<String, String> v : values.entrySet()) Address.class.getField(v.getKey()).set(a, v.getValue());
    }

    static Object addAddress(Req r) throws ReflectiveOperationException {
        User u = r.user();
        Address a = new Address();
        fill(a, r, true);
        a.id = State.nextId(state.addresses);
        a.user_id = u.id;
        boolean first = addressesOf(u).isEmpty();
        state.addresses.add(a);
        if (first || "1".equals(r.p("is_default"))) makeDefault(a);
        return ok("收货地址添加成功", address(a));
    }

    /** Only is_default=1 changes the default. */
    static Object updateAddress(Req r) throws ReflectiveOperationException {
        Address a = myAddress(r, r.user());
        fill(a, r, false);
        if ("1".equals(r.p("is_default"))) makeDefault(a);
        return ok("收货地址修改成功", address(a));
    }

    static Object deleteAddress(Req r) {
        User u = r.user();
        Address a = myAddress(r, u);
        state.addresses.remove(a);
        List<Address> rest = addressesOf(u);
        if (a.is_default && !rest.isEmpty()) makeDefault(rest.get(rest.size() - 1));
        return ok("收货地址删除成功", null);
    }

    // ---------------------------------------------------------------- orders

    static Map<String, Object> order(Order o) {
        List<Object> items = new ArrayList<>();
        for (Item it : o.items) {
            Goods g = state.goods(it.goods_id);
            List<Object> values = new ArrayList<>();
            for (SkuValue v : g.skus) {
                Object sv = m("skuValue", m("id", v.id, "name", v.name, "description", v.description));
                values.add(v.id == it.sku_value_id ? 0 : values.size(), sv);
            }
            if (values.isEmpty()) values.add(m("skuValue", m("id", 0, "name", "默认规格", "description", "")));
            items.add(m("goods_id", it.goods_id, "goods_name", it.goods_name, "sku_value_id", it.sku_value_id,
                    "unit_price", it.unit_price, "goods_count", it.goods_count, "goods", m("id", g.id, "name", g.name,
                            "cover", m("uri", g.cover), "goodSkus", list(
                                    m("frontend_name", g.frontend_name, "goodSkuValues", values)))));
        }
        Address a = State.find(state.addresses, o.address_id);
        return m("id", o.id, "order_id", o.order_id, "status", o.status, "status_trans", STATUS.get(o.status),
                "amount_count", o.amount_count, "express_company", o.express_company, "tracking_number", o.tracking_number,
                "created_at", o.created_at, "address", a == null ? null : address(a), "items", items);
    }

    /** The user's order of the path, in one of the statuses given. */
    static Order myOrder(Req r, User u, String... statuses) {
        Order o = State.find(state.orders, r.id(1));
        if (o == null || o.user_id != u.id) throw new Fail(404, "id", "订单不存在");
        if (!Arrays.asList(statuses).contains(o.status)) throw new Fail(422, "status", "订单状态不允许该操作");
        return o;
    }

    /** Exchanging goods: checks address, goods, variant and stock, reserves the stock; payment takes the points. */
    static Object createOrder(Req r) {
        User u = r.user();
        Address a = State.find(state.addresses, r.num("address_id", "收货地址"));
        if (a == null || a.user_id != u.id) throw new Fail(422, "address_id", "请选择收货地址");
        Goods g = goods(r.num("good_id", "商品"));
        int count = r.num("goods_count", "兑换数量");
        SkuValue v = null;
        if (!g.skus.isEmpty()) {
            String sku = r.p("sku_value_id");
            v = sku != null && sku.matches("\\d+") ? State.find(g.skus, Integer.parseInt(sku)) : null;
            if (v == null) throw new Fail(422, "sku_value_id", "请选择商品规格");
        }
        if (count < 1) throw new Fail(422, "goods_count", "兑换数量至少为1");
        if (count > (v != null ? v.stock_count : g.stock_count)) throw new Fail(422, "goods_count", "库存不足");
        if (v != null) v.stock_count -= count;
        else g.stock_count -= count;
        Order o = new Order();
        o.id = State.nextId(state.orders);
        o.user_id = u.id;
        o.address_id = a.id;
        o.created_at = State.now();
        o.order_id = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id);
        o.status = "wait_for_payment";
        Item it = new Item();
        it.goods_id = g.id;
        it.goods_name = g.name;
        it.sku_value_id = v == null ? 0 : v.id;
        it.unit_price = v == null ? g.exchange_value : v.price;
        it.goods_count = count;
        o.items.add(it);
        o.amount_count = it.unit_price * count;
        state.orders.add(o);
        return ok("下单成功,请尽快支付", order(o));
    }

    /** The user's orders, newest first, in the ';'-separated statuses asked for (all without status). */
    static Object orders(Req r) {
        User u = r.user();
        String status = r.p("status");
        List<String> wanted = status == null || status.isEmpty() ? null : Arrays.asList(status.split(";"));
        List<Object> out = new ArrayList<>();
        for (Order o : state.orders) {
            if (o.user_id == u.id && (wanted == null || wanted.contains(o.status))) out.add(0, order(o));
        }
        return ok(null, out);
    }

    static Object pay(Req r) {
        User u = r.user();
        Order o = myOrder(r, u, "wait_for_payment");
        if (u.score_count < o.amount_count) throw new Fail(422, "score_count", "积分不足");
        state.score(u, -o.amount_count, "兑换商品 " + o.items.get(0).goods_name);
        o.status = "wait_for_delivery";
        state.notify(u.id, "订单支付成功", "订单" + o.order_id + "已支付,等待发货", "orders", o.id, null);
        return ok("支付成功", order(o));
    }

    static Object cancel(Req r) {
        Order o = myOrder(r, r.user(), "wait_for_payment");
        for (Item it : o.items) {
            Goods g = state.goods(it.goods_id);
            SkuValue v = State.find(g.skus, it.sku_value_id);
            if (v != null) v.stock_count += it.goods_count;
            else g.stock_count += it.goods_count;
        }
        o.status = "cancel";
        return ok("订单已取消", order(o));
    }

    static Object complete(Req r) {
        Order o = myOrder(r, r.user(), "delivery");
        o.status = "complete";
        return ok("已确认收货", order(o));
    }

    static Object deleteOrder(Req r) {
        state.orders.remove(myOrder(r, r.user(), "complete", "cancel", "complete_return"));
        return ok("订单已删除", null);
    }

    // ---------------------------------------------------------------- points, money, rankings

    static double cents(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    /** A money value as JSON: whole amounts as integers, so that int and double bean fields both read them. */
    static Object num(double v) {
        return v == Math.rint(v) ? (Object) (long) v : (Object) v;
    }

    static String yuan(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static double amount(Req r) {
        double v;
        try {
            v = cents(Double.parseDouble(r.req("money", "金额")));
        } catch (NumberFormatException e) {
            v = 0;
        }
        if (v <= 0) throw new Fail(422, "money", "请输入正确的金额");
        return v;
    }

    static boolean since(String time, LocalDateTime from) {
        return time != null && !State.time(time).isBefore(from);
    }

    static Object score(Req r) {
        User u = r.user();
        int today = 0;
        List<Object> records = new ArrayList<>();
        for (ScoreRecord s : state.score_records) {
            if (s.user_id != u.id) continue;
            if (s.amount > 0 && since(s.created_at, LocalDate.now().atStartOfDay())) today += s.amount;
            records.add(0, m("id", s.id, "amount", s.amount, "description", s.description, "created_at", s.created_at));
        }
        return ok(null, m("point_count", u.score_count, "today_obtain_point_count", today, "records", records));
    }

    static Object money(Req r) {
        User u = state.user(r.id(1));
        if (u == null) throw new Fail(404, "user", "用户不存在");
        double today = 0;
        for (RedPacket p : state.red_packets) {
            if (p.user_id == u.id && since(p.created_at, LocalDate.now().atStartOfDay())) today += p.amount;
        }
        return ok(null, m("today", num(cents(today)), "total", num(u.balance_count)));
    }

    static Object withdrawals(Req r) {
        User u = r.self(r.path.group(1));
        List<Object> out = new ArrayList<>();
        for (State.Withdrawal w : state.withdrawals) {
            if (w.user_id != u.id) continue;
            out.add(0, m("id", w.id, "money", num(w.money), "type", w.type, "account", w.account, "status", w.status,
                    "status_trans", new String[]{"申请中", "已到账", "已拒绝"}[w.status], "created_at", w.created_at));
        }
        return ok(null, out);
    }

    /** A withdrawal: the code is the bind_social code sent to the account's phone; the balance is taken at once. */
    static Object withdraw(Req r) {
        User u = r.self(r.p("userId"));
        String account = phone(r, "account");
        String code = r.req("code", "验证码");
        double money = amount(r);
        if (money > u.balance_count) throw new Fail(422, "money", "余额不足");
        useSms(account, "bind_social", code);
        State.Withdrawal w = new State.Withdrawal();
        w.id = State.nextId(state.withdrawals);
        w.user_id = u.id;
        w.type = "1".equals(r.p("type")) ? 1 : 0;
        w.account = account;
        w.money = money;
        w.created_at = State.now();
        state.withdrawals.add(w);
        u.balance_count = cents(u.balance_count - money);
        return ok("提现申请已提交", m("id", w.id, "money", num(money)));
    }

    static Object exchange(Req r) {
        User u = r.self(r.p("userId"));
        double money = amount(r);
        if (money > u.balance_count) throw new Fail(422, "money", "余额不足");
        u.balance_count = cents(u.balance_count - money);
        int points = (int) Math.round(money * POINTS_PER_YUAN);
        state.score(u, points, "余额兑换积分");
        return ok("兑换成功,获得" + points + "积分", m("score_count", u.score_count, "balance_count", num(u.balance_count)));
    }

    static Object ranking(User me, Map<Integer, Double> week, Map<Integer, Double> total) {
        double mine = total.getOrDefault(me.id, 0d);
        int rank = 1;
        for (double v : total.values()) if (v > mine) rank++;
        return ok(null, m("me", m("count", num(mine), "rank", rank), "week_rankings", rows(week), "total_rankings", rows(total)));
    }

    static List<Object> rows(Map<Integer, Double> sums) {
        List<Map.Entry<Integer, Double>> entries = new ArrayList<>(sums.entrySet());
        entries.removeIf(e -> e.getValue() <= 0);
        entries.sort(Map.Entry.<Integer, Double>comparingByValue(Comparator.reverseOrder()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : entries) {
            out.add(m("user", creator(e.getKey()), "red_packets_count", num(cents(e.getValue()))));
        }
        return out;
    }

    /** Red-packet income per user: of the last 7 days and in total. */
    static Object redPacketRanking(Req r) {
        User me = r.self(r.path.group(1));
        Map<Integer, Double> week = new HashMap<>(), total = new HashMap<>();
        for (RedPacket p : state.red_packets) {
            total.merge(p.user_id, p.amount, Double::sum);
            if (since(p.created_at, LocalDateTime.now().minusDays(7))) week.merge(p.user_id, p.amount, Double::sum);
        }
        return ranking(me, week, total);
    }

    /** Points per user: gained in the last 7 days, and held now. */
    static Object scoreRanking(Req r) {
        User me = r.self(r.path.group(1));
        Map<Integer, Double> week = new HashMap<>(), total = new HashMap<>();
        for (User u : state.users) total.put(u.id, (double) u.score_count);
        for (ScoreRecord s : state.score_records) {
            if (s.amount > 0 && since(s.created_at, LocalDateTime.now().minusDays(7))) week.merge(s.user_id, (double) s.amount, Double::sum);
        }
        return ranking(me, week, total);
    }

    // ---------------------------------------------------------------- advertisers

    static List<Integer> ownAds(Req r) {
        User u = r.user();
        if (!"advertisers".equals(u.role_name)) throw new Fail(403, "role", "你不是广告主不能浏览此项");
        List<Integer> ids = new ArrayList<>();
        for (Ad a : state.ads) if (a.creator_id == u.id) ids.add(a.id);
        return ids;
    }

    static int count(List<Integer> ads, String type, LocalDateTime from) {
        int n = 0;
        for (Event e : state.events) if (ads.contains(e.ad_id) && e.type.equals(type) && since(e.created_at, from)) n++;
        return n;
    }

    /** Budget left, views and shares of the advertiser's ads: in total, today, 7 and 30 days, and this hour. */
    static Object advertiser(Req r) {
        List<Integer> ids = ownAds(r);
        double budget = 0;
        int viewed = 0, shared = 0;
        for (Ad a : state.ads) {
            if (!ids.contains(a.id)) continue;
            budget += a.balance_count;
            viewed += a.view_count;
            shared += a.share_count;
        }
        LocalDateTime now = LocalDateTime.now(), day = LocalDate.now().atStartOfDay(), hour = now.truncatedTo(ChronoUnit.HOURS);
        Map<String, Object> reports = new HashMap<>();
        for (String type : new String[]{"view", "share"}) {
            reports.put(type, m("day", count(ids, type, day), "week", count(ids, type, now.minusDays(7)),
                    "month", count(ids, type, now.minusDays(30))));
        }
        return ok(null, m("balance_count", num(cents(budget)), "viewed_count", viewed, "shared_count", shared,
                "viewed_count_reports", reports.get("view"), "shared_count_reports", reports.get("share"),
                "reports_time_slots", m("time_begin", hour.format(State.TIME), "time_end", hour.plusHours(1).format(State.TIME),
                        "viewed_count", count(ids, "view", hour), "shared_count", count(ids, "share", hour))));
    }

    static Object advertiserRedPackets(Req r) {
        List<Integer> ids = ownAds(r);
        List<Object> out = new ArrayList<>();
        for (RedPacket p : state.red_packets) {
            if (!ids.contains(p.ad_id)) continue;
            out.add(0, m("id", p.id, "created_at", p.created_at, "user", creator(p.user_id),
                    "red_packets_count", num(p.amount), "ad", m("id", p.ad_id, "title", ad(p.ad_id).title)));
        }
        return ok(null, out);
    }

    static Object company(Req r) {
        State.Company c = new State.Company();
        c.user_id = r.user().id;
        c.name = r.req("name", "公司名称");
        c.contact_name = r.req("contact_name", "联系人");
        c.contact_number = r.req("contact_number", "联系电话");
        c.id = State.nextId(state.companies);
        c.created_at = State.now();
        state.companies.add(c);
        return ok("申请已提交,请等待审核", m("id", c.id, "status", c.status));
    }
}
