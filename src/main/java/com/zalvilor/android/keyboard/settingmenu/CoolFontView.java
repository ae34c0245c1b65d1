/*
 * Fills its recycler with every key from CoolFont in a two-column vertical staggered grid with
 * vertical dividers, using CoolFontAdapter. The setup runs once inflation has finished.
 */
package com.zalvilor.android.keyboard.settingmenu;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalvilor.android.keyboard.R;
import com.zalvilor.android.keyboard.font.CoolFont;
import com.zalvilor.android.keyboard.font.CoolFontKey;

import java.util.List;

public class CoolFontView extends LinearLayout {

    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;

    private CoolFontAdapter mAdapter;


    public CoolFontView(Context context) {
        super(context);
    }

    public CoolFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recv_cool_font);
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        // The recycler uses this staggered manager, not the grid manager stored in mLayoutManager.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        List<CoolFontKey> data = CoolFont.getInstance().getKeyList();
        mAdapter = new CoolFontAdapter(data);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called here because R.id.recv_cool_font can only be found after the children are
        // inflated.
        initView();
    }
}
