/*
 * Shows a location message as a map image plus caption, and opens a map view of it when tapped.
 * bind reads lat, lng and image from the message's card data, loads the image and sets the
 * caption. The click handler builds a map query URL from the caption and the coordinates and fires
 * a VIEW intent. The constructor sizes the card to maxSuggestionWidth and paints its background
 * with the theme accent color.
 */
package chat.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;

public final class LocationHolder extends MessageViewHolder {
   public final ImageView locationImage;
   public final TextView locationText;
   public final LinearLayout locationContainer;

   @Override
   public final void bind(ChatSession session, final ChatMessage message, boolean interactive) {
      super.bind(session, message, interactive);
      // The card data value must be a Hashtable here. Each looked-up entry is passed through
      // safeString before it is used.
      Hashtable data = (Hashtable)message.msgMeta.cardData.value;
      final String lat = StringUtils.safeString(data.get("lat"));
      final String lng = StringUtils.safeString(data.get("lng"));
      String image = StringUtils.safeString(data.get("image"));
      ImageLoaderKt.loadImageWithSize(this.locationImage, image, 12.0F);
      this.locationText.setText(message.text);
      this.locationContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            StringBuilder builder = new StringBuilder("https://maps.google.com/maps?q=");

            try {
               builder.append(URLEncoder.encode(message.text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
               ThreadPoolExecutor executor = StringUtils.executor;
               boolean debugLogging = SdkState.debugLogging;
            }

            StringBuilder uri = builder.append("@").append(lat).append(",").append(lng);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri.toString()));
            // The intent is started only when some activity resolves it, which avoids an
            // ActivityNotFoundException on devices with no app that can view the URL.
            if(intent.resolveActivity(LocationHolder.this.itemView.getContext().getPackageManager()) != null) {
               LocationHolder.this.itemView.getContext().startActivity(intent);
            }

         }
      });
   }

   public LocationHolder(View view, boolean fromOperator) {
      super(view, fromOperator);
      this.locationContainer = (LinearLayout)view.findViewById(R.id.siq_msg_location);
      this.locationContainer.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
      LinearLayout background = (LinearLayout)view.findViewById(R.id.siq_msg_location_bg);
      background.setBackgroundColor(ThemeColors.getAccentColor(view.getContext()));
      this.locationImage = (ImageView)view.findViewById(R.id.siq_location_image);
      this.locationText = (TextView)view.findViewById(R.id.siq_location_text);
      this.locationText.setTypeface(UiUtils.regularTypeface);
   }
}
