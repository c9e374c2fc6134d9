/*
 * Supplies the four pages of an intro slideshow for a ViewPager. Each page is inflated from one
 * shared layout, then the switch on the position picks which background and foreground drawables
 * Glide loads and which title and caption appear. The inflated view is added to the container and
 * also returned as the page key, so isViewFromObject can match pages by identity and destroyItem
 * can cast the key straight back to a view to remove it.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;

public class IntroPagerAdapter extends PagerAdapter {
    private static LayoutInflater inflater = null;
    Context context;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed page count; positions 0 to 3 each have a case in the switch in instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so reference equality
        // identifies the page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent so it is not attached yet; the addView at the end of this
        // method attaches it.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_slide_intro_1, null);
        ImageView imgBackground = itemView.findViewById(R.id.iv_background);
        ImageView imgIntro = itemView.findViewById(R.id.iv_intro);
        TextView tvHeader = (CustomTextView) itemView.findViewById(R.id.tv_title);
        TextView tvContent = (CustomTextView) itemView.findViewById(R.id.tv_content);

        switch (position) {
            case 0:
                Glide.with(context).load(R.drawable.bg1).into(imgBackground);
                Glide.with(context).load(R.drawable.img1).into(imgIntro);
                tvHeader.setText("Control Center");
                tvContent.setText("Swipe up from the bottom" + "\n" + "Easy to adjust your settings everywhere");
                break;
            case 1:
                Glide.with(context).load(R.drawable.bg2).into(imgBackground);
                Glide.with(context).load(R.drawable.img2).into(imgIntro);
                tvHeader.setText("Notification Center");
                tvContent.setText("Swipe down from the top" + "\n" + "Beautiful iOS 11 style has appeared on Android");
                break;
            case 2:
                Glide.with(context).load(R.drawable.bg3).into(imgBackground);
                Glide.with(context).load(R.drawable.img3).into(imgIntro);
                tvHeader.setText("Notification Widgets");
                // The trailing line of spaces gives this page a second caption line, like the
                // two-line text of the other three pages.
                tvContent.setText("Use and feel the new powerful notification system" + "\n                                      ");
                break;
            case 3:
                Glide.with(context).load(R.drawable.bg4).into(imgBackground);
                Glide.with(context).load(R.drawable.img4).into(imgIntro);
                tvHeader.setText("Lock Screen");
                tvContent.setText("Never miss any messages" + "\n" + "Easy to view notification from lock screen");
                break;
        }
        // The pager expects instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        View view = (View) object;
        container.removeView(view);
    }
}
