/*
 * A PagerAdapter for swiping through previews of image attachments. Each page inflates a preview
 * layout, resets a ZoomableImageView with zoom turned off, finds the attachment's local file from
 * its id and file name, and shows the image only if the file is at least the declared size.
 * Returning -2 from getItemPosition makes the pager rebuild every page after notifyDataSetChanged,
 * so a replaced attachments list is shown.
 */
package app.chat.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.chat.ImageAttachment;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.ZoomableImageView;
import com.zoho.livechat.android.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

public final class ImagePreviewPagerAdapter extends PagerAdapter {
    public final Activity activity;
    public ArrayList<ImageAttachment> attachments;

    public ImagePreviewPagerAdapter(Activity activity, ArrayList<ImageAttachment> attachments) {
        this.activity = activity;
        this.attachments = attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object cardView) {
        // The page root must be a LinearLayout, because the object returned by instantiateItem is
        // cast back to one here.
        container.removeView((LinearLayout) cardView);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so a page matches its key by identity.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE: every existing page counts as removed and is created
        // again.
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        // If the inflater service is null, a null page is returned and nothing is added to the
        // container.
        Object service = activity.getSystemService("layout_inflater");
        if (service != null) {
            LayoutInflater inflater = (LayoutInflater) service;
            View cardView = inflater.inflate(R.layout.siq_chat_image_preview, container, false);
            ZoomableImageView imgDisplay = cardView.findViewById(R.id.imageview_viewpager);
            imgDisplay.setScaleType(ImageView.ScaleType.MATRIX);
            imgDisplay.zoomEnabled = false;
            imgDisplay.resetZoom();
            imgDisplay.invalidate();
            String fileName = attachments.get(position).fileName;
            long attachmentId = attachments.get(position).attachmentId;
            long fileSize = attachments.get(position).fileSize;
            // The local path is derived from both the attachment id and the file name, so two
            // attachments that share a name still map to different files.
            File file = ImageUtils.getFile(ImageUtils.getFileName(attachmentId, fileName));
            // Only show the image once the file has been fully written
            if (file.length() >= fileSize) {
                // Drawable.createFromPath returns null for a file it cannot decode, and the page
                // then stays blank; a file still being written also leaves the page blank.
                imgDisplay.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
            }
            // The pager requires that the page be added to the container before it is returned.
            container.addView(cardView);
            page = cardView;
        } else {
            page = null;
        }
        return page;
    }

    public void i(Object object) {
    }
}
