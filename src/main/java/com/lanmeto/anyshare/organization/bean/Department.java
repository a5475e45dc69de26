/*
 * Plain department record with public fields and no logic.
 */
package com.lanmeto.anyshare.organization.bean;

/**
 * 部门（组织架构接口的 depinfos 项）
 */
public class Department {
    public String depid;
    public String name;
    public boolean isconfigable;
}
