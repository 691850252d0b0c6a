/*
 * Declares no methods; it only types the argument of PluginProtocol.verifyRealName.
 */
package com.calvevia.sdk.callback;

public interface RealNameCallBack {
}
