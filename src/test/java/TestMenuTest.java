/*
 * Tests the Test menu reports for autocorrelation and sub-series stability on series B, reading
 * each number by its printed label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Test menu: autocorrelation and stability. */
public class TestMenuTest extends DScreenHarness {

    @Test
    public void persistenceAndPreWhite() throws Exception {
        open(seriesB());
        String r = report("Test", "Autocorrelation", "Persistence");
        // r(1) matches lag 1 of Data > Autocorrelation, and the second number on the UCL and LCL
        // lines is ±1.96/√50.
        assertEquals(-0.0452, num(r, "r(1) ="), 5e-4);
        double[] ucl = nums(r, "UCL");
        assertEquals(1.96 / Math.sqrt(50), ucl[1], 5e-4);
        assertEquals(-1.96 / Math.sqrt(50), nums(r, "LCL")[1], 5e-4);
        r = report("Test", "Autocorrelation", "Pre-white persistence");
        assertTrue(r.contains("(pre-white)"));
        assertEquals(-0.0384, num(r, "r(1) ="), 5e-4);
    }

    @Test
    public void ljungBoxAndPreWhite() throws Exception {
        open(seriesB());
        String r = report("Test", "Autocorrelation", "Ljung-Box");
        // The pre-white variant lowers Q from 236.486 to 232.946.
        assertEquals(13, num(r, "DF   ="), 0);
        assertEquals(236.486, num(r, "Q    ="), 1e-3);
        assertTrue(r.contains("p    =   <0.0001 ***"));
        r = report("Test", "Autocorrelation", "Pre-white Ljung-Box");
        assertEquals(232.946, num(r, "Q    ="), 1e-3);
    }

    @Test
    public void subSeriesVarianceAndMean() throws Exception {
        open(seriesB());
        String r = report("Test", "Stability", "Sub-series variance");
        // Halves of 25 values give 24 degrees of freedom each, and F = (7.14909 / 7.54678)² ≈
        // 0.897386.
        assertEquals(24, num(r, "DF1  ="), 0);
        assertEquals(24, num(r, "DF2  ="), 0);
        near(7.14909, num(r, "SD1  ="));
        near(7.54678, num(r, "SD2  ="));
        near(0.897386, num(r, "F    ="));
        near(0.79302, num(r, "p    ="));

        r = report("Test", "Stability", "Sub-series mean");
        // The mean test pools 25 + 25 − 2 = 48 degrees of freedom.
        assertEquals(48, num(r, "DF   ="), 0);
        near(2.15944, num(r, "M1   ="));
        near(5.57448, num(r, "M2   ="));
        near(-1.64258, num(r, "t    ="));
        near(0.10701, num(r, "p    ="));
    }
}
