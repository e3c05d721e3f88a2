package org.torlanix.rad.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * Rows of a query result, in the order the database returned them. An empty result has no rows
 * and so no metadata.
 */
public class SqlResult implements Serializable {
	private Vector rows = new Vector();	// SqlValueArray rows

	/**
	 * Creates a new empty result
	 */
	public SqlResult() {
	}

	/**
	 * Adds a row at the end
	 *
	 * @param row	row to add
	 */
	public void addValue(SqlValueArray row) {
		rows.addElement(row);
	}

	/**
	 * Returns the number of rows
	 *
	 * @return number of rows
	 */
	public int size() {
		return rows.size();
	}

	/**
	 * Returns one row
	 *
	 * @param i		row index, from 0
	 * @return row
	 */
	public SqlValueArray valueAt(int i) {
		return (SqlValueArray) rows.elementAt(i);
	}
}
