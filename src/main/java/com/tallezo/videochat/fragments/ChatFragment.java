/*
 * Runs a scripted text chat. onCreate reads the "message" string of each entry in the "chats"
 * array of the chats.json asset into storyLines, and onCreateView calls initViews, which restores
 * the saved messages and storyIndex from preferences. Each send appends the user's text, blocks
 * further sends and calls scheduleNextMessage. Its worker thread waits half a second, plays the
 * notification sound, then posts showNextMessage and saveProgress to the handler. storyIndex is
 * the next script line to show, and once it passes the last line the input bar is hidden. Buttons
 * broadcast local intents that end this fragment, open an incoming audio or video call, or restart
 * the story, and onDestroy keeps a persisted counter that requests an ad on some exits.
 */
package com.tallezo.videochat.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.ui.MessageAdapter;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    RecyclerView messageList;
    ImageView sendButton;
    ImageView videoCallButton;
    ImageView phoneCallButton;
    ImageView reloadButton;
    ImageView backButton;
    TextView reloadStoryButton;
    TextView dontReloadButton;
    RelativeLayout reloadChatForm;

    EditText inputField;
    RelativeLayout sendMessageLayout;
    MessageAdapter adapter;
    Context context;
    private SharedPreferences prefs;
    private MediaPlayer notificationPlayer;
    private SharedPreferences.Editor prefsEditor;
    InputMethodManager inputMethodManager;

    /**
     * Every text shown, in display order: script lines and user entries mixed. loadProgress
     * replaces this list, and saveProgress stores it as JSON.
     */
    ArrayList<String> messages = new ArrayList<>();
    /**
     * Script lines in the order they appear in chats.json. Empty if the asset could not be parsed.
     */
    ArrayList<String> storyLines = new ArrayList<>();
    /**
     * Index of the next script line to show, saved as "StoryQuestionNumber". A value of
     * storyLines.size() or more means the script is finished.
     */
    int storyIndex = 0;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. scheduleNextMessage sends its UI work back through it.
     */
    Handler handler = new Handler();

    /**
     * Loaded from the "Ads" key of the "Name" preferences in onCreateView and written back in
     * onDestroy.
     */
    private int adCounter = 0;
    /**
     * Cleared on send and set again as the reply shows, so only one reply is pending at a time.
     */
    private boolean canSend = true;

    public ChatFragment() {

    }

    /**
     * Hides the status and navigation bars in immersive mode. It does nothing while the fragment
     * has no activity.
     */
    private void hideSystemUi(){
        if(getActivity() != null){
            View decorView = getActivity().getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Returns quietly when there is no activity, input service or root view, so it is harmless to
     * call before or after the view exists.
     */
    private void hideKeyboard() {

        if(getActivity() == null){
            return;
        }

        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager == null){
            return;
        }

        if(getView() == null){
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * The adapter and layout manager are set before loadProgress runs, because loadProgress may
     * call messageList.setAdapter when nothing was saved.
     */
    private void initViews(View v) {

        messageList = v.findViewById(R.id.recyclerView);
        inputField = v.findViewById(R.id.editTextInput);
        sendButton = v.findViewById(R.id.imageViewSendMessage);
        sendMessageLayout = v.findViewById(R.id.sendMessage);
        dontReloadButton = v.findViewById(R.id.textViewDontReloadStory);
        reloadStoryButton = v.findViewById(R.id.textViewReloadStory);
        reloadChatForm = v.findViewById(R.id.reloadChatForm);
        videoCallButton = v.findViewById(R.id.videoCall);
        phoneCallButton = v.findViewById(R.id.phoneCall);
        reloadButton = v.findViewById(R.id.reload);
        backButton = v.findViewById(R.id.imageViewBack);

        adapter = new MessageAdapter(this.messages, context);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);

        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(adapter);
        loadProgress();

        // A fresh story (index 0) shows its first script line at once, with no delay and no save.
        // Restored progress only redisplays the saved messages, scrolled to the last one.
        if (storyIndex == 0) {
            showNextMessage();
        } else {
            // loadProgress replaced the messages list, so a new adapter is built over the restored
            // list. The one created above still holds the earlier list.
            adapter = new MessageAdapter(this.messages, context);
            messageList.setAdapter(adapter);
            messageList.scrollToPosition(messages.size() - 1);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set back to true only when the scripted reply is shown on the handler, so taps
                // during the half-second wait are ignored.
                if(!canSend)
                    return;

                // Empty input is ignored: no message, no animation, and canSend stays true.
                if (!inputField.getText().toString().equals("")) {
                    Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.button_click_animation);
                    v.startAnimation(myAnim);

                    messages.add(inputField.getText().toString());
                    // storyIndex is 1 only after the first script line has been shown, so the
                    // user's first reply is stored under "Name" in the "Name" preferences.
                    if(storyIndex == 1)
                        saveName(inputField.getText().toString());

                    canSend = false;
                    adapter.notifyItemInserted(messages.size() - 1);
                    adapter.notifyDataSetChanged();
                    messageList.scrollToPosition(messages.size() - 1);
                    inputField.setText("");
                    hideSystemUi();

                    // The reply comes from the script regardless of what was typed. If the script
                    // is already finished, this only hides the input bar.
                    scheduleNextMessage();

                }
            }
        });

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    hideSystemUi();
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.endValue);
                // getId() lets the receiver of the broadcast tell which fragment is ending.
                intent.putExtra(IntentExtras.fragmentIdKey, getId());

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        phoneCallButton.setOnClickListener(view -> startAudioCall(view));

        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without camera permission, this press only requests it with request code 1 and
                // sends no broadcast.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA}, 1);

                } else {
                    // The request names IncomingCallFragment with isVideo true, no ad and
                    // shouldReplace false. startAudioCall sends the same request with isVideo
                    // false.
                    Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                    intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                    intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
                    intent.putExtra("isVideo", true);
                    intent.putExtra("showAd", false);
                    intent.putExtra(IntentExtras.shouldReplaceKey, false);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the confirmation form. The story is reset by reloadStoryButton.
                reloadChatForm.setVisibility(View.VISIBLE);
            }
        });

        dontReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadChatForm.setVisibility(View.GONE);
            }
        });

        reloadStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadChatForm.setVisibility(View.GONE);
                // The input bar may have been hidden when the script ended, so it is shown again
                // for the restarted story.
                sendMessageLayout.setVisibility(View.VISIBLE);

                // Both the local list and the adapter are cleared. The first script line then
                // arrives after the normal delay, and saveProgress overwrites the stored history
                // with it.
                storyIndex = 0;
                messages.clear();
                adapter.clearMessages();
                adapter.notifyDataSetChanged();
                scheduleNextMessage();

            }
        });

        // If restored progress is already past the end, the input bar starts hidden. For example,
        // with 10 script lines and storyIndex 10, 10 > 9 hides it.
        if (storyIndex > storyLines.size() - 1) {
            sendMessageLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Unlike the video button, this does no permission check before asking for the incoming call.
     */
    private void startAudioCall(View v) {

        Intent intent = new Intent(IntentExtras.fragmentChangeAction);
        intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
        intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
        intent.putExtra("isVideo", false);
        intent.putExtra("showAd", false);
        intent.putExtra(IntentExtras.shouldReplaceKey, false);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the whole chats.json asset decoded as UTF-8, or null if opening or reading throws an
     * IOException.
     */
    private String readChatsJson() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("chats.json");

            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * An empty stored string makes Gson return null, and malformed JSON throws and is caught. Both
     * cases leave messages null, which the block below turns into a fresh story at index 0.
     */
    private void loadProgress() {

        SharedPreferences sharedPreferences = context.getSharedPreferences("StoryProgress", Context.MODE_PRIVATE);
        String chats = sharedPreferences.getString("StoryProgress", "");

        Gson gson = new Gson();

        this.messages = new ArrayList<>();
        try {
            this.messages = gson.fromJson(chats, new TypeToken<ArrayList<String>>() {
            }.getType());

            // The index is read only if the message list parsed, so the catch resets it together
            // with the list.
            this.storyIndex = sharedPreferences.getInt("StoryQuestionNumber", 0);
        } catch (Exception e) {
            e.printStackTrace();
            this.messages = null;
            this.storyIndex = 0;

        }


        if (messages == null) {
            this.messages = new ArrayList<>();
            storyIndex = 0;
            // messages is now a new list object, so the adapter has to be rebuilt for the view to
            // show it.
            adapter = new MessageAdapter(this.messages, context);
            messageList.setAdapter(adapter);
        }

    }


    /**
     * If the last sound is still playing, it is stopped and prepared again, because MediaPlayer
     * must be prepared after stop before it can start. Any failure, including a null player after
     * onDestroy, is caught and only logged.
     */
    private void playNotificationSound() {
        try {

            if (notificationPlayer.isPlaying()) {
                notificationPlayer.stop();
                notificationPlayer.prepare();

            }

            notificationPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses the same "Name" preferences file that holds the "Ads" counter.
     */
    private void saveName(String name) {
        prefsEditor = context.getSharedPreferences("Name", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("Name", name);
        prefsEditor.apply();
    }

    private void saveProgress() {
        Gson gson = new Gson();
        String json = gson.toJson(this.messages);

        prefsEditor = context.getSharedPreferences("StoryProgress", Context.MODE_PRIVATE).edit();
        // The old value is removed and applied first, then the new list and index are written
        // through the same editor and applied again.
        prefsEditor.remove("StoryProgress").apply();
        prefsEditor.putString("StoryProgress", json);
        prefsEditor.putInt("StoryQuestionNumber", storyIndex);
        prefsEditor.apply();

    }

    /**
     * Appends storyLines[storyIndex] and advances the index. With 3 lines, indices 0 to 2 show,
     * and at index 3 (3 > 2) the input bar is hidden instead. With no lines at all, 0 > -1 ends
     * the story at once.
     */
    private void showNextMessage() {
        if (storyIndex > storyLines.size() - 1) {
            sendMessageLayout.setVisibility(View.GONE);
            hideKeyboard();
            return;
        }

        messages.add(storyLines.get(storyIndex));

        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(messages.size() - 1);

        storyIndex++;
    }

    private void scheduleNextMessage() {

        // The same end check runs before a thread is started, so no delayed reply is scheduled
        // past the last line.
        if (storyIndex > storyLines.size() - 1) {
            hideKeyboard();
            sendMessageLayout.setVisibility(View.GONE);
            return;
        }

        // A new thread is made for each send. Only the sleep and the sound run on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playNotificationSound();
                // The view and adapter work and canSend are posted to the handler, so a new send is
                // taken only once the reply shows. The sound runs on the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        canSend = true;
                        showNextMessage();
                        saveProgress();
                    }
                });
            }
        });
        thread.start();
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }


    /**
     * Parsing stops at the first JSON error. Lines read before that point are kept, and the rest
     * are lost.
     */
    private void parseStoryLines() {
        this.storyLines = new ArrayList<>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(readChatsJson());

            JSONArray jsonArray = obj.getJSONArray("chats");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String value = object.getString("message");
                this.storyLines.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
        // storyLines must be filled before onCreateView, because initViews and showNextMessage
        // index into it.
        parseStoryLines();
        // Created here and released in onDestroy.
        notificationPlayer = MediaPlayer.create(getActivity(), R.raw.notification);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_chating, container, false);
        prefs = context.getSharedPreferences("Name", Context.MODE_PRIVATE);
        // The counter is read here, so onDestroy relies on onCreateView having run to continue
        // from the stored value.
        adCounter = prefs.getInt("Ads", 0);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stored value goes 1, 2, then an ad on the third exit and a reset to 0, incremented
        // to 1. After that, every second exit (the 5th, 7th and so on) requests an ad.
        if (adCounter >= 2) {
            adCounter = 0;
            Intent showAdsIntent = new Intent(IntentExtras.showAdsAction);
            showAdsIntent.putExtra(IntentExtras.whichAdKey, IntentExtras.unityOnlyValue);
            LocalBroadcastManager.getInstance(context).sendBroadcast(showAdsIntent);
        }

        adCounter++;
        prefsEditor = context.getSharedPreferences("Name", Context.MODE_PRIVATE).edit();
        prefsEditor.putInt("Ads", adCounter);
        prefsEditor.apply();

        if (notificationPlayer != null) {
            notificationPlayer.release();
            notificationPlayer = null;
        }

    }
}
