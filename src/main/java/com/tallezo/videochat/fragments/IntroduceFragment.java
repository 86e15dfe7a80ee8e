/*
 * Shows a tutorial view inside the layout and, when its close view is tapped, broadcasts a request
 * to replace this fragment with HomeFragment and then a request for the startup ad. The context
 * stored in onAttach is used both to build TutorialView and to send the two broadcasts.
 */
package com.tallezo.videochat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.Helpers.TutorialView;
import com.virtualgirlfriendvideocalltextsimulator.R;

public class IntroduceFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so setupTutorial can pass it on.
     */
    private Context context;
    private TutorialView tutorialView;
    private RelativeLayout tutorialParent;

    private void setupTutorial(View view){

        tutorialParent = view.findViewById(R.id.relativeLayoutTutorialParent);

        // TutorialView receives the root of tutorialParent's hierarchy cast to ViewGroup, and this
        // fragment's own id from getId().
        tutorialView = new TutorialView(context, getLayoutInflater(),(ViewGroup)tutorialParent.getRootView(),getId());

        // The tutorial's root view becomes a child of tutorialParent.
        tutorialParent.addView(tutorialView.getRootView());


        // closeView is read after the constructor returns, so the listener is bound to the view
        // TutorialView built.
        tutorialView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //replace this fragment by home
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                intent.putExtra(IntentExtras.fragmentNameKey, HomeFragment.class.getName());
                // shouldReplaceKey is true here, while HomeFragment's requests pass false.
                intent.putExtra(IntentExtras.shouldReplaceKey, true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                //Show ads
                Intent showAdsIntent = new Intent(IntentExtras.showAdsAction);
                // Requests the ad chosen by startUpValue, sent after the home request.
                showAdsIntent.putExtra(IntentExtras.whichAdKey,IntentExtras.startUpValue );
                LocalBroadcastManager.getInstance(context).sendBroadcast(showAdsIntent);

            }
        });
    }



    /**
     * No arguments are set, since the fragment needs no input.
     */
    public static IntroduceFragment newInstance(){

        return new IntroduceFragment();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain relativeLayoutTutorialParent, because setupTutorial adds a view
        // to it without a null check.
        View view = inflater.inflate(R.layout.fragment_introduce, container, false);
        setupTutorial(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
