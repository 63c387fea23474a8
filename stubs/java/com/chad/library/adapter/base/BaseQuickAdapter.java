package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by a registry): a RecyclerView adapter
 * over a list, with one header and one footer container, an empty view, item and child click
 * listeners, a span lookup, and expand/collapse that insert and remove sub-items in the very list
 * it was given. Positions handed to listeners leave the header out.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private SpanSizeLookup mSpanSizeLookup;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showEmpty() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) {
            return EMPTY_VIEW;
        }
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        int adjPosition = position - getHeaderLayoutCount();
        return adjPosition < mData.size() ? getDefItemViewType(adjPosition) : FOOTER_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    private boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        if (isFixedViewType(viewType)) {
            view = viewType == HEADER_VIEW ? mHeaderLayout : viewType == FOOTER_VIEW ? mFooterLayout : mEmptyLayout;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else {
            view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
        }
        K holder = createBaseViewHolder(view);
        holder.adapter = this;
        if (!isFixedViewType(viewType)) {
            view.setOnClickListener(v -> {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (mOnItemClickListener != null && position >= 0) {
                    mOnItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (!isFixedViewType(holder.getItemViewType())) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** In a grid, fixed views span the whole row; data rows ask the lookup set at any time. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFixedViewType(getItemViewType(position))) {
                        return gridManager.getSpanCount();
                    }
                    return mSpanSizeLookup == null ? 1
                            : mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                }
            });
        }
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public void setEmptyView(int layoutResId) {
        View view = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutResId, mRecyclerView, false);
        setEmptyView(view);
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        mHeaderLayout = addFixedView(mHeaderLayout, header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooterLayout = addFixedView(mFooterLayout, footer);
        notifyDataSetChanged();
    }

    private static LinearLayout addFixedView(LinearLayout layout, View view) {
        if (layout == null) {
            layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(view);
        return layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    @SuppressWarnings("unchecked")
    private IExpandable<T> getExpandableItem(int position) {
        T item = getItem(position);
        return item instanceof IExpandable ? (IExpandable<T>) item : null;
    }

    /** Inserts the sub-items (and those of expanded sub-items) right after the row; returns how many. */
    public int expand(int position, boolean animate) {
        position -= getHeaderLayoutCount();
        IExpandable<T> expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        int count = 0;
        if (!expandable.isExpanded()) {
            expandable.setExpanded(true);
            count = insertSubItems(position, expandable);
        }
        notifyChange(position + getHeaderLayoutCount(), count, animate, true);
        return count;
    }

    private int insertSubItems(int position, IExpandable<T> expandable) {
        List<T> subItems = expandable.getSubItems();
        if (subItems == null || subItems.isEmpty()) {
            return 0;
        }
        mData.addAll(position + 1, subItems);
        int count = subItems.size();
        for (int i = subItems.size() - 1; i >= 0; i--) {
            IExpandable<T> sub = getExpandableItem(position + 1 + i);
            if (sub != null && sub.isExpanded()) {
                count += insertSubItems(position + 1 + i, sub);
            }
        }
        return count;
    }

    /** Removes the row's sub-items (recursively) from the list; returns how many. */
    public int collapse(int position, boolean animate) {
        position -= getHeaderLayoutCount();
        IExpandable<T> expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        int count = removeSubItems(expandable);
        expandable.setExpanded(false);
        notifyChange(position + getHeaderLayoutCount(), count, animate, false);
        return count;
    }

    @SuppressWarnings("unchecked")
    private int removeSubItems(IExpandable<T> expandable) {
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        if (!expandable.isExpanded() || subItems == null) {
            return 0;
        }
        for (int i = subItems.size() - 1; i >= 0; i--) {
            T sub = subItems.get(i);
            int pos = mData.indexOf(sub);
            if (pos < 0) {
                continue;
            }
            if (sub instanceof IExpandable) {
                count += removeSubItems((IExpandable<T>) sub);
            }
            mData.remove(sub);
            count++;
        }
        return count;
    }

    private void notifyChange(int parentPos, int count, boolean animate, boolean inserted) {
        if (!animate) {
            notifyDataSetChanged();
            return;
        }
        notifyItemChanged(parentPos);
        if (inserted) {
            notifyItemRangeInserted(parentPos + 1, count);
        } else {
            notifyItemRangeRemoved(parentPos + 1, count);
        }
    }

    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            IExpandable<T> expandable = getExpandableItem(i);
            if (expandable != null && !expandable.isExpanded()) {
                expandable.setExpanded(true);
                insertSubItems(i, expandable);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }
}
