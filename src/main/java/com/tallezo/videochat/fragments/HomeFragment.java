/*
 * Drives the home screen: onCreateView inflates the layout and wires the click listeners, and
 * every action leaves through an Intent, either a LocalBroadcastManager broadcast or
 * startActivity. The context saved in onAttach is shared by all handlers and lifecycle callbacks.
 * The video call takes one of two paths: with CAMERA granted the button broadcasts at once,
 * otherwise the broadcast waits for onRequestPermissionsResult. onResume and onPause send opposite
 * banner-toggle values as the screen is shown and left.
 */
package com.tallezo.videochat.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallezo.videochat.AppConfig;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.WebView;
import com.virtualgirlfriendvideocalltextsimulator.R;

/**
 * Home screen. The three main buttons send fragment-change requests through LocalBroadcastManager, and the three
 * image buttons open the privacy page, the publisher search and this app's rating page.
 */
public class HomeFragment extends Fragment {
    /**
     * These view fields are filled in onCreateView by the two setup methods and stay null until
     * then.
     */
    private ImageView rateUsImage;
    private ImageView storeImage;
    private ImageView shareImage;
    private Button callButton;
    private Button videoCallButton;
    private Button chatButton;
    /**
     * Set only in onAttach; every broadcast, animation load and package-name lookup below reads
     * it.
     */
    private Context context;
    /**
     * One AlphaAnimation, built once in the constructor, is shared by all three main buttons.
     */
    private AlphaAnimation clickAnimation;

    public HomeFragment() {

        // Fades from full opacity (1f) down to 0.7f.
        clickAnimation = new AlphaAnimation(1f, 0.7f);
    }

    private void setUpPlaceholder() {


    }

    /**
     * The url and title are nested in a Bundle under the extra key "passing url", so WebView must
     * read them from that bundle and not from top-level extras. Nothing happens while context is
     * null, which holds until onAttach stores it. Any exception is printed and swallowed.
     */
    private void openWebPage(String url, String titleToShow){
        try {
            if(context!=null) {
                Intent i = new Intent(context, WebView.class);
                Bundle extras = new Bundle();
                extras.putString("urlToVisit", url);
                extras.putString("titleToShow", titleToShow);
                i.putExtra("passing url", extras);
                startActivity(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The view must contain the three image ids, since each listener is set without a null check
     * on the result of findViewById.
     */
    private void setupImageButtons(View view){
        rateUsImage = view.findViewById(R.id.imageViewRateUs);
        storeImage = view.findViewById(R.id.imageViewStore);
        shareImage = view.findViewById(R.id.imageViewShare);

        storeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image click loads a new animation from the resource instead of reusing
                // clickAnimation.
                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.button_click_animation);

                v.startAnimation(myAnim);
                // Goes through openWebPage, so the tap does nothing if context is still null.
                openWebPage(AppConfig.privacyPolicyUrl,"PRIVACY");
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.button_click_animation);

                v.startAnimation(myAnim);
                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse("market://search?q=pub:Example Publisher"));

                startActivity(i);
                }
        });
        
        rateUsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.button_click_animation);

                v.startAnimation(myAnim);

                String packageName =context.getPackageName();
                Uri uri = Uri.parse("market://details?id=" + packageName);

                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(myAppLinkToMarket);

            }
        });
    }


    /**
     * No arguments Bundle is set, since the fragment needs no input.
     */
    public static HomeFragment newInstance(){

        return new HomeFragment();

    }

    private void setupMainButtons(final View view){
        callButton = view.findViewById(R.id.buttonCall);
        videoCallButton = view.findViewById(R.id.buttonVideoCall);
        chatButton = view.findViewById(R.id.buttonChat);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                // The request carries the change method, the target class name and
                // shouldReplaceKey false; isVideo false marks an audio call and showAd true is
                // passed along.
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
                intent.putExtra("isVideo",false);
                intent.putExtra("showAd", true);
                intent.putExtra(IntentExtras.shouldReplaceKey, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });

        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                // A video call needs CAMERA. Without it, request code 1 goes to requestPermissions and the call is
                // sent later from onRequestPermissionsResult, so this code must match case 1 there.
                if(ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
                }
                else{
                    // Same payload as the call button except isVideo is true.
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                    intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
                    intent.putExtra("isVideo",true);
                    intent.putExtra("showAd", true);
                    intent.putExtra(IntentExtras.shouldReplaceKey, false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }


            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);

                // The chat request carries neither isVideo nor showAd.
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                intent.putExtra(IntentExtras.fragmentNameKey, ChatFragment.class.getName());
                intent.putExtra(IntentExtras.shouldReplaceKey, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery;
        // the setup calls then bind listeners on this inflated view.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setUpPlaceholder();
        setupImageButtons(view);
        setupMainButtons(view);



        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    // Shows the banner
    @Override
    public void onResume() {
        super.onResume();
        // Relies on the context stored in onAttach.
        Intent intent = new Intent(IntentExtras.toggleBannerAction);
        // onResume sends false and onPause sends true, so the value sent is the opposite of
        // whether this screen is in front.
        intent.putExtra(IntentExtras.toggleBannerKey,false );
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Hides the banner
    @Override
    public void onPause() {
        super.onPause();
        Intent intent = new Intent(IntentExtras.toggleBannerAction);
        intent.putExtra(IntentExtras.toggleBannerKey,true );
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                   String permissions[], int[] grantResults) {
        // Only request code 1, which comes from the video call button, is handled; any other code
        // falls through and does nothing.
        switch (requestCode) {
            case 1: {

                // The length checks come before indexing, so an empty result, such as a dismissed
                // request, sends nothing.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Open incoming fragment for video call
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                    intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
                    // Unlike the button's granted path, this request carries no "showAd" extra.
                    intent.putExtra("isVideo", true);
                    intent.putExtra(IntentExtras.shouldReplaceKey, false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return;
            }

        }
    }
}
