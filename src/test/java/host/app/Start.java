package host.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import portalserver.PortalServer;

/**
 * The program's start (see README): the host Activity under Robolectric, its window drawn into
 * target/host-window.png. With -Dentry=LABEL it then taps that entry and, once the screen it opens has its
 * content, draws it into target/entry-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        // each stand-in server the host's entries need is started here and its address put into the intent
        standin.chat.ChatServer chat = standin.chat.ChatServer.start();
        intent.putExtra("gc.url", chat.url());
        intent.putExtra("livechat.messaging", chat.messagingAddress());
        PortalServer portal = PortalServer.start();
        portal.useChat(chat);
        portal.liveChat = true;
        intent.putExtra("portal.url", portal.url());
        intent.putExtra("visitor_chat_server", new standin.visitorchat.VisitorChatServer().start().url());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().visible().get();
        save(host, new File("target/host-window.png"));
        String label = System.getProperty("entry");
        if (label == null) return;
        for (HostActivity.Entry entry : host.getEntries()) {
            if (!entry.getLabel().equals(label)) continue;
            entry.getOpen().invoke(host);
            Activity opened = settle(host);
            save(opened, new File("target/entry-window.png"));
            return;
        }
        throw new IllegalArgumentException("no entry " + label);
    }

    /**
     * Lets the entry's work run (eight seconds at most): the main looper is idled while the servers answer, each
     * Activity started is built, and the screen is taken once it has content that has not changed for a second.
     */
    static Activity settle(Activity activity) throws Exception {
        String last = "";
        long deadline = System.currentTimeMillis() + 8000, stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
                continue;
            }
            String content = content(activity.getWindow().getDecorView(), new StringBuilder()).toString();
            if (!content.equals(last)) {
                last = content;
                stableSince = System.currentTimeMillis();
            } else if (activity.getClass() != HostActivity.class && System.currentTimeMillis() - stableSince > 1000) {
                break;
            }
            Thread.sleep(100);
        }
        return activity;
    }

    /** What a screen shows: its shown views, their texts and their lists' sizes. */
    static StringBuilder content(View view, StringBuilder out) {
        if (!view.isShown()) return out;
        out.append(view.getClass().getSimpleName()).append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView) out.append(((TextView) view).getText());
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            out.append('#').append(((RecyclerView) view).getAdapter().getItemCount());
        }
        out.append(';');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) content(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Start] wrote " + file.getAbsolutePath());
    }
}
