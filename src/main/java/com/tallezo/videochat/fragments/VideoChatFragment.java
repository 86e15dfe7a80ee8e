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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

/**
 * Plays a queue of media files one after another. When playback ends with nothing left, it sends
 * an endValue request carrying its own getId().
 */
public class VideoChatFragment extends Fragment  {

    private Context context;
    private SimpleExoPlayer player;
    private ArrayList<String> pendingFiles = new ArrayList<>();
    private String currentFile;
    private boolean wasPaused = false;
    private PlayerView playerView;
    private boolean showAd = false;
    private boolean noFilesToPlay = true;

    /**
     * The queue is the given uri followed by "busy_sound.mp3". For example, newInstance("a.mp4",
     * true) plays a.mp4 and then busy_sound.mp3. The list is read back in onCreate.
     */
    public static VideoChatFragment newInstance(String uri, boolean showAd){

        VideoChatFragment f = new VideoChatFragment();

        ArrayList<String> pList = new ArrayList<String>();
        pList.add(uri);
        pList.add("busy_sound.mp3");

        Bundle b = new Bundle();
        b.putStringArrayList("filesToPlay", pList);
        b.putBoolean("showAd", showAd);

        f.setArguments(b);

        return f;

    }

    /**
     * A null name, as when the queue was empty in onCreateView, is ignored. The player is built once and
     * kept until onDestroy or onPause sets it to null.
     */
    private void playFile(String fileUri) {

        if (fileUri == null) {
            return;
        }
        currentFile = fileUri;



        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.setPlayWhenReady(true);

            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == Player.STATE_ENDED) {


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
                            i.putExtra(IntentExtras.fragmentIdKey, VideoChatFragment.this.getId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                        }

                    }
                }
            });


            playerView.setPlayer(player);

        }

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "tallezo.videoChat"));

        // Names such as "busy_sound.mp3" are resolved through AssetMediaUri.
        Uri mp4VideoUri = AssetMediaUri.resolveAssetUri(fileUri, this.context);

        ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));

        player.prepare(videoSource);

    }

    private void setupEndCallButton(View view){
        ImageView endButton = view.findViewById(R.id.imageViewAudioChatEndCall);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment closes at once if nothing was queued or if files are still pending.
                // While the last file plays the queue is empty, so the button does nothing and the
                // end listener closes the fragment.
                if(noFilesToPlay){
                    Intent i = new Intent(IntentExtras.fragmentChangeAction);
                    i.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    i.putExtra(IntentExtras.fragmentIdKey, getId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
                else if(pendingFiles.size() > 0){
                    Intent i = new Intent(IntentExtras.fragmentChangeAction);
                    i.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    i.putExtra(IntentExtras.fragmentIdKey, getId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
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

        if(getArguments()!=null){
            // If the arguments lack "filesToPlay", pendingFiles becomes null, and the lookup in onCreateView
            // then throws and is caught.
            pendingFiles = getArguments().getStringArrayList("filesToPlay");
            showAd = getArguments().getBoolean("showAd");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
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
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }

        // The ad request goes out only when the arguments asked for it.
        if(showAd){
            Intent intent = new Intent(IntentExtras.showAdsAction);
            intent.putExtra(IntentExtras.whichAdKey, IntentExtras.unityAndAdmobValue);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    // Plays the current file again once the player has been released
    @Override
    public void onResume() {
        super.onResume();
        // wasPaused is set only in onPause, so the first onResume does not replay. currentFile is set as each
        // file starts, so a replay restarts the file that was playing.
        if(wasPaused){
            playFile(currentFile);
        }

    }

    // Releases the player
    @Override
    public void onPause() {
        super.onPause();
        // Lets the next onResume rebuild the player and replay currentFile.
        wasPaused=true;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
