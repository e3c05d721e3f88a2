package com.torvotia.algebra;

import com.torvotia.parser.Parser;
import com.torvotia.util.BasicStr;

import java.util.Vector;

/**
 * Objeto de configuración de un ejercicio: una línea del archivo de ejercicios con sus pasos<BR><PRE>
 *    expresión | explicación | expresión | explicación ...
 * </PRE>
 * donde [e] es el valor de e. También lleva la cuenta de los pasos y errores del alumno.
 */
public class ExerciseConfig {
	private Vector steps;		//StepConfig
	private int nsteps=0;		//pasos dados por el alumno
	private int errors=0;
	private boolean done=false;

	ExerciseConfig(Vector steps){
		this.steps=steps;
	}

	/**
	 * Lee los ejercicios del contenido de un archivo: se saltan las instrucciones (hasta la primera
	 * línea vacía), las variables y las líneas vacías; una línea cuya primera expresión no se
	 * entiende no es un ejercicio.
	 * @param rv variables aleatorias con las que se evalúan los pasos
	 */
	public static ExerciseConfig[] readExercises(Vector rv,Parser parser,String contents,int decimals){
		Vector v=new Vector();
		String[] rows=BasicStr.toStrArr(contents);
		int n=0;
		while (n<rows.length && rows[n].length()!=0 && !rows[n].startsWith("variable "))n++;
		for (;n<rows.length;n++){
			if (rows[n].trim().length()==0 || rows[n].startsWith("variable "))continue;
			String[] parts=rows[n].split("\\|",-1);
			Vector steps=new Vector();
			for (int i=0;i<parts.length;i+=2){
				String e=parts[i].trim();
				if (e.length()==0)continue;
				// un paso que no se entiende se omite
				try{
					steps.addElement(new StepConfig(rv,parser,e,(i+1<parts.length)?parts[i+1].trim():"",decimals));
				}catch(Exception ex){
					if (i==0)break;
				}
			}
			if (steps.size()>0)v.addElement(new ExerciseConfig(steps));
		}
		ExerciseConfig[] r=new ExerciseConfig[v.size()];
		v.copyInto(r);
		return r;
	}

	public int countSteps(){return steps.size();}
	public StepConfig getStep(int i){return (StepConfig)steps.elementAt(i);}

	public String[] getSExpressions(){
		String[] s=new String[steps.size()];
		for (int i=0;i<s.length;i++) s[i]=getStep(i).getSExpression();
		return s;
	}
	public String[] getExplanations(){
		String[] s=new String[steps.size()];
		for (int i=0;i<s.length;i++) s[i]=getStep(i).getExplanation();
		return s;
	}
	/** la explicación del primer paso.*/
	public String getInstruction(){
		return (steps.size()>0)?getStep(0).getExplanation():"";
	}

	public void reset(){
		nsteps=0;
		errors=0;
		done=false;
	}
	public void addStep(){nsteps++;}
	public void addError(){errors++;}
	public void setDone(){done=true;}
	public boolean isDone(){return done;}
	public int getErrors(){return errors;}

	/** 100 sin errores; si no, el porcentaje de pasos sobre pasos más errores.*/
	public double getAverage(){
		if (errors==0)return 100;
		return 100.0*nsteps/(nsteps+errors);
	}

	public String toString(){
		String s="";
		for (int i=0;i<steps.size();i++) s+=(i>0?" | ":"")+getStep(i);
		return s;
	}
}
