/*
 * Builds one JFreeChart window for a DSTimeSeries. The constructor maps type codes 1 to 7 onto
 * four chart builders, wraps the chosen chart in a zoomable panel sized by the width and height
 * fields, and shows it centred. Each builder takes the series or its sub-series through getData
 * and getTimes, computes statistics with DSUtils, LinModel, AutoCorF, the change point tests or
 * FiveNum, and adds markers to the plot. BoxPlotChart narrows width, so the builder has to run
 * before the panel size is read, and the constructor calls them in that order.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.RefineryUtilities;

/**
 * The DSPlot class is a Swing-based DScreen data and diagnostics plotter.
 * Data made accessible by <code>DSTimeSeries</code> are
 * visualized by means of charts created using the JFreeChart library.
 */
class DSPlot extends JFrame {

    /** Constructor: create the chart of the requested type and show it. */
    public DSPlot(DSTimeSeries ds, int type) {
        super();
        JFreeChart chart = null;
        // Codes 1 and 2 differ only in the stepped renderer. Codes 4 to 6 pass test numbers 1 to 3
        // to ChangePointChart, which maps them to the Buishand, SNH and Pettitt tests.
        if      (type==1) chart = SeriesChart(ds, false);
        else if (type==2) chart = SeriesChart(ds, true);
        else if (type==3) chart = CorrelogramChart(ds);
        else if (type==4) chart = ChangePointChart(ds, 1);
        else if (type==5) chart = ChangePointChart(ds, 2);
        else if (type==6) chart = ChangePointChart(ds, 3);
        else if (type==7) chart = BoxPlotChart(ds);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setFillZoomRectangle(true);
        chartPanel.setMouseWheelEnabled(true);
        // width is read only after the builder has returned, so the 350 set by BoxPlotChart takes
        // effect here. Every other chart keeps 500 by 300.
        chartPanel.setPreferredSize(new Dimension(width, height));
        this.setContentPane(chartPanel);
        this.pack();
        // only this windows gets destroyed if closed
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        RefineryUtilities.centerFrameOnScreen(this);
        this.setTitle("DScreen ["+ds.fname+"]");
        this.setVisible(true);
    }

// Private methods

    /** Create time series plot. */
    private JFreeChart SeriesChart(DSTimeSeries ds, Boolean stepped) {
        // create raw data time series
        String[] xData = ds.getTimes(0);
        double[] yData = ds.getData(0, false);
        // makeTS pairs marks and values by index. getTimes(0) and getData(0) both copy the range
        // [start1, end2), so the two arrays have the same length.
        TimeSeries ts = makeTS("TS data", xData, yData);
        // load data in TimeSeriesCollection
        TimeSeriesCollection dataset = new TimeSeriesCollection(ts);
        // create chart
        JFreeChart tsChart = ChartFactory.createTimeSeriesChart("", "Time", "Value", dataset, false, true, false);
        // customize chart
        tsChart.setBackgroundPaint(Color.WHITE);
        final XYPlot plot = tsChart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));    // offsets
        // customize renderer
        if (stepped) plot.setRenderer(new XYStepRenderer());
        XYItemRenderer r = plot.getRenderer();
        if (r instanceof XYLineAndShapeRenderer) {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
            renderer.setBaseShapesVisible(true);
            renderer.setBaseShapesFilled(true);
            // Base shapes are switched on, but series 0 hides them, so only the line is drawn.
            renderer.setSeriesShapesVisible(0, false);
            renderer.setDrawSeriesLineAsPath(true);
        }
        // format dates
        DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
        dateAxis.setDateFormatOverride(new SimpleDateFormat(ds.isMonthly()? "yyyy-MM" : "yyyy"));
        // 95% confidence interval around mean and mean +/- one standard deviation
        double mean = DSUtils.mean(yData);
        double std  = Math.sqrt(DSUtils.variance(yData));
        // This is the half-width of the 95% interval of the mean. For example, std 2 and 16 values
        // give ci = 1.96 * 2 / 4 = 0.98, so the shaded band spans mean ± 0.98.
        double ci   = 1.96 * std / Math.sqrt(yData.length);
        final IntervalMarker target = new IntervalMarker(mean - ci, mean + ci);
        target.setAlpha(MARKER_ALPHA);
        target.setOutlinePaint(Color.BLACK);
        target.setOutlineStroke(new BasicStroke(MARKER_OUTLINE_WIDTH));
        plot.addRangeMarker(target);
        plot.addRangeMarker(new ValueMarker(mean));
        plot.addRangeMarker(new ValueMarker(mean-std));
        plot.addRangeMarker(new ValueMarker(mean+std));
        // add linear trend
        double xStart = dataset.getDomainLowerBound(false);
        // Both x bounds are in milliseconds on the date axis, while the trend y values are taken
        // at index 0 and at the last index, yData.length-1.
        double xEnd   = dataset.getDomainUpperBound(false);
        LinModel lm = new LinModel(yData);
        double yStart = lm.a;
        double yEnd   = lm.a + lm.b * (yData.length - 1);
        XYLineAnnotation trend = new XYLineAnnotation(xStart, yStart, xEnd, yEnd,
                        new BasicStroke(MARKER_OUTLINE_WIDTH), Color.GREEN);
        plot.addAnnotation(trend);
        return tsChart;
    }

    /** Create plot with autocorrelations. */
    private JFreeChart CorrelogramChart(DSTimeSeries ds) {
        // ACF calculated using raw data (non-seasonal case)
        double[] raw = ds.getData(0, false);
        // For example, 100 values give K = 20 and 50 values give (int)16.99 = 16. AutoCorF then
        // caps the lag count at n-1.
        int K = (int)(10.*Math.log10(raw.length));    // text books sometimes recommend N/4 lags
        AutoCorF acf = new AutoCorF(raw, K);
        // load data in XYSeriesCollection
        XYSeries dataSeries = new XYSeries("ACF data");
        // Bars are placed at integer lags from 0 to nlag. The lag 0 bar is always 1.
        for (int i=0; i<=acf.nlag; ++i) dataSeries.add(i, acf.r[i]);
        XYSeriesCollection dataset = new XYSeriesCollection(dataSeries);
        // create chart
        JFreeChart acfChart = ChartFactory.createXYBarChart("",
                "Lag", false, "ACF", new XYBarDataset(dataset, 0.1),
                PlotOrientation.VERTICAL, false, true, false);
        // customize chart
        acfChart.setBackgroundPaint(Color.WHITE);
        XYPlot plot = acfChart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        // 5% non-correlation area
        final IntervalMarker target = new IntervalMarker(-1.96*acf.se[0], 1.96*acf.se[0]);
        target.setAlpha(MARKER_ALPHA);
        target.setOutlinePaint(Color.BLACK);
        target.setOutlineStroke(new BasicStroke(MARKER_OUTLINE_WIDTH));
        plot.addRangeMarker(target);
        plot.addRangeMarker(new ValueMarker(0.));
        NumberAxis axis = (NumberAxis) plot.getDomainAxis();
        // Lags are integers, so integer tick units keep fractional labels off the x axis.
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // customize renderer
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setShadowVisible(false);
        renderer.setBarPainter(new StandardXYBarPainter());
        return acfChart;
    }

    /** Create plot with change point tests. */
    private JFreeChart ChangePointChart(DSTimeSeries ds, int test) {
        double[] sk;                    // normalized statistic
        double p;                       // percentile
        String yAxis;
        if (test == 1) {
            BuishandTest bt = new BuishandTest(ds);
            sk = bt.sk;
            p  = bt.p95;
            yAxis = "S(k)** / Sqrt n";
        } else if (test == 2) {
            SNHTest snh = new SNHTest(ds);
            sk = snh.tk;
            p  = snh.p95;
            yAxis = "T(k)";
        } else {
            PettittTest pt = new PettittTest(ds);
            sk = pt.pt;
            // sk is the same array as pt.pt, so this loop writes 1 minus each value back into the
            // PettittTest array itself.
            for (int i=0; i<pt.pt.length; ++i) sk[i] = 1. - sk[i];
            p  = 0.95;      // prob of change point = 1 - (signif level 5%)
            yAxis = "Probability";
        }
        // create time series
        TimeSeries ts = makeTS("CP data", ds.getTimes(0), sk);
        XYDataset dataset = new TimeSeriesCollection(ts);
        // create chart
        JFreeChart tsChart = ChartFactory.createTimeSeriesChart("", "Time", yAxis, dataset, false, true, false);
        // customize chart
        tsChart.setBackgroundPaint(Color.WHITE);
        final XYPlot plot = tsChart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));    // offsets
        // There is no stepped option here. The cast relies on createTimeSeriesChart installing an
        // XYLineAndShapeRenderer.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setBaseShapesVisible(true);
        renderer.setBaseShapesFilled(true);
        renderer.setSeriesShapesVisible(0, false);
        renderer.setDrawSeriesLineAsPath(true);
        // format dates
        DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
        dateAxis.setDateFormatOverride(new SimpleDateFormat(ds.isMonthly()? "yyyy-MM" : "yyyy"));
        // add markers
        plot.addRangeMarker(new ValueMarker(0.));
        // For the Buishand test, p carries the sign of the larger excursion, so the line falls on
        // the same side as that extreme. For the Pettitt test, the line sits at 0.95.
        plot.addRangeMarker(new ValueMarker(p));
        return tsChart;
    }

    /** Create a box plot of the series and its two sub-series. */
    private JFreeChart BoxPlotChart(DSTimeSeries ds) {
        // create boxes
        BoxAndWhiskerItem boxS  = makeBox(ds.getData(0, false));
        // Sub-series 1 and 2 are the ranges [start1, end1) and [start2, end2) set by setBounds or
        // setDefaultBounds.
        BoxAndWhiskerItem box1  = makeBox(ds.getData(1, false));
        BoxAndWhiskerItem box2  = makeBox(ds.getData(2, false));
        // load data in DefaultBoxAndWhiskerCategoryDataset
        DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
        // All three boxes share row key 0 and differ by column key. The result is one series drawn
        // in one colour across three categories.
        dataset.add(boxS, 0, "Series");     // note that an integer is used as row key!
        dataset.add(box1, 0, "Sub-series 1");
        dataset.add(box2, 0, "Sub-series 2");
        // create the chart
        JFreeChart boxChart = ChartFactory.createBoxAndWhiskerChart("", null, "Value", dataset, false);
        // customize chart
        boxChart.setBackgroundPaint(Color.WHITE);
        final CategoryPlot plot = boxChart.getCategoryPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));    // offsets
        // customize renderer
        BoxAndWhiskerRenderer renderer = (BoxAndWhiskerRenderer) plot.getRenderer();
        renderer.setMeanVisible(false);
        renderer.setMaximumBarWidth(.125);
        // narrower frame for box plots
        width = 350;
        return boxChart;
    }

    /** Auxiliary function to populate a <code>TimeSeries</code>. */
    private TimeSeries makeTS(String title, String[] dates, double[] data) {
        TimeSeries ts = new TimeSeries(title);
        // The format is chosen from the first mark alone. A mark such as "1990-05" is parsed with
        // Month.parseMonth, and "1990" with Year.parseYear.
        if (dates[0].contains("-")) {
            for (int i=0; i<dates.length; ++i)
                ts.add(Month.parseMonth(dates[i]), data[i]);
        } else {
            for (int i=0; i<dates.length; ++i)
                ts.add(Year.parseYear(dates[i]), data[i]);
        }
        return ts;
    }

    /** Auxiliary function to setup a Box. */
    private BoxAndWhiskerItem makeBox(double[] data) {
        double med, q1, q3, min, max, upl, lpl, whis1, whis2;  // upl and lpl: upper and lower whisker limits
        // FiveNum sorts the array it receives. getData returns a copy, so the series itself is not
        // reordered, and the mean taken afterwards is the same for any order.
        FiveNum eda = new FiveNum(data);
        med  = eda.q2;
        q1   = eda.q1;
        q3   = eda.q3;
        min  = eda.min;
        max  = eda.max;
        // These are the 1.5 IQR fences. For example, q1 = 2 and q3 = 6 give an IQR of 4 and fences
        // at -4 and 12, which are then clipped to min and max.
        whis1= q1 - 1.5*(q3-q1);
        whis2= q3 + 1.5*(q3-q1);
        lpl  = Math.max(whis1, min);
        upl  = Math.min(whis2, max);
        // The arguments fill mean, median, q1, q3, the whisker ends, and min and max as the
        // outlier bounds. The outlier list is null.
        return new BoxAndWhiskerItem(DSUtils.mean(data), med, q1, q3, lpl, upl, min, max, null);
    }

    /**
     * These fields give the preferred panel size. width is not final because BoxPlotChart
     * overrides it.
     */
    private int width = 500, height = 300;
    private static final  float MARKER_ALPHA = 0.15f;
    private static final float MARKER_OUTLINE_WIDTH = 1.0f;

}
