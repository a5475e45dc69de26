/*
 * Plain user record with public fields, holding no logic and no checks.
 */
package com.lanmeto.anyshare.organization.bean;

/**
 * 用户（组织架构接口的 userinfos 项）
 */
public class Employee {
    public String userid;
    public String name;
    public String account;
    public String depid;
    public String depname;
    public int csflevel;
}
