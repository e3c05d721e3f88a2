/*
 * Checks the operations that ANode offers on a sub-expression, together with the node those
 * operations pick and the equation that dragging a term produces. It also checks which node a
 * rendered Formula reports at each horizontal pixel. Each test parses a string with the one shared
 * Parser and walks child indexes down to a sub-node. It then wraps that node in ANode with the
 * shared ANodeConfig. Drag cases go through an AEditorCanvas whose main formula is the whole
 * equation and whose active formula is the chosen term.
 */
package com.torvotia.algebra;

import static org.junit.jupiter.api.Assertions.*;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;

import java.applet.Applet;
import java.awt.Color;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Las reglas de ANode, el paso de un término al otro lado del igual y la búsqueda del nodo bajo el ratón. */
class ANodeTest {
	/**
	 * Static, so every test shares this one Parser.
	 */
	static Parser p=new Parser(null);
	/**
	 * The stub applet answers null for every parameter, so each ANodeConfig setting comes from
	 * whatever ANodeConfig uses when a parameter is absent.
	 */
	static ANodeConfig cfg=new ANodeConfig(new Applet(){public String getParameter(String n){return null;}},2);

	static Node at(String e, int... path){
		Node n=p.Analyse(e);
		// Each index picks a child, so at("3+4*2",1) is the product 4*2.
		for (int i:path) n=n.getChild(i);
		return n;
	}
	/** "regla:resultado" de cada operación posible sobre la parte en path de e. */
	static String ops(String e, boolean associate, int... path){
		// results fills both vectors in parallel, and rules.elementAt(i) names the operation that
		// produced res.elementAt(i).
		Vector rules=new Vector(), res=new Vector();
		new ANode(at(e,path),cfg).results(associate,rules,res);
		String s="";
		for (int i=0;i<res.size();i++) s+=(i>0?" ":"")+rules.elementAt(i)+":"+((Node)res.elementAt(i)).toExpression(true);
		return s;
	}

	@Test void rules(){
		// Child 1 of 3+4*2 is 4*2, so the only offer is Operar with result 8.
		assertEquals("Operar:8",ops("3+4*2",false,1));
		assertEquals("Operar:-6",ops("2*(-3)",false));
		assertEquals("Operar:3",ops("-(-3)",false));
		assertEquals("Operar:0.33",ops("1/3",false));
		// Division by zero offers no operation, which gives the empty string.
		assertEquals("",ops("6/0",false));
		assertEquals("Operar:-2",ops("x+(3-5)",false,1,0));
		assertEquals("Operar:(-2)",ops("x-1*(-2)",false,1));
		assertEquals("Quitar paréntesis:x",ops("(x)",false));
		// Parentheses around a sum are not offered for removal, unlike those around the bare x
		// above.
		assertEquals("",ops("(x+1)",false));
		assertEquals("Distribuir:(2*x+2*1)",ops("5-2*(x+1)",false,1));
		// A product of two sums offers two distributions, first over the left factor and then over
		// the right one, in that order.
		assertEquals("Distribuir:(x+1)*x+(x+1)*2 Distribuir:x*(x+2)+1*(x+2)",ops("(x+1)*(x+2)",false));
		// With associate false, regrouping is not offered; the next line shows that it appears
		// once associate is true.
		assertEquals("",ops("(x+2)+3",false));
		assertEquals("Asociar:x+5",ops("(x+2)+3",true));
		assertEquals("Asociar:x-5",ops("x-2-3",true));
		assertEquals("Asociar:x*6",ops("(x*2)*3",true));
	}

	@Test void performOperationAndFindModified(){
		ANode A=new ANode(at("(x+1)*(x+2)"),cfg);
		// Index 1 picks the second of the two offers listed in rules(), and countResults records
		// that there were 2.
		assertEquals("x*(x+2)+1*(x+2)",A.performOperation(1,false,false,false,false,false,0,0,"").toExpression(true));
		assertEquals(2,A.countResults);
		// An index past the last result returns the same ANode.
		assertSame(A,A.performOperation(2,false,false,false,false,false,0,0,""));
		ANode V=new ANode(at("x"),cfg);
		assertSame(V,V.performOperation(0,false,true,true,true,true,0,0,""));
		ANode F=new ANode(at("3+4*2+x"),cfg);
		// Only 4*2 became 8, so the smallest changed part is returned; on the next line both 3 and
		// 4*2 differ, so their common parent 3+4*2 is returned.
		assertEquals("4*2",F.findModifiedANode(new ANode(at("3+8+x"),cfg)).toExpression(true));
		assertEquals("3+4*2",F.findModifiedANode(new ANode(at("2+8+x"),cfg)).toExpression(true));
		assertNull(F.findModifiedANode(new ANode(at("3+4*2+x"),cfg)));
	}

	/** pasa el término en path de e al otro lado; null si no es un término. */
	static String drag(String e, int... path){
		Node n=p.Analyse(e);
		AEditorCanvas C=new AEditorCanvas(null,null,null,p,null,Color.black,cfg,"·",false,true);
		C.setMainFormula(n.toFormula(p,true,"·",false,true));
		for (int i:path) n=n.getChild(i);
		C.setActiveFormulaAtNode(n);
		// The returned node is the whole new equation, or null when the active node is not a term
		// that can move.
		ANode A=C.performDragOperation(false,false,false,false,0,0,"");
		return A==null?null:A.toExpression(true);
	}

	@Test void dragMovesATermWithItsSignChanged(){
		assertEquals("x=7-3",drag("x+3=7",0,1));
		assertEquals("x=7+3",drag("x-3=7",0,1));
		assertEquals("3=7+x",drag("-x+3=7",0,0));
		assertEquals("x+1-2=5-y",drag("x+1+y-2=5",0,0,1));
		assertEquals("x-5=0",drag("x=5",1));
		// In 2*x the x is a factor and not a term, so nothing moves.
		assertNull(drag("2*x=6",0,1));
	}

	@Test void formulaFindsTheNodeUnderTheMouse(){
		Formula F=p.Analyse("2*(3+4)-x=-5").toFormula(p,true,"·",false,true);
		String s="";
		Node last=null;
		// The scan runs 5 pixels past the formula's width so that the trailing "_" records the
		// null found beyond it.
		for (int x=0;x<F.getSize().width+5;x++){
			Node n=F.nodeAt(x);
			// A node is recorded only when it differs from the node at the previous pixel, so the
			// string lists the runs of pixels from left to right.
			if (n!=last) s+=(n==null?"_":n.toExpression(true))+" ";
			last=n;
		}
		assertEquals("2 2*(3+4) (3+4) 3 3+4 4 (3+4) 2*(3+4)-x x 2*(3+4)-x=-5 -5 5 _ ",s);
	}
}
