/*
 * Tests the path from a series file through File > Open into the frame's sub-series fields and
 * labels, and then the Data menu reports. The harness writes the file, clicks menu items and reads
 * back either the appended report text or a dialog message. Each test opens its own series on the
 * fresh frame the harness builds before it, so text set with setField lasts only for later clicks
 * in the same test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** File > Open, the sub-series fields and the Data menu. */
public class FileDataTest extends DScreenHarness {

    /**
     * Reads a text field of the frame by name through reflection; text1 and text2 bound the first
     * sub-series, text3 and text4 the second.
     */
    String fieldText(String name) throws Exception {
        return ((JTextField) field(name).get(frame)).getText();
    }

    /**
     * Only the text changes; the frame reads the new range on the next menu click, as the
     * Statistics checks below show.
     */
    void setField(String name, String text) throws Exception {
        ((JTextField) field(name).get(frame)).setText(text);
    }

    @Test
    public void openFillsTheHalvesAndEnablesTheMenus() throws Exception {
        List<String> lines = seriesB();
        // A comment line at the top and a blank line among the values still open cleanly, and the
        // fields still span 1951 to 2000.
        lines.add(0, "# series B");
        lines.add(10, "");
        assertNull(open(lines));
        // The 50 years split into halves of 25 values each: 1951 to 1975 and 1976 to 2000.
        assertEquals("1951", fieldText("text1"));
        assertEquals("1975", fieldText("text2"));
        assertEquals("1976", fieldText("text3"));
        assertEquals("2000", fieldText("text4"));
        assertEquals("[1951  1975]", ((JLabel) field("sub1label").get(frame)).getText());
        assertEquals("[1976  2000]", ((JLabel) field("sub2label").get(frame)).getText());
        // Only the quotes and the suffix are checked, because createTempFile gives the file a
        // random name.
        assertTrue(textarea().getText().contains("File: '"));
        assertTrue(textarea().getText().contains(".txt'"));
        assertTrue(item("Data").isEnabled() && item("Plot").isEnabled() && item("Test").isEnabled());
    }

    @Test
    public void badValueIsReportedAndLeavesTheMenusDisabled() throws Exception {
        // A value that is not a number makes open return a dialog text starting with Error:, and
        // the frame is left with no series: all three menus are disabled and the start field is
        // empty.
        String msg = open(Arrays.asList("2001 1.0", "2002 2.0", "2003 abc", "2004 4.0", "2005 5.0"));
        assertTrue(msg, msg.startsWith("Error: "));
        assertFalse(item("Data").isEnabled() || item("Plot").isEnabled() || item("Test").isEnabled());
        assertEquals("", fieldText("text1"));

        // A time with no value gets its own message naming that time.
        msg = open(Arrays.asList("2001 1.0", "2002 2.0", "2003", "2004 4.0", "2005 5.0"));
        assertEquals("Error: no value for 2003", msg);
        assertFalse(item("Data").isEnabled());
    }

    @Test
    public void fourValuesOpenAndThreeDoNot() throws Exception {
        // Four values is enough to open: the mean of 3, 5, 4, 8 is 20/4 = 5, and the sample SD is
        // sqrt((4+0+1+9)/3) = sqrt(14/3) = 2.16025.
        assertNull(open(annual(2001, 3, 5, 4, 8)));
        assertTrue(item("Data").isEnabled() && item("Plot").isEnabled() && item("Test").isEnabled());
        assertEquals("2004", fieldText("text4"));
        double[] s = below(report("Data", "Statistics"), "CV");
        near(5, s[0]);
        near(2.16025, s[1]);

        // Three values open with no dialog, yet the menus stay disabled.
        assertNull(open(annual(2001, 3, 5, 4)));
        assertFalse(item("Data").isEnabled());
    }

    @Test
    public void aboutShowsProgramIdAndCopyright() throws Exception {
        String msg = click("Help", "About");
        assertTrue(msg, msg.contains(DScreen.PROG_ID) && msg.contains(DScreen.COPY_R));
    }

    @Test
    public void subSeriesFieldsSetTheRangeOrAreRefused() throws Exception {
        open(seriesB());
        setField("text1", "1960");
        setField("text2", "1970");
        setField("text3", "1971");
        setField("text4", "1990");
        // Start comes from text1 and end from text4, so the range shown is 1960 to 1990, which is
        // 31 values.
        assertTrue(report("Data", "Statistics").contains("Start = 1960  End = 1990  Length = 31"));

        // 1940 lies before the first year, 1951, so the click gives a dialog and no report.
        setField("text1", "1940");
        assertEquals("(Sub-)series start/end times(s) error", click("Data", "Statistics"));
        // A first half from 1970 to 1970 holds a single value.
        setField("text1", "1970");
        assertEquals("Sub-series too short, need two or more values", click("Data", "Statistics"));
        // Each half holds two values, but 1951 to 1953 is only three in all, below the four
        // needed.
        setField("text1", "1951");
        setField("text2", "1952");
        setField("text3", "1952");
        setField("text4", "1953");
        assertEquals("Series too short, need four or more values", click("Data", "Statistics"));
    }

    @Test
    public void statisticsSummaryAndApparentTrend() throws Exception {
        open(seriesB());
        String r = report("Data", "Statistics");
        assertTrue(r.contains("Start = 1951  End = 2000  Length = 50"));
        near(new double[] {3.86696, 7.47691, 0.0184919, 1.05739, 1.93354}, below(r, "CV"));

        r = report("Data", "Summary");
        // The line under Max holds minimum, lower quartile, median, upper quartile and maximum,
        // which match the box plot values in PlotTest.
        near(new double[] {-8.808, -2.979, 4.662, 10.583, 17.339}, below(r, "Max"));

        r = report("Data", "Apparent trend");
        // For Const and Slope the four numbers are estimate, standard error, t and p; for example
        // 0.152332 / 0.070692 = 2.15488. Regression DF is 50 − 2 = 48.
        near(new double[] {0.134814, 2.01007, 0.0670695, 0.9468}, nums(r, "Const"));
        near(new double[] {0.152332, 0.070692, 2.15488, 0.03622}, nums(r, "Slope"));
        near(7.21353, num(r, "Residual SE:"));
        assertEquals(48, num(r, "Regression DF:"), 0);
        near(0.0882064, num(r, "R-squared:"));
        near(0.0692107, num(r, "Adj R-squared:"));
    }

    @Test
    public void transformEvaluateAndLogY() throws Exception {
        open(seriesB());
        String r = report("Data", "Transform", "Evaluate");
        // Each Evaluate line is keyed by its printed label and checked to an absolute 1e-3 rather
        // than with near().
        assertEquals(-100.0859, num(r, "+1.0"), 1e-3);
        assertEquals(-99.6648, num(r, "+0.5"), 1e-3);
        assertEquals(-105.8561, num(r, "----"), 1e-3);
        assertEquals(-121.7127, num(r, "-0.5"), 1e-3);
        assertEquals(-148.9438, num(r, "-1.0"), 1e-3);

        // After Log y the summary minimum is 0 and the maximum is log(17.339 + 9.808): the values
        // are shifted by 1 − min before the log, so −8.808 maps to log 1.
        assertTrue(report("Data", "Transform", "Log y").contains("Lambda = 0.0"));
        r = report("Data", "Summary");
        double[] s = below(r, "Max");
        assertEquals(0, s[0], 1e-12);
        near(Math.log(17.339 + 9.808), s[4]);

        // None brings back the original minimum and maximum.
        assertTrue(report("Data", "Transform", "None").contains("original values restored"));
        r = report("Data", "Summary");
        s = below(r, "Max");
        near(-8.808, s[0]);
        near(17.339, s[4]);
    }
}
