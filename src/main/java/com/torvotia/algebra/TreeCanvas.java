package com.torvotia.algebra;

import com.torvotia.parser.Node;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Árbol de la fórmula del paso actual. Los nodos de Ns, la parte elegida, se ven encendidos.
 * Si es sensible, en el modo 2 un clic en un nodo lo elige y realiza la operación sobre él,
 * como lo haría un doble clic.
 */
public class TreeCanvas extends Canvas implements MouseListener, Runnable {

	private DescartesA DA;
	private boolean sensitive;
	/** la parte elegida de la fórmula.*/
	public Node Ns;
	/** el hilo de animate; null cuando acaba.*/
	public Thread thr;

	Vector nodes=new Vector();		// nodos dibujados, en preorden
	int[] nx,ny;					// centro de cada uno
	private int[] up;					// índice del padre, -1 la raíz
	private double[] fx;				// posición de cada uno entre las hojas
	private int lit=-1;					// con animate, cuántos nodos de Ns se encienden

	static final Color litColor=new Color(0xffe080);
	static final Font font=new Font("SansSerif",Font.PLAIN,14);

	public TreeCanvas(DescartesA DA, boolean sensitive){
		this.DA=DA;
		this.sensitive=sensitive;
		setBackground(Color.white);
		addMouseListener(this);
	}

	private Node root(){
		if (DA.FEC==null) return null;
		return DA.FEC.getMainFormula().getNode();
	}

	/** una división de enteros o un número negativo dibujados como hoja, según tn_cfg.*/
	private boolean isLeaf(Node n){
		int s=n.getSymb();
		if (n.countChildren()==0) return true;
		if (s==Node.NEG && DA.tn_cfg.negativeNumbersAsNumbers) return n.getChild(0).getSymb()==Node.NUM;
		if (s==Node.DIV && DA.tn_cfg.fractionsAsNumbers)
			return isInteger(n.getChild(0)) && isInteger(n.getChild(1));
		return false;
	}
	private static boolean isInteger(Node n){
		return n.getSymb()==Node.NUM && n.getValue()==Math.floor(n.getValue());
	}

	private String label(Node n){
		if (isLeaf(n)) return n.toExpression(false);
		switch (n.getSymb()){
			case Node.MUL: return DA.por_str;
			case Node.PAR: return "( )";
			case Node.FUN: return n.getName();
			default: return Node.symbolString(n.getSymb());
		}
	}

	//-------- posiciones: las hojas en orden, cada padre sobre sus hijos
	private int leaves;

	private int count(Node n){
		int k=1;
		if (!isLeaf(n)) for (int c=0;c<n.countChildren();c++) k+=count(n.getChild(c));
		return k;
	}

	/** coloca n y sus hijos; ny guarda de momento la profundidad.*/
	private double place(Node n, int parent, int d){
		int i=nodes.size();
		nodes.addElement(n);
		up[i]=parent;
		ny[i]=d;
		double x=0;
		if (isLeaf(n)) x=leaves++;
		else {
			for (int c=0;c<n.countChildren();c++) x+=place(n.getChild(c),i,d+1);
			x/=n.countChildren();
		}
		return fx[i]=x;
	}

	private void placeNodes(){
		nodes.removeAllElements();
		leaves=0;
		Node r=root();
		int n=(r==null)?0:count(r);
		nx=new int[n];
		ny=new int[n];
		up=new int[n];
		fx=new double[n];
		if (r!=null) place(r,-1,0);
		int maxD=0;
		for (int i=0;i<n;i++) maxD=Math.max(maxD,ny[i]);
		int dy=Math.min(50,(getSize().height-30)/(maxD+1));
		for (int i=0;i<n;i++){
			nx[i]=(int)((fx[i]+0.5)*getSize().width/leaves);
			ny[i]=25+dy*ny[i];
		}
	}

	/** índices en nodes de las partes de Ns y, al final, del propio Ns.*/
	private Vector litNodes(){
		Vector v=new Vector();
		int k=-1;
		for (int i=0;i<nodes.size();i++) if (nodes.elementAt(i)==Ns) k=i;
		for (int i=0;k>=0 && i<nodes.size();i++)
			if (i!=k && isUnder(i,k)) v.addElement(new Integer(i));
		if (k>=0) v.addElement(new Integer(k));
		return v;
	}
	private boolean isUnder(int i, int k){
		for ( ; i>=0; i=up[i]) if (i==k) return true;
		return false;
	}

	//-------- dibujo
	private void drawNode(Graphics g, int i, boolean on){
		FontMetrics fm=g.getFontMetrics();
		String s=label((Node)nodes.elementAt(i));
		int w=Math.max(fm.stringWidth(s)+12,24);
		int h=fm.getHeight()+4;
		if (up[i]>=0){
			g.setColor(Color.gray);
			g.drawLine(nx[up[i]],ny[up[i]]+h/2,nx[i],ny[i]-h/2);
		}
		g.setColor(on?litColor:Color.white);
		g.fillOval(nx[i]-w/2,ny[i]-h/2,w,h);
		g.setColor(Color.black);
		g.drawOval(nx[i]-w/2,ny[i]-h/2,w,h);
		g.drawString(s,nx[i]-fm.stringWidth(s)/2,ny[i]+fm.getAscent()/2-1);
	}

	/** coloca los nodos y borra; false si no hay dónde dibujar.*/
	private boolean clear(Graphics g){
		if (g==null) return false;
		placeNodes();
		g.setColor(getBackground());
		g.fillRect(0,0,getSize().width,getSize().height);
		g.setFont(font);
		return true;
	}

	// paintAll de DescartesA y el hilo de AWT pintan a la vez: un solo dibujo cada vez
	public synchronized void paint(Graphics g){
		if (!clear(g)) return;
		Vector v=litNodes();
		// con animate sólo los primeros lit están encendidos
		int n=(lit>=0)?lit:v.size();
		for (int i=0;i<nodes.size();i++){
			int k=v.indexOf(new Integer(i));
			drawNode(g,i,k>=0 && k<n);
		}
	}

	/** dibuja los nodos uno a uno.*/
	public synchronized void paintSlowly(){
		Graphics g=getGraphics();
		if (!clear(g)) return;
		for (int i=0;i<nodes.size();i++){
			drawNode(g,i,false);
			try {Thread.sleep(60);} catch (InterruptedException e){}
		}
	}

	/** enciende los nodos de Ns uno a uno, en un hilo que al acabar deja thr en null.*/
	public void animate(){
		thr=new Thread(this);
		thr.start();
	}

	public void run(){
		int n=litNodes().size();
		for (lit=0;lit<=n;lit++){
			paint(getGraphics());
			try {Thread.sleep(200);} catch (InterruptedException e){}
		}
		lit=-1;
		thr=null;
	}

	//-------- ratón
	public void mouseClicked(MouseEvent e){
		if (!sensitive || DA.mode!=SeriesConfig.mouse) return;
		Node n=nodeAt(e.getX(),e.getY());
		if (n!=null){
			Ns=n;
			DA.FEC.setActiveFormulaAtNode(Ns);
			if (Ns.isBasicBinaryOperation() || DA.an_cfg.associateOnDoubleClick) DA.performOperation(false,false,Ns);
			DA.updateEnablings();
		}
	}
	private synchronized Node nodeAt(int x, int y){
		placeNodes();
		for (int i=0;i<nodes.size();i++)
			if (Math.abs(x-nx[i])<15 && Math.abs(y-ny[i])<12) return (Node)nodes.elementAt(i);
		return null;
	}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
}
