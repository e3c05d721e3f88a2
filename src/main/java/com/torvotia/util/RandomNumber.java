package com.torvotia.util;

import com.torvotia.lang.translator;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Variable aleatoria de los ejercicios. En el archivo de ejercicios:<BR><PRE>
 *    variable NOMBRE MIN MAX DECIMALES s|n
 * </PRE>
 * con s si se permite el valor 0.
 */
public class RandomNumber {
	private String name;
	private double min,max,value;
	private int decimals;
	private boolean ok20;

	public RandomNumber(String name,double min,double max,int decimals,boolean ok20){
		this.name=name;
		this.min=min;
		this.max=max;
		this.decimals=decimals;
		this.ok20=ok20;
		recalculate();
	}

	/** lee todas las líneas "variable ..." del contenido.*/
	public static RandomNumber[] parseRandomVariables(String contents){
		Vector v=new Vector();
		String[] rows=BasicStr.toStrArr(contents);
		for (int i=0;i<rows.length;i++){
			StringTokenizer st=new StringTokenizer(rows[i]);
			// las líneas incompletas se ignoran
			if (st.countTokens()<6 || !st.nextToken().equals("variable"))continue;
			String n=st.nextToken();
			double a=BasicStr.parseDouble(st.nextToken(),0,0);
			double b=BasicStr.parseDouble(st.nextToken(),0,0);
			int d=BasicStr.parseInteger(st.nextToken(),0,0);
			v.addElement(new RandomNumber(n,a,b,d,translator.isTrue(st.nextToken())));
		}
		RandomNumber[] r=new RandomNumber[v.size()];
		v.copyInto(r);
		return r;
	}

	/** un nuevo valor en [min,max] con los decimales dados; distinto de 0 salvo que ok20.*/
	public void recalculate(){
		double f=Math.pow(10,decimals);
		long lo=(long)Math.ceil(min*f), hi=(long)Math.floor(max*f);
		// si en el intervalo sólo cabe el 0 se acepta tras unos intentos.
		for (int i=0;i<100;i++){
			value=(lo+(long)Math.floor(Math.random()*(hi-lo+1)))/f;
			if (ok20 || value!=0)break;
		}
	}

	/** la línea de definición del archivo; quien llama pasa siempre def=true.*/
	public String toString(boolean def){
		return "variable "+name+" "+BasicStr.doubleToString(min,-1)+" "+BasicStr.doubleToString(max,-1)+" "+decimals+" "+(ok20?"s":"n");
	}

	public String getName(){return name;}
	public double getValue(){return value;}
}
