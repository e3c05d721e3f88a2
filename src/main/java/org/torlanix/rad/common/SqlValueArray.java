package org.torlanix.rad.common;

import java.io.Serializable;

/**
 * One row of an SqlResult: the column metadata and the values, in the same order. Both arrays are
 * stored as given; every row of a query shares the same metadata array.
 */
public class SqlValueArray implements Serializable {
	private SqlMetadata[]	metadata;	// column metadata
	private SqlValue[]	values;		// column values

	/**
	 * Creates a new row
	 *
	 * @param md	column metadata
	 * @param v		column values
	 */
	public SqlValueArray(SqlMetadata[] md, SqlValue[] v) {
		metadata = md;
		values = v;
	}

	/**
	 * Returns the metadata of every column
	 *
	 * @return column metadata
	 */
	public SqlMetadata[] getMetadata() {
		return metadata;
	}

	/**
	 * Returns the metadata of one column
	 *
	 * @param i		column index, from 0
	 * @return column metadata
	 */
	public SqlMetadata getMetadata(int i) {
		return metadata[i];
	}

	/**
	 * Returns the value of one column
	 *
	 * @param i		column index, from 0
	 * @return column value
	 */
	public SqlValue getValue(int i) {
		return values[i];
	}
}
