// Stand-in for the shop's server (the real one is not available here): forum posts and drafts, post
// comments, follows and likes, personal pages and the message centre (system messages, likes, replies).
package server;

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

class ForumApi {

    static void register(ShopServer s) {
        Store st = s.store;

        s.on("/invitation/get_category", r -> ok("", AccountApi.named(st.post_categories)));

        s.on("/invitation/get_invitation", r -> {
            User u = r.optUser();
            int cat = r.i("category_id");
            if (cat < 0 && u == null) throw new ApiError(205, "请先登录");
            String kw = r.s("keywords");
            List<Object> l = new ArrayList<>();
            for (int i = st.posts.size() - 1; i >= 0; i--) {
                Post p = st.posts.get(i);
                boolean show = cat == -3 ? p.uid == u.uid && p.status == 2
                        : p.status == 1 && (cat == 0 || (cat == -2 && p.uid == u.uid) || (cat == -1 && follows(st, u.uid, p.uid))
                        || cat == p.category_id);
                if (show && (kw.isEmpty() || p.title.contains(kw))) l.add(post(st, r, p, u));
            }
            return ok("", m("list", page(l, r.page())));
        });

        s.on("/invitation/set_invitation", r -> {
            User u = r.user();
            int status = r.i("status") == 2 ? 2 : 1, type = r.i("invitation_type") == 2 ? 2 : 1;
            List<Integer> imgs = ids(r.s("imgarr"));
            if (r.s("title").isEmpty()) throw new ApiError(201, "请输入标题");
            if (status == 1 && type == 1 && imgs.isEmpty() && r.s("icon").isEmpty()) throw new ApiError(201, "请上传图片");
            if (status == 1 && type == 2 && r.s("video").isEmpty()) throw new ApiError(201, "请上传视频");
            Post p;
            if (r.i("invitation_id") > 0) {
                p = st.post(r.i("invitation_id"));
                if (p == null || p.uid != u.uid) throw new ApiError(201, "帖子不存在");
            } else {
                p = new Post();
                p.id = st.id(); p.uid = u.uid;
                st.posts.add(p);
            }
            p.title = r.s("title"); p.invitation_type = type; p.category_id = r.i("category_id"); p.status = status;
            p.product_id = st.product(r.i("product_id")) == null ? 0 : r.i("product_id");
            if (r.has("icon")) p.icon = r.s("icon");
            if (r.has("video")) p.video = r.s("video");
            if (!imgs.isEmpty()) { p.imgs.clear(); for (int id : imgs) p.imgs.add("" + id); }
            if (p.icon.isEmpty() && !p.imgs.isEmpty()) p.icon = p.imgs.get(0);
            p.create_date = Store.now();
            return ok(status == 1 ? "发布成功" : "已保存到草稿箱", m("id", p.id, "mobile", st.settings.kefu_mobile));
        });

        s.on("/invitation/invitation_details", r -> {
            User u = r.optUser();
            Post p = st.post(r.i("id"));
            if (p == null || (p.status != 1 && (u == null || u.uid != p.uid))) throw new ApiError(201, "帖子不存在或已删除");
            return ok("", post(st, r, p, u));
        });

        s.on("/invitation/del_invitation", r -> {
            User u = r.user();
            Post p = st.post(r.i("id"));
            if (p == null || p.uid != u.uid) throw new ApiError(201, "帖子不存在");
            st.posts.remove(p);
            List<Integer> gone = new ArrayList<>();
            for (PostComment c : st.post_comments) if (c.post_id == p.id) gone.add(c.id);
            st.post_comments.removeIf(c -> c.post_id == p.id);
            st.likes.removeIf(l -> (l.type == 2 && l.target_id == p.id) || (l.type == 4 && gone.contains(l.target_id)));
            return ok("删除成功", null);
        });

        s.on("/invitation/add_reply", r -> {
            User u = r.user();
            Post p = st.post(r.i("return_id"));
            if (p == null || p.status != 1) throw new ApiError(201, "帖子不存在或已删除");
            if (r.s("content").isEmpty()) throw new ApiError(201, "请输入评论内容");
            PostComment parent = r.i("pid") > 0 ? st.postComment(r.i("pid")) : null;
            if (r.i("pid") > 0 && (parent == null || parent.post_id != p.id)) throw new ApiError(201, "回复的评论不存在");
            PostComment c = new PostComment();
            c.id = st.id(); c.post_id = p.id; c.uid = u.uid; c.pid = parent == null ? 0 : parent.id;
            c.content = r.s("content"); c.create_date = Store.now();
            st.post_comments.add(c);
            return ok("评论成功", m("id", c.id));
        });

        s.on("/invitation/comment_list", r -> {
            User u = r.optUser();
            List<Object> l = new ArrayList<>();
            for (int i = st.post_comments.size() - 1; i >= 0; i--) {
                PostComment c = st.post_comments.get(i);
                // pid 0: the post's comments; pid > 0: the replies under that comment (its whole thread)
                if (c.post_id == r.i("return_id") && (r.i("pid") > 0 ? c.pid > 0 && root(st, c) == r.i("pid") : c.pid == 0))
                    l.add(comment(st, r, c, u));
            }
            return ok("", m("list", page(l, r.page())));
        });

        s.on("/invitation/delmy_comment", r -> {
            User u = r.user();
            PostComment c = st.postComment(r.i("comment_id"));
            Post p = c == null ? null : st.post(c.post_id);
            if (c == null || (c.uid != u.uid && (p == null || p.uid != u.uid))) throw new ApiError(201, "评论不存在");
            st.post_comments.removeIf(x -> x.id == c.id || x.pid == c.id);
            st.likes.removeIf(l -> l.type == 4 && l.target_id == c.id);
            return ok("删除成功", null);
        });

        s.on("/follow/set_follow", r -> {
            User u = r.user();
            int type = r.i("type"), target = r.i("target_id");
            if (type == 1) {
                User t = st.user(target);
                if (t == null) throw new ApiError(201, "用户不存在");
                if (t == u) throw new ApiError(201, "不能关注自己");
                if (st.follows.removeIf(f -> f.uid == u.uid && f.target == t.uid)) return ok("取消关注", m("status", 2));
                Follow f = new Follow();
                f.uid = u.uid; f.target = t.uid;
                st.follows.add(f);
                return ok("关注成功", m("status", 1));
            }
            int owner;
            if (type == 2) {
                Post p = st.post(target);
                if (p == null || p.status != 1) throw new ApiError(201, "帖子不存在");
                owner = p.uid;
            } else if (type == 4) {
                PostComment c = st.postComment(target);
                if (c == null) throw new ApiError(201, "评论不存在");
                owner = c.uid;
            } else {
                throw new ApiError(201, "操作类型有误");
            }
            if (st.likes.removeIf(l -> l.uid == u.uid && l.type == type && l.target_id == target)) return ok("取消点赞", m("status", 2));
            Like l = new Like();
            l.uid = u.uid; l.type = type; l.target_id = target; l.owner_uid = owner; l.create_date = Store.now();
            st.likes.add(l);
            return ok("点赞成功", m("status", 1));
        });

        s.on("/bar_member/home_index", r -> {
            User viewer = st.user(r.i("m_uid"));
            User owner = r.i("uid") > 0 ? st.user(r.i("uid")) : viewer;
            if (owner == null) throw new ApiError(201, "用户不存在");
            List<Object> l = new ArrayList<>();
            for (int i = st.posts.size() - 1; i >= 0; i--) {
                Post p = st.posts.get(i);
                if (p.status != 1) continue;
                if (r.i("type") == 2 ? liked(st, owner.uid, 2, p.id) : p.uid == owner.uid) l.add(post(st, r, p, viewer));
            }
            return ok("", m("member", st.personal(r, owner, viewer), "list", m("list", page(l, r.page()))));
        });

        s.on("/bar_member/get_fans", r -> {
            User viewer = st.user(r.i("m_uid")); // same convention as home_index: uid = owner, m_uid = viewer
            User owner = r.i("uid") > 0 ? st.user(r.i("uid")) : viewer;
            if (owner == null) throw new ApiError(201, "用户不存在");
            boolean following = r.i("type") == 1; // type 1: whom the user follows, else the user's fans
            List<Object> l = new ArrayList<>();
            for (Follow f : st.follows) {
                User x = st.user(following ? f.target : f.uid);
                if (x != null && (following ? f.uid : f.target) == owner.uid) l.add(st.personal(r, x, viewer));
            }
            return ok("", page(l, r.page()));
        });

        s.on("/culture/system_msg", r -> {
            User u = r.user();
            int type = r.i("type");
            int unseenComments = 0, unseenLikes = 0;
            for (Like l : st.likes) if (l.owner_uid == u.uid && l.uid != u.uid && !l.seen) unseenLikes++;
            for (PostComment c : st.post_comments) if (st.replyTarget(c) == u.uid && c.uid != u.uid && !c.seen) unseenComments++;
            List<Object> l = new ArrayList<>();
            if (type == 2 || type == 3) {
                List<Object[]> rows = new ArrayList<>(); // {date, row, seen-marker}
                if (type == 2) {
                    for (Like x : st.likes) {
                        if (x.owner_uid != u.uid || x.uid == u.uid) continue;
                        Post p = x.type == 2 ? st.post(x.target_id) : null;
                        PostComment c = x.type == 4 ? st.postComment(x.target_id) : null;
                        if (c != null) p = st.post(c.post_id);
                        if (p == null) continue;
                        rows.add(new Object[]{x.create_date, noticeRow(st, r, x.type == 2 ? 2 : 4, st.user(x.uid), x.create_date,
                                x.type == 2 ? "赞了你的帖子" : "赞了你的评论", c, p), x});
                    }
                } else {
                    for (PostComment c : st.post_comments) {
                        if (st.replyTarget(c) != u.uid || c.uid == u.uid) continue;
                        Post p = st.post(c.post_id);
                        if (p == null) continue;
                        rows.add(new Object[]{c.create_date, noticeRow(st, r, c.pid == 0 ? 2 : 3, st.user(c.uid), c.create_date,
                                c.content, c.pid == 0 ? null : st.postComment(c.pid), p), c});
                    }
                }
                rows.sort((a, b) -> ((String) b[0]).compareTo((String) a[0]));
                for (Object[] row : page(rows, r.page())) {
                    l.add(row[1]);
                    if (row[2] instanceof Like) ((Like) row[2]).seen = true; else ((PostComment) row[2]).seen = true;
                }
            } else {
                List<Message> mine = new ArrayList<>();
                for (Message x : st.messages) if (x.uid == u.uid) mine.add(x);
                mine.sort((a, b) -> b.create_date.compareTo(a.create_date));
                for (Message x : page(mine, r.page())) {
                    l.add(m("id", x.id, "create_date", x.create_date, "is_see", x.is_see, "content", x.content,
                            "pt_type", x.pt_type, "message_url", x.message_url, "after_type", x.after_type, "return_id", x.return_id));
                    x.is_see = 1;
                }
            }
            Map<String, Object> reply = ok("", l);
            reply.put("no_see", m("comment", unseenComments, "zan", unseenLikes));
            return reply;
        });
    }

    // ---------------------------------------------------------------- helpers

    static boolean follows(Store st, int uid, int target) {
        for (Follow f : st.follows) if (f.uid == uid && f.target == target) return true;
        return false;
    }

    /** The top comment of a reply's thread (a comment is its own root). */
    static int root(Store st, PostComment c) {
        while (c.pid > 0 && st.postComment(c.pid) != null) c = st.postComment(c.pid);
        return c.id;
    }

    static boolean liked(Store st, int uid, int type, int target) {
        for (Like l : st.likes) if (l.uid == uid && l.type == type && l.target_id == target) return true;
        return false;
    }

    static int[] size(Store st, String ref) {
        Upload up = st.upload(ref);
        return up != null && up.w > 0 ? new int[]{up.w, up.h} : new int[]{ShopServer.IMAGE_SIZE, ShopServer.IMAGE_SIZE}; // generated placeholders are 200x200
    }

    static Map<String, Object> post(Store st, Req r, Post p, User viewer) {
        User a = st.user(p.uid);
        int likes = 0, comments = 0, maxW = 0, maxH = 0;
        for (Like l : st.likes) if (l.type == 2 && l.target_id == p.id) likes++;
        List<Object> first = new ArrayList<>(), imgs = new ArrayList<>();
        for (int i = st.post_comments.size() - 1; i >= 0; i--) {
            PostComment c = st.post_comments.get(i);
            if (c.post_id != p.id) continue;
            comments++;
            if (first.size() < 3 && c.pid == 0) first.add(comment(st, r, c, viewer));
        }
        for (String img : p.imgs) {
            int[] wh = size(st, img);
            maxW = Math.max(maxW, wh[0]); maxH = Math.max(maxH, wh[1]);
            imgs.add(m("id", img.matches("\\d+") ? Integer.parseInt(img) : 0, "imgurl", st.url(r, img)));
        }
        String cover = p.icon.isEmpty() && !p.imgs.isEmpty() ? p.imgs.get(0) : p.icon;
        int[] wh = size(st, cover);
        Product prod = st.product(p.product_id);
        return m("id", p.id, "uid", p.uid, "title", p.title, "username", a == null ? "" : a.username,
                "head_icon_url", a == null ? "" : st.url(r, a.head_img), "icon_url", st.url(r, cover),
                "icon_width", wh[0], "icon_height", wh[1], "invitation_type", p.invitation_type,
                "invitation_fabulous_num", likes, "invitation_fabulous_status", viewer != null && liked(st, viewer.uid, 2, p.id) ? 1 : 0,
                "is_self", viewer != null && viewer.uid == p.uid ? 1 : 0,
                "member_follow_status", viewer != null && follows(st, viewer.uid, p.uid) ? 1 : 0,
                "create_date", p.create_date, "comment_num", comments, "comment", first, "imgarr_url", imgs,
                "max_width", maxW == 0 ? wh[0] : maxW, "max_height", maxH == 0 ? wh[1] : maxH,
                "product_info", prod == null ? null : m("id", prod.id, "icon_url", st.url(r, prod.img), "title", prod.title,
                        "new_price", prod.new_price),
                "video_url", st.url(r, p.video), "video", p.video, "icon", p.icon, "category_id", p.category_id,
                "product_id", p.product_id, "status", p.status);
    }

    static Map<String, Object> comment(Store st, Req r, PostComment c, User viewer) {
        User a = st.user(c.uid);
        int replies = 0, clicks = 0;
        for (PostComment x : st.post_comments) if (x.pid > 0 && root(st, x) == c.id) replies++;
        for (Like l : st.likes) if (l.type == 4 && l.target_id == c.id) clicks++;
        PostComment parent = c.pid == 0 ? null : st.postComment(c.pid);
        User pa = parent == null ? null : st.user(parent.uid);
        return m("id", c.id, "uid", c.uid, "pid", c.pid, "head_img", a == null ? "" : st.url(r, a.head_img),
                "username", a == null ? "已注销用户" : a.username, "create_date_b", c.create_date, "content", c.content,
                "recomment_count", replies, "reply_name", pa == null ? "" : pa.username, "click_count", clicks,
                "click_status", viewer != null && liked(st, viewer.uid, 4, c.id) ? 1 : 0,
                "is_self", viewer != null && viewer.uid == c.uid ? 1 : 0);
    }

    static Map<String, Object> noticeRow(Store st, Req r, int type, User from, String date, String content,
                                         PostComment mine, Post p) {
        User pa = st.user(p.uid), ma = mine == null ? null : st.user(mine.uid);
        String cover = p.icon.isEmpty() && !p.imgs.isEmpty() ? p.imgs.get(0) : p.icon;
        return m("type", type,
                "user_info", m("uid", from == null ? 0 : from.uid, "headimg", from == null ? "" : st.url(r, from.head_img),
                        "username", from == null ? "已注销用户" : from.username, "create_date", date, "content", content),
                "comment_info", m("name", ma == null ? "" : ma.username, "content", mine == null ? "" : mine.content),
                "tie_info", m("id", p.id, "icon_url", st.url(r, cover), "name", pa == null ? "" : pa.username, "title", p.title));
    }
}
