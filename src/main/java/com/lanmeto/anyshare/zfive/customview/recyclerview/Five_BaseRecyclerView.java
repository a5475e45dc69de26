package com.lanmeto.anyshare.zfive.customview.recyclerview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that applies a linear layout, the default animator and fixed size whenever an
 * adapter is set, and a list divider once.
 */
public class Five_BaseRecyclerView extends RecyclerView {

    /**
     * Kept from the constructor because setAdapter builds the layout manager and the divider with
     * it.
     */
    private Context context;
    private DividerItemDecoration divider;

    /**
     * set adapter
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        //Set default layoutManager
        setLayoutManager(new LinearLayoutManager(context));

        //set divider decoration
        if (divider == null) {
            divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
            addItemDecoration(divider);
        }

        // Set default animation
        setItemAnimator(new DefaultItemAnimator());

        //set hasFixedSize
        setHasFixedSize(true);
    }

    public Five_BaseRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public Five_BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public Five_BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
