package com.example.administrator.xianzhiapp.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/* the signed-in user: one row, kept by xUtils */
@Table(name = "user_info")
public class UserInfo {
    /**
     * Fixed key 1 rather than the server's user id, which is kept separately in userId; inserting
     * a second row without first deleting the old one would hit the same key.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id = 1;
    @Column(name = "token_type")
    private String token_type;
    @Column(name = "access_token")
    private String access_token;
    @Column(name = "role_name")
    private String role_name;
    /**
     * The account id from the server's data.id, distinct from the table key id.
     */
    @Column(name = "userId")
    private int userId;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "phone")
    private String phone;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "status")
    private int status;
    @Column(name = "email")
    private String email;
    @Column(name = "score_count")
    private int score_count;
    /**
     * Stored as a double so fractional balances survive; login fills it with 0 when the server
     * omits it.
     */
    @Column(name = "balance_count")
    private double balance_count;
    @Column(name = "red_packets_count")
    private int red_packets_count;
    /**
     * Timestamps are kept as the server's strings, unparsed; missing ones become empty strings
     * from optString at login.
     */
    @Column(name = "created_at")
    private String created_at;
    @Column(name = "updated_at")
    private String updated_at;
    @Column(name = "last_login_at")
    private String last_login_at;
    @Column(name = "deleted_at")
    private String deleted_at;

    public UserInfo() {
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getScore_count() {
        return score_count;
    }

    public void setScore_count(int score_count) {
        this.score_count = score_count;
    }

    public double getBalance_count() {
        return balance_count;
    }

    public void setBalance_count(double balance_count) {
        this.balance_count = balance_count;
    }

    public void setRed_packets_count(int red_packets_count) {
        this.red_packets_count = red_packets_count;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setLast_login_at(String last_login_at) {
        this.last_login_at = last_login_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }
}
