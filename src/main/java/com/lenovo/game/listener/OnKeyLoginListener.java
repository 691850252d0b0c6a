/*
 * Callbacks for a login view being dismissed or the user switching accounts.
 */
package com.lenovo.game.listener;

public interface OnKeyLoginListener {

    void onDismis();

    void onSwichAccount();
}
