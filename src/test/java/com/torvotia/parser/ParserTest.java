/*
 * Checks the Parser on its own. Analyse turns a string into a Node tree, or returns null (or
 * throws when given false) on a syntax error. The tree prints back with toExpression, and other
 * tests compare trees by a commutative canonical form or numerically. Node.inAlgebraTutor is
 * static: it is saved and turned off before each test and restored after, and tests that need
 * implicit products turn it on themselves.
 */
package com.torvotia.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.torvotia.util.RandomNumber;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParserTest {
	Parser p=new Parser(null);

	boolean was;
	@BeforeEach void off(){was=Node.inAlgebraTutor; Node.inAlgebraTutor=false;}
	@AfterEach void back(){Node.inAlgebraTutor=was;}

	/**
	 * Round trip through toExpression(true), which writes · as *.
	 */
	String e(String s){return p.Analyse(s).toExpression(true);}

	@Test void precedenceUnaryMinusAndParentheses(){
		// Parsed as 2+(3*(4^2)), so the power sits under child 1 of child 1.
		Node n=p.Analyse("2+3*4^2");
		assertEquals(Node.SUM,n.getSymb());
		assertEquals(Node.POW,n.getChild(1).getChild(1).getSymb());
		// Unary minus binds looser than ^, so -2^2 is the negation of 2^2.
		assertEquals(Node.NEG,p.Analyse("-2^2").getSymb());
		assertEquals(Node.POW,p.Analyse("(-2)^2").getSymb());
		assertEquals(Node.NEG,p.Analyse("-2*3").getChild(0).getSymb());
		assertEquals(Node.PAR,p.Analyse("(x+1)*2").getChild(0).getSymb());
		// ^ groups to the right: 2^(3^0).
		assertEquals(Node.POW,p.Analyse("2^3^0").getChild(1).getSymb());
		// Each of these prints back unchanged, so needed parentheses are kept and none are added.
		String[] same={"(x+1)·2","a-(b-c)","a-b-c","x*-y","2^-1","(a^b)^c","x/(y*z)","-(x+1)"};
		for (String s:same) assertEquals(s.replace('·','*'),e(s));
		// toExpression(false) keeps the · sign, and × in the input becomes ·.
		assertEquals("2·x×y".replace('×','·'),p.Analyse("2·x×y").toExpression(false));
	}

	@Test void implicitProductsOnlyInTutor(){
		// Without the tutor flag, "2x" is not a product, while f(x+1) parses as a function call.
		assertNull(p.Analyse("2x"));
		assertEquals(Node.FUN,p.Analyse("f(x+1)").getSymb());
		Node.inAlgebraTutor=true;
		assertEquals("2*x^2+3*(x+1)",e("2x^2+3(x+1)"));
		assertEquals("x*(x+1)",e("x(x+1)"));
		assertEquals("sqrt(4)",e("sqrt(4)"));
		Node n=p.Analyse("2x+3=7");
		assertEquals(9,n.getSymb());
		assertEquals("2*x+3",n.getChild(0).toExpression(true));
	}

	@Test void syntaxErrorBothWays(){
		// Each bad input yields null from Analyse(s) and an exception from Analyse(s,false).
		for (String s:new String[]{"2+*3","(2+3","2+3)","","1.2.3","x="}){
			assertNull(p.Analyse(s),s);
			assertThrows(Exception.class,()->p.Analyse(s,false),s);
		}
		Exception x=assertThrows(Exception.class,()->p.Analyse("(2+3",false));
		// The exception message names the missing closing parenthesis.
		assertTrue(x.getMessage().contains("falta ')'"));
	}

	@Test void canonicalForm(){
		Node.inAlgebraTutor=true;
		// The canonical form matches sums and products written in any order, but not a swapped
		// subtraction or a distributed product.
		assertEquals(p.Analyse("3+2x").toCommCanonicalForm(),p.Analyse("x·2+3").toCommCanonicalForm());
		assertNotEquals(p.Analyse("x-3").toCommCanonicalForm(),p.Analyse("3-x").toCommCanonicalForm());
		assertNotEquals(p.Analyse("2(x+1)").toCommCanonicalForm(),p.Analyse("2x+2").toCommCanonicalForm());
	}

	@Test void numericEquality(){
		Node.inAlgebraTutor=true;
		assertTrue(p.areNumericallyEqual(p.Analyse("2(x+1)"),p.Analyse("2x+2")));
		assertFalse(p.areNumericallyEqual(p.Analyse("2(x+1)"),p.Analyse("2x+1")));
		// An equation is compared with another equation, and an equation is not equal to the bare
		// expression on the next line.
		assertTrue(p.areNumericallyEqual(p.Analyse("2x+3=7"),p.Analyse("2=x")));
		assertFalse(p.areNumericallyEqual(p.Analyse("2x+3=7"),p.Analyse("x=3")));
		assertFalse(p.areNumericallyEqual(p.Analyse("x=2"),p.Analyse("x-2")));
		Node a=p.Analyse("1/3"),b=p.Analyse("0.33");
		assertFalse(p.areNumericallyEqual(a,b));
		// With 2 decimals set on 1/3, its value compares equal to 0.33.
		a.setDecimals(2);
		assertTrue(p.areNumericallyEqual(a,b));
	}

	@Test void substitutionDecimalsAndRandomVariables(){
		Node.inAlgebraTutor=true;
		Node n=p.Analyse("2x+3=7");
		// The substitution builds a new tree, so the original still prints 2*x+3=7 on the next
		// line.
		assertEquals("2*x+5=7",n.cloneAndSubstitute(n.getChild(0).getChild(1),p.Analyse("5")).toExpression(true));
		assertEquals("2*x+3=7",n.toExpression(true));
		// Every subtree equal to 2+3 is replaced, and the parentheses around each stay.
		assertEquals("(5)*(5)",p.Analyse("(2+3)*(2+3)").cloneAndReplaceEquals(p.Analyse("2+3"),p.Analyse("5")).toExpression(true));
		Node d=p.Analyse("1/3+0.1256");
		d.setDecimals(3);
		// setDecimals(3) rounds the literal 0.1256 to 0.126 and leaves 1/3 as a fraction.
		assertEquals("1/3+0.126",d.toExpression(true));
		Vector rv=new Vector();
		rv.add(new RandomNumber("a",-3,-3,0,false));
		// With a fixed at -3, expr(…,2,0) is evaluated when no other variable remains: 2+3·(-3) =
		// -7 and -3/7 rounds to -0.43; with x left, only a is substituted.
		String[][] c={{"2+3·a","2+3*(-3)"},{"expr(2+3·a,2,0)","-7"},{"x=expr(a/7,2,0)","x=-0.43"},{"expr(x+a,2,0)","x+(-3)"}};
		for (String[] s:c){
			Node r=p.Analyse(s[0]);
			assertEquals(s[1],r.replaceRandomVariables(rv,2,true).toExpression(true));
			// replaceRandomVariables returns a new tree, and r still prints its source form.
			assertEquals(s[0],r.toExpression(false));
		}
		// toExpression(true,true) writes expr(…) as the bracketed form used in exercise files.
		assertEquals("2+[3*a]",p.Analyse("2+expr(3*a,2,0)").toExpression(true,true));
		assertTrue(p.Analyse("2*(-3)").isBasicBinaryOperation());
		assertFalse(p.Analyse("2*x").isBasicBinaryOperation());
	}
}
