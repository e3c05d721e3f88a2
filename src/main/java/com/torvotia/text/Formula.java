package com.torvotia.text;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Sustituto sencillo del dibujo de fórmulas del tutor: una fórmula dibujada en una línea, como texto.<br>
 * Cada trozo de texto recuerda el nodo del que sale, y cada nodo el tramo de trozos que ocupa,
 * para saber qué nodo hay bajo el ratón y para marcarlo.
 */
public class Formula {

	private TFont tf;
	private Node node;
	private String porStr="·";
	private boolean porSiempre=false;
	private boolean parenthesisAlways=true;
	private int margin=0;

	private Vector tok=new Vector();		// textos
	private Vector tnode=new Vector();		// nodo de cada texto
	private Vector snode=new Vector();		// nodos con su tramo
	private Vector sini=new Vector();		// primer texto del tramo
	private Vector sfin=new Vector();		// texto siguiente al tramo
	private int[] tx;						// x de cada texto; la última es el ancho

	static final Color markColor=new Color(0xffe080);

	public Formula(Parser p, TFont f){
		tf=f;
	}

	public void setNode(Node n, String porStr, boolean porSiempre, boolean parenthesisAlways){
		node=n;
		if (porStr!=null) this.porStr=porStr;
		this.porSiempre=porSiempre;
		this.parenthesisAlways=parenthesisAlways;
		tok.removeAllElements();
		tnode.removeAllElements();
		snode.removeAllElements();
		sini.removeAllElements();
		sfin.removeAllElements();
		if (n!=null) add(n);
		tx=null;
	}

	public void setFonts(TFont f){
		tf=f;
		tx=null;
	}
	public Node getNode(){return node;}

	public String toExpresion(boolean parseable){
		if (node==null) return "";
		return node.toExpression(parseable);
	}

	public void setTopAndBottomMargin(int m){margin=m;}

	/** una fórmula nueva para una parte de ésta, con las mismas opciones.*/
	public Formula subFormula(Node n){
		Formula F=new Formula(null,tf);
		F.setNode(n,porStr,porSiempre,parenthesisAlways);
		F.margin=margin;
		return F;
	}

	//------- texto de cada nodo
	private void put(String s, Node n){
		tok.addElement(s);
		tnode.addElement(n);
	}

	private static boolean isNegative(Node n){
		return n.getSymb()==Node.NEG;
	}

	/**
	 * operando; el de la derecha (salvo tras un =) o la base de una potencia, si es negativo, va
	 * entre paréntesis cuando parenthesisAlways.
	 */
	private void operand(Node c, boolean right){
		if (right && parenthesisAlways && isNegative(c)){
			put("(",c);
			add(c);
			put(")",c);
		}
		else add(c);
	}

	private void add(Node n){
		int ini=tok.size();
		int s=n.getSymb();
		if (s==Node.NUM || s==Node.VAR){
			put(n.toExpression(false),n);
		}
		else if (s==Node.NEG){
			put("-",n);
			operand(n.getChild(0),true);
		}
		else if (s==Node.PAR){
			put("(",n);
			add(n.getChild(0));
			put(")",n);
		}
		else if (s==Node.FUN){
			put(n.getName()+"(",n);
			for (int i=0;i<n.countChildren();i++){
				if (i>0) put(",",n);
				add(n.getChild(i));
			}
			put(")",n);
		}
		else {
			Node b=n.getChild(1);
			operand(n.getChild(0),s==Node.POW);
			if (s==Node.MUL){
				// sin porSiempre el signo no se ve delante de una variable o un paréntesis
				if (!porSiempre && (b.getSymb()==Node.VAR || b.getSymb()==Node.PAR)) put("",n);
				else put(porStr,n);
			}
			else if (s==Node.SUM || s==Node.RES || s==Node.EQ) put(" "+Node.symbolString(s)+" ",n);
			else put(Node.symbolString(s),n);
			operand(b,s!=Node.EQ);
		}
		snode.addElement(n);
		sini.addElement(new Integer(ini));
		sfin.addElement(new Integer(tok.size()));
	}

	//------- medidas y dibujo
	private FontMetrics metrics(){
		if (tf==null) tf=new TFont(new Font("Serif",Font.PLAIN,25));
		return tf.getFontMetrics();
	}

	private void layout(){
		if (tx!=null) return;
		FontMetrics fm=metrics();
		tx=new int[tok.size()+1];
		for (int i=0;i<tok.size();i++)
			tx[i+1]=tx[i]+fm.stringWidth((String)tok.elementAt(i));
	}

	public Dimension getSize(){
		layout();
		FontMetrics fm=metrics();
		return new Dimension(tx[tx.length-1],fm.getAscent()+fm.getDescent()+2*margin);
	}

	/** índice del tramo del nodo (por identidad), -1 si no está en la fórmula.*/
	private int span(Node n){
		for (int i=0;i<snode.size();i++)
			if (snode.elementAt(i)==n) return i;
		return -1;
	}

	public boolean contains(Node n){
		return span(n)>=0;
	}

	/**
	 * Nodo bajo la x dada, medida desde el inicio de la fórmula. Un texto estrecho, como el
	 * punto del producto o el producto que no se ve, se alcanza también a 3 pixels de sus bordes.
	 */
	public Node nodeAt(int x){
		layout();
		for (int i=0;i<tok.size();i++)
			if (tx[i+1]-tx[i]<8 && tx[i]-3<=x && x<=tx[i+1]+3) return (Node)tnode.elementAt(i);
		for (int i=0;i<tok.size();i++)
			if (tx[i]<=x && x<tx[i+1]) return (Node)tnode.elementAt(i);
		return null;
	}

	/**
	 * Dibuja la fórmula con su esquina superior izquierda en (x,y), con el tramo del nodo
	 * marked resaltado.
	 */
	public void paint(Graphics g, int x, int y, TColors c, Node marked){
		layout();
		FontMetrics fm=metrics();
		int h=fm.getAscent()+fm.getDescent();
		int k=(marked==null)?-1:span(marked);
		if (k>=0){
			int a=tx[((Integer)sini.elementAt(k)).intValue()];
			int b=tx[((Integer)sfin.elementAt(k)).intValue()];
			g.setColor(markColor);
			g.fillRect(x+a,y+margin,Math.max(b-a,4),h);
		}
		g.setFont(tf.getFont());
		g.setColor(c!=null?c.fg:Color.black);
		for (int i=0;i<tok.size();i++)
			g.drawString((String)tok.elementAt(i),x+tx[i],y+margin+fm.getAscent());
	}
}
