/*
 * Maps the item_message_adapter layout to its binding class and answers lookups between layout
 * tags, layout resource ids and variable names. getDataBinder turns the resource id into a local
 * constant through layoutIds, checks the root view's tag and constructs
 * ItemMessageAdapterBindingImpl. getLayoutId and convertBrIdToString read the two nested lookup
 * tables.
 */
package com.lanmeto.personal;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.lanmeto.personal.databinding.ItemMessageAdapterBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMMESSAGEADAPTER = 1;

  /**
   * Unknown resource ids read back as 0, so local constants start at 1 and 0 keeps meaning "not a
   * layout of this mapper".
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.item_message_adapter, LAYOUT_ITEMMESSAGEADAPTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMMESSAGEADAPTER: {
          // Only the tag "layout/item_message_adapter_0" is accepted; any other non-null tag fails
          // with IllegalArgumentException instead of returning null.
          if("layout/item_message_adapter_0".equals(tag)) {
            return new ItemMessageAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_adapter is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id that layoutIds does not contain.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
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
    if (tag == null) {
      return 0;
    }
    // A null tag or an unknown tag both give 0, the same "no layout" value that layoutIds uses.
    Integer tmpVal = LayoutTagLookup.layoutTags.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 3 resolve to names; any other id returns null from the SparseArray.
    return ViewIdNameLookup.idNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper so that the caller also consults it alongside this one.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class ViewIdNameLookup {
    static final SparseArray<String> idNames = new SparseArray<String>(5);
    static {
      idNames.put(0, "_all");
      idNames.put(1, "mUtils");
      idNames.put(2, "messageInfo");
      idNames.put(3, "fileIcon");
    }
  }

  private static class LayoutTagLookup {
    static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(1);

    static {
      layoutTags.put("layout/item_message_adapter_0", R.layout.item_message_adapter);
    }
  }
}
