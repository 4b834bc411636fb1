/*
 * Shows up to six apps, drawn at random from the full list, as RecyclerView rows with a name, a
 * Glide-loaded icon and a click callback. The constructor copies the input into moreAppsAll and
 * fills moreApps from a shuffle. shuffle() redraws that visible subset and refreshes the view.
 * While an icon loads, or if it fails, one of three gift drawables is shown, picked at random on
 * each bind.
 */
package com.renberen.firebase.moreapps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renberen.firebase.R;
import com.renberen.firebase.model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    /**
     * Full copy of the caller's list. It is shuffled in place on each draw and backs getMoreApps
     * and isEmpty, not the row count.
     */
    private final List<MoreApp> moreAppsAll = new ArrayList<>();
    private final List<MoreApp> moreApps = new ArrayList<>();
    private final Random random = new Random();
    private final OnItemClickListener onItemClickListener;

    public MoreAppsAdapter(List<MoreApp> moreApps,
                           OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.moreAppsAll.addAll(moreApps);
        trimMoreApps();
    }

    private void trimMoreApps() {
        Collections.shuffle(moreAppsAll);
        // addAll copies out of the subList view, so later shuffles of moreAppsAll leave the rows
        // alone. With 10 apps, the first 6 after shuffling are shown; with 4 apps, all 4 are.
        moreApps.addAll(moreAppsAll.size() <= 6 ? moreAppsAll : moreAppsAll.subList(0, 6));
    }

    public void shuffle() {
        // Cleared first because trimMoreApps only appends; without this, rows would pile up on
        // each shuffle.
        moreApps.clear();
        trimMoreApps();
        notifyDataSetChanged();
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreAppsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, int position) {
        MoreApp moreApp = moreApps.get(position);
        holder.name.setText(moreApp.getAppName());
        holder.itemView.setContentDescription(moreApp.getAppName());

        // nextInt(3) + 1 gives 1 to 3, so rows only ever use the first three gift drawables,
        // whatever style the dialog chose.
        int giftDrawable = holder.itemView.getResources().getIdentifier(
                "ma_gift_" + (random.nextInt(3) + 1), "drawable", holder.itemView.getContext().getPackageName());

        Glide.with(holder.itemView)
                .load(moreApp.getIconUrl())
                .centerCrop()
                .error(giftDrawable)
                .placeholder(giftDrawable)
                .into(holder.icon);

        // The listener is set on every bind, so a recycled view reports the app it now shows.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(moreApp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }

    public List<MoreApp> getMoreApps() {
        return moreAppsAll;
    }

    public interface OnItemClickListener {
        void onItemClick(MoreApp moreApp);
    }

    static class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        MoreAppsViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ma_app_icon);
            name = itemView.findViewById(R.id.ma_app_name);
        }
    }

    public boolean isEmpty() {
        return moreAppsAll.isEmpty();
    }
}
