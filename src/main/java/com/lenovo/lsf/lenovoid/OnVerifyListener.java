package com.lenovo.lsf.lenovoid;

/**
 * Told the outcome of an account activation request, as the text to show.
 */
public interface OnVerifyListener {

    void OnVerify(String verifyInfo);
}
