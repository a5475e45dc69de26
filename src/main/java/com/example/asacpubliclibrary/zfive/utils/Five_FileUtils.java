/*
 * Static helpers for two jobs: summing the segment durations of a media playlist, and reading a
 * file as fixed-size numbered chunks. The three chunk methods share one rule. Chunks are numbered
 * from 1, and the chunk count is the file length divided by chunkSize, rounded up. An index above
 * that count yields null, -1 or false.
 */
package com.example.asacpubliclibrary.zfive.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Five_FileUtils {
    public static String workingDirectory = System.getProperty("user.dir") + "\\";
    private Context context;

    public Five_FileUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取播放列表长度
     *
     * @param path 文件路径
     */
    public static long getPlaylistDuration(String path) {
        // Sums every line that starts with #EXTINF: and ends with a comma, parsing the text
        // between the first colon and the first comma as seconds; for example, #EXTINF:9.5, adds
        // 9.5. A non-numeric value throws NumberFormatException, which is not caught here.
        double duration = 0.0;
        File playlistFile = new File(path);
        try (InputStream inputStream = new FileInputStream(playlistFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:") && line.endsWith(",")) {
                    line = line.substring(line.indexOf(":") + 1, line.indexOf(","));
                    duration += Double.valueOf(line);
                }
            }
            inputStream.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The cast applies before the multiply, so fractions are dropped first: 9.5 plus 10.0
        // gives 19.5, truncated to 19, and returned as 19000 milliseconds.
        return (long) duration * 1000;
    }

    public static InputStream openChunkStream(File file, int chunkSize, int chunkIndex) throws IOException {
        // For example, a 2500-byte file with a chunkSize of 1000 gives a totalNum of 3.
        int totalNum = (int) Math.ceil(file.length() / (double) chunkSize);
        FileInputStream inputStream;
        if (chunkIndex <= totalNum) {
            inputStream = new FileInputStream(file);
            // Positions the stream at the start of chunk chunkIndex, so chunk 3 skips 2000 bytes.
            // The caller owns the returned stream and must close it.
            inputStream.skip((long) (chunkIndex - 1) * chunkSize);
        } else {
            inputStream = null;
        }
        return inputStream;
    }

    public static int getChunkLength(File file, int chunkSize, int chunkIndex) {
        int chunkLength;
        int totalNum = (int) Math.ceil(file.length() / (double) chunkSize);
        if (chunkIndex <= totalNum) {
            if (chunkIndex == totalNum) {
                // The last chunk takes the remainder: 2500 minus 2 times 1000 gives 500 bytes.
                chunkLength = (int) (file.length() - ((chunkIndex - 1) * (double) chunkSize));
            } else {
                chunkLength = chunkSize;
            }
        } else {
            chunkLength = -1;
        }
        return chunkLength;
    }

    public static boolean hasMoreChunks(File file, int chunkSize, int chunkIndex) {
        int totalNum = (int) Math.ceil(file.length() / (double) chunkSize);
        // Returns true only when chunkIndex is below the final chunk; with 3 chunks, index 2 gives
        // true and index 3 gives false.
        return chunkIndex <= totalNum && chunkIndex != totalNum;
    }
}
