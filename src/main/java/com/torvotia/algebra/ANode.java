package com.torvotia.algebra;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;

import java.util.Vector;

/**
 * Un nodo de la fórmula con las operaciones que el alumno puede hacer sobre él:<BR><PRE>
 *    Operar              una operación de dos números, o el menos de un número.
 *    Quitar paréntesis   alrededor de un número, una variable o un paréntesis.
 *    Distribuir          un producto sobre una suma o resta entre paréntesis.
 *    Asociar             los números de (x+2)+3 o de (x·2)·3, si se pide.
 * </PRE>
 */
public class ANode {

	private Node N;
	private ANodeConfig cfg;
	/** cuántos resultados dio la última performOperation.*/
	public int countResults;

	public ANode(Node N, ANodeConfig cfg){
		this.N=N;
		this.cfg=cfg;
	}

	public Node getNode(){return N;}
	public String toExpression(boolean parseable){return N.toExpression(parseable);}

	public boolean equals(Object o){
		return (o instanceof ANode) && toExpression(true).equals(((ANode)o).toExpression(true));
	}

	public boolean isVar(){return N.getSymb()==Node.VAR;}
	/** un número con signo o una variable.*/
	public boolean isSimple(){return N.isSignedNumber() || isVar();}

	public static String getPrettySymbol(String s){
		if ("#".equals(s)) return "≠";
		return s;
	}

	//-------- números
	/** el nodo sin los paréntesis que lo rodean.*/
	static Node inner(Node n){
		while (n.getSymb()==Node.PAR) n=n.getChild(0);
		return n;
	}
	static double value(Node n){
		n=inner(n);
		if (n.getSymb()==Node.NEG) return -value(n.getChild(0));
		return n.getValue();
	}
	static Node node(int s, Node a, Node b){
		return new Node(s,0,null,new Node[]{a,b});
	}
	static Node par(Node n){
		return new Node(Node.PAR,0,null,new Node[]{n});
	}
	/** un negativo, como operando de un producto, va entre paréntesis.*/
	static Node parNeg(Node n){
		return (n.getSymb()==Node.NEG)?par(n):n;
	}
	/** el número v, con los decimales de la configuración; un negativo es el menos de un número.*/
	Node number(double v){
		double f=Math.pow(10,cfg.decimals);
		v=Math.round(v*f)/f+0.0;
		if (v<0) return new Node(Node.NEG,0,null,new Node[]{number(-v)});
		return new Node(Node.NUM,v,null,new Node[0]);
	}
	static double operate(int s, double a, double b){
		switch (s){
			case Node.SUM: return a+b;
			case Node.RES: return a-b;
			case Node.MUL: return a*b;
			case Node.DIV: return a/b;
			default: return Math.pow(a,b);
		}
	}

	/** el resultado, entre paréntesis cuando el lugar del nodo lo pide.*/
	Node place(Node r){
		Node p=N.getParent();
		if (p==null) return r;
		int ps=p.getSymb();
		int rs=r.getSymb();
		boolean right=p.countChildren()==2 && p.getChild(1)==N && ps!=Node.EQ && ps!=Node.FUN;
		boolean par=false;
		if (rs==Node.NEG) par=right || ps==Node.NEG || ps==Node.POW;
		else if (isSum(r))
			par=ps==Node.MUL || ps==Node.DIV || ps==Node.POW || ps==Node.NEG || (right && ps==Node.RES);
		return par?par(r):r;
	}

	//-------- reglas
	/** una suma o una resta.*/
	static boolean isSum(Node n){
		return n.getSymb()==Node.SUM || n.getSymb()==Node.RES;
	}
	/** una suma o una resta entre paréntesis.*/
	static boolean isParSum(Node n){
		return n.getSymb()==Node.PAR && isSum(n.getChild(0));
	}
	/** a por cada término de la suma S; aLeft: a va a la izquierda.*/
	static Node distribute(Node a, Node S, boolean aLeft){
		if (isSum(S))
			return node(S.getSymb(),distribute(a,S.getChild(0),aLeft),distribute(a,S.getChild(1),aLeft));
		Node x=parNeg(a.cloneNode());
		Node y=parNeg(S.cloneNode());
		return aLeft?node(Node.MUL,x,y):node(Node.MUL,y,x);
	}

	private void add(Vector rules, Vector res, String rule, Node r){
		rules.addElement(rule);
		res.addElement(place(r));
	}

	/** las operaciones que se pueden hacer sobre este nodo: nombre de la regla y resultado.*/
	void results(boolean associate, Vector rules, Vector res){
		int s=N.getSymb();
		if (N.isBasicBinaryOperation()){
			double b=value(N.getChild(1));
			if (s!=Node.DIV || b!=0) add(rules,res,"Operar",number(operate(s,value(N.getChild(0)),b)));
		}
		if (s==Node.NEG && N.getChild(0).isSignedNumber() && N.getChild(0).getSymb()!=Node.NUM)
			add(rules,res,"Operar",number(-value(N.getChild(0))));
		if (s==Node.PAR){
			int c=N.getChild(0).getSymb();
			if (c==Node.NUM || c==Node.VAR || c==Node.PAR) add(rules,res,"Quitar paréntesis",N.getChild(0).cloneNode());
		}
		if (s==Node.MUL){
			if (isParSum(N.getChild(1))) add(rules,res,"Distribuir",distribute(N.getChild(0),N.getChild(1).getChild(0),true));
			if (isParSum(N.getChild(0))) add(rules,res,"Distribuir",distribute(N.getChild(1),N.getChild(0).getChild(0),false));
		}
		if (associate && (isSum(N) || s==Node.MUL) && N.getChild(1).isSignedNumber()){
			Node L=inner(N.getChild(0));
			int ls=L.getSymb();
			boolean ok=(s==Node.MUL)?(ls==Node.MUL):isSum(L);
			if (ok && L.getChild(1).isSignedNumber()){
				Node a=L.getChild(0).cloneNode();
				if (s==Node.MUL)
					add(rules,res,"Asociar",node(Node.MUL,a,parNeg(number(value(L.getChild(1))*value(N.getChild(1))))));
				else {
					double v=(ls==Node.SUM?1:-1)*value(L.getChild(1))+(s==Node.SUM?1:-1)*value(N.getChild(1));
					add(rules,res,"Asociar",node(v<0?Node.RES:Node.SUM,a,number(Math.abs(v))));
				}
			}
		}
	}

	/**
	 * Realiza una de las operaciones posibles sobre este nodo.
	 * @param opt la operación, cuando no la elige el usuario
	 * @param doIt ya, sin preguntar al usuario
	 * @param associate incluir la asociación de números
	 * @param userSelects el usuario elige en un menú en (x,y) que muestra el resultado y/o la regla
	 * @return el nodo resultado; null si el usuario cancela; éste si no hay operación
	 */
	public ANode performOperation(int opt, boolean doIt, boolean associate, boolean userSelects,
								boolean showResult, boolean showRule, int x, int y, String title){
		Vector rules=new Vector();
		Vector res=new Vector();
		results(associate,rules,res);
		countResults=res.size();
		if (countResults==0) return this;
		if (userSelects && !doIt){
			String[] items=new String[countResults];
			for (int i=0;i<countResults;i++){
				String r=((Node)res.elementAt(i)).toExpression(false);
				if (showResult && showRule) items[i]=r+"    ("+rules.elementAt(i)+")";
				else if (showResult) items[i]=r;
				else items[i]=(String)rules.elementAt(i);
			}
			opt=UserSelection.choose(title,items,x,y);
			if (opt<0) return null;
		}
		if (opt>=countResults) return this;
		return new ANode((Node)res.elementAt(opt),cfg);
	}

	/**
	 * El usuario vuelve a escribir esta parte.
	 * @return la parte escrita, leída con p; null si cancela
	 */
	public ANode userModified(Parser p){
		String s=toExpression(false);
		while ((s=UserSelection.ask("Modificar",s))!=null){
			Node n=p.Analyse(s);
			if (n!=null) return new ANode(n,cfg);
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		return null;
	}

	/**
	 * La parte más pequeña de este árbol que, cambiada, da other.
	 * @return null si son iguales
	 */
	public ANode findModifiedANode(ANode other){
		Node n=modified(N,other.getNode());
		return (n==null)?null:new ANode(n,cfg);
	}

	static Node modified(Node a, Node b){
		if (a.toExpression(true).equals(b.toExpression(true))) return null;
		if (a.getSymb()!=b.getSymb() || a.countChildren()!=b.countChildren()) return a;
		Node d=null;
		for (int i=0;i<a.countChildren();i++){
			Node m=modified(a.getChild(i),b.getChild(i));
			if (m!=null){
				if (d!=null) return a;
				d=m;
			}
		}
		return (d==null)?a:d;
	}
}
