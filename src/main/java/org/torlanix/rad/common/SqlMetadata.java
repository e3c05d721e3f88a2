package org.torlanix.rad.common;

import java.io.Serializable;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SqlMetadata implements Serializable {
	// sql type integers as defined in java.sql.Types
	public static final int INTEGER        = Types.INTEGER;
	public static final int VARCHAR        = Types.VARCHAR;
	public static final int DATE           = Types.DATE;
	public static final int TIME           = Types.TIME;
	public static final int TIMESTAMP      = Types.TIMESTAMP;
	public static final int LONGVARBINARY  = Types.LONGVARBINARY;


	private int	type;	// sql type
	private String	name;	// column name


	/**
	 * Default constructor that creates new sql column metadata
	 *
	 * @param t		sql type
	 * @param n		column name
	 */
	public SqlMetadata(int t, String n) {
		type = t;
		name = n;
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
	 * Returns column name
	 *
	 * @return column name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns client based sql type code
	 *
	 * @return client based sql type code
	 */
	public static int getSqlMetadataType(int t) throws Exception {
		// Narrows a JDBC type to the supported set: TINYINT folds into INTEGER and CHAR into
		// VARCHAR. Any other type, e.g. Types.BIGINT, throws.
		if (t == Types.INTEGER || t == Types.TINYINT) {
			return INTEGER;
		} else if (t == Types.VARCHAR || t == Types.CHAR) {
			return VARCHAR;
		} else if (t == Types.DATE) {
			return DATE;
		} else if (t == Types.TIME) {
			return TIME;
		} else if (t == Types.TIMESTAMP) {
			return TIMESTAMP;
		} else if (t == Types.LONGVARBINARY) {
			return LONGVARBINARY;
		}
		throw new Exception("Not supported sql type " + t);
	}

	/**
	 * Retuns timestamp string
	 *
	 * @return timestamp string
	 */
	public static String getDateTimeString() {
        Calendar cal = new GregorianCalendar();
		
		// Builds local time as "yyyy-MM-dd HH:mm:ss". Calendar months start at 0, so month index 2
		// prints as "03".
		String s = justify(cal.get(Calendar.YEAR), -4, '0') + "-" +
			   justify(cal.get(Calendar.MONTH) + 1, -2, '0') + "-" +
			   justify(cal.get(Calendar.DAY_OF_MONTH), -2, '0');
		s = s + " " +
			justify(cal.get(Calendar.HOUR_OF_DAY), -2, '0') + ":" +
			justify(cal.get(Calendar.MINUTE), -2, '0') + ":" +
			justify(cal.get(Calendar.SECOND), -2, '0');
		return s;
	}

	/**
	 * Returns a justified number.
	 *
	 * If width is positive - justify left, else -justify right. You can
	 * specify which character will be used to pad.
	 *
	 * @param n     	number to be justified
	 * @param width 	width or size (negative to right justify)
	 * @param pad	 	justified with character.
	 * @return 		justified number
	 */
	public static String justify(int n, int width, char pad) {
		return justify(String.valueOf(n), width, pad);
	}

	/**
	 * Returns a justified string
	 *
	 * If width is positive - justify to the left, else -justify to the right.
	 * You can specify which character will be used to pad.
	 *
	 * @param n     	string to be justified
	 * @param width 	width or size (negative to right justify)
	 * @param pad		justified with character.
	 * @return 		justified string
	 */
	public static String justify(String n, int width, char pad) {
		StringBuffer sb = new StringBuffer(n);

		// Positive width pads on the right and negative width on the left; the result is then cut
		// to exactly |width|. E.g. ("7",-2,'0') gives "07", ("12345",-4,'0') gives "2345" and
		// ("ab",3,'x') gives "abx". Width 0 gives an empty string.
		if (width > 0) {
			while (sb.length() < width)
				sb.append(pad);
		} else {
			while (sb.length() < -width)
				sb.insert(0, pad);
		}

		String s = new String(sb);
		if (width > 0) {
			if (s.length() > width)
				s = s.substring(0, width);
		} else {
			if (s.length() > -width)
				s = s.substring(s.length() + width);
		}

		return s;
	}
}
