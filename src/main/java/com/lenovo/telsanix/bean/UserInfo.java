/*
 * Keeps the current user's session and account values in one shared object that getInstance
 * returns. The fields are public, so values can be written through the setters or directly, and
 * every setter simply assigns with no checks. The fields mirror those of UserBean, with overlimit
 * and the real-name fields named differently.
 */
package com.lenovo.telsanix.bean;

public class UserInfo {

    /**
     * Created eagerly when the class loads, so getInstance returns this same object on every call
     * unless the field is reassigned.
     */
    public static UserInfo userInfoManager = new UserInfo();
    public String appId;
    public String mSt;
    public String mIAppUserID;
    public String userName;
    public int vip;
    /**
     * balance, cashBalance, cashCost and finalPrice start at 0 explicitly; the other int fields
     * get Java's default of 0 as well.
     */
    public int balance = 0;
    public int cashBalance = 0;
    public int cashCost = 0;
    public int finalPrice = 0;
    public int goodsPrice;
    public String isVerified;
    public int rechargeCode;
    public int showRealAuth;
    /**
     * Stored apart from showRealAuth, with its own getter and setter, so setting one never changes
     * the other.
     */
    public int showRealAuthValue;
    public int showNameId;
    public String realNameTip;
    public String guiding;
    /**
     * Kept as a raw integer; unlike UserBean.isOverLimit, nothing here tests it against 1.
     */
    public int overlimit;
    public String realauthId;
    public String realauthName;

    /**
     * Synchronized on the class, though it only reads the already built field.
     */
    public static synchronized UserInfo getInstance() {
        return userInfoManager;
    }

    /**
     * Widens the stored int to long; the setter still takes an int.
     */
    public long getCashBalance(){
        return cashBalance;
    }
    public int getCashCost() {
        return cashCost;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public String getAppId() {
        return appId;
    }

    public String getmIAppUserID() {
        return mIAppUserID;
    }

    public int getVip() {
        return vip;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public int getRechargeCode() {
        return rechargeCode;
    }

    public int getShowRealAuthValue() {
        return showRealAuthValue;
    }

    public int getShowRealAuth() {
        return showRealAuth;
    }

    public int getShowNameId() {
        return showNameId;
    }

    public String getRealNameTip() {
        return realNameTip;
    }

    public String getGuiding() {
        return guiding;
    }

    public int getOverlimit() {
        return overlimit;
    }

    public String getRealauthId() {
        return realauthId;
    }

    public String getRealauthName() {
        return realauthName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }


    public void setCashBalance(int cashBalance){
        this.cashBalance = cashBalance;
    }

    public void setCashCost(int cashCost) {
        this.cashCost = cashCost;
    }

    /**
     * Writes the field mSt, which has no matching getter.
     */
    public void setSt(String st) {
        mSt = st;
    }

    public void setAppId(String mAppId) {
        this.appId = mAppId;
    }

    public void setmIAppUserID(String mIAppUserID) {
        this.mIAppUserID = mIAppUserID;
    }

    public void setFinalPrice(int finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Sets userName, which has no getter here.
     */
    public void setUserName(String name) {
        this.userName = name;
    }

    public void setRealauthName(String realauthName) {
        this.realauthName = realauthName;
    }

    public void setRealauthId(String realauthId) {
        this.realauthId = realauthId;
    }

    public void setOverlimit(int overlimit) {
        this.overlimit = overlimit;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public void setGuiding(String guiding) {
        this.guiding = guiding;
    }

    public void setRealNameTip(String realNameTip) {
        this.realNameTip = realNameTip;
    }

    public void setShowNameId(int showNameId) {
        this.showNameId = showNameId;
    }

    public void setShowRealAuth(int showRealAuth) {
        this.showRealAuth = showRealAuth;
    }

    public void setRechargeCode(int rechargeCode) {
        this.rechargeCode = rechargeCode;
    }

    public void setShowRealAuthValue(int showRealAuthValue) {
        this.showRealAuthValue = showRealAuthValue;
    }

    public void setGoodsPrice(int price) {
        this.goodsPrice = price;
    }
}
