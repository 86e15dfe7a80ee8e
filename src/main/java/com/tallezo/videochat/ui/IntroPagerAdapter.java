/*
 * Supplies ViewPager pages that each show one string from the list given at construction. A fresh
 * page view is inflated for each position and removed again on destroy. The page view itself is
 * the key object, and isViewFromObject compares it by identity.
 */
package com.tallezo.videochat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

public class IntroPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private Context context;
    private TextView descView;
    private ArrayList<String> pages;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so its size at the time getCount is called gives the page
     * count.
     */
    public IntroPagerAdapter(Context context, ArrayList<String> pages) {
        this.context = context;
        this.pages = pages;
    }

    private void bindDescription(View rootView) {
        descView = rootView.findViewById(R.id.textViewDesc);
    }

    private void setDescription(int position) {
        descView.setText(pages.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.introduce_view_page,container,false);
        // descView points only at the most recently inflated page, so it must be bound before
        // setDescription fills it.
        bindDescription(rootView);
        setDescription(position);
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
