// Stand-in for the shop's server (the real one is not available here): the in-memory state, loaded
// from one data file (stubs/server/data.json), with the models and the shapes shared by the handlers.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.ShopServer.m;

class Store {

    static class Settings {
        String kefu_mobile = "", version_content = "", version_file = "", start_img = "", yqm_rule_desc = "",
                withdrawal_remark = "", wallet_remark = "", order_tips = "", agreement = "", privacy = "", service = "";
        int version_code, version_force, pay_hours = 2, invit_days = 7;
        double fanli_rate;
        List<String> type_names = new ArrayList<>(), hot_shop = new ArrayList<>(), hot_forum = new ArrayList<>();
    }
    static class Named { int id; String title = ""; }
    static class Category { int id, pid; String title = "", img = ""; boolean nav; }
    static class Brand { int id; String title = "", img = ""; }
    static class Opt { int id; String title = ""; }
    static class Group { String title = ""; List<Opt> options = new ArrayList<>(); }
    static class Sku { int id; List<Integer> opts = new ArrayList<>(); double price; int stock; }
    static class Act { String title = "", content = ""; }
    static class Product {
        int id, type_id, brand_id, sale_num, stock; String title = "", img = "", danwei = "", content = "", create_date = "";
        boolean hot, value, off; double old_price, new_price, postage;
        List<String> imgs = new ArrayList<>(); List<Integer> labels = new ArrayList<>();
        List<Act> act = new ArrayList<>(); List<Group> groups = new ArrayList<>(); List<Sku> skus = new ArrayList<>();
    }
    static class Station {
        int id, city_id; String name = "", lx_name = "", mobile = "", address = "", city_code = "";
        List<Integer> county_ids = new ArrayList<>(); double radius, send_door, floor_base, floor_per, free_amount;
    }
    static class Coupon { int id; String title = "", end_time = ""; double val, mj_price; }
    static class UserCoupon { int id, uid, coupon_id; String get_time = ""; boolean used; }
    static class Recharge { int id; String title = ""; double price, pay_price; }
    static class RechargeOrder { int id, uid, rid, pay_type; String order_number = "", create_date = ""; boolean paid; }
    static class Banner {
        int id, linktype, w, h; String place = "", img = "", url = "", icon = "";
        List<Integer> product_ids = new ArrayList<>();
    }
    static class User {
        int uid, inviter, is_traveler, status; // status 0 normal, 1 store registration under review, 2 disabled
        String mobile = "", password = "", username = "", head_img = "", token = "", invit_code = "", invit_time = "",
                wx_openid = "", qq_openid = "", wb_openid = "", unionid = "", sex = "男", city = "", county = "",
                store_name = "", store_address = "", name = "", business = "", reg_time = "", phone_unique = "",
                company_name = "", company_img = "", company_reason = "", ali_number = "", bank_number = "", bank_name = "";
        int company_status; double balance, give_balance; boolean deleted;
    }
    static class Address {
        int id, uid, province_id, city_id, county_id, elevator = 2, is_default = 2;
        String username = "", mobile = "", address = "", floor = "";
    }
    static class CartItem { int id, uid, product_id, spec_id, num; String time = ""; }
    static class OrderItem {
        int id, product_id, spec_id, num; String title = "", img = "", spec = ""; double price; boolean commented;
    }
    static class Trace { String AcceptTime = "", AcceptStation = ""; }
    static class Parcel { int id; String logistics_title = "", wuliu_number = ""; List<Trace> traces = new ArrayList<>(); }
    static class Order {
        int id, uid, status = 1, pay_type, send_type, station_id, elevator, refund_id; // refund_id: open after-sales
        String order_number = "", create_date = "", remark = "", order_user = "", order_mobile = "", address = "",
                floor = "", pay_time = "", send_time = "", update_date = "", rece_time = "";
        double total_price, send_price, dk_money, pay_price; boolean deleted;
        List<OrderItem> items = new ArrayList<>(); List<Parcel> wuliu = new ArrayList<>();
    }
    static class Refund {
        int id, order_id, uid, apply_type, status = 1, before_status;
        String reason = "", content = "", create_time = "", close_time = "", mail_time = "", rece_time = "",
                kuaidi_title = "", kuaidi_hao = "";
        double refund_price; List<String> imgs = new ArrayList<>();
    }
    static class ProductComment {
        int id, uid, order_id, item_id, product_id, comment_type = 1, is_show = 1; boolean hide_name;
        String content = "", spec = "", create_date = ""; List<String> imgs = new ArrayList<>();
    }
    static class Collect { int uid, product_id; String time = ""; }
    static class Foot { int id, uid, product_id; String time = ""; }
    static class Post {
        int id, uid, invitation_type = 1, category_id, status = 1, product_id; // status 1 published, 2 draft
        String title = "", icon = "", video = "", create_date = ""; List<String> imgs = new ArrayList<>();
    }
    static class PostComment { int id, post_id, uid, pid; String content = "", create_date = ""; boolean seen; }
    static class Like { int uid, type, target_id, owner_uid; String create_date = ""; boolean seen; } // type 2 post, 4 comment
    static class Follow { int uid, target; }
    static class Message {
        int id, uid, pt_type = 1, after_type, return_id, is_see; String content = "", create_date = "", message_url = "";
    }
    static class Flow { int id, uid, type; String title = "", description = "", kind = "", create_date = ""; double pay_price; }
    static class Withdrawal { int id, uid, type, dk_status = 1; String number = "", create_date = ""; double tx_num; }
    static class Feedback {
        int id, uid, type_id, is_deal; String content = "", create_date = "", deal_content = ""; List<String> imgs = new ArrayList<>();
    }
    static class Upload { int id, w, h; String name = "", ext = ""; byte[] bytes; }
    static class Sms { String code; int type; long expires; }

    Settings settings = new Settings();
    List<Category> categories; List<Brand> brands; List<Named> labels, post_categories, feedback_types, couriers, refund_reasons;
    List<Product> products; List<Station> stations; JsonArray zones = new JsonArray();
    List<Coupon> coupons; List<UserCoupon> user_coupons; List<Recharge> recharges; List<RechargeOrder> recharge_orders;
    List<Banner> banners; List<User> users; List<Address> addresses; List<CartItem> carts; List<Order> orders;
    List<Refund> refunds; List<ProductComment> product_comments; List<Collect> collects; List<Foot> foots;
    List<Post> posts; List<PostComment> post_comments; List<Like> likes; List<Follow> follows; List<Message> messages;
    List<Flow> flows; List<Withdrawal> withdrawals; List<Feedback> feedbacks;
    int next_id = 1000;
    transient Map<Integer, Upload> uploads = new HashMap<>();
    transient Map<String, Sms> sms = new HashMap<>();
    transient Map<String, Long> verified = new HashMap<>(); // mobile -> until when it may register / reset
    transient Map<Integer, String> zoneTitles = new HashMap<>();

    static Store load(String path) throws Exception {
        Store s;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        }
        for (Field f : Store.class.getDeclaredFields())
            if (f.getType() == List.class && f.get(s) == null) f.set(s, new ArrayList<>());
        s.uploads = new HashMap<>(); s.sms = new HashMap<>(); s.verified = new HashMap<>(); s.zoneTitles = new HashMap<>();
        s.indexZones(s.zones);
        for (Order o : s.orders)
            for (OrderItem it : o.items) {
                Product p = s.product(it.product_id);
                if (p == null) continue;
                Sku k = s.sku(p, it.spec_id);
                if (it.title.isEmpty()) it.title = p.title;
                if (it.img.isEmpty()) it.img = p.img;
                if (it.spec.isEmpty()) it.spec = s.specText(p, k);
                if (it.price == 0) it.price = s.price(p, k);
            }
        return s;
    }

    private void indexZones(JsonArray arr) {
        if (arr == null) return;
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            zoneTitles.put(o.get("id").getAsInt(), o.get("title").getAsString());
            if (o.has("two_list")) indexZones(o.getAsJsonArray("two_list"));
            if (o.has("three_list")) indexZones(o.getAsJsonArray("three_list"));
        }
    }

    int id() { return ++next_id; }

    // ---- time ----
    static final String FMT = "yyyy-MM-dd HH:mm:ss";
    static String now() { return new SimpleDateFormat(FMT).format(new Date()); }
    static String fmt(long ms) { return new SimpleDateFormat(FMT).format(new Date(ms)); }
    static long ms(String s) {
        try { return new SimpleDateFormat(FMT).parse(s).getTime(); } catch (ParseException e) { return 0; }
    }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    // ---- lookups ----
    User user(int uid) { for (User u : users) if (u.uid == uid && !u.deleted) return u; return null; }
    User userByMobile(String mobile) { for (User u : users) if (u.mobile.equals(mobile) && !u.deleted) return u; return null; }
    User userByCode(String code) {
        for (User u : users) if (!u.deleted && !code.isEmpty() && u.invit_code.equalsIgnoreCase(code)) return u;
        return null;
    }
    User userByOpenid(String key, String openid) {
        if (openid.isEmpty()) return null;
        for (User u : users) {
            if (u.deleted) continue;
            String v = key.equals("wx_openid") ? u.wx_openid : key.equals("qq_openid") ? u.qq_openid : u.wb_openid;
            if (openid.equals(v)) return u;
        }
        return null;
    }
    Product product(int id) { for (Product p : products) if (p.id == id) return p; return null; }
    Category category(int id) { for (Category c : categories) if (c.id == id) return c; return null; }
    Order order(User u, int id) { for (Order o : orders) if (o.id == id && o.uid == u.uid && !o.deleted) return o; return null; }
    Order orderByNumber(User u, String no) {
        for (Order o : orders) if (o.order_number.equals(no) && o.uid == u.uid && !o.deleted) return o;
        return null;
    }
    Refund refund(int id) { for (Refund r : refunds) if (r.id == id) return r; return null; }
    Address address(User u, int id) { for (Address a : addresses) if (a.id == id && a.uid == u.uid) return a; return null; }
    Post post(int id) { for (Post p : posts) if (p.id == id) return p; return null; }
    PostComment postComment(int id) { for (PostComment c : post_comments) if (c.id == id) return c; return null; }
    Upload upload(String ref) {
        try { return uploads.get(Integer.parseInt(ref)); } catch (NumberFormatException e) { return null; }
    }
    Banner banner(String place) { for (Banner b : banners) if (b.place.equals(place)) return b; return null; }
    List<Banner> bannerList(String place) {
        List<Banner> l = new ArrayList<>();
        for (Banner b : banners) if (b.place.equals(place)) l.add(b);
        return l;
    }
    String zoneTitle(int id) { String t = zoneTitles.get(id); return t == null ? "" : t; }

    /** True when category id is c or one of its ancestors. */
    boolean inCategory(int typeId, int c) {
        for (int i = 0; i < 5 && typeId != 0; i++) {
            if (typeId == c) return true;
            Category k = category(typeId);
            typeId = k == null ? 0 : k.pid;
        }
        return false;
    }

    // ---- products and SKUs (spec_id 0 = the product itself at its base price) ----
    Sku sku(Product p, int specId) { for (Sku k : p.skus) if (k.id == specId) return k; return null; }
    boolean validSpec(Product p, int specId) { return p.skus.isEmpty() ? specId == 0 : sku(p, specId) != null; }
    double price(Product p, Sku k) { return k == null ? p.new_price : k.price; }
    int stock(Product p, Sku k) { return k == null ? (p.skus.isEmpty() ? p.stock : 0) : k.stock; }
    int totalStock(Product p) {
        if (p.skus.isEmpty()) return p.stock;
        int n = 0;
        for (Sku k : p.skus) n += k.stock;
        return n;
    }
    void addStock(Product p, Sku k, int n) { if (k != null) k.stock += n; else p.stock += n; }
    String specText(Product p, Sku k) {
        if (k == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Group g : p.groups)
            for (Opt o : g.options)
                if (k.opts.contains(o.id)) sb.append(sb.length() > 0 ? " " : "").append(g.title).append(":").append(o.title);
        return sb.toString();
    }

    // ---- money: the deductible balance is balance + gift balance, the gift part is spent first ----
    static double usable(User u) { return r2(u.balance + u.give_balance); }
    void spend(User u, double amount, String title, String desc) {
        double fromGive = Math.min(u.give_balance, amount);
        u.give_balance = r2(u.give_balance - fromGive);
        u.balance = r2(u.balance - (amount - fromGive));
        flow(u, 2, "order", title, desc, amount);
    }
    void flow(User u, int type, String kind, String title, String desc, double amount) {
        Flow f = new Flow();
        f.id = id(); f.uid = u.uid; f.type = type; f.kind = kind; f.title = title; f.description = desc;
        f.pay_price = r2(amount); f.create_date = now();
        flows.add(f);
    }
    void message(int uid, String content, int afterType, int returnId) {
        Message msg = new Message();
        msg.id = id(); msg.uid = uid; msg.content = content; msg.create_date = now();
        msg.after_type = afterType; msg.return_id = returnId;
        messages.add(msg);
    }

    /** Unpaid orders past the payment window time out: stock and the balance deduction go back. */
    void expireOrders() {
        long now = System.currentTimeMillis();
        for (Order o : orders) {
            if (o.status != 1 || payEnd(o) > now) continue;
            o.status = 8; o.update_date = now();
            releaseOrder(o, "订单超时关闭，抵扣余额已退回");
        }
    }
    void releaseOrder(Order o, String flowTitle) {
        for (OrderItem it : o.items) {
            Product p = product(it.product_id);
            if (p != null) addStock(p, sku(p, it.spec_id), it.num);
        }
        User u = user(o.uid);
        if (u != null && o.dk_money > 0) {
            u.balance = r2(u.balance + o.dk_money);
            flow(u, 1, "refund", flowTitle, "订单号" + o.order_number, o.dk_money);
        }
    }
    /** The end of an unpaid order's payment window, whole hours (the cashier names them) after it was placed. */
    long payEnd(Order o) { return ms(o.create_date) + settings.pay_hours * 3600000L; }
    /** Seconds left to pay, both times in whole seconds, so a new order has the whole window left. */
    long payLeft(Order o) {
        if (o.status != 1) return 0;
        return Math.max(0, payEnd(o) / 1000 - System.currentTimeMillis() / 1000);
    }

    int unread(User u) {
        int n = 0;
        for (Message x : messages) if (x.uid == u.uid && x.is_see == 0) n++;
        for (Like l : likes) if (l.owner_uid == u.uid && l.uid != u.uid && !l.seen) n++;
        for (PostComment c : post_comments) if (replyTarget(c) == u.uid && c.uid != u.uid && !c.seen) n++;
        return n;
    }
    /** The user a post comment answers: the parent comment's author, or the post's author. */
    int replyTarget(PostComment c) {
        if (c.pid != 0) { PostComment p = postComment(c.pid); return p == null ? 0 : p.uid; }
        Post p = post(c.post_id);
        return p == null ? 0 : p.uid;
    }

    // ---- reply shapes shared by several areas ----
    String url(ShopServer.Req r, String ref) {
        if (ref == null || ref.isEmpty()) return "";
        if (ref.startsWith("http://") || ref.startsWith("https://")) return ref;
        Upload up = upload(ref);
        if (up != null) return r.base + "/files/" + up.id + "." + up.ext;
        return r.base + "/images/" + ref;
    }

    Map<String, Object> userInfo(ShopServer.Req r, User u) {
        if (!u.invit_time.isEmpty() && ms(u.invit_time) < System.currentTimeMillis()) { // invite codes rotate
            u.invit_code = ShopServer.randomCode(6);
            u.invit_time = fmt(System.currentTimeMillis() + settings.invit_days * 86400000L);
        }
        boolean busy = false;
        for (Order o : orders) if (o.uid == u.uid && !o.deleted && (o.status <= 3 || o.refund_id != 0)) busy = true;
        return m("uid", u.uid, "token", u.token, "mobile", u.mobile, "username", u.username,
                "head_img", url(r, u.head_img), "invit_code", u.invit_code, "kefu_mobile", settings.kefu_mobile,
                "balance", u.balance, "give_balance", u.give_balance, "company_status", u.company_status,
                "is_traveler", u.is_traveler, "wx_openid", u.wx_openid, "qq_openid", u.qq_openid, "wb_openid", u.wb_openid,
                "is_logoff", (!busy && usable(u) == 0) ? 1 : 0,
                "invit_expire_second", u.invit_time.isEmpty() ? 0 : Math.max(0, (ms(u.invit_time) - System.currentTimeMillis()) / 1000),
                "sex", u.sex, "city", u.city, "county", u.county);
    }

    Map<String, Object> bannerMap(ShopServer.Req r, Banner b) {
        if (b == null) return null;
        return m("id", b.id, "imgurl", url(r, b.img), "linktype", b.linktype, "url", b.url,
                "icon", url(r, b.icon), "icom_w", b.w, "icom_h", b.h);
    }
    List<Object> bannerMaps(ShopServer.Req r, List<Banner> l) {
        List<Object> out = new ArrayList<>();
        for (Banner b : l) out.add(bannerMap(r, b));
        return out;
    }

    Map<String, Object> productCard(ShopServer.Req r, Product p) {
        return m("id", p.id, "title", p.title, "imgurl", url(r, p.img), "new_price", p.new_price,
                "old_price", p.old_price, "sale_num", p.sale_num, "is_ad", 0, "spec", "", "icon_url", url(r, p.img));
    }

    Map<String, Object> addressMap(Address a) {
        String zone = (zoneTitle(a.province_id) + " " + zoneTitle(a.city_id) + " " + zoneTitle(a.county_id)).trim();
        Object floor = a.floor.matches("\\d+") ? (Object) Integer.parseInt(a.floor) : a.floor;
        return m("id", a.id, "username", a.username, "mobile", a.mobile, "pro_zone", zone, "zone_title", zone,
                "address", a.address, "xx_address", zone + " " + a.address, "province_id", a.province_id,
                "city_id", a.city_id, "county_id", a.county_id, "floor", floor, "elevator", a.elevator,
                "is_default", a.is_default);
    }

    Map<String, Object> personal(ShopServer.Req r, User u, User viewer) {
        int following = 0, fans = 0;
        boolean iFollow = false, followsMe = false;
        for (Follow f : follows) {
            if (f.uid == u.uid) following++;
            if (f.target == u.uid) fans++;
            if (viewer != null && f.uid == viewer.uid && f.target == u.uid) iFollow = true;
            if (viewer != null && f.uid == u.uid && f.target == viewer.uid) followsMe = true;
        }
        return m("id", u.uid, "username", u.username, "head_icon_url", url(r, u.head_img), "head_icon_path", url(r, u.head_img),
                "sex", u.sex, "city", u.city, "county", u.county, "follow_number", following, "fans_number", fans,
                "self_status", viewer != null && viewer.uid == u.uid ? 1 : 0,
                "follow_status", iFollow ? (followsMe ? 3 : 1) : 2, "reg_time", u.reg_time);
    }
}
