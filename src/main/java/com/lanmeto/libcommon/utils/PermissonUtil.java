/*
 * Converts permission bitmasks into slash-separated lists of localized permission names. Both
 * methods peel bits from 64 down to 1 by comparison and subtraction and pick a string resource
 * through ValuesUtil for each bit that is set. They then join the names in a fixed display order.
 * getRefusePermStr returns a single refusal message instead when the refused mask equals the full
 * mask.
 */
package com.lanmeto.libcommon.utils;

import com.lanmeto.libcommon.R;

public class PermissonUtil {

    public static String getAllowPermStr(int allow_perms) {
        String result = "";
        // A zero or negative mask yields an empty string. Masks of 128 or more are not capped, so
        // 128 passes every test in turn and lists all seven names.
        if ( allow_perms > 0) {
            int all_Perms = allow_perms;
            String show_id = "";
            String view_id = "";
            String download_id = "";
            String new_create_id = "";
            String update_id = "";
            String copy_id = "";
            String del_id = "";
            // Each test compares the remainder with one power of two, so the order from 64
            // downward is required: a test such as >= 4 is only a bit test once every larger bit
            // has been subtracted. For 37, the tests for 32, 4 and 1 match, giving show, download
            // and delete.
            if (all_Perms >= 64) {
                copy_id = "/" + ValuesUtil.getString(R.string.inner_perm_copy);
                all_Perms = all_Perms - 64;
            }
            if (all_Perms >= 32) {
                del_id = "/" + ValuesUtil.getString(R.string.inner_perm_delete);
                all_Perms = all_Perms - 32;
            }
            if (all_Perms >= 16) {
                update_id = "/" + ValuesUtil.getString(R.string.inner_perm_update);
                all_Perms = all_Perms - 16;
            }
            if (all_Perms >= 8) {
                new_create_id = "/" + ValuesUtil.getString(R.string.inner_perm_newcreate);
                all_Perms = all_Perms - 8;
            }
            if (all_Perms >= 4) {
                download_id = "/" + ValuesUtil.getString(R.string.inner_perm_download);
                all_Perms = all_Perms - 4;
            }
            if (all_Perms >= 2) {
                view_id = "/" + ValuesUtil.getString(R.string.inner_perm_preview);
                all_Perms = all_Perms - 2;
            }
            if (all_Perms >= 1) {
                show_id = ValuesUtil.getString(R.string.inner_perm_show);
            }
            // The output order is show, preview, download, copy, update, new, delete, which is not
            // bit order. Without the show bit the leading "/" is removed; for example, 6 lists
            // preview and download with no leading slash.
            result = show_id + view_id + download_id + copy_id + update_id + new_create_id + del_id;
            if (result.startsWith("/")) {
                result = result.substring(1);
            }
        }
        return result;
    }

    /**
     * 已拒绝的权限
     * @param refuse_perm 拒绝的权限值
     * @param allow_perm 包含所有权限的权限值
     */
    public static String getRefusePermStr(int refuse_perm, int allow_perm) {
        String result = "";
        // This check runs before the > 0 test, so a refused mask of 0 with an allowed mask of 0
        // also returns the refusal message.
        if(refuse_perm == allow_perm) {
            result = ValuesUtil.getString(R.string.inner_visit_perm_refuse);
        } else if ( refuse_perm > 0) {
            int all_Perms = refuse_perm;
            String show_id = "";
            String view_id = "";
            String download_id = "";
            String new_create_id = "";
            String update_id = "";
            String copy_id = "";
            String del_id = "";
            // This is the same decomposition as in getAllowPermStr, so masks above 127 are read
            // the same way.
            if (all_Perms >= 64) {
                copy_id = "/" + ValuesUtil.getString(R.string.inner_perm_copy);
                all_Perms = all_Perms - 64;
            }
            if (all_Perms >= 32) {
                del_id = "/" + ValuesUtil.getString(R.string.inner_perm_delete);
                all_Perms = all_Perms - 32;
            }
            if (all_Perms >= 16) {
                update_id = "/" + ValuesUtil.getString(R.string.inner_perm_update);
                all_Perms = all_Perms - 16;
            }
            if (all_Perms >= 8) {
                new_create_id = "/" + ValuesUtil.getString(R.string.inner_perm_newcreate);
                all_Perms = all_Perms - 8;
            }
            if (all_Perms >= 4) {
                download_id = "/" + ValuesUtil.getString(R.string.inner_perm_download);
                all_Perms = all_Perms - 4;
            }
            if (all_Perms >= 2) {
                view_id = "/" + ValuesUtil.getString(R.string.inner_perm_preview);
                all_Perms = all_Perms - 2;
            }
            if (all_Perms >= 1) {
                show_id = ValuesUtil.getString(R.string.inner_perm_show);
            }

            // 没有显示权限时，去掉第一项前面的分隔符
            if(show_id.length() == 0) {
                // Only the first non-empty name in display order loses its slash, following the
                // concatenation order below, so 6 gives preview/download rather than
                // /preview/download.
                if(view_id.length() > 0) {
                    view_id = view_id.substring(1);
                } else if(download_id.length() > 0) {
                    download_id = download_id.substring(1);
                } else if(copy_id.length() > 0) {
                    copy_id = copy_id.substring(1);
                } else if(update_id.length() > 0) {
                    update_id = update_id.substring(1);
                } else if(new_create_id.length() > 0) {
                    new_create_id = new_create_id.substring(1);
                } else if(del_id.length() > 0) {
                    del_id = del_id.substring(1);
                }
            }

            // Display order differs from bit order here as well: copy (64) comes after download
            // (4), and delete (32) comes last.
            result = show_id + view_id + download_id + copy_id + update_id + new_create_id + del_id;
        }
        return result;
    }
}
