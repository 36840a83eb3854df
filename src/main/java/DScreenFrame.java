/*
 * Builds the main window of a time series screening tool: it loads a series from a file, runs
 * summaries, Box-Cox transforms, plots, and trend, autocorrelation and stability tests on it, and
 * writes each report as text into a read-only area. The constructor lays out four start/end fields
 * for two sub-series, the report area and the menus. Every analysis handler follows one path:
 * getSubsets turns the field contents into indices, passes them to the series' setBounds, and only
 * runs the chosen routine when no error code comes back. The series in the timeseries field is
 * shared by all handlers and is replaced on each Open. resetUI refills the fields from that series
 * and enables the Data, Plot and Test menus only while it is valid.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Top-level frame that owns the single loaded series and every widget that reads from it or
 * reports on it.
 */
class DScreenFrame extends JFrame {
   private JTextArea textarea;
   private JFileChooser chooser;

   /**
    * Kept as fields so resetUI can enable or disable whole menus at once, depending on whether a
    * valid series is loaded.
    */
   private JMenu datamenu, plotmenu, testmenu;
   /**
    * Show the bracketed start and end times of each sub-series as they were when the file was
    * loaded.
    */
   private JLabel sub1label, sub2label;
   /**
    * text1/text2 hold the start and end time labels of sub-series 1, and text3/text4 those of
    * sub-series 2; getSubsets reads all four before every action.
    */
   private JTextField text1, text2, text3, text4;

   // reference to rb for transform 1 for use in resetUI() method
   private JRadioButtonMenuItem transform1rb;

   /**
    * Screen offset and size of the window in pixels, passed to setBounds in the constructor.
    */
   private static final int DEFAULT_XOFF   = 160;
   private static final int DEFAULT_YOFF   =  40;
   private static final int DEFAULT_WIDTH  = 500;
   private static final int DEFAULT_HEIGHT = 400;

   /**
    * Null until a file has been opened. Each menu that reads it stays disabled while it is null or
    * invalid, so the handlers only run with a usable series.
    */
   private DSTimeSeries timeseries;


   /**
    * Builds the whole window and then calls resetUI(null), so the program starts with empty fields
    * and the analysis menus disabled.
    */
   public DScreenFrame() {
      setBounds(DEFAULT_XOFF, DEFAULT_YOFF,
                DEFAULT_WIDTH, DEFAULT_HEIGHT);

      JPanel panel = new JPanel();

      text1 = new JTextField(15);
      text2 = new JTextField(15);
      text3 = new JTextField(15);
      text4 = new JTextField(15);

      // The grid has four columns, so these four cells form a header row: a blank corner, "Start",
      // "End" and a blank cell. Each following row is a name, a start field, an end field and a
      // range label.
      panel.add(new JLabel());
      panel.add(new JLabel("Start"));
      panel.add(new JLabel("End"));
      panel.add(new JLabel());

      // TRAILING alignment right-aligns the row name so it sits next to its start field.
      panel.add(new JLabel("Sub-series 1", SwingConstants.TRAILING));
      panel.add(text1);
      panel.add(text2);
      panel.add(sub1label = new JLabel());

      panel.add(new JLabel("Sub-series 2", SwingConstants.TRAILING));
      panel.add(text3);
      panel.add(text4);
      panel.add(sub2label = new JLabel());

      // Zero rows lets GridLayout add as many rows as the components need, with four columns and
      // 5-pixel gaps both ways.
      panel.setLayout(new GridLayout(0,4,5,5));

      add(panel, BorderLayout.NORTH);

      textarea = new JTextArea();
      textarea.setEditable(false);
      textarea.setCaretPosition(0);
      textarea.setText("\nOpen a time series file to start\n");
      // A fixed-width font keeps the columns produced by the padded String.format reports lined
      // up.
      textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      add(new JScrollPane(textarea));

      chooser = new JFileChooser();
      // The file dialog opens in the process's working directory.
      chooser.setCurrentDirectory(new File("."));

      JMenuBar menuBar = new JMenuBar();
      setJMenuBar(menuBar);

      JMenu filemenu = new JMenu("File");
      menuBar.add(filemenu);

      JMenuItem openfile = new JMenuItem("Open");
      filemenu.add(openfile);

      openfile.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // Cancelling the dialog leaves the current series and fields untouched.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
               // Clearing first disables the menus and empties the fields before the new file is
               // read. The second call then shows the new series, or leaves everything disabled if
               // it is not valid.
               resetUI(null);
               String filename = chooser.getSelectedFile().getPath();
               timeseries = new ReadTimeSeries(filename);
               resetUI(timeseries);
            }
         }
      });

      JMenuItem endapp = new JMenuItem("Exit");
      filemenu.add(endapp);

      endapp.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             System.exit(0);
         }
      });


      datamenu = new JMenu("Data");
      menuBar.add(datamenu);

      JMenuItem stats = new JMenuItem("Statistics");
      datamenu.add(stats);

      stats.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // Every action re-reads the four fields through getSubsets, so edits to the times only
            // take effect when an item is chosen. On a bounds error a message is shown and the
            // action is skipped.
            if (getSubsets(timeseries))statistics(timeseries);
         }
      });

      JMenuItem summ = new JMenuItem("Summary");
      datamenu.add(summ);

      summ.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))summary(timeseries);
         }
      });

      JMenuItem aparentrend = new JMenuItem("Apparent trend");
      datamenu.add(aparentrend);

      aparentrend.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
             if (getSubsets(timeseries))apparentTrend(timeseries);
         }
      });

      JMenuItem acf = new JMenuItem("Autocorrelation");
      datamenu.add(acf);

      acf.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
             if (getSubsets(timeseries))autocorrelation(timeseries);
         }
      });

      // transform evaluation and radio button items
      JMenu xformit = new JMenu("Transform");
      datamenu.add(xformit);

      JMenuItem evalit = new JMenuItem("Evaluate");
      xformit.add(evalit);
      xformit.addSeparator();

      evalit.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
             if (getSubsets(timeseries))evalTransform(timeseries);
         }
      });

      // The integer codes 1 to 5 index the lambda table in setTransform: 1 gives 1, 2 gives 0.5, 3
      // gives 0, 4 gives -0.5 and 5 gives -1. Only code 1 starts selected.
      transform1rb = transformRB("None",     1);
      JRadioButtonMenuItem t1rb2 = transformRB("Sqrt y",   2);
      JRadioButtonMenuItem t1rb3 = transformRB("Log y",    3);
      JRadioButtonMenuItem t1rb4 = transformRB("1 / Sqrt y", 4);
      JRadioButtonMenuItem t1rb5 = transformRB("1 / y",    5);

      // The group makes the five transform choices mutually exclusive, so exactly one shows as
      // selected.
      ButtonGroup group1 = new ButtonGroup();
      group1.add(transform1rb);
      group1.add(t1rb2);
      group1.add(t1rb3);
      group1.add(t1rb4);
      group1.add(t1rb5);

      xformit.add(transform1rb);
      xformit.add(t1rb2);
      xformit.add(t1rb3);
      xformit.add(t1rb4);
      xformit.add(t1rb5);
      // end of transform items


      // plot menu : (first) series subitem
      plotmenu = new JMenu("Plot");
      menuBar.add(plotmenu);

      JMenu series = new JMenu("Series");
      plotmenu.add(series);

      JMenuItem stdplot = new JMenuItem("Continuous line");
      series.add(stdplot);

      stdplot.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // The second DSPlot argument chooses the kind of plot. Items here pass 1 and 2, the
            // correlogram passes 3, the change point items pass 4 to 6 and box plots pass 7.
            if (getSubsets(timeseries))new DSPlot(timeseries, 1);
         }
      });

      JMenuItem staplot = new JMenuItem("Stepped line");
      series.add(staplot);

      staplot.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))new DSPlot(timeseries, 2);
         }
      });

      JMenuItem acfplot = new JMenuItem("Correlogram");
      plotmenu.add(acfplot);

      acfplot.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))new DSPlot(timeseries, 3);
         }
      });

      JMenu change = new JMenu("Change point");
      plotmenu.add(change);

      JMenuItem buis = new JMenuItem("Buishand");
      change.add(buis);

      buis.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))new DSPlot(timeseries, 4);
         }
      });

      JMenuItem snht = new JMenuItem("SNHT");
      change.add(snht);

      snht.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))new DSPlot(timeseries, 5);
         }
      });

      JMenuItem pett = new JMenuItem("Pettitt");
      change.add(pett);

      pett.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))new DSPlot(timeseries, 6);
         }
      });
      // end of change point item


      JMenuItem boxplot = new JMenuItem("Box plots");
      plotmenu.add(boxplot);

      boxplot.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if(getSubsets(timeseries))new DSPlot(timeseries, 7);
         }
      });


      testmenu = new JMenu("Test");
      menuBar.add(testmenu);

      // Shapiro-Wilk test for Normality
      JMenuItem normal = new JMenuItem("Normality");
      testmenu.add(normal);

      normal.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))normalitySW(timeseries);
         }
      });

      // autocorrelation test submenu
      JMenu acftest = new JMenu("Autocorrelation");
      testmenu.add(acftest);

      JMenuItem persist = new JMenuItem("Persistence");
      acftest.add(persist);

      persist.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // The Boolean chooses between the raw series (false) and the pre-whitened series
            // (true). The same pair of items is repeated for Ljung-Box, Spearman and Mann-Kendall.
            if (getSubsets(timeseries))persistence(timeseries, false);
         }
      });


      JMenuItem ljungit = new JMenuItem("Ljung-Box");
      acftest.add(ljungit);

      ljungit.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))LBRandom(timeseries, false);
         }
      });

      acftest.addSeparator();

      JMenuItem persistprew = new JMenuItem("Pre-white persistence");
      acftest.add(persistprew);

      persistprew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))persistence(timeseries, true);
         }
     });

     JMenuItem ljungprew = new JMenuItem("Pre-white Ljung-Box");
     acftest.add(ljungprew);

     ljungprew.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (getSubsets(timeseries))LBRandom(timeseries, true);
        }
     });


     JMenu trend = new JMenu("Secular trend");
     testmenu.add(trend);

     JMenuItem sptrend = new JMenuItem("Spearman");
     trend.add(sptrend);

     sptrend.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (getSubsets(timeseries))SpTrend(timeseries, false);
        }
     });

     JMenuItem mktrend = new JMenuItem("Mann-Kendall");
     trend.add(mktrend);

     mktrend.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (getSubsets(timeseries))MKTrend(timeseries, false);
        }
     });

     trend.addSeparator();


        JMenuItem spprewtrnd = new JMenuItem("Pre-white Spearman");
     trend.add(spprewtrnd);

    spprewtrnd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (getSubsets(timeseries))SpTrend(timeseries, true);
        }
     });

        JMenuItem mkprewtrnd = new JMenuItem("Pre-white Mann-Kendall");
     trend.add(mkprewtrnd);

     mkprewtrnd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (getSubsets(timeseries))MKTrend(timeseries, true);
        }
     });




      JMenu stationary = new JMenu("Stability");
      testmenu.add(stationary);

      JMenuItem stvar = new JMenuItem("Sub-series variance");
      stationary.add(stvar);

      stvar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))stableVar(timeseries);
         }
      });

      JMenuItem stmn = new JMenuItem("Sub-series mean");
      stationary.add(stmn);

      stmn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))stableMean(timeseries);
         }
      });


      JMenu helpmenu = new JMenu("Help");
      menuBar.add(helpmenu);

      JMenuItem about = new JMenuItem("About");
      helpmenu.add(about);

      about.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            JOptionPane.showMessageDialog(null, DScreen.PROG_ID + "\n" + DScreen.COPY_R);
         }
      });


      resetUI(null);
   }

   /**
    * Creates one transform radio item. The listener captures code, so each item applies its own
    * lambda through setTransform once the current bounds are accepted.
    */
   private JRadioButtonMenuItem transformRB(String name, int code) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(name, code==1);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (getSubsets(timeseries))setTransform(timeseries, code);
         }
      });
      return item;
   }

   /**
    * end1 and end2 are exclusive ends, so the last time shown is times[end-1]; with start1 = 0 and
    * end1 = 10, the fields show times[0] and times[9].
    */
   private void resetUI(DSTimeSeries dsTS) {
      // The null check short-circuits, so isValid is never called on a missing series.
      Boolean valid = dsTS!=null && dsTS.isValid();
      if (valid) {
         text1.setText(dsTS.times[dsTS.start1]);
         text2.setText(dsTS.times[dsTS.end1-1]);
         text3.setText(dsTS.times[dsTS.start2]);
         text4.setText(dsTS.times[dsTS.end2-1]);
         sub1label.setText("["+dsTS.times[dsTS.start1]+"  "+dsTS.times[dsTS.end1-1]+"]");
         sub2label.setText("["+dsTS.times[dsTS.start2]+"  "+dsTS.times[dsTS.end2-1]+"]");

         resetText();
         textarea.append("\n"+"File: '"+dsTS.fname+"'\n");

         setTitle("Dscreen ["+dsTS.fname+"]");
      }
      else {
         text1.setText("");
         text2.setText("");
         text3.setText("");
         text4.setText("");
         sub1label.setText("");
         sub2label.setText("");
         setTitle("DScreen");
      }
      text1.setEnabled(valid);
      text2.setEnabled(valid);
      text3.setEnabled(valid);
      text4.setEnabled(valid);
      datamenu.setEnabled(valid);
      plotmenu.setEnabled(valid);
      testmenu.setEnabled(valid);

      // ensure untransformed status
      transform1rb.setSelected(true);
   }

   /**
    * Moves the caret to the end of the existing text and clears the selection. The text is kept,
    * so each new report is appended below the earlier ones.
    */
   private void resetText() {
      textarea.selectAll();
      textarea.setCaretPosition(textarea.getSelectionEnd());
   }

   /**
    * Reports mean, standard deviation, skewness, standard error and coefficient of variation over
    * the range start1 to end2. With var = 4, n = 16 and mean 10, SD = 2, SE = sqrt(4/16) = 0.5 and
    * CV = 2/10 = 0.2.
    */
   private void statistics(DSTimeSeries dsTS) {
      double[] x = dsTS.getData(0, false);
      final int n = x.length;
      final double m   = DSUtils.mean(x);
      final double var = DSUtils.variance(x);
      final double g   = DSUtils.skewness(x);
      final double sd  = Math.sqrt(var);
      // A mean of zero makes sd/m Infinity or NaN under double arithmetic rather than throwing.
      final double se  = Math.sqrt(var/n);

      resetText();
      printRng("\nStatistics :", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append(
          "\n    Mean       SD     Skew       SE       CV\n");
      textarea.append(String.format(
          "%8.4g %8.4g %8.4g %8.4g %8.4g\n",
          m, sd, g, se, sd/m));
   }

   /**
    * FiveNum supplies minimum, quartiles and maximum; q2 is printed as the median.
    */
   private void summary(DSTimeSeries dsTS) {
      double[] x = dsTS.getData(0, false);
      FiveNum dat = new FiveNum(x);

      resetText();
      printRng("\nSummary :", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append(
          "\n     Min       Q1   Median       Q3      Max\n");
      textarea.append(String.format(
          "%8.4g %8.4g %8.4g %8.4g %8.4g\n",
          dat.min, dat.q1, dat.q2, dat.q3, dat.max));
   }

   /**
    * Fits a straight line to the selected data and tests whether intercept and slope differ from
    * zero.
    */
   private void apparentTrend(DSTimeSeries dsTS) {
      // apparent trend test
      double[] x = dsTS.getData(0, false);
      LinModel fm = new LinModel(x);

      // Copying the degrees of freedom into a double keeps (df+1)/df from being integer division.
      final double df = fm.df;
      final double t1 = fm.a/fm.sa;
      final double t2 = fm.b/fm.sb;
      // betaI(df/2, 1/2, df/(df+t*t)) is the standard form of the two-sided Student t tail
      // probability for t with df degrees of freedom.
      final double p1 = DSUtils.betaI(0.5*df, 0.5, df/(df+t1*t1));
      final double p2 = DSUtils.betaI(0.5*df, 0.5, df/(df+t2*t2));
      // With n points a straight-line fit has df = n-2, so this is the usual adjusted R-squared
      // 1-(1-R2)(n-1)/(n-2). For example, r2 = 0.5 and df = 8 give 1 - (9/8)(0.5) = 0.4375.
      final double r2 = 1 - ((df+1)/df)*(1-fm.r2);

      resetText();
      printRng("\nApparent trend :", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append(
          "\n            Estimate        SE    t-stat  Pr(>|t|)\n");
      textarea.append(String.format("    Const  %9.4g %9.4g %9.4g %s\n",
          fm.a, fm.sa, t1, pfmt(p1)));
      textarea.append(String.format("    Slope  %9.4g %9.4g %9.4g %s\n",
          fm.b, fm.sb, t2, pfmt(p2)));
      textarea.append(String.format("\n    Residual SE: %8.4g    Regression DF: %d\n",
          fm.sr, fm.df));
      textarea.append(String.format("    R-squared:   %8.4g    Adj R-squared: %.4g\n",
                                    fm.r2, r2));
   }

   private void autocorrelation(DSTimeSeries dsTS) {
      // calculate length dependent lag-max for ACF
      double[] x = dsTS.getData(0, false);
      // The maximum lag grows with the series length: n = 100 gives 10*2 = 20, and n = 50 gives
      // 16.99, truncated to 16.
      int lagmax = (int) (10*Math.log10(x.length));
      AutoCorF acf = new AutoCorF(x, lagmax);

      resetText();
      printRng("\nAutocorrelation :", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append("\n     Lag      ACF       CL\n");
      // The loop runs from lag 0 through acf.nlag inclusive and prints 1.96 times each standard
      // error as an approximate 95% limit.
      for (int i=0;i<=acf.nlag;i++) textarea.append(
          String.format("     %3d %8.3f %8.3f\n", i, acf.r[i], 1.96*acf.se[i]));
   }

   /**
    * Each transformBC call both changes the series and returns its log-likelihood. The lambda in
    * force beforehand is therefore saved and reapplied, and the radio selection is not changed.
    */
   private void evalTransform(DSTimeSeries dsTS) {
      // copy lambda from timeseries to reset after evaluation
      final double lambda0 = dsTS.lambda;

      resetText();
      textarea.append("\nBox-Cox transform evaluation :\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append("\n    Transform  Lambda         LLF\n");

      double llf;
      llf = dsTS.transformBC(1);
      textarea.append(String.format("    None       +1.0    %10.3f\n",llf));
      llf = dsTS.transformBC(0.5);
      textarea.append(String.format("    Sqrt y     +0.5    %10.3f\n",llf));
      llf = dsTS.transformBC(0);
      // Lambda 0 is shown as dashes because it is the log transform.
      textarea.append(String.format("    Log y      ----    %10.3f\n",llf));
      llf = dsTS.transformBC(-0.5);
      textarea.append(String.format("    1/Sqrt y   -0.5    %10.3f\n",llf));
      llf = dsTS.transformBC(-1);
      textarea.append(String.format("    1/y        -1.0    %10.3f\n",llf));

      // reset transform to original
      dsTS.transformBC(lambda0);
   }

   /**
    * Maps the radio code to its lambda by position. Code 3 selects lambda 0, and code 1 reapplies
    * lambda 1, which the message reports as original values restored.
    */
   private void setTransform(DSTimeSeries dsTS, int code) {
      final double[] lambdas = {1,0.5,0,-0.5,-1};
      final double lambda = lambdas[code-1];
      dsTS.transformBC(lambda);
      resetText();
      if (code>1) {
         textarea.append("\nTransform : Lambda = "+lambda+"\n");
      }
      else {
         textarea.append("\nTransform : original values restored\n");
      }
   }

   /**
    * SWTest reads the series and its current bounds itself; only w and its p-value are printed.
    */
   private void normalitySW(DSTimeSeries dsTS) {
      // Shapiro-Wilk test for Normality
      SWTest swTest = new SWTest(dsTS);

      resetText();
      textarea.append("\nShapiro-Wilk normality test :\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append("\n    Null hypothesis: ");
      textarea.append("Series data are normally distributed\n\n");
      textarea.append(String.format("    w    = %9.4g\n", swTest.w));
      textarea.append(String.format("    p    = %s\n", pfmt(swTest.p)));
   }

   private void persistence(DSTimeSeries dsTS, Boolean prew) {
      // Persistence test
      double[] x = dsTS.getData(0, prew);
      // Only lag 1 is needed, so the autocorrelation is computed up to that lag.
      AutoCorF acf = new AutoCorF(x, 1);

      // Confidence limits for 10%, 5%, 2% and 1%
      double[] cl = {1.645*acf.se[0],1.96*acf.se[0],2.326*acf.se[0],2.576*acf.se[0]};


      resetText();
      textarea.append("\nPersistence test ");
      textarea.append(prew?"(pre-white) :\n":":\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append("\n    Null hypothesis: ");
      textarea.append("There is no lag-1 persistence in the series\n");

      // r(1) is compared by the reader against the UCL and LCL rows printed below it.
      textarea.append(String.format("\n    r(1) = %6.3f\n",acf.r[1]));
      textarea.append("\n    Alpha    0.10    0.05    0.02    0.01\n");
      textarea.append(String.format("    UCL    %6.3f  %6.3f  %6.3f  %6.3f\n",
              cl[0],cl[1],cl[2],cl[3]));
      textarea.append(String.format("    LCL    %6.3f  %6.3f  %6.3f  %6.3f\n",
              -cl[0],-cl[1],-cl[2],-cl[3]));
   }

   /**
    * The prew flag is passed on to LjungBoxTest, which decides which data it tests; only DF, Q and
    * p are shown.
    */
   private void LBRandom(DSTimeSeries dsTS, Boolean prew) {
      // Ljung-Box portmanteau test
      LjungBoxTest ljTest = new LjungBoxTest(dsTS, prew);

      resetText();
      textarea.append("\nLjung-Box portmanteau test ");
      textarea.append(prew?"(pre-white) :\n":":\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      textarea.append("\n    Null hypothesis: ");
      textarea.append("The series data are independent\n");

      textarea.append(String.format("\n    DF   = %9d\n",ljTest.df));
      textarea.append(String.format("    Q    = %9.6g\n", ljTest.q));
      textarea.append(String.format("    p    = %s\n", pfmt(ljTest.p)));
   }

   /**
    * spTest.df is used as a flag: when it is non-zero the report notes ties and also prints DF and
    * the t statistic, otherwise only S, rho and p appear.
    */
   private void SpTrend(DSTimeSeries dsTS, Boolean prew) {
      // Spearman's test
      SpTest spTest = new SpTest(dsTS, prew);

      resetText();
      textarea.append("\nSpearman rank-order trend test ");
      textarea.append(prew?"(pre-white) :\n":":\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      if (spTest.df!=0) textarea.append("\n    Data contain ties: using t-statistic\n");
      textarea.append("\n    Null hypothesis: ");
      textarea.append("There is no trend in the series\n");
      textarea.append(String.format("\n    S    = %9.6g\n", spTest.s));
      textarea.append(  String.format("    rho  = %9.4g\n", spTest.rho));
                     if (spTest.df!=0)
      textarea.append(  String.format("    DF   = %9d\n",   spTest.df));
                     if (spTest.df!=0)
      textarea.append(  String.format("    t    = %9.4g\n", spTest.t));
      textarea.append(  String.format("    p    = %s\n",    pfmt(spTest.p)));
   }

   /**
    * In the same way, a non-zero mkTest.sd adds the ties note and the SD and z lines; S is printed
    * as an integer.
    */
   private void MKTrend(DSTimeSeries dsTS, Boolean prew) {
      // Mann-Kendall test
      MKTest mkTest = new MKTest(dsTS, prew);

      resetText();
      textarea.append("\nMann-Kendall trend test ");
      textarea.append(prew?"(pre-white) :\n":":\n");
      printRng("    Series", dsTS.times, dsTS.start1, dsTS.end2);
      if (mkTest.sd!=0) textarea.append("\n    Data contain ties: using z-score\n");
      textarea.append("\n    Null hypothesis: ");
      textarea.append("There is no trend in the series\n");
      textarea.append(String.format("\n    S    = %9d\n",  mkTest.s));
      textarea.append(String.format("    tau  = %9.4g\n",mkTest.tau));
                       if (mkTest.sd!=0.0)
      textarea.append(String.format("    SD   = %9.4g\n",mkTest.sd));
                       if (mkTest.sd!=0.0)
      textarea.append(String.format("    z    = %9.4g\n",mkTest.z));
      textarea.append(String.format("    p    = %s\n",    pfmt(mkTest.p)));
   }

   /**
    * Unlike the single-series reports, this prints each sub-series range from its own bounds. The
    * standard deviations are shown as square roots of the two variances.
    */
   private void stableVar(DSTimeSeries dsTS) {
      // variance stability test
      VarTest vTest = new VarTest(dsTS);

      resetText();
      textarea.append("\nStability of variance test :\n");
      printRng("    Sub-series 1", dsTS.times, dsTS.start1, dsTS.end1);
      printRng("    Sub-series 2", dsTS.times, dsTS.start2, dsTS.end2);
      textarea.append("\n    Null hypothesis: ");
      textarea.append("Sub-series variances are similar\n");

      textarea.append(String.format("\n    DF1  = %9d\n",   vTest.df1));
      textarea.append(String.format(  "    DF2  = %9d\n",   vTest.df2));
      textarea.append(String.format(  "    SD1  = %9.4g\n", Math.sqrt(vTest.var1)));
      textarea.append(String.format(  "    SD2  = %9.4g\n", Math.sqrt(vTest.var2)));
      textarea.append(String.format(  "    F    = %9.4g\n", vTest.f));
      textarea.append(String.format(  "    p    = %s\n",    pfmt(vTest.p)));
   }

   /**
    * Compares the two sub-series means with a t statistic, printing both means, DF and the
    * formatted p-value.
    */
   private void stableMean(DSTimeSeries dsTS) {
      // mean stability test
      MeanTest mTest = new MeanTest(dsTS);

      resetText();
      textarea.append("\nStability of mean test :\n");
      printRng("    Sub-series 1", dsTS.times, dsTS.start1, dsTS.end1);
      printRng("    Sub-series 2", dsTS.times, dsTS.start2, dsTS.end2);
      textarea.append("\n    Null hypothesis: ");
      textarea.append("Sub-series means are similar\n");

      textarea.append(String.format("\n    DF   = %9d\n",   mTest.df));
      textarea.append(String.format(  "    M1   = %9.4g\n", mTest.avg1));
      textarea.append(String.format(  "    M2   = %9.4g\n", mTest.avg2));
      textarea.append(String.format(  "    t    = %9.4g\n", mTest.t));
      textarea.append(String.format(  "    p    = %s\n",    pfmt(mTest.p)));
   }

   /**
    * m is an exclusive end index, so the last time is times[m-1] and the length is m-n; n = 0 and
    * m = 30 print times[0], times[29] and length 30.
    */
   private void printRng(String str, String[] times, int n, int m) {
     textarea.append(str+"  Start = "+times[n]+"  End = "+times[m-1]+"  Length = "+(m-n)+"\n");
   }

   /**
    * Turns the four time labels into indices and hands them to the series, which returns 0 when
    * they are accepted or an error code from 1 to 3.
    */
   private Boolean getSubsets(DSTimeSeries dsTS) {
     int n1 = dsTS.locate(text1.getText().trim());
     int n2 = dsTS.locate(text3.getText().trim());
     // Adding one converts the located end time into an exclusive end index, matching how end1 and
     // end2 are used elsewhere.
     int m1 = dsTS.locate(text2.getText().trim())+1;
     int m2 = dsTS.locate(text4.getText().trim())+1;

     String[] errstr = {"(Sub-)series start/end times(s) error",
            "Sub-series too short, need two or more values",
            "Series too short, need four or more values"};

     int ecode = dsTS.setBounds(n1,m1,n2,m2);

     // ecode 1 selects the first message, 2 the second and 3 the third.
     if (ecode>0) JOptionPane.showMessageDialog(null, errstr[ecode-1]);
     return (ecode==0);
   }

   /**
    * Formats a p-value with four significant digits and a significance marker. The checks run from
    * the smallest threshold up, so p = 0.03 fails the first two and gets "**", and anything below
    * 0.0001 is printed as a fixed string.
    */
   private String pfmt(double p) {
      if (p<1.0e-4)
         return "  <0.0001 ***";
      else if (p<0.01)
         return String.format("%9.4g ***",p);
      else if (p<0.05)
         return String.format("%9.4g **",p);
      else if (p<0.1)
         return String.format("%9.4g *",p);
      else
         return String.format("%9.4g",p);
   }
}
