/*
 * Hosts a chat fragment for one conversation under a toolbar. The chat id comes from the 'chid'
 * extra, or is 'temp_chid' when that extra is absent, and the 'feedback' flag is passed from the
 * intent. A back-stack listener puts the toolbar back as the action bar when the stack empties,
 * and the options menu offers ending the chat while its status is 1 or 2.
 */
package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import app.livechat.activity.ThemedActivity;
import chat.ui.ChatFragment2;
import com.zoho.livechat.android.R;

/** The chat screen: one conversation, given by the "chid" extra ("temp_chid" for a new one). */
public class ChatActivity extends ThemedActivity {

    public ChatFragment2 chatFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = SalesIQActivity.toolbar(this);
        root.addView(toolbar);
        // A height of 0 with weight 1 lets the fragment take all the space the toolbar leaves.
        root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // the calendar and time-slot screens put their toolbar in the action bar's place while open
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Refreshes only when the fragment already has a chat loaded.
                if (chatFragment.currentChat != null) chatFragment.refreshChat();
            }
        });
        String chatId = getIntent().getStringExtra("chid");
        chatFragment = ChatFragment2.newInstance(chatId == null ? "temp_chid" : chatId);
        // Put into the fragment's arguments before the commit, so the fragment can read it when it
        // is created.
        chatFragment.getArguments().putBoolean("feedback", getIntent().getBooleanExtra("feedback", false));
        // commitNow attaches the fragment synchronously, so chatFragment is in place when onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(frame.getId(), chatFragment, ChatFragment2.class.getName()).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (chatFragment != null && chatFragment.currentChat != null
                && (chatFragment.currentChat.status == 1 || chatFragment.currentChat.status == 2)) {
            // For any other status, or before a chat is loaded, the menu has no end-chat item.
            menu.add(Menu.NONE, R.id.siq_end_chat, Menu.NONE, R.string.siq_end_chat);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.siq_end_chat) {
            chatFragment.confirmEndChat();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
