package com.melvodor.client.android.entity;

import java.util.List;

/**
 * The signed-in member, parsed by Gson from the session's userInfo or a memberModel reply and kept
 * as JSON in the user_info preferences. App holds an empty User while no one is signed in.
 * latitude, longitude, cityName, cityCode and businessCity are the device's location and chosen
 * city, which the app sets itself.
 */
public class User {
    private String id;
    private String token;
    private String name;
    private String mobile;
    private String phone;
    private String photo; // 头像，相对地址
    private String email;
    private String sex; // 1 男 2 女
    private String signs; // 个性签名
    private String city;
    private String location;
    private String address;
    private String hxUsername; // 环信账号
    private String hxPassword;
    private String isStay; // 1 入驻
    private String point; // 积分，Point 数组的 JSON
    private MemberPost memberPost;
    private UserCatNum catNum;
    private List<UserTag.Tags> bindTags;
    private float latitude;
    private float longitude;
    private String cityName;
    private String cityCode;
    private String businessCity; // 业务城市

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getSigns() {
        return signs;
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getHxUsername() {
        return hxUsername;
    }

    public String getHxPassword() {
        return hxPassword;
    }

    public String getIsStay() {
        return isStay;
    }

    public String getPoint() {
        return point;
    }

    public MemberPost getMemberPost() {
        return memberPost;
    }

    public UserCatNum getCatNum() {
        return catNum;
    }

    public List<UserTag.Tags> getBindTags() {
        return bindTags;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getBusinessCity() {
        return businessCity;
    }

    public void setBusinessCity(String businessCity) {
        this.businessCity = businessCity;
    }

    /**
     * The member's post in an enterprise. is_show_post "1" shows it on the profile.
     */
    public static class MemberPost {
        private String post_name;
        private String enterprise_name;
        private String is_show_post;

        public String getPost_name() {
            return post_name;
        }

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public String getIs_show_post() {
            return is_show_post;
        }
    }
}
