/*
 * Measures packet loss to a host by running the device's ping binary once and reading the
 * percentage from its text output. runCommand launches the process and collects standard output.
 * getPacketLoss then finds the loss field and parses it, returning -1 whenever the command or the
 * parse fails.
 */
package im.yixin.tv.yrtc.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTester {

    /**
     * ping -c $count -w $timeoutInSec $desHost
     *
     * @return 网络丢包率
     */
    public static int getPacketLoss(String desHost) {

        // One echo request with a 20-second deadline.
        String result = runCommand(buildPingCommand(1, 20, desHost));
        if (!TextUtils.isEmpty(result)) {
            try {
                // Takes up to three characters before "% packet loss," and strips commas. "100%
                // packet loss," gives "100", and ", 0% packet loss," gives " 0", which trims to 0.
                // If the marker is missing, indexOf returns -1 and substring throws, so the method
                // returns -1.
                int pos = result.indexOf("% packet loss,");
                String num = result.substring(pos - 3, pos).replace(",", "");
                return Integer.parseInt(num.trim());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static String buildPingCommand(int count, int timeoutInSec, String desHost) {
        return "/system/bin/ping -c " + count + " -w " + timeoutInSec + " " + desHost;
    }

    /**
     * Returns standard output with each line ending in "\n", or null on IOException. The finally
     * block destroys the process on both paths.
     */
    private static String runCommand(String command) {
        Process proc = null;
        InputStream inputStream = null;
        try {
            proc = Runtime.getRuntime().exec(command);
            inputStream = proc.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }

            reader.close();
            inputStream.close();

            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (proc != null)
                proc.destroy();
        }
        return null;
    }

}
