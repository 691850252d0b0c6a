/*
 * Plain holder for one advertised app: icon address, name, package name, size, and the version
 * both as text and as an integer code. Each field is public and also has a getter and setter that
 * read or write it directly, with no checks.
 */
package com.lenovo.game.advertise;

/**
 * 广告的应用信息,提供广告应用的信息
 *
 */
public class AdvertiseAppInfo {

	// 游戏图标，游戏名，游戏包名，游戏大小，游戏版本号(字符串编码)，游戏版本号(整数)
	public String mIconAddr;
	public String mGameName;
	public String mPackageName;
	public long mSize;
	public String mVersion;
	public int mVersionCode;

	public String getIconAddr() {
		return mIconAddr;
	}

	public String getName() {
		return mGameName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public long getSize() {
		return mSize;
	}

	public String getVersion() {
		return mVersion;
	}

	public int getVersioncode() {
		return mVersionCode;
	}

	public void setIconAddr(String iconAddr) {
		mIconAddr = iconAddr;
	}

	public void setName(String gameName) {
		mGameName = gameName;
	}

	public void setPackageName(String packagename) {
		mPackageName = packagename;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setVersioncode(int versionCode) {
		mVersionCode = versionCode;
	}

}
