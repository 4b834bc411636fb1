/*
 * Shows a list of path strings in a RecyclerView. An entry naming an existing file renders as a
 * thumbnail tile; any other string renders as a category header label. The type comes from a
 * file-system check on each getItemViewType call, and isFile, isEmpty, getFileCount and select-all
 * all reuse that check. Selection is held as paths in mSelectedItems, separate from mItems, and
 * check marks show only while action mode is on. Taps, long presses and the "more" icon pass the
 * bound path to the registered listeners.
 */
package com.renberen.aiostatussaver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_FILE = 1;
    private static final int VIEW_TYPE_CATEGORY = 2;

    private final List<String> mItems = new ArrayList<>();
    private final List<String> mSelectedItems = new ArrayList<>();
    private final Context mContext;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private boolean isActionMode;

    public GalleryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A string that is not an existing file, such as a header label or a directory path,
        // becomes a category.
        return new File(getItem(position)).isFile() ? VIEW_TYPE_FILE : VIEW_TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Every view type except category gets the gallery tile layout.
        if (viewType != VIEW_TYPE_CATEGORY) {
            return new GalleryViewHolder(inflater.inflate(R.layout.item_gallery, parent, false));
        } else {
            return new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String path = getItem(position);
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
        if (holder instanceof CategoryViewHolder) {
            bindCategory((CategoryViewHolder) holder, path);
        } else {
            bindFile((GalleryViewHolder) holder, path);
        }
    }

    private void bindCategory(CategoryViewHolder holder, String path) {
        holder.category.setText(path);
    }

    @SuppressLint("CheckResult")
    private void bindFile(GalleryViewHolder holder, String path) {
        // Glide applies CenterCrop and then rounded corners, showing the loading drawable both
        // while loading and on failure.
        Glide.with(mContext)
                .load(path)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelSize(R.dimen.item_corners_radius))))
                .autoClone()
                .placeholder(Utils.getLoadingThumb(mContext))
                .error(Utils.getLoadingThumb(mContext))
                .into(holder.thumb);

        // The check mark needs both action mode and membership in the selection, so leaving action
        // mode hides the marks without clearing mSelectedItems.
        holder.groupCheck.setVisibility((isActionMode && mSelectedItems.contains(path)) ? View.VISIBLE : View.GONE);
        if (Utils.isVideo(path)) {
            holder.playThumb.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.VISIBLE);
            // The duration is read synchronously while binding; a failed read returns 0 and shows
            // "00:00".
            holder.duration.setText(Utils.formatTimeDuration(Utils.getMediaDuration(mContext, path)));
        } else {
            holder.playThumb.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the label's space in the tile layout.
            holder.duration.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(path);
            }
        });
        // Returns false when no long-click listener is set, so the event is not consumed.
        holder.itemView.setOnLongClickListener(v -> (mOnItemLongClickListener != null) && mOnItemLongClickListener.onItemLongClick(path));
        holder.more.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onMoreClick(holder.more, path);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public String getItem(int position) {
        return mItems.get(position);
    }

    /**
     * True both for an empty list and for a list holding only category entries.
     */
    public boolean isEmpty() {
        int size = getItemCount();
        if (size == 0) return true;

        for (int i = 0; i < size; i++) {
            if (isFile(i)) return false;
        }
        return true;
    }

    public boolean isCategory(int position) {
        return getItemViewType(position) == VIEW_TYPE_CATEGORY;
    }

    public boolean isFile(int position) {
        return getItemViewType(position) == VIEW_TYPE_FILE;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public int getFileCount() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (isFile(i)) count++;
        }
        return count;
    }

    /**
     * Returns the first index of an equal string, or -1 if absent.
     */
    public int positionOf(String path) {
        return mItems.indexOf(path);
    }

    public void updateCheckState(String path) {
        int position = positionOf(path);
        // Unknown paths are ignored. Otherwise membership is toggled and only that row is
        // refreshed.
        if (position == -1) return;
        if (mSelectedItems.contains(path)) mSelectedItems.remove(path);
        else mSelectedItems.add(path);
        notifyItemChanged(position);
    }

    public List<String> getSelectedItems() {
        // Returns the adapter's own list, so callers that modify it change the selection directly.
        return mSelectedItems;
    }

    public void updateSelectAll() {
        // If every file is already selected this clears the selection; otherwise it selects all
        // files.
        setSelectAll(!isAllItemsSelected());
    }

    public boolean isAllItemsSelected() {
        // Compares counts only: with 5 files and 5 selected paths this returns true.
        return mSelectedItems.size() >= getFileCount();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectAll(boolean state) {
        // Cleared first so a false state empties the selection. Category rows are never added.
        mSelectedItems.clear();

        if (state) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isFile(i)) mSelectedItems.add(getItem(i));
            }
        }

        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setActionMode(boolean actionMode) {
        isActionMode = actionMode;
        // A full refresh makes every visible tile re-check its mark against the new mode.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String path);

        void onMoreClick(View anchor, String path);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(String path);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView category;

        CategoryViewHolder(View view) {
            super(view);
            category = view.findViewById(R.id.tv_category);
        }
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final ImageView playThumb;
        private final ImageView more;
        private final TextView duration;
        private final View groupCheck;

        GalleryViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumbnail);
            playThumb = view.findViewById(R.id.iv_play_thumb);
            more = view.findViewById(R.id.iv_more);
            duration = view.findViewById(R.id.tv_duration);
            groupCheck = view.findViewById(R.id.group_check);
        }
    }
}
