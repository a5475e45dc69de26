/*
 * Fetches organization-tree entries from the server through HttpHelper and hands them as Visitor
 * lists to the VisitorListCallback given at construction. Each response body is JSON whose
 * userinfos and depinfos arrays are parsed with Gson into Employee and Department objects, which
 * are then wrapped as Visitor. Root departments and searches take one request each. loadSubItems
 * makes two requests in a row, users then subdepartments, and merges them into the shared results
 * list before a single onSuccess. Only the loadSubItems requests carry TAG, so cancelSubItems
 * leaves root loads and searches running.
 */
package com.lanmeto.anyshare.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.anyshare.global.requestbean.DepartmentGetRootsBean;
import com.lanmeto.anyshare.global.requestbean.DepartmentGetSubdepsBean;
import com.lanmeto.anyshare.global.requestbean.DepartmentGetSubusersBean;
import com.lanmeto.anyshare.global.requestbean.DepartmentSearchBean;
import com.lanmeto.anyshare.organization.bean.Department;
import com.lanmeto.anyshare.organization.bean.Employee;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorRepository {
    /**
     * Tags the loadSubItems requests, so that cancelSubItems can drop the one in flight.
     */
    private static final String TAG = "VisitorRepository";
    /**
     * Collects one loadSubItems chain: users first, then departments. It is cleared after
     * delivery and by cancelSubItems.
     */
    private ArrayList<Visitor> results = new ArrayList<>();
    private VisitorListCallback callback;

    public VisitorRepository(VisitorListCallback callback) {
        this.callback = callback;
    }

    /**
     * If the body is not JSON or has no userinfos key, the JSONException is swallowed and an empty
     * list is returned, so a malformed success reads as no users.
     */
    private ArrayList<Visitor> parseEmployees(String json) {
        ArrayList<Visitor> visitors = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            String temp = object.getString("userinfos");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Employee>>() {
            }.getType();
            ArrayList<Employee> employeeArrayList = gson.fromJson(temp, type);
            for (Employee employee : employeeArrayList) {
                visitors.add(new Visitor(employee));
            }
        } catch (JSONException e) {
        }
        return visitors;
    }

    /**
     * Works like parseEmployees but reads depinfos, so a body without that key yields an empty
     * list.
     */
    private ArrayList<Visitor> parseDepartments(String json) {
        ArrayList<Visitor> visitors = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            String temp = object.getString("depinfos");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Department>>() {
            }.getType();
            ArrayList<Department> departmentArrayList = gson.fromJson(temp, type);
            for (Department department : departmentArrayList) {
                visitors.add(new Visitor(department));
            }
        } catch (JSONException e) {
        }
        return visitors;
    }

    public void loadRootDepartments() {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new DepartmentGetRootsBean(), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            ArrayList<Visitor> visitors = parseDepartments(resource.data);
                            for (Visitor visitor : visitors) {
                                // Marks every root as an organization, which the list adapter
                                // shows with the organization icon.
                                visitor.visitor_isorg = true;
                            }
                            callback.onSuccess(visitors);
                        } else if (resource.status == Resource.Status.ERROR) {
                            callback.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * Any type other than getsubusers requests subdepartments. Starting with getsubusers fetches
     * users and then departments, while starting with any other type fetches departments alone.
     */
    public void loadSubItems(final Visitor visitor, final String type) {
        RequestBaseBean bean;
        if (TextUtils.equals("getsubusers", type))
            bean = new DepartmentGetSubusersBean(visitor.visitor_id);
        else
            bean = new DepartmentGetSubdepsBean(visitor.visitor_id);

        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .clientTag(TAG)
                .build()
                .postObject(bean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            if ("getsubusers".equals(type)) {
                                results.addAll(parseEmployees(resource.data));
                                // The second request reuses the same visitor, so for example 2
                                // users followed by 3 departments reach the callback as one list
                                // of 5.
                                loadSubItems(visitor, "getsubdeps");
                            } else {
                                results.addAll(parseDepartments(resource.data));
                                // The callback receives the results list itself, which is cleared
                                // as soon as the callback returns, so a callback that keeps the
                                // list must copy it first.
                                callback.onSuccess(results);
                                results.clear();
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            // A failure in either step drops whatever the first step collected, so
                            // the callback never sees a partial list.
                            results.clear();
                            callback.onError(resource.exception);
                        }
                    }
                });
    }

    /**
     * Cancels the loadSubItems chain in flight, so its list is never delivered.
     */
    public void cancelSubItems() {
        HttpHelper.cancel(TAG);
        results.clear();
    }

    public void searchVisitors(String query) {
        // A fresh list for each call keeps overlapping searches from mixing their results.
        final ArrayList<Visitor> visitors = new ArrayList<>();
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(new DepartmentSearchBean(query), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            // Both arrays come from the one response, with departments placed
                            // before users.
                            visitors.addAll(parseDepartments(resource.data));
                            visitors.addAll(parseEmployees(resource.data));
                            callback.onSuccess(visitors);
                        } else if (resource.status == Resource.Status.ERROR) {
                            callback.onError(resource.exception);
                        }
                    }
                });
    }
}
