/**
 * Runs a Spearman rank test for trend, correlating time positions 1..n with midranks of the
 * values. S = Σd² is derived from rho. When S is a whole number, p comes from prho, an
 * Edgeworth-corrected normal tail. Otherwise it comes from the t approximation with n−2 degrees of
 * freedom through DSUtils.betaI. Both paths double a one-sided tail and fold values above 1.
 */
class SpTest {

    public double t, rho, s;
    public int df = 0;
    public double p = 1.0;

    public SpTest(DSTimeSeries ts, Boolean prew) {
        double tsdata[] = ts.getData(0, prew);
        int n = tsdata.length;
        double rnk;
        double sxx = 0.0, syy = 0.0, sxy = 0.0;
        double sx = (n + 1.0) / 2.0;
        double sy = sx;

        for (int i = 1; i <= n; i++) {
            // Midrank = 0.5 + count of smaller values + half the count of equal ones, itself
            // included: in [5,5,1] each 5 gets 0.5+1+1 = 2.5.
            rnk = 0.5;
            for (int j = 0; j < n; j++) {
                if (tsdata[i - 1] > tsdata[j]) {
                    rnk += 1.0;
                } else if (tsdata[i - 1] == tsdata[j]) {
                    rnk += 0.5;
                }
            }
            sxx += (i - sx) * (i - sx);
            syy += (rnk - sy) * (rnk - sy);
            sxy += (i - sx) * (rnk - sy);
        }
        rho = sxy / Math.sqrt(sxx * syy);
        // S = n(n²−1)(1−rho)/6: for n = 4 and rho = 0.8, S = 4/6·15·0.2 = 2.
        s = n / 6.0 * (n * n - 1) * (1 - rho);
        // S is an integer without ties, up to rounding; S = 0 (rho = 1) takes this path too.
        if (Math.abs(s - Math.rint(s)) < 1.0e-9 * Math.max(1.0, s) && !(s > Integer.MAX_VALUE)) {
            // Adding 0.1 before truncation keeps an S computed just below an integer from dropping
            // by one.
            p = prho((int) (s + .1), n);
            p *= 2.0;
        } else {
            df = n - 2;
            // t with n−2 degrees of freedom; rho = ±1 makes the divisor zero.
            t = rho * Math.sqrt(df / (1.0 - rho * rho));
            p = DSUtils.betaI(df / 2.0, 0.5, df / (df + t * t));
        }
        if (p > 1.0) {
            p = 2.0 - p;
        }
    }

    private static final double prho(int is, int n) {
        if (is <= 0) {
            return 1.0;
        }
        // Integer division: an S whose quotient by n exceeds (n²−1)/3 returns a tail of 0.
        if (is / n > ((n * n - 1) / 3)) {
            return 0.0;
        }
        // An odd S is raised to the next even value before standardizing.
        int is1 = is + is % 2;
        double tn1 = 1.0 / n;
        double tn2 = 1.0 / (tn1 * tn1) - 1.0;
        double w = (6 * (is1 - 1.0) * tn1 / tn2 - 1.0) * Math.sqrt(1.0 / tn1 - 1.0);
        double ww = w * w;
        double prho = w * tn1 * (.22740 + tn1 * (.25310 + .17450 * tn1) + ww * (-.07580 + tn1 * (.10330 + .39320 * tn1) - ww * tn1 * (.08790 + .01510 * tn1 - ww * (.00720 - .08310 * tn1 + ww * tn1 * (.01310 - .00046 * ww)))));
        // The correction series is scaled by e^(−w²/2) and added to the upper normal tail at w.
        prho = prho / Math.exp(ww / 2.0) + DSUtils.alnorm(w, true);
        return prho;
    }
}
