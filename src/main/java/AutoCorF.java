/**
 * The (auto) correlogram of a time series <code>x</code> is a plot of the lag
 * <code>k</code> serial correlation coefficient against <code>k</code>.
 * A useful rule of thumb is to compute correlations up to lag <code>n/4</code>
 * or <code>12log<sub>10</sub>n</code>.
 */
class AutoCorF {

    /**
     * The correlation coefficient for lag = k, given by:<br>
     * <code>r(k) = sum_i=1..n-k [(x_i-xbar).(x_(i+k)-xbar)] / ((n-1).var)</code>
     */
    public double[] r;

    /** Standard error of r(k). */
    public double[] se;

    /** Number of lags used for the ACF. */
    public int nlag;

    ///////// Constructor

    /**
     * Create an AutoCorF instance using a raw series. The raw series is used
     * internally to calculate the ACF. Only works in the non-seasonal case.
     */
    public AutoCorF(double[] raw, int K) {
        //     .. Local Scalars ..
        int n = raw.length;
        double mean, var;

        // calculations done using data points
        mean = DSUtils.mean(raw);
        var = DSUtils.variance(raw);
        // Lag k needs at least one pair (i, i+k), so at most n-1 lags exist.
        nlag = Math.min(n - 1, K);   // no way we can compute > (n-1) non-seasonal correlations

        // compute ACF
        r = new double[nlag+1];
        r[0] = 1.;
        double sum;
        for (int k=1; k<=nlag; ++k) {
            sum = 0.;
            for (int i=0; i<(n-k); ++i)
                sum += (raw[i]-mean) * (raw[i+k]-mean);
            // Since var uses n-1, (n-1)*var is the total sum of squared deviations, so every lag
            // shares one denominator.
            r[k] = sum / (n-1) / var;
        }

        // compute standard error of ACF
        se = new double[nlag+1];
        // The lag-0 entry is 1/sqrt(n). For n = 100 it is 0.1, which gives the ±0.196 band in the
        // correlogram.
        se[0] = 1./Math.sqrt(n);
        for (int k=1; k<=nlag; ++k) {
            sum = 0.;
            for (int i=1; i<k; ++i)
                sum += r[i] * r[i];
            // Bartlett: sums r(1)..r(k-1), so se[1] equals se[0] and se grows with the lag.
            se[k] = Math.sqrt((1. + 2.*sum) / n);
        }

    }

}
