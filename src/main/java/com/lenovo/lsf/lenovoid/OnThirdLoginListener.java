package com.lenovo.lsf.lenovoid;

/**
 * Told which third-party platform the user chose to sign in with.
 */
public interface OnThirdLoginListener {

    void chooseThridPlatform(String platform);
}
