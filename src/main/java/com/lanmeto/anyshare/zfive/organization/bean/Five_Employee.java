/*
 * Plain data holder for one user's ids, account, department and level, with no logic.
 */
package com.lanmeto.anyshare.zfive.organization.bean;

/**
 * 组织结构中的一个用户（userinfos 的一项）
 */
public class Five_Employee {
    public String userid;
    public String name;
    public String account;
    public String depid;
    public String depname;
    public int csflevel;//密级
}
