package chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.ChatSession;
import app.chat.ui.ConversationAdapter;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.util.ArrayList;

/**
 * The home screen's conversations tab: the visitor's conversations, latest first, each opening its
 * chat, and a button for a new chat. The list follows the chat's broadcasts and is fetched from the
 * server when the visitor may have several conversations.
 */
public class ConversationListFragment extends Fragment {

    /** What a conversation row asks of the list. */
    public interface ConversationListActions {
    }

    public interface ConversationActionHandler extends ConversationListActions {
    }

    /** A tapped row opens its conversation. */
    public final class ConversationListActionsImpl implements ConversationActionHandler {
        public void onConversationClick(ChatSession conversation) {
            startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chid", conversation.chatId));
        }
    }

    public ConversationAdapter adapter;
    public TextView newChat;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.siq_fragment_conversations, container, false);
        RecyclerView list = view.findViewById(R.id.siq_conversations_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationAdapter(new ConversationListActionsImpl());
        list.setAdapter(adapter);
        newChat = view.findViewById(R.id.siq_conversations_newchat);
        newChat.setOnClickListener(v -> startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("chid", "temp_chid")));
        if (StringUtils.isSyncEnabled()) {
            new Thread(() -> {
                StringUtils.syncConversations();
                if (getActivity() != null) getActivity().runOnUiThread(this::refresh);
            }).start();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("receivelivechat"));
        refresh();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onPause();
    }

    /** Reads the stored conversations again. */
    public void refresh() {
        if (adapter == null || getContext() == null) return;
        ArrayList<ChatSession> items = new ArrayList<>();
        try (Cursor cursor = requireContext().getContentResolver().query(ZohoLDContract.Conversations.CONTENT_URI, null, null, null, "LMTIME DESC")) {
            while (cursor != null && cursor.moveToNext()) items.add(new ChatSession(cursor));
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();
        newChat.setVisibility(StringUtils.isChatRestricted() || !StringUtils.isMultipleChatsEnabled() && StringUtils.hasActiveChat() ? View.GONE : View.VISIBLE);
    }
}
