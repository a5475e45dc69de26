/*
 * Splits a file into fixed-size segments for upload and sums the durations listed in a playlist.
 * Segments are numbered from 1, and each segment helper recomputes the segment count as
 * ceil(length / bufferSize). getSegmentStream opens a stream at a segment's start,
 * getSegmentLength gives that segment's byte count, and hasMoreSegments tells whether a later
 * segment exists. getUploadPartTempFile copies one segment into a temporary file whose name comes
 * from the path.
 */
package com.example.asacpubliclibrary.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    public static String workingDirPrefix = System.getProperty("user.dir") + "\\";

    public static InputStream getSegmentStream(File mFileInfo, int bufferSize, int segment_index) throws IOException {
        // For example, a 10,000-byte file with bufferSize 4096 gives ceil(2.44) = 3 segments.
        int total_segment = (int) Math.ceil((double) mFileInfo.length() / (double) bufferSize);
        if (segment_index > total_segment) {
            return null;
        }
        FileInputStream fileInputStream = new FileInputStream(mFileInfo);
        // Positions the stream at (segment_index - 1) * bufferSize, so segment 3 starts at byte
        // 8192. The caller owns the returned stream and must close it.
        fileInputStream.skip((long) (segment_index - 1) * (long) bufferSize);
        return fileInputStream;
    }

    public static int getSegmentLength(File mFileInfo, int bufferSize, int segment_index) {
        int total_segment = (int) Math.ceil((double) mFileInfo.length() / (double) bufferSize);
        if (segment_index > total_segment) {
            return -1;
        }
        if (segment_index == total_segment) {
            // Only the last segment can be short: 10,000 - 2 * 4096 = 1808 bytes.
            return (int) (mFileInfo.length() - (double) (segment_index - 1) * bufferSize);
        }
        return bufferSize;
    }

    public static boolean hasMoreSegments(File mFileInfo, int bufferSize, int segment_index) {
        int total_segment = (int) Math.ceil((double) mFileInfo.length() / (double) bufferSize);
        // True only for indexes below the count: with 3 segments, index 2 gives true and index 3
        // gives false.
        return (segment_index <= total_segment && segment_index != total_segment);
    }

    /**
     * 把第 segment_index 段（partSize 字节）写入临时文件后返回；segment_index 为 -1 时只返回临时文件
     * 以便删除。源文件不存在或读写失败时返回 null。
     */
    public static File getUploadPartTempFile(File mFileInfo, int bufferSize, int segment_index, int partSize) {
        // The name is the hash of the absolute path, so repeated calls for the same source file
        // reuse and overwrite the same temporary file.
        File temp = new File(System.getProperty("java.io.tmpdir"), mFileInfo.getAbsolutePath().hashCode() + ".part");
        if (segment_index == -1) {
            return temp;
        }
        if (!mFileInfo.exists()) {
            return null;
        }
        try (InputStream in = getSegmentStream(mFileInfo, bufferSize, segment_index);
             java.io.OutputStream out = new java.io.FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int left = partSize;
            int n;
            // Copies at most partSize bytes in chunks of up to 8 KB and stops early at end of
            // file. If the index is past the last segment, the stream is null, so the temporary
            // file is created empty and still returned.
            while (in != null && left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            return null;
        }
        return temp;
    }

    // Sums the "#EXTINF:<seconds>," entries of a playlist and returns milliseconds.
    public static long getPlaylistDuration(String playlistPath) {
        File playlistFile = new File(playlistPath);
        double duration = 0.0;
        try (InputStream inputStream = new FileInputStream(playlistFile);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String data;
            // Reading goes on to the end of the file; blank lines are skipped.
            while ((data = bufferedReader.readLine()) != null) {
                if (data.startsWith("#EXTINF:") && data.endsWith(",")) {
                    // Takes the text between the first colon and the first comma, so
                    // "#EXTINF:9.5," adds 9.5. A non-numeric value throws NumberFormatException,
                    // which the IOException catch does not handle.
                    double seconds = Double.valueOf(data.substring(data.indexOf(":") + 1, data.indexOf(",")));
                    duration += seconds;
                }
            }
        } catch (IOException e) {
            // On a read error, the total summed up to that point is still returned.
            e.printStackTrace();
        }
        // The cast truncates the seconds before the multiplication, so a total of 10.7 seconds
        // returns 10000, not 10700.
        return (long) (duration) * 1000;
    }

}
