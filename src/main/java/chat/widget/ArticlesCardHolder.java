/*
 * Binds a chat message carrying a display card into a card view: bold title text, an optional
 * description, an optional list of articles, an optional image and a list of link and
 * client-action buttons. bind reads everything from chatMessage.msgMeta.displayCard, hides each
 * section that is empty and installs a fresh ArticlesAdapter and ActionsAdapter on every bind.
 * Client-action rows share state with the rest of the chat through the static
 * PendingActions.actions list, whose entries are Hashtables mapping a message id to an
 * ActionRecord. A row matches an entry when clientActionName, label and name all match.
 * ActionTimer instances count down pending actions and call back onFinish, which marks the record
 * timed out and refreshes the holder's current actions adapter.
 */
package chat.widget;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.action.ActionTimer;
import app.chat.action.PendingActions;
import chat.listener.CardActionListener;
import model.ActionRecord;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.LinkTouchHandler;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class ArticlesCardHolder extends MessageViewHolder {
	public final TextView text;
	public final TextView description;
	public final LinearLayout articlesParent;
	public final TextView articlesTitle;
	public final RecyclerView articlesList;
	public final LinearLayoutManager articlesLayoutManager;
	public final LinearLayout linksParent;
	public final RecyclerView actionsList;
	public final LinearLayoutManager actionsLayoutManager;
	public final ImageView image;
	public final CardActionListener cardActionListener;
	/**
	 * The adapter installed by the latest bind; onFinish refreshes this one, so a timer started
	 * under an older adapter still redraws the rows currently on screen.
	 */
	public ActionsAdapter actionsAdapter;


	/**
	 * Renders each action Hashtable as a tappable row and acts as the timer listener for the
	 * client actions it shows.
	 */
	public final class ActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
		/**
		 * Action Hashtables with "type", "label", "name" and, depending on the type, "link" or
		 * "clientaction_name"; a null list gives zero rows.
		 */
		public final ArrayList items;
		public final ChatMessage message;
		/**
		 * Timer of the last matching pending record seen while binding; it is cancelled and
		 * detached from this listener before a new one replaces it.
		 */
		public ActionTimer timer;

		@Override
		public int getItemCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false));
		}

		/**
		 * Finds the first PendingActions entry whose record for message.msgId has the same action
		 * name, label and name, removes it and, unless isRemove is true, appends hashtable at the
		 * end of the list. Only the first match is touched, because removing index i shifts the
		 * later entries down. With no match the list is left unchanged.
		 */
		public void replaceActionEntry(Hashtable<String, ActionRecord> hashtable, ChatMessage message, String name, String actionLabel, String actionName,boolean isRemove) {
			UiUtils.getPreferences();
			ArrayList<Hashtable> pendingActions = PendingActions.actions;
			for (int i = 0; i < pendingActions.size(); i++) {
				Hashtable<String, ActionRecord> pendingHash = pendingActions.get(i);
				if (pendingHash != null) {
					ActionRecord pendingRecord = pendingHash.get(message.msgId);
					if (pendingRecord != null && pendingRecord.clientActionName.equals(actionName) && pendingRecord.label.equals(actionLabel) && pendingRecord.name.equals(name)) {
						pendingActions.remove(i);
						if (!isRemove) {
							pendingActions.add(hashtable);
						}
						break;
					}
				}
			}

			PendingActions.actions = pendingActions;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ActionViewHolder holder = (ActionViewHolder) viewHolder;
			try {
				Hashtable hashtable = (Hashtable) this.items.get(position);
				String label = (String) hashtable.get("label");
				String name = (String) hashtable.get("name");
				String type = (String) hashtable.get("type");
				ChatMessage message = this.message;

				// Default row state is a visible label in the accent colour with the spinner
				// hidden and no click listener. The client-action branch may override this.
				holder.itemContainer.setOnClickListener(null);
				holder.label.setText(label);
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setTextColor(ThemeColors.resolveColor(holder.label.getContext(), R.attr.colorAccent));
				holder.progressBar.setVisibility(View.GONE);

				// If "type" is missing this throws inside the try, and the row keeps the defaults
				// set above. Types other than url and client_action get no click listener.
				if (type.equalsIgnoreCase("url")) {
					holder.itemContainer.setOnClickListener(new UrlClickListener4((String) hashtable.get("link")));
				} else if (type.equalsIgnoreCase("client_action")) {

					String actionName = (String) hashtable.get("clientaction_name");
					boolean isProgressShown = false;
					// Looks for a pending entry for this exact button; a found entry decides
					// whether the row shows a spinner, a status text or the plain label.
					ArrayList<Hashtable> pendingActions = PendingActions.actions;
					if (pendingActions != null && pendingActions.size() > 0) {
						for (int i = 0; i < pendingActions.size(); i++) {
							Hashtable<String, ActionRecord> pendingHash = pendingActions.get(i);
							if (pendingHash != null) {
								ActionRecord pendingRecord = pendingHash.get(this.message.msgId);
								if (pendingRecord != null && pendingRecord.clientActionName.equals(actionName) && pendingRecord.label.equals(label) && pendingRecord.name.equals(name)) {
									this.timer = pendingRecord.timer;

									boolean hasTimer = false;

									// A startTime of 0 means there is no countdown; onFinish sets
									// it to 0, so a timed-out record never restarts its timer.
									long startTime = pendingRecord.startTime;
									if (startTime != 0) {
										SharedPreferences preferences = UiUtils.getPreferences();
										// The timeout is stored in preferences in milliseconds,
										// with 30000 as the default, and is converted here to
										// whole seconds.
										int timeout = (int) preferences.getLong("timeout", 30000L) / 1000;

										int actionTime = 0;

										if (startTime > 0) {
											long timeSinceSync = ChatSyncUtil.getTimeSinceSync();
											// Remaining seconds are the timeout minus the seconds
											// elapsed since startTime. Example: timeout 30 and
											// timeSinceSync minus startTime of 12000 give 30 - 12
											// = 18, so an 18000 ms timer starts. A negative
											// startTime leaves actionTime at 0.
											actionTime = timeout - (int) ((timeSinceSync - startTime) / 1000);
										}


										// Only a result of exactly zero skips the timer. Each
										// rebind restarts the countdown from the recomputed time
										// and stores the new timer on the record, so a later bind
										// cancels it.
										if (actionTime != 0) {
											hasTimer = true;
											if (this.timer != null) {
												this.timer.cancel();
												this.timer.listeners.remove(this);
											}
											this.timer = new ActionTimer((long) (actionTime * 1000), pendingRecord);
											this.timer.listeners.add(this);
											this.timer.start();
											pendingRecord.timer = this.timer;
										}
									}

									// A non-null status means the action has ended. The label
									// shows the status text, with "Timeout" mapped to the
									// localized timed-out string; it turns green for success and
									// red for failure or timeout.
									if (pendingRecord.status != null) {
										isProgressShown = true;
										holder.label.setVisibility(View.VISIBLE);
										if (pendingRecord.statusText != null) {
											if (pendingRecord.statusText.equalsIgnoreCase("Timeout")){
												holder.label.setText(holder.label.getContext().getResources().getString(R.string.livechat_message_timedout));
											}
											else {
												holder.label.setText(pendingRecord.statusText);
											}

											if (pendingRecord.status.equalsIgnoreCase("success")) {
												holder.label.setTextColor(Color.GREEN);
											} else if (pendingRecord.status.equalsIgnoreCase("failure") || pendingRecord.status.equalsIgnoreCase("timeout")) {
												holder.label.setTextColor(Color.RED);
											}

										}


										// With isRemove true, the matching entry is removed from
										// PendingActions and the record built here is not added.
										// The status therefore shows for this bind only, and a
										// later bind returns to the plain label.
										ActionRecord actionRecord = new ActionRecord(message.msgId, message.msgId, name, label, actionName, null, null, hasTimer?this.timer:null);
										Hashtable<String, ActionRecord> hashtable2 = new Hashtable<>();
										hashtable2.put(message.msgId, actionRecord);
										replaceActionEntry(hashtable2, message, name, label, actionName,true);
										break;
									} else {
										// With no status yet the action is still pending, so the
										// spinner replaces the label until a status arrives or the
										// timer fires.
										holder.progressBar.setVisibility(View.VISIBLE);
										holder.label.setVisibility(View.GONE);
										isProgressShown = true;
										break;
									}

								}
							}
						}
					}
					if(!isProgressShown) {
						holder.progressBar.setVisibility(View.GONE);
					}


					// Client-action rows get a click listener in every state, including while the
					// spinner is shown.
					holder.itemContainer.setOnClickListener(new TagSelectListener(this, message, actionName, label, name));
				}
				// The last row hides its divider; each bind sets the divider both ways because
				// rows are recycled.
				if (position == getItemCount() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Binding errors are swallowed
				ThreadPoolExecutor executor = StringUtils.executor;
				boolean enabled = SdkState.enabled;
			}
		}

		@Override
		public void onTick(int timeLeft) {

		}

		@Override
		public void onFinish(ActionRecord actionRecord) {
			// Marks the record as timed out and clears startTime, so rebinding shows the timed-out
			// text instead of starting another timer.
			actionRecord.status = "timeout";
			actionRecord.statusText = "Timeout";
			actionRecord.startTime=0L;
			Hashtable<String, ActionRecord> hashtable2 = new Hashtable<>();
			hashtable2.put(actionRecord.msgId, actionRecord);
			ArrayList<Hashtable> pendingActions = PendingActions.actions;
			if (pendingActions != null) {
				for (int i = 0; i < pendingActions.size(); i++) {
					Hashtable<String, ActionRecord> pendingHash = pendingActions.get(i);
					if (pendingHash != null) {
						ActionRecord pendingRecord = pendingHash.get(actionRecord.msgId);
						if (pendingRecord != null && pendingRecord.clientActionName.equals(actionRecord.clientActionName) && pendingRecord.label.equals(actionRecord.label) && pendingRecord.name.equals(actionRecord.name)){
							// The matching entry is moved to the end of the list, now holding the
							// timed-out record; the next onBindViewHolder shows it in red and then
							// removes it.
							pendingActions.remove(i);
							pendingActions.add(hashtable2);
							break;
						}
					}
				}
			}
			PendingActions.actions = pendingActions;
			// Refreshes the holder's current adapter rather than this one, so the rows on screen
			// redraw even after a newer bind has replaced this adapter.
			if(actionsAdapter != null) {
				actionsAdapter.notifyDataSetChanged();
			}
		}

		public ActionsAdapter(ArrayList<Hashtable> items, ChatMessage message) {
			this.items = items;
			this.message = message;

		}


		public final class ActionViewHolder extends RecyclerView.ViewHolder {
			public final LinearLayout itemContainer;
			public final TextView label;
			public final View divider;
			public final ProgressBar progressBar;



			public ActionViewHolder(View v) {
				super(v);
				this.itemContainer = v.findViewById(R.id.siq_chat_card_actions_parent);
				this.label = v.findViewById(R.id.siq_chat_card_action_label);
				this.label.setTypeface(UiUtils.boldTypeface);
				this.divider = v.findViewById(R.id.siq_chat_card_actions_divider);
				this.progressBar = v.findViewById(R.id.siq_chat_card_action_progressbar);

			}
		}
	}


	/**
	 * Lists articles, each given as a Hashtable that maps an article id to its title.
	 */
	public final class ArticlesAdapter extends RecyclerView.Adapter {
		public final ArrayList articles;
		public final ArticlesCardHolder outer = ArticlesCardHolder.this;

		@Override
		public int getItemCount() {
			return this.articles == null ? 0 : this.articles.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_articles_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
			Hashtable hashtable = (Hashtable) this.articles.get(position);
			// Only the first key is used. Hashtable iteration order is not defined, so a table
			// with several keys may show any one of them. An empty table leaves the recycled row
			// with its previous text and listener.
			for (Object next : hashtable.keySet()) {
				String articleId = (String) next;
				holder.name.setText((String) hashtable.get(articleId));
				holder.itemParent.setOnClickListener(new ArticleIntentClickListener(this, articleId));
				return;
			}
		}


		public final class ArticleViewHolder extends RecyclerView.ViewHolder {
			public final RelativeLayout itemParent;
			public final TextView name;

			public ArticleViewHolder(View v) {
				super(v);
				this.itemParent = v.findViewById(R.id.siq_chat_card_article_item_parent);
				ImageView imageView = v.findViewById(R.id.siq_chat_card_article_image);
				Resources resources = imageView.getContext().getResources();
				imageView.setImageDrawable(resources.getDrawable(R.drawable.salesiq_widget_article));
				this.name = v.findViewById(R.id.siq_chat_card_article_name);
				this.name.setTypeface(UiUtils.regularTypeface);
				this.name.setTextColor(ThemeColors.resolveColor(name.getContext(), R.attr.colorAccent));
			}
		}

		public ArticlesAdapter(ArrayList articles) {
			this.articles = articles;
		}
	}

	/**
	 * Fixes the card width to maxSuggestionWidth and tints both action backgrounds with the theme
	 * button colour. The layout managers are created once here and reused across binds.
	 */
	public ArticlesCardHolder(View v, boolean isOperator , CardActionListener actionListener) {
		super(v, isOperator);
		cardActionListener = actionListener;
		LinearLayout articleLayout = v.findViewById(R.id.siq_chat_card_type_articles);
		articleLayout.setLayoutParams(new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		image = v.findViewById(R.id.siq_chat_card_image);
		text = v.findViewById(R.id.siq_chat_card_text);

		text.setTypeface(UiUtils.boldTypeface);
		MessageViewHolder.enableLinks(text);
		this.description = v.findViewById(R.id.siq_chat_card_description);
		this.description.setTypeface(UiUtils.regularTypeface);
		this.articlesParent = v.findViewById(R.id.siq_chat_card_articles_list_parent);
		this.articlesTitle = v.findViewById(R.id.siq_chat_card_articles_title);
		this.articlesTitle.setTypeface(UiUtils.boldTypeface);
		this.articlesList = v.findViewById(R.id.siq_chat_card_articles_list);
		this.articlesLayoutManager = new LinearLayoutManager(this.articlesList.getContext());
		this.linksParent = v.findViewById(R.id.siq_chat_card_links_actionlist_parent);
		this.linksParent.getBackground().setColorFilter(ThemeColors.resolveColor(this.linksParent.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
		this.actionsList = v.findViewById(R.id.siq_chat_card_links_actionlist);
		this.actionsList.getBackground().setColorFilter(ThemeColors.resolveColor(actionsList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
		this.actionsLayoutManager = new LinearLayoutManager(this.actionsList.getContext());
		this.description.setMovementMethod(LinkTouchHandler.getInstance());
	}

	@Override
	public void bind(ChatSession chat, final ChatMessage chatMessage, boolean isAdmin) {
		super.bind(chat, chatMessage, isAdmin);
		boolean isOperator = this.fromOperator;
		ChatMessageAdapter.setMessageText(text, chatMessage.text, isOperator);
		ChatMessage2 msgMeta = chatMessage.msgMeta;
		// msgMeta and displayCard are read without null checks, so a message bound here must carry
		// both.
		final String descriptionText = msgMeta.displayCard.description;
		if (descriptionText != null) {
			this.description.setVisibility(View.VISIBLE);
			// The description goes through StringUtils.toDisplayText and is always rendered with
			// the operator flag true, unlike the title, which uses fromOperator.
			ChatMessageAdapter.setMessageText(description, StringUtils.toDisplayText(descriptionText), true);

		} else {
			this.description.setVisibility(View.GONE);
		}
		final ArrayList articles = msgMeta.displayCard.articles;
		if (articles == null || articles.size() <= 0) {
			this.articlesParent.setVisibility(View.GONE);
		} else {

			this.articlesParent.setVisibility(View.VISIBLE);
			// hideLabel hides only the articles title; the list itself still shows.
			if (msgMeta.displayCard.hideLabel) {
				this.articlesTitle.setVisibility(View.GONE);
			} else {
				this.articlesTitle.setVisibility(View.VISIBLE);
			}
			this.articlesList.setLayoutManager(this.articlesLayoutManager);
			this.articlesList.setAdapter(new ArticlesAdapter(articles));
		}
		final String image = msgMeta.displayCard.image;
		if (image != null) {
			this.image.setVisibility(View.VISIBLE);
			ImageLoaderKt.loadImageWithSize(this.image, image, 12.0f);
		} else {
			this.image.setVisibility(View.GONE);
		}
		final ArrayList actions = msgMeta.displayCard.actions;

		// Walks backwards so remove(i) cannot shift items not yet visited. Client actions whose
		// name is not in LiveChatRuntime.ClientActions.names are removed from the message's own
		// list, so they stay removed on later binds. Other types and null entries are kept.
		if (actions != null) {
			for (int i = actions.size() - 1; i >= 0; i--) {
				Hashtable action = (Hashtable) actions.get(i);
				if (action != null && "client_action".equalsIgnoreCase(StringUtils.asString(action.get("type")))) {
					String clientActionName = StringUtils.asString(action.get("clientaction_name"));
					if (LiveChatRuntime.ClientActions.names.contains(clientActionName)) {
						continue;
					}
					actions.remove(i);
				}
			}
		}

		// This check runs after filtering, so a card whose only actions are unregistered client
		// actions hides the whole links area.
		if (actions == null || actions.size() <= 0) {
			this.linksParent.setVisibility(View.GONE);
		} else {
			this.linksParent.setVisibility(View.VISIBLE);
			this.actionsList.setLayoutManager(this.actionsLayoutManager);
			// A new adapter is created on every bind and replaces actionsAdapter, which onFinish
			// callbacks refresh.
			this.actionsAdapter = new ActionsAdapter(actions, chatMessage);
			this.actionsList.setAdapter(this.actionsAdapter);
		}


		// Show Image
		this.image.setOnClickListener(new View.OnClickListener() {
			// cardActionListener must be a ChatFragment2, or the cast throws when the image is
			// tapped.
			@Override
			public void onClick(View view) {
				((ChatFragment2) cardActionListener).onImageClick(chatMessage);
			}
		});

	}

}
