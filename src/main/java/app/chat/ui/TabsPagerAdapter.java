/*
 * A FragmentPagerAdapter for the home tabs: a conversations list and an article fragment. Each
 * fragment is created once, in the constructor, and only if its tab is enabled. getItem maps a
 * position to a tab name through the order that DeviceUtils.getTabs gives. It returns the
 * conversations fragment only when that name is Conversations and the conversations tab is
 * enabled; every other case returns secondFragment.
 */
package app.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.util.DeviceUtils;

import chat.ui.ArticleBaseFragment;
import chat.ui.ConversationListFragment;

import com.zoho.salesiqembed.ZohoSalesIQ;

public final class TabsPagerAdapter extends FragmentPagerAdapter {
        public final boolean hasOtherTab;
        public final boolean hasConversationsTab;
        public ConversationListFragment conversationsFragment;
        public ArticleBaseFragment secondFragment;

        public TabsPagerAdapter(FragmentManager fm, boolean hasConversationsTab, boolean hasOtherTab) {
                super(fm);
                this.hasOtherTab = hasOtherTab;
                this.hasConversationsTab = hasConversationsTab;
                if (hasConversationsTab) {
                        this.conversationsFragment = new ConversationListFragment();
                }

                if (hasOtherTab) {
                        this.secondFragment = new ArticleBaseFragment();
                }

        }

        @Override
        public int getCount() {
                // Two pages only when both tabs are enabled; otherwise one page.
                return this.hasOtherTab && this.hasConversationsTab ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
                Fragment fragment;

                // Example: with getTabs ordered [Articles, Conversations] and both tabs enabled,
                // position 0 returns secondFragment and position 1 returns conversationsFragment.
                if (!DeviceUtils.getTabs().get(position).name().equals(ZohoSalesIQ.Tab.Conversations.name()) || !this.hasConversationsTab) {
                        fragment = (Fragment) this.secondFragment;
                } else {
                        fragment = (Fragment) this.conversationsFragment;
                }

                return fragment;
        }
}
