package app.registration;

/**
 * 帐号错误基类。
 * 
 *
 */
public class AccountException extends Exception {
	/**
	 * @param message
	 */
	public AccountException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param errno 未使用
	 */
	public AccountException(String message, int errno) {
		// Same as the one-argument form. The message is the only state kept.
		super(message);
	}

}
