/*
 * Runs the Shapiro–Wilk normality test: the constructor sorts the data and calls SWilk once with
 * no censoring. SWilk first builds the half-sample coefficients A from normal quantiles given by
 * ppnd16, correcting the outer one or two with polynomials in 1/√n. It then forms W as the squared
 * correlation between those coefficients and the sorted data. Finally it turns log(1−W) into a
 * normal score whose upper tail is p. w, p and ifault are the results read after construction, and
 * poly evaluates every coefficient polynomial.
 */
import java.util.Arrays;

/**
 * Shapiro and Wilk algorithms
 */
class SWTest {

    /**
     * w and p start at 1, so a return before W is computed reports no departure from normality;
     * ifault keeps the code of the last check reached, 0 on success.
     */
    public double A[], w = 1.0, p = 1.0;
    public int ifault;

    public SWTest(DSTimeSeries ts) {
        double tsdata[] = ts.getData(0, false);
        Arrays.sort(tsdata);
        int n = tsdata.length;
        // n1 = n means every sorted value is used; n/2 is the number of coefficients, one per
        // lower-half position.
        SWilk(false, tsdata, n, n, n / 2);
    }

    /*
     Calculates the Shapiro-Wilk W test and its significance level
     */
    private void SWilk(Boolean init, double x[], int n, int n1, int n2) {

        double c1[] = {0.0, 0.221157, -0.147981, -2.07119, 4.434685, -2.706056};
        double c2[] = {0.0, 0.042981, -0.293762, -1.752461, 5.682633, -3.582633};
        double c3[] = {0.544, -0.39978, 0.025054, -0.0006714};
        double c4[] = {1.3822, -0.77857, 0.062767, -0.0020322};
        double c5[] = {-1.5861, -0.31082, -0.083751, 0.0038915};
        double c6[] = {-0.4803, -0.082676, 0.0030302};
        double c7[] = {0.164, 0.533};
        double c8[] = {0.1736, 0.315};
        double c9[] = {0.256, -0.00635};
        double c10[] = {-2.273, 0.459};
        int i, j, n2a, ncens;
        double fn, fn2, range, delta, xx, xi, sx;
        double sa, ssa, ssassq, ssx, sax, ssassx, asa, xsx, w1, rsn, a1, a2, fac;
        double y, m, s, gamma, ld, bf, z90f, z95f, z99f, zfm, zsd;

        fn = n;
        n2a = n / 2;
        // Each check sets its fault code before testing, so a return leaves the code of the check
        // that failed: 3 for too few coefficient slots, 1 for fewer than three values.
        ifault = 3;
        if (n2 < n2a) {
            return;
        }
        ifault = 1;
        if (n < 3) {
            return;
        }

        if (!init) {   // compute the coefficients

            A = new double[n2];
            if (n == 3) {
                // For three values the only coefficient is 1/√2.
                A[0] = .70711;
            } else {
                fn2 = fn + .25;
                sa = 0.0;
                for (i = 0; i < n2; i++) {
                    // Expected normal order statistics of the lower half, all negative: for n = 10
                    // and i = 0 the quantile level is 0.625/10.25 ≈ 0.061.
                    A[i] = ppnd16((i + 1.0 - .375) / fn2);
                    sa += A[i] * A[i];
                }
                // By symmetry the sum of squares over all n quantiles is twice the lower-half sum.
                ssa = sa * 2.0;
                ssassq = Math.sqrt(ssa);
                rsn = 1.0 / Math.sqrt(fn);
                /* calculate A[0] */
                a1 = poly(c1, rsn);
                // The outer coefficient is the normalized quantile, now positive, plus a
                // correction polynomial in 1/√n.
                a1 = a1 - (A[0] / ssassq);
                if (n > 5) {
                    a2 = -A[1] / ssassq + poly(c2, rsn);
                    // fac rescales the remaining quantiles so that, with the corrected outer
                    // values, the full coefficient vector has unit length; dividing by −fac also
                    // makes them positive.
                    fac = Math.sqrt((ssa - 2.0 * (A[0] * A[0]) - 2.0 * (A[1] * A[1])) / (1.0 - 2.0 * (a1 * a1) - 2.0 * (a2 * a2)));
                    A[0] = a1;
                    A[1] = a2;
                    // Stops at n/2, so for odd n the middle observation has no entry and a zero
                    // weight.
                    for (i = 2; i < n2a; i++) {
                        A[i] /= -fac;
                    }
                } else {
                    fac = Math.sqrt((ssa - 2.0 * (A[0] * A[0])) / (1.0 - 2.0 * (a1 * a1)));
                    A[0] = a1;
                    for (i = 1; i < n2a; i++) {
                        A[i] /= -fac;
                    }
                }
            }
        }
        /*
         Calculate W and its significance level
         */
        if (n1 < 3) {
            return;
        }
        ncens = n - n1;
        ifault = 4;
        // Censoring (ncens > 0) is accepted only when n is at least 20; from the constructor ncens
        // is always 0.
        if ((ncens < 0) || ((ncens > 0) && (n < 20))) {
            return;
        }
        ifault = 5;
        delta = ncens / fn;
        if (delta > 0.8) {
            return;
        }
        ifault = 6;
        // The span of the used sorted values; a near-zero span means constant data and returns
        // with fault 6.
        range = x[n1 - 1] - x[0];
        if (range < 1.0e-19) {
            return;
        }
        ifault = 7;
        // Values are divided by the range so the sums below stay well scaled whatever the data
        // units.
        xx = x[0] / range;
        sx = xx;
        sa = -A[0];
        // Builds the mean of the used values and the mean of the signed coefficients: lower half
        // weighted −A[i], upper half +A[j], and the middle of an odd series 0.
        for (i = 1, j = n - 2; i < n1; i++, j--) {
            xi = x[i] / range;
            if (xx - xi > 1.0e-19) {
                System.out.println(" Anything");
            }
            sx += xi;
            if (i < j) {
                sa -= A[i];
            } else if (i > j) {
                sa += A[j];
            }
            xx = xi;
        }
        ifault = 0;
        if (n > 5000) {
            // Over 5000 values W and p are still computed; fault 2 only flags the size.
            ifault = 2;
        }
        sa /= n1;
        sx /= n1;
        ssa = ssx = sax = 0.0;
        // Same sign pattern as above, now accumulating centred sums of squares and cross-products.
        for (i = 0, j = n - 1; i < n1; i++, j--) {
            if (i < j) {
                asa = -A[i] - sa;
            } else if (i > j) {
                asa = A[j] - sa;
            } else {
                asa = -sa;
            }
            xsx = x[i] / range - sx;
            ssa += asa * asa;
            ssx += xsx * xsx;
            sax += asa * xsx;
        }
        ssassx = Math.sqrt(ssa * ssx);
        // 1 − W written as (√(ss)−sax)(√(ss)+sax)/ss so that W near 1 keeps its small difference
        // instead of losing it to cancellation.
        w1 = (ssassx - sax) * (ssassx + sax) / (ssa * ssx);
        w = 1.0 - w1;
        if (n == 3) {
            // Exact result for three values: 1.909859 is 6/π and 1.047198 is π/3.
            this.p = 1.909859 * (Math.asin(Math.sqrt(w)) - 1.047198);
            return;
        }
        y = Math.log(w1);
        xx = Math.log(fn);
        // For up to 11 values log(1−W) is first transformed through the bound gamma = −2.273 +
        // 0.459n; at or beyond it the tail is taken as 1e−19.
        if (n <= 11) {
            gamma = poly(c10, fn);
            if (y >= gamma) {
                this.p = 1.0e-19;
                return;
            }
            y = -Math.log(gamma - y);
            m = poly(c3, fn);
            s = Math.exp(poly(c4, fn));
        } else {
            // For more than 11 values the mean and the log standard deviation of log(1−W) are
            // polynomials in log n.
            m = poly(c5, xx);
            s = Math.exp(poly(c6, xx));
        }
        // adjust for censoring
        if (ncens > 0) {
            ld = -Math.log(delta);
            bf = 1.0 + xx * 0.8378;
            z90f = 1.2816 + bf * Math.pow(poly(c7, Math.pow(0.556, xx)), ld);
            z95f = 1.6449 + bf * Math.pow(poly(c8, Math.pow(0.622, xx)), ld);
            z99f = 2.3263 + bf * Math.pow(poly(c9, xx), ld);
            zfm = (z90f + z95f + z99f) / 3.0;
            zsd = (1.2816 * (z90f - zfm) + 1.6449 * (z95f - zfm) + 2.3263 * (z99f - zfm)) / 0.56268;
            m += (zfm - zsd * 1.7509) * s;
            s *= zsd;
        }
        // Upper normal tail of the standardized score: a small W gives a large y and a small p.
        this.p = DSUtils.alnorm((y - m) / s, true);
    }

    /**
     * Horner evaluation of cc[0] + cc[1]x + … + cc[n−1]x^(n−1): for c7, 0.164 + 0.533x.
     */
    private static double poly(double cc[], double x) {
        int n = cc.length;
        double p = cc[n - 1] * x;
        for (int i = n - 2; i > 0; i--) {
            p = (p + cc[i]) * x;
        }
        p += cc[0];
        return p;
    }

    /*
     Produces the point at which the probability of the Normal
     distribution equals p, by a rational approximation.
     
     Returns 0 if p lies outside [0,1].
     */
    private static double ppnd16(double p) {

        // Three rational approximations: the a/b pair for levels within 0.425 of one half, the c/d
        // pair for tail distances r ≤ 5, and the e/f pair beyond.
        double a0 = 3.3871328727963665060,
                a1 = 1.3314166789178437745e+2,
                a2 = 1.9715909503065514427e+3,
                a3 = 1.3731693765509460946e+4,
                a4 = 4.5921953931549871457e+4,
                a5 = 6.7265770927008700853e+4,
                a6 = 3.3430575583588128105e+4,
                a7 = 2.5090809287301226727e+3,
                b1 = 4.2313330701600911252e+1,
                b2 = 6.8718700749205790830e+2,
                b3 = 5.3941960214247511077e+3,
                b4 = 2.1213794301586595867e+4,
                b5 = 3.9307895800092710610e+4,
                b6 = 2.8729085735721942674e+4,
                b7 = 5.2264952788528545610e+3,
                split1 = 0.425,
                split2 = 5.0,
                const1 = 0.180625,
                const2 = 1.6,
                c0 = 1.42343711074968357734,
                c1 = 4.63033784615654529590,
                c2 = 5.76949722146069140550,
                c3 = 3.64784832476320460504,
                c4 = 1.27045825245236838258,
                c5 = 2.41780725177450611770e-1,
                c6 = 2.27238449892691845833e-2,
                c7 = 7.74545014278341407640e-4,
                d1 = 2.05319162663775882187,
                d2 = 1.67638483018380384940,
                d3 = 6.89767334985100004550e-1,
                d4 = 1.48103976427480074590e-1,
                d5 = 1.51986665636164571966e-2,
                d6 = 5.47593808499534494600e-4,
                d7 = 1.05075007164441684324e-9,
                e0 = 6.65790464350110377720,
                e1 = 5.46378491116411436990,
                e2 = 1.78482653991729133580,
                e3 = 2.96560571828504891230e-1,
                e4 = 2.65321895265761230930e-2,
                e5 = 1.24266094738807843860e-3,
                e6 = 2.71155556874348757815e-5,
                e7 = 2.01033439929228813265e-7,
                f1 = 5.99832206555887937690e-1,
                f2 = 1.36929880922735805310e-1,
                f3 = 1.48753612908506148525e-2,
                f4 = 7.86869131145613259100e-4,
                f5 = 1.84631831751005468180e-5,
                f6 = 1.42151175831644588870e-7,
                f7 = 2.04426310338993978564e-15;

        double q, r, ppnd16 = 0.0;

        q = p - 0.5;
        if (Math.abs(q) < split1) {    // central region
            // const1 is 0.425², so r runs from 0 at the region's edge to 0.180625 at the median.
            r = const1 - (q * q);
            ppnd16 = q * (((((((a7 * r + a6) * r + a5) * r + a4) * r + a3) * r + a2) * r + a1) * r + a0)
                    / (((((((b7 * r + b6) * r + b5) * r + b4) * r + b3) * r + b2) * r + b1) * r + 1.0);
            return ppnd16;
        } else {        // tail region
            // The tail uses the smaller of p and 1−p, giving r = √(−ln(tail)).
            if (q < 0.0) {
                r = p;
            } else {
                r = 1.0 - p;
            }
            if (r < 0.0) {
                return ppnd16;
            }
            r = Math.sqrt(-Math.log(r));
            if (r <= split2) {
                r = r - const2;
                ppnd16 = (((((((c7 * r + c6) * r + c5) * r + c4) * r + c3) * r + c2) * r + c1) * r + c0)
                        / (((((((d7 * r + d6) * r + d5) * r + d4) * r + d3) * r + d2) * r + d1) * r + 1.0);
            } else {
                r = r - split2;
                ppnd16 = (((((((e7 * r + e6) * r + e5) * r + e4) * r + e3) * r + e2) * r + e1) * r + e0)
                        / (((((((f7 * r + f6) * r + f5) * r + f4) * r + f3) * r + f2) * r + f1) * r + 1.0);
            }
            // The formula gives the upper-tail quantile; lower-tail levels take its negative.
            if (q < 0.0) {
                ppnd16 = -ppnd16;
            }
            return ppnd16;
        }
    }
}
