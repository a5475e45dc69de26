/*
 * Maps the activity_smscode layout to its binding class and answers lookups by layout id, view tag
 * and BR id. A layout id is first turned into a small local constant through LAYOUT_IDS. The root
 * view's tag must then equal "layout/activity_smscode_0" before ActivitySmscodeBindingImpl is
 * built. Layouts and ids it does not know are left to the mapper returned by collectDependencies.
 */
package com.lanmeto.login;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.lanmeto.login.databinding.ActivitySmscodeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Must stay positive, because SparseIntArray.get returns 0 for a missing key and getDataBinder
   * treats any value above 0 as a known layout.
   */
  private static final int LAYOUT_ACTIVITY_SMSCODE = 1;

  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(1);

  static {
    LAYOUT_IDS.put(R.layout.activity_smscode, LAYOUT_ACTIVITY_SMSCODE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unknown layoutId yields 0, so the method falls through and returns null.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY_SMSCODE: {
          // Only the exact tag is accepted. Any other non-null tag on a known layout throws
          // instead of returning null.
          if ("layout/activity_smscode_0".equals(tag)) {
            return new ActivitySmscodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_smscode is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Validates the first view's tag for a known layout and otherwise returns null in every case,
   * including a null or empty array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and a tag missing from InnerLayoutIdLookup both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  /**
   * Maps BR ids back to property names for convertBrIdToString. Ids 0 to 6 are filled, so any
   * other id returns null.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "password");
      sKeys.put(2, "smsinfo");
      sKeys.put(3, "sms");
      sKeys.put(4, "loginViewModel");
      sKeys.put(5, "vcode");
      sKeys.put(6, "account");
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets the base adapters mapper be consulted as well for layouts this class does not handle.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  /**
   * The reverse of the tag check in getDataBinder, turning the expected root tag into the layout
   * resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_smscode_0", R.layout.activity_smscode);
    }
  }
}
