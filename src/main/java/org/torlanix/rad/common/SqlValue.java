package org.torlanix.rad.common;

import java.io.Serializable;

/**
 * One column value of a result row or of an update. type is a SqlMetadata code and tells which of
 * the three holders is used; the others keep their defaults.
 */
public class SqlValue implements Serializable {
	private int	type;		// sql type
	private String	string;		// VARCHAR, DATE, TIME and TIMESTAMP values
	private int	integer;	// INTEGER values
	private byte[]	bytes;		// LONGVARBINARY values

	/**
	 * Creates a new text value
	 *
	 * @param t		sql type
	 * @param s		value
	 */
	public SqlValue(int t, String s) {
		type = t;
		string = s;
	}

	/**
	 * Creates a new integer value
	 *
	 * @param t		sql type
	 * @param i		value
	 */
	public SqlValue(int t, int i) {
		type = t;
		integer = i;
	}

	/**
	 * Creates a new binary value; the array is not copied
	 *
	 * @param t		sql type
	 * @param b		value
	 */
	public SqlValue(int t, byte[] b) {
		type = t;
		bytes = b;
	}

	/**
	 * Returns sql type
	 *
	 * @return sql type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns text value
	 *
	 * @return text value
	 */
	public String getString() {
		return string;
	}

	/**
	 * Returns integer value
	 *
	 * @return integer value
	 */
	public int getInt() {
		return integer;
	}

	/**
	 * Returns binary value
	 *
	 * @return binary value
	 */
	public byte[] getBytes() {
		return bytes;
	}
}
