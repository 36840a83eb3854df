import java.util.Arrays;

/**
 * The five-number summary of a data set is composed by the median (Q2),
 * the first (Q1) and the third (Q3) quartiles together with the minimum
 * and maximum observations. Note that the input array gets sorted.
 */
class FiveNum {

    public double min, max, q1, q2, q3;

    /** @param data Raw series. */
    public FiveNum(double[] data) {
        //     .. Local Scalars ..
        int index, n;
        double position;

        // sort sequence: use Arrays.sort from java.util
        Arrays.sort(data);

        // min and max
        n = data.length;
        // An empty array throws here.
        min = data[0];
        max = data[n-1];

        // quartiles (default choice)
        q1 = min;
        // With n <= 2 the quartiles stay at min and max.
        q3 = max;
        index = n>>1;
        if ((n & 1) == 1) q2 = data[index];     // n odd: median = middle element
        else q2 = (data[index-1] + data[index]) / 2.;     // n even: median = average of central pair
        if (n > 2) {
            // The position is 1-based and interpolated. n = 9 gives 2.75, so q1 = data[1] +
            // 0.75*(data[2]-data[1]). n = 10 gives 3.0, so q1 = data[2].
            position = 0.25 * n + 0.5;
            index = (int) position;
            q1 = data[index-1] + (position - index) * (data[index] - data[index-1]);
            position = 0.75 * n + 0.5;
            index = (int) position;
            q3 = data[index-1] + (position - index) * (data[index] - data[index-1]);
        }

    }

}
