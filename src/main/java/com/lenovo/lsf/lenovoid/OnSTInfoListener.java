package com.lenovo.lsf.lenovoid;

/**
 * Told the outcome of a sign-in: the service ticket, or the error code.
 */
public interface OnSTInfoListener {

    void onFinished(STInfo info);
}
