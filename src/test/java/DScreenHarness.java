import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;

/**
 * Drives a real DScreenFrame as the program joins its parts: a series file read with
 * ReadTimeSeries, handed to the frame as File > Open does, then menu items clicked and the
 * report, dialog or chart read back.
 */
abstract class DScreenHarness {

    DScreenFrame frame;

    @Before
    public void createFrame() throws Exception {
        EventQueue.invokeAndWait(() -> frame = new DScreenFrame());
    }

    @After
    public void disposeWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    // ---- series from ../shared/reference-values.md

    static List<String> seriesB() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 50; i++)
            l.add(String.format(Locale.ROOT, "%d %.3f", 1951 + i, 10 * Math.sin(1.7 * i) + 0.15 * i));
        return l;
    }

    static List<String> seriesM() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 60; i++)
            l.add(String.format(Locale.ROOT, "%d-%02d %.3f", 1990 + i / 12, i % 12 + 1,
                20 + 8 * Math.sin(2 * Math.PI * (i % 12 + 1) / 12) + 0.05 * i + 3 * Math.sin(2.9 * i)));
        return l;
    }

    static List<String> annual(int first, double... v) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < v.length; i++) l.add(String.format(Locale.ROOT, "%d %.3f", first + i, v[i]));
        return l;
    }

    // ---- driving the frame

    /** Writes the lines to a file, reads it and hands it to the frame; returns any dialog text. */
    String open(List<String> lines) throws Exception {
        File f = File.createTempFile("dscreen", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), lines);
        return onEdt(() -> {
            try {
                Method reset = DScreenFrame.class.getDeclaredMethod("resetUI", DSTimeSeries.class);
                reset.setAccessible(true);
                reset.invoke(frame, (Object) null);
                DSTimeSeries ts = new ReadTimeSeries(f.getPath());
                field("timeseries").set(frame, ts);
                reset.invoke(frame, ts);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Clicks the menu item at the path of menu texts; returns the dialog text, or null. */
    String click(String... path) throws Exception {
        JMenuItem item = item(path);
        return onEdt(item::doClick);
    }

    /** Clicks the item and returns what it appended to the text area. */
    String report(String... path) throws Exception {
        int from = textarea().getText().length();
        assertEquals(null, click(path));
        return textarea().getText().substring(from);
    }

    /** Clicks a plot item and returns the chart of the newest DSPlot window. */
    JFreeChart chart(String... path) throws Exception {
        assertEquals(null, click(path));
        DSPlot plot = null;
        for (Window w : Window.getWindows())
            if (w instanceof DSPlot && w.isDisplayable()) plot = (DSPlot) w;
        assertNotNull(plot);
        return ((ChartPanel) plot.getContentPane()).getChart();
    }

    JMenuItem item(String... path) {
        MenuElement m = frame.getJMenuBar();
        for (String name : path) {
            MenuElement next = null;
            for (MenuElement e : m.getSubElements()) {
                if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getText())) next = e;
                else if (!(e instanceof JMenuItem))
                    for (MenuElement p : e.getSubElements())
                        if (name.equals(((JMenuItem) p).getText())) next = p;
            }
            assertNotNull(name, next);
            m = next;
        }
        return (JMenuItem) m;
    }

    /**
     * Runs the action on the event thread. A modal dialog that it opens is read, closed, and its
     * message returned; the action then runs to its end.
     */
    static String onEdt(Runnable action) throws Exception {
        EventQueue.invokeLater(action);
        EventQueue.invokeAndWait(() -> { });
        String msg = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible()) {
                msg = String.valueOf(optionPane((JDialog) w).getMessage());
                EventQueue.invokeAndWait(w::dispose);
                EventQueue.invokeAndWait(() -> { });
            }
        }
        return msg;
    }

    static JOptionPane optionPane(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane) k;
            JOptionPane p = k instanceof Container ? optionPane((Container) k) : null;
            if (p != null) return p;
        }
        return null;
    }

    Field field(String name) throws NoSuchFieldException {
        Field f = DScreenFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    JTextArea textarea() throws Exception {
        return (JTextArea) field("textarea").get(frame);
    }

    /** Index of the chart item of largest absolute value. */
    static int argmax(XYDataset d) {
        int k = 0;
        for (int i = 0; i < d.getItemCount(0); i++)
            if (Math.abs(d.getYValue(0, i)) > Math.abs(d.getYValue(0, k))) k = i;
        return k;
    }

    // ---- reading the report

    static final Pattern NUM = Pattern.compile("[-+]?\\d+(\\.\\d*)?([eE][-+]?\\d+)?");

    /** Numbers on the first line of the report that contains the key, after the key. */
    static double[] nums(String report, String key) {
        for (String line : report.split("\n")) {
            int at = line.indexOf(key);
            if (at < 0) continue;
            List<Double> l = new ArrayList<>();
            Matcher m = NUM.matcher(line.substring(at + key.length()));
            while (m.find()) l.add(Double.parseDouble(m.group()));
            double[] d = new double[l.size()];
            for (int i = 0; i < d.length; i++) d[i] = l.get(i);
            return d;
        }
        throw new AssertionError("no line with '" + key + "' in:\n" + report);
    }

    /** Numbers on the line below the one that ends with the header. */
    static double[] below(String report, String header) {
        return nums(report.substring(report.indexOf(header + "\n") + header.length() + 1), "");
    }

    static double num(String report, String key) {
        return nums(report, key)[0];
    }

    /** The report prints 4 significant digits (%.4g): equal within that rounding. */
    static void near(double expected, double actual) {
        assertEquals(expected, actual, 6e-4 * Math.abs(expected) + 1e-12);
    }

    /** near() for each expected value and the report number at its index. */
    static void near(double[] expected, double[] actual) {
        for (int i = 0; i < expected.length; i++) near(expected[i], actual[i]);
    }
}
