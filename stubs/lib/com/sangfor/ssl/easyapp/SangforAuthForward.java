// Stand-in for the Sangfor VPN SDK (com.sangfor.ssl): there is no VPN here; set-up does nothing.
package com.sangfor.ssl.easyapp;

public class SangforAuthForward {
    private static final SangforAuthForward INSTANCE = new SangforAuthForward();

    public static SangforAuthForward getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
