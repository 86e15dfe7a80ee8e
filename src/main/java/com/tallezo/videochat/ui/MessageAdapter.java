package com.tallezo.videochat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayList;

/**
 * Side depends only on position: even indices show as received, odd as sent, so the list must
 * alternate starting with a received message.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    SharedPreferences prefs;
    ArrayList<String> messages = new ArrayList<>();
    String userName = "Unknown";
    Context context;
    String lastMessage = "";

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Get element from your dataset at this position and replace the contents of the view with that element
        if (position % 2 == 1) {
            holder.showSent(messages.get(position));
        } else {
            holder.showReceived(messages.get(position));
        }
    }

    /**
     * The list is kept, not copied: the caller's changes show here, and clearMessages empties the
     * caller's list too.
     */
    public MessageAdapter(ArrayList<String> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_adapter, parent, false);
        return new MessageViewHolder(v);
    }

    /**
     * The size is read before clearing so notifyItemRangeRemoved gets the old count; it is 0 when
     * the list was already empty.
     */
    public void clearMessages() {
        int length = messages.size();
        if (messages.size() > 0) {
            messages.clear();
        }
        notifyItemRangeRemoved(0, length);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder  {
        public TextView messageView;
        public TextView sentView;
        public LinearLayout sentLayout;
        public LinearLayout receivedLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            TextView name = itemView.findViewById(R.id.textViewName);
            this.messageView = itemView.findViewById(R.id.textViewMessage);
            this.sentView = itemView.findViewById(R.id.textViewMessageSent);

            sentLayout = itemView.findViewById(R.id.linearSent);
            receivedLayout = itemView.findViewById(R.id.linearReceived);
        }


        /**
         * Reads key "Name" from preferences file "Name" in private mode, defaulting to "Unknown". It is
         * read again on each substitution, so a changed name appears on the next bind.
         */
        private void loadUserName() {
            MessageAdapter.this.prefs = context.getSharedPreferences("Name", Context.MODE_PRIVATE);
            userName = prefs.getString("Name", "Unknown");
        }


        public void showSent(String message) {
            // Both layouts are set every time because holders are recycled; otherwise a holder
            // last used for the other side would show both.
            receivedLayout.setVisibility(View.GONE);
            sentLayout.setVisibility(View.VISIBLE);
            this.sentView.setText(message);
        }


        public void showReceived(String message) {
            // lastMessage always ends up as the text last shown as received, after substitution.
            MessageAdapter.this.lastMessage = message;
            // Every "$$$" becomes the stored name, e.g. "Hi $$$!" with no saved name shows "Hi
            // Unknown!".
            if (message.contains("$$$")) {
                loadUserName();
                MessageAdapter.this.lastMessage = message.replace("$$$", MessageAdapter.this.userName);
            }

            receivedLayout.setVisibility(View.VISIBLE);
            sentLayout.setVisibility(View.GONE);
            this.messageView.setText(MessageAdapter.this.lastMessage);
        }
    }

}
