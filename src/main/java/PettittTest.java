/**
 * Pettitt change-point test: ut[i] accumulates, for each index, the sign-count of tsdata[i]
 * against all values, and pt[i] = exp(−6U²/(n³+n²)) approximates that point's significance.
 */
class PettittTest {

    public int ut[];
    public double pt[];

    public PettittTest(DSTimeSeries ts) {
        double tsdata[] = ts.getData(0, false);
        int n = tsdata.length;
        ut = new int[n];
        pt = new double[n];
        int u, sum = 0;
        double xz = n / 6.0 * n * (n + 1);
        for (int i = 0; i < n; i++) {
            u = 0;
            for (int j = 0; j < n; j++) {
                if (tsdata[i] - tsdata[j] > 0) {
                    u++;
                } else if (tsdata[i] - tsdata[j] < 0) {
                    u--;
                }
            }
            sum += u;
            ut[i] = sum;
            pt[i] = Math.exp(-(double) sum * sum / xz);
        }
    }
}
