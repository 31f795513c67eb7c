/*
 * Feeds a Gallery with every image the GalleryCallback reports, followed by one extra tile that
 * calls onAddClick when tapped. Image tiles are NumberImageViews showing the bitmap BitmapStorage
 * loads for the callback's path, numbered from 1. Each tile takes the callback's item height and a
 * width matching the screen's aspect ratio.
 */
package com.prinetec.androidanimator.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.ui.view.NumberImageView;

public class GalleryAdapter extends BaseAdapter {
    public interface GalleryCallback {
        void onAddClick();
        int getItemHeight();
        int getImageCount();
        String getImagePath(int position);
    }

    private GalleryCallback callback;
    private Context context;

    public GalleryAdapter(Context context, GalleryCallback callback) {
        this.callback=callback;
        this.context=context;
    }

    /**
     * With setNumber false the path is ignored and the add tile is built instead.
     */
    private ImageView createImage(String path,boolean setNumber) {
        // Fallback size used when reading the callback or screen size throws, for example on
        // integer division by a zero screen height.
        int itemHeight=60;
        int itemWidth=80;
        try{
            // The width keeps the screen's aspect ratio at the item height; for example, a 1080 by
            // 1920 screen with height 240 gives 1080*240/1920 = 135.
            itemWidth = AppConfig.getScreenWidth() * callback.getItemHeight() / AppConfig.getScreenHeight();
            itemHeight=callback.getItemHeight();
        }catch(Exception e){

        }

        // A zero on either side falls back to the screen width, so the tile is square when both
        // are zero.
        if(itemWidth == 0 ){
            itemWidth=AppConfig.getScreenWidth();
        }

        if(itemHeight==0 ){
            itemHeight=AppConfig.getScreenWidth();
        }

        Log.i("GalleryBitmapAdapter", "size:" + itemWidth + "," + itemHeight);

        Resources res=context.getResources();
        Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth, itemHeight);
        ImageView imageView;
        if(setNumber){
            NumberImageView image=new NumberImageView(context);
            imageView=image;
            float textSize = res.getDimension(R.dimen.number_text_size);
            Bitmap bitmap = BitmapStorage.getInstance().loadBitmap(path);
            // If no bitmap loads, the tile stays blank on its white background.
            if(bitmap!=null){
                image.setImageBitmap(bitmap);
            }
            image.setLayoutParams(params);
            image.setTextSize(textSize);
            image.setBackgroundColor(res.getColor(R.color.white));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = new ImageView(context);
            imageView.setImageDrawable(res.getDrawable(R.mipmap.add_white));
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(res.getColor(R.color.black_overlay));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    callback.onAddClick();
                }
            });
        }

        return imageView;
    }

    @Override
    public int getCount() {
        // One more than the image count, for the trailing add tile.
        return callback.getImageCount()+1;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        // A recycled view is returned as it is: only its number is updated below, and its bitmap
        // is not reloaded.
        if (convertView != null) {
            iv = (ImageView) convertView;
        } else if (position == callback.getImageCount()) {
            iv = createImage(null, false);
        } else {
            iv = createImage(callback.getImagePath(position), true);
        }

        // The add tile is a plain ImageView and gets no number.
        if(iv instanceof NumberImageView){
            ((NumberImageView)iv).setNumber(position + 1);
        }
        return iv;

    }

}
