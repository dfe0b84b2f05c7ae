/*
 * Backend replacement (stand-in for the app's HTTP API, which cannot be had here): the whole server state, in memory.
 * Loaded by Gson from stubs/server/seed.json (field names as there); the maps below it are runtime state only.
 * A seed time written "T-2 10:30:00" means two days before today at 10:30:00 (so "today" and "this week" have data).
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Row {
        public int id;
    }

    public static class User extends Row {
        public String phone, password, nickname, avatar, email, role_name = "users";
        public String created_at, updated_at, last_login_at;
        public int status = 1, score_count, red_packets_count;
        public double balance_count;
        /** social_driver → social_open_id bound to this user */
        public Map<String, String> socials = new HashMap<>();
    }

    public static class Address extends Row {
        public int user_id;
        public String name, phone, full_location, street, extra_address;
        public boolean is_default;
    }

    /** An ad category or a goods category (sub_name only for goods). */
    public static class Category extends Row {
        public String name, sub_name;
    }

    public static class City extends Row {
        public String name, letter;
        public boolean hot;
    }

    public static class Ad extends Row {
        public int category_id, creator_id, city_id, view_count, share_count; // city_id 0: every city
        public String title, content, cover, begin_at, website, phone, full_location, full_address;
        public double balance_count, packet; // remaining budget, amount of one red packet (yuan)
    }

    public static class Banner {
        public int ad_id;
        public String cover;
    }

    public static class SkuValue extends Row {
        public String name, description = "";
        public int price, stock_count;
    }

    public static class Goods extends Row {
        public int category_id, exchange_value, stock_count; // stock_count is used when skus is empty
        public String name, detail, consumer_hotline, cover, frontend_name;
        public List<String> images = new ArrayList<>();
        public List<SkuValue> skus = new ArrayList<>();
    }

    /** type "ads" or "goods", target_id the ad or goods id. */
    public static class Comment extends Row {
        public String type, content, created_at;
        public int target_id, user_id;
    }

    public static class Favorite extends Row {
        public int user_id, ad_id;
        public String updated_at;
    }

    public static class Item {
        public int goods_id, sku_value_id, unit_price, goods_count;
        public String goods_name;
    }

    public static class Order extends Row {
        public int user_id, address_id, amount_count;
        public String order_id, status, express_company = "", tracking_number = "", created_at;
        public List<Item> items = new ArrayList<>();
    }

    /** status 0 申请中, 1 已到账, 2 已拒绝; type 0 Alipay, 1 WeChat. */
    public static class Withdrawal extends Row {
        public int user_id, type, status;
        public double money;
        public String account, created_at;
    }

    public static class RedPacket extends Row {
        public int user_id, ad_id;
        public double amount;
        public String created_at;
    }

    public static class ScoreRecord extends Row {
        public int user_id, amount;
        public String description, created_at;
    }

    /** model "orders" | "goods" | "ads" | "website"; target_id for goods/ads, url for website. */
    public static class Notification extends Row {
        public int user_id, target_id;
        public String title, content, model, url, created_at;
    }

    /** A view or share of an ad (type "view" / "share"). */
    public static class Event {
        public int ad_id, user_id;
        public String type, created_at;
    }

    public static class Company extends Row {
        public int user_id;
        public String name, contact_name, contact_number, status = "pending", created_at;
    }

    public static class Sms {
        public String code;
        public long expires;
        public boolean used;
    }

    public String default_avatar, marquee;
    public List<User> users = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Category> ad_categories = new ArrayList<>(), goods_categories = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Favorite> favorites = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    public List<RedPacket> red_packets = new ArrayList<>();
    public List<ScoreRecord> score_records = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Company> companies = new ArrayList<>();
    /** access token → user id */
    public Map<String, Integer> tokens = new HashMap<>();
    /** phone + "|" + usage → the last code sent */
    public Map<String, Sms> sms = new HashMap<>();
    /** served path → uploaded file */
    public Map<String, byte[]> uploads = new HashMap<>();

    static State load(String file) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"T-(\\d+) ").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, "\"" + LocalDate.now().minusDays(Integer.parseInt(m.group(1))) + " ");
        return new Gson().fromJson(m.appendTail(out).toString(), State.class);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, TIME);
    }

    static <T extends Row> int nextId(List<T> rows) {
        int max = 0;
        for (T r : rows) max = Math.max(max, r.id);
        return max + 1;
    }

    static <T extends Row> T find(List<T> rows, int id) {
        for (T r : rows) if (r.id == id) return r;
        return null;
    }

    public User user(int id) {
        return find(users, id);
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public Goods goods(int id) {
        return find(goods, id);
    }

    /** The city a location_id names (id, or a name that contains or is contained in a city name), or null. */
    City city(String location) {
        if (location == null || location.trim().isEmpty() || location.trim().equals("0")) return null;
        String l = location.trim();
        for (City c : cities) {
            if (l.equals(String.valueOf(c.id)) || c.name.contains(l) || l.contains(c.name)) return c;
        }
        return null;
    }

    Favorite favorite(int userId, int adId) {
        for (Favorite f : favorites) if (f.user_id == userId && f.ad_id == adId) return f;
        return null;
    }

    void notify(int userId, String title, String content, String model, int targetId, String url) {
        Notification n = new Notification();
        n.id = nextId(notifications);
        n.user_id = userId;
        n.title = title;
        n.content = content;
        n.model = model;
        n.target_id = targetId;
        n.url = url;
        n.created_at = now();
        notifications.add(n);
    }

    void score(User u, int amount, String description) {
        u.score_count += amount;
        ScoreRecord r = new ScoreRecord();
        r.id = nextId(score_records);
        r.user_id = u.id;
        r.amount = amount;
        r.description = description;
        r.created_at = now();
        score_records.add(r);
    }
}
