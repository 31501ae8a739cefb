/*
 * Checks that each message kind in KINDS reaches the chat's adapter and gets the expected view
 * holder. The test has the server send every card or file into one conversation, then waits until
 * all have arrived as rows. It then creates and binds a holder for each row by hand. It collects
 * every mismatch or exception before asserting, so a single run reports all the failing kinds at
 * once.
 */
package com.zoho.salesiqembed;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import standin.visitorchat.VisitorChatServer;

/**
 * Pairs each payload with the simple class name of the holder expected to draw it; a payload
 * beginning with "file:" is a MIME type to upload rather than a card.
 */
public class MessageKindsTest extends VisitorChatHost {

    /** Each kind of card a bot or an operator sends, and the holder that draws it. */
    static final String[][] KINDS = {
            {"{input_card:{type:'select',options:['A','B']}}", "CardViewHolder2"},
            {"{input_card:{type:'multiple-select',options:['A','B'],max_selection:2}}", "CardViewHolder2"},
            {"{input_card:{type:'happiness-rating'}}", "HappinessRatingHolder"},
            {"{input_card:{type:'like'}}", "RatingCardViewHolder"},
            {"{input_card:{type:'star-rating'}}", "RatingCardHolder"},
            {"{input_card:{type:'calendar',time:true,tz:true}}", "CardViewHolder"},
            {"{input_card:{type:'range-calendar'}}", "CardViewHolder"},
            {"{input_card:{type:'timeslots',slots:['10:00','11:00']}}", "TimeslotHolder"},
            {"{input_card:{type:'date-timeslots',slots:{'2030-01-02':['10:00']}}}", "TimeslotHolder"},
            {"{input_card:{type:'slider',options:['1','2','3']}}", "SliderCardHolder"},
            {"{input_card:{type:'range-slider',options:['1','2','3']}}", "SliderCardHolder"},
            {"{input_card:{type:'location',lat:'12.9',lng:'80.2',radius:'5'}}", "LocationCardHolder"},
            {"{input_card:{type:'name',placeholder:'Your name'}}", "NameInputHolder"},
            {"{input_card:{type:'email',placeholder:'Your email'}}", "EmailInputHolder"},
            {"{input_card:{type:'tel',placeholder:'Your phone'}}", "PhoneInputHolder"},
            {"{input_card:{type:'url',placeholder:'Your site'}}", "UrlInputHolder"},
            {"{input_card:{type:'password',placeholder:'Password'}}", "PasswordInputHolder"},
            {"{input_card:{type:'drop-down',options:[{label:'A'},{label:'B'}]}}", "DropdownCardViewHolder"},
            {"{display_card:{type:'links',links:[{text:'Docs',url:'http://localhost/docs'}]}}", "ActionsCardHolder"},
            {"{display_card:{type:'articles',articles:[{id:'a1',title:'How to pay'}]}}", "ArticlesCardHolder"},
            {"{display_card:{type:'images',image:'http://localhost/i.png'}}", "RichCardViewHolder"},
            {"{display_card:{type:'video',url:'http://localhost/v',link_info:{thumbnail_url:'http://localhost/t.png',url:'http://localhost/v'}}}", "RichCardViewHolder"},
            {"{display_card:{type:'single-product',title:'Mug',subtitle:'5 USD',elements:[{image:'http://localhost/m.png'}],actions:[]}}", "ActionsCardViewHolder"},
            {"{display_card:{type:'multiple-product',elements:[{title:'Mug',subtitle:'5 USD',image:'http://localhost/m.png',actions:[]}]}}", "MultipleProductHolder"},
            {"{display_card:{type:'suggestions',phrases:[{text:'Refund'},{text:'Delivery'}]}}", "PhrasesCardViewHolder"},
            {"{card_data:{type:'location',value:{lat:'12.9',lng:'80.2'}}}", "LocationHolder"},
            {"{card_data:{value:{lat:'12.9',lng:'80.2'}}}", "TextMessageHolder"},
            {"{input_card:{type:'select',options:['A','B']},display_card:{image:'http://localhost/i.png'}}", "CardViewHolder2"},
            {"{display_card:{type:'video',url:'http://localhost/v'}}", "RichCardViewHolder"},
            {"{resource_type:'article',id:'a1',title:'How to pay'}", "ResourceCardViewHolder"},
            {"{action:'request_log'}", "RequestLogHolder"},
            {"file:audio/mpeg", "AudioMessageViewHolder"},
            {"file:video/mp4", "ImageMessageViewHolder"},
            {"file:application/zip", "FileAttachmentViewHolder"},
    };

    @Test
    public void everyKindIsDrawn() throws Exception {
        ChatActivity chat = askQuestion("Hello");
        VisitorChatServer.Conversation conversation = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(conversation.id, "o1", "Olga");
        for (String[] kind : KINDS) {
            // Strips the five-character "file:" prefix, so "file:audio/mpeg" uploads a 16-byte
            // body as "audio/mpeg".
            if (kind[0].startsWith("file:")) server.operatorFile(conversation.id, "file", kind[0].substring(5), new byte[16]);
            else server.operatorCard(conversation.id, "Card", new JSONObject(kind[0]));
        }
        ChatMessageAdapter adapter = chat.chatFragment.adapter;
        // Waits for two rows beyond the sent kinds. With 34 kinds, the adapter must reach 36 items
        // before any row is read.
        waitFor(() -> adapter.getItemCount() == KINDS.length + 2);
        List<String> problems = new ArrayList<>();
        RecyclerView list = chat.chatFragment.messageList;
        for (int i = 0; i < KINDS.length; i++) {
            // Positions are taken as newest first, so the first kind sent sits at the highest
            // position: with 34 kinds, KINDS[0] is at 33 and the last kind is at 0.
            int position = KINDS.length - 1 - i;
            String[] kind = KINDS[i];
            try {
                // Creating and binding the holder directly covers every row, including rows a
                // RecyclerView would not lay out off screen.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
                adapter.onBindViewHolder(holder, position);
                // Only the simple class name is compared, so the holder's package does not matter.
                if (!holder.getClass().getSimpleName().equals(kind[1])) problems.add(kind[0] + " drawn by " + holder.getClass().getSimpleName());
            } catch (Exception e) {
                StackTraceElement at = null;
                // Skips frames from android and androidx classes, so the report points at the
                // first frame in app or test code; the frame stays null if every frame is from
                // those packages.
                for (StackTraceElement el : e.getStackTrace()) if (!el.getClassName().startsWith("android")) { at = el; break; }
                problems.add(kind[0] + " " + e + " at " + at);
            }
        }
        // The joined problem list is the failure message, one line per kind.
        assertEquals(String.join("\n", problems), 0, problems.size());
    }
}
