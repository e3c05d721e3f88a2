package com.torvotia.util;

import java.util.Vector;

/**
 * Un atributo nombre=valor de un texto como <code>guiado='s' modos="1,2" ejercicios=a.txt</code>.
 */
public class Attribute {
	String name;
	String value;

	Attribute(String name,String value){
		this.name=name;
		this.value=value;
	}

	/** lee los pares nombre='valor', nombre="valor" o nombre=valor del texto.*/
	public static Attribute[] parse(String s){
		Vector v=new Vector();
		int i=0,n=(s==null)?0:s.length();
		while (i<n){
			while (i<n && (Character.isWhitespace(s.charAt(i)) || s.charAt(i)=='='))i++;
			int p=i;
			while (i<n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i)!='=')i++;
			if (p==i)break;
			String name=s.substring(p,i);
			while (i<n && Character.isWhitespace(s.charAt(i)))i++;
			String value="";
			if (i<n && s.charAt(i)=='='){
				i++;
				while (i<n && Character.isWhitespace(s.charAt(i)))i++;
				if (i<n && (s.charAt(i)=='\'' || s.charAt(i)=='"')){
					char q=s.charAt(i++);
					p=i;
					while (i<n && s.charAt(i)!=q)i++;
					value=s.substring(p,i);
					i++;
				}else{
					p=i;
					while (i<n && !Character.isWhitespace(s.charAt(i)))i++;
					value=s.substring(p,i);
				}
			}
			v.addElement(new Attribute(name,value));
		}
		Attribute[] a=new Attribute[v.size()];
		v.copyInto(a);
		return a;
	}

	/** @return el valor del atributo, o "" si no está.*/
	public static String getValue(Attribute[] attrs,String name){
		for (int i=0;i<attrs.length;i++)
			if (attrs[i].name.equalsIgnoreCase(name))return attrs[i].value;
		return "";
	}
}
