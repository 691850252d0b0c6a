/*
 * Serializable record for one ad entry, with public fields plus plain getters and setters.
 * AdvertiseList finds entries by adId ignoring case, and AdvertiseManager decides whether a fresh
 * entry replaces a cached one by comparing adwordtype, then loginAdType for slot "2", then version
 * as integers; for slots "5" and "7" it hands data to HttpJsonAdvertiseParser.
 */
package com.lenovo.game.advertise;

import java.io.Serializable;

/**
 * 
 * 广告数据
 * 
 */

public class AdvertiseInfo implements Serializable{
	public String appAdwordId;
	public String adId;
	public String adwordtype;
	public long starttime;
	public long endtime;
	public String imageUrl;
	public String webUrl;
	public String activeCode;
	/**
	 * Kept as text but read with Integer.valueOf when AdvertiseManager compares versions, so "10"
	 * counts as newer than "9"; a non-numeric value makes that parse throw NumberFormatException.
	 */
	public String version;
	public String vbActivityId;
	public String html;
	public String buttonName;
	/**
	 * Checked by AdvertiseManager only for slot "2", where a different value replaces the cached
	 * entry even if its version is not newer.
	 */
	public int loginAdType;
	public boolean isShowButton;
	public boolean isNerverShow = false;
	public String titleName;
	public String VCoinCode;
	public String VCoinEventid;
	public String data;
	public String getData() {
		return data;
	}

	public String[] getPhotoDownloadPathFromData(String data) {
		HttpJsonAdvertiseParser.parseAdvertiseAppInfo(data);
		return null;
	}
	
	public void setData(String data) {
		this.data = data;
	}

	public String getVCoinCode() {
		return VCoinCode;
	}

	public void setVCoinCode(String vCoinCode) {
		VCoinCode = vCoinCode;
	}

	public String getVCoinEventid() {
		return VCoinEventid;
	}

	public void setVCoinEventid(String vCoinEventid) {
		VCoinEventid = vCoinEventid;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getAppAdwordId() {
		return appAdwordId;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public void setAppAdwordId(String appAdwordId) {
		this.appAdwordId = appAdwordId;
	}

	public int getLoginAdType() {
		return loginAdType;
	}

	public void setLoginAdType(int loginAdType) {
		this.loginAdType = loginAdType;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVbActivityId() {
		return vbActivityId;
	}

	public void setVbActivityId(String vbActivityId) {
		this.vbActivityId = vbActivityId;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
    public String getAdId() {
		return adId;
	}
	
	public void setAdId(String adId_) {
		adId = adId_;
	}
	
	public long getStartTime() {
		return starttime;
	}
	
	public void setStartTime(long startTime_) {
		starttime = startTime_;
	}

	public long getEndTime() {
		return endtime;
	}
	
	public void setEndTime(long endTime_) {
		endtime = endTime_;
	}
	
	public boolean getShowButton() {
		return isShowButton;
	}
	
	/**
	 * Only "1" gives true; "0", "true" or an empty string all give false.
	 */
	public void setShowButton(String isbuttonNum) {
		isShowButton = (isbuttonNum.equalsIgnoreCase("1"));
	}
	
	public String getTitleName() {
		return titleName;
	}
	
	public void setTitleName(String titleName_) {
		titleName = titleName_;
	}
	
	public String getAdWordType() {
		return adwordtype;
	}
	
	public void setAdWordType(String adwordtype_) {
		adwordtype = adwordtype_;
	}
	
}
