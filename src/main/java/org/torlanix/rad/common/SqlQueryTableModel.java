/*
 * Adapts a SqlResult for a read-only Swing JTable. Rows come straight from the result, while
 * columns come either from the first row's metadata or from key names matched against metadata
 * names. After updateValues replaces the data, fire notifies the table and, when a table, parent
 * and widths are all set, resizes the columns as percentages of the parent's width.
 */
package org.torlanix.rad.common;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class SqlQueryTableModel extends AbstractTableModel {
	JComponent	parent;
	SqlResult	values;

	String[]	columns;
	String[]	columnNames;
	int[]		columnWidths;
	JTable		jtbl;

	/**
	 * With all nulls, column count and titles come from the first row's metadata, and fire skips
	 * resizing.
	 */
	public SqlQueryTableModel() {
		this(null, null, null, null);
	}

	/**
	 * @param par parent component used to size the columns
	 * @param cl column keys matched against metadata names
	 * @param cn column titles
	 * @param cw column widths in percent of the parent width
	 */
	public SqlQueryTableModel(JComponent par, String[] cl, String[] cn, int[] cw) {

		parent = par;
		columns = cl;
		columnNames = cn;
		columnWidths = cw;
		values = new SqlResult();
	}

	public void setTable(JTable t) {
		jtbl = t;
	}

	public JTable getTable() {
		return jtbl;
	}

	public String getColumnName(int column) {
		if (columnNames == null) {
			if (values != null && values.size() > 0) {
				SqlMetadata md = values.valueAt(0).getMetadata(column);
				if (md != null)
					return md.getName();
			}
		} else {
			if (column < columnNames.length)
				return columnNames[column];
		}
		return "";
	}

	public int getColumnCount() {
		if (columns == null) {
			if (values != null && values.size() > 0)
				return values.valueAt(0).getMetadata().length;
			else
				return 0;
		} else {
			return columns.length;
		}
	}

	public int getRowCount() {
		if (values != null) {
			return values.size();
		} else {
			return 0;
		}
	}

	/**
	 * With column keys set, each call scans the row's metadata for the name columns[col]. An
	 * out-of-range row or an unmatched key yields an empty string, and a col past the keys yields
	 * null.
	 */
	public Object getValueAt(int row, int col) {
		if (values != null && row < values.size()) {
			SqlValueArray svarr = values.valueAt(row);
			int ind = col;

			if (columns != null) {
				if (col >= columns.length)
					return null;

				// an unmatched column leaves ind past the end
				for (ind = 0; ind < svarr.getMetadata().length; ind++) {
					SqlMetadata md = svarr.getMetadata(ind);
					if (md != null && columns[col].equals(md.getName())) {
						break;
					}
				}
			}

			if (ind < svarr.getMetadata().length) {
				SqlValue val = svarr.getValue(ind);
				switch (val.getType()) {
				case SqlMetadata.VARCHAR:
				case SqlMetadata.TIMESTAMP:
				case SqlMetadata.DATE:
				case SqlMetadata.TIME:
					return val.getString();
				case SqlMetadata.INTEGER:
					return new Integer(val.getInt());
				case SqlMetadata.LONGVARBINARY:
					return val.getBytes();
				default:
					return val.getString();
				}
	    		}
		} 
		return "";
	}


	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public void fire() {
		fireTableChanged(null);

		if (jtbl != null && parent != null && columnWidths != null) {
			int w = parent.getSize().width;

			int sz = 0;
			int columnCount = getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				TableColumn tc = jtbl.getColumnModel().getColumn(i);
				// Widths are rounded down and the last column takes what remains, so w = 333 with
				// widths {33, 33, 34} gives 109, 109 and 115. If the percentages pass 100, as {60,
				// 60, 10} with w = 100, the last would get -20 and is clamped to 0.
				int newsz = (int)(((double)w * columnWidths[i]) / 100);
				if ((i + 1) == columnCount) {
					newsz = w - sz;
				}

				if (newsz < 0)
					newsz = 0;
				tc.setPreferredWidth(newsz);

				sz += newsz;
			}
		}
	}

	/**
	 * Only swaps the data; the table is not told until fire is called.
	 */
	public void updateValues(SqlResult cr) {
		values = cr;
	}
}
