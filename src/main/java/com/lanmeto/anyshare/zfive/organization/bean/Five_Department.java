/*
 * Plain data holder for one department: id, name and a selectable flag, with no logic.
 */
package com.lanmeto.anyshare.zfive.organization.bean;

/**
 * 组织结构中的一个部门（depinfos 的一项）
 */
public class Five_Department {
    public String depid;
    public String name;
    public boolean isconfigable;//是否可选
}
