package org.torlanix.rad.admin;

import org.torlanix.rad.common.Message;
import org.torlanix.rad.common.SqlValue;

/**
 * Asks the server to run the SQL update text with one ? per entry of values, bound in order. Only
 * administrators are served. The text and the array are stored unchanged; values may be null.
 */
public class UpdateRequest extends Message {
	// type of request
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.UPDATE_REQUEST;
	}

	// sql update
	private String updateStr;
	// values for the ? of the update
	private SqlValue[] values;

	/**
	 * Creates a new instance of UpdateRequest
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param updateStr sql update statement
	 * @param values values for its parameters
	 */
	public UpdateRequest(String login, String password, String updateStr, SqlValue[] values) {
		super(login, password);

		this.updateStr = updateStr;
		this.values = values;
	}

	/**
	 * Returns the update associated with this object
	 * @return update
	 */
	public String getUpdateString() {
		return this.updateStr;
	}

	/**
	 * Returns the values of the update parameters
	 * @return values
	 */
	public SqlValue[] getValues() {
		return this.values;
	}
}
