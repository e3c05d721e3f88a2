/*
 * Runs an interactive algebra tutor applet that steps a learner through series of exercises, each
 * a list of expected expressions, shown as formula rows stacked in a scrolling panel. init reads
 * parameters and series, build lays out the controls, and start leads through startSeries and
 * startExercise to setStep, addStep and addVisualStep, which create one row per step. Clicks and
 * typed entries arrive in actionPerformed and go to performOperation, which checks the learner's
 * result with verifyAll, verifySelected or checkNumerically and, on success, appends the next row
 * through doNextStep. Five parallel vectors hold each row's data, indexed by sN. A single
 * background thread either plays auto-mode steps or runs Evaluate, and doStop asks it to end.
 */
package com.torvotia.algebra;

import com.jla.calc.calcWin;
import com.jla.nippe.LMSApplet;
import com.jla.nippe.comm;
import com.torvotia.cmp.mjaLineEditor;
import com.torvotia.file.mjaFile;
import com.torvotia.gui.mjaText;
import com.torvotia.lang.translator;
import com.torvotia.parser.Node;
import com.torvotia.parser.Parser;
import com.torvotia.text.Formula;
import com.torvotia.text.TColors;
import com.torvotia.text.TFont;
import com.torvotia.util.BasicStr;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;



/**
 * The applet is its own listener for buttons, formula canvases, labels and keys. It is also the
 * Runnable behind the background thread, which is tracked in thr only when doStart creates it.
 */
public class DescartesA extends LMSApplet implements ActionListener,MouseListener, KeyListener, Runnable  {
    public static final
    String Version="0.8958_05, 2007-07-18";
    static
      final Font explFont=new Font("SansSerif", Font.PLAIN, 14);
    static
      final Font Monospaced_15=new Font("Monospaced", Font.PLAIN, 15);
    static
      final Font bFont=new Font("SansSerif", Font.PLAIN, 13);
    static
      final Font lblFont=new Font("SansSerif", Font.PLAIN, 13);
    static
      final Color eqFC=Color.black;
    static
      final Color eqBC=new Color(0xeeeeee);
    static
      final Color explFC=new Color(0x000088);
    /**
     * Only comm changes how verifySelected and verifyAll compare: with comm they compare
     * commutative canonical forms. With exact or numb they compare the normalized expression
     * strings.
     */
    static
      final int exact=0;
    static
      final int comm=1;
    static
      final int numb=2;
    static
      final Font msgFont=new Font("Monospaced", Font.PLAIN, 13);
    /**
     * This single static Frame is shared by every instance and is handed to each AEditorCanvas in
     * createEC.
     */
    static
    final Frame EF=new Frame("DescartesA");
    /**
     * Because this flag is static, the version print, the help text load and the
     * Node.inAlgebraTutor setting in init happen once per class load, even when several applets
     * run.
     */
    static boolean firstTime=true;
    static
      String str_Help="";
    Parser parser=new Parser(this);
    translator Tr=new translator();
    public
        String toAppletString()
            {return getAppliedCode();}
    protected
        String getInfoInd() {return "";}
    protected
        String getInfoEst() {return "";}
    /**
     * Uses the size last stored by updateProposedDimension.
     */
    public
        String getAppliedCode()
            {return DAC.toApplet(proposedDimension);}
    public
        String class_Id() {return "DescartesA";}
    private
        String getVersion()
            {return Version;}
    public Dimension getRealSize() {
        return getSize();
    }
    /**
     * When no configuration object exists yet, the applet's own current size is used instead.
     */
    public void updateProposedDimension() {
        if (DAC!=null) {
            proposedDimension=DAC.proposedDimension();
        }
        else {
            proposedDimension=getSize();
        }
    }
    /**
     * The returned text begins at the code attribute and ends by closing the tag with a fixed
     * 640x480 size, so whatever precedes code= must come from the caller.
     */
    public static
        String getDefaultConfig(String codebase)
        {
        String config="";
        config+= "code=\"DescartesA.class\"\n";
        config+= "        codebase=\""+codebase+"\"\n";
        config+= "        archive=\"DescartesA.jar";
        config+="\"\n"+
        "        MAYSCRIPT\n";
        config+="        width=640 height=480>\n";
        return config;
        }
    /**
     * setConfig fills these raw setting strings. Only build turns them into numbers: font_points
     * becomes fuente_puntos and altura_paso becomes H_step.
     */
    String arbol="no";
    String arbol_sensible="no";
    String controles="arriba";
    String altura_paso="3";
    String font_type="Serif";
    String font_points="25";
    /**
     * These three settings are passed both to Node.toFormula, through NodeToFormula, and to every
     * AEditorCanvas, so all rows render multiplication the same way.
     */
    String por_str="·";
    boolean por_siempre=false;
    boolean parenthesis_always=true;
    int decimales = 2;
    /**
     * Holds altura_paso minus one, as computed in build. createEC and createLE multiply the font
     * size by this value to get row heights.
     */
    double H_step=3;

    int fuente_puntos = 25;

    boolean arbol_visible=false;
    TreeNodeConfig tn_cfg=new TreeNodeConfig();
    TreeCanvas TC;
    ANodeConfig an_cfg;
    /**
     * Indexed by ser_num. The array is replaced by init and setSeries.
     */
    SeriesConfig serie[];
    DescartesAConfig DAC;
    AEditorCanvas FEC;
    AEditorCanvas EFEC;
    Panel activeP,efecP;
    private
        Panel lastP;
    private
        mjaLineEditor nLE;
    /**
     * The StepConfig of the active row. setStep and doNextStep set it to a new step, and
     * activateStep restores it from VSN.
     */
    StepConfig step;
    String s_model;
    /**
     * When true, performOperation lets the learner choose among the offered operations, and guided
     * keyboard checks accept any later expected step, not only the next one.
     */
    boolean userSelectsOption() {
        return (an_cfg.showResult || an_cfg.showRule);
    }
    /**
     * startExercise resets this from the mode and the guided flag each time an exercise starts.
     */
    private int equiv=comm;
    /**
     * sN is the index of the active row in the step vectors. esN is the index of the expected step
     * that this row matches. esN can jump ahead by more than one when verifyAll accepts a later
     * step.
     */
    int mode,esN;
    boolean guided;
    int
        sN;
    int ser_num;

    /**
     * Takes the plain mean of getAverage over series 0 to upTo inclusive and rounds it. Example:
     * averages 80, 90 and 75 with upTo 2 give 245/3 = 81.67, which rounds to 82.
     */
    int NotaMediaEnEscena(int upTo) {
        double sum=0;
        for (int ns=0; ns<=upTo; ns++)
            sum+=serie[ns].getAverage();
        return (int) Math.round(sum/(upTo+1) );
    }

    int exer_num=0;
    int mode_num=0;
    /**
     * H is the running total height of the row panels inside MP. DH is the tallest formula canvas
     * height seen since startExercise set it to zero; updateScroll uses it as a margin.
     */
    int H=0;
    int DH;
    /**
     * These vectors are parallel. Entry i holds row i's StepConfig, its expected-step index, its
     * canvas, its explanation editor and its row panel. addStep appends to all five and
     * removeSteps removes from all five. They must keep the same length, because activateStep
     * reads all five at one index.
     */
    Vector VSN,VEN,VEC,VIN,VSP;
    Panel EEP;
    /**
     * Clears every row and returns H and both step counters to zero.
     */
    void resetSteps() {
        VSN=new Vector();
        VEN=new Vector();
        VEC=new Vector();
        VIN=new Vector();
        VSP=new Vector();
        EFEC=null;
        efecP=null;
        H=0;
        sN=esN=0;
        // MP stays hidden while startExercise adds the rows and is shown again only after all of
        // them are placed. The null layout lets addVisualStep position each row with setBounds.
        MP.setVisible(false);
        MP.removeAll();
        MP.setLayout(null);
    }
    /**
     * addVisualStep sets lastP and nLE as side effects, so they must be read after it returns. The
     * expected-step index is recorded as the current esN.
     */
    void addStep(StepConfig sn) {
        VSN.addElement(sn);
        FEC=addVisualStep(sn,true);
        VEC.addElement(FEC);
        VSP.addElement(lastP);
        VIN.addElement(nLE);
        VEN.addElement(new Integer(esN));
    }
    /**
     * Removes the editable keyboard row that setEditableFormula appends below the steps. It
     * subtracts that row's height from H and shrinks MP to match.
     */
    void destroyEFEC() {
        if (efecP != null) {
            EFEC.stop();
            EFEC=null;
            H-=efecP.getSize().height;
            // MP is taken out of the viewport while its bounds change and added back afterwards,
            // the same pattern addVisualStep uses.
            ScrP.getViewport().remove(MP);
            MP.remove(efecP);
            MP.setBounds( 0, 0, ScrP.getSize().width-18,  H );
            ScrP.getViewport().add(MP);
            efecP=null;
        }
    }
    /**
     * Removes every row from index from to the end, and also drops the editable row and stops the
     * active canvas first.
     */
    void removeSteps(int from) {
        destroyEFEC();
        if (FEC != null) {
            FEC.stop();
        }
        // Each pass removes the entry at index from, because later entries shift down. Example:
        // with 5 rows and from = 2, the loop removes index 2 three times.
        for ( ;  VSN.size() > from; ) {
            Panel p=(Panel) VSP.elementAt(from);
            H-=p.getSize().height;
            MP.remove(p);
            VSN.removeElementAt(from);
            VEC.removeElementAt(from);
            VIN.removeElementAt(from);
            VSP.removeElementAt(from);
            VEN.removeElementAt(from);
        }
    }
    /**
     * With del false, the row's canvas and explanation editor are hidden, as undo needs. With del
     * true, they stay visible as history when moving forward. Either way, editing stops on the
     * active canvas and the editable row.
     */
    void deactivateStep(int sN, boolean del) {
        destroyEFEC();
        if (FEC != null) {
            FEC.stop();
        }
        // Hides the row's canvas and explanation editor only for undo; with del true they stay on
        // screen.
        if (!del) {
            ((AEditorCanvas) VEC.elementAt(sN)).setVisible(false);
            ((mjaLineEditor) VIN.elementAt(sN)).setVisible(false);
        }
    }
    /**
     * Restores the active row's state from the vectors at index nsn. Callers must first deactivate
     * the previous active row.
     */
    void activateStep(int nsn) {
        step=(StepConfig) VSN.elementAt(nsn);
        esN=((Integer) VEN.elementAt(nsn)).intValue();
        activeP=(Panel) VSP.elementAt(nsn);
        FEC=(AEditorCanvas) VEC.elementAt(nsn);
        FEC.setVisible(true);
        nLE=(mjaLineEditor) VIN.elementAt(nsn);
        nLE.setVisible(true);
        // Only mouse modes let the learner click inside the active formula. In pure keyboard mode
        // an editable copy is appended instead.
        if (usesMouse())
            FEC.setEnabled(true);
        FEC.updateScreen();
        if (mode==SeriesConfig.kbd) setEditableFormula();

        updateScroll();
        paintAll(getGraphics());
    }
    /**
     * Picks the scroll position for the active row. sbH is the vertical bar.
     */
    void updateScroll() {
        JScrollBar sbH=ScrP.getVerticalScrollBar();
        int newH=MP.getSize().height;
        int DH2=DH;
        if (efecP != null) {
            DH2+=efecP.getSize().height;
        }
        // The first row scrolls to the top and the last row to the bottom. Any other row is kept
        // at least 1.5 times DH2 away from both edges of the view. Example: with DH2 = 40 the
        // margin is 60, so a row at y = 400 caps the scroll value at 340.
        if (sN==0) sbH.setValue(0);
        else
            if(sN+1==VSN.size()) sbH.setValue(  sbH.getMaximum()  );
            else {
                if (sbH.getValue()>activeP.getLocation().y-DH2-DH2/2)
                    sbH.setValue(activeP.getLocation().y-DH2-DH2/2);
                if (sbH.getValue()<activeP.getLocation().y-ScrP.getSize().height+DH2+DH2/2)
                    sbH.setValue(activeP.getLocation().y-ScrP.getSize().height+DH2+DH2/2);
            }

    }
    /**
     * Works only in keyboard modes. Its order matters: rows after the active one are removed
     * first, so the editable copy lands directly below the active row.
     */
    void setEditableFormula() {
        if (usesKbd()) {

            // Rows after the active one are dropped before the editable copy is appended.
            removeSteps(sN+1);

            StepConfig nuevo=step.cloneStep();
            nuevo.setExplanation("...");

            // The copy starts from the active step's expression with "..." as its explanation.
            // Focus moves to it so typing goes straight into the copy.
            EFEC=addVisualStep(nuevo,false);
            efecP=lastP;
            EFEC.setEnabled(true);
            EFEC.setEditing(true);
            EFEC.start();
            EFEC.requestFocus();
        }
    }

    boolean usesKbd() {
        return (mode==SeriesConfig.mousenkbd) || (mode==SeriesConfig.kbd);
    }
    boolean usesMouse() {
        return (mode==SeriesConfig.mouse) || (mode==SeriesConfig.mousenkbd);
    }
    /**
     * Converts a parsed node to a display formula using the current multiplication and parenthesis
     * settings and the given font.
     */
    Formula NodeToFormula(TFont mtf,Node S,boolean onlyRead) {
        Formula F=S.toFormula(parser,onlyRead,por_str, por_siempre, parenthesis_always);
        F.setFonts(mtf);
        return F;
    }
    /**
     * Gives a 1-based number that counts each exercise and mode pair. Example: with 3 modes,
     * exer_num 2 and mode_num 1 give 2*3 + 1 + 1 = 8.
     */
    int userExercise() {
        return exer_num*serie[ser_num].countModes()+mode_num+1;
    }
    void showHelp() {
        mjaText.showPlainTextFrame("Ayuda del Manipulador de Expresiones (DescartesA)", str_Help);
        }
    void showMsg(String win, String msg) {
        mjaText.msg(this, win, 20, 50, true, "\n\t" + msg+"\n\n", "aceptar", msgFont, 0);
        }
    private calcWin calculadora;
    /**
     * The first call only creates the calculator window. Later calls show it again and bring it to
     * the front.
     */
    void showCalculator() {
        if (calculadora==null) {
            calculadora=new calcWin(false,false);
        }
        else {
                calculadora.setVisible(true);
                calculadora.toFront();
        }
    }
    /**
     * The order of steps matters. an_cfg and serie must exist before build, which reads
     * an_cfg.nextExercise, and build comes last so the layout uses the settings read from the
     * configuration.
     */
    public void init() {
        if (firstTime) {
                firstTime=false;
                System.out.println(class_Id() + " ver. " + getVersion());
                str_Help =mjaFile.readURL(this.getClass().getResource("/doc/DescartesA.txt"));
                Node.inAlgebraTutor=true;
        }
        super.init();
        // A parameter counts as true only when it equals "sí", ignoring case. A missing parameter
        // or any other value gives false.
        tn_cfg.fractionsAsNumbers = "sí".equalsIgnoreCase(getParameter("fraccionesEnterasComoNúmeros"));
        tn_cfg.negativeNumbersAsNumbers = "sí".equalsIgnoreCase(getParameter("númerosNegativosComoNúmeros"));
        decimales = BasicStr.parseInteger( getParameter( DescartesAConfig.paramName[8] ), 2, 2);
        an_cfg=new ANodeConfig(this,decimales);
        serie=SeriesConfig.readAllSeries(this, parser, decimales, inWeb());
        DAC=new DescartesAConfig(this);
        DAC.readDescartesACfg();
        build();
    }
    /**
     * Replaces all series with ones read from the given text, then rebuilds the layout and
     * restarts at exercise 0. ser_num is left unchanged.
     */
    void setSeries(String cadSerie,String cfg,String id) {
        if (BasicStr.hasContent(id)) {
        }
        serie=SeriesConfig.readAllSeries(cfg,cadSerie,parser, decimales, inWeb() );
        build();
        validate();
        startSeries(0);
    }
    /**
     * Expects at least nine entries: 0 control position, 1 tree placement, 2 tree sensitivity, 3
     * step height, 4 font name, 5 font size, 6 multiplication sign, 7 parentheses flag, 8
     * decimals. Changes to layout and fonts take effect only on the next build.
     */
    void setConfig(String conf[]) {
        controles=conf[0];
        arbol=conf[1];
        // The tree counts as shown when any value other than "no" is given.
        arbol_visible = BasicStr.hasContent(arbol)  &&  !"no".equalsIgnoreCase(arbol) ;
        arbol_sensible=conf[2];
        // When sensitivity is not set, it follows visibility: "sí" when the tree is shown, "no"
        // otherwise.
        if (!BasicStr.hasContent(arbol_sensible))
            arbol_sensible =  arbol_visible ? "sí": "no";
        boolean TCS= ! "no".equalsIgnoreCase(arbol_sensible);
        if (arbol_visible)
             TC=new TreeCanvas(this,TCS);
        else
            TC=null;
        controles=conf[0];
        if (conf[6] != null) {
            // Tokens are split on commas and spaces. The first token picks the sign, and unknown
            // words give "·". A second token "siempre" sets por_siempre. Example: "asterisco,
            // siempre" gives "*" and por_siempre true.
            StringTokenizer st = new StringTokenizer(conf[6], ", ");
            String s=null;
            if (st.hasMoreTokens()) {
                s=st.nextToken();
                if      ("aspas".equals(s))         por_str="×";
                else if ("×".equals(s))             por_str="×";
                else if ("punto".equals(s))         por_str="·";
                else if (".".equals(s))             por_str="·";
                else if ("asterisco".equals(s))     por_str="*";
                else if ("*".equals(s))             por_str="*";
                else                                por_str="·";
            }
            // This branch only sets por_siempre to true. A later configuration without "siempre"
            // leaves an earlier true value in place.
            if (st.hasMoreTokens()) {
                s=st.nextToken();
                if ("siempre".equalsIgnoreCase(s))
                    por_siempre=true;
            }
        }
        // The decimals setting is pushed to an_cfg at once, so later checks use it even before the
        // next build.
        parenthesis_always = translator.isTrue(conf[7]);
        decimales=BasicStr.parseInteger(conf[8],2,2);
        an_cfg.setDecimals(decimales);

        font_type=conf[4];
        if (!BasicStr.hasContent(font_type))
            font_type="Serif";

        altura_paso=conf[3];
        font_points=conf[5];
    }
    TextField TF0=new TextField(30);
    TextField TF=new TextField(30);

    Label
        lbl_exerinfo=new Label(),
        lbl_serinfo=new Label(),
        lbl_exereval=new Label(),
        lbl_sereval=new Label();

    Button
        b_nextE,
        b_prevE,
        b_nextS,
        b_prevS,
        b_repeatE,
        b_repeatS,
        b_undo,b_redo;

    JScrollPane ScrP;
    Panel MP;
    TFont eqTFont;
    Panel GP;
    ANode userAN;
    /**
     * Discards and recreates every component, and builds new buttons, so listeners must be added
     * again here. Existing rows are lost, so callers restart a series or exercise afterwards.
     */
    void build() {
        removeAll();
        setBackground( eqBC );
        // The font size defaults to 25 when font_points cannot be parsed.
        fuente_puntos= BasicStr.parseInteger(font_points, 25, 25);
        // Example: altura_paso "3" gives H_step = 2. With 25-point type, rows then get about 50
        // pixels plus padding.
        H_step = BasicStr.parseDouble(altura_paso, 2, 2) - 1;
        Font mtf=new Font(font_type, Font.PLAIN, fuente_puntos);
        setFont(mtf);
        eqTFont = new TFont(mtf);
        setLayout(new BorderLayout());
        MP=new Panel();
        MP.setBackground( Color.gray );
        MP.setLayout(new GridBagLayout());
        // The vertical bar is always shown and the horizontal bar never is. Row widths elsewhere
        // subtract 18 pixels to leave room for the vertical bar.
        ScrP=new JScrollPane(MP,
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ScrP.getViewport().setBackground(eqBC);
        // The viewport has no layout manager, so MP keeps the bounds that addVisualStep and
        // destroyEFEC set by hand.
        ScrP.getViewport().setLayout(null);
        b_nextE=new Button(">");
        b_repeatE=new Button("R");
        b_prevE=new Button("<");
        b_nextS=new Button(">>");
        b_repeatS=new Button("R");
        b_prevS=new Button("<<");
        b_undo=new Button("-");
        b_redo=new Button("+");


        b_undo.setFont(Monospaced_15);
        b_redo.setFont(Monospaced_15);


        b_prevE.addActionListener(this);
        b_repeatE.addActionListener(this);
        b_nextE.addActionListener(this);
        b_prevS.addActionListener(this);
        b_repeatS.addActionListener(this);
        b_nextS.addActionListener(this);
        b_undo.addActionListener(this);
        b_redo.addActionListener(this);

        lbl_serinfo.setBackground(DescartesAConfig.scColor);
        lbl_serinfo.setAlignment(Label.LEFT);
        lbl_serinfo.addMouseListener(this);

        lbl_exerinfo.setBackground(DescartesAConfig.seColor);
        lbl_exerinfo.setAlignment(Label.LEFT);
        lbl_exerinfo.addMouseListener(this);

        lbl_sereval.setBackground(DescartesAConfig.scColor);
        lbl_sereval.setAlignment(Label.RIGHT);
        lbl_sereval.addMouseListener(this);

        lbl_exereval.setBackground(DescartesAConfig.seColor);
        lbl_exereval.setAlignment(Label.RIGHT);
        lbl_exereval.addMouseListener(this);

        Panel Labels=new Panel();
        Labels.setFont(bFont);
        Labels.setLayout(new BorderLayout());
        Panel SE=new Panel();
        SE.setLayout(new GridLayout(2,1));
        lbl_serinfo.setText("");
        lbl_exerinfo.setText("");
        lbl_sereval.setText("");
        lbl_exereval.setText("");
        SE.add(lbl_serinfo);
        SE.add(lbl_exerinfo);
        Labels.add("Center",SE);
        // When nextExercise is 1, only the progress labels are shown and no navigation or undo
        // buttons are added; updateEnablings also keeps navigation disabled in that case.
        // Otherwise the undo, redo and navigation buttons appear, and the progress labels are not
        // placed.
        if (an_cfg.nextExercise == 1) {
            Panel Progress=new Panel();
            Progress.setLayout(new GridLayout(2,1));
            Progress.add(lbl_sereval);
            Progress.add(lbl_exereval);
            Labels.add("East",Progress);
        }
        else {
            Panel Back=new Panel();
            Panel Progress=new Panel();
            Back.setLayout(new GridLayout(2,1));
            Progress.setLayout(new GridLayout(2,1));
            Back.add(b_undo);
            Back.add(b_redo);
            Panel L=new Panel();
            Panel R=new Panel();
            L.setLayout(new GridLayout(1,3));
            R.setLayout(new GridLayout(1,3));
            L.add(b_prevS);
            L.add(b_repeatS);
            L.add(b_nextS);
            R.add(b_prevE);
            R.add(b_repeatE);
            R.add(b_nextE);
            Progress.add(L);
            Progress.add(R);
            Labels.add("West",Back);
            Labels.add("East",Progress);
        }
        // The controls go above for "arriba" and below for "abajo". Any other value leaves them
        // out of the layout.
        if ("arriba".equals(controles))
            add("North",Labels);
        else
            if ("abajo".equals(controles))
                add("South",Labels);
        // The tree is shown alone for "solo", on the left for "izquierda", and on the right
        // otherwise. TC is not null here, because setConfig creates it whenever it marks the tree
        // as visible.
        GP=new Panel();
        if (arbol_visible) {
            GP.setLayout(new GridLayout(1,2));
            if ("solo".equalsIgnoreCase(arbol)) {
                GP.setLayout(new GridLayout(1,1));
                GP.add(TC);
            }
            else {
                if ("izquierda".equalsIgnoreCase(arbol)) {
                   GP.setLayout(new GridLayout(1,2));
                   GP.add(TC);
                   GP.add(ScrP);
                }
                else {
                   GP.setLayout(new GridLayout(1,2));
                   GP.add(ScrP);
                   GP.add(TC);
                }
            }
        }
        else {
            GP.setLayout(new GridLayout(1,1));
            GP.add(ScrP);
        }
        add("Center",GP);
    }
    /**
     * Reopens the applet at a given series and exercise, as mouseClicked does after an exercise is
     * edited.
     */
    public
    void start(int ser_num,int num) {
        paintAll(getGraphics());
        updateProposedDimension();
        this.ser_num=ser_num;
        if (DAC!=null) DAC.updateSize();
        startSeries(num);
        updateEnablings();
    }

    /**
     * Always restarts at the first exercise of the first series.
     */
    public
    void start() {
        super.start();
        ser_num=0;
        if (DAC!=null) DAC.updateSize();
        startSeries(0);
        updateEnablings();
    }

    /**
     * Stops editing on both the active row and the editable row and releases both. It does not
     * touch the background thread.
     */
    public
    void stop() {
        if (FEC != null) {
            FEC.setEditing(false);
            FEC.stop();
            FEC=null;
        }
    if (EFEC !=null) {
        EFEC.setEditing(false);
        EFEC.stop();
        EFEC=null;
        }
    }

    /**
     * Closes and releases the configuration window before the base class cleans up.
     */
    public void destroy()
    {
        if (DAC!=null) {
            DAC.setVisible(false);
            DAC.destroy();
            DAC.dispose();
            DAC=null;
            }
                        mjaText.destroy();
        super.destroy();
    }

    /**
     * Rebuilds the layout from the current settings and starts again from the first series.
     */
    public void restart() {
       stop();
       build();
       start();
    }

    /**
     * Next exercise stays enabled while another mode or exercise remains. Example: with 4
     * exercises and 2 modes, exer_num 3 and mode_num 1 disable it.
     */
    void updateEnablings() {
        b_nextS.setEnabled(ser_num+1<serie.length  &&  an_cfg.nextExercise!=1);
        b_prevS.setEnabled(ser_num>0  &&  an_cfg.nextExercise!=1);
        if (serie!=null && ser_num<serie.length) {
            b_nextE.setEnabled((exer_num+1<serie[ser_num].countExercises()
                                ||
                                mode_num+1<serie[ser_num].countModes())  &&
                                an_cfg.nextExercise!=1
                             );
        }
        else {
                b_nextE.setEnabled(false);
        }
        // Undo needs a row before the active one, and redo needs a row after it, which is kept by
        // undo.
        b_prevE.setEnabled((exer_num>0
                                ||
                                mode_num>0) &&
                                an_cfg.nextExercise!=1
                             );
        b_undo.setEnabled(sN>0);
        b_redo.setEnabled(sN+1<VSN.size());
    }

    /**
     * Selects exercise num with mode 0 in the current series. The series is randomized and reset
     * before that exercise starts, and a series with no exercises shows no rows.
     */
    void startSeries(int num) {
        mode_num=0;
        exer_num=num;
        resetSteps();
        if (serie!=null && ser_num<serie.length) {
            // Randomizing comes before starting the exercise, so its steps are built from the new
            // random values.
            serie[ser_num].randomize();
            guided=serie[ser_num].isGuided();
            serie[ser_num].reset();
            if (serie[ser_num].countExercises()>0) {
                startExercise();
            }
        }
        paintAll(getGraphics());
    }

    String getSeriesInfo() {
        return "  Serie "+(ser_num+1)+" de "+serie.length;
    }
    String getExerciseInfo() {
        return "  Ejercicio "+userExercise()+" de "+serie[ser_num].countExercises()*serie[ser_num].countModes();
    }
    /**
     * Rebuilds the rows of the current exercise and mode from scratch and picks the equivalence
     * rule for checking.
     */
    void startExercise() {
        serie[ser_num].getExercise(exer_num).reset();
        resetSteps();
        mode=serie[ser_num].getMode(mode_num);
        // Auto and mouse modes use exact comparison, the mixed mode uses commutative forms, and
        // keyboard mode uses commutative forms when guided and numeric checking otherwise.
        if (mode==SeriesConfig.auto || mode==SeriesConfig.mouse) {
            equiv = exact;
        }
        else if (mode==SeriesConfig.mousenkbd) {
            equiv = comm;
        }
        else if (mode==SeriesConfig.kbd) {
                if (guided) {
                        equiv = comm;
                }
                else {
                        equiv = numb;
                }
        }

        // DH is reset so the scroll margins reflect only this exercise's rows.
        DH=0;
        setStep(0);
        // Auto mode adds every expected step as a row at once. sN is advanced alongside so it ends
        // at the last row.
        if (mode==SeriesConfig.auto) {

            for (int s=1; s<serie[ser_num].getExercise(exer_num).countSteps(); s++) {
                sN++;
                setStep(s);
            }
        }
        MP.setVisible(true);
        // In unguided auto mode the rows are stepped back to the first, hiding the later ones, and
        // the background thread then reveals them one at a time. All other modes simply activate
        // the first row.
        if (mode==SeriesConfig.auto && !serie[ser_num].isGuided()) {
            while (sN>0) {
                deactivateStep(sN,false);
                activateStep(--sN);
            }
            doStart();
        }
        else {
            sN=0;
            activateStep(sN);
        }
        updateScroll();
        updateProgress();
        if (TC != null) {
            TC.paint(TC.getGraphics());
        }
    }
    /**
     * Does nothing when exer_num is past the last exercise of the series.
     */
    void setStep(int nsn) {
        if (exer_num<serie[ser_num].countExercises())
           setStep(
                   serie[ser_num].getRandomVector(),
                   serie[ser_num].getExercise(exer_num).getStep(nsn).getSExpression(),
                   serie[ser_num].getExercise(exer_num).getStep(nsn).getExplanation() );
    }
    /**
     * If the expression fails to parse, no row is added and step keeps its previous value.
     */
    void setStep(Vector rVec, String sExpr, String explanation) {
        TF0.setText(sExpr);
        Node S= parser.Analyse( sExpr );
        if (S!=null) {
            step=new StepConfig(rVec, parser, S, explanation, decimales);
             // s_model stores the normalized form of the row just added. Unguided checks later use
             // it as the reference when no mouse result exists.
             s_model = step.getSNode().toExpression(true);
            addStep(step);
        }

    }

    /**
     * Freezes the current row, creates a new canvas and explanation editor, and stacks them as a
     * new row at y = H. Inside this method the local H is the new row's height, while this.H is
     * the running total.
     */
    AEditorCanvas addVisualStep(StepConfig s,boolean onlyRead) {
        // The previous canvas is stopped and disabled before the new row is created, so only one
        // canvas is editable at a time.
        if (FEC!=null) {
            FEC.unmarkSegment();
            FEC.stop();
            FEC.setEditing(false);
            FEC.setEnabled(false);
            FEC.updateSize();

            FEC.updateScreen();
        }
        // The explanation editor is always created, but it is placed in the row only in guided
        // series.
        AEditorCanvas F=createEC();
        nLE = createLE();

        Formula oF=new Formula(parser,eqTFont);
        if (s!=null) {
            nLE.setText( s.getExplanation() );
            oF = NodeToFormula(eqTFont, s.getSNode(), onlyRead);
        }
        F.setMainFormula(oF);
        F.getText().setTopAndBottomMargin(4);
        lastP=new Panel();
        lastP.setLayout(null);
        lastP.add(F);
        if (guided) lastP.add(nLE);

        F.setEditing(false);
        F.setEnabled(false);
        F.updateSize();
        // Example: a viewport 818 pixels wide gives W = 800. The editor width from createLE is
        // (818-17)*2/5 = 320, so a guided row's formula gets 480 pixels.
        int nLEW=nLE.getSize().width;
        int W=ScrP.getSize().width-18;
        if ( guided  ) W-=nLEW;
        int H=F.getSize().height;
        this.DH=Math.max(DH,H);
        F.setBounds(0,
                    0,
                    W,
                    H);
        if ( guided ) nLE.setBounds(W, 0, nLEW, H);
        // MP is detached from the viewport while a row is added and resized, then reattached.
        ScrP.getViewport().remove(MP);
        lastP.setBounds(0,
                    this.H,
                    ScrP.getSize().width-18,
                    H);
        MP.add(lastP);
        this.H+=H;
        MP.setBounds(0,
                    0,
                    ScrP.getSize().width-18,
                    this.H);
        ScrP.getViewport().add(MP);
        F.start();
        F.updateScreen();
        return F;
    }
    /**
     * Each canvas reports actions, clicks and keys back to this applet, which dispatches them in
     * actionPerformed.
     */
    AEditorCanvas createEC() {
        AEditorCanvas F= new AEditorCanvas(this,EF,Tr,parser,
                                           eqTFont,
                                           eqFC,
                                           an_cfg, por_str, por_siempre, parenthesis_always);
        F.setMultStr(por_str);
        // Example: at 25 points with H_step 2, the minimum height is 25/6 + 50 = 4 + 50 = 54.
        F.setMinimumHeight( fuente_puntos/6  +  (int) Math.round( fuente_puntos*H_step ) );
        F.setBackground(eqBC);
        F.setFormulaColors(new TColors(eqBC,eqFC));
        F.addActionListener(this);
        F.addMouseListener(this);
        F.addKeyListener(this);
        F.setLayout(null);
        return F;
    }
    /**
     * Takes two fifths of the usable width. Example: at 25 points with H_step 2, the height is 8 +
     * 50 = 58.
     */
    mjaLineEditor createLE() {
        int W=(ScrP.getSize().width-17)*2/5;
        int H=8+  (int) Math.round( fuente_puntos*H_step );
        mjaLineEditor nLE=new mjaLineEditor(W,H,14, false, decimales, false, 0);
        nLE.setAlignment(1);
        nLE.setAdjust(1);
        nLE.setFont(explFont);
        nLE.setBackground(DescartesAConfig.apColor);
        nLE.setForeground(explFC);
        nLE.setSize(W,H);
        nLE.setInitialPoint(5,8);
        nLE.addMouseListener(this);
        return nLE;
    }
    /**
     * Returns 1 when the entered and expected expressions match under the current rule, and 0
     * otherwise. Any exception during parsing is shown to the learner and counts as no match.
     */
    int verifySelected(String sIN, String sVer) {
        try {
                Node VN=parser.Analyse(sVer);
                VN.setDecimals(decimales);
                sVer=VN.toExpression(true);

                Node SN=parser.Analyse(sIN);
                SN.setDecimals(decimales);
                sIN=SN.toExpression(true);
                // Both sides are first normalized with the same decimals. Under comm, commutative
                // canonical forms are compared, so a+b matches b+a.
                if (equiv== comm) {
                    sIN=SN.toCommCanonicalForm();
                    sVer=VN.toCommCanonicalForm();
                }
                if (sVer.equals(sIN)) {
                    return 1;
                }
        }
        catch (Exception e) {
            showMsg("Error", e.getMessage());
        }
        return 0;
    }
    /**
     * Returns how many expected steps ahead of esN the entry matches, or 0 if it matches none.
     */
    int verifyAll(String sIN, boolean mustPos) {
        try {
            Node S=parser.Analyse(sIN);
            S.setDecimals(decimales);
            sIN=S.toExpression(true);
            if (equiv == comm) sIN = S.toCommCanonicalForm();
            // without mustPos only the immediate next step is accepted
            for (int i=1; esN+i<serie[ser_num].getExercise(exer_num).countSteps(); i++) {
                // Example: with esN 1, 5 steps and mustPos true, steps 2, 3 and 4 are tried. A
                // match at step 3 returns 2, and doNextStep then advances esN by 2.
                S=parser.Analyse(serie[ser_num].getSExpression(exer_num,esN+i));
                S.setDecimals(decimales);
                String sVer=S.toExpression(true);
                if (equiv == comm) sVer=S.toCommCanonicalForm();
                if (sVer.equals(sIN))
                    return i;
                if (!mustPos)
                    return 0;
            }
            return 0;
        }
        catch (Exception e) {
            showMsg("Error", e.getMessage());
        }
        return 0;
    }
    /**
     * Returns 1 when the parser judges the two expressions numerically equal, and 0 otherwise.
     */
    int checkNumerically(String sIN, String sVER) {
        int result = 0;
        String win = "";
        String msg = null;
        try {
            Node S = parser.Analyse(sIN,false);
            S.setDecimals(decimales);
            Node SNO = parser.Analyse(sVER,false);
            SNO.setDecimals(decimales);
            // When both sides are equations, the learner gets a warning that steps may have been
            // skipped. Otherwise an error shows the expected and entered expressions side by side.
            if (parser.areNumericallyEqual(SNO,S)) {
                result = 1;
            } else {
                if (S.getSymb()==Node.EQ && SNO.getSymb()==Node.EQ) {
                    win="Advertencia";
                    msg="  Quizás haya un error,\no tal vez te has saltado pasos.  ";
                } else {
                    win="Error";
                    msg=sVER+"  "+ANode.getPrettySymbol("#")+"  "+sIN;
                }
            }
        } catch (Exception e) {
            msg = e.getMessage();
        }
        // The message and beep are skipped when there is nothing to report or when the text is
        // "null".
        if (msg!=null && ! msg.equals("null") ) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            showMsg(win,msg);
        }
        return result;
    }
    /**
     * The auto-play thread is stopped first so it cannot change rows while the event is handled.
     * Button states are refreshed after every event.
     */
    public void actionPerformed(ActionEvent e) {
        doStop();
        Object src=e.getSource();

        if      (src==b_repeatE) {
            startExercise();
        }
        else if (src==b_repeatS) {
            startSeries(0);
        }
        else if (src==b_prevE) {
            // Previous exercise steps back through modes first, then wraps to the last mode of the
            // previous exercise. Example: with 3 modes, exercise 2 mode 0 becomes exercise 1 mode
            // 2.
            if (mode_num>0) {
                mode_num--;
                startExercise();
            }
            else if (exer_num>0) {
                mode_num=serie[ser_num].countModes()-1;
                exer_num--;
                startExercise();
            }
        }
        else if (src==b_nextE) {
            // Next exercise steps forward through modes first, then moves to mode 0 of the next
            // exercise. At the last mode of the last exercise nothing changes.
            if (mode_num+1<serie[ser_num].countModes()) {
                mode_num++;
                startExercise();
            }
            else if (exer_num+1<serie[ser_num].countExercises()) {
                mode_num=0;
                exer_num++;
                startExercise();
            }
        }
        else if (src==b_prevS) {
            if (ser_num>0) {
                ser_num--;
                exer_num=0;
                mode_num=0;
                startSeries(0);
            }
        }
        else if (src==b_nextS) {
            if (ser_num+1<serie.length) {
                ser_num++;
                exer_num=0;
                mode_num=0;
                startSeries(0);
            }
        }


        else if (src==b_undo) {
            // Undo hides the active row and reactivates the one before it. The hidden row stays in
            // the vectors so redo can return to it.
            if (sN>0) {
                deactivateStep(sN--,false);
                activateStep(sN);
            }

        }

        else if (src==b_redo) {
            // Redo keeps the current row visible, with del true, and reactivates the following
            // one.
            if (sN+1<VSN.size()) {
                deactivateStep(sN++,true);
                activateStep(sN);
            }
        }

        else if (src==FEC) {
            Formula F=FEC.getFormula();
            if (F!=null) {
                Node Ns=F.getNode();
                if (Ns!=null) {
                    if (arbol_visible) {
                       TC.Ns=Ns;
                       TC.paint(TC.getGraphics());
                    }
                    // The canvas reports the kind of gesture through the action command.
                    if ("single_click".equals(e.getActionCommand())) {
                        if (mode!=SeriesConfig.auto) {
                            // Except in auto mode, clicking truncates the rows after the active
                            // one. In keyboard modes it then opens a fresh editable copy.
                            removeSteps(sN+1);
                        }
                        setEditableFormula();
                        updateScroll();
                        // With associateOnClick set, clicking a non-variable node performs the
                        // operation with doIt true. That rewrites the active formula in place,
                        // without verification or a new row.
                        if ( an_cfg.associateOnClick  &&  !new ANode(Ns,an_cfg).isVar() ) {
                           performOperation(true,false,Ns);
                        }
                    }
                    else if ("right_click".equals(e.getActionCommand())) {
                        // A right click prepares the node's user-modified form in userAN.
                        // performOperation then uses that form once instead of offering a menu.
                        userAN=(new ANode(Ns,an_cfg)).userModified(parser);
                        performOperation();
                    }
                    else if ("double_click".equals(e.getActionCommand())) {
                        // With the tree shown, a double click acts only on basic binary
                        // operations, unless associateOnDoubleClick is set.
                        if (!arbol_visible  ||  Ns.isBasicBinaryOperation()  ||  an_cfg.associateOnDoubleClick) performOperation(false,false,Ns);
                    }
                    else if ("formula_dragged".equals(e.getActionCommand())) {
                        performOperation(false,true,Ns);
                    }
                }
            }
        }

        else if (src==EFEC && ("Verify").equalsIgnoreCase(e.getActionCommand())  ) {


            // The typed entry in the editable row is checked when that row fires "Verify".
            performOperation();
        }
        updateEnablings();
    }
    /**
     * Reveals the next expected expression as a popup at the given screen point. This counts as
     * both a step and an error. It does nothing at the exercise's last expected step.
     */
    void showSolution(int x,int y) {
        if (esN+1<serie[ser_num].getExercise(exer_num).countSteps()) {
            serie[ser_num].getExercise(exer_num).addStep();
            serie[ser_num].getExercise(exer_num).addError();
            Node S= parser.Analyse( serie[ser_num].getSExpression(exer_num,esN+1) );
            ANode A= new ANode(S,an_cfg);
            UserSelection.showFormula(parser,A,x,y);
        }
    }
    private MouseEvent me;
    /**
     * A single right click is matched only when the modifiers equal BUTTON3_MASK exactly. In that
     * case the series label opens help, the exercise label opens the calculator, and a guided
     * explanation fills in the next step as a counted error.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount()==1) {
            if (e.getModifiers()==InputEvent.BUTTON3_MASK) {
                if (e.getSource()==lbl_serinfo) showHelp();
                else if (e.getSource()==lbl_exerinfo) showCalculator();
                else if (guided  &&  e.getSource()==nLE) {
                    if (esN+1<serie[ser_num].getExercise(exer_num).countSteps()) {
                        serie[ser_num].getExercise(exer_num).addStep();
                        serie[ser_num].getExercise(exer_num).addError();
                        doNextStep(1,serie[ser_num].getSExpression(exer_num,esN+1));
                    }
                } else {
                    // A right click anywhere else opens the series editor, but only in the right
                    // third of the applet's width.
                    int W=getSize().width;
                    if (e.getX()>2*W/3) DAC.editSeries();
                }
            }
            else if (guided  &&  e.getSource()==nLE) {
                // A left click on a guided explanation shows the solution popup offset up and left
                // from the pointer.
                showSolution(nLE.getLocationOnScreen().x+e.getX()-100,nLE.getLocationOnScreen().y+e.getY()-75);
            }
        }
        else
            if (e.getClickCount()==2) {
                if (e.getSource()==lbl_serinfo) {
                    if (e.getModifiers()==InputEvent.BUTTON1_MASK) {
                        DAC.editSeries();
                    }
                }
                else if (e.getSource()==lbl_exerinfo) {
                    if (e.getModifiers()==InputEvent.BUTTON1_MASK)
                        if (e != me  &&  DAC.editExercise(ser_num,exer_num)) {
                            start(ser_num,exer_num);
                        }
                }
            }
      // Each handled event is stored here for the check above.
      me=e;
    }
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    private boolean CtrlOn;
    /**
     * Records whether Ctrl is held at each key press and release.
     */
    public void keyPressed(KeyEvent e) {
        CtrlOn = e.isControlDown();
            if (CtrlOn) {System.out.println("Control On");}
                else {System.out.println("Control Off");}
        }
    public void keyTyped(KeyEvent ke) {
       }
    public void keyReleased(KeyEvent ke) {
        CtrlOn = ke.isControlDown();
            if (CtrlOn) {System.out.println("Control On");}
                else {System.out.println("Control Off");}
        }
    /**
     * Values from filterParameter take precedence over the page's own parameters.
     */
    public
    String getParameter(String name) {
        String val=filterParameter(name);
        if (val != null) {
            return val;
        }
        return super.getParameter(name);
    }
    public String getInfo( String key, String value ) {
        return "";
        }
    /**
     * Carries out named commands from outside the applet; unknown names do nothing.
     */
    public void doAction(  String action, String action_info  ) {
        if ("restart".equalsIgnoreCase(action)) {
                startSeries(0);
        }
        else if ("refresh".equalsIgnoreCase(action)) {
                startExercise();
        }
        else if ("nextSeries".equalsIgnoreCase(action)) {
                nextSeries();
        }
        else if ("siguiente".equalsIgnoreCase(action) || "nextExercise".equalsIgnoreCase(action)) {
            // At the last exercise, next moves on to the following series, which wraps to the
            // first series after the last.
            if ((exer_num+1)<serie[ser_num].countExercises()) {
                nextExercise();
            } else {
                nextSeries();
            }
        }
        else if ("prevSeries".equalsIgnoreCase(action)) {
                prevSeries();
        }
        else if ("anterior".equalsIgnoreCase(action) || "prevExercise".equalsIgnoreCase(action)) {
            // At the first exercise, previous opens the last exercise of the previous series, or
            // of series 0 when already there. Example: at series 2 exercise 0 with 6 exercises in
            // series 1, it goes to series 1 exercise 5.
            if (exer_num>0) {
                exer_num--;
                startExercise();
            }
            else {
                if (ser_num>0) {
                    ser_num--;
                }
                startSeries(serie[ser_num].countExercises()-1);
            }
        }
        else if ("setExercise".equalsIgnoreCase(action)) {
            // Only with conectar_con_Nippe set and the connection opened. The first token of
            // action_info names the exercise and an optional second token names the series
            // attributes.
            String conect_with_nippeStr = getParameter("conectar_con_Nippe");
            // The command does nothing unless the conectar_con_Nippe parameter has content and the
            // connection opens.
            if (BasicStr.hasContent( conect_with_nippeStr ) ) {
                // Here comm is the imported class. The int constant of the same name is a field,
                // and Java resolves the name by context.
                comm newAC = new comm(this);
                if (newAC.openCommTo(conect_with_nippeStr)) {
                    StringTokenizer st=new StringTokenizer(action_info, " ");
                    // The fetched series text is wrapped with fixed leading and trailing text
                    // before readAllSeries parses it.
                    String cadSerie = " \n\n" + newAC.getInfo( st.nextToken(), "" ) + "| ";
                    String cfg      = "";
                    if (st.hasMoreTokens())
                        cfg         = newAC.getInfo( st.nextToken(), "" );
                    String id       = "";
                    setSeries(cadSerie,cfg,id);
                }
            }
        }
    }
    public String getExplLabel(MouseEvent e) {return "";}
    public String getExplanation(MouseEvent e) {return "";}

    /**
     * Asks the learner which operation turned the previous row into the active one. It needs sN of
     * at least 1.
     */
    boolean findRule() {
        StepConfig SP = (StepConfig) VSN.elementAt(sN-1);
        StepConfig Se = (StepConfig) VSN.elementAt(sN);
        int x=FEC.getLocationOnScreen().x+FEC.getSize().width/4;
        int y=FEC.getLocationOnScreen().y+FEC.getSize().height/4;
        while (!mustStop()) {
            ANode FAn=new ANode(SP.getSNode(),an_cfg);
            ANode LAn=new ANode(Se.getSNode(),an_cfg);
            System.out.println("findModified " + FAn.toExpression(true)+" ? "+LAn.toExpression(true));
            // The learner is questioned only when a modified subtree can be located; otherwise the
            // method beeps and returns false.
            ANode An=FAn.findModifiedANode(LAn);
            if (An==null) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                return false;
            }
            // A null result means the learner cancelled. The stop flag is then raised and the loop
            // ends, returning true.
            ANode Bn=An.performOperation(0 , false, an_cfg.associateOnDoubleClick   ,   true, false,true, x,y,"¿Qué operación se usó?");
            if (Bn==null) {
                doStop();
                break;
            }
            System.out.println(An.toExpression(true) + " --> " + Bn.toExpression(true));
            // The learner's result is substituted back into the previous row and compared with the
            // active row. A mismatch beeps, waits 250 ms and asks again until the stop flag is
            // set.
            if (Bn!=An) {
                Node NFFS = FAn.getNode().cloneAndReplaceEquals(An.getNode(),Bn.getNode());
                System.out.println( NFFS.toExpression(true) + " =? " +LAn.getNode().toExpression(true));
                if (NFFS.toExpression(true).equals(LAn.getNode().toExpression(true)) ) {
                    System.out.println(NFFS.toExpression(true) + " == " +LAn.getNode().toExpression(true));
                    return true;
                }
                else {
                    System.out.println(NFFS.toExpression(true) + " != " +LAn.getNode().toExpression(true));
                    java.awt.Toolkit.getDefaultToolkit().beep();
                    try {
                        Thread.sleep(250);
                    }
                    catch(Exception e) {
                        return false;
                    }
                }
            }
            System.out.println("");
        }
        // This is also reached when the stop flag ends the loop.
        return true;
    }
    /**
     * These overloads default to a checked operation, not a drag, on the canvas's active node.
     */
    public
    void performOperation() {
        performOperation(false);
    }
    public
    void performOperation(boolean doIt) {
        performOperation(doIt, false);
    }
    void performOperation(boolean doIt, boolean isMov) {
        performOperation(doIt, isMov, null);
    }
    /**
     * Applies an operation to a node, or reads the typed entry, builds the resulting full
     * expression, verifies it, and on success appends the next row.
     */
    void performOperation(boolean doIt, boolean isMov, Node Ns) {
        String sIN = "";
        String s_Node_desc = "";
        Formula f = FEC.getMainFormula();

        Node Oo = FEC.getFormula().getNode();
        if (Ns!=null) Oo=Ns;
        // With the tree shown and a clicked node, the method first animates the tree and polls
        // every 100 ms until its thread ends.
        if (!doIt             &&  TC!=null   &&     Ns!=null) {
            TC.animate();
            while (TC.thr != null) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie) {
                }
            }

        }
        // opt selects which offered operation to try. countOpt is set from the menu's result count
        // in pure mouse mode and stays 0 in keyboard modes, which allows a single pass.
        int opt = 0;
        int countOpt = 0;
        ANode moA = null;
        boolean correctVerification = false;
        // each pass tries the next offered operation until one verifies
        do {
            // Without a node to work on, the method returns at once without counting anything.
            if (usesMouse()) {
                if (Oo==null) {
                    System.out.println("Ns==null");
                    return;
                }
                Node Mo=f.getNode();
                moA = new ANode(Oo,an_cfg);
                ANode A=moA;
                // A right-click result prepared in userAN is used once, then cleared.
                if (userAN != null  &&  !isMov) {
                    moA = userAN;
                    userAN = null;
                }
                else {
                    int x=0;
                    int y=0;
                    try {
                        x=FEC.getLocationOnScreen().x+FEC.getSize().width/4;
                        y=FEC.getLocationOnScreen().y+FEC.getSize().height/4;
                    }
                    catch (Exception e) {
                    }
                    // Dragging in pure mouse mode takes its result from the canvas. If the drag
                    // yields nothing, the unchanged node is used.
                    if (mode==SeriesConfig.mouse && isMov) {
                        moA=FEC.performDragOperation(doIt, userSelectsOption() && !usesKbd() , an_cfg.showResult, an_cfg.showRule, x, y, "Operaciones posibles");
                        if (moA==null)
                            moA=A;
                    }
                    else {
                        moA=A.performOperation(opt , doIt, an_cfg.associateOnDoubleClick   ,  userSelectsOption() && !usesKbd()   ,   an_cfg.showResult, an_cfg.showRule, x, y, "Operaciones posibles");
                        if (!usesKbd()) countOpt=A.countResults;
                    }
                }
                // A null result, or the very same object back, means the learner cancelled, so the
                // method returns without counting an error.
                if (moA!=null  &&  moA!=A) {
                    // A different object that is equal to the original means nothing changed, so
                    // the method beeps and stops.
                    if (!doIt && moA.equals(A)) {
                        System.out.println(A.toExpression(true)+" NOT Modified!");
                        java.awt.Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    else {
                        Node NFS = null;
                        // A drag result already stands for the whole formula. Any other result
                        // replaces the chosen node inside a copy of the main formula.
                        if (isMov) {
                            NFS = moA.getNode();
                        } else {
                            NFS = Mo.cloneAndSubstitute(Oo, moA.getNode());
                        }
                        // With doIt, the new formula replaces the active one in place and the
                        // method returns before any verification.
                        if (doIt) {
                            FEC.setMainFormula(NodeToFormula(eqTFont, NFS, true));
                            FEC.setActiveFormulaAtNode(moA.getNode());
                            if (arbol_visible) TC.paintSlowly();
                            else FEC.updateScreen();
                            return;
                        }
                        s_Node_desc= NFS.toExpression(true);
                        sIN= s_Node_desc;
                    }

                }
                else {
                    return;
                }
            }
            else {
                // Without mouse input, the reference expression is s_model, the active row's
                // normalized text.
                s_Node_desc = s_model;
            }
            // In keyboard modes the typed entry always overrides any mouse result as the
            // expression to check.
            if (usesKbd()) {
                sIN=EFEC.getMainFormula().toExpresion(true);
            }
            // Guided series check against the expected steps. Unguided keyboard mode checks
            // numeric equality, unguided mouse mode accepts any result, and the unguided mixed
            // mode compares the typed entry with the mouse result.
            int ns=0;
            if (mode==SeriesConfig.kbd) {
                if (guided) {
                    ns=verifyAll(sIN,userSelectsOption());
                }
                else {
                    ns=checkNumerically(sIN,s_Node_desc);
                }
            }
            else if (mode==SeriesConfig.mouse) {
                if (guided) {
                    ns = verifyAll(sIN, userSelectsOption() && !usesKbd() );
                } else {
                    ns = 1;
                }
            }
            else if (mode==SeriesConfig.mousenkbd) {
                if (guided) {
                    ns = verifyAll(sIN, userSelectsOption() && !usesKbd() );
                } else {
                    ns = verifySelected(sIN, s_Node_desc  );
                }
            }
            // A success counts a step and makes the entry the new reference. A failure counts an
            // error, refreshes the progress labels and beeps.
            correctVerification=ns>0;
            if (correctVerification) {
                serie[ser_num].getExercise(exer_num).addStep();
                s_model = sIN;
                doNextStep(ns,sIN);
            }
            else {
                serie[ser_num].getExercise(exer_num).addError();
                updateProgress();
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        } while (!correctVerification && opt++<countOpt);
        // The tree is repainted at once for checked operations when no node or result exists, or
        // the result is a signed number; otherwise it is redrawn slowly.
        if (arbol_visible) {
            if (!doIt && (Ns==null || moA==null || moA.getNode().isSignedNumber())) TC.paint(TC.getGraphics());
            else TC.paintSlowly();
        }
    }



    /**
     * Appends sIN as a new row after the active one, advances esN by NS, and decides whether the
     * exercise is finished.
     */
    void doNextStep(int NS,String sIN) {
        removeSteps(sN+1);

        // The current row stays visible as history, with del true.
        deactivateStep(sN,true);
        sN++;
        esN+=NS;
            boolean incResult=false;
            // An exercise of several steps is finished when the entry normalizes to the same text
            // as the last expected expression. A one-step exercise is finished when the entry is
            // simple.
            if (serie[ser_num].getExercise(exer_num).countSteps()>1) {
                int xss=serie[ser_num].getSExpressions(exer_num).length;
                String xs=serie[ser_num].getSExpressions(exer_num)[  xss-1];
                Node Nx=parser.Analyse(sIN);
                Node Ns=parser.Analyse(xs);
                Nx.setDecimals(decimales);
                Ns.setDecimals(decimales);
                incResult=Nx.toExpression(true).equals(Ns.toExpression(true));
            }
            else {
                if (serie[ser_num].getExercise(exer_num).countSteps()==1) {
                    Node Nx=parser.Analyse(sIN);
                    ANode An=new ANode(Nx,an_cfg);
                    incResult=An.isSimple();
                }
            }

        String expl="";
        // The new row takes the explanation of the expected step at the new esN. Past the last
        // step it gets an empty explanation.
        if (esN<serie[ser_num].getExercise(exer_num).countSteps()) {
            expl=serie[ser_num].getExercise(exer_num).getStep(esN).getExplanation();
        }
        step=new StepConfig(
                serie[ser_num].getRandomVector(),
                parser,
                sIN,
                expl,
                decimales);
        addStep(step);
        updateScroll();
        // A finished exercise leaves the new row inactive and hands control to the advance logic.
        // Otherwise the new row becomes active.
        if (incResult) controlExerciseAdvance();
        else activateStep(sN);
    }
    /**
     * Marks the exercise done. With nextExercise 1, it starts a thread that runs Evaluate.
     */
    void controlExerciseAdvance() {
        serie[ser_num].getExercise(exer_num).setDone();
        if (an_cfg.nextExercise==1  ) {
            // This thread is not stored in thr, so doStop does not wait for it. The evaluation
            // flag makes run call Evaluate instead of auto-play.
            Thread thr=new Thread(this);
            evaluation=true;

            thr.start();
        }
    }

    /**
     * Refreshes all four labels with the series and exercise numbers, instructions and scores.
     */
    void updateProgress() {
        lbl_serinfo   .setText(getSeriesInfo()   +"  "+serie[ser_num].getInstructions()+
                                               " ("+serie[ser_num].getModeAndGuidedStr()+")");
        lbl_exerinfo  .setText(getExerciseInfo() +"  "+serie[ser_num].getExercise(exer_num).getInstruction());
        lbl_sereval  .setText(getSeriesProgress());
        lbl_exereval .setText(getExerciseProgress());
    }
    /**
     * Shows the average of all series up to the current one, not only the current series.
     */
    String getSeriesProgress() {
        return "      Nota = "+NotaMediaEnEscena(ser_num)+"% ";
    }
    String getExerciseProgress() {
        String s = "";
        s+="(Pase: "+serie[ser_num].bienParaAvance()+
                " ó "+serie[ser_num].bienConsecutivosParaAvance()+"C) ";
        s+=" Bien: "+serie[ser_num].countExercisesOk()+
           " , "+serie[ser_num].countConsecutiveOks(exer_num)+"C ";
        return s;
    }
    private boolean evaluation=false;
    /**
     * Starts auto-play only when no thread is tracked. Otherwise it prints a stack trace and
     * starts nothing.
     */
    void doStart() {
        if (thr==null) {
            thr = new Thread(this);
            thr.start();
        }
        else {
            (new Exception("thr is still running")).printStackTrace();
        }
    }

    /**
     * Raises the stop flag and then polls thr every 500 ms, at most 10 times. The wait is
     * therefore about 5 seconds at most, and the method returns even if the thread is still
     * running.
     */
    void doStop() {
        pleaseStop=true;
        int i=0;
        final int THR_SLEEP = 500;
        final int THR_PAUSE = 10;
        // Reads thr through the accessor on each pass, so the loop sees the value that run clears
        // when it finishes.
        while( thr() != null   &&   i < THR_PAUSE ) {
            try {
                Thread.sleep(THR_SLEEP);
            }
            catch(InterruptedException ie) {}
            i++;
        }
    }

    private Thread thr;
    private
    boolean pleaseStop;
    private
    boolean mustStop() {
        return pleaseStop;
    }
    /**
     * The accessor lets doStop's loop read the current thread reference.
     */
    private Thread thr() { return thr; }

    /**
     * Either plays an auto-mode exercise row by row, or, when the evaluation flag is set, clears
     * the flag and runs Evaluate once.
     */
    public void run() {
        pleaseStop=false;
        try {
            if (!evaluation) {
            // Guided series wait 2 s per row. Unguided series wait 1 s before the first reveal and
            // 2 s before later ones, because the extra second depends on sN before it is
            // incremented.
            while( !mustStop()  &&  mode==SeriesConfig.auto ) {
                if (serie[ser_num].isGuided()) Thread.sleep(2000);
                else {
                    Thread.sleep(1000);
                    if (sN>0) Thread.sleep(1000);
                }
                if (mustStop()) break;
                sN++;
                // After the last row, sN equals the row count. The thread marks itself stopped,
                // clears thr and hands over to the advance logic.
                if (sN>=VSN.size()) {
                    updateScroll();
                    pleaseStop=true;
                    thr=null;
                    controlExerciseAdvance();
                    return;
                }
                activateStep(sN);
            }
            }
            else {
                evaluation = false;
                Evaluate();
            }
        } catch(InterruptedException ie) {
        }
        thr=null;
    }

    /**
     * Marks the exercise done and decides where to go next. A series is passed when the
     * consecutive correct count reaches bienConsecutivosParaAvance, or the total correct count
     * reaches bienParaAvance.
     */
    void Evaluate() {
      long pause=750;
        try {
            Thread.sleep(pause);
            String msg="";
            serie[ser_num].getExercise(exer_num).setDone();
            // Example: with thresholds of 3 consecutive or 5 total, 2 consecutive and 4 total
            // means not passed. The learner then moves to the next exercise, or at the last
            // exercise either drops back a series or repeats this one.
            if (serie[ser_num].countConsecutiveOks(exer_num)<serie[ser_num].bienConsecutivosParaAvance() &&
                serie[ser_num].countExercisesOk()<serie[ser_num].bienParaAvance()) {
                if (exer_num+1<serie[ser_num].countExercises()) {
                    lbl_exereval.setBackground(DescartesAConfig.seColorLight);
                }
                else {
                    // At the series' last exercise, an average below notaDeRetroceso sends the
                    // learner back a series; otherwise the same series is repeated.
                    if (serie[ser_num].getAverage()<serie[ser_num].notaDeRetroceso()) {
                        {msg+="nota < "+serie[ser_num].notaDeRetroceso();}
                        if (ser_num>0) {
                            msg+="No estás preparado para esta serie.\n";
                            msg+="     Regresas a la anterior.\n";
                        } else {
                            msg+="No estás preparado para este grupo.\n";
                            msg+="     Regresa a uno anterior.\n";
                        }
                    }
                    else {
                        msg+="No has aprobado esta serie.\n";
                        msg+="     Tendrás que repetirla.\n";
                    }
                }
            }
            else {
                lbl_sereval.setBackground(DescartesAConfig.scColorLight);
                if (ser_num+1<serie.length) {
                    msg+="Serie "+(ser_num+1)+" aprobada con "+(int)Math.round(serie[ser_num].getAverage())+"%.\n";
                    msg+="     Pasas a la siguiente.\n";
                    msg+="     Tu nota media es de "+NotaMediaEnEscena(ser_num)+"%.\n";
                }
                else {
                    msg+="¡Felicidades!\n";
                    msg+="     Has aprobado este grupo de ejercicios\n";
                    msg+="     Tu nota final es de "+NotaMediaEnEscena(ser_num)+"%";
                }
            }
            updateProgress();
            Thread.sleep(pause);

            // A report is shown only when a message was built. The final-report title is used for
            // the last series.
            if (BasicStr.hasContent( msg ))
                if (ser_num+1<serie.length)
                    showMsg("Informe de la Serie "+(ser_num+1),msg);
                else
                    showMsg("Informe Final",msg);
            else
                Thread.sleep(pause);


            // The same pass test is evaluated again after the report, so the move matches the
            // message shown.
            if (serie[ser_num].countConsecutiveOks(exer_num)<serie[ser_num].bienConsecutivosParaAvance() &&
                serie[ser_num].countExercisesOk()<serie[ser_num].bienParaAvance()) {
                if (exer_num+1<serie[ser_num].countExercises()) {
                    nextExercise();
                }
                else {
                    if (serie[ser_num].getAverage()<serie[ser_num].notaDeRetroceso()) {
                        prevSeries();
                    }
                    else {
                        startSeries(0);
                    }
                }
            }
            else {
                // A passed last series wraps to the first series through nextSeries.
                nextSeries();
            }
            // The highlight colours set during evaluation are restored after the move.
            lbl_sereval.setBackground(DescartesAConfig.scColor);
            lbl_exereval.setBackground(DescartesAConfig.seColor);
        }
        catch(InterruptedException ie) {
        }
    }
    /**
     * At the first series this stays there and restarts it from exercise 0.
     */
    void prevSeries() {
        if (ser_num>0) {
            ser_num--;
            exer_num=0;
        }
        else {
            ser_num=0;
            exer_num=0;
        }
        startSeries(0);
    }
    /**
     * Wraps around. Example: with 3 series, ser_num 2 goes back to 0.
     */
    void nextSeries() {
        if (ser_num+1<serie.length) {
            ser_num++;
            exer_num=0;
        }
        else {
            ser_num=0;
            exer_num=0;
        }
        startSeries(0);
    }
    /**
     * Does not check bounds; callers compare exer_num+1 with countExercises first.
     */
    void nextExercise() {
        mode_num=0;
        exer_num++;
        startExercise();
    }
}
