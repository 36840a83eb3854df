/*
 * Tests the autocorrelation table, the normality and secular-trend reports and the SNHT chart
 * against reference numbers for series B, the monthly series M and short annual series built by
 * hand. Numbers are read from report lines keyed by their printed labels, so the spacing inside
 * each key must match the report's layout exactly. The first test calls the normal tail routine
 * directly and uses no series.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.junit.Test;

/** Data > Autocorrelation, Test > Normality, Test > Secular trend, Plot > Change point > SNHT. */
public class StatisticsTest extends DScreenHarness {

    @Test
    public void normalTailAlgorithmAS66() {
        // With true, alnorm gives the upper tail P(Z > x): 0.0668 at 1.5, 0.02275 at 2 and 0.00135
        // at 3.
        assertEquals(0.0668072013, DSUtils.alnorm(1.5, true), 1e-9);
        assertEquals(0.0227501319, DSUtils.alnorm(2.0, true), 1e-9);
        assertEquals(0.0013498980, DSUtils.alnorm(3.0, true), 1e-9);
        // At −2, true still gives the upper tail, 1 − 0.02275, while false gives the lower tail,
        // which by symmetry equals the upper tail at +2.
        assertEquals(1 - 0.0227501319, DSUtils.alnorm(-2.0, true), 1e-9);
        assertEquals(0.0227501319, DSUtils.alnorm(-2.0, false), 1e-9);
    }

    @Test
    public void autocorrelationTable() throws Exception {
        open(seriesB());
        String r = report("Data", "Autocorrelation");
        double[][] ref = {{1, -0.0452, 0.277}, {2, -0.7681, 0.278}, {3, 0.4066, 0.410}};
        for (double[] row : ref) {
            // A row's key is the lag, right-aligned in three places after five spaces; its first
            // number is r(k), and the second grows with the lag.
            double[] s = nums(r, String.format("     %3d ", (int) row[0]));
            assertEquals(row[1], s[0], 5e-4);
            assertEquals(row[2], s[1], 5e-4);
        }
        // The series B table stops at lag 16, while the 60-value series M reaches lag 17.
        assertEquals(-0.2967, nums(r, "      16 ")[0], 5e-4);
        assertFalse(r.contains("      17 "));

        open(seriesM());
        r = report("Data", "Autocorrelation");
        assertEquals(0.6282, nums(r, "       1 ")[0], 5e-4);
        // For series M the lag-1 second column is 1.96/√60 ≈ 0.253.
        assertEquals(0.253, nums(r, "       1 ")[1], 5e-4);
        assertEquals(0.338, nums(r, "       2 ")[1], 5e-4);
        assertEquals(0.391, nums(r, "       3 ")[1], 5e-4);
        assertTrue(r.contains("      17 "));
    }

    @Test
    public void normality() throws Exception {
        open(seriesB());
        String r = report("Test", "Normality");
        near(0.949658, num(r, "w    ="));
        near(0.033029, num(r, "p    ="));
        open(seriesM());
        r = report("Test", "Normality");
        near(0.951638, num(r, "w    ="));
        near(0.01861, num(r, "p    ="));
    }

    @Test
    public void mannKendallExactTail() throws Exception {
        open(seriesB());
        String r = report("Test", "Secular trend", "Mann-Kendall");
        // Series B has no tied values, so no ties note is printed; tau = S / (n(n−1)/2) = 281 /
        // 1225 ≈ 0.229388.
        assertFalse(r.contains("ties"));
        assertEquals(281, num(r, "S    ="), 0);
        near(0.229388, num(r, "tau  ="));
        near(0.018620, num(r, "p    ="));

        open(seriesM());
        r = report("Test", "Secular trend", "Mann-Kendall");
        assertEquals(-28, num(r, "S    ="), 0);
        near(0.863880, num(r, "p    ="));
        // Pre-whitening series M moves S from −28 to −24.
        r = report("Test", "Secular trend", "Pre-white Mann-Kendall");
        assertEquals(-24, num(r, "S    ="), 0);
        near(0.883892, num(r, "p    ="));

        // Ten rising values make every pair concordant, so S reaches its maximum of 10 × 9 / 2 =
        // 45.
        open(annual(2001, 0, 1, 4, 9, 16, 25, 36, 49, 64, 81));
        r = report("Test", "Secular trend", "Mann-Kendall");
        assertEquals(45, num(r, "S    ="), 0);
        assertTrue(r.contains("p    =   <0.0001 ***"));
    }

    @Test
    public void spearmanWithoutTies() throws Exception {
        // S is the sum of squared rank differences against time: 1+4+4+1+1+4+4+1+1+1 = 22, and rho
        // = 1 − 6 × 22 / (10 × 99) ≈ 0.866667.
        open(annual(2001, 2, 4, 1, 3, 6, 8, 5, 7, 10, 9));
        String r = report("Test", "Secular trend", "Spearman");
        assertFalse(r.contains("ties"));
        // With no ties no DF line is printed.
        assertFalse(r.contains("DF"));
        assertEquals(22, num(r, "S    ="), 1e-9);
        near(0.866667, num(r, "rho  ="));
        near(0.001977, num(r, "p    ="));

        open(seriesB());
        r = report("Test", "Secular trend", "Spearman");
        assertFalse(r.contains("ties"));
        // Here rho = 1 − 6 × 14122 / (50 × 2499) ≈ 0.321873.
        assertEquals(14122, num(r, "S    ="), 1e-9);
        near(0.321873, num(r, "rho  ="));

        open(seriesM());
        r = report("Test", "Secular trend", "Spearman");
        assertFalse(r.contains("ties"));
        assertEquals(36420, num(r, "S    ="), 1e-9);
        r = report("Test", "Secular trend", "Pre-white Spearman");
        assertFalse(r.contains("ties"));
        assertEquals(36548, num(r, "S    ="), 1e-9);
        near(-0.0155043, num(r, "rho  ="));
    }

    @Test
    public void spearmanPerfectTrendsAndTies() throws Exception {
        double[] up = {0, 1, 4, 9, 16, 25, 36, 49, 64, 81};
        double[] down = up.clone();
        for (int i = 0; i < 10; i++) down[i] = up[9 - i];
        // A strictly rising series gives rho = 1 and its reverse gives rho = −1, and both print p
        // as <0.0001.
        for (double[] v : Arrays.asList(up, down)) {
            open(annual(2001, v));
            String r = report("Test", "Secular trend", "Spearman");
            assertEquals(v == up ? 1 : -1, num(r, "rho  ="), 1e-9);
            assertTrue(r, r.contains("p    =   <0.0001 ***"));
        }

        // The two 6s tie, so the report switches to a t-statistic with 10 − 2 = 8 degrees of
        // freedom.
        open(annual(2001, 2, 4, 1, 3, 6, 6, 5, 7, 10, 9));
        String r = report("Test", "Secular trend", "Spearman");
        assertTrue(r.contains("Data contain ties: using t-statistic"));
        assertEquals(8, num(r, "DF   ="), 0);
    }

    @Test
    public void snhtPlot() throws Exception {
        open(seriesB());
        // The SNHT curve is 0 at the last index and peaks at index 29, the same year as Buishand
        // and Pettitt.
        XYPlot plot = chart("Plot", "Change point", "SNHT").getXYPlot();
        XYDataset d = plot.getDataset();
        assertEquals(0.272941, d.getYValue(0, 0), 1e-6);
        int k = argmax(d);      // T(k) is never negative
        assertEquals(29, k);    // 1980
        assertEquals(4.18340, d.getYValue(0, k), 1e-5);
        assertEquals(0, d.getYValue(0, 49), 1e-9);
        double line = 0;
        // Every foreground marker is cast to ValueMarker, and the largest one is taken as the
        // threshold line.
        for (Object m : plot.getRangeMarkers(Layer.FOREGROUND))
            line = Math.max(line, ((ValueMarker) m).getValue());
        assertEquals(8.45, line, 0);
    }
}
