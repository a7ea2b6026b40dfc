package com.tornetra.animal_elimination.http.header;

/**
 * The header sent with each request to the servers; Gson writes it under the field names.
 */
public class RequestHeader {
    private String access_token;
    private int pversion;
    private String phoneid;
    private int cversion;
    private String cversionname;
    private String channel;
    private String lang;
    private String imei;
    private String dpi;
    private String sys;
    private String phone;
    private String platform;
    private String brand;
    private String prdid;
    private String phoneNumber;
    private String deviceid;
    private String oaid;
    private String shumeng_query_id;
    private String ab_user_type;
    private int eight_user_type;
    private int mustang_user_number;
    private String gt_cid;
    private int gt_type;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPversion(int pversion) {
        this.pversion = pversion;
    }

    public void setPhoneid(String phoneid) {
        this.phoneid = phoneid;
    }

    public void setCversion(int cversion) {
        this.cversion = cversion;
    }

    public void setCversionname(String cversionname) {
        this.cversionname = cversionname;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPrdid(String prdid) {
        this.prdid = prdid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setShumeng_query_id(String shumeng_query_id) {
        this.shumeng_query_id = shumeng_query_id;
    }

    public void setAb_user_type(String ab_user_type) {
        this.ab_user_type = ab_user_type;
    }

    public void setEight_user_type(int eight_user_type) {
        this.eight_user_type = eight_user_type;
    }

    public void setMustang_user_number(int mustang_user_number) {
        this.mustang_user_number = mustang_user_number;
    }

    public void setGt_cid(String gt_cid) {
        this.gt_cid = gt_cid;
    }

    public void setGt_type(int gt_type) {
        this.gt_type = gt_type;
    }
}
