/*
 * Pages through pairs of an image resource and a caption. It inflates one pager_item view per
 * page, adds it to the container, and removes it when the pager drops that page.
 */
package com.veltaza.storysaver.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaza.storysaver.R;

public class ViewPagerAdapter extends PagerAdapter {

    private Activity mContext;
    private int[] cat_images;
    private String[] subtexts;

    public ViewPagerAdapter(Activity mainActivity, int[] intentListpager, String[] playstorySequence) {

        mContext = mainActivity;
        cat_images = intentListpager;
        subtexts = playstorySequence;

    }

    @Override
    public int getCount() {

        // The page count comes from the image array alone, so subtexts needs at least as many
        // entries or instantiateItem indexes past its end.
        return cat_images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated view itself is the page key returned by instantiateItem, so an identity
        // comparison is enough. The cast needs the pager_item root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        LayoutInflater inflater = LayoutInflater.from(mContext);

        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        ImageView img_itemline = itemView.findViewById(R.id.img_pager_item);
        Glide.with(mContext).load(cat_images[position]).into(img_itemline);
        TextView tv = itemView.findViewById(R.id.subtext_tv);

        tv.setText(subtexts[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((LinearLayout) object);

    }
}
