/**
 * Compute P value for variance ratio using incomplete Beta function
 */
class VarTest {

    public int df1, df2;
    public double var1, var2, f, p;

    public VarTest(DSTimeSeries ts) {
        double sx1[] = ts.getData(1, false);
        double sx2[] = ts.getData(2, false);
        df1 = sx1.length - 1;
        df2 = sx2.length - 1;
        var1 = DSUtils.variance(sx1);
        var2 = DSUtils.variance(sx2);
        // F is the ratio of segment 1's variance to segment 2's, with n−1 degrees of freedom each.
        f = var1 / var2;
        // Either branch evaluates the tail on the side of the larger variance, so p is doubled for
        // a two-sided test and folded back when it exceeds 1.
        if (var1 > var2) {
            p = 2.0 * DSUtils.betaI(df2 / 2.0, df1 / 2.0, df2 / (df2 + df1 * f));
        } else {
            p = 2.0 * DSUtils.betaI(df1 / 2.0, df2 / 2.0, df1 / (df1 + df2 / f));
        }
        if (p > 1.0) {
            p = 2.0 - p;
        }
    }
}
