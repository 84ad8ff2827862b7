// Stand-in for com.hyphenate.chatuidemo.db.UserApiModel (Easemob chat demo's contact model, not served): holds the values it is given.
package com.hyphenate.chatuidemo.db;

/**
 * A chat contact: member id, nick, avatar and chat (EaseMob) login.
 */
public class UserApiModel {
    private String memberid;
    private String nick;
    private String avatar;
    private String easeMobUserName;
    private String easeMobPassword;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEaseMobUserName() {
        return easeMobUserName;
    }

    public void setEaseMobUserName(String easeMobUserName) {
        this.easeMobUserName = easeMobUserName;
    }

    public String getEaseMobPassword() {
        return easeMobPassword;
    }

    public void setEaseMobPassword(String easeMobPassword) {
        this.easeMobPassword = easeMobPassword;
    }
}
