/*
 * Declares one callback that is passed a URL as a string.
 */
package com.lanmeto.anyshare.player;

public interface PlayUrlListener {
		void onUrlChanged(String urlString);
}
