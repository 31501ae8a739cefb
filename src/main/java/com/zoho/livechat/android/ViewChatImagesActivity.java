/*
 * Builds a full-screen image viewer in code: a vertical black layout with a toolbar titled by the
 * "IMAGEDNAME" extra. With an "IMAGEURL" extra, it loads that single image into a zoomable view.
 * Otherwise it queries the type-3 messages of the chat in "chid", oldest first, and adds one
 * ImageAttachment for each message that has metadata. The pager then opens at the image whose send
 * time equals "IMAGETIME".
 */
package com.zoho.livechat.android;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ImageAttachment;
import app.chat.ui.ImagePreviewPagerAdapter;
import app.imageloader.ImageLoaderKt;
import app.livechat.activity.ThemedActivity;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;
import java.util.ArrayList;

/**
 * The image viewer: the images of a chat ("chid"), paged, opened at the one sent at "IMAGETIME";
 * or one image from an address ("IMAGEURL").
 */
public class ViewChatImagesActivity extends ThemedActivity {

    /** The viewer's toolbar, showing who sent the image. */
    public static Toolbar toolbar;
    /**
     * Set only when no URL is given, so it stays null in single-image mode.
     */
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The background is opaque black, and the toolbar title below is opaque white.
        root.setBackgroundColor(0xFF000000);
        toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setTitle(getIntent().getStringExtra("IMAGEDNAME"));
        root.addView(toolbar);
        String url = getIntent().getStringExtra("IMAGEURL");
        if (url != null) {
            ZoomableImageView image = new ZoomableImageView(this);
            // A height of 0 with weight 1 lets the image fill the space below the toolbar.
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            ImageLoaderKt.loadImage(image, url);
        } else {
            ArrayList<ImageAttachment> images = new ArrayList<>();
            int current = 0;
            long time = getIntent().getLongExtra("IMAGETIME", 0);
            // try-with-resources closes the cursor, and the null check in the loop covers a query
            // that returns no cursor.
            try (Cursor cursor = CursorUtility.queryMessages("CHATID=? AND TYPE=3", new String[]{getIntent().getStringExtra("chid")}, "STIME ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    ChatMessage message = new ChatMessage(cursor);
                    ChatInfo info = message.meta;
                    // Messages without metadata are skipped and get no page, so indices count only
                    // the kept images.
                    if (info == null) continue;
                    // current becomes the index the matching image is about to get; for example,
                    // with two images already kept, a match becomes page 2. If several match, the
                    // last one wins, and if none match, page 0 opens.
                    if (message.sendTime == time) current = images.size();
                    images.add(new ImageAttachment(info.fileName, message.sendTime, info.size));
                }
            }
            pager = new ViewPager(this);
            // A generated id gives the pager a unique view id so that it can save its state.
            pager.setId(View.generateViewId());
            root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            pager.setAdapter(new ImagePreviewPagerAdapter(this, images));
            // With no images, current stays 0.
            pager.setCurrentItem(current);
        }
        setContentView(root);
    }
}
