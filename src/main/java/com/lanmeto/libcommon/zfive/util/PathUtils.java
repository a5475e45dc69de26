package com.lanmeto.libcommon.zfive.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a downloaded play list (m3u8).
 */
public class PathUtils {

    /**
     * The play length of the local m3u8 at path in milliseconds: the sum of its #EXTINF segment
     * durations; 0 when the file cannot be read.
     */
    public static long getPathKey(String path) {
        double seconds = 0;
        if (path == null) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        return (long) (seconds * 1000);
    }
}
