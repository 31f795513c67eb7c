/*
 * Shows saved catches, each a Metadata with id, preview, name and date, in a RecyclerView. Rows
 * are filled by CatchViewHolder, which loads the preview through Glide and stores the item id as a
 * tag on the name view. Tapping a row passes that id to the CatchItemListener. Tapping its remove
 * button posts a "remove_catch_item" event on the default EventBus. removeCatchItem receives that
 * event only while this adapter is registered on the bus. It deletes the matching item and its
 * stored work, then posts "close_dialog" and "create_work" once the list is empty.
 */
package com.prinetec.androidanimator.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import oyz.com.base.core.Metadata;
import oyz.com.base.core.NamedValue;

public class CatchAdapter extends RecyclerView.Adapter {
    public interface CatchItemListener {
        void onItemClick(String name);
    }

    /**
     * Rows in display order; setItems replaces them and deleteCache shrinks them, and each is
     * followed by a full refresh.
     */
    private final List<Metadata> items = new ArrayList<>();
    /**
     * While null, row taps other than the remove button do nothing.
     */
    private CatchItemListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCatchViewHolder(parent, viewType);
    }

    /**
     * Removes only the first item whose id equals name and asks BitmapStorage to delete the work
     * stored under that name. A null name changes nothing and skips the refresh; a name with no
     * match still triggers notifyDataSetChanged.
     */
    public void deleteCache(String name) {
        if (name != null) {
            for (int i = 0; i < items.size(); i++) {
                if (!name.equals(items.get(i).id)) {
                    continue;
                }

                items.remove(i);
                BitmapStorage stroage = BitmapStorage.getInstance();
                Log.i("info", "[deleteCache] " + name);
                stroage.deleteWork(name);
                // Stopping here keeps the loop from reading on after remove has shifted the later
                // items down one place.
                break;
            }


            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCatchViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createCatchViewHolder(
            ViewGroup parent, int viewType) {
        return new CatchViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_work_catch, parent, false));
    }

    public void bindCatchViewHolder(BaseViewHolder holder, int position) {
        Metadata item = items.get(position);
        holder.bind(item);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not reach it; null or empty leaves no rows.
     */
    public void setItems(List<Metadata> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void setListener(CatchItemListener listener) {
        this.listener = listener;
    }

    /**
     * POSTING runs this on the posting thread, so a post from a row's remove button keeps the list
     * change and refresh on the UI thread. Events with any other key are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void removeCatchItem(NamedValue.SimpleNamedValue<String> e) {
        if ("remove_catch_item".equals(e.key)) {
            deleteCache(e.value);

            // The follow-up events fire whenever the list is empty after the delete, including
            // when the name matched nothing on an already empty list.
            if (items.size() == 0) {
                EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("close_dialog", null));
                EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("create_work", null));
            }
        }
    }

    /**
     * An inner class, so onClick can reach the adapter's listener.
     */
    public class CatchViewHolder extends BaseViewHolder implements android.view.View.OnClickListener {
        final ImageView preview;
        final TextView nameText;
        final TextView timeText;
        final Button removeButton;

        public CatchViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.img_preview);
            nameText = itemView.findViewById(R.id.txt_name);
            timeText = itemView.findViewById(R.id.txt_time);
            removeButton = itemView.findViewById(R.id.btn_remove);

            // One handler serves both the remove button and the whole row; onClick tells them
            // apart by the view it receives.
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(Object item) {
            bindItem((Metadata) item);
        }

        /**
         * Items with a null or blank preview have none, and Glide shows the placeholder for them.
         */
        void bindItem(Metadata item) {
            if (item != null) {
                String previewPath = item.preview == null || item.preview.trim().length() == 0 ? null : item.preview;

                RequestBuilder<Drawable> builder = Glide.with(preview.getContext()).load(previewPath);
                // The same dimension is used for both sides, so Glide loads a square image sized
                // to the item width.
                int size = itemView.getResources().getDimensionPixelOffset(R.dimen.catch_work_item_width);
                builder.override(size, size);

                builder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.bucket_gray))
                        .into(preview);

                // name must not be null here. Longer names are cut to
                // AppConfig.maxNameLength characters plus "...". For example, with a limit of 10,
                // "Spring walk video" becomes "Spring wal...".
                String name = item.name;
                if (name.length() > AppConfig.maxNameLength) {
                    name = name.substring(0, AppConfig.maxNameLength) + "...";
                }

                nameText.setText(name);

                timeText.setText(item.date);

                // onClick reads the item id back from this tag, so it must be set for every
                // shown row.
                nameText.setTag(item.id);
            }
        }


        @Override
        public void onClick(View view) {
            if (view == removeButton) {
                // The id comes from the tag bindItem set on nameText, so the event names the item
                // this row last showed.
                EventBus.getDefault().post(new NamedValue.SimpleNamedValue<String>("remove_catch_item", nameText.getTag().toString()));
            } else if (listener != null) {
                // A tap anywhere else on the row opens the item through the listener.
                listener.onItemClick(nameText.getTag().toString());
            }
        }
    }
}
