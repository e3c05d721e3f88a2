package com.torvotia.util;

import java.applet.Applet;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;

/**
 * Utilerías para cadenas de texto.
 */
public class BasicStr {

	/** true si la cadena no es nula ni está en blanco.*/
	public static boolean hasContent(String s){
		return s!=null && s.trim().length()>0;
	}

	/**
	 * @param ifNull valor si la cadena no tiene contenido
	 * @param ifBad valor si no es un entero
	 */
	public static int parseInteger(String s,int ifNull,int ifBad){
		if (!hasContent(s))return ifNull;
		try{return Integer.parseInt(s.trim());}catch(NumberFormatException e){return ifBad;}
	}

	public static double parseDouble(String s,double ifNull,double ifBad){
		if (!hasContent(s))return ifNull;
		try{return Double.parseDouble(s.trim());}catch(NumberFormatException e){return ifBad;}
	}

	/** el entero con ceros a la izquierda hasta el ancho dado: (3,2) da "03".*/
	public static String IntegerToString(int n,int width){
		String s=Integer.toString(n);
		while (s.length()<width) s="0"+s;
		return s;
	}

	/** reemplaza todas las apariciones de from por to.*/
	public static String replace(String s,String from,String to){
		return s.replace(from,to);
	}

	/** las líneas del texto.*/
	public static String[] toStrArr(String s){
		if (s==null)return new String[0];
		return s.split("\r\n|\r|\n");
	}

	/** carpeta local del documento del applet, terminada en '/'.*/
	public static String DocPath(Applet applet){
		try{
			return new File(new URL(applet.getDocumentBase(),".").toURI()).getPath()+"/";
		}catch(Exception e){
			return "";
		}
	}

	/** el número con a lo más decimals decimales (todos si es negativo), sin ceros finales.*/
	public static String doubleToString(double v,int decimals){
		BigDecimal b=BigDecimal.valueOf(v);
		if (decimals>=0) b=b.setScale(decimals,RoundingMode.HALF_UP);
		b=b.stripTrailingZeros();
		return b.signum()==0?"0":b.toPlainString();
	}
}
