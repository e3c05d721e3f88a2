package com.torvotia.algebra;

import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;

import java.util.Vector;

/**
 * Objeto de configuración de un paso o <I>hint</I> de un ejercicio.
 */
public class StepConfig {

	private Parser p;
	private String oexpr;
	private String sexpr;
	private String expl;
	private Node ON;		// original node
	private Node SN;		// steps node. Random variables substituidas.
	private Vector rv;
	private int decimals;


	/**
	 * @param rv objeto con las variables aleatorias con las que se evaluarán estas expresiones
	 * @param p módulo de parser
	 * @param oN nodo de la expresión original
	 * @param expl explicación del paso
	 * @param decimals
	 */
	public StepConfig(Vector rv, Parser p, Node oN,
						String expl, int decimals){

		this.rv=rv;
		this.p=p;

		// ON keeps the random variable names. SN is a copy with them replaced, and sexpr is
		// computed from it once here.
		ON=oN;
		oexpr=ON.toExpression(true,true);
		SN=oN.replaceRandomVariables(rv,decimals,true);
		sexpr=SN.toExpression(true);
		this.expl=expl;
		this.decimals=decimals;
	}
	/**
	 * @param rv objeto con las variables aleatorias con las que se evaluarán estas expresiones
	 * @param p módulo de parser
	 * @param oexpr expresión original
	 * @param expl explicación del paso
	 * @param decimals
	 */
	public StepConfig(Vector rv, Parser p, String oexpr,
						String expl, int decimals){

		// Brackets are turned into expr(...) before the text reaches the parser.
		this(rv,p,p.Analyse(parseSquareBrackets(oexpr,decimals)),expl,decimals);
	}

	/**
	 * @return un nuevo StepConfig con los mismos parámetros
	 */
	public StepConfig cloneStep(){
		// This rebuilds from the original node, so the substitution runs again with rv as it is
		// now.
		return new StepConfig(rv,p,ON,expl, decimals);
	}

	/** transformar [arg] en expr(arg,n,0).
	 *
	 * @param oexpr		expresión desde la que leer.
	 * @param n			número de decimales.
	 */
	private static String parseSquareBrackets(String oexpr,int n){
		StringBuffer r=new StringBuffer();
		int br=0;
		int i=0;
		while (i<oexpr.length()){
			char c=oexpr.charAt(i++);
			// Example with n=2: "[x+1]" becomes "expr(x+1,2,0)". Nested brackets nest the calls. A
			// ']' with no open bracket is dropped and a stack trace is printed.
			if (c=='['){
				r.append("expr(");br++;
			}else if (c==']'){
					if (br<=0) new Exception(oexpr.substring(0,i)+"\ntoo many ] ").printStackTrace();;
					if (br>0) {r.append(","+n+",0)");br--;}
				}else r.append(c);
		}

		return new String(r);
	}

    public String toString(){
        String e=oexpr;
        // oexpr is padded to 30 characters so the " | " separator lines up across steps.
        while (e.length()<30){
              e=e+" ";
             }
        return e+" | "+expl;
    }

	public String getOExpression(boolean parseable){return ON.toExpression(parseable,true);}
	public String getSExpression(boolean parseable){return SN.toExpression(parseable);}
	public String getOExpression(){return oexpr;}
	public String getSExpression(){return sexpr;}
	public String getExplanation(){return expl;}
	
	public Node getSNode(){return this.SN;}

	public void setExplanation(String explanation){expl=explanation;}


}
