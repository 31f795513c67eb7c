/*
 * Lists the layers of AppConfig.currentProject, one row per layer. Each row shows the same
 * thumbnail of resourceId and a label built from the str_layer string and position + 1. One row is
 * selected at a time. Selection goes through setSelectIndex, which checks canSelect and the
 * Callback before calling onSelect and redrawing. A tap on a row's image button sets the busy flag
 * and, for rows other than the selected one, reports the toggled enabled state through
 * onButtonClick. The next setSelectIndex call clears busy whether or not it selects anything.
 */
package com.prinetec.androidanimator.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.util.BitmapUtil;

public class CoverageListAdapter extends BaseAdapter {
    public interface Callback{
        void onSelect(int index);
        void onButtonClick(int index,boolean enabled);
        boolean canSelect(int index);
    };
    private int resourceId;
    private LayoutInflater inflater;
    private Context context;
    private boolean busy;
    /**
     * Starts at the first layer, so row 0 is drawn selected before any call to setSelectIndex.
     */
    private int selectedIndex=0;
    private Callback callback;
    public CoverageListAdapter(Dialog dialog,Callback callback,int resourceId){
        this.context=dialog.getContext();
        this.resourceId=resourceId;
        this.callback=callback;
        this.busy=false;
        this.inflater=dialog.getLayoutInflater();
        Log.i("info", "[CoveageListViewAdapter constructor]"
                + " mInflater:" + (this.inflater != null) + " visitor" + (this.callback != null));

    }
    /**
     * Converts the drawable to a bitmap and center-crops it to the default thumbnail size. The
     * width is read as a truncated pixel offset and the height as a rounded pixel size.
     */
    private Bitmap createThumbnail(int resource) {
        Drawable drawable = context.getResources().getDrawable(resource);

        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
        int width = context.getResources().getDimensionPixelOffset(R.dimen.thumnail_default_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.thumnail_default_height);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        return bitmap;
    }
    /**
     * A refused request still clears busy. After an image-button tap the first call is therefore
     * always refused, and the call after it is judged normally.
     */
    public void setSelectIndex(int index){
        Log.i("info", "[adapter setSelectIndex ] "+index+","+this.selectedIndex);
        if(!this.canSelect(index)){
            this.busy=false;
            return;
        }

        this.selectedIndex=index;
        this.busy=false;
        this.callback.onSelect(index);
        this.notifyDataSetChanged();
    }
    /**
     * True only for an index other than the current one, while no button tap is pending, and when
     * the Callback approves it.
     */
    public boolean canSelect(int index){
        return selectedIndex != index
                && !this.busy
                && this.callback.canSelect(index);

    }
       @Override
    public int getCount() {
        // One row per layer of the current project, so AppConfig.currentProject must be set before
        // the list is shown.
        return AppConfig.currentProject.layerCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.i("info", "[CoveageListViewAdapter getView] "
                + position);

        CoverageViewHolder holder;
        if (convertView == null) {
            holder = new CoverageViewHolder();
            convertView = inflater.inflate(R.layout.item_list_horizontal, null);
            Log.i("info", "[CoveageListViewAdapter getView]"
                    + " convertView:" + (convertView != null));

            holder.button = convertView.findViewById(R.id.img_list_item);
            holder.label= convertView.findViewById(R.id.text_list_item);

            // 将该v作为tag设置于view上
            convertView.setTag(holder);
            final CoverageViewHolder rowHolder = holder;
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row may have been bound to another layer since it was made.
                    int position = rowHolder.position;
                    // Set before the selected-row check, so even a tap on the selected row blocks
                    // the next setSelectIndex.
                    CoverageListAdapter.this.busy = true;
                    if (position != selectedIndex ) {
                        Log.i("info", "[adapter buttonClicked ] "+position+","+selectedIndex);
                        // The reported state is the opposite of the button's enabled flag. Only
                        // the "enabled" or "disabled" tag changes here; the flag itself does not.
                        boolean enabled=!view.isEnabled();
                        view.setTag(enabled?"enabled":"disabled");
                        CoverageListAdapter.this.callback.onButtonClick(position, enabled);

                    }

                }
            });

        } else {
            // 不为空，可以从converView对象中获取item view对象
            holder = (CoverageViewHolder) convertView.getTag();
        }
        // Updated on every bind, so the click listener created with the row always reads the layer
        // it currently shows.
        holder.position = position;
        if (position == selectedIndex ) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        holder.label.setText(context.getString(R.string.str_layer)+(position+1));
        // A fresh thumbnail bitmap is made for every row drawn and kept in the shared thumbnail
        // field.
        thumbnail=createThumbnail(this.resourceId);
        holder.button.setImageBitmap(thumbnail);
        // The tag records whether the Callback would allow selecting this layer at bind time.
        holder.button.setTag(callback.canSelect(position)?"enabled":"disabled");
        return convertView;

    }
    Bitmap thumbnail;
    private static class CoverageViewHolder {

        private int position;
        private TextView label;
        private ImageButton button;
    }

}
