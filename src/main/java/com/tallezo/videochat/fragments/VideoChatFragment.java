package com.tallezo.videochat.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import b.j.a.a_2;

import c.a.a.a.f3;
import c.a.a.a.s2;
import c.a.a.a.u3.j0;
import c.a.a.a.x3.y;
import c.a.a.a.y3.m0;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

/**
 * Plays a queue of media files one after another. When playback ends with nothing left, it sends
 * an endValue request carrying its own z() id.
 */
public class VideoChatFragment extends Fragment  {

    private Context context;
    private f3 player;
    private ArrayList<String> pendingFiles = new ArrayList<>();
    private String currentFile;
    private boolean resumed = false;
    private PlayerView playerView;
    private boolean showAd = false;
    private boolean noFilesToPlay = true;

    /**
     * The queue is the given uri followed by "busy_sound.mp3". For example, newInstance("a.mp4",
     * true) plays a.mp4 and then busy_sound.mp3. The list is read back in f0.
     */
    public static VideoChatFragment newInstance(String uri, boolean showAd){

        VideoChatFragment f = new VideoChatFragment();

        ArrayList<String> pList = new ArrayList<String>();
        pList.add(uri);
        pList.add("busy_sound.mp3");

        Bundle b = new Bundle();
        b.putStringArrayList("filesToPlay", pList);
        b.putBoolean("showAd", showAd);

        f.m1(b);

        return f;

    }

    /**
     * A null name, as when the queue was empty in j0, is ignored. The player is built once and
     * kept until n0 or v0 sets it to null.
     */
    private void playFile(String fileUri) {

        if (fileUri == null) {
            return;
        }



        if (player == null) {
            player = new f3.b_2(context).a();
            player.h(true);

            player.J0(new s2.c_2() {
                @Override
                public void s(boolean playWhenReady, int playbackState) {

                    // 4: playback has ended
                    if (playbackState == 4) {


                        // Each end of playback takes and removes the head of the queue. Two queued
                        // files therefore give two ends before the close request.
                        if (pendingFiles.size() > 0) {
                            //start playing next file
                            String f = pendingFiles.get(0);
                            pendingFiles.remove(0);
                            playFile(f);
                        }
                        else{
                            //close this fragment
                            Intent i = new Intent(IntentExtras.fragmentChangeAction);
                            i.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                            i.putExtra(IntentExtras.fragmentIdKey, VideoChatFragment.this.z());
                            a_2.b(context).d(i);

                        }

                    }
                }
            });


            playerView.setPlayer(player);

        }

        // Produces DataSource instances through which media data is loaded.
        y dataSourceFactory = new y(this.context, m0.f0(this.context, "tallezo.videoChat"));

        // Names such as "busy_sound.mp3" are resolved through AssetMediaUri.
        Uri mp4VideoUri = AssetMediaUri.resolveAssetUri(fileUri, this.context);

        j0 videoSource =
                new j0.b_2(dataSourceFactory).a(mp4VideoUri);

        player.T0(videoSource);

    }

    private void setupEndCallButton(View view){
        ImageView endButton = (ImageView)view.findViewById(R.id.imageViewAudioChatEndCall);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment closes at once if nothing was queued or if files are still pending.
                // While the last file plays the queue is empty, so the button does nothing and the
                // end listener closes the fragment.
                if(noFilesToPlay){
                    Intent i = new Intent(IntentExtras.fragmentChangeAction);
                    i.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    i.putExtra(IntentExtras.fragmentIdKey, z());
                    a_2.b(context).d(i);
                }
                else if(pendingFiles.size() > 0){
                    Intent i = new Intent(IntentExtras.fragmentChangeAction);
                    i.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    i.putExtra(IntentExtras.fragmentIdKey, z());
                    a_2.b(context).d(i);
                }
            }
        });
    }

    @Override
    public void c0(Context context) {
        super.c0(context);
        this.context=context;
    }

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);

        if(q()!=null){
            // If the arguments lack "filesToPlay", pendingFiles becomes null, and the lookup in j0
            // then throws and is caught.
            pendingFiles = q().getStringArrayList("filesToPlay");
            showAd = q().getBoolean("showAd");
        }

    }

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_chat, container, false);

        setupEndCallButton(view);

        // The first file is moved into currentFile. An empty or null queue leaves filenameToPlay
        // null and sets noFilesToPlay.
        String filenameToPlay = null;
        try{
            filenameToPlay = pendingFiles.get(0);
            currentFile = filenameToPlay;
            pendingFiles.remove(0);
            noFilesToPlay = false;
        }
        catch(Exception e){
            e.printStackTrace();
            noFilesToPlay = true;
        }

        // Must be found before playFile, which attaches a newly built player to it.
        playerView = view.findViewById(R.id.player_view);
        playFile(filenameToPlay);

        return view;
    }

    @Override
    public void n0() {
        super.n0();
        if (player != null) {
            player.V0();
            player = null;
        }

        // The ad request goes out only when the arguments asked for it.
        if(showAd){
            Intent intent = new Intent(IntentExtras.showAdsAction);
            intent.putExtra(IntentExtras.whichAdKey, IntentExtras.unityAndAdmobValue);
            a_2.b(context).d(intent);
        }

    }

    // Plays the current file again once the player has been released
    @Override
    public void A0() {
        super.A0();
        // resumed is set only in v0, so the first A0 does not replay. currentFile holds only the
        // file taken in j0, so a replay restarts from it even if a later file was playing.
        if(resumed){
            playFile(currentFile);
        }

    }

    // Releases the player
    @Override
    public void v0() {
        super.v0();
        // Lets the next A0 rebuild the player and replay currentFile.
        resumed=true;
        if (player != null) {
            player.V0();
            player = null;
        }
    }
}
