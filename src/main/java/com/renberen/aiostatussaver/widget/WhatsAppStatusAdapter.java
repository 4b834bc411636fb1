package com.renberen.aiostatussaver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows status files as thumbnails, each with a download button.
 */
public class WhatsAppStatusAdapter extends RecyclerView.Adapter<WhatsAppStatusAdapter.StatusViewHolder> {
    private final List<String> mItems = new ArrayList<>();
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public WhatsAppStatusAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_whatsapp_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        String path = mItems.get(position);
        Glide.with(mContext)
                .load(path)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelSize(R.dimen.item_corners_radius))))
                .placeholder(Utils.getLoadingThumb(mContext))
                .error(Utils.getLoadingThumb(mContext))
                .into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(path);
        });
        holder.download.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onDownloadClick(path);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String path);

        void onDownloadClick(String path);
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final View download;

        StatusViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumbnail);
            download = view.findViewById(R.id.btn_download);
        }
    }
}
