/**
 * Fits a least-squares line to the series against its index 0..n−1, centring x on (n−1)/2 and y on
 * the mean, and keeps the slope, intercept, squared correlation, residual standard error and both
 * coefficients' standard errors.
 */
class LinModel {

    public int df;
    public double a, b, r2, sr, sa, sb;

    public LinModel(double tsdata[]) {
        int n = tsdata.length;
        double sx = (n - 1) / 2.0;
        double sy = DSUtils.mean(tsdata);
        double x, y, sxx = 0.0, syy = 0.0, sxy = 0.0;
        for (int i = 0; i < n; i++) {
            x = i - sx;
            y = tsdata[i] - sy;
            sxx += x * x;
            syy += y * y;
            sxy += x * y;
        }
        r2 = sxy / Math.sqrt(sxx * syy);
        r2 *= r2;
        b = sxy / sxx;
        a = sy - b * sx;
        df = n - 2;
        sr = Math.sqrt((syy - b * sxy) / df);
        sa = sr * Math.sqrt(1.0 / n + (sx * sx) / sxx);
        sb = sr / Math.sqrt(sxx);
    }
}
