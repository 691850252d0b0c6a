package com.lenovo.lsf.gamesdk;

import com.lenovo.api.IPayResultCallback;

/**
 * Callback for pay results.
 */
public interface IPayResult extends IPayResultCallback {}
