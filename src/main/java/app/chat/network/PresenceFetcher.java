/*
 * Fetches, on its own thread, the presence of an app's departments and merges it into the channel
 * settings cached in shared preferences. The cached channel JSON is parsed first. Each returned
 * department's status and queue sizes are copied onto the cached department with the same id. The
 * merged channel and an overall online flag are then saved, and the launcher is asked to refresh.
 * A local "appstatus" broadcast follows, and a StatusUpdater carrying the online flag is posted to
 * the manager's handler; any exception ends the run quietly.
 */
package app.chat.network;

import android.content.Intent;
import android.content.SharedPreferences;

import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.sync.UiUtils;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;

import json.JsonUtils;

import io.StreamUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class PresenceFetcher extends Thread {
	
	/**
	 * App key placed in the presence URL path.
	 */
	public final String appKey;
	/**
	 * Set to true by the only constructor, so the StatusUpdater is posted after every successful
	 * fetch.
	 */
	public final boolean notifyListeners;
	
	public PresenceFetcher(String appKey) {
		notifyListeners = true;
		this.appKey = appKey;
	}
	
	@Override
	public final void run() {
		HttpURLConnection con = null;
		try {
			// Builds base URL + "/visitor/v2/<screen name>/apps/<appKey>/presence"; for appKey
			// "abc" the path ends in "/apps/abc/presence".
			String surl = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/apps/%2$s/presence", StringUtils.getScreenName(), appKey);
			URL url = new URL(surl);
			con = (HttpURLConnection) url.openConnection();
			StringUtils.setHeaders(con);
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");
			// Any non-200 reply skips the merge, the save and the broadcast, leaving the cached
			// settings untouched.
			int resCode = con.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				// Starts empty so that, with no cached channel, the saved JSON holds only the
				// departments key.
				Hashtable<String, Object> channel = new Hashtable<>();
				SharedPreferences pref = UiUtils.getPreferences();
				ArrayList<Hashtable<String, Object>> existingDepartments = new ArrayList<>();
				if (pref != null) {
					String appProperties = pref.getString("android_channel", null);
					if (appProperties != null) {
						channel = (Hashtable<String, Object>) JsonUtils.parse(appProperties);
						if (channel != null) {
							existingDepartments = (ArrayList<Hashtable<String, Object>>) channel.get("departments");
							// A cached channel without departments gets an empty list, so the
							// merge loop and the later put still work.
							if (existingDepartments == null) {
								existingDepartments = new ArrayList<>();
							}
						}
					}
				}
				// Becomes true if any department reports "available", ignoring case; statuses
				// "busy" and "Available" give true.
				boolean isOnline = false;
				String response = StreamUtil.readString(con.getInputStream());
				Hashtable<String, Object> result = (Hashtable<String, Object>) JsonUtils.parse(response);
				ArrayList<Hashtable<String, Object>> departments = null;
				// Without a data object holding a departments list, nothing is merged and the flag
				// stays false, yet the cache is still rewritten below.
				if (result != null && result.containsKey("data") && (departments = (ArrayList<Hashtable<String, Object>>) ((Hashtable<String, Object>) result.get("data")).get("departments")) != null) {
					for (int i = 0; i < departments.size(); i++) {
						Hashtable<String, Object> department = departments.get(i);
						int current_queue = StringUtils.toInt(department.get("current_queue_size"));
						int queue = StringUtils.toInt(department.get("queue_size"));
						// Departments without a status are skipped entirely, so their queue sizes
						// are not copied.
						if (department.containsKey("status")) {
							String status = StringUtils.toStringValue(department.get("status"));
							if (status.equalsIgnoreCase("available")) {
								isOnline = true;
							}
							// Copy the live status and queue sizes into the cached department entry
							String departmentId = StringUtils.toStringValue(department.get("id"));
							// Ids are compared ignoring case and only the first match is updated;
							// returned departments absent from the cache are not added.
							for (int index = 0; index < existingDepartments.size(); index++) {
								Hashtable<String, Object> dept = existingDepartments.get(index);
								String id = StringUtils.toStringValue(dept.get("id"));
								if (departmentId.equalsIgnoreCase(id)) {
									dept.put("status", status);
									dept.put("current_queue_size", current_queue);
									dept.put("queue_size", queue);
									existingDepartments.set(index, dept);
									break;
								}
							}
						}
					}
				}
				// Written back even when preferences are unavailable, though only a non-null
				// preferences object saves it.
				channel.put("departments", existingDepartments);
				if (pref != null) {
					SharedPreferences.Editor editor = pref.edit();
					// Stores the overall online flag under "embedstatus" beside the merged channel
					// JSON.
					editor.putBoolean("embedstatus", isOnline);
					editor.putString("android_channel", JsonUtils.toJson(channel));
					// apply writes the preferences asynchronously, so this thread does not wait
					// for the disk.
					editor.apply();
					SalesIQApplicationManager manager = com.zoho.livechat.android.LiveChatRuntime.applicationManager;
					if (manager != null) {
						manager.refreshLauncher();
					}
				}
				
				Intent brIntent = new Intent("receivelivechat");
				brIntent.putExtra("message", "appstatus");
				LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(brIntent);
				
				try {
					if (notifyListeners) {
						// Hands the flag to the manager's handler instead of acting on it from
						// this worker thread.
						com.zoho.livechat.android.LiveChatRuntime.applicationManager.mainHandler.post(new StatusUpdater(isOnline));
					}
				} catch (Exception e) {
					boolean debugLogging = SdkState.debugLogging;
				}
			}
		} catch (Exception e) {
			ThreadPoolExecutor executor = StringUtils.executor;
			boolean debugLogging = SdkState.debugLogging;
		} finally {
			if (con != null) con.disconnect();
		}
	}
	
}
