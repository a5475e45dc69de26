/*
 * Fetches organization entries through a DepartmentClient built from stored credentials, turns the
 * JSON replies into Five_Visitor lists and hands them to the callback. loadRoots delivers root
 * departments, each flagged as an organization. search delivers departments and users parsed from
 * one reply. loadChildren runs a two-step chain: the sub-users reply is parsed into the shared
 * visitors list, then sub-departments are requested and appended, and the combined list is
 * delivered once. awaitedParent ties replies to the latest loadChildren call. Each request is
 * skipped silently when the network is unavailable, so neither callback method fires.
 */
package com.lanmeto.anyshare.organization.visitor;

import android.content.Context;

import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Department;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Employee;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.DepartmentClient;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorLoader {
    private Context context;
    private DepartmentClient client;
    private OrganizationVisitorCallback callback;
    /**
     * Collects sub-users across the two-step loadChildren chain. It is shared by every call, but
     * only the awaited chain adds to it.
     */
    private ArrayList<Five_Visitor> visitors = new ArrayList<>();
    /**
     * The department whose loadChildren chain is awaited. cancelChildren clears it, so a reply
     * still on its way is dropped.
     */
    private Five_Visitor awaitedParent;

    public VisitorLoader(OrganizationVisitorCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
        // User id, token id and domain come from preferences, and the two ports are read under the
        // keys "eacp" and "efast", falling back to the TransportConfig defaults; all are read
        // once, here, so later preference changes need a new loader.
        this.client = new DepartmentClient(this.context, AppPreferences.getUserId(
                this.context),
                AppPreferences.getTokenId(this.context),
                AppPreferences.getDomain(this.context),
                AppPreferences.getStringValue(
                        "eacp", TransportConfig.DEFAULT_PORT, this.context),
                AppPreferences.getStringValue("efast",
                        TransportConfig.DEFAULT_SECURE_PORT, this.context));

    }

    /**
     * Reads the value under "userinfos" as text and lets Gson map it to Five_Employee objects,
     * wrapping each in a Five_Visitor. If the reply is not JSON or lacks the key, the
     * JSONException is swallowed and an empty list is returned.
     */
    private ArrayList<Five_Visitor> parseEmployees(String response) {
        ArrayList<Five_Visitor> visitors = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            String jsonstr = obj.getString("userinfos");
            Type type = new TypeToken<ArrayList<Five_Employee>>() {
            }.getType();
            ArrayList<Five_Employee> fives = new Gson().fromJson(jsonstr, type);
            for (Five_Employee fe : fives) {
                visitors.add(new Five_Visitor(fe));
            }
        } catch (JSONException e) {

        }
        return visitors;
    }

    /**
     * Same as parseEmployees but for the "depinfos" key and Five_Department objects; a reply
     * without departments yields an empty list rather than an error.
     */
    private ArrayList<Five_Visitor> parseDepartments(String response) {
        ArrayList<Five_Visitor> visitors = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            String jsonString = object.getString("depinfos");
            Type type = new TypeToken<ArrayList<Five_Department>>() {
            }.getType();
            ArrayList<Five_Department> fds = new Gson().fromJson(jsonString,
                    type);
            for (Five_Department fd : fds) {
                visitors.add(new Five_Visitor(fd));
            }
        } catch (JSONException e) {

        }
        return visitors;
    }


    /**
     * Delivers a fresh list on each success, so unlike loadChildren it shares no state with other
     * calls.
     */
    public void loadRoots() {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            client.getRoots(new DepartmentClient.DepartmentCallback() {

                @Override
                public void onSuccess(String result) {
                    ArrayList<Five_Visitor> visitors = parseDepartments(result);
                    // Flags every root with visitor_isorg before delivery; departments loaded
                    // through loadChildren or search are not flagged here.
                    Iterator<Five_Visitor> i = visitors.iterator();
                    while (i.hasNext()) {
                        (i.next()).visitor_isorg = true;
                    }
                    callback.onVisitorsLoaded(visitors);
                }

                @Override
                public void onError(FileInfo error) {
                    callback.onError(error);
                }
            });
        }

    }


    /**
     * Starting with "getsubusers" runs both steps: the reply is parsed as employees and appended,
     * then this method calls itself with "getsubdeps". Any other action is treated as the final
     * step, so its reply is parsed as departments and the list is delivered. For example, a parent
     * with 3 users and 2 departments produces one onVisitorsLoaded call with 5 entries, users
     * first.
     */
    public void loadChildren(final Five_Visitor parent, final String action) {

        if (NetworkUtils2.isNetworkAvailable(context)) {
            // Set before the request so the reply can be matched; the second step sets it again to
            // the same parent, so the chain stays awaited.
            awaitedParent = parent;
            client.queryDepartment(parent.visitor_id, action,
                    new DepartmentClient.DepartmentCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // Identity comparison: a later loadChildren with another parent
                            // object, or cancelChildren, replaces the field, and this stale reply
                            // is ignored.
                            if (parent != awaitedParent) {
                                return;
                            }
                            // sub-users are collected first, then sub-departments are
                            // fetched and both are delivered together
                            if ("getsubusers".equals(action)) {
                                visitors.addAll(parseEmployees(result));
                                loadChildren(parent, "getsubdeps");
                            } else {
                                visitors.addAll(parseDepartments(result));
                                // The callback receives the shared list itself, not a copy.
                                callback.onVisitorsLoaded(visitors);
                                // Cleared right after delivery so the next chain starts empty; a
                                // callback that keeps the reference will find it emptied.
                                visitors.clear();
                            }

                        }

                        @Override
                        public void onError(FileInfo error) {
                            if (parent != awaitedParent) {
                                return;
                            }
                            // An error in either step ends the chain and clears the shared list,
                            // so users already collected are dropped.
                            visitors.clear();
                            callback.onError(error);
                        }
                    });
        }
    }


    /**
     * Drops the loadChildren chain in flight, so its list or error is never delivered.
     */
    public void cancelChildren() {
        awaitedParent = null;
        visitors.clear();
    }

    /**
     * Each call has its own results list and no awaited check, so overlapping searches each
     * deliver.
     */
    public void search(String keyWord) {
        final ArrayList<Five_Visitor> results = new ArrayList<>();
        if (NetworkUtils2.isNetworkAvailable(context)) {
            client.searchDepartments(keyWord, new DepartmentClient.DepartmentCallback() {

                @Override
                public void onSuccess(String result) {
                    // The same reply is parsed twice, for "depinfos" and then "userinfos", so
                    // departments come before users; a reply missing one key contributes only the
                    // other half.
                    results.addAll(parseDepartments(result));
                    results.addAll(parseEmployees(result));
                    callback.onVisitorsLoaded(results);
                }

                @Override
                public void onError(FileInfo error) {
                    callback.onError(error);
                }
            });
        }

    }

}
