package com.torvotia.lang;

/**
 * Interpretación de los textos de los parámetros.
 */
public class translator {

	/** true para sí, si, s, yes, y, true o 1, en mayúsculas o minúsculas.*/
	public static boolean isTrue(String s){
		if (s==null)return false;
		s=s.trim().toLowerCase();
		return s.equals("sí") || s.equals("si") || s.equals("s") || s.equals("yes") || s.equals("y") || s.equals("true") || s.equals("1");
	}
}
