package com.torvotia.parser;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Analizador de expresiones algebraicas. Gramática:<BR><PRE>
 *    igualdad := suma [ '=' suma ]
 *    suma     := término { ('+'|'-') término }
 *    término  := unario { ('*'|'·'|'×'|'/') unario | potencia }   (producto implícito: sólo en el tutor)
 *    unario   := '-' unario | potencia
 *    potencia := primario [ '^' unario ]
 *    primario := número | variable | función '(' igualdad {',' igualdad} ')' | '(' igualdad ')'
 * </PRE>
 * Los paréntesis se conservan como un nodo. En el tutor (Node.inAlgebraTutor) sólo las funciones
 * conocidas llevan argumentos: x(x+1) es un producto.
 */
public class Parser {
	private static final String functions=",expr,sqrt,abs,sin,cos,tan,exp,ln,log,";

	private String s;
	private int pos;

	public Parser(Component owner){
	}

	/** @return el árbol de la expresión, o null si no es correcta.*/
	public Node Analyse(String s){
		try{return Analyse(s,false);}catch(Exception e){return null;}
	}

	/**
	 * @param quiet false: si la expresión no es correcta se lanza una excepción que dice por qué;
	 * true: se devuelve null.
	 */
	public synchronized Node Analyse(String s,boolean quiet) throws Exception {
		if (quiet)return Analyse(s);
		this.s=s;
		pos=0;
		if (!more())throw error("la expresión está vacía");
		Node n=equality();
		if (more())throw error("sobra '"+s.charAt(pos)+"'");
		return n;
	}

	/**
	 * Compara los valores de a y b con los mismos valores al azar de sus variables.
	 * Dos igualdades son equivalentes si las diferencias de sus lados son proporcionales.
	 */
	public boolean areNumericallyEqual(Node a,Node b){
		boolean eq=a.getSymb()==Node.EQ;
		if (eq!=(b.getSymb()==Node.EQ))return false;
		int d=Math.max(a.decimals,b.decimals);
		double tol=(d<0)?1e-9:0.5*Math.pow(10,-d);
		double[] va=new double[6],vb=new double[6];
		int r=0;
		for (int i=0;i<va.length;i++){
			Hashtable v=new Hashtable();
			va[i]=a.eval(v);
			vb[i]=b.eval(v);
			if (Math.abs(va[i])+Math.abs(vb[i])>Math.abs(va[r])+Math.abs(vb[r]))r=i;
		}
		double k=1;
		if (eq && va[r]!=0 && vb[r]!=0) k=va[r]/vb[r];
		for (int i=0;i<va.length;i++){
			double x=va[i],y=k*vb[i];
			if (!(x==y || Double.isNaN(x) && Double.isNaN(y) || Math.abs(x-y)<=tol*Math.max(1,Math.max(Math.abs(x),Math.abs(y)))))
				return false;
		}
		return true;
	}

	private Exception error(String what){
		return new Exception("Error de sintaxis en \""+s+"\", posición "+(pos+1)+": "+what+".");
	}

	/** true si quedan caracteres, tras saltar los espacios.*/
	private boolean more(){
		while (pos<s.length() && Character.isWhitespace(s.charAt(pos)))pos++;
		return pos<s.length();
	}

	/** avanza si sigue alguno de los caracteres dados.*/
	private boolean accept(String chars){
		if (more() && chars.indexOf(s.charAt(pos))>=0){
			pos++;
			return true;
		}
		return false;
	}

	private Node binary(int symb,Node a,Node b){
		return new Node(symb,0,null,new Node[]{a,b});
	}

	private Node equality() throws Exception {
		Node n=sum();
		if (accept("="))n=binary(Node.EQ,n,sum());
		return n;
	}

	private Node sum() throws Exception {
		Node n=term();
		while (true){
			if (accept("+"))n=binary(Node.SUM,n,term());
			else if (accept("-"))n=binary(Node.RES,n,term());
			else return n;
		}
	}

	private Node term() throws Exception {
		Node n=unary();
		while (true){
			if (accept("*·×"))n=binary(Node.MUL,n,unary());
			else if (accept("/"))n=binary(Node.DIV,n,unary());
			else if (Node.inAlgebraTutor && more() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos)=='.' || s.charAt(pos)=='('))
				n=binary(Node.MUL,n,power());
			else return n;
		}
	}

	private Node unary() throws Exception {
		if (accept("-"))return new Node(Node.NEG,0,null,new Node[]{unary()});
		return power();
	}

	private Node power() throws Exception {
		Node n=primary();
		if (accept("^"))n=binary(Node.POW,n,unary());
		return n;
	}

	private Node primary() throws Exception {
		if (!more())throw error("falta un operando al final");
		char c=s.charAt(pos);
		int p0=pos;
		if (Character.isDigit(c) || c=='.'){
			while (pos<s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos)=='.'))pos++;
			try{
				return new Node(Node.NUM,Double.parseDouble(s.substring(p0,pos)),null,null);
			}catch(NumberFormatException e){
				pos=p0;
				throw error("número mal escrito");
			}
		}
		if (Character.isLetter(c)){
			while (pos<s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos)=='_'))pos++;
			String name=s.substring(p0,pos);
			int p1=pos;
			if (accept("(")){
				if (!Node.inAlgebraTutor || functions.indexOf(","+name+",")>=0){
					Vector args=new Vector();
					do args.addElement(equality()); while (accept(","));
					if (!accept(")"))throw error("falta ')'");
					Node[] a=new Node[args.size()];
					args.copyInto(a);
					return new Node(Node.FUN,0,name,a);
				}
				pos=p1;
			}
			return new Node(Node.VAR,0,name,null);
		}
		if (accept("(")){
			Node n=equality();
			if (!accept(")"))throw error("falta ')'");
			return new Node(Node.PAR,0,null,new Node[]{n});
		}
		throw error("no se esperaba '"+c+"'");
	}
}
