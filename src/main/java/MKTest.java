/**
 * Runs the Mann–Kendall trend test. Every pair of positions i < j is compared by the sign of (time
 * difference)·(value difference), and the running total s rises for pairs that increase with time.
 * Non-tied counts n0 and n1 give Kendall's tau-b. When values repeat, p comes from a
 * continuity-corrected normal score with a tie-reduced variance. Without ties it comes from ptau,
 * an Edgeworth series correction to the normal tail. s = 0 leaves p = 1.
 */
class MKTest {

    public int s = 0;
    public double tau, sd = 0.0, z = 0.0, p = 1.0;

    public MKTest(DSTimeSeries ts, Boolean prew) {
        double tsdata[] = ts.getData(0, prew);
        int n = tsdata.length;
        int n0 = 0, n1 = 0, u, ties = 0;
        double dt, dx, prod;
        for (int i = 0; i < n - 1; i++) {
            // u starts at 1 and gains one for each later value equal to tsdata[i]; dt is never
            // zero because j > i.
            u = 1;
            for (int j = i + 1; j < n; j++) {
                dt = i - j;
                dx = tsdata[i] - tsdata[j];
                prod = dt * dx;
                if (prod != 0.0) {
                    n0++;
                    n1++;
                    if (prod > 0.0) {
                        s++;
                    } else {
                        s--;
                    }
                } else {

                    if (dt != 0.0) {
                        n0++;
                    } else {
                        u++;
                    }
                    if (dx != 0.) {
                        n1++;
                    } else {
                        u++;
                    }
                }
            }
            // Tie term u(u−1)(2u+5) per start index, e.g. [3,1,3]: at i = 0 one later match gives
            // u = 2 and adds 2·1·9 = 18, and any repeat makes ties positive.
            ties = (int) (ties + u * (u - 1) * (2.0 * u + 5.0));
        }
        tau = s / (Math.sqrt(n0) * Math.sqrt(n1));
        if (s == 0) {
            return;
        }
        if (ties > 0) {
            // No-tie variance n(n−1)(2n+5)/18 reduced by ties/18.
            sd = Math.sqrt((n / 18.0) * (n - 1) * (2 * n + 5) - ties / 18.0);
            if (s > 0) {
                // Continuity correction: moves s one step toward zero before standardizing.
                z = (s - 1) / sd;
            } else if (s < 0) {
                z = (s + 1) / sd;
            }
            p = 2 * DSUtils.alnorm(z, z >= 0.0);
        } else {
            p = 2 * ptau(s, n);
        }
        // Folds a doubled tail above 1 back into range.
        if (p > 1.0) {
            p = 2.0 - p;
        }
    }

    private static final double ptau(int is, int n) {
        if (is == 0) {
            return 1.0;
        }
        double cv[] = new double[15];
        // The divisor expands to √((2n³+3n²−5n−6)/18), close to the no-tie standard deviation: for
        // n = 10 the value is √124.67 against √125.
        double x1 = (Math.abs(is) - 1.0) / Math.sqrt((6 + n * (5 - n * (3 + 2 * n))) / -18.0);
        cv[0] = x1;
        cv[1] = x1 * x1 - 1.0;
        // Hermite polynomials: cv[i] is He(i+1)(x1), by He(k+1) = x*He(k) - k*He(k-1); only
        // even-indexed entries enter the sum.
        for (int i = 2; i < 15; i++) {
            cv[i] = x1 * cv[i - 1] - i * cv[i - 2];
        }
        double r1 = 1.0 / n;
        double ptau = r1 * (cv[2] * (-0.090 + r1 * (0.045 + r1 * (-0.5325 + r1 * 0.506)))
                + r1 * (cv[4] * (0.036735 + r1 * (-0.036735 + r1 * 0.3214))
                + cv[6] * (.00405 + r1 * (-0.023336 + r1 * 0.07787))
                + r1 * (cv[8] * (-0.0033061 + r1 * 0.0065166)
                + cv[10] * (-0.0001125 + r1 * 0.0025927)
                + r1 * (cv[12] * 1.48780e-4 + cv[14] * 2.7338e-6))));
        // 0.398942 is 1/√(2π), so the correction is scaled by the normal density at x1 and added
        // to the normal tail there.
        ptau = 0.398942 * ptau * Math.exp(-0.5 * x1 * x1) + DSUtils.alnorm(x1, x1 >= 0.0);
        return ptau;
    }
}
