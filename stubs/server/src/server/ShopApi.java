// Stand-in for the shop's server (the real one is not available here): the home page, categories and
// brands, product lists and details, product reviews, collections, footprints and the cart.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.*;

import static server.ShopServer.ids;
import static server.ShopServer.m;
import static server.ShopServer.ok;
import static server.ShopServer.page;

/**
 * Registers the catalogue handlers: the home page, category and brand lists, filtered and sorted
 * product lists, and product details with spec options and the newest reviews. It also registers
 * per-user collections, footprints and the cart, all kept in the shared Store lists. The product
 * list runs filter twice, once with the brand filter to build the page and once without it. That
 * way the brand choices still offer every brand that the other filters match.
 */
class ShopApi {

    static void register(ShopServer s) {
        Store st = s.store;

        s.on("/Product/index", r -> {
            User u = r.optUser();
            List<Object> top = new ArrayList<>(), nav = new ArrayList<>(), discount = new ArrayList<>();
            for (Category c : st.categories) {
                if (c.pid != 0) continue;
                top.add(brand(st, r, c.id, c.title, c.img));
                if (c.nav) nav.add(brand(st, r, c.id, c.title, c.img));
            }
            List<Product> hot = new ArrayList<>();
            for (Product p : st.products) {
                if (p.off) continue;
                if (p.labels.contains(7)) discount.add(st.productCard(r, p));
                if (p.hot || p.labels.contains(9)) hot.add(p);
            }
            hot.sort((a, b) -> b.sale_num - a.sale_num);
            List<Object> hotCards = new ArrayList<>();
            if (r.has("page") && r.page() == 1) // the newer home mixes ad cards into the first page
                for (Banner b : st.bannerList("ad"))
                    hotCards.add(m("id", b.id, "title", "", "imgurl", st.url(r, b.img), "new_price", 0.0, "old_price", 0.0,
                            "sale_num", 0, "is_ad", 1));
            for (Product p : page(hot, r.page())) hotCards.add(st.productCard(r, p));
            Banner npa = st.banner("new_product_ad");
            return ok("", m("topnav", top, "banner", st.bannerMaps(r, st.bannerList("banner")), "navigation", nav,
                    "navigation_self", nav, "type_ad", st.bannerMap(r, st.banner("type_ad")),
                    "msg_num", u == null ? 0 : st.unread(u), "zhekou_list", discount, "hot_flag", hotCards,
                    "rechange_bot_ad", st.bannerMaps(r, st.bannerList("rechange_bot_ad")),
                    "chongzhi_ad", st.bannerMap(r, st.banner("chongzhi_ad")),
                    "new_product_ad", npa == null ? null : m("img", st.url(r, npa.img), "jump", new String[]{"1", "2", "3"},
                            "ad_list", st.bannerMaps(r, st.bannerList("new_product_ad")))));
        });

        s.on("/product/product", r -> {
            List<Product> all = filter(st, r, true);
            List<Object> cards = new ArrayList<>();
            for (Product p : page(all, r.page())) cards.add(st.productCard(r, p));
            // filter choices: sub-categories of the chosen type, brands and labels of what matches
            List<Object> types = new ArrayList<>(), brands = new ArrayList<>(), labels = new ArrayList<>();
            int typeId = Math.max(0, r.i("typeid"));
            for (Category c : st.categories) if (c.pid == typeId) types.add(brand(st, r, c.id, c.title, c.img));
            List<Product> unbranded = filter(st, r, false);
            for (Brand b : st.brands)
                for (Product p : unbranded) if (p.brand_id == b.id) { brands.add(brand(st, r, b.id, b.title, b.img)); break; }
            for (Named n : st.labels) labels.add(m("id", n.id, "title", n.title, "imgurl", ""));
            return ok("", m("product_list", cards, "typelist", types, "brand", brands, "lable", labels,
                    "ad", r.has("flag") ? st.bannerMap(r, st.banner("sales_ad_" + r.i("flag"))) : null));
        });

        s.on("/product/productType", r -> {
            int pid = Math.max(0, r.i("pid"));
            int brandId = r.i("brand_id");
            List<Object> cats = new ArrayList<>(), brands = new ArrayList<>();
            for (Category c : st.categories) {
                if (c.pid != pid) continue;
                if (brandId > 0) {
                    boolean any = false;
                    for (Product p : st.products) if (p.brand_id == brandId && st.inCategory(p.type_id, c.id)) any = true;
                    if (!any) continue;
                }
                cats.add(brand(st, r, c.id, c.title, c.img));
            }
            for (Brand b : st.brands)
                for (Product p : st.products)
                    if (p.brand_id == b.id && (pid == 0 || st.inCategory(p.type_id, pid))) {
                        brands.add(brand(st, r, b.id, b.title, b.img));
                        break;
                    }
            return m("code", 200, "msg", "", "data", cats, "brand", brands);
        });

        s.on("/Appindex/type_name", r -> ok("", st.settings.type_names));

        s.on("/product/product_details", r -> {
            User u = r.optUser();
            Product p = st.product(r.i("product_id"));
            if (p == null || p.off) throw new ApiError(201, "商品不存在或已下架");
            boolean collected = false;
            if (u != null) { // viewing adds a footprint (one per product, latest first)
                st.foots.removeIf(f -> f.uid == u.uid && f.product_id == p.id);
                Foot f = new Foot();
                f.id = st.id(); f.uid = u.uid; f.product_id = p.id; f.time = Store.now();
                st.foots.add(f);
                for (Collect c : st.collects) if (c.uid == u.uid && c.product_id == p.id) collected = true;
            }
            List<Object> imgs = new ArrayList<>(), sites = new ArrayList<>(), acts = new ArrayList<>(), groups = new ArrayList<>();
            for (String img : p.imgs) imgs.add(m("imgurl", st.url(r, img)));
            for (Station x : st.stations)
                if (r.s("city_code").isEmpty() || r.s("city_code").equals(x.city_code))
                    sites.add(m("val", x.radius, "address", x.address, "name", x.name));
            for (Act a : p.act) acts.add(m("title", a.title, "content", a.content));
            for (Group g : p.groups) {
                List<Object> options = new ArrayList<>();
                for (Opt o : g.options) {
                    List<Object> specs = new ArrayList<>();
                    int stock = 0;
                    for (Sku k : p.skus) {
                        if (!k.opts.contains(o.id)) continue;
                        int other = o.id;
                        for (int x : k.opts) if (x != o.id) other = x;
                        specs.add(m("id", other, "spec_id", k.id, "stock", k.stock, "new_price", k.price));
                        stock += k.stock;
                    }
                    options.add(m("id", o.id, "gg_type", g.title, "gg_title", o.title, "stock", stock, "specList", specs));
                }
                groups.add(m("title", g.title, "list", options));
            }
            List<ProductComment> comments = productComments(st, p.id);
            List<Object> firstComments = new ArrayList<>();
            for (ProductComment c : comments.subList(0, Math.min(2, comments.size()))) firstComments.add(productComment(st, r, c));
            Map<String, Object> details = m("id", p.id, "title", p.title, "imgurl", st.url(r, p.img),
                    "new_price", p.new_price, "old_price", p.old_price, "sale_num", p.sale_num, "stock", st.totalStock(p),
                    "postage", p.postage, "danwei", p.danwei, "content", p.content, "imgarr", imgs, "site", sites,
                    "act", acts, "son_list", groups);
            return ok("", m("details", details, "comment", m("count", comments.size(), "comment_list", firstComments),
                    "is_collect", collected ? 1 : 0));
        });

        s.on("/product/comment_list", r -> {
            List<Object> l = new ArrayList<>();
            for (ProductComment c : productComments(st, r.i("product_id"))) l.add(productComment(st, r, c));
            return ok("", m("list", r.has("page") ? page(l, r.page()) : l));
        });

        s.on("/product/collect", r -> {
            User u = r.user();
            int pid = r.has("return_id") ? r.i("return_id") : r.i("product_id");
            if (st.product(pid) == null) throw new ApiError(201, "商品不存在");
            if (st.collects.removeIf(c -> c.uid == u.uid && c.product_id == pid)) return ok("已取消收藏", m("is_collect", 0));
            Collect c = new Collect();
            c.uid = u.uid; c.product_id = pid; c.time = Store.now();
            st.collects.add(c);
            return ok("收藏成功", m("is_collect", 1));
        });
        s.on("/Product/del_collect", r -> {
            User u = r.user();
            if (r.i("collect_all") == 1) st.collects.removeIf(c -> c.uid == u.uid);
            else {
                List<Integer> pids = ids(r.has("return_id") ? r.s("return_id") : r.s("product_id"));
                st.collects.removeIf(c -> c.uid == u.uid && pids.contains(c.product_id));
            }
            return ok("已取消收藏", null);
        });
        s.on("/Product/collect_list", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (int i = st.collects.size() - 1; i >= 0; i--) {
                Collect c = st.collects.get(i);
                Product p = st.product(c.product_id);
                if (c.uid == u.uid && p != null) l.add(st.productCard(r, p));
            }
            return ok("", page(l, r.page()));
        });

        s.on("/product/foot_list", r -> {
            User u = r.user();
            List<Foot> mine = new ArrayList<>();
            for (Foot f : st.foots) if (f.uid == u.uid && st.product(f.product_id) != null) mine.add(f);
            mine.sort((a, b) -> b.time.compareTo(a.time));
            List<Object> groups = new ArrayList<>();
            Map<String, Object> last = null;
            for (Foot f : page(mine, r.page())) {
                String day = f.time.substring(0, 10);
                if (last == null || !day.equals(last.get("add_date"))) groups.add(last = m("add_date", day, "son_list", new ArrayList<>()));
                Map<String, Object> card = st.productCard(r, st.product(f.product_id));
                card.put("foot_id", f.id);
                AccountApi.listOf(last.get("son_list")).add(card);
            }
            return ok("", groups);
        });
        s.on("/product/del_foot", r -> {
            User u = r.user();
            List<Integer> fids = ids(r.s("foot_id"));
            st.foots.removeIf(f -> f.uid == u.uid && (r.i("foot_all") == 1 || fids.contains(f.id)));
            return ok("删除成功", null);
        });

        // ---------------- cart ----------------
        s.on("/Car/add_car", r -> {
            User u = r.user();
            Product p = st.product(r.i("product_id"));
            if (p == null || p.off) throw new ApiError(201, "商品不存在或已下架");
            int specId = r.i("spec_id");
            if (!st.validSpec(p, specId)) throw new ApiError(201, "请选择商品规格");
            int num = r.i("num");
            CartItem item = null;
            for (CartItem c : st.carts) if (c.uid == u.uid && c.product_id == p.id && c.spec_id == specId) item = c;
            if (num <= 0) {
                if (item != null) st.carts.remove(item);
                return ok("已移出购物车", null);
            }
            if (num > st.stock(p, st.sku(p, specId))) throw new ApiError(201, "库存不足");
            boolean isNew = item == null;
            if (isNew) {
                item = new CartItem();
                item.id = st.id(); item.uid = u.uid; item.product_id = p.id; item.spec_id = specId; item.time = Store.now();
                st.carts.add(item);
            }
            item.num = num;
            return ok(isNew ? "加入购物车成功" : "修改成功", m("car_id", item.id));
        });
        s.on("/Car/delete_car", r -> {
            User u = r.user();
            List<Integer> cids = ids(r.s("car_id"));
            st.carts.removeIf(c -> c.uid == u.uid && cids.contains(c.id));
            return ok("删除成功", null);
        });
        s.on("/Car/car_list", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (int i = st.carts.size() - 1; i >= 0; i--) {
                CartItem c = st.carts.get(i);
                Product p = st.product(c.product_id);
                if (c.uid != u.uid || p == null) continue;
                Sku k = st.sku(p, c.spec_id);
                double price = st.price(p, k);
                l.add(m("car_id", c.id, "product_id", p.id, "spec_id", c.spec_id, "num", c.num,
                        "stock", p.off ? 0 : st.stock(p, k), "total_price", Store.r2(price * c.num), "imgurl", st.url(r, p.img),
                        "title", p.title, "spec", st.specText(p, k), "new_price", price));
            }
            return ok("", m("product_list", l));
        });
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> brand(Store st, Req r, int id, String title, String img) {
        return m("id", id, "title", title, "imgurl", st.url(r, img));
    }

    /** Products matching the list filters; withBrand=false leaves out the brand filter (to offer brand choices). */
    static List<Product> filter(Store st, Req r, boolean withBrand) {
        int typeId = r.i("typeid"), adId = r.i("ad_pid"), flag = r.i("flag"), sort = r.i("sort");
        List<Integer> bids = ids(r.s("bid")), labels = ids(r.has("label") ? r.s("label") : r.s("lable"));
        Banner ad = null;
        for (Banner b : st.banners) if (adId > 0 && b.id == adId) ad = b;
        String kw = r.s("keywords").toLowerCase();
        List<Product> l = new ArrayList<>();
        for (Product p : st.products) {
            if (p.off || (typeId > 0 && !st.inCategory(p.type_id, typeId))) continue;
            if (adId > 0 && (ad == null || !ad.product_ids.contains(p.id))) continue;
            if (withBrand && !bids.isEmpty() && !bids.contains(p.brand_id)) continue;
            if (!labels.isEmpty() && java.util.Collections.disjoint(labels, p.labels)) continue;
            if (flag == 3 && !(p.value || p.old_price > p.new_price)) continue;
            if (!kw.isEmpty() && !matches(st, p, kw)) continue;
            l.add(p);
        }
        Comparator<Product> c = null;
        if (sort == 1) c = Comparator.comparingDouble(p -> p.new_price);
        else if (sort == 2) c = (a, b) -> Double.compare(b.new_price, a.new_price);
        else if (sort == 3) c = (a, b) -> b.sale_num - a.sale_num;
        else if (sort == 5) c = Comparator.comparingInt(p -> p.sale_num);
        else if (flag == 2) c = (a, b) -> b.create_date.compareTo(a.create_date);
        else if (flag == 3) c = Comparator.comparingDouble(p -> p.old_price > 0 ? p.new_price / p.old_price : 1);
        if (c != null) l.sort(c);
        return l;
    }

    static boolean matches(Store st, Product p, String kw) {
        if (p.title.toLowerCase().contains(kw)) return true;
        for (Brand b : st.brands) if (b.id == p.brand_id && b.title.toLowerCase().contains(kw)) return true;
        for (Category c : st.categories) if (c.title.toLowerCase().contains(kw) && st.inCategory(p.type_id, c.id)) return true;
        return false;
    }

    static List<ProductComment> productComments(Store st, int productId) {
        List<ProductComment> l = new ArrayList<>();
        for (ProductComment c : st.product_comments) if (c.product_id == productId && c.is_show == 1) l.add(c);
        l.sort((a, b) -> b.create_date.compareTo(a.create_date));
        return l;
    }

    static Map<String, Object> productComment(Store st, Req r, ProductComment c) {
        User u = st.user(c.uid);
        List<Object> imgs = new ArrayList<>();
        for (String img : c.imgs) imgs.add(m("imgurl", st.url(r, img)));
        String name = u == null ? "已注销用户" : c.hide_name ? u.username.substring(0, 1) + "***" : u.username;
        return m("id", c.id, "head_img", u == null ? "" : st.url(r, u.head_img), "username", name,
                "create_date_b", c.create_date, "content", c.content, "spec", c.spec, "comment_type", c.comment_type,
                "imgarr", imgs);
    }
}
