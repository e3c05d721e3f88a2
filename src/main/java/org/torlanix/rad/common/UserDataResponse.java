package org.torlanix.rad.common;

/**
 * User data is stored and returned without copying, so callers share the same array.
 */
public class UserDataResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.USERDATA_RESPONSE;
	}

	// holder for answer fields
	private String[] data;

	/**
	 * Creates a new instance of UserDataResponse
	 *
	 * @param l Login
	 * @param p Password
	 * @param ud User data
	 */
	public UserDataResponse(String l, String p, String[] ud) {
		super(l, p);
		this.data = ud;
	}

	/**
	 * Accessor for user data
	 *
	 * @return user data array
	 */
	public String[] getUserData() {
		return this.data;
	}
}
