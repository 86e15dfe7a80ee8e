package com.tallezo.videochat.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;

import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

/**
 * Plays queued asset files one after another and, once the queue is empty, broadcasts an end
 * request that carries getId().
 */
public class AudioChatFragment extends Fragment {
    private Context context;
    private SimpleExoPlayer player;
    private String currentFile;
    private boolean wasPaused = false;
    private boolean noFilesToPlay = true;
    private boolean showAd = false;


    /**
     * Replaced by the "filesToPlay" argument in onCreate. The head is removed as each file starts, so
     * this only ever holds files not yet played.
     */
    private ArrayList<String> pendingFiles = new ArrayList<>();

    public AudioChatFragment() {
    }

    private void playFile(String file) {
        if (file == null) return;
        currentFile = file;

        if (player == null) {
            player = new SimpleExoPlayer.Builder(this.context).build();
            player.setPlayWhenReady(true);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == Player.STATE_ENDED) {
                        // The player already exists at this point, so playFile keeps it and only
                        // swaps the source for the next file.
                        if (pendingFiles.size() > 0) {
                            String nextFile = pendingFiles.get(0);
                            pendingFiles.remove(0);
                            playFile(nextFile);
                        } else {
                            // Only sent after the last queued file has finished.
                            Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                            intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                            intent.putExtra(IntentExtras.fragmentIdKey, AudioChatFragment.this.getId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            });

        }

        // A new factory and source are built on every call, including calls that reuse the
        // existing player.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "examplestudio.videoChat"));
        Uri uri = AssetMediaUri.resolveAssetUri(file, this.context);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
        player.prepare(source);
    }

    private void bindEndCallButton(View v) {
        ImageView button = v.findViewById(R.id.imageViewAudioChatEndCall);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noFilesToPlay is false once onCreateView has taken a first file. A press then skips to the
                // next queued file, such as the busy sound, and does nothing while the queue is
                // empty.
                if (noFilesToPlay) {
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    intent.putExtra(IntentExtras.fragmentIdKey, getId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    if (pendingFiles.size() > 0) {
                        String nextFile = pendingFiles.get(0);
                        pendingFiles.remove(0);
                        playFile(nextFile);
                    }
                }
            }
        });
    }

    /**
     * The queue is the call file followed by "busy_sound.mp3", so the busy sound plays before the
     * end broadcast.
     */
    public static AudioChatFragment newInstance(String completeFile, boolean showAds) {
        AudioChatFragment fragment = new AudioChatFragment();
        ArrayList<String> files = new ArrayList<>();
        files.add(completeFile);
        files.add("busy_sound.mp3");
        Bundle args = new Bundle();
        args.putStringArrayList("filesToPlay", files);
        args.putBoolean("showAd", showAds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // wasPaused is set in onPause, which also drops the player. currentFile is set as each file
        // starts, so this replays the file that was playing from its start.
        if (wasPaused) {
            playFile(currentFile);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the queue stays empty and showAd stays false.
        if (getArguments() != null) {
            // This is null if the key is absent. The get in onCreateView then throws and is caught there.
            pendingFiles = getArguments().getStringArrayList("filesToPlay");
            showAd = getArguments().getBoolean("showAd");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_chat, container, false);
        bindEndCallButton(v);

        String fileToPlay = null;
        // An empty queue throws here. The catch marks the call as having no files, and
        // playFile(null) returns before any player is built.
        try {
            fileToPlay = pendingFiles.get(0);
            this.currentFile = fileToPlay;
            pendingFiles.remove(0);
            this.noFilesToPlay = false;
        } catch (Exception e) {
            e.printStackTrace();
            noFilesToPlay = true;
        }

        playFile(fileToPlay);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            // The field is cleared so that a later playFile builds a new player.
            player.release();
            player = null;
        }

        // Any player is dropped first, then the ad request goes out with unityAndAdmobValue.
        if (showAd) {
            Intent showAdIntent = new Intent(IntentExtras.showAdsAction);
            showAdIntent.putExtra(IntentExtras.whichAdKey, IntentExtras.unityAndAdmobValue);
            LocalBroadcastManager.getInstance(context).sendBroadcast(showAdIntent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
