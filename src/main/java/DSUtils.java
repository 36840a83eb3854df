/**
 * Class DSUtils contains all useful static functions.
 */
class DSUtils {

    // Press, Numerical Recipes
    public static final double mean(double[] data) {
        int n, l;
        double mean;
        n = data.length;
        // Requires at least one element, since data[0] throws on an empty array.
        mean = data[0];
        for (l=1; l<n; ++l) {
            mean += data[l];
        }
        mean /= n;
        return mean;
    }

    // Press, Numerical Recipes: corrected two-pass sample variance
    public static final double variance(double[] data) {
        int n = data.length, l;
        double mean, dv, dv2, sdv, sdv2, var;
        mean = mean(data);
        sdv = sdv2 = 0.;
        for (l=0; l<n; ++l) {
            dv    = data[l] - mean;
            sdv  += dv;
            sdv2 += dv * dv;
        }
        // sdv would be 0 in exact arithmetic, so subtracting sdv*sdv/n offsets rounding in the
        // mean. A single value gives 0/0 = NaN.
        var = (sdv2 - sdv * sdv / n) / (n - 1);
        return var;
    }

    // Wikipedia
    //  - moment coefficient: E((x-xbar)^3 / (n*sdv^3)), not corrected for bias
    //  - Fisher-Pearson coefficient used in computing testing statistics:
    //    E((x-xbar)^3) / (n*sdv^3 * sqrt(n*(n-1)) / (n-2)
    public static final double skewness(double[] x) {
        int l, n;
        double avg, sdv, skw, z;
        n = x.length;
        avg  = mean(x);
        sdv  = Math.sqrt(variance(x));
        // avoid division by zero for (nearly) constant series
        if (Math.abs(sdv) < 1.e-8) return 0;
        else {
            skw = 0.;
            for (l=0; l<n; ++l) {
                z = (x[l] - avg) / sdv;
                skw += z * z * z;
            }
            // Mean of the cubed z-scores, where z uses the n-1 sample deviation.
            skw /= n;
        }
        return skw;
    }

    // Press, Numerical Recipes in C
    // Regularized Beta Function (a.k.a. incomplete beta function)
    public static final double betaI(double a, double b, double x) {
        // Returns the incomplete beta function I(x, a, b)
        double bt;
        // An out-of-range x is reported and then clamped to 0 or 1.
        if (x < 0. || x > 1.) {
            System.out.println("BetaI: error x = " + x);
            x = (x < 0) ? 0 : 1;
        }
        if (x == 0. || x == 1.) bt = x;
        else {   // Factors in front of the continued fraction
            bt = Math.exp(gammaln(a + b) - gammaln(a) - gammaln(b)
                       + a * Math.log(x) + b * Math.log(1. - x));
            // The continued fraction converges quickly below this point. Above it, the symmetry
            // I_x(a,b) = 1 - I_(1-x)(b,a) is used.
            if (x < (a + 1.) / (a + b + 2.))  // Continued fraction
                bt = bt * betacf(a, b, x) / a;
            else bt = 1. - bt * betacf(b, a, 1. - x) / b; // Use symmetry relation.
        }
        return bt;
    }

    // Press, Numerical Recipes in C
    private static final double betacf(double a, double b, double x) {
        // Evaluates continued fraction for incomplete beta function by modified Lentz's method
        //     .. Local Scalars ..
        int m, m2;
        double aa, c, d, del, h, qab, qam, qap;
        final double EPS = 3.E-7, FPMIN = 1.E-30;

        qab = a + b;     // These q's will be used in factors that occur in the coefficients.
        qap = a + 1.;
        qam = a - 1.;
        c = 1.;          // First step of Lentz's method.
        d = 1. - qab * x / qap;
        // FPMIN keeps the divisors in Lentz's method away from zero.
        if (Math.abs(d) < FPMIN) d = 1. / FPMIN;
        else d = 1. / d;
        h = d;
        for (m=1; m<=100; ++m) {
            m2 = 2 * m;
            aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1. + aa * d;    // One step (the even one) of the recurrence.
            if (Math.abs(d) < FPMIN) d = FPMIN;
            c = 1. + aa / c;
            if (Math.abs(c) < FPMIN) c = FPMIN;
            d = 1. / d;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1. + aa * d;    // Next step of the recurrence (the odd one).
            if (Math.abs(d) < FPMIN) d = FPMIN;
            c = 1. + aa / c;
            if (Math.abs(c) < FPMIN) c = FPMIN;
            d = 1. / d;
            del = d * c;
            h *= del;
            // Stops once the last factor changes h by less than EPS relative.
            if (Math.abs(del - 1.) < EPS) break;   // Are we done?
        }
        // At most 100 iterations: for large a and b this may not be enough
        return h;
    }

    // Press, Numerical Recipes in C
    public static final double gammaln(double xx) {
        // Returns the value ln[gamma(xx)] for xx > 0
        //     .. Local Scalars ..
        double stp, gamm, ser, tmp;
        //     .. Local Arrays ..
        double[] cof = {76.18009172947146, -86.50532032941678, 24.01409824083091,
            -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5};
        //     .. Constants ..
        final int NCOF = 6;
        final double SQRT2PI = 2.5066282746310007;

        //     .. Executable Statements ..
        stp = SQRT2PI;
        gamm = xx + 5.5;
        tmp = Math.log(gamm) * (xx + 0.5) - gamm;
        ser = 1.000000000190015;
        // An approximation for gamma(xx)
        for (int j=1; j<=NCOF; ++j) ser += cof[j-1] / (xx + j);
        // xx must be positive, since it appears in log(stp*ser/xx).
        gamm = tmp + Math.log(stp * ser / xx);
        return gamm;
    }

    /**
     * Approximate cumulative standard normal distribution ("Algorithm AS 66").
     * Returns the upper tail if <code>upper</code> is true, else the lower tail.
     */
    public static double alnorm(double x, Boolean upper) {
        //     .. Local Scalars ..
        double a1 = 5.75885480458, a2 = 2.62433121679, a3 = 5.92885724438,
               b1 = -29.8213557807, b2 = 48.6959930692,
               c1 = -0.000000038052, c2 = 0.000398064794, c3 = -0.151679116635,
               c4 = 4.8385912808, c5 = 0.742380924027, c6 = 3.99019417011,
               d1 = 1.00000615302, d2 = 1.98615381364, d3 = 5.29330324926,
               d4 = -15.1508972451, d5 = 30.789933034,
               p = 0.398942280444, q = 0.39990348504, r = 0.398942280385,
               ltone = 7., utzero = 18.66, con = 1.28,
               y, alnorm;

        // Uses the symmetry Phi(-x) = 1 - Phi(x), so a negative x flips the requested tail.
        if (x < 0.) {
            x = -x;
            upper = !upper;
        }
        // Far tails return exact limits: alnorm(8, false) gives 1 and alnorm(20, true) gives 0.
        if (x > ltone && (!upper  || x > utzero))
            alnorm = 0.;
        else {
            y = 0.5 * x * x;
            // con = 1.28 switches between two rational approximations, one for the tail and one
            // for the central part.
            if (x > con) {
                alnorm = r * Math.exp(-y) / (x + c1 + d1 / (x + c2 + d2 / (x + c3 + d3 /
                        (x + c4 + d4 / (x + c5 + d5 / (x + c6))))));
            } else {
                alnorm = 0.5 - x * (p - q * y / (y + a1 + b1 / (y + a2 + b2 / (y + a3))));
            }
        }
        return (upper ? alnorm : (1-alnorm));
    }

}
