/*
 * Declares a single method that returns a progress value as an int.
 */
package com.lanmeto.anyshare.player;

public abstract interface PlaybackProgressSource
{
  public abstract int getProgress();
}
