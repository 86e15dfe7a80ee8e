/*
 * Shows an incoming audio or video call screen, chosen by the "isVideo" argument, and loops the
 * ring.wav asset through an ExoPlayer while the screen is shown. Answering broadcasts a change
 * request that names VideoChatFragment or AudioChatFragment, with a random file from the matching
 * AssetPlaylist picker and shouldReplace true. Ending broadcasts an end request with this
 * fragment's id. playRingtone builds the player only when none exists. onPause and onDestroy
 * release and null it, and onResume rebuilds it only after a pause.
 */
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

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Util;

import com.tallezo.videochat.Helpers.AssetMediaUri;
import com.tallezo.videochat.Helpers.AssetPlaylist;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

public class IncomingCallFragment extends Fragment {
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Picks the label text, the fragment to open on answer, and whether the video or the audio
     * picker supplies its file.
     */
    private boolean isVideo;
    /**
     * Not used on this screen. It is passed on as "showAd" in the answer broadcast.
     */
    private boolean showAd = false;

    private boolean wasPaused = false;

    public IncomingCallFragment() {

    }

    /**
     * Reuses an existing player and prepares it again with the ring source, or builds one first
     * when onPause or onDestroy has set it to null.
     */
    private void playRingtone() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this.context).build();
            player.setPlayWhenReady(true);
            // REPEAT_MODE_ALL replays the single ring source until the player is released.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }

        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "examplestudio.videoChat"));
        Uri uri = AssetMediaUri.resolveAssetUri("ring.wav", this.context);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
        player.prepare(source);
    }

    private void bindButtons(View v) {
        ImageView answer = v.findViewById(R.id.imageViewAudioChatAwnserCall);

        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                // shouldReplace is true here, while the call requests sent from ChatFragment carry
                // false.
                intent.putExtra(IntentExtras.shouldReplaceKey, true);
                intent.putExtra("isVideo", isVideo);
                intent.putExtra("showAd", showAd);

                if (isVideo) {
                    intent.putExtra(IntentExtras.fragmentNameKey, VideoChatFragment.class.getName());
                    // The random file is picked at the moment of answering and travels to the next
                    // fragment as "nextFile".
                    intent.putExtra("nextFile", AssetPlaylist.getVideoPicker(context).nextRandomFile());
                } else {
                    intent.putExtra(IntentExtras.fragmentNameKey, AudioChatFragment.class.getName());
                    intent.putExtra("nextFile", AssetPlaylist.getAudioPicker(context).nextRandomFile());
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // The field is not cleared here, so onDestroy and onPause still find a non-null player and
                // call release on it again.
                if (player != null) {
                    player.release();
                }
            }
        });

        ImageView end = v.findViewById(R.id.imageViewAudioChatEndCall);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                // getId() is sent so the receiver can tell which fragment is ending.
                intent.putExtra(IntentExtras.fragmentIdKey, getId());

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    private void showCallType(View v) {
        TextView tx = v.findViewById(R.id.textViewFragmentCallingIncomingCall);

        if (isVideo) {
            tx.setText(getResources().getText(R.string.incoming_video));
        } else {
            tx.setText(getResources().getText(R.string.incoming_call));
        }
    }

    /**
     * onCreate reads these back under the same "isVideo" and "showAd" keys.
     */
    public static IncomingCallFragment newInstance(boolean video, boolean showads) {
        IncomingCallFragment fragment = new IncomingCallFragment();

        Bundle args = new Bundle();
        args.putBoolean("isVideo", video);
        args.putBoolean("showAd", showads);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView starts the ringtone the first time. Here it is restarted only after onPause has dropped
        // the player.
        if (wasPaused) {
            // The ringtone restarts from its beginning with a newly built player.
            playRingtone();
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

        if (getArguments() != null) {
            isVideo = getArguments().getBoolean("isVideo");
            showAd = getArguments().getBoolean("showAd");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calling, container, false);
        showCallType(v);
        bindButtons(v);
        playRingtone();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that onResume must rebuild the ringtone player.
        wasPaused = true;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
