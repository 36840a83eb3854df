import java.awt.EventQueue;

import javax.swing.JFrame;

/**
 * DScreen is an automatic data screening and processing system that employs
 * a complete arsenal of procedures taken from statistical theory and best
 * (exploratory time series analysis) data mining practice to prevent the
 * extraction of useless information.<br>
 * DScreen primary purpose is to serve as a pre-processor for the generation
 * of hydrological time series (like evaporation, temperature and discharge)
 * to be used in water resources planning and management.
 */
public class DScreen {

    /** DScreen current nickname and version. */
    public static final String PROG_ID = "DScreen 0.98\n$Exp (dev)";

    /** DScreen copyright statement. */
    public static final String COPY_R = "Copyright (C) 2010,2011 Example Institute";
    
    public static void main(String[] args) {
        // Swing components are built on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame f = new DScreenFrame();
                // Closing this main frame ends the application, whereas DSPlot windows are only
                // disposed.
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.setVisible(true);
            }

        });
    }

}
