/**
 * Pooled-variance two-sample t test comparing the means of series segments 1 and 2, with df =
 * n1+n2−2 and the two-sided p from DSUtils.betaI at df/(df+t²).
 */
class MeanTest {

    public int df;
    public double avg1, avg2, t, p;

    public MeanTest(DSTimeSeries ts) {
        double sx1[] = ts.getData(1, false);
        double sx2[] = ts.getData(2, false);
        int n1 = sx1.length;
        int n2 = sx2.length;
        double var1 = DSUtils.variance(sx1);
        double var2 = DSUtils.variance(sx2);
        df = n1 + n2 - 2;
        avg1 = DSUtils.mean(sx1);
        avg2 = DSUtils.mean(sx2);
        double var = ((n1 - 1) * var1 + (n2 - 1) * var2) / df * (1 / (double) n1 + 1 / (double) n2);
        t = (avg1 - avg2) / Math.sqrt(var);
        p = DSUtils.betaI(df / 2.0, 0.5, df / (df + t * t));
    }
}
