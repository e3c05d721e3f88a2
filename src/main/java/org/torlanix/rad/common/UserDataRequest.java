package org.torlanix.rad.common;

/**
 * Carries only the login and password, nothing else.
 */
public class UserDataRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.USERDATA_REQUEST;
	}

	/**
	 * Creates a new instance of UserDataRequest
	 *
	 * @param l Login
	 * @param p Password
	 */
	public UserDataRequest(String l, String p) {
		super(l, p);
	}
}
