package com.lenovo.lsf.gamesdk;

import com.lenovo.game.listener.OnAuthenListener;

/**
 * Callback for login and quit results.
 */
public interface IAuthResult extends OnAuthenListener {}
