package com.tallezo.videochat.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.j.a.a_2;

import c.a.a.a.f3;
import c.a.a.a.u3.j0;
import c.a.a.a.y3.m0;

import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.AssetPlaylist;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

/**
 * Ringing screen that plays "ring.wav". Answering broadcasts a switch to the video or audio chat
 * fragment with a randomly chosen file.
 */
public class IncomingCallFragment extends Fragment {
    private Context context;
    private f3 player;
    private boolean isVideo;
    private boolean showAd = false;

    private boolean wasPaused = false;

    public IncomingCallFragment() {

    }

    private void playRingtone() {
        if (player == null) {
            player = new f3.b_2(this.context).a();
            player.h(true);
            player.B(2);
        }

        c.a.a.a.x3.y factory = new c.a.a.a.x3.y(this.context, m0.f0(this.context, "examplestudio.videoChat"));
        Uri uri = AssetMediaUri.resolveAssetUri("ring.wav", this.context);
        j0 source = new j0.b_2(factory).a(uri);
        player.T0(source);
    }

    private void bindButtons(View v) {
        ImageView awnser = v.findViewById(R.id.imageViewAudioChatAwnserCall);

        awnser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                // The caller is asked to replace this fragment, unlike the calls started from
                // ChatFragment, which pass false.
                intent.putExtra(IntentExtras.shouldReplaceKey, true);
                intent.putExtra("isVideo", isVideo);
                intent.putExtra("showAd", showAd);

                // isVideo selects both the target fragment class and the playlist that "nextFile"
                // is picked from.
                if (isVideo) {
                    intent.putExtra(IntentExtras.fragmentNameKey, VideoChatFragment.class.getName());
                    AssetPlaylist playlist = AssetPlaylist.getVideoPicker(context);
                    String r = playlist.nextRandomFile();
                    intent.putExtra("nextFile", r);
                } else {
                    intent.putExtra(IntentExtras.fragmentNameKey, AudioChatFragment.class.getName());
                    AssetPlaylist playlist = AssetPlaylist.getAudioPicker(context);
                    String r = playlist.nextRandomFile();
                    intent.putExtra("nextFile", r);
                }

                a_2.b(context).d(intent);
                // The field is not cleared here, so n0 and v0 still find a non-null player and
                // call V0 on it again.
                if (player != null) {
                    player.V0();
                }
            }
        });

        ImageView end = v.findViewById(R.id.imageViewAudioChatEndCall);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                // z() is sent so the receiver can tell which fragment is ending.
                intent.putExtra(IntentExtras.fragmentIdKey, z());

                a_2.b(context).d(intent);
            }
        });
    }

    private void showCallType(View v) {
        TextView tx = v.findViewById(R.id.textViewFragmentCallingIncomingCall);

        if (isVideo) {
            tx.setText(H().getText(R.string.incoming_video));
        } else {
            tx.setText(H().getText(R.string.incoming_call));
        }
    }

    /**
     * f0 reads these back under the same "isVideo" and "showAd" keys.
     */
    public static IncomingCallFragment newInstance(boolean video, boolean showads) {
        IncomingCallFragment fragment = new IncomingCallFragment();

        Bundle args = new Bundle();
        args.putBoolean("isVideo", video);
        args.putBoolean("showAd", showads);

        fragment.m1(args);
        return fragment;
    }

    @Override
    public void A0() {
        super.A0();

        // j0 starts the ringtone the first time. Here it is restarted only after v0 has dropped
        // the player.
        if (wasPaused) {
            playRingtone();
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

        if (q() != null) {
            isVideo = q().getBoolean("isVideo");
            showAd = q().getBoolean("showAd");
        }

    }

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calling, container, false);
        showCallType(v);
        bindButtons(v);
        playRingtone();
        return v;
    }

    @Override
    public void n0() {
        super.n0();
        if (player != null) {
            player.V0();
            player = null;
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
