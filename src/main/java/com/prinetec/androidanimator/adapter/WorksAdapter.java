/*
 * Shows saved works (Marker items) as cards in a RecyclerView and handles selection, playback and
 * bulk actions through the default EventBus. Each WorkViewHolder registers on the bus when bound
 * and unregisters when recycled. The adapter handles "state_changed", "state_clear",
 * "complete_work", "item_removed" and "output_items" while it is registered. In selection mode a
 * card tap toggles the work's id in selectedIds; otherwise it posts "play" with the work. A long
 * press outside selection mode posts "state_change". The id stored as a tag on each row's name
 * view links the row back to its work.
 */
package com.prinetec.androidanimator.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import oyz.com.base.core.Marker;
import oyz.com.base.core.NamedValue;

public class WorksAdapter extends RecyclerView.Adapter {
    /**
     * Ids of the works picked in selection mode; cleared by "state_clear" and after a bulk
     * removal.
     */
    private final Set<Integer> selectedIds;
    private final List<Marker> works = new ArrayList<>();
    /**
     * Set only by "state_changed" events; while false, card taps play the work and no check icons
     * show.
     */
    private boolean selectionMode=false;
    /**
     * Created on the first bind that loads a path, then shared by all holders.
     */
    private RequestListener<Drawable>  glideListener;

    public WorksAdapter(){
        this.selectedIds=new HashSet<>();
    }

    /**
     * Returns the live set, so callers see later changes and their own edits change this adapter's
     * selection.
     */
    public Set<Integer>getSelectedIds(){
        return this.selectedIds;
    }
    @Override
    public int getItemCount() {
        return works != null ? works.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWorkViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWorkViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unregisterHolder((BaseViewHolder) holder);
    }

    /**
     * Pairs with the registration in bindWorkViewHolder, so recycled holders stop receiving state
     * events.
     */
    public void unregisterHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        EventBus.getDefault().unregister(holder);
    }

    public BaseViewHolder createWorkViewHolder(ViewGroup parent, int viewType) {
        return new WorkViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_work, parent, false));
    }

    public void bindWorkViewHolder(BaseViewHolder holder, int position) {
        Marker work = works.get(position);
        holder.bind(work);
        // Registered after bind, so the holder's tag already names its new work when events
        // arrive.
        EventBus.getDefault().register(holder);
    }

    /**
     * Linear search returning the first work whose getId() equals taskId, or null.
     */
    public Marker findWorkByTaskId(Integer taskId){
        for(Marker work:this.works){
            if(work.getId().equals(taskId)){
                return work;
            }
        }
        return null;
    }

    /**
     * Like findWorkByTaskId but compares the id field; the card click uses it with the row's tag.
     */
    public Marker findWorkByKey(Integer id){
        for(Marker work:this.works){
            if(work.id.equals(id)){
                return work;
            }
        }
        return null;
    }

    /**
     * Reports the old rows as removed and each new one as inserted at its index instead of doing a
     * full refresh. Null or empty input leaves the list empty.
     */
    public void setWorks(List<Marker> items) {
        int removed = this.works.size();
        this.works.clear();
        notifyItemRangeRemoved(0, removed);
        if (items != null && items.size() > 0) {
            int i=0;
            for (Marker item : items) {
                this.works.add(item);
                notifyItemInserted(i);
                i++;
            }
        }
    }
    public class WorkViewHolder extends BaseViewHolder {
        private final ImageView preview;
        private final TextView nameText;
        private final TextView typeText;
        private final ImageView checkedIcon;
        private final View card;

        public WorkViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.img_preview);
            nameText = itemView.findViewById(R.id.txt_name);
            checkedIcon = itemView.findViewById(R.id.img_checked);
            typeText= itemView.findViewById(R.id.txt_type);
            checkedIcon.setVisibility(View.INVISIBLE);
            // The holder's context must be an Activity, because the screen width is read through
            // its window manager.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)this.itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            card=itemView.findViewById(R.id.card_view);

            ViewGroup.LayoutParams params = card.getLayoutParams();
            // Each card takes half the screen width; for example, 540 px on a 1080 px screen.
            params.width=width/2;
            // A height from 200 to just under 300 px, kept for works of unknown size; bindWork
            // replaces it when the work's width and height are positive.
            params.height =(int)(200+Math.random()*100);

            card.setLayoutParams(params);



            card.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(selectionMode){
                        // The tag is the work id set in bindWork; a row with no tag ignores the
                        // tap.
                        Integer id=(Integer)nameText.getTag();
                        if(id!=null){
                            if(selectedIds.contains(id)){
                                selectedIds.remove(id);
                            }else{
                                selectedIds.add(id);
                            }

                            updateCheckedIcon();
                        }

                    }else{
                        Integer id=(Integer)nameText.getTag();
                        Marker work=findWorkByKey(id);
                        if(work!=null){
                            // An id no longer in the list makes the tap do nothing.
                            EventBus.getDefault().post(new NamedValue.SimpleNamedValue<Marker>("play",work));
                        }
                    }
                }
            });

            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(!selectionMode){
                        EventBus.getDefault().post(new NamedValue.SimpleNamedValue<Object>("state_change",null));
                    }
                    // Returning false leaves the long press unconsumed, so the card's click
                    // handler also runs when the finger lifts.
                    return false;
                }
            });

        }

        private void updateCheckedIcon(){
            checkedIcon.setVisibility(selected(nameText.getTag()));
        }

        /**
         * Shows the check only while selection mode is on and the tag's id is in selectedIds.
         * Leaving the mode hides every check without clearing the set.
         */
        private int selected(Object tag){
            if(selectionMode) {
                if (selectedIds.contains(tag)){
                    return View.VISIBLE;
                }
            }

            return View.INVISIBLE;
        }

        /**
         * MAIN delivers on the UI thread, where changing view visibility must happen; both keys
         * just redraw this row's check.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void stateChanged(NamedValue.SimpleNamedValue<?> e) {
            if("state_changed".equals(e.key)){
                updateCheckedIcon();
            }else if("state_clear".equals(e.key)){
                updateCheckedIcon();
            }
        }

        @Override
        void bind(Object item) {
            bindWork((Marker) item);
        }

        /**
         * A blank getPath() falls back to decoding getTag() as a file path. Otherwise getPath() is
         * the Glide source.
         */
        void bindWork(Marker item) {
            if (item != null) {
                // Set first, so clicks and check redraws use this work's id even if the image load
                // below fails.
                this.nameText.setTag(item.getId());
                int width=0;
                int height=0;
                if(item.getPath()!=null && item.getPath().trim().length() > 0) {
                    if(item.getWidth().intValue()>0&&item.getHeight().intValue()>0) {
                        ViewGroup.LayoutParams params = card.getLayoutParams();

                        // The height keeps the work's aspect ratio at the card's width. For
                        // example, 1080 by 1920 on a 540 px card gives 1920*540/1080 = 960.
                        height = item.getHeight().intValue() * params.width / item.getWidth().intValue();

                        params.height=height;

                        card.setLayoutParams(params);

                        width=params.width;
                        height=params.height;
                    }
                    try {
                        // One listener serves every request. Returning false from both methods
                        // lets Glide show the result or placeholder as usual; a failure is only
                        // logged.
                        if(glideListener==null){
                            glideListener=new RequestListener() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                    Log.e("WorksAdapter","onLoadFailed",e);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            };
                        }
                        RequestBuilder<Drawable> builder = Glide.with(itemView.getContext()).load(item.getPath());
                        // The override is applied only when the work's own size set the card, so
                        // Glide decodes at the card's pixel size.
                        if(width>0&&height>0) {
                            builder.override(width,height);
                        }


                        builder

                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).centerCrop()

                                        .placeholder(R.drawable.loading))
                                .listener(glideListener)
                                .into(preview);

                    }catch(Exception e){
                        Log.e("worksAdapter","load image",e);
                    }
                } else {
                      preview.setImageBitmap(BitmapFactory.decodeFile(item.getTag()));
                }
                // The name must not be null. It is cut to maxNameLength characters plus "...".
                String name = item.getName();
                if (name.length() > AppConfig.maxNameLength) {
                    name = name.substring(0, AppConfig.maxNameLength) + "...";
                }

                this.nameText.setText(name);
                this.typeText.setText(item.getType());
                Resources resource=itemView.getContext().getResources();
                // Only "gif" and "mp4" restyle the badge; other types keep whatever style the row
                // had from an earlier binding.
                if("gif".equals(item.getType())) {
                    this.typeText.setBackground(resource.getDrawable(R.drawable.tab_bg));
                    this.typeText.setTextColor(resource.getColor(R.color.orange));
                }else if("mp4".equals(item.getType())){
                    this.typeText.setBackground(resource.getDrawable(R.drawable.tab_bg2));
                    this.typeText.setTextColor(resource.getColor(R.color.green));
                }

                // Redrawn on every bind because a recycled row may still show the check of its
                // previous work.
                updateCheckedIcon();

            }
        }
    }
    /**
     * Priority 1 orders this handler ahead of the holders' default-priority handlers, so
     * selectionMode and selectedIds change before rows redraw their checks. POSTING runs it on the
     * posting thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void stateChanged(NamedValue.SimpleNamedValue<?> e){
        if("state_changed".equals(e.key)){
            // The value must be an Integer: 1 turns selection mode on, and any other number turns
            // it off.
            this.selectionMode=(Integer)e.value==1;
        }else if("state_clear".equals(e.key)){
            // Clears the picks without leaving selection mode; rows then redraw with no checks.
            selectedIds.clear();
        }else if("complete_work".equals(e.key)){
            // Reloads the whole list from BitmapStorage and redraws; a null result keeps the
            // current list.
            List<Marker> works= BitmapStorage.getInstance().listItems();
            if(works!=null){
                synchronized (this){
                    this.works.clear();
                    this.works.addAll(works);
                }

                WorksAdapter.this.notifyDataSetChanged();
            }
        }else if("item_removed".equals(e.key)){
            if(selectedIds.size()==0){
                            // The event value must be the Context used for the toast; an empty
                            // selection only shows a hint.
                            Toast.makeText((Context)e.value, ((Context)e.value).getString(R.string.str_hint1), Toast.LENGTH_SHORT).show();

            }else{
                // Walking from the end keeps the indices of unvisited items valid while removing.
                // For example, with works A, B, C and A, C selected, index 2 removes C, index 1
                // keeps B and index 0 removes A, leaving B.
                for(int i = this.works.size()-1;i>=0;i--){
                    Marker work=this.works.get(i);
                    if(selectedIds.contains(work.getId())){
                        try{
                            // The work leaves the list before its file is touched, so a failure on
                            // the file still removes the row.
                            this.works.remove(i);
                            String path=work.getPath();
                            if(path!=null){
                                File file=new File(path);
                                if(file.exists()) {
                                    file.delete();
                                }
                            }

                        }catch(Exception ex){
                            Log.e("WorksAdapter","",ex);
                        }
                    }
                }

                // The removed ids are dropped so nothing stays selected after the removal.
                selectedIds.clear();

                WorksAdapter.this.notifyDataSetChanged();
            }
        }else if("output_items".equals(e.key)){
            if(selectedIds.size()==0){
                Toast.makeText((Context)e.value, ((Context)e.value).getString(R.string.str_hint1), Toast.LENGTH_SHORT).show();
            }else{
                for(int i = this.works.size()-1;i>=0;i--){
                    Marker work=this.works.get(i);
                    if(selectedIds.contains(work.getId())){
                        try{
                            String path=work.getPath();
                            if(path!=null){
                                File file=new File(path);
                                // Each selected work's file goes to BitmapStorage.importFile, in
                                // reverse list order; works without a path are skipped and the
                                // selection is kept.
                                BitmapStorage.getInstance().importFile(file);
                            }

                        }catch(Exception ex){
                            Log.e("WorksAdapter","",ex);
                        }
                    }
                }

                // The confirmation shows once after all selected works are handled, even if some
                // failed and were only logged.
                Toast.makeText((Context)e.value, R.string.str_hint3, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
