package com.lanmeto.modulebase.module.function;

/**
 * Whether a check of the server is running; the start screen clears it once the server
 * configuration has been read.
 */
public class ServerChecker {
    private static volatile boolean checking;

    public static void setChecking(boolean checking) {
        ServerChecker.checking = checking;
    }
}
