/*
 * Lets a per-account cache be wiped by one call that reports success.
 */
package com.lanmeto.modulebase.cache;

public interface ClearableCache {
    boolean clearAccountCache();
}
