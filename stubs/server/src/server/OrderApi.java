// Stand-in for the shop's server (the real one is not available here): order preview and submission with
// delivery fees and balance deduction, payment (balance works; Alipay/WeChat only return parameters and the
// order stays unpaid), the order list and states, logistics, after-sales and order reviews.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.*;

import static server.ShopServer.ids;
import static server.ShopServer.m;
import static server.ShopServer.ok;
import static server.ShopServer.page;

/**
 * Registers handlers for checkout, payment, the order list and detail, cancel, delete and receipt,
 * logistics, after-sales requests and order reviews, all reading and changing lists in the shared
 * Store. Checkout first builds its lines from the cart or a single product with lines, prices
 * delivery with sendPrice, then deducts stock and balance. When nothing is left to pay, it marks
 * the order paid at once through paid. Receipt moves an order to status 4, and reviewing every
 * item moves it to 5. A nonzero refund_id marks an open after-sales request, which blocks receipt,
 * deletion and review.
 */
class OrderApi {

    static final String[] STATUS = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "已退款", "已取消", "已关闭"};
    static final String[] REFUND_STATUS = {"", "退款申请中", "商家已同意，请寄回商品", "商家已拒绝退款", "商品已寄回，等待商家收货",
            "退款成功", "退款处理中"};

    /** One line of an order being previewed or submitted. */
    static class Line { Product p; Sku k; int num; CartItem cart; }

    static void register(ShopServer s) {
        Store st = s.store;

        s.on("/Order/order_info", r -> {
            User u = r.user();
            List<Line> lines = lines(st, r, u, 210);
            Address a = r.has("add_id") ? st.address(u, r.i("add_id")) : defaultAddress(st, u);
            List<Object> products = new ArrayList<>();
            double total = 0;
            for (Line l : lines) {
                double price = st.price(l.p, l.k);
                total += price * l.num;
                products.add(m("id", l.p.id, "imgurl", st.url(r, l.p.img), "title", l.p.title, "new_price", price,
                        "spec", st.specText(l.p, l.k), "total_num", l.num, "total_price", Store.r2(price * l.num)));
            }
            total = Store.r2(total);
            return ok("", m("default_address", a == null ? null : st.addressMap(a), "product", products,
                    "dk_money", Math.min(Store.usable(u), total), "send_price", sendPrice(st, a, r.has("add_id"), total),
                    "order_tips", st.settings.order_tips));
        });

        s.on("/Order/add_order", r -> {
            User u = r.user();
            List<Line> lines = lines(st, r, u, 201);
            Address a = st.address(u, r.i("add_id"));
            if (a == null) throw new ApiError(201, "请选择收货地址");
            double total = 0;
            for (Line l : lines) total += st.price(l.p, l.k) * l.num;
            total = Store.r2(total);
            Map<String, Object> fees = sendPrice(st, a, true, total);
            int lang = (Integer) fees.get("send_lang"), sendType = r.i("send_type");
            if (sendType == 1 ? (lang != 1 && lang != 3) : (sendType != 2 && sendType != 3) || lang != 1)
                throw new ApiError(201, lang == 3 ? "该地址超出配送范围，请选择自提" : "请选择配送方式");
            double fee = sendType == 1 ? 0 : sendType == 2 ? (Double) fees.get("send_door") - (Double) fees.get("mj_door")
                    : (Double) fees.get("send_floor") - (Double) fees.get("mj_floor");
            Order o = new Order();
            o.id = st.id(); o.uid = u.uid; o.create_date = Store.now(); o.update_date = o.create_date;
            o.order_number = o.create_date.replaceAll("\\D", "") + String.format("%04d", o.id % 10000);
            o.send_type = sendType; o.remark = r.s("remark");
            for (Station x : st.stations) if (x.city_id == a.city_id) o.station_id = x.id;
            o.order_user = a.username; o.order_mobile = a.mobile; o.floor = a.floor; o.elevator = a.elevator;
            o.address = st.addressMap(a).get("xx_address").toString();
            o.total_price = total; o.send_price = Store.r2(fee);
            o.dk_money = r.i("dk_price") == 1 ? Math.min(Store.usable(u), total) : 0;
            o.pay_price = Store.r2(total + fee - o.dk_money);
            for (Line l : lines) {
                OrderItem it = new OrderItem();
                it.id = st.id(); it.product_id = l.p.id; it.spec_id = l.k == null ? 0 : l.k.id; it.num = l.num;
                it.title = l.p.title; it.img = l.p.img; it.spec = st.specText(l.p, l.k); it.price = st.price(l.p, l.k);
                o.items.add(it);
                st.addStock(l.p, l.k, -l.num);
                if (l.cart != null) st.carts.remove(l.cart);
            }
            st.orders.add(o);
            if (o.dk_money > 0) st.spend(u, o.dk_money, "订单余额抵扣", "订单号" + o.order_number);
            if (o.pay_price <= 0) paid(st, o, 3);
            Map<String, Object> reply = ok(o.status == 1 ? "下单成功，请尽快支付" : "下单成功",
                    m("order_id", o.id, "order_number", o.order_number, "pay_price", o.pay_price));
            reply.put("zfend_time", st.payLeft(o));
            reply.put("balance", Store.usable(u));
            reply.put("is_pay", o.status == 1 ? 1 : 0);
            return reply;
        });

        s.on("/Pay/Pay", r -> {
            User u = r.user();
            Order o = st.orderByNumber(u, r.s("order_number"));
            if (o == null) throw new ApiError(201, "订单不存在");
            if (o.status != 1) throw new ApiError(201, o.status == 8 ? "订单已超时关闭" : "订单已支付或已关闭");
            int type = r.i("pay_type");
            if (type == 3) {
                if (Store.usable(u) < o.pay_price) throw new ApiError(201, "当前余额不足");
                st.spend(u, o.pay_price, "订单余额支付", "订单号" + o.order_number);
                paid(st, o, 3);
                return ok("支付成功", null);
            }
            if (type != 1 && type != 2) throw new ApiError(201, "请选择支付方式");
            o.pay_type = type;
            return ok("", payParams(type, o.order_number, o.pay_price, "建材商城订单"));
        });

        s.on("/Myorder/order_list", r -> {
            User u = r.user();
            int type = r.i("type");
            List<Object> l = new ArrayList<>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                Order o = st.orders.get(i);
                if (o.uid != u.uid || o.deleted) continue;
                if (type == 5 ? o.refund_id == 0 : type != 0 && (o.status != type || o.refund_id != 0)) continue;
                l.add(orderRow(st, r, o));
            }
            Map<String, Object> reply = ok("", page(l, r.page()));
            reply.put("balance", Store.usable(u));
            return reply;
        });

        s.on("/Myorder/orderDetails", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            Refund f = lastRefund(st, o);
            Map<String, Object> d = orderRow(st, r, o);
            Station site = null;
            for (Station x : st.stations) if (x.id == o.station_id && o.send_type == 1) site = x;
            d.put("total_price", o.total_price); d.put("dk_money", o.dk_money); d.put("remark", o.remark);
            d.put("pay_time", o.pay_time); d.put("send_time", o.send_time); d.put("update_date", o.update_date);
            d.put("rece_time", o.rece_time); d.put("floor", o.floor); d.put("elevator", o.elevator);
            d.put("order_user", o.order_user); d.put("order_mobile", o.order_mobile); d.put("address", o.address);
            d.put("site", site == null ? null : m("lx_name", site.lx_name, "mobile", site.mobile, "name", site.name, "address", site.address));
            d.put("order_status", f == null || f.apply_type == 1 ? 0 : 1);
            d.put("product_list", d.remove("son_list"));
            d.put("imgarr", AccountApi.imgs(st, r, f == null ? new ArrayList<>() : f.imgs));
            d.put("apply_info", f == null ? null : refundMap(st, r, o, f));
            if (r.i("after_type") == 1 && f != null) d.put("status_info", m("orderStatus", f.status, "msg", REFUND_STATUS[f.status]));
            Map<String, Object> reply = ok("", d);
            reply.put("balance", Store.usable(u));
            reply.put("zfend_time", st.payLeft(o));
            return reply;
        });

        s.on("/Myorder/deleteOrder", r -> { // cancel
            User u = r.user();
            Order o = order(st, u, r);
            if (o.status != 1) throw new ApiError(201, "当前订单不可取消");
            o.status = 7; o.update_date = Store.now();
            st.releaseOrder(o, "订单取消，抵扣余额已退回");
            return ok("订单已取消", null);
        });
        s.on("/Myorder/delOrder", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            if (o.status < 4 || o.refund_id != 0) throw new ApiError(201, "当前订单不可删除");
            o.deleted = true;
            return ok("订单已删除", null);
        });
        s.on("/Myorder/sure_accept", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            if (o.status != 3 || o.refund_id != 0) throw new ApiError(201, "当前订单不可确认收货");
            o.status = 4; o.rece_time = Store.now(); o.update_date = o.rece_time;
            User inviter = st.user(u.inviter);
            double fanli = Store.r2(o.total_price * st.settings.fanli_rate);
            if (inviter != null && fanli > 0) { // the inviter's commission is credited on receipt
                inviter.balance = Store.r2(inviter.balance + fanli);
                st.flow(inviter, 1, "fanli", "邀请返利", u.username + "的订单" + o.order_number, fanli);
            }
            return ok("确认收货成功", null);
        });
        s.on("/Myorder/logistics_info", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            Parcel p = o.wuliu.isEmpty() ? null : o.wuliu.get(0);
            for (Parcel x : o.wuliu) if (x.id == r.i("wuliu_id")) p = x;
            List<Object> traces = new ArrayList<>();
            if (p != null) {
                List<Trace> l = new ArrayList<>(p.traces);
                l.sort((a, b) -> b.AcceptTime.compareTo(a.AcceptTime));
                for (Trace t : l) traces.add(m("AcceptTime", t.AcceptTime, "AcceptStation", t.AcceptStation));
            }
            return ok("", m("wuliu_info", m("Traces", traces)));
        });

        // ---------------- after-sales ----------------
        s.on("/Buyafter/apply_reason", r -> ok("", AccountApi.named(st.refund_reasons)));
        s.on("/Buyafter/kuaidi_list", r -> ok("", AccountApi.named(st.couriers)));
        s.on("/Buyafter/add_apply", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            if (o.status < 2 || o.status > 4 || o.refund_id != 0) throw new ApiError(201, "当前订单不可申请售后");
            String reason = r.s("reason");
            if (reason.matches("\\d+")) for (Named n : st.refund_reasons) if (n.id == r.i("reason")) reason = n.title;
            if (reason.isEmpty()) throw new ApiError(201, "请选择退款原因");
            double max = Store.r2(o.pay_price + o.dk_money);
            double price = r.has("refund_price") ? Store.r2(r.d("refund_price")) : max;
            if (price <= 0 || price > max) throw new ApiError(201, "退款金额不能超过" + max + "元");
            Refund f = new Refund();
            f.id = st.id(); f.order_id = o.id; f.uid = u.uid; f.apply_type = r.i("apply_type") == 2 ? 2 : 1;
            f.reason = reason; f.refund_price = price; f.content = r.s("content"); f.create_time = Store.now();
            f.before_status = o.status;
            for (int id : ids(r.s("imgarr"))) f.imgs.add("" + id);
            st.refunds.add(f);
            o.refund_id = f.id; o.update_date = f.create_time;
            st.message(u.uid, "您的订单" + o.order_number + "已提交退款申请，等待商家处理。", 1, o.id);
            return ok("申请已提交", m("buyafter_id", f.id));
        });
        s.on("/Buyafter/return_refund", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            Refund f = st.refund(r.i("buyafter_id"));
            if (f == null || f.order_id != o.id || o.refund_id != f.id || f.status == 5)
                throw new ApiError(201, "当前售后不可撤销");
            f.close_time = Store.now();
            o.refund_id = 0; o.update_date = f.close_time;
            return ok("已撤销退款申请", null);
        });
        s.on("/Buyafter/add_kuaidi", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            Refund f = st.refund(r.has("buyafter_id") ? r.i("buyafter_id") : o.refund_id);
            if (f == null || f.order_id != o.id || o.refund_id != f.id || f.apply_type != 2 || (f.status != 1 && f.status != 2))
                throw new ApiError(201, "当前售后无需填写快递");
            if (r.s("kuaidi_hao").isEmpty()) throw new ApiError(201, "请填写快递单号");
            for (Named n : st.couriers) if (n.id == r.i("kuaidi_id")) f.kuaidi_title = n.title;
            f.kuaidi_hao = r.s("kuaidi_hao"); f.mail_time = Store.now(); f.status = 4;
            return ok("提交成功", null);
        });

        // ---------------- order reviews ----------------
        s.on("/Comment/add_comment", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            if (o.status != 4 || o.refund_id != 0) throw new ApiError(201, "当前订单不可评价");
            JsonElement info = r.has("arrinfo_android") ? JsonParser.parseString(r.s("arrinfo_android")) : new JsonArray();
            if (!info.isJsonArray() || info.getAsJsonArray().size() == 0) throw new ApiError(201, "请填写评价内容");
            List<ProductComment> added = new ArrayList<>();
            for (JsonElement e : info.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                int itemId = c.has("return_id") ? c.get("return_id").getAsInt() : 0;
                OrderItem it = null;
                for (OrderItem x : o.items) if (x.id == itemId || (itemId == 0 && c.has("product_id") && x.product_id == c.get("product_id").getAsInt())) it = x;
                if (it == null || it.commented) continue;
                String content = c.has("content") ? c.get("content").getAsString().trim() : "";
                if (content.isEmpty()) throw new ApiError(201, "请填写评价内容");
                ProductComment pc = new ProductComment();
                pc.id = st.id(); pc.uid = u.uid; pc.order_id = o.id; pc.item_id = it.id; pc.product_id = it.product_id;
                pc.content = content; pc.spec = c.has("spec") ? c.get("spec").getAsString() : it.spec;
                pc.comment_type = c.has("comment_type") ? Math.max(1, Math.min(3, c.get("comment_type").getAsInt())) : 1;
                pc.imgs.addAll(AccountApi.uploadRefs(c.get("imgarr")));
                pc.hide_name = r.i("hide_name") == 1;
                pc.create_date = Store.now();
                added.add(pc);
                it.commented = true;
            }
            if (added.isEmpty()) throw new ApiError(201, "订单商品已评价");
            st.product_comments.addAll(added);
            boolean all = true;
            for (OrderItem it : o.items) all &= it.commented;
            if (all) { o.status = 5; o.update_date = Store.now(); }
            return ok("评价成功", null);
        });
        s.on("/Comment/comment_list", r -> {
            User u = r.user();
            Order o = order(st, u, r);
            List<Object> l = new ArrayList<>();
            for (ProductComment c : st.product_comments) {
                if (c.order_id != o.id) continue;
                OrderItem it = null;
                for (OrderItem x : o.items) if (x.id == c.item_id) it = x;
                List<Object> imgs = new ArrayList<>();
                for (String img : c.imgs) imgs.add(m("imgurl", st.url(r, img)));
                l.add(m("id", c.id, "product_id", c.product_id, "productInfo", it == null ? null
                                : m("info_json_android", m("imgurl", st.url(r, it.img), "title", it.title), "new_price", it.price, "num", it.num),
                        "spec", c.spec, "is_show", c.is_show, "comment_type", c.comment_type, "content", c.content,
                        "create_date", c.create_date, "imgarr", imgs));
            }
            return ok("", m("list", l));
        });
        s.on("/comment/delmy_comment", r -> {
            User u = r.user();
            for (ProductComment c : st.product_comments)
                if (c.id == r.i("comment_id") && c.uid == u.uid) { c.is_show = 0; return ok("评价已删除", null); }
            throw new ApiError(201, "评价不存在");
        });
    }

    // ---------------------------------------------------------------- helpers

    static Order order(Store st, User u, Req r) {
        Order o = st.order(u, r.i("order_id"));
        if (o == null) throw new ApiError(201, "订单不存在");
        return o;
    }

    static Address defaultAddress(Store st, User u) {
        Address first = null;
        for (Address a : st.addresses) {
            if (a.uid != u.uid) continue;
            if (a.is_default == 1) return a;
            if (first == null) first = a;
        }
        return first;
    }

    static List<Line> lines(Store st, Req r, User u, int errCode) {
        List<Line> lines = new ArrayList<>();
        if (r.i("enter_type") == 2) {
            for (int id : ids(r.s("car_id")))
                for (CartItem c : st.carts)
                    if (c.id == id && c.uid == u.uid) {
                        Line l = new Line();
                        l.p = st.product(c.product_id); l.num = c.num; l.cart = c;
                        if (l.p != null) l.k = st.sku(l.p, c.spec_id);
                        lines.add(l);
                    }
            if (lines.isEmpty()) throw new ApiError(errCode, "请选择要结算的商品");
        } else {
            Line l = new Line();
            l.p = st.product(r.i("product_id")); l.num = r.i("num");
            if (l.p != null && !st.validSpec(l.p, r.i("spec_id"))) throw new ApiError(errCode, "请选择商品规格");
            if (l.p != null) l.k = st.sku(l.p, r.i("spec_id"));
            if (l.num < 1) throw new ApiError(errCode, "请选择购买数量");
            lines.add(l);
        }
        for (Line l : lines) {
            if (l.p == null || l.p.off) throw new ApiError(errCode, "商品已下架，请重新选择");
            if (l.num > st.stock(l.p, l.k)) throw new ApiError(errCode, "「" + l.p.title + "」库存不足");
        }
        return lines;
    }

    /** Delivery for an address: send_lang -1 not found, 0 none, 1 ok, 2 no station in the city, 3 pickup only. */
    static Map<String, Object> sendPrice(Store st, Address a, boolean asked, double total) {
        int lang = a == null ? (asked ? -1 : 0) : 2;
        Station station = null;
        if (a != null)
            for (Station x : st.stations)
                if (x.city_id == a.city_id) { station = x; lang = x.county_ids.contains(a.county_id) ? 1 : 3; }
        double door = 0, floor = 0, mj = 0;
        if (station != null) {
            int f = a.floor.matches("\\d+") ? Integer.parseInt(a.floor) : 1;
            door = station.send_door;
            floor = station.send_door + station.floor_base + (a.elevator == 1 ? 0 : station.floor_per * Math.max(0, f - 1));
            mj = total >= station.free_amount ? station.send_door : 0;
        }
        return m("send_lang", lang, "send_door", door, "mj_door", mj, "send_floor", floor, "mj_floor", mj);
    }

    static void paid(Store st, Order o, int payType) {
        o.status = 2; o.pay_type = payType; o.pay_time = Store.now(); o.update_date = o.pay_time;
        for (OrderItem it : o.items) {
            Product p = st.product(it.product_id);
            if (p != null) p.sale_num += it.num;
        }
        st.message(o.uid, "您的订单" + o.order_number + "已支付成功，等待商家发货。", 0, o.id);
    }

    static Refund lastRefund(Store st, Order o) {
        Refund f = null;
        for (Refund x : st.refunds) if (x.order_id == o.id) f = x;
        return f;
    }

    static Map<String, Object> orderRow(Store st, Req r, Order o) {
        Refund f = o.refund_id == 0 ? null : st.refund(o.refund_id);
        List<Object> items = new ArrayList<>(), parcels = new ArrayList<>();
        for (OrderItem it : o.items)
            items.add(m("id", it.id, "order_id", o.id, "product_id", it.product_id,
                    "info_json", m("imgurl", st.url(r, it.img), "title", it.title, "spec", it.spec, "new_price", it.price,
                            "total_num", it.num)));
        for (Parcel p : o.wuliu)
            parcels.add(m("id", p.id, "order_id", o.id, "logistics_title", p.logistics_title, "wuliu_number", p.wuliu_number));
        return m("id", o.id, "uid", o.uid, "order_number", o.order_number, "create_date", o.create_date,
                "pay_price", o.pay_price, "coupon_price", 0.0, "send_price", o.send_price, "total_price", o.total_price,
                "zfend_time", st.payLeft(o), "after_status", f == null ? 0 : f.status, "send_type", o.send_type,
                "status_info", f == null ? m("orderStatus", o.status, "msg", STATUS[o.status])
                        : m("orderStatus", f.status, "msg", REFUND_STATUS[f.status]),
                "wuliu", parcels, "son_list", items);
    }

    static Map<String, Object> refundMap(Store st, Req r, Order o, Refund f) {
        long left = f.status != 2 ? 0 // goods must be sent back within 7 days once the shop agrees
                : Math.max(0, (Store.ms(f.create_time) + 7 * 86400000L - System.currentTimeMillis()) / 1000);
        List<Object> imgs = AccountApi.imgs(st, r, f.imgs);
        return m("id", f.id, "order_number", o.order_number, "create_time", f.create_time, "close_time", f.close_time,
                "mail_time", f.mail_time, "rece_time", f.rece_time, "apply_type", f.apply_type, "reason", f.reason,
                "refund_price", f.refund_price, "content", f.content, "kuaidi_hao", f.kuaidi_hao.isEmpty() ? null : f.kuaidi_hao,
                "order_jh_out_time", left, "imgarr", imgs, "status", f.status);
    }

    /**
     * What the payment SDKs are handed: an Alipay order string (pay_type 1) or WeChat prepay parameters
     * (pay_type 2; the Alipay string goes unsigned, as the PayTask stand-in ignores it). No payment provider
     * is reachable here, so the order stays unpaid.
     */
    static Object payParams(int payType, String orderNumber, double amount, String subject) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        if (payType == 2) {
            Map<String, Object> p = new TreeMap<>();
            p.put("appid", "wx0000000000000000");
            p.put("mch_id", "1900000000");
            p.put("prepay_id", "wx" + ts + ShopServer.randomHex(10));
            p.put("nonce_str", ShopServer.randomHex(16));
            p.put("timestamp", ts);
            p.put("out_trade_no", orderNumber);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            p.put("sign", md5(sb.toString()).toUpperCase());
            return p;
        }
        String biz = ShopServer.GSON.toJson(m("out_trade_no", orderNumber, "total_amount", String.format("%.2f", amount),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
        return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(Store.now(), "UTF-8") + "&version=1.0";
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
