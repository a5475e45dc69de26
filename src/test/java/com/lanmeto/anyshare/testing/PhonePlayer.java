package com.lanmeto.anyshare.testing;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The phone's media player, as far as Robolectric has one (it decodes nothing): each file on the
 * phone it is handed plays as a 12 s video with a 640x360 picture; anything else it cannot play. A
 * call in a state that does not allow it puts the player in its error state, as Android's does.
 */
public final class PhonePlayer {
    /** The player made last. */
    public static ShadowMediaPlayer last;

    private PhonePlayer() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new File((String) ReflectionHelpers.getField(source, "dataSource")).isFile() ? new ShadowMediaPlayer.MediaInfo(12000, 0) : null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            last = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
    }
}
