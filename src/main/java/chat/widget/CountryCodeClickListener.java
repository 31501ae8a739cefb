/*
 * Click handler for one entry of the country-code picker. It shows the chosen label in the phone
 * input's country code view, records it under "ccode" in the chat state's metaCache, then
 * dismisses the picker dialog.
 */
package chat.widget;

import android.view.View;

import java.util.Hashtable;

import app.chat.SortablePair;
import holders.PhoneInputHolder;

public final class CountryCodeClickListener implements View.OnClickListener {
   public final PhoneInputHolder.CountryViewHolder picker;
   public final SortablePair country;

   @Override
   public final void onClick(View view) {
      // The picker's listener must be a CountrySelectListener, or this cast fails.
      PhoneInputHolder.CountrySelectListener selection = (PhoneInputHolder.CountrySelectListener)this.picker.listener;
      selection.owner.outer.countryCodeView.setText(this.country.label);
      PhoneInputHolder.CountryPickerClickListener owner = selection.owner;
      Hashtable<String, String> cached = owner.outer.chatState.metaCache;
      Hashtable<String, String> values = cached;
      // With no existing cache a new table is created. Otherwise the existing entries are kept and
      // only "ccode" is overwritten.
      if(cached == null) {
         values = new Hashtable<>();
      }

      values.put("ccode", this.country.label);
      owner.outer.chatState.metaCache = values;
      selection.dialog.dismiss();
   }

   public CountryCodeClickListener(PhoneInputHolder.CountryViewHolder picker, SortablePair country) {
      this.picker = picker;
      this.country = country;
   }
}
