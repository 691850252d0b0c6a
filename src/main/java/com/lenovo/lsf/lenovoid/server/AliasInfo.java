package com.lenovo.lsf.lenovoid.server;

/**
 * An alias of an account (another name it signs in with) and whether it is verified ("1").
 */
public class AliasInfo {
    private String aliasName;
    private String aliasVerified;

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasVerified() {
        return aliasVerified;
    }

    public void setAliasVerified(String aliasVerified) {
        this.aliasVerified = aliasVerified;
    }
}
