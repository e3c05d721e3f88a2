package com.torvotia.algebra;

import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.text.TColors;
import com.torvotia.text.TFont;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Panel de un paso: dibuja su fórmula y deja elegir una parte con el ratón.<br>
 * Un clic elige el nodo bajo el ratón (un operador o un paréntesis, su operación o su
 * paréntesis; un número o una variable, su hoja) y avisa con las órdenes <code>single_click</code>,
 * <code>double_click</code> o <code>right_click</code>; arrastrar una parte y soltarla avisa con
 * <code>formula_dragged</code>. Al editar, la expresión se escribe en un campo de texto y con
 * Intro pasa a ser la fórmula y se avisa con <code>Verify</code>.
 */
public class AEditorCanvas extends Panel implements MouseListener, ActionListener {

	private DescartesA DA;
	private Parser parser;
	private TFont tf;
	private ANodeConfig cfg;
	private String porStr;
	private boolean porSiempre;
	private boolean parenthesisAlways;

	private Formula main;
	private Node sel;				// parte elegida, dentro de main
	private boolean marked;
	private TColors colors;
	private int minH=0;
	private ActionListener al;
	private TextField field;
	private Point dragFrom;

	static final int x0=8;			// margen izquierdo de la fórmula

	public AEditorCanvas(DescartesA DA, Frame F, translator Tr, Parser parser, TFont tf, Color fc,
						ANodeConfig cfg, String porStr, boolean porSiempre, boolean parenthesisAlways){
		this.DA=DA;
		this.parser=parser;
		this.tf=tf;
		this.cfg=cfg;
		this.porStr=porStr;
		this.porSiempre=porSiempre;
		this.parenthesisAlways=parenthesisAlways;
		colors=new TColors(getBackground(),fc);
		main=new Formula(parser,tf);
		addMouseListener(this);
	}

	public void addActionListener(ActionListener l){al=AWTEventMulticaster.add(al,l);}

	private void fire(String command){
		if (al!=null) al.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,command));
	}

	//-------- fórmulas
	public void setMainFormula(Formula f){
		main=f;
		sel=null;
		marked=false;
		repaint();
	}
	public Formula getMainFormula(){return main;}
	public Formula getText(){return main;}

	/** la parte elegida, cuyo nodo es el mismo que el de la fórmula principal; toda si no hay.*/
	public Formula getFormula(){
		if (sel==null) return main;
		return main.subFormula(sel);
	}

	public void setActiveFormulaAtNode(Node n){
		sel=main.contains(n)?n:null;
		marked=sel!=null;
		repaint();
	}

	public void unmarkSegment(){
		marked=false;
		repaint();
	}

	public void setMultStr(String s){porStr=s;}
	public void setFormulaColors(TColors c){colors=c;}
	public void setMinimumHeight(int h){minH=h;}

	public void updateSize(){
		Dimension d=main.getSize();
		setSize(Math.max(getSize().width,d.width+2*x0),Math.max(minH,d.height));
	}

	public void updateScreen(){repaint();}

	public void start(){
		if (field!=null) field.requestFocus();
	}
	public void stop(){
		dragFrom=null;
	}

	//-------- edición
	public void setEditing(boolean b){
		if (b && field==null){
			field=new TextField(main.toExpresion(false));
			field.setFont(tf.getFont());
			field.addActionListener(this);
			add(field);
			field.setBounds(0,0,getSize().width,getSize().height);
		}
		else if (!b && field!=null){
			remove(field);
			field=null;
			repaint();
		}
	}

	public void requestFocus(){
		if (field!=null) field.requestFocus();
		else super.requestFocus();
	}

	/** Intro en el campo: lo escrito pasa a ser la fórmula y se verifica.*/
	public void actionPerformed(ActionEvent e){
		try {
			Node n=parser.Analyse(field.getText(),false);
			Formula f=n.toFormula(parser,false,porStr,porSiempre,parenthesisAlways);
			f.setFonts(tf);
			setMainFormula(f);
			fire("Verify");
		}
		catch (Exception ex){
			java.awt.Toolkit.getDefaultToolkit().beep();
			DA.showMsg("Error",ex.getMessage());
		}
	}

	//-------- arrastrar un término de un lado del igual al otro
	/**
	 * Pasa la parte arrastrada, un término de un lado del igual, al otro lado con el signo
	 * cambiado.
	 * @return la nueva ecuación; null si la parte no es un término de un lado, o si el usuario
	 * cancela
	 */
	public ANode performDragOperation(boolean doIt, boolean userSelects, boolean showResult,
									boolean showRule, int x, int y, String title){
		Node eq=main.getNode();
		Node t=sel;
		if (t==null || eq==null || eq.getSymb()!=Node.EQ || t==eq) return null;
		Node p=t.getParent();
		// de p hacia arriba sólo sumas y restas, cada una primer operando de la siguiente
		if (p!=eq)
			for (Node c=p; c!=eq; c=c.getParent())
				if (!ANode.isSum(c) || c.getParent()!=eq && c.getParent().getChild(0)!=c) return null;
		Node S=t;
		while (S.getParent()!=eq) S=S.getParent();
		int side=(eq.getChild(0)==S)?0:1;
		boolean plus=true;
		Node rest;
		if (p==eq) rest=new Node(Node.NUM,0,null,new Node[0]);
		else if (p.getChild(1)==t){
			plus=p.getSymb()==Node.SUM;
			rest=p.getChild(0);
		}
		else if (p.getSymb()==Node.SUM) rest=p.getChild(1);
		else rest=new Node(Node.NEG,0,null,new Node[]{p.getChild(1).cloneNode()});
		Node term=t;
		if (t.getSymb()==Node.NEG){
			plus=!plus;
			term=t.getChild(0);
		}
		term=term.cloneNode();
		if (ANode.isSum(term)) term=ANode.par(term);
		Node newSide=(p==eq || p==S)?rest.cloneNode():S.cloneAndSubstitute(p,rest.cloneNode());
		Node other=ANode.node(plus?Node.RES:Node.SUM,eq.getChild(1-side).cloneNode(),ANode.parNeg(term));
		Node neq=(side==0)?ANode.node(Node.EQ,newSide,other):ANode.node(Node.EQ,other,newSide);
		if (userSelects && !doIt){
			String r=neq.toExpression(false);
			String s=showRule?"Pasar al otro lado":r;
			if (showResult && showRule) s=r+"    (Pasar al otro lado)";
			if (UserSelection.choose(title,new String[]{s},x,y)<0) return null;
		}
		return new ANode(neq,cfg);
	}

	//-------- dibujo
	public void paint(Graphics g){
		if (field!=null) return;
		Dimension d=main.getSize();
		main.paint(g,x0,(getSize().height-d.height)/2,colors,marked?sel:null);
	}

	//-------- ratón
	private boolean isActive(){
		return isEnabled() && field==null;
	}

	public void mousePressed(MouseEvent e){
		if (!isActive()) return;
		sel=main.nodeAt(e.getX()-x0);
		marked=sel!=null;
		dragFrom=(sel!=null)?e.getPoint():null;
		repaint();
	}

	public void mouseReleased(MouseEvent e){
		if (dragFrom!=null && isActive() && dragFrom.distance(e.getPoint())>8){
			dragFrom=null;
			fire("formula_dragged");
		}
		dragFrom=null;
	}

	public void mouseClicked(MouseEvent e){
		if (!isActive() || sel==null) return;
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK)!=0) {
			if (e.getClickCount()==1) fire("right_click");
		}
		else if (e.getClickCount()==1) fire("single_click");
		else if (e.getClickCount()==2) fire("double_click");
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
}
