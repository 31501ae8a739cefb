package chat;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.network.MessageSendThread;
import app.chat.util.StringUtils;
import com.zoho.livechat.android.b_2;
import com.zoho.livechat.android.comm.ChatStartRequest;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.salesiqembed.ZohoSalesIQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.visitorchat.VisitorChatServer;

@RunWith(RobolectricTestRunner.class)
public class CoreProbeTest {
    @Test
    public void probe() throws Exception {
        VisitorChatServer server = new VisitorChatServer().start();
        Application app = RuntimeEnvironment.getApplication();
        ZohoSalesIQ.init(app, VisitorChatServer.APP_KEY, VisitorChatServer.ACCESS_KEY, server.url()).join();
        assertEquals("demo", StringUtils.getScreenName());
        ChatSession session = new ChatSession("temp_chid", null, 1);
        session.currentMessage = "Hello";
        CursorUtility.m(app.getContentResolver(), session, false);
        ChatMessage q = new ChatMessage(null, "temp_chid", StringUtils.getSenderId(), "You", "1", 1, 1, 1, "Hello", ZohoLDContract.MSGSTATUS.SENDING.a(), false, null, null, null);
        CursorUtility.n(app.getContentResolver(), q);
        ChatStartRequest r = new ChatStartRequest(session, StringUtils.getSessionId(), false, false);
        r.start(); r.join();
        ChatSession open = StringUtils.getOpenChat();
        assertNotNull(open);
        System.out.println("conv " + open.conversationId + " " + open.chatId);
        VisitorChatServer.Conversation c = server.conversationOf(StringUtils.getVisitorId());
        server.operatorJoin(c.id, "o1", "Olga");
        server.operatorMessage(c.id, "Hi there");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            ChatSession s = StringUtils.getChat(c.chatId);
            if (s != null && s.status == 2 && StringUtils.getLastMessage(c.chatId) != null && "Hi there".equals(StringUtils.getLastMessage(c.chatId).text)) break;
        }
        ChatSession s = StringUtils.getChat(c.chatId);
        assertEquals(2, s.status);
        assertEquals("Olga", s.attenderName);
        assertEquals("Hi there", StringUtils.getLastMessage(c.chatId).text);
        ChatMessage m = new ChatMessage(c.id, c.chatId, StringUtils.getSenderId(), "You", "2", 2, 2, 1, "Thanks", ZohoLDContract.MSGSTATUS.SENDING.a(), false, null, null, null);
        CursorUtility.n(app.getContentResolver(), m);
        MessageSendThread t = new MessageSendThread(c.chatId, m, null, c.id);
        t.start(); t.join();
        assertEquals(ZohoLDContract.MSGSTATUS.SENT.a(), StringUtils.getMessage("2").status);
        server.stop();
    }
}
