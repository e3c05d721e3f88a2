package com.torvotia.algebra;

import com.torvotia.file.mjaFile;
import com.torvotia.gui.mjaText;
import com.torvotia.parser.Parser;
import com.torvotia.util.Attribute;
import com.torvotia.util.BasicStr;
import com.torvotia.util.RandomNumber;

import java.applet.Applet;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Objeto de configuración de una colección de ejercicios.<br>
 * El aspecto de la colección de ejercicios depende de los siguientes atributos:<BR><PRE>
 *    guiado="s|n"            guiado o libre.
 *    modos="#{, #}"          lista de 1 o más modos, del 1 al 4.
 *    bien_consecutivos="#"   ejercicios sin errores consecutivos requeridos para avanzar.
 *    nota_para_avanzar="%"   sobre cien.
 *    nota_para_retroceder="%"  sobre cien.
 *    ejercicios="archivo"    nombre del archivo de la colección.
 * </PRE>
 */
public class SeriesConfig {
	public static final int auto=1;
	public static final int mouse=2;
	public static final int mousenkbd=3;
	public static final int kbd=4;

    private Applet applet;
	Parser parser;
	int decimales=2;
	private boolean inWeb=true;

	//attributes
	private boolean guided=false;
	private int[] mode={mouse};		//mouse
	private int bienConsecutivosParaAvance=3;
	private int notaDeAvance=75;
	private int notaDeRetroceso=50;

	//exercise configs
	/** exercise definition*/
	private String instructions;

	ExerciseConfig[] exercise;			//objeto que encapsula la configuración de cada ejercicio.

	/** random variables*/
	private RandomNumber[] randomvar;	//valores particulares de las variables aleatorias.
	private Vector randomVector;

	//attribute values handling.
	public static final int ix_guided=0;
	public static final int ix_mode=1;
	public static final int ix_okconsec=2;
	public static final int ix_perNext=3;
	public static final int ix_perPrev=4;
	public static final int ix_filename=5;

	public static final String[] attrName={"guiado","modos","bien_consecutivos","nota_para_avanzar","nota_para_retroceder","ejercicios"};
	public static final String[][] attrOptions={
		{"no","sí"},
		{"automático","clic o arrastre","clic y escribir","escribir"},			//modos
		{"","1","2","3","4","5","6","7","8","9","10"},						//bien_consecutivos
		{"","100","95","90","85","80","75","70","65","60","55","50"},		//nota_para_avanzar
		{"","60","50","40","30","20","10"},									//nota_para_retroceder
		{""},																//ejercicios / filename
	};
	public static final String[] attrDefault={"n","clic o arrastre","3","75","50","_nuevo.txt"};
	public String[] attrValue;


	void updateAttribute(int i, String s){
		attrValue[i]=s;
	}

	public int notaDeAvance(){return notaDeAvance;}
	public int notaDeRetroceso(){return notaDeRetroceso;}
	public int bienConsecutivosParaAvance(){return bienConsecutivosParaAvance;}
	
	public int bienParaAvance(){
		// The percentage is applied to the exercise count. With 75 and 8 exercises, 75*8/100 gives
		// 6.
		return Math.round((notaDeAvance*countExercises())/100);
	}

	/** devuelve el número de ejercicios resueltos correctamente.*/
	public int countExercisesOk(){
		int n=0;
		for (int i=0;i<countExercises();i++)
			if (exercise[i].isDone() && exercise[i].getErrors()==0)n++;
		return n;
	}

	/** devuelve el número de ejercicios consecutivos, anteriores e incluyendo al actual,
	 * resueltos correctamente.
	 * @return 0 si el actual tiene errores
	 */
	public int countConsecutiveOks(int n){
		// This checks only the current exercise's errors and not whether it is done. If it is not
		// done, the loop below skips it and counts only earlier ones.
		if (exercise[n].getErrors()!=0)return 0;	//el actual contiene errores.

		int c=0;
		// Walks back from n. Exercises not yet done are skipped and do not break the run. The
		// first done exercise with errors ends the count. Example: done-ok, done-error, done-ok,
		// pending, done-ok with n=4 gives 2.
		for (int i=n;i>=0;i--){
			if (exercise[i].isDone()){
				if (exercise[i].getErrors()==0)
					c++;	
				else{		//un error
					return c;
				} 
			}
		 }
		return c;
	}


	/** promedio de las calificaciones de todos los ejercicios contestados.*/
	public double getAverage(){
		int done=0;
		double sum=0;
		for (int i=0;i<exercise.length;i++){
			if (exercise[i].isDone()){
				done++;
				sum+=exercise[i].getAverage();
			}
		}
		// With nothing answered the sum is 0, so this returns 0 instead of dividing by zero.
		if (done==0)done=1;
		return sum/done;
	}

	public void reset(){
		for (int i=0;i<exercise.length;i++)
			exercise[i].reset();
	}

	public String getIndicator(){
		return getFileName()+" "+getModos()+" "+getGuiado();
	}
	public String getFileName(){
		return attrValue[ix_filename];
	}
	public void setFileName(String name){
		attrValue[ix_filename]=name;
	}

	public void setInstructions(String t){
		instructions=new String(t);
	}
	public String getInstructions(){
		return instructions;
	}

	/** vuelve a leer los ejercicios desde el contenido actual y los guarda.*/
	void resetContent(){
		applyContents(getContents());
		saveContents();
	}

	/** guarda los ejercicios actuales en la ubicación del archivo configurado.
	 * Previo aviso, con confirmación si no existe previamente.
	 * @return false si se está en la web o si no se confirmó la creación del archivo.
	 */
	boolean saveContents(){
		// Inside the browser nothing is written.
		if (inWeb)return false;
		String dir=BasicStr.DocPath(applet)+"ejercicios/"+attrValue[ix_filename];
		// The path is built with '/' and converted, so it resolves on any platform.
		dir=BasicStr.replace(dir,"/",File.separator);
		// An existing file is overwritten without asking. A new one is created only after the user
		// confirms.
		if (new File(dir).exists()){
			mjaFile.save(dir,getContents());
			return true;
		}
		if (mjaText.ask("Crear"+getFileName(),4,40,"¿Desea crear el archivo\n"+attrValue[ix_filename]+"?","Sí","No")){
			mjaFile.save(dir,getContents());
			return true;
		}
		return false;
	}


	/**
	 * Una configuración en blanco.
	 */
	public SeriesConfig(Applet applet,Parser parser,int decimales, boolean inWeb){
		 this.applet=applet;
		 this.parser=parser;
		 this.decimales=decimales;
		 this.inWeb=inWeb;

		 attrValue=new String[attrName.length];
		 for (int i=0;i<attrName.length;i++){
			 attrValue[i]=attrDefault[i];
		 }
		applyConfig(true);
	}
	/**
	 * Un clone.
	 */
	public SeriesConfig cloneSeriesConfig(Applet applet,Parser parser,int decimales){
		SeriesConfig c=new SeriesConfig(applet,parser,decimales,inWeb);
		
		c.parser=this.parser;
		c.decimales=decimales;
		c.attrValue[ix_filename]=new String(attrValue[ix_filename]);
		
		c.mode=new int[mode.length];
		for (int i=0;i<mode.length;i++){
			c.mode[i]=mode[i];
		}

		c.guided=guided;
		c.bienConsecutivosParaAvance=bienConsecutivosParaAvance;
		c.notaDeAvance=notaDeAvance;
		c.notaDeRetroceso=notaDeRetroceso;
		c.attrValue=new String[attrName.length];
		for (int i=0;i<attrName.length;i++){
			c.attrValue[i]=new String(attrValue[i]);
		}

		// The exercises are rebuilt from this object's text, so the clone gets its own
		// ExerciseConfig objects and random variables.
		c.applyContents(getContents());
		return c;
	}
	/**
	 * Devuelve el texto del menú correspondiente al modo introducido.
	 */
	public static String getModeName(int m){
		// Mode numbers 1 to 4 follow the order of the menu texts and of the constants auto..kbd.
		// Anything else gives "".
		if (1<=m && m<=attrOptions[ix_mode].length)
			return attrOptions[ix_mode][m-1];
		else
			return "";
	}
	/**
	 * Una configuración desde el contenido de un archivo de ejercicios y un texto con los atributos de la colección.
	 */
	public SeriesConfig(String contents,String header,Parser parser,int decimales, boolean inWeb){
		 this.parser=parser;
		 this.decimales=decimales;
		 this.inWeb=inWeb;

		 attrValue=new String[attrName.length];
		 for (int i=0;i<attrName.length;i++){
			 attrValue[i]=attrDefault[i];
		 }
		 Attribute[] atr=Attribute.parse(header);
		 //recuperar el valor de todos los atributos definidos
		 attrValue=new String[attrName.length];
		 for (int i=0;i<attrName.length;i++) attrValue[i]=Attribute.getValue(atr,attrName[i]);

		applyConfig(false);
		applyContents(contents);
	}
	/**
	 * Una configuración desde el texto de atributos de un parámetro del applet.
	 */
	public SeriesConfig(Applet applet,Parser parser,String seriesData,int decimales, boolean inWeb){
		this.applet=applet;
		this.decimales=decimales;
		this.parser=parser;
		this.inWeb=inWeb;

		Attribute[] atr=Attribute.parse(seriesData);
		//recuperar el valor de todos los atributos definidos
		attrValue=new String[attrName.length];
		for (int i=0;i<attrName.length;i++) attrValue[i]=Attribute.getValue(atr,attrName[i]);

		applyConfig(true);
	}
	/**
	 * Evalua los strings con atributos definidos para su clase.
	 * Este debe ser el último en inicializar los miembros porque se aprovecha de estado ya obtenido
	 * @param loadContents true si se va a cargar, si existe, el archivo de ejercicios que tenga como nombre.
	 */
	void applyConfig(boolean loadContents){
		parseModesString(attrValue[ix_mode]);
		// Any value starting with s, y or t, in any case, means guided. Anything else means free.
		guided=(attrValue[ix_guided].toLowerCase().startsWith("s") || attrValue[ix_guided].toLowerCase().startsWith("y") || attrValue[ix_guided].toLowerCase().startsWith("t"));

		bienConsecutivosParaAvance=BasicStr.parseInteger(attrValue[ix_okconsec],3,3);
		// The parsed number is written back, so getHeader emits the value actually in use.
		attrValue[ix_okconsec]=Integer.toString(bienConsecutivosParaAvance);

		notaDeAvance=BasicStr.parseInteger(attrValue[ix_perNext],75,75);
		attrValue[ix_perNext]=Integer.toString(notaDeAvance);

		notaDeRetroceso=BasicStr.parseInteger(attrValue[ix_perPrev],50,50);
		attrValue[ix_perPrev]=Integer.toString(notaDeRetroceso);

		// Only the blank constructor and the applet constructor load the file. The constructor
		// that receives the contents passes false.
		if (loadContents){
			String contents="";
			if (BasicStr.hasContent(attrValue[ix_filename])){
				contents=mjaFile.readFile(applet,inWeb,"ejercicios"+File.separator+getFileName());
			}
			applyContents(contents);
		}
	}

	private void applyContents(String contents){
		 readInstructions(contents);
		 setRandomVariables(contents,contents);
	}

	//-------- random variables
	private void setRandomVariables(String random, String contents){
		// randomVector is rebuilt in the same order as randomvar. It must be ready before
		// randomizeExercises, which hands it to readExercises.
		randomvar=RandomNumber.parseRandomVariables(random);
		randomVector=new Vector();
		for (int i=0;i<randomvar.length;i++) randomVector.addElement(randomvar[i]);
		randomizeExercises(contents);
	}

	public String getRandomVariablesStr(){
		String s="";
		// No variables gives "". Otherwise there is one line per variable and then a blank line,
		// which keeps the section separate in getContents.
		if (randomvar.length>0){
			for (int i=0;i<randomvar.length;i++){
				s+=randomvar[i].toString(true)+"\n";
			}
			s+="\n";
		}
		return s;
	}
		/** se define una nueva vble aleatoria o cambian los parámetros de una existente.*/
	void resetRandomVar(String name, double min, double max, int decimales, boolean ok20){
		RandomNumber r=new RandomNumber(name,min,max,decimales,ok20);
		if (isRandomVar(name)){
			for (int i=0;i<randomvar.length;i++){
				if (randomvar[i].getName().equals(name)){
					randomvar[i]=r;
					randomVector.setElementAt(r,i);
					break;
				}
			}
		}else setRandomVariables(getRandomVariablesStr()+r.toString(true),getContents());
		saveContents();
	}
	public void deleteRandomVar(String name){
		if (isRandomVar(name)){
			RandomNumber[] v=randomvar;
			randomvar=new RandomNumber[v.length-1];
			int c=0;
			for (int i=0;i<v.length;i++){
				if (!v[i].getName().equals(name)){
					randomvar[c++]=v[i];
				}else randomVector.removeElement(v[i]);
			}
		}
		saveContents();
	}

	public boolean isRandomVar(String varName){
		return (getRandomVar(varName)!=null);
	}

	public RandomNumber getRandomVar(String varName){
		for (int i=0;i<randomvar.length;i++){
			if (randomvar[i].getName().equals(varName))
				return randomvar[i];
		}
		return null;
	}

	public RandomNumber[] getRandomVariables(){return randomvar;}

	/** Recalcular valores de variables aleatorias y volver a definir los ejercicios.*/
	public void randomizeExercises(String contents){
		//recalcular valores de variables para expresiones de los enunciados.
		for (int i=0;i<randomvar.length;i++){
			// Values are recalculated before the exercises are read, so the exercises pick up the
			// new values.
			randomvar[i].recalculate();
		}
		exercise=ExerciseConfig.readExercises(randomVector,parser,contents,decimales);
	}

	public Vector getRandomVector(){return randomVector;}

	/** Recalcular valores de variables aleatorias y volver a definir los ejercicios.*/
	public void randomize(){
		randomizeExercises(getContents());
	}

	/**
	 * Recuperar todas las series definidas en los parámetros SERIE_00 a SERIE_99 del applet.
	 */
	public static SeriesConfig[] readAllSeries(Applet applet,Parser P,int decimales, boolean inWeb){
		Vector configs=new Vector();

		// Parameters SERIE_00 to SERIE_99 are tried, and gaps are allowed. A series that throws
		// while building is dropped with a stack trace, so array positions need not match
		// parameter numbers.
		for (int i=0;i<100;i++){
			String nombre="SERIE_"+BasicStr.IntegerToString(i,2);
			String seriesData=applet.getParameter(nombre);
			if (BasicStr.hasContent(seriesData)){
				try{configs.addElement(new SeriesConfig(applet,P,seriesData,decimales,inWeb));}catch(Exception e){e.printStackTrace();}
			}
		}
		//convertirlo en un array
		SeriesConfig[] s=new SeriesConfig[configs.size()];
		for (int i=0;i<s.length;i++){
			s[i]=(SeriesConfig)configs.elementAt(i);
		}
		
		return s;
	}
	/**
	 * Recuperar todas las series para usar en modo aplicación, según un archivo de configuración.
	 */
	public static SeriesConfig[] readAllSeries(String header,String documentString,Parser P,int decimales, boolean inWeb){
		Vector configs=new Vector();
		// The result has one element, or none if building the series threw.
		try{configs.addElement(new SeriesConfig(documentString,header,P,decimales,inWeb));}catch(Exception e){e.printStackTrace();}
		//convertirlo en un array
		SeriesConfig[] s=new SeriesConfig[configs.size()];
		for (int i=0;i<s.length;i++){
			s[i]=(SeriesConfig)configs.elementAt(i);
		}
		return s;
	}

	//
	// exercises accessors
	//
	public int countModes(){return mode.length;}
	public int getMode(int ix){
		// An out-of-range index falls back to auto rather than throwing.
		if (ix<0 || ix>=mode.length)return auto;
		return mode[ix];
	}
	public int countExercises(){return exercise.length;}
	public ExerciseConfig getExercise(int ix){
		if (0<=ix && ix<countExercises())
			return exercise[ix];
		else return null;
	}
	public String[] getSExpressions(int ex){
		if (0<=ex && ex<countExercises())
			return exercise[ex].getSExpressions();
		else return new String[0];
	}
	public String getSExpression(int e,int s){return getSExpressions(e)[s];}
	public String[] getExplanations(int ex){
		if (0<=ex && ex<countExercises())
			return exercise[ex].getExplanations();
		else return new String[0];
	}


	private void parseModesString(String list){
		//obtenemos los modos definidos, por nombre o como lista de números
		Vector values=new Vector();

		if (BasicStr.hasContent(list)){
			for (int i=0;i<attrOptions[ix_mode].length;i++){ //nombre del modo.
				// First the whole text is compared with the menu names, so "clic y escribir" gives
				// {3}.
				if (attrOptions[ix_mode][i].equals(list)){
					values.addElement(new Integer(i+1));
					break;
				}
			}
			if (values.size()==0){
				StringTokenizer st=new StringTokenizer(list,",");
				while (st.hasMoreTokens()){
					try{
						// Otherwise comma-separated numbers are read. Tokens outside 1 to 4 or not
						// numeric are dropped, and spaces are not trimmed. So "1,3" gives {1,3},
						// while "1, 3" gives {1}.
						int n=Integer.parseInt(st.nextToken());
						if (1<=n && n<=4)
							values.addElement(new Integer(n));
					}catch(java.lang.NumberFormatException e){}
				}
			}
		}
		// If nothing usable is found, the mode defaults to 2 (mouse).
		if (values.size()==0)values.addElement(new Integer(mouse));

		//asignamos al array en orden de lectura
		mode=new int[values.size()];
		for (int i=0;i<values.size();i++) mode[i]=((Integer)values.elementAt(i)).intValue();
	}
	/**
	 * Obtiene las instrucciones: las líneas iniciales del contenido hasta una línea vacía
	 * o una definición de variable.
	 * @param contents contenido completo de los ejercicios
	 */
	private void readInstructions(String contents){
		 instructions="";
		 String[] rows=BasicStr.toStrArr(contents);
		 int n=0;
		 // Rows are joined with no separator, so multi-line instructions become one line. Stopping
		 // at the first empty row matches the blank line that getContents writes after the
		 // instructions.
		 while (n<rows.length && rows[n].length()!=0 && !rows[n].startsWith("variable ")){
			 instructions=instructions+rows[n++];
		 }
	}


	public boolean isGuided(){return guided;}

	public String getGuidedStr(){
		if (guided)return "guiado";
		else       return "libre";
	}
	public String getModeAndGuidedStr(){
		return getModeName(mode[0])+","+getGuidedStr();
	}

	public String getModos(){
		String s="";
		for (int i=0;i<mode.length;i++){
			 if (i>0) s+=","; 
			 s+=mode[i];
		}
		return s;
	}
	public String getGuiado(){
		if (guided) return "s";
		else return "n";
	}
	public String getHeader(){
		String x="";
		for (int i=0;i<attrName.length;i++){
			 x+=attrName[i]+"='"+attrValue[i]+"' ";
		}
		return x;
	}
	/** obtiene el contenido del documento de ejercicios combinando las instrucciones, variables y ejercicios.
	* <P><B>
	* Warning! no control of length.
	* </B>
	*/
	public String getContents(){
		// Layout: instructions, a blank line, the variable block, then one exercise per line.
		// readInstructions and parseRandomVariables read the text back in that order.
		String r=instructions+"\n\n"+getRandomVariablesStr();
		for (int i=0;i<exercise.length;i++){
			r+=exercise[i].toString()+"\n";
		}
		return r;
	}
}
