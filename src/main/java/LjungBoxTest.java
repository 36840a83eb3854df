/**
 * Computes the Ljung–Box Q statistic for autocorrelation in the series, taken raw or prewhitened
 * according to prew, and its chi-square upper-tail p-value. The constructor chooses a lag count,
 * sums r_k²/(n−k) over the AutoCorF coefficients and scales the sum by n(n+2). p is then the
 * regularized upper incomplete gamma Q(df/2, q/2). That value comes from 1 − gser when x < a+1,
 * where the series converges quickly, and from the continued fraction gcf otherwise. q and p start
 * at 0 and 1, so an early return leaves p = 1.
 */
class LjungBoxTest {

    public double q = 0.0, p = 1.0;
    public int df;

    public LjungBoxTest(DSTimeSeries ts, Boolean prew) {
        double tsdata[] = ts.getData(0, prew);
        int n = tsdata.length;
        int nlag;
        nlag = ts.isMonthly() ? 25 : 15;
        // Caps the lag count at about a quarter of the series length, rounded up: for n = 40,
        // (40+3)/4 = 10, so even a monthly series uses 10 lags rather than 25.
        nlag = Math.min(nlag, (n + 3) / 4);
        AutoCorF acf = new AutoCorF(tsdata, nlag);
        for (int i = 1; i <= acf.nlag; i++) {
            q += acf.r[i] * acf.r[i] / (n - i);
        }
        q *= (n * (n + 2));
        // df is read from acf.nlag rather than the local nlag, so it matches the number of terms
        // actually summed above.
        df = acf.nlag;
        // A Q at or below the tiny floor keeps p = 1 and skips the gamma evaluation.
        if (q <= FPMIN) {
            return;
        }
        // Q(a,x) = 1 − P(a,x): the series gives P, the continued fraction gives Q directly.
        if (q / 2.0 < df / 2.0 + 1.0) {
            p = 1.0 - gser(df / 2.0, q / 2.0);
        } else {
            p = gcf(df / 2.0, q / 2.0);
        }
    }

    /**
     * *************************************************************
     * Incomplete Gamma function
     * **************************************************************
     */
    private final double gser(double a, double x) {
        double gln, sum, del, ap;

        gln = DSUtils.gammaln(a);
        if (x <= 0.0) {
            return 0.0;
        } else {
            ap = a;
            sum = del = 1.0 / a;
            // Adds terms x^k/(a(a+1)…(a+k)) until a term drops below EPS relative to the sum, or
            // MAXIT terms are reached.
            for (int n = 1; n <= MAXIT; n++) {
                ap += 1.0;
                del *= x / ap;
                sum += del;
                if (Math.abs(del) < Math.abs(sum) * EPS) {
                    break;
                }
            }
            // The prefactor x^a·e^−x/Γ(a) is formed in logs so that large a or x do not overflow
            // before the division.
            return sum * Math.exp(-x + a * Math.log(x) - gln);
        }
    }

    /*
     Complementary incomplete Gamma function by continued fraction
     */
    private final double gcf(double a, double x) {
        double gln, b, c, d, h, an, del;

        gln = DSUtils.gammaln(a);
        b = x + 1.0 - a;
        // Modified Lentz evaluation: FPMIN replaces any zero in c or d so that the reciprocals
        // never divide by zero.
        c = 1.0 / FPMIN;
        d = 1.0 / b;
        h = d;

        for (int i = 1; i < MAXIT; i++) {
            an = -i * (i - a);
            b += 2.0;
            d = an * d + b;
            if (Math.abs(d) < FPMIN) {
                d = FPMIN;
            }
            c = b + an / c;
            if (Math.abs(c) < FPMIN) {
                c = FPMIN;
            }
            d = 1.0 / d;
            del = d * c;
            h *= del;
            if (Math.abs(del - 1.0) < EPS) {
                break;
            }
        }
        return Math.exp(-x + a * Math.log(x) - gln) * h;
    }
    private static final int MAXIT = 100;
    private static final double EPS = 3.0e-7;
    private static final double FPMIN = 1.0e-30;
}
