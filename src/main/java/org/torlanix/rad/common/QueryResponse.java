package org.torlanix.rad.common;

/**
 * Reply to a QueryRequest. The result table is stored as given, without copying, and may be null.
 */
public class QueryResponse extends Message {
	// type of response
	/**
	 * Gets type
	 * @return type
	 */
	public int getType() {
		return Message.QUERY_RESPONSE;
	}

	// holder for answer fields
	private SqlResult values;

	/**
	 * Creates a new instance of QueryResponse
	 *
	 * @param login user's login
	 * @param password user's password
	 * @param val table with results
	 */
	public QueryResponse(String login, String password, SqlResult val) {
		super(login, password);

		this.values = val;
	}

	/**
	 * Accessor for values
	 * @return table with results
	 */
	public SqlResult getValues() {
		return this.values;
	}
}
