/*
 * Shared transfer settings: a 4 MiB chunk size (4,194,304 bytes) plus mutable static defaults for
 * the user id and ports.
 */
package com.lanmeto.anyshare.zfive.global;

public class TransportConfig {
    public static final int CHUNK_SIZE_4MB = 4 * 1024 * 1024;
    public static String currentUserId = "";
    public static String DEFAULT_PORT = "9999";
    public static String DEFAULT_SECURE_PORT = "9124";
}
