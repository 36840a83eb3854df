/**
 * Buishand's test is a static test, neither affected by outliers nor
 * insensitive to their inhomogeneity.
 */
class BuishandTest {

    //     .. Public Data Members ..
    /** Normalized Buishand's statistic. Saved for plotting. */
    public double[] sk;

    /** Range of adjusted sums. */
    public double r;

    /** Dimensionless statistic Q and signed 95% critical value. */
    public double q, p95;

    /** Creates a new <code>BuishandTest</code> instance. */
    public BuishandTest(DSTimeSeries ds) {
        //     .. Local Scalars ..
        int k, n;
        double maxSK, minSK, sm, avg, dv, dv2;
        //     .. Local Arrays ..
        double[] tSeries = ds.getData(0, false);
        n = tSeries.length;
        //     .. Constants ..
        int[] lim = { 10, 20, 30, 40, 50, 100, 10000 };
        double[] crit95 = { 1.14, 1.22, 1.24, 1.26, 1.27, 1.29, 1.36 };

        // calculate standardized adjusted partial sum and determine cp
        sm = 0;
        // Index 0 is left out. The mean runs over the n-1 values from index 1, and sk[0] stays 0
        // as the start of the partial sums.
        for (k=1; k<n; ++k)
            sm += tSeries[k];
        avg = sm / (n-1);
        sk = new double[n];
        sk[0] = 0;
        sm = dv = dv2 = 0.;
        for (k=1; k<n; ++k) {
            dv   = tSeries[k] - avg;
            sk[k]  = sk[k-1] + dv;
            sm  += dv;
            dv2 += dv * dv;
        }
        // Corrected two-pass variance of those n-1 values with denominator n-2, so at least 3
        // points are needed.
        dv2  = (dv2 - sm * sm / (n-1)) / (n-2);
        dv2  = Math.sqrt(dv2) * Math.sqrt(n-1);
        maxSK = minSK = 0;
        for (k=1; k<n; ++k) {
            sk[k] /= dv2;
            if (sk[k] < minSK)
                minSK = sk[k];
            else if (sk[k] > maxSK)
                maxSK = sk[k];
        }
        r = maxSK - minSK;
        q = Math.max(maxSK, -minSK);

        k = 0;
        // Picks the first limit not below n-1. For n = 25 that is 24, so k = 2 and the critical
        // value is 1.24. Requires n-1 <= 10000.
        while (n-1 > lim[k])
            ++k;
        // The sign follows the larger excursion.
        p95 = (-minSK) > maxSK? -crit95[k] : crit95[k];
    }

}
