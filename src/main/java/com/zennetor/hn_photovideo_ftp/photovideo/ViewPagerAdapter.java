/*
 * Pages full-size pictures for the entries of PhotoVideoAdapter's shared static list, using one
 * ImageView per index that updata builds ahead of time. instantiateItem decodes a file only when
 * the pager asks for its page, and destroyItem drops the picture, so only the pages the pager
 * keeps hold one. After the list changes, updata(true) brings images back in step with it.
 */
package com.zennetor.hn_photovideo_ftp.photovideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ImageView> images;

    public ViewPagerAdapter(Context context) {
        images = new ArrayList<>();
        this.context = context;
        updata(false);
    }

    @Override
    public int getCount() {
        // Equals the shared list's size, so a page index and a list index name the same entry.
        return PhotoVideoAdapter.photoVideoDataList.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's own view is removed, which may be one from before images was rebuilt, and
        // its full-size picture let go.
        container.removeView((View) object);
        ((ImageView) object).setImageDrawable(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bitmap bitmap = UIUtils.filetobitmap(AppData.Path_Photo_Video_Save + "/" +
                PhotoVideoAdapter.photoVideoDataList.get(position).name);
        // Both images and the list are read with the same position, so images must have been
        // rebuilt since the list last changed.
        images.get(position).setImageBitmap(bitmap);
        container.addView(images.get(position));
        return images.get(position);
    }

    /**
     * Rebuilds one ImageView per list entry; notifyChange is false in the constructor, where no
     * notification is needed yet.
     */
    public void updata(boolean notifyChange) {
        images.clear();
        for (int i = 0; i < PhotoVideoAdapter.photoVideoDataList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
            .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            images.add(imageView);
        }
        if (notifyChange)
            notifyDataSetChanged();
    }

}
