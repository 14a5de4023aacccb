/*
 * Holder for every account reply, nested as header, body, user and user info to match the JSON.
 * PayPresenter parses a reply into it, checks the header status and passes the whole object to
 * AppUtils.saveRegisterInfo.
 */
package com.pellaria.xhb.phone.bean;

/**
 * Reply of user/register, user/login, user/info, pay/valid and pay/restore: a header and the user.
 * expiredDate is epoch milliseconds as a string; userInfo.type "1" is a member.
 */
public class RegisterAll {

    private Header header;
    private Body body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * The nested types are static, so fastjson can create them without an enclosing RegisterAll
     * instance, which a non-static inner class would need.
     */
    public static class Body {

        private User user;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    public static class User {

        private String id;
        private String email;
        private String expiredDate;
        /**
         * Null when the reply has no userInfo key.
         */
        private UserInfo userInfo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getExpiredDate() {
            return expiredDate;
        }

        public void setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    public static class UserInfo {

        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
