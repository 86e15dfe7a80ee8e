/*
 * Builds an intro screen of two pages. It inflates the tutorial layout, fills a ViewPager through
 * IntroPagerAdapter with the welcome texts, and wires the next button and page changes. addPages
 * runs before bindViews so that the list is already full when the adapter is attached. closeView
 * is public and gets no click handler here. The fragmentId argument is not read.
 */
package com.tallezo.videochat.Helpers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.ui.IntroPagerAdapter;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

public class TutorialView {
    private Context context;
    private ViewPager viewPager;
    private TextView nextButton;
    private IntroPagerAdapter pagerAdapter;
    private View rootView;
    private ArrayList<String> pages = new ArrayList<>();
    /**
     * Fades from full to half opacity on each tap of next; its 250 ms duration is set in the
     * constructor.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1,0.5f);

    public TextView closeView;

    public TutorialView(Context context, LayoutInflater inflater, ViewGroup container, int fragmentId) {
        this.context = context;
        rootView = inflater.inflate(R.layout.tutorial_view, container, false);
        fadeAnimation.setDuration(250);
        addPages();
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.viewPagerTutorial);
        closeView = rootView.findViewById(R.id.textViewClose);
        nextButton = rootView.findViewById(R.id.textViewNext);

        pagerAdapter = new IntroPagerAdapter(context, pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer()
        {
            @Override
            public void transformPage(View page, float position)
            {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, position 1 is the last. There the next button hides and the
                // close label reads CLOSE; on earlier pages the button shows and the label reads
                // SKIP.
                if (position == pagerAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.GONE);
                    closeView.setText("CLOSE");
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    closeView.setText("SKIP");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(fadeAnimation);
                // On the last index (1 of 2), two broadcasts go out: a fragment change, then a
                // startup ad request. The setCurrentItem call below still runs, and ViewPager
                // clamps the out-of-range index to the last page.
                if (viewPager.getCurrentItem() >= pages.size() - 1) {
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    // The target fragment is named by HomeFragment's class name and is marked for
                    // replacement.
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                    intent.putExtra(IntentExtras.fragmentNameKey, HomeFragment.class.getName());
                    intent.putExtra(IntentExtras.shouldReplaceKey, true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    Intent showAdsIntent = new Intent(IntentExtras.showAdsAction);
                    showAdsIntent.putExtra(IntentExtras.whichAdKey, IntentExtras.startUpValue);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(showAdsIntent);
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem()+ 1, true);
            }
        });
    }

    private void addPages() {
        // Without a context the app name can't be read, so the welcome text leaves it out.
        if (context != null) {
            pages.add("Welcome to " + context.getResources().getString(R.string.app_name) + " Simulated Call. This game has been developed only for fun purpose's and has no intention to hurt the user feelings, and should be used only for fun.");
        } else {
            pages.add("Welcome to Simulated Call. This game has been developed only for fun purpose's and has no intention to hurt the user feelings, and should be used only for fun.");
        }
        pages.add("This is a offline game ! Don't worry about having the internet or not ! Make a simulated phone or video call and have fun with your friends!");
    }

    public View getRootView() {
        return rootView;
    }
}
