/*
 * Tests the chart windows opened from the Plot menu. The harness clicks an item, takes the newest
 * DSPlot window, and the test then reads its chart's dataset, renderer, annotations and range
 * markers. Most checks use the 50 annual values of series B, and the monthly series M also drives
 * a Ljung-Box report. Range markers are reduced to a sorted list of values, so a check holds
 * whatever the order in which the chart added them, and whether a pair is drawn as one interval or
 * as two lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.junit.Test;

/** The Plot menu. */
public class PlotTest extends DScreenHarness {

    /**
     * Mean and sample SD of series B as printed by Data > Statistics, used to rebuild the expected
     * marker lines.
     */
    static final double MEAN = 3.86696, SD = 7.47691;

    /** Sorted values of the range markers: interval ends and value markers. */
    static List<Double> markers(XYPlot plot) {
        List<Double> v = new ArrayList<>();
        // An interval marker adds both of its ends, and any other foreground marker is cast to
        // ValueMarker and adds its single value.
        for (Object o : plot.getRangeMarkers(Layer.FOREGROUND)) {
            if (o instanceof IntervalMarker) {
                v.add(((IntervalMarker) o).getStartValue());
                v.add(((IntervalMarker) o).getEndValue());
            } else v.add(((ValueMarker) o).getValue());
        }
        // A null comparator sorts in natural order, ascending.
        v.sort(null);
        return v;
    }

    @Test
    public void seriesContinuousAndStepped() throws Exception {
        open(seriesB());
        XYPlot plot = chart("Plot", "Series", "Continuous line").getXYPlot();
        assertEquals(50, plot.getDataset().getItemCount(0));
        assertTrue(!(plot.getRenderer() instanceof XYStepRenderer));
        // The half width is 1.96 × 7.47691 / √50 ≈ 2.0725, which puts the inner lines near 1.7945
        // and 5.9394 and the outer ones at mean ± SD.
        double ci = 1.96 * SD / Math.sqrt(50);
        double[] ref = {MEAN - SD, MEAN - ci, MEAN, MEAN + ci, MEAN + SD};
        List<Double> m = markers(plot);
        assertEquals(5, m.size());
        for (int i = 0; i < 5; i++) assertEquals(ref[i], m.get(i), 1e-4);
        // The x values are millisecond dates, and the axis override format prints an annual time
        // as its year.
        assertEquals("1951", ((DateAxis) plot.getDomainAxis()).getDateFormatOverride()
                     .format(new java.util.Date(plot.getDataset().getX(0, 0).longValue())));

        // Stepped line changes only the renderer; the same five marker values remain.
        plot = chart("Plot", "Series", "Stepped line").getXYPlot();
        assertTrue(plot.getRenderer() instanceof XYStepRenderer);
        assertEquals(5, markers(plot).size());
    }

    @Test
    public void seriesTrendLineRunsFromFirstToLastTime() throws Exception {
        open(seriesB());
        XYPlot plot = chart("Plot", "Series", "Stepped line").getXYPlot();
        // The first annotation is the trend line, and its end points are read by reflection from
        // fields named x1, y1, x2 and y2.
        Object line = plot.getAnnotations().get(0);
        double[] xy = new double[4];
        String[] names = {"x1", "y1", "x2", "y2"};
        for (int i = 0; i < 4; i++) {
            java.lang.reflect.Field f = line.getClass().getDeclaredField(names[i]);
            f.setAccessible(true);
            xy[i] = f.getDouble(line);
        }
        XYDataset d = plot.getDataset();
        // The line spans the first to the last dataset time, and its ends are the fit from
        // Apparent trend: 0.134814 at index 0 and 0.134814 + 49 × 0.152332 ≈ 7.59911 at index 49.
        assertEquals(d.getXValue(0, 0), xy[0], 0);
        assertEquals(0.13481, xy[1], 1e-5);
        assertEquals(d.getXValue(0, 49), xy[2], 0);
        assertEquals(7.59911, xy[3], 1e-5);
    }

    @Test
    public void correlogram() throws Exception {
        open(seriesB());
        XYPlot plot = chart("Plot", "Correlogram").getXYPlot();
        XYDataset d = plot.getDataset();
        // Lags 0 to 16, the same rows as the Data > Autocorrelation table, starting with r(0) = 1.
        assertEquals(17, d.getItemCount(0));
        assertEquals(1.0, d.getYValue(0, 0), 1e-12);
        assertEquals(-0.0452, d.getYValue(0, 1), 1e-4);
        assertEquals(-0.7681, d.getYValue(0, 2), 1e-4);
        assertEquals(-0.2967, d.getYValue(0, 16), 1e-4);
        List<Double> m = markers(plot);
        // Zero plus a symmetric pair at ±1.96/√50 = ±0.277186.
        assertEquals(3, m.size());
        assertEquals(-0.277186, m.get(0), 1e-6);
        assertEquals(0.0, m.get(1), 0);
        assertEquals(0.277186, m.get(2), 1e-6);
    }

    @Test
    public void changePointBuishandAndPettitt() throws Exception {
        open(seriesB());
        XYPlot plot = chart("Plot", "Change point", "Buishand").getXYPlot();
        XYDataset d = plot.getDataset();
        assertEquals(0, d.getYValue(0, 0), 0);
        // Buishand starts at 0 and has its largest absolute value at index 29; max and min start
        // from 0, so the range also covers that start.
        int k = argmax(d);
        assertEquals(29, k);    // 1980
        assertEquals(0.974669, Math.abs(d.getYValue(0, k)), 1e-6);
        double max = 0, min = 0;
        for (int i = 0; i < 50; i++) {
            max = Math.max(max, d.getYValue(0, i));
            min = Math.min(min, d.getYValue(0, i));
        }
        assertEquals(1.090746, max - min, 1e-6);
        assertEquals(Arrays.asList(-1.27, 0.0), markers(plot));

        plot = chart("Plot", "Change point", "Pettitt").getXYPlot();
        d = plot.getDataset();
        k = argmax(d);
        assertEquals(29, k);
        // Pettitt peaks at the same index: with K = 226 and n = 50, 6 × 226² / (50³ + 50²) ≈
        // 2.4036, and 1 − e^−2.4036 ≈ 0.909606.
        assertEquals(1 - Math.exp(-6.0 * 226 * 226 / (50.0 * 50 * 50 + 50 * 50)), d.getYValue(0, k), 1e-9);
        assertEquals(0.909606, d.getYValue(0, k), 1e-6);
        assertEquals(Arrays.asList(0.0, 0.95), markers(plot));
    }

    @Test
    public void boxPlotsOfSeriesAndSubSeries() throws Exception {
        open(seriesB());
        JFreeChart chart = chart("Plot", "Box plots");
        // There are three columns: the whole series and the two sub-series taken from the fields.
        BoxAndWhiskerCategoryDataset d =
            (BoxAndWhiskerCategoryDataset) chart.getCategoryPlot().getDataset();
        assertEquals(Arrays.asList("Series", "Sub-series 1", "Sub-series 2"), d.getColumnKeys());
        // For the whole series the quartiles and median equal the Data > Summary numbers, and the
        // extremes come back as the min and max outliers.
        assertEquals(-2.979, d.getQ1Value(0, 0).doubleValue(), 1e-9);
        assertEquals(4.662, d.getMedianValue(0, 0).doubleValue(), 1e-9);
        assertEquals(10.583, d.getQ3Value(0, 0).doubleValue(), 1e-9);
        assertEquals(-8.808, d.getMinOutlier(0, 0).doubleValue(), 1e-9);
        assertEquals(17.339, d.getMaxOutlier(0, 0).doubleValue(), 1e-9);
        // medians of the halves: 13th of 25 values each
        for (int half = 0; half < 2; half++) {
            double[] v = new double[25];
            for (int i = 0; i < 25; i++)
                v[i] = Double.parseDouble(seriesB().get(25 * half + i).split(" ")[1]);
            Arrays.sort(v);
            assertEquals(v[12], d.getMedianValue(0, half + 1).doubleValue(), 1e-9);
        }
    }

    @Test
    public void monthlySeriesPlotAndLjungBox() throws Exception {
        open(seriesM());
        XYPlot plot = chart("Plot", "Series", "Continuous line").getXYPlot();
        assertEquals(60, plot.getDataset().getItemCount(0));
        // A monthly time is printed as year-month.
        assertEquals("1990-01", ((DateAxis) plot.getDomainAxis()).getDateFormatOverride()
                     .format(new java.util.Date(plot.getDataset().getX(0, 0).longValue())));

        String r = report("Test", "Autocorrelation", "Ljung-Box");
        // The 60-value monthly series gives 15 degrees of freedom, while the 50-value series B
        // gives 13 in TestMenuTest; a p below 0.0001 is printed as <0.0001 ***.
        assertEquals(15, num(r, "DF   ="), 0);
        assertEquals(284.093, num(r, "Q    ="), 1e-3);
        assertTrue(r.contains("p    =   <0.0001 ***"));
    }
}
