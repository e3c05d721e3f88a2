/*
 * Image button that shows one information document, chosen at construction by the source's
 * extension. A source ending in .rtf gets a VentanaInformativa dialog, built and centred once here
 * and only made visible on each click. Any other source opens in a browser window through
 * BottomMenu.JavaScriptCall, placed near the applet on every click. All dialogs share one static
 * frame as owner.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

class MenuButton extends JButton implements ActionListener {
   /**
    * Dialog size. On a 1280x1024 screen it is centred at ((1280-760)/2, (1024-540)/2) = (260,
    * 242).
    */
   static final Dimension D = new Dimension(760,540);

   static final Color fgColor = Color.black;
   
   static final JFrame popUpF = new JFrame();
   
   static final Font fuente = new Font("SansSerif", Font.BOLD, 12);

   private VentanaInformativa infoWindow;

   private Applet applet;

   private String title;

   private String infoSource;

   private boolean own;
   
   private int left=40, top=40;

   MenuButton(Applet applet, String title, Image img, String infoSource) {
      super(new ImageIcon(img));
      this.applet = applet;
      this.title = title;
      this.infoSource = infoSource;
      setFont(fuente);
      setForeground(fgColor);


      // The extension check ignores case, and an empty source is not .rtf, so it takes the browser
      // path.
      own = infoSource.toLowerCase().endsWith(".rtf");
      if (own) {
         infoWindow = new VentanaInformativa(applet, popUpF, title, infoSource);
         infoWindow.setSize(D);
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         infoWindow.setLocation(
               (screenSize.width - D.width) / 2,
               (screenSize.height - D.height) / 2);
      }
      addActionListener(this);
   }



	public void actionPerformed(ActionEvent e) {
		if (own)
			infoWindow.setVisible(true);
		else {
		    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Point location = applet.getLocationOnScreen();
			final int winHeight = 500, winWidth = 650, spacing=40;
			// The window starts 40 px right of the applet and is pulled left if its 650-px width
			// would pass the screen edge.
			left = location.x + spacing;
			if (left+winWidth > screenSize.width)
				left = screenSize.width-winWidth;
			// The window sits above the applet. An applet at y=600 gives top 100, and one nearer
			// the top is clamped to 0.
			top = location.y - winHeight ;
			if ( top < 0 )
			  top = 0;	
			if ( left < 0 )
			  left = 0;	
			// The title doubles as the window name, and the window opens at 640x400.
			String cmd = "window.open('"+infoSource+"','"+title+"','top="+top+",left="+left+",width="+(winWidth-10)+
	                ",height="+(winHeight-100)+
	                ",toolbar=0"+
	                ",menubar=1"+
	                ",scrollbars=1"+
	                ",resizable=1"+
	                ",location=0,status=0');void(0);";
			BottomMenu.JavaScriptCall(applet,cmd);
		}

	}
}
