import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Reads a two-column file of times and values.
 */
class ReadTimeSeries extends DSTimeSeries {

    public ReadTimeSeries(String fname) {
        // Capacity is fixed at MAX_LEN rows.
        times = new String[MAX_LEN];
        data = new double[MAX_LEN];
        String line;
        int rows = 0;
        try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
            /*
            Approach: Remove '#' comments and white-space before and after;
            ignore line if zero length; split into time and datum; add to list.
             */
            while ((line = br.readLine()) != null) {
                // strip comment
                int ix = line.indexOf("#");
                if (ix != -1) {
                    line = line.substring(0, ix);
                }
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // The limit is checked before parsing, so a file of exactly 2400 data lines reads
                // fully; only a 2401st non-empty line breaks out.
                if (rows == MAX_LEN) {
                    break;
                }
                StringTokenizer tokens;
                tokens = new StringTokenizer(line);
                // The first two tokens are time and value; further tokens are ignored.
                times[rows] = tokens.nextToken();
                data[rows++] = Double.parseDouble(tokens.nextToken());
            }
            setDefaultBounds(rows);
            // A non-null line means the loop stopped at the limit, not at end of file.
            if (line != null) {
                JOptionPane.showMessageDialog(null, "File has more than 2400 values");
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Error: " + e.getMessage());
        } catch (NoSuchElementException e) {
            // A line with a time and no value; data[rows++] has already advanced rows.
            JOptionPane.showMessageDialog(null, "Error: no value for " + times[rows - 1]);
        }
        times = Arrays.copyOf(times, end2 - start1);
        data = Arrays.copyOf(data, end2 - start1);
        // save gets a separate copy of data.
        save = Arrays.copyOf(data, end2 - start1);
        if (isValid()) {
            this.fname = fname;
        }
    }
}
