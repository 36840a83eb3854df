import java.util.Arrays;

/**
 * DSTimeSeries holds all the elements used by the
 * different DScreen methods that process time series.
 */
class DSTimeSeries {
    //     .. Public Fields
    /** Name of input file containing the series to be understood. */
    public String fname = null;

    /** Full sequence of time marks valid for the data series. */
    public String[] times = null;

    /** Returned full sequence of data (once elements have been checked
      * for validity and the series has been possibly transformed).
      */
    public double[] data = null;

    /** Value of the Box-Cox transformation used for the series. */
    public double lambda = 1.;

    /** Effective initial indices of the two sub-series implicitly bracketing
      * a potential and/or accepted change point.
      * Determined by values set with setBounds(). */
    public int start1=0, start2=0;

    /** Effective final indices (last+1) of the two sub-series implicitly
      * bracketing a potential and/or accepted change point.
      * Determined by values set with setBounds(). */
    public int end1=0, end2=0;

    //     .. Private fields
    protected double[] save = null;
    protected final int MAX_LEN = 2400;          // 200 years

    /**
     * Default constructor.
     */
    public DSTimeSeries() {}

// Public methods

    /**
     * Set the final and the initial indices delimiting the two time series
     * implicitly bracketing a potential change point.
     * @param start1 First point (inclusive) of the first sub-series;
     * @param end1 Last point + 1 (exclusive) of the first sub-series;
     * @param start2 First point (inclusive) of the second sub-series;
     * @param end2 Last point + 1 (exclusive) of the second sub-series.<br>
     * The internal convention when accessing time series data (arrays) is the 0-based
     * indexing of LISP, Perl, Python, Ruby (whereas Matlab and R use 1-based indexing):
     * a data set of N values is numbered 0, 1,..., N-1.
     * @return 0 if accepted, 1 for invalid indices, 2 for too short sub-series,
     * 3 for too short series.
     */
    public int setBounds(int start1, int end1, int start2, int end2) {
        // End indices are exclusive, and data must already be set. Overlap or a gap between the
        // two sub-series is not rejected.
        if (start1 < 0 || start2 < start1 || end2 > data.length || end1 > end2) return 1;
        if (end1 - start1 < 2 || end2 - start2 < 2) return 2; // at least 2 points needed for change point tests
        if (end2 - start1 < 4) return 3;         // at least 4 points are necessary for the ACF
        // Fields change only when every check passes, so a rejected call keeps the previous
        // bounds.
        this.start1 = start1;
        this.start2 = start2;
        this.end1   = end1;
        this.end2   = end2;
        return 0;
    }

    /**
     * Default indices for exploratory analysis and Buishand and SNH tests.
     * @param n Size of series.
     */
    public void setDefaultBounds(int n) {
        start1 = 0;         // 0-based indices
        // The second half gets the odd point: n = 7 gives [0,3) and [3,7).
        start2 = n / 2;
        end1   = n / 2;
        end2   = n;         // n-1 is effective last!
    }

    /** A series is deemed unsuitable for automated analyses when the
      * number of elements is insufficient for correlogram
      * calculation or for trend estimation and change point tests.
      * @return True if current time series can be processed by the various
      * exploratory data analysis, change point or trend methods.
      */
    public Boolean isValid() {
        // Needs at least 4 points, as setBounds does.
        return (end2 - start1 >= 4);
    }

    /**
     * @return True if time series is monthly, based on presence of dashes in
     * first time element (should be YYYY-MM), false if annual (should be YYYY).
     */
    public Boolean isMonthly() {
        // times must be set and non-empty.
        return (times[0].contains("-"));
    }

    /**
     * Linear search of time element in time series. 
     * @param when Time tag to be searched as String (YYYY or YYYY-MM).
     * @return Index (0-based) of time element when in time series, -1 if not found.
     */
    public int locate(String when) {
        for (int i=0; i<times.length; ++i) {
            if (when.equals(times[i])) return i;
        }
        return -1;
    }

    /**
     * Box-Cox transform applied to the saved time series, shifted so that its
     * minimum is at least 1. If lambda=0 the ln transform is used, if lambda=1
     * no transformation is used.
     * @param lambda Box-Cox transformation coefficient.
     * @return Log-likelihood of the transformed series over [start1, end2).
     */
    public double transformBC(double lambda) {
        //     .. Local Scalars ..
        int n = save.length, k;
        double sum, avg, dv, min, shift;

        // find minimum value
        min = 1;
        // min starts at 1, so shift is never negative. A minimum of -3 gives shift 4, while a
        // series already at or above 1 is not shifted.
        for (k=0; k<n; ++k)
            if (save[k] < min)
                min = save[k];

        // transform series shifted so that its minimum becomes 1
        shift = 1. - min;
        // The copy keeps save as the raw input, so calls with different lambda all start from it.
        // lambda 1 leaves data unshifted.
        data = Arrays.copyOf(save, n);
        // Exact comparisons, so only lambda exactly 0 or 1 takes these special paths.
        if (lambda == 0.) {
            for (k=0; k<n; ++k) data[k] = Math.log(shift + save[k]);
        } else if (lambda != 1.) {
            for (k=0; k<n; ++k) data[k] = (Math.pow((shift + save[k]), lambda) - 1.) / lambda;
        }
        this.lambda = lambda;

        // compute log-likelihood
        n = end2 - start1;
        avg = 0;
        for (k=start1; k<end2; ++k) avg += data[k];
        avg /= n;
        sum = 0;
        for (k=start1; k<end2; ++k) sum += (data[k] - avg) * (data[k] - avg);
        sum /= n;
        dv = 0;
        // Jacobian term of the transform, computed from the shifted raw values.
        for (k=start1; k<end2; ++k) dv += Math.log(shift + save[k]);
        // A constant window gives sum 0, and log(0) is -Infinity.
        return (-n / 2. * Math.log(sum) + (lambda - 1.) * dv);
    }

    /**
     * Get array of marks used as x-axis for graphic display of time series.
     * @param which 0 for full series (d), 1 for first part (d1), 2 for second part (d2).
     * @return Copy of requested part of time series, null for other values.
     */
    public String[] getTimes(int which) {
        if      (which == 0) return Arrays.copyOfRange(times, start1, end2);
        else if (which == 1) return Arrays.copyOfRange(times, start1, end1);
        else if (which == 2) return Arrays.copyOfRange(times, start2, end2);
        else return null;
    }

    /**
     * Get the array of time series data of interest.
     * @param which 0 for full series (d), 1 for first part (d1), 2 for second part (d2).
     * @param prew If the first order autoregressive component must be filtered off.
     * @return Copy of requested part of time series, null for other values.
     */
    public double[] getData(int which, Boolean prew) {
        //     .. Local Variables ..
        double[] rdata = null;
        int l, n;
        double avg, cs, v0, ar;

        //     .. Executable Statements ..
        if (which == 0) rdata = Arrays.copyOfRange(this.data, start1, end2);
        else if (which == 1) rdata = Arrays.copyOfRange(this.data, start1, end1);
        else if (which == 2) rdata = Arrays.copyOfRange(this.data, start2, end2);

        // remove first order autoregressive component
        if (rdata != null && prew) {
            n = rdata.length;
            avg = 0;
            for (l=0; l<n; ++l) avg += rdata[l];
            avg /= n;

            // get AR coefficient
            cs = 0.;
            // v0 sums the squared deviations of all n values: element 0 here and 1..n-1 in the
            // loop.
            v0 = (rdata[0] - avg) * (rdata[0] - avg);
            for (l=0; l<n-1; ++l) {
                cs += (rdata[l] - avg) * (rdata[l+1] - avg);
                v0 += (rdata[l+1] - avg) * (rdata[l+1] - avg);
            }
            // Lag-1 AR coefficient: lag-1 autocovariance over variance.
            ar = cs / v0;

            // filter data x(t) = y(t) - a * y(t-1)
            for (l=n-1; l>0; --l)
                rdata[l] -= ar * rdata[l-1];
            // The loop above runs backwards so rdata[l-1] is still unfiltered when used. Element 0
            // has no predecessor and is scaled instead; ar = 0.5 halves it.
            rdata[0] *= (1. - ar);
        }
        return rdata;
    }

} // DSTimeSeries
