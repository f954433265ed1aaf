// Stand-in for the shop's server (the real one is not available here): accounts and SMS codes, the member
// centre, invitations, company applications, coupons, addresses, the wallet, recharges and uploads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ShopServer.ApiError;
import server.ShopServer.Req;
import server.Store.*;

import static server.ShopServer.ids;
import static server.ShopServer.m;
import static server.ShopServer.ok;
import static server.ShopServer.page;

class AccountApi {

    static void register(ShopServer s) {
        Store st = s.store;

        // ---------------- app start ----------------
        s.on("/appindex/check_version", r -> ok("", m("vsersion_code", st.settings.version_code,
                "content", st.settings.version_content, "file", st.settings.version_file,
                "is_gengxin", st.settings.version_force)));
        s.on("/appindex/start_img", r -> ok("", m("url", st.url(r, st.settings.start_img), // a generated image
                "width", ShopServer.IMAGE_SIZE, "height", ShopServer.IMAGE_SIZE)));
        s.on("/Account/auth_info", r -> {
            int t = r.i("type");
            String title = t == 2 ? "隐私政策" : t == 3 ? "服务协议" : "用户协议";
            String content = t == 2 ? st.settings.privacy : t == 3 ? st.settings.service : st.settings.agreement;
            return ok("", m("title", title, "content", content));
        });
        s.on("/account/hot_keywords", r -> {
            List<Object> l = new ArrayList<>();
            List<String> words = r.i("type") == 2 ? st.settings.hot_forum : st.settings.hot_shop;
            for (int i = 0; i < words.size(); i++) l.add(m("id", i + 1, "title", words.get(i), "imgurl", ""));
            return ok("", l);
        });
        s.on("/Upload/upload", r -> { Upload up = s.saveUpload(r); return ok("上传成功", m("id", up.id, "url", st.url(r, "" + up.id))); });
        s.on("/Upload/upload_file", r -> { Upload up = s.saveUpload(r); return ok("上传成功", m("id", up.id, "url", st.url(r, "" + up.id))); });

        // ---------------- SMS code, login, registration ----------------
        s.on("/Account/yzm", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) throw new ApiError(201, "请输入正确的手机号");
            if (r.i("type") == 3 && st.userByMobile(mobile) == null) throw new ApiError(201, "该手机号未注册");
            Sms sms = new Sms();
            sms.code = String.valueOf(100000 + ShopServer.RANDOM.nextInt(900000));
            sms.type = r.i("type");
            sms.expires = System.currentTimeMillis() + 5 * 60000L;
            st.sms.put(mobile, sms);
            System.out.println("[SMS] mobile " + mobile + " code " + sms.code);
            return ok("验证码已发送", null);
        });
        s.on("/Account/yzm_login", r -> {
            String mobile = r.s("mobile");
            checkCode(st, mobile, r.s("yzm"));
            User u = st.userByMobile(mobile);
            if (u == null) return m("code", 202, "msg", "请完善注册信息", "data", null);
            if (u.status == 1) return m("code", 204, "msg", "您的注册信息正在审核中", "data", m("uid", u.uid));
            if (u.status == 2) return m("code", 203, "msg", "账号已被禁用", "data", null);
            bindOpenid(st, u, r);
            return ok("登录成功", login(st, r, u));
        });
        s.on("/Account/login", r -> {
            User u = st.userByMobile(r.s("mobile"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.s("password")))
                throw new ApiError(201, "手机号或密码错误");
            if (u.status == 1) return m("code", 204, "msg", "您的注册信息正在审核中", "data", m("uid", u.uid));
            if (u.status == 2) throw new ApiError(201, "账号已被禁用");
            return ok("登录成功", login(st, r, u));
        });
        s.on("/Account/three_login", r -> {
            String key = openKey(r.i("three_type"));
            User u = st.userByOpenid(key, r.s(key));
            if (r.s(key).isEmpty()) throw new ApiError(201, "授权信息有误");
            if (u == null) return m("code", 202, "msg", "请绑定手机号", "data", null);
            if (u.status != 0) return m("code", 203, "msg", u.status == 1 ? "您的注册信息正在审核中" : "账号已被禁用", "data", null);
            return ok("登录成功", login(st, r, u));
        });
        s.on("/Account/register", r -> {
            String mobile = r.s("mobile");
            Long until = st.verified.get(mobile);
            if (until == null || until < System.currentTimeMillis()) throw new ApiError(201, "请先获取并验证短信验证码");
            int type = r.i("reg_type");
            User u = st.userByMobile(mobile);
            if (u != null && !(type == 2 && u.status == 1 && u.uid == r.i("id"))) throw new ApiError(201, "该手机号已注册");
            User inviter = null;
            if (type == 1) {
                inviter = st.userByCode(r.s("invit_code"));
                if (inviter == null) throw new ApiError(201, "邀请码不存在");
            } else if (r.s("store_name").isEmpty() || r.s("store_address").isEmpty() || r.s("name").isEmpty()) {
                throw new ApiError(201, "请填写完整的店铺信息");
            }
            if (u == null) {
                u = new User();
                u.uid = st.id();
                u.mobile = mobile;
                u.invit_code = ShopServer.randomCode(6);
                u.invit_time = Store.fmt(System.currentTimeMillis() + st.settings.invit_days * 86400000L);
                u.reg_time = Store.now();
                u.username = r.has("nickname") ? r.s("nickname") : "用户" + mobile.substring(7);
                st.users.add(u);
            }
            if (inviter != null) { u.inviter = inviter.uid; u.status = 0; }
            else {
                u.status = 1;
                u.store_name = r.s("store_name"); u.store_address = r.s("store_address"); u.name = r.s("name");
                u.business = r.s("business");
            }
            for (String key : new String[]{"wx_openid", "qq_openid", "wb_openid"}) bindOpenid(st, u, r, key);
            st.verified.remove(mobile);
            return ok(type == 1 ? "注册成功" : "提交成功，请等待审核", login(st, r, u));
        });
        s.on("/Account/forgetPass", r -> {
            String mobile = r.s("mobile");
            User u = st.userByMobile(mobile);
            Long until = st.verified.get(mobile);
            if (u == null) throw new ApiError(201, "该手机号未注册");
            if (until == null || until < System.currentTimeMillis()) throw new ApiError(201, "请先验证手机号");
            if (r.s("password").length() < 6) throw new ApiError(201, "密码至少6位");
            if (!r.s("password").equals(r.s("re_password"))) throw new ApiError(201, "两次输入的密码不一致");
            u.password = r.s("password");
            st.verified.remove(mobile);
            return ok("密码设置成功", null);
        });

        // ---------------- member centre ----------------
        s.on("/Member/index", r -> {
            User u = r.user();
            int[] n = new int[6];
            for (Order o : st.orders) {
                if (o.uid != u.uid || o.deleted) continue;
                if (o.refund_id != 0) n[5]++;
                else if (o.status >= 1 && o.status <= 4) n[o.status]++;
            }
            return ok("", m("dzf_num", n[1], "dfh_num", n[2], "dsh_num", n[3], "dpj_num", n[4], "shz_num", n[5],
                    "unread_msg_num", st.unread(u), "userinfo", st.userInfo(r, u),
                    "yqm_rule_desc", st.settings.yqm_rule_desc, "withdrawal_remark", st.settings.withdrawal_remark,
                    "wallet_remark", st.settings.wallet_remark, "chongzhi_ad", st.bannerMap(r, st.banner("chongzhi_ad"))));
        });
        s.on("/Member/logoff", r -> {
            User u = r.user();
            if (!Integer.valueOf(1).equals(st.userInfo(r, u).get("is_logoff")))
                throw new ApiError(201, "账户还有余额或未完成的订单，暂不能注销");
            u.deleted = true;
            u.token = "";
            return ok("账号已注销", null);
        });
        s.on("/Member/edit_user", r -> {
            User u = r.user();
            if (r.has("username")) u.username = r.s("username");
            if (r.has("head_img")) u.head_img = r.s("head_img");
            if (r.has("sex")) u.sex = r.s("sex");
            if (r.has("city")) u.city = r.s("city");
            if (r.has("county")) u.county = r.s("county");
            bindOpenid(st, u, r, "wx_openid");
            return ok("修改成功", st.userInfo(r, u));
        });
        s.on("/member/editone_mobile", r -> {
            User u = r.user();
            if (!u.mobile.equals(r.s("old_mobile"))) throw new ApiError(201, "手机号与当前账号不一致");
            checkCode(st, u.mobile, r.s("yzm"));
            return ok("验证成功", null);
        });
        s.on("/Member/edit_mobile", r -> {
            User u = r.user();
            Long until = st.verified.get(u.mobile);
            if (until == null || until < System.currentTimeMillis()) throw new ApiError(201, "请先验证原手机号");
            String mobile = r.s("mobile");
            if (st.userByMobile(mobile) != null) throw new ApiError(201, "该手机号已被使用");
            checkCode(st, mobile, r.s("yzm"));
            st.verified.remove(u.mobile);
            u.mobile = mobile;
            return ok("手机号修改成功", st.userInfo(r, u));
        });
        s.on("/Member/jiebang_wechat", r -> {
            User u = r.user();
            int dx = r.i("dx_type");
            String key = openKey(dx);
            if (r.i("type") == 1) {
                setOpenid(u, key, "");
                return ok("解绑成功", null);
            }
            String v = dx == 1 ? (r.has("app_wxopenid") ? r.s("app_wxopenid") : r.s("wx_openid")) : r.s(key);
            if (v.isEmpty()) throw new ApiError(201, "授权信息有误");
            User other = st.userByOpenid(key, v);
            if (other != null && other != u) throw new ApiError(201, "该账号已绑定其他用户");
            setOpenid(u, key, v);
            if (dx == 1) u.unionid = r.s("unionid");
            return ok("绑定成功", null);
        });

        // ---------------- feedback ----------------
        s.on("/Member/fankui_type", r -> ok("", named(st.feedback_types)));
        s.on("/Member/fankui_add", r -> {
            User u = r.user();
            if (r.s("content").isEmpty()) throw new ApiError(201, "请填写反馈内容");
            Feedback f = new Feedback();
            f.id = st.id(); f.uid = u.uid; f.type_id = r.i("type_id") == 0 ? r.i("type") : r.i("type_id");
            f.content = r.s("content"); f.create_date = Store.now();
            for (int id : ids(r.s("imgarr"))) f.imgs.add("" + id);
            st.feedbacks.add(f);
            return ok("提交成功，感谢您的反馈", null);
        });
        s.on("/Member/fankui_list", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (int i = st.feedbacks.size() - 1; i >= 0; i--) {
                Feedback f = st.feedbacks.get(i);
                if (f.uid != u.uid) continue;
                String type = "";
                for (Named n : st.feedback_types) if (n.id == f.type_id) type = n.title;
                l.add(m("id", f.id, "type_name", type, "create_date", f.create_date, "content", f.content,
                        "is_deal", f.is_deal, "deal_content", f.deal_content, "imgarr_url", imgs(st, r, f.imgs)));
            }
            return ok("", page(l, r.page()));
        });

        // ---------------- invitations ----------------
        s.on("/Member/myCustmer", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (User c : st.users)
                if (c.inviter == u.uid && !c.deleted)
                    l.add(m("id", c.uid, "head_icon_url", st.url(r, c.head_img), "username", c.username, "reg_time", c.reg_time));
            return ok("", l);
        });
        s.on("/Member/myCustmerOrder", r -> {
            User u = r.user();
            int type = r.i("type");
            String from = r.s("start_time"), to = r.s("end_time");
            double total = 0, pending = 0;
            List<Object> l = new ArrayList<>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                Order o = st.orders.get(i);
                User c = st.user(o.uid);
                if (c == null || c.inviter != u.uid || o.status < 2 || o.status > 5) continue;
                boolean credited = o.status >= 4;
                if ((type == 2 && !credited) || (type == 1 && credited)) continue;
                String day = o.create_date.substring(0, 10);
                if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
                double fanli = Store.r2(o.total_price * st.settings.fanli_rate);
                total += fanli;
                if (!credited) pending += fanli;
                l.add(m("head_icon_url", st.url(r, c.head_img), "username", c.username, "create_date", o.create_date,
                        "total_price", o.total_price, "income", fanli, "fanli_price", fanli,
                        "description", "订单" + o.order_number + (credited ? "（已到账）" : "（待确认收货）")));
            }
            return ok("", m("total_price", Store.r2(total), "wdz_price", Store.r2(pending), "balance", u.balance, "list", l));
        });
        s.on("/member/invent_user", r -> {
            User u = r.user();
            User c = st.userByCode(r.s("invit_code"));
            if (c == null) throw new ApiError(201, "邀请码不存在");
            if (c == u) throw new ApiError(201, "不能绑定自己的邀请码");
            return ok("", m("id", c.uid, "head_icon_url", st.url(r, c.head_img), "username", c.username, "mobile", c.mobile));
        });
        s.on("/member/bang_visit_user", r -> {
            User u = r.user();
            if (u.inviter != 0) {
                User c = st.user(u.inviter);
                throw new ApiError(201, "您已绑定邀请人" + (c == null ? "" : "：" + c.username));
            }
            User c = st.userByCode(r.s("invit_code"));
            if (c == null && r.i("visit_uid") > 0) c = st.user(r.i("visit_uid"));
            if (c == null) return m("code", 400, "msg", "邀请码不存在", "data", null);
            if (c == u || c.inviter == u.uid) return m("code", 400, "msg", c == u ? "不能绑定自己" : "不能绑定自己邀请的用户", "data", null);
            u.inviter = c.uid;
            return ok("绑定成功", null);
        });

        // ---------------- company ----------------
        s.on("/Member/bind_company", r -> {
            User u = r.user();
            if (r.s("name").isEmpty() || r.s("icon").isEmpty()) throw new ApiError(201, "请填写企业名称并上传营业执照");
            if (u.company_status == 1) throw new ApiError(201, "企业认证已通过");
            u.company_name = r.s("name"); u.company_img = r.s("icon"); u.company_status = 2; u.company_reason = "";
            return ok("提交成功，请等待审核", null);
        });
        s.on("/Member/get_user_company", r -> {
            User u = r.user();
            return ok("", m("status", u.company_status, "content", u.company_reason, "name", u.company_name,
                    "img", st.url(r, u.company_img)));
        });

        // ---------------- coupons ----------------
        s.on("/Coupon/coupon_list", r -> {
            User u = r.optUser();
            List<Object> l = new ArrayList<>();
            for (Coupon c : st.coupons) {
                if (c.end_time.compareTo(Store.now().substring(0, 10)) < 0) continue;
                String got = "";
                if (u != null) for (UserCoupon uc : st.user_coupons) if (uc.uid == u.uid && uc.coupon_id == c.id) got = uc.get_time;
                l.add(coupon(c, got));
            }
            return ok("", l);
        });
        s.on("/Coupon/get_coupon", r -> {
            User u = r.user();
            Coupon c = null;
            for (Coupon x : st.coupons) if (x.id == r.i("coupon_id")) c = x;
            if (c == null) throw new ApiError(201, "优惠券不存在");
            for (UserCoupon uc : st.user_coupons) if (uc.uid == u.uid && uc.coupon_id == c.id) throw new ApiError(201, "您已领取过该优惠券");
            UserCoupon uc = new UserCoupon();
            uc.id = st.id(); uc.uid = u.uid; uc.coupon_id = c.id; uc.get_time = Store.now();
            st.user_coupons.add(uc);
            return ok("领取成功", null);
        });
        s.on("/Coupon/my_coupon", r -> {
            User u = r.user();
            boolean used = r.i("type") == 2;
            List<Object> groups = new ArrayList<>();
            Map<String, Object> last = null;
            List<UserCoupon> mine = new ArrayList<>();
            for (UserCoupon uc : st.user_coupons) if (uc.uid == u.uid && uc.used == used) mine.add(uc);
            mine.sort((a, b) -> b.get_time.compareTo(a.get_time));
            for (UserCoupon uc : mine) {
                Coupon c = null;
                for (Coupon x : st.coupons) if (x.id == uc.coupon_id) c = x;
                if (c == null) continue;
                String day = uc.get_time.substring(0, 10);
                if (last == null || !day.equals(last.get("get_time"))) groups.add(last = m("get_time", day, "son_list", new ArrayList<>()));
                listOf(last.get("son_list")).add(coupon(c, uc.get_time));
            }
            return ok("", groups);
        });

        // ---------------- addresses ----------------
        s.on("/Address/all_zone_list", r -> ok("", st.zones));
        s.on("/Address/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (Address a : st.addresses) if (a.uid == u.uid) l.add(st.addressMap(a));
            return ok("", l);
        });
        s.on("/Address/add_address", r -> {
            User u = r.user();
            if (r.s("username").isEmpty() || !r.s("mobile").matches("1\\d{10}") || r.s("address").isEmpty()
                    || st.zoneTitle(r.i("province_id")).isEmpty() || st.zoneTitle(r.i("city_id")).isEmpty())
                throw new ApiError(201, "请填写完整的收货信息");
            Address a = r.has("id") ? st.address(u, r.i("id")) : new Address();
            if (a == null) throw new ApiError(201, "地址不存在");
            boolean isNew = a.id == 0;
            if (isNew) { a.id = st.id(); a.uid = u.uid; }
            a.username = r.s("username"); a.mobile = r.s("mobile"); a.address = r.s("address");
            a.province_id = r.i("province_id"); a.city_id = r.i("city_id"); a.county_id = r.i("county_id");
            a.floor = r.s("floor"); a.elevator = r.i("elevator") == 1 ? 1 : 2;
            boolean hasOther = false;
            for (Address x : st.addresses) if (x.uid == u.uid && x != a) hasOther = true;
            a.is_default = r.i("is_default") == 1 || !hasOther ? 1 : 2;
            if (a.is_default == 1) for (Address x : st.addresses) if (x.uid == u.uid && x != a) x.is_default = 2;
            if (isNew) st.addresses.add(a);
            return ok(isNew ? "添加成功" : "修改成功", st.addressMap(a));
        });
        s.on("/Address/delete_address", r -> {
            User u = r.user();
            Address a = st.address(u, r.i("address_id"));
            if (a == null) throw new ApiError(201, "地址不存在");
            st.addresses.remove(a);
            if (a.is_default == 1)
                for (Address x : st.addresses) if (x.uid == u.uid) { x.is_default = 1; break; }
            return ok("删除成功", null);
        });

        // ---------------- wallet ----------------
        s.on("/Member/bank", r -> {
            User u = r.user();
            return ok("", m("ali_pay", u.ali_number.isEmpty() ? null : m("number", u.ali_number),
                    "bank", u.bank_number.isEmpty() ? null : m("number", u.bank_number, "bank", u.bank_name)));
        });
        s.on("/Member/bind_bank", r -> {
            User u = r.user();
            if (r.s("number").isEmpty()) throw new ApiError(201, "请输入账号");
            if (r.i("type") == 2) {
                if (r.s("bank").isEmpty()) throw new ApiError(201, "请输入开户银行");
                u.bank_number = r.s("number"); u.bank_name = r.s("bank");
            } else {
                u.ali_number = r.s("number");
            }
            return ok("绑定成功", null);
        });
        s.on("/Member/withdrawal", r -> {
            User u = r.user();
            int type = r.i("type") == 2 ? 2 : 1;
            String number = type == 2 ? u.bank_number : u.ali_number;
            if (number.isEmpty()) throw new ApiError(201, type == 2 ? "请先绑定银行卡" : "请先绑定支付宝");
            double amount = Store.r2(r.d("tx_price"));
            if (amount <= 0) throw new ApiError(201, "提现金额有误");
            if (amount > u.balance) throw new ApiError(201, "可提现余额不足");
            u.balance = Store.r2(u.balance - amount);
            Withdrawal w = new Withdrawal();
            w.id = st.id(); w.uid = u.uid; w.type = type; w.number = number; w.tx_num = amount; w.create_date = Store.now();
            st.withdrawals.add(w);
            st.flow(u, 2, "withdraw", "余额提现", (type == 2 ? "提现到银行卡" : "提现到支付宝") + number, amount);
            return ok("提现申请已提交", null);
        });
        s.on("/Member/getprice_list", r -> {
            User u = r.user();
            double pending = 0, done = 0;
            List<Object> l = new ArrayList<>();
            for (int i = st.withdrawals.size() - 1; i >= 0; i--) {
                Withdrawal w = st.withdrawals.get(i);
                if (w.uid != u.uid) continue;
                if (w.dk_status == 1) pending += w.tx_num; else done += w.tx_num;
                l.add(m("id", w.id, "create_date", w.create_date, "tx_num", w.tx_num, "dk_status", w.dk_status, "type", w.type));
            }
            return ok("", m("wxt_price", String.valueOf(Store.r2(pending)), "ytx_price", String.valueOf(Store.r2(done)),
                    "list", page(l, r.page())));
        });
        s.on("/Payup/rechargeList", r -> {
            r.optUser();
            List<Object> l = new ArrayList<>();
            for (Recharge x : st.recharges) l.add(m("id", x.id, "title", x.title, "price", x.price, "pay_price", x.pay_price));
            return ok("", m("list", l));
        });
        s.on("/Payup/add_payup", r -> {
            User u = r.user();
            Recharge x = null;
            for (Recharge y : st.recharges) if (y.id == r.i("rid")) x = y;
            if (x == null) throw new ApiError(201, "请选择充值金额");
            RechargeOrder ro = new RechargeOrder();
            ro.id = st.id(); ro.uid = u.uid; ro.rid = x.id; ro.pay_type = r.i("pay_type");
            ro.order_number = "CZ" + Store.now().replaceAll("\\D", "") + ro.id;
            ro.create_date = Store.now();
            st.recharge_orders.add(ro);
            return ok("", OrderApi.payParams(ro.pay_type, ro.order_number, x.pay_price, "余额充值-" + x.title));
        });
        s.on("/Payup/flowater", r -> {
            User u = r.user();
            int type = r.i("type");
            boolean rechargeOnly = r.i("zh_type") == 1;
            List<Object> l = new ArrayList<>();
            for (int i = st.flows.size() - 1; i >= 0; i--) {
                Flow f = st.flows.get(i);
                if (f.uid != u.uid || (type != 0 && f.type != type) || (rechargeOnly && !f.kind.equals("recharge"))) continue;
                l.add(m("title", f.title, "create_date", f.create_date, "description", f.description, "type", f.type,
                        "pay_price", f.pay_price));
            }
            return ok("", ShopServer.pageOf(l, r.page(), r.i("num") > 0 ? r.i("num") : ShopServer.PAGE_SIZE));
        });
    }

    // ---------------------------------------------------------------- helpers

    static void checkCode(Store st, String mobile, String code) {
        Sms sms = st.sms.get(mobile);
        if (sms == null || sms.expires < System.currentTimeMillis() || !sms.code.equals(code))
            throw new ApiError(201, "验证码错误或已过期");
        st.sms.remove(mobile);
        st.verified.put(mobile, System.currentTimeMillis() + 30 * 60000L);
    }

    static Map<String, Object> login(Store st, Req r, User u) {
        u.token = ShopServer.randomHex(32);
        if (r.has("phone_unique")) u.phone_unique = r.s("phone_unique");
        return st.userInfo(r, u);
    }

    static String openKey(int type) { return type == 2 ? "qq_openid" : type == 3 ? "wb_openid" : "wx_openid"; }

    static void bindOpenid(Store st, User u, Req r) {
        for (String key : new String[]{"wx_openid", "qq_openid", "wb_openid"}) bindOpenid(st, u, r, key);
    }

    static void bindOpenid(Store st, User u, Req r, String key) {
        String v = r.s(key);
        if (v.isEmpty()) return;
        User other = st.userByOpenid(key, v);
        if (other != null && other != u) throw new ApiError(201, "该第三方账号已绑定其他手机号");
        setOpenid(u, key, v);
    }

    static void setOpenid(User u, String key, String v) {
        if (key.equals("wx_openid")) u.wx_openid = v;
        else if (key.equals("qq_openid")) u.qq_openid = v;
        else u.wb_openid = v;
    }

    static Map<String, Object> coupon(Coupon c, String getTime) {
        return m("id", c.id, "val", c.val, "title", c.title,
                "mj_title", c.mj_price > 0 ? "满" + trim(c.mj_price) + "元可用" : "无门槛", "end_time", c.end_time,
                "get_time", getTime);
    }

    static String trim(double v) { return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v); }

    static List<Object> named(List<Named> l) {
        List<Object> out = new ArrayList<>();
        for (Named n : l) out.add(m("id", n.id, "title", n.title));
        return out;
    }

    static List<Object> imgs(Store st, Req r, List<String> refs) {
        List<Object> out = new ArrayList<>();
        for (String ref : refs) out.add(m("id", ref.matches("\\d+") ? Integer.parseInt(ref) : 0, "imgurl", st.url(r, ref)));
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Object> listOf(Object o) { return (List<Object>) o; }

    /** Upload ids sent as "1,2", as a JSON array or a single number. */
    static List<String> uploadRefs(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) out.addAll(uploadRefs(x));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("img_id")) out.add(o.get("img_id").getAsString());
            else if (o.has("id")) out.add(o.get("id").getAsString());
        } else {
            for (int id : ids(e.getAsString())) out.add("" + id);
        }
        return out;
    }
}
