/*
 * Plain serializable holder for a user's profile fields, with the user's direct departments kept
 * as a list of id/name pairs.
 */
package com.lanmeto.libcommon.bean.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    public String userid;
    public String account;
    public String name;
    public String mail;
    public int usertype;
    /**
     * Starts as an empty list rather than null, so callers can iterate it before any departments
     * are added.
     */
    public List<Directdepinfos> directdepinfos = new ArrayList<Directdepinfos>();
    public int pwdcontrol;
    public boolean freezestatus;
    public int csflevel;
    public boolean needsecondauth;
    public int leakproofvalue;
    public boolean agreedtotermsofuse;//是否同意用户协议

    public static class Directdepinfos implements Serializable {
        public String depid;
        public String name;
    }
}
