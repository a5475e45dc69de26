/*
 * Serializable user profile with account details, security levels, policy flags and the
 * departments the user belongs to directly.
 */
package com.lanmeto.libcommon.zfive.bean.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Five_UserInfo implements Serializable {

    public String userid;
    public String account;
    public String name;
    public String mail;
    public boolean freezestatus;
    public int csflevel;
    public boolean needsecondauth;
    public int leakproofvalue;
    // 用户类型
    public int usertype;

    public int pwdcontrol; // 密码控制策略
    public boolean agreedtotermsofuse; // 是否已同意用户使用条款
    /**
     * Starts as an empty list, so readers need no null check unless it is replaced.
     */
    public List<Directdepinfos> directdepinfos = new ArrayList<>();

    /**
     * Static nested, so it serializes without an outer reference.
     */
    public static class Directdepinfos implements Serializable {
        //用户直属部门ID
        public String depid;
        //用户直属部门名称
        public String name;
    }
}
