/*
 * Shows a list of drawable resource ids as pages in a RecyclerView. Each bind decodes its resource
 * with BitmapUtil.decodeSampledResource, sampled to the RecyclerView's measured size at that
 * moment. Pages are therefore meant to be bound only after the list has been measured. setResIds
 * replaces the ids and refreshes every page.
 */
package com.prinetec.androidanimator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends RecyclerView.Adapter {
    private final List<Integer> resIds;
    private final RecyclerView recyclerView;
    private final Context context;
    private final int width;

    public ImagePagerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.resIds = new ArrayList<>();
        this.recyclerView = recyclerView;

        // Holds the measured width at construction time, which is zero if the view has not been
        // measured yet.
        this.width = this.recyclerView.getMeasuredWidth();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return resIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    public ImageViewHolder createImageViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_pager_simple_image, parent, false);
        return new ImageViewHolder(v);
    }

    public void bindImageViewHolder(ImageViewHolder holder, int position) {
        // The size is read again on every bind, so pages bound after a layout change use the new
        // size.
        int height = recyclerView.getMeasuredHeight();
        int width = recyclerView.getMeasuredWidth();
        // A new bitmap is decoded each time a page is bound; nothing is cached between binds.
        Bitmap bitmap = BitmapUtil.decodeSampledResource(context.getResources(), resIds.get(position), width, height);
        holder.image.setImageBitmap(bitmap);
    }

    /**
     * Copies the ids into the adapter's own list; null or empty leaves no pages.
     */
    public void setResIds(List<Integer> resIds) {
        this.resIds.clear();
        if (resIds != null && resIds.size() > 0) {
            this.resIds.addAll(resIds);
        }

        notifyDataSetChanged();
    }
}
