package com.torvotia.parser;

import com.torvotia.text.Formula;
import com.torvotia.util.BasicStr;
import com.torvotia.util.RandomNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Nodo del árbol de una expresión: un número, una variable, una operación, un paréntesis,
 * una igualdad o una función con sus argumentos.
 */
public class Node {
	public static final int NUM=0;
	public static final int VAR=1;
	public static final int SUM=2;
	public static final int RES=3;
	public static final int MUL=4;
	public static final int DIV=5;
	public static final int POW=6;
	public static final int NEG=7;
	public static final int PAR=8;
	public static final int EQ=9;
	public static final int FUN=10;

	/** en el tutor de álgebra 2x y 3(x+1) son productos.*/
	public static boolean inAlgebraTutor=false;

	private static final String[] symbols={"","","+","-","·","/","^","-","(","=",""};
	// prioridad de cada símbolo al escribirlo: a menor prioridad, paréntesis.
	private static final int[] level={5,5,1,1,2,2,4,3,5,0,5};

	private int symb;
	private double value;
	private String name;
	private Node[] child;
	private Node parent;
	int decimals=-1;		//-1: todos los decimales

	public Node(int symb,double value,String name,Node[] children){
		this.symb=symb;
		this.value=value;
		this.name=name;
		child=(children==null)?new Node[0]:children;
		for (int i=0;i<child.length;i++) child[i].parent=this;
	}

	public int getSymb(){return symb;}
	public double getValue(){return value;}
	public String getName(){return name;}
	public int countChildren(){return child.length;}
	public Node getChild(int i){return child[i];}
	public Node getParent(){return parent;}

	public static String symbolString(int symb){return symbols[symb];}

	/** copia de este nodo con otros hijos.*/
	private Node copy(Node[] c){
		Node n=new Node(symb,value,name,c);
		n.decimals=decimals;
		return n;
	}

	/** copia profunda.*/
	public Node cloneNode(){
		Node[] c=new Node[child.length];
		for (int i=0;i<c.length;i++) c[i]=child[i].cloneNode();
		return copy(c);
	}

	/** copia con el nodo old (el mismo objeto) sustituido por el propio nw.*/
	public Node cloneAndSubstitute(Node old,Node nw){
		if (this==old)return nw;
		Node[] c=new Node[child.length];
		for (int i=0;i<c.length;i++) c[i]=child[i].cloneAndSubstitute(old,nw);
		return copy(c);
	}

	/** copia con cada parte que se escribe como a sustituida por una copia de b.*/
	public Node cloneAndReplaceEquals(Node a,Node b){
		return replaceEquals(a.toExpression(true),b);
	}

	private Node replaceEquals(String a,Node b){
		if (toExpression(true).equals(a))return b.cloneNode();
		Node[] c=new Node[child.length];
		for (int i=0;i<c.length;i++) c[i]=child[i].replaceEquals(a,b);
		return copy(c);
	}

	/** los números se escriben con a lo más n decimales.*/
	public void setDecimals(int n){
		decimals=n;
		for (int i=0;i<child.length;i++) child[i].setDecimals(n);
	}

	public boolean isSignedNumber(){
		return symb==NUM || (symb==NEG && child[0].symb==NUM) || (symb==PAR && child[0].isSignedNumber());
	}

	/** una operación binaria entre dos números con signo, como 2+3 o 2·(-3).*/
	public boolean isBasicBinaryOperation(){
		return SUM<=symb && symb<=POW && child[0].isSignedNumber() && child[1].isSignedNumber();
	}

	boolean isExpr(){
		return symb==FUN && "expr".equals(name) && child.length==3;
	}

	boolean hasVariables(){
		if (symb==VAR)return true;
		for (int i=0;i<child.length;i++) if (child[i].hasVariables())return true;
		return false;
	}

	/**
	 * Copia con los valores de las variables aleatorias; un valor negativo va entre paréntesis
	 * salvo en la raíz, junto a un = o ya dentro de un paréntesis.
	 * @param evalExpr true para sustituir expr(e,n,0) por el valor de e con n decimales.
	 */
	public Node replaceRandomVariables(Vector rv,int decimals,boolean evalExpr){
		Node n=replaceRV(rv,evalExpr);
		n.parent=null;
		n.setDecimals(decimals);
		return n;
	}

	private Node replaceRV(Vector rv,boolean evalExpr){
		if (symb==VAR){
			for (int i=0;i<rv.size();i++){
				RandomNumber r=(RandomNumber)rv.elementAt(i);
				if (r.getName().equals(name))return number(r.getValue());
			}
		}
		Node[] c=new Node[child.length];
		for (int i=0;i<c.length;i++) c[i]=child[i].replaceRV(rv,evalExpr);
		if (evalExpr && isExpr()){
			// con otras variables queda la expresión sin evaluar
			if (c[0].hasVariables())return c[0];
			double v=c[0].eval(null);
			if (Double.isFinite(v))return number(v);
		}
		return copy(c);
	}

	/** el número v en el lugar de este nodo.*/
	private Node number(double v){
		if (v>=0)return new Node(NUM,v,null,null);
		Node n=new Node(NEG,0,null,new Node[]{new Node(NUM,-v,null,null)});
		if (parent==null || parent.symb==EQ || parent.symb==PAR)return n;
		return new Node(PAR,0,null,new Node[]{n});
	}

	/**
	 * El valor del nodo; una igualdad vale la diferencia de sus lados.
	 * @param v valores de las variables; a las que no tienen se les da uno al azar.
	 */
	double eval(Hashtable v){
		double a=child.length>0?child[0].eval(v):0;
		double b=child.length>1?child[1].eval(v):0;
		switch (symb){
			case NUM: return value;
			case VAR:
				Double d=(Double)v.get(name);
				if (d==null){
					d=Double.valueOf(Math.random()*20-10);
					v.put(name,d);
				}
				return d.doubleValue();
			case SUM: return a+b;
			case RES: case EQ: return a-b;
			case MUL: return a*b;
			case DIV: return a/b;
			case POW: return Math.pow(a,b);
			case NEG: return -a;
			case PAR: return a;
		}
		switch (name){
			case "expr": return Double.isFinite(a)?BigDecimal.valueOf(a).setScale((int)b,RoundingMode.HALF_UP).doubleValue():a;
			case "sqrt": return Math.sqrt(a);
			case "abs": return Math.abs(a);
			case "sin": return Math.sin(a);
			case "cos": return Math.cos(a);
			case "tan": return Math.tan(a);
			case "exp": return Math.exp(a);
			case "ln": return Math.log(a);
			case "log": return Math.log10(a);
		}
		return Double.NaN;
	}

	public String toExpression(boolean parseable){
		return toExpression(parseable,false);
	}

	/**
	 * @param parseable true: '*' para el producto; false: '·'.
	 * @param brackets true: expr(e,n,0) se escribe [e], como en el archivo de ejercicios.
	 */
	public String toExpression(boolean parseable,boolean brackets){
		return str(parseable,brackets,false);
	}

	/** la expresión con los sumandos y los factores ordenados.*/
	public String toCommCanonicalForm(){
		return str(true,false,true);
	}

	private int level(){
		return level[symb];
	}

	private String str(boolean p,boolean br,boolean canon){
		switch (symb){
			case NUM: return BasicStr.doubleToString(value,decimals);
			case VAR: return name;
			case NEG: return "-"+child[0].str(p,br,canon,child[0].level()<3);
			case PAR: return "("+child[0].str(p,br,canon)+")";
			case FUN:
				if (br && isExpr())return "["+child[0].str(p,br,canon)+"]";
				String s=name+"(";
				for (int i=0;i<child.length;i++) s+=(i>0?",":"")+child[i].str(p,br,canon);
				return s+")";
		}
		String op=(symb==MUL && p)?"*":symbols[symb];
		if (canon && (symb==SUM || symb==MUL)){
			Vector v=new Vector();
			operands(symb,v);
			Collections.sort(v);
			String s=(String)v.elementAt(0);
			for (int i=1;i<v.size();i++) s+=op+v.elementAt(i);
			return s;
		}
		int l=level[symb];
		// a^b^c es a^(b^c); en los demás casos la derecha con igual prioridad lleva paréntesis.
		return child[0].str(p,br,canon,child[0].level()<l || (symb==POW && child[0].level()<=l))+op+
				child[1].str(p,br,canon,symb==POW?child[1].level()<3:child[1].level()<=l);
	}

	private String str(boolean p,boolean br,boolean canon,boolean par){
		return par?"("+str(p,br,canon)+")":str(p,br,canon);
	}

	/** los operandos de una cadena de sumas o de productos, en forma canónica.*/
	private void operands(int op,Vector v){
		if (symb==op){
			child[0].operands(op,v);
			child[1].operands(op,v);
		}else v.addElement(str(true,false,true,level()<level[op]));
	}

	public Formula toFormula(Parser p,boolean onlyRead,String porStr,boolean porSiempre,boolean parenthesisAlways){
		Formula F=new Formula(p,null);
		F.setNode(this,porStr,porSiempre,parenthesisAlways);
		return F;
	}
}
