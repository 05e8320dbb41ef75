/*
 * Draws a copy of the current group's header pinned at the top of an expandable list and pushes it
 * upward as the next group's row scrolls in. The list registers itself as its own scroll listener.
 * Every scroll and every layout pass reach updateHeader, which finds the group of the first
 * visible row, has the adapter bind that group into the pinned view, and places it. onMeasure
 * stores the header's size for that placement. dispatchDraw paints the header over the rows only
 * while pinnedVisible is set, and a tap on it expands or collapses the current group.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.ViewUtils;

/**
 * 分组的item悬停
 * 
 */
public class PinnedExpListView extends ExpandableListView implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The header is never added as a child; this list measures, lays out and draws it itself.
     */
    private View pinnedHeader;
    /**
     * Width and height come from the last onMeasure and are used as the header's layout size in
     * updateHeader.
     */
    private int headerWidth;
    private int headerHeight;
    /**
     * pinned header是否可见的标记
     */
    private boolean pinnedVisible;
    /**
     * This stays null until setAdapter runs, and updateHeader returns early while it is null.
     */
    private PinnedExpListAdapter adapter;
    
    /**
     * Group of the first visible row as of the last updateHeader; the click handler and
     * getCurrentGroup read it.
     */
    private int currentGroup;

    public PinnedExpListView(Context context) {
        super(context);
    }

    public PinnedExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param adapter 必须继承于{@link PinnedExpListAdapter}
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
    	super.setAdapter(adapter);
        if(!(adapter instanceof PinnedExpListAdapter)) {
        	throw new IllegalArgumentException("The class of adapter should be PinnedExpListAdapter");
        }
        // Only a PinnedExpListAdapter reaches this line, so updateHeader can call bindGroupView on
        // it.
        this.adapter = (PinnedExpListAdapter) adapter;
    }

    /**
     * 设置制定位置的悬停info。
     * 该方法会调用{@link #setOnScrollListener(OnScrollListener)}，
     * 之后再设置滚动监听会将其覆盖。
     */
    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            // 设置ListView渐变边缘效果的长度
            setFadingEdgeLength(0);
            // 注册pinned header的点击事件
            pinnedHeader.setOnClickListener(this);
        }
        // The listener is set even for a null header; updateHeader then returns at once.
        setOnScrollListener(this);
        // A new layout pass lets onMeasure size the new header and onLayout place it.
        requestLayout();
    }

    public void refreshHeader() {
        updateHeader(getFirstVisiblePosition());
    }

    @Override
    public void onClick(View v) {
    	// expandGroup returns false when the group is already expanded, so each tap toggles the
    	// group.
    	if(!expandGroup(currentGroup, true)) {
    		collapseGroup(currentGroup);
    	}
    }

    /**
     * 布局pinned header
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
        	refreshHeader();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header is measured with the list's own specs, so its width follows the list's.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    /**
     * Sets the header offset according to the current view state.
     * 
     * @param firstVisibleItem 第一个可见的Group或child的位置。
     */
    private void updateHeader(int firstVisibleItem) {
        if (pinnedHeader == null || adapter == null) {
            return;
        }
        // 先查找当前item位置拥有的packedPositionChild值
        long packedPositionChild = getExpandableListPosition(firstVisibleItem);
        // 根据packedPositionChild值得出packedPositionGroup的值
        currentGroup = getPackedPositionGroup(packedPositionChild);
        
        // 获取下一组的PackedPosition值
        long nextPos = getPackedPositionForGroup(currentGroup + 1);
        // 查找下一组的位置
        int nextPosition = getFlatListPosition(nextPos);

        // The group lookups above have already run, so currentGroup is updated even when the
        // header ends up hidden for an empty adapter or a first position of -1.
        if (adapter.getGroupCount() == 0 || firstVisibleItem < 0) {
            pinnedVisible = false;
            return;
        }

        // 如果下一组的位置存在，跟上面的条件组成的结果，来确定Y偏移位置
        int headerTopPosY = 0;
        // The header is only pushed when the first visible row is the last row before the next
        // group. With a header 40px high and that row's bottom at 25, headerTopPosY becomes -15
        // and the header sits 15px above the top. With the bottom at 60 it would be 20, and that
        // is clamped to 0.
        if (nextPosition != -1 && firstVisibleItem == nextPosition - 1) {
            View firstVisibleView = getChildAt(0);
            if (firstVisibleView != null) {
                headerTopPosY = firstVisibleView.getBottom() - pinnedHeader.getHeight();
                if (headerTopPosY >= 0) {
                    headerTopPosY = 0;
                }
            }
        }
        // 设置正在使用现实pinned header的状态
        pinnedVisible = true;

        // 设置标头View对象
        adapter.bindGroupView(pinnedHeader, currentGroup);
        ViewUtils.refresh(pinnedHeader);
        // The offset is also kept as an Integer in a view tag, so other code can read where the
        // header sits.
        pinnedHeader.setTag(R.id.pinnedexplistview_pinned_header_tag, Integer.valueOf(headerTopPosY));
        // 旧的Y位置，与新Y位置不等，进行偏移
        if (pinnedHeader.getTop() != headerTopPosY) {
            // The header is re-laid out only when its top moved, using the size stored by
            // onMeasure.
            pinnedHeader.layout(0, headerTopPosY, headerWidth, headerHeight + headerTopPosY);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 绘制Pinned Headerview
        if (pinnedVisible) {
            // The header is drawn after super.dispatchDraw, so it covers the list rows under it.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    public int getCurrentGroup() {
    	return currentGroup;
    }
    
    /**
     * 该适配器与可展开子项的适配器相同，只是标题视图的提供是在子项的同时完成。
     */
    public static abstract class PinnedExpListAdapter<T extends View> extends BaseExpandableListAdapter {
        /**
         * 绑定指定位置Group的数据，调用者负责更新视图的内容。同时包括可见性、清洁状态。
         */
        protected abstract void bindGroupView(T groupView, int groupPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader(firstVisibleItem);
    }
}
