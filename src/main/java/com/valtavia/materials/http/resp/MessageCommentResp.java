/*
 * Holds one message in three nested parts, user_info, comment_info and tie_info, next to an int
 * type that the code here never reads. Each part is created eagerly, so the three getters return
 * an empty object rather than null unless a setter stores null. Callers can therefore chain calls
 * such as getUser_info().getUsername() on a message that was never filled. The nested classes are
 * static, so each can be built on its own without an outer instance.
 */
package com.valtavia.materials.http.resp;

// Comment / like message, a list item of data: {"type", "user_info", "comment_info", "tie_info"}.
public class MessageCommentResp {
    /**
     * Defaults to 0, so a message with no type reads the same as one of type 0.
     */
    private int type;
    private UserInfo user_info = new UserInfo();
    private CommentInfo comment_info = new CommentInfo();
    private TieInfo tie_info = new TieInfo();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public CommentInfo getComment_info() {
        return comment_info;
    }

    public void setComment_info(CommentInfo comment_info) {
        this.comment_info = comment_info;
    }

    public TieInfo getTie_info() {
        return tie_info;
    }

    public void setTie_info(TieInfo tie_info) {
        this.tie_info = tie_info;
    }

    /**
     * The acting user's avatar, name, time and text, all Strings that start as "".
     */
    public static class UserInfo {
        private String headimg = "";
        private String username = "";
        private String create_date = "";
        private String content = "";

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Name and text of the related comment. Both start empty.
     */
    public static class CommentInfo {
        private String name = "";
        private String content = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Target item with its id, icon url, name and title. The id defaults to 0 and the texts to "".
     */
    public static class TieInfo {
        private int id;
        private String icon_url = "";
        private String name = "";
        private String title = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
