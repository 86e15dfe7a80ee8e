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
import c.a.a.a.y3.m0;

import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

/**
 * Plays queued asset files one after another and, once the queue is empty, broadcasts an end
 * request that carries z().
 */
public class AudioChatFragment extends Fragment {
    private Context context;
    private f3 player;
    private String currentFile;
    private boolean wasPaused = false;
    private boolean isLastFile = true;
    private boolean showAd = false;


    /**
     * Replaced by the "filesToPlay" argument in f0. The head is removed as each file starts, so
     * this only ever holds files not yet played.
     */
    private ArrayList<String> pendingFiles = new ArrayList<>();

    public AudioChatFragment() {
    }

    private void playFile(String file) {
        if (file == null) return;

        if (player == null) {
            player = new f3.b_2(this.context).a();
            player.h(true);
            player.J0(new s2.c_2() {
                @Override
                public void s(boolean isPlaying, int state) {
                    // 4: playback finished
                    if (state == 4) {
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
                            intent.putExtra(IntentExtras.fragmentIdKey, AudioChatFragment.this.z());
                            a_2.b(context).d(intent);
                        }
                    }
                }
            });

        }

        // A new factory and source are built on every call, including calls that reuse the
        // existing player.
        c.a.a.a.x3.y factory = new c.a.a.a.x3.y(this.context, m0.f0(this.context, "examplestudio.videoChat"));
        Uri uri = AssetMediaUri.resolveAssetUri(file, this.context);
        j0 source = new j0.b_2(factory).a(uri);
        player.T0(source);
    }

    private void bindEndCallButton(View v) {
        ImageView button = v.findViewById(R.id.imageViewAudioChatEndCall);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLastFile is false once j0 has taken a first file. A press then skips to the
                // next queued file, such as the busy sound, and does nothing while the queue is
                // empty.
                if (isLastFile) {
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                    intent.putExtra(IntentExtras.fragmentIdKey, z());
                    a_2.b(context).d(intent);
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
        fragment.m1(args);
        return fragment;
    }

    @Override
    public void A0() {
        super.A0();
        // wasPaused is set in v0, which also drops the player. currentFile is only set in j0, so
        // this always replays the first file from the start.
        if (wasPaused) {
            playFile(currentFile);
        }
    }

    @Override
    public void c0(Context context) {
        super.c0(context);
        this.context = context;
    }

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);

        // Without arguments the queue stays empty and showAd stays false.
        if (q() != null) {
            // This is null if the key is absent. The get in j0 then throws and is caught there.
            pendingFiles = q().getStringArrayList("filesToPlay");
            showAd = q().getBoolean("showAd");

        }

    }

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_chat, container, false);
        bindEndCallButton(v);

        String fileToPlay = null;
        // An empty queue throws here. The catch marks the call as the last file, and
        // playFile(null) returns before any player is built.
        try {
            fileToPlay = pendingFiles.get(0);
            this.currentFile = fileToPlay;
            pendingFiles.remove(0);
            this.isLastFile = false;
        } catch (Exception e) {
            e.printStackTrace();
            isLastFile = true;
        }

        playFile(fileToPlay);

        return v;
    }

    @Override
    public void n0() {
        super.n0();

        if (player != null) {
            // The field is cleared so that a later playFile builds a new player.
            player.V0();
            player = null;
        }

        // Any player is dropped first, then the ad request goes out with unityAndAdmobValue.
        if (showAd) {
            Intent showAdIntent = new Intent(IntentExtras.showAdsAction);
            showAdIntent.putExtra(IntentExtras.whichAdKey, IntentExtras.unityAndAdmobValue);
            a_2.b(context).d(showAdIntent);
        }

    }

    @Override
    public void v0() {
        super.v0();
        wasPaused = true;
        if (player != null) {
            player.V0();
            player = null;
        }
    }
}
