/**
 * Runs the standard normal homogeneity test. The series is standardized, and each split after
 * position i gets the value (i+1)·mean₁² + (n−i−1)·mean₂² of the two parts' z-means. The largest
 * of these is tmax. p95 is the tabulated 95% critical value for the series length.
 */
class SNHTest {

    public double tk[];
    public double tmax, p95;

    public SNHTest(DSTimeSeries ts) {
        double tsdata[] = ts.getData(0, false);
        int n = tsdata.length;
        double xm = DSUtils.mean(tsdata);
        double s = Math.sqrt(DSUtils.variance(tsdata));
        double z[] = new double[n];
        for (int i = 0; i < n; i++) {
            z[i] = (tsdata[i] - xm) / s;
        }
        tk = new double[n];
        double h1;
        double gm1;
        double gm2;
        double sum1;
        double sum2;
        for (int i = 0; i < n; i++) {
            sum1 = 0;
            for (int j = 0; j <= i; j++) {
                sum1 += z[j];
            }
            // h1 is reused as a divisor: first the size i+1 of the leading part, then the trailing
            // count.
            h1 = i + 1;
            gm1 = sum1 / h1;
            sum2 = 0;
            for (int j = i + 1; j < n; j++) {
                sum2 += z[j];
            }
            // n-i-1 values; the last split has none, and its gm2 stays 0.
            h1 = Math.max(n - i - 1, 1);
            gm2 = sum2 / h1;
            tk[i] = (i + 1) * gm1 * gm1 + (n - i - 1) * gm2 * gm2;
        }
        // The maximum over all splits is the test statistic to compare with p95.
        tmax = tk[0];
        for (int i = 1; i < n; i++) {
            if (tk[i] > tmax) {
                tmax = tk[i];
            }
        }
        // 95% critical values by series length
        int vv[] = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 150, 10000};
        double pr[] = {5.7, 6.95, 7.65, 8.10, 8.45, 8.65, 8.80, 8.95, 9.05, 9.15, 9.35, 9.70};
        int i = 0;
        // Picks the first tabulated length that is at least n: for n = 35 the loop stops at 40,
        // giving p95 = 8.10.
        while (n > vv[i]) {
            ++i;
        }
        p95 = pr[i];
    }
}
