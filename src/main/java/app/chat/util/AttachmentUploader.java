/*
 * Uploads one chat attachment as a multipart/form-data POST on a separate thread and tracks the
 * message's stored status. The status is ONPROGRESS before sending, then SENT on a 204 reply, or
 * FAILURE otherwise. run() first works out the exact body size so the connection can stream with a
 * fixed length. writeMultipartBody() then sends the text fields and the file bytes, posts progress
 * to the main handler, and aborts once the download manager no longer lists the path as pending.
 * Both streams are kept in fields so that closeStreams() can close them whatever the outcome.
 */
package app.chat.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.provider.ZohoLDContract.MSGSTATUS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.CharBuffer;
import java.util.Map;

import chat.sync.UiUtils;
import io.StreamUtil;
import chat.listeners.ProgressCallback;
import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import transfer.DownloadManager;

public final class AttachmentUploader extends Thread {
	public final String filePath;
	public final ChatMessage message;
	public final ChatSession conversation;
	public final ChatInfo attachmentInfo;
	public final boolean isAppLogs;
	public final String userAgent;
	/**
	 * Built once per instance from the current time in milliseconds. It is used in the
	 * Content-Type header and between every part, so the length count and the body always share
	 * the same boundary.
	 */
	public final String boundary = "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
    public final CharBuffer headerBuffer = CharBuffer.allocate(1024);
	/**
	 * Opened by writeMultipartBody() and run() respectively, and held here so that run()'s finally
	 * block can close both through closeStreams().
	 */
	public FileInputStream fileStream = null;
	public OutputStream outputStream = null;
	/**
	 * Guessed in run() from the file name. Both computeContentLength() and writeMultipartBody()
	 * read it, so it must be set before either of them runs.
	 */
	public String contentType;

	public AttachmentUploader(String path, ChatMessage msg, boolean zipped, ChatSession cnv) {
		// Fallback release string, used only if reading the platform release throws.
		String release = "9";
		try {
			release = Build.VERSION.RELEASE;
		} catch (Exception ignored) {
		}
		userAgent = "LiveDesk/1.1(" + UiUtils.getDeviceInfo().trim() + ";" + release.trim() + ")";
		filePath = path;
		message = msg;
		isAppLogs = zipped;
		conversation = cnv;
		attachmentInfo = msg.meta;
	}

	/**
	 * Must count exactly what writeTextField writes, in the same order: the value in the bytes that
	 * writeTextField writes. Example: name "mod", value "att",
	 * boundary "B" gives 5 + 43 + 39 + 33 + 2 + 3 + 2 = 127.
	 */
	public static int computeFieldLength(String name, String value, String boundary) {
		int length = 0;
		length += ("--" + boundary + "\r\n").length();
        length += ("content-disposition:form-data; name=\"" + name + "\"\r\n").length();
		length += "Content-Type:text/plain;charset=UTF-8\r\n".length();
		length += "Content-Transfer-Encoding: 8bit\r\n".length();
		length += "\r\n".length();
		length += value.getBytes().length;
		length += "\r\n".length();
		return length;
	}

	public static void writeTextField(String name, String value, OutputStream outputStream, String boundary) throws IOException {
        outputStream.write(("--" + boundary + "\r\n").getBytes());
        outputStream.write(("content-disposition:form-data; name=\"" + name + "\"\r\n").getBytes());
        outputStream.write("Content-Type:text/plain;charset=UTF-8\r\n".getBytes());
        outputStream.write("Content-Transfer-Encoding: 8bit\r\n".getBytes());
        outputStream.write("\r\n".getBytes());
        outputStream.write(value.getBytes());
        outputStream.write("\r\n".getBytes());
        outputStream.flush();
    }

	public int computeContentLength() {
		// Spaces in the file name become underscores here and in writeMultipartBody(), so the
		// counted filename header matches the written one.
		String name = attachmentInfo.fileName.replace(' ', '_');
		String temp;
		int i;
		int length = 0;
		length += computeFieldLength("client_message_id", message.msgId, boundary);
		length += computeFieldLength("session_id", StringUtils.getSessionId(), boundary);
        length += computeFieldLength("sender", message.sender, boundary);
		String chid = message.chatId;
        length += computeFieldLength("chid", chid, boundary);
		length += computeFieldLength("mod", "att", boundary);
		length += computeFieldLength("msgid", message.msgId, boundary);
		if (isAppLogs) {
			length += computeFieldLength("filetype", "applogs", boundary);
		}
		length += computeFieldLength("sid", StringUtils.getSessionId(), boundary);
		length += computeFieldLength("visitorid", StringUtils.getVisitorId(chid), boundary);
		length += computeFieldLength("dname", message.dname, boundary);

		temp = "--" + boundary + "\r\n";
		length += temp.length();

		String mimeType = contentType;

		// The filename header is measured in UTF-8 bytes because it is written with
		// getBytes("UTF-8") and the file name may contain non-ASCII characters. If that encoding
		// were unsupported, this header would count as 0.
		temp = "content-disposition:form-data;name=\"file\";filename=\"" + name + "\"\r\n";
		try {
			i = temp.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e1) {
			if (SdkState.debugLogging) {
			}

			i = 0;
		}
		length += i;
		temp = "Content-Type:" + mimeType + "\r\n";
		length += temp.length();
		// The two "\r\n" entries are the blank line that ends the part headers and the line break
		// written after the file bytes. run() adds the file bytes themselves.
		length += "Content-Transfer-Encoding: binary\r\n".length();
		length += "\r\n".length();
		length += "\r\n".length();
		temp = "--" + boundary + "--";
		length += temp.length();
		return length;
	}

	public void writeMultipartBody() throws Exception {
		String msgId = message.msgId;
		writeTextField("client_message_id", msgId, outputStream, boundary);
		writeTextField("session_id", StringUtils.getSessionId(), outputStream, boundary);
		writeTextField("sender", message.sender, outputStream, boundary);
		String chid = message.chatId;
        writeTextField("chid", chid, outputStream, boundary);
		writeTextField("mod", "att", outputStream, boundary);
		writeTextField("msgid", message.msgId, outputStream, boundary);
		writeTextField("sid", StringUtils.getSessionId(), outputStream, boundary);
		if (isAppLogs) {
			writeTextField("filetype", "applogs", outputStream, boundary);
		}
        writeTextField("visitorid", StringUtils.getVisitorId(chid), outputStream, boundary);
		writeTextField("dname", message.dname, outputStream, boundary);

		String path = filePath;
		File uploadFile = new File(path);
		fileStream = new FileInputStream(uploadFile);
		// The file size is the reference for progress: one twentieth of it is one progress step.
		int maxBufferSize = (int) uploadFile.length();
		String name = attachmentInfo.fileName.replace(' ', '_');
		FileInputStream inputStream = fileStream;
		OutputStream outputStream = this.outputStream;
		String mimeType = contentType;
        outputStream.write(("--" + boundary + "\r\n").getBytes());
        outputStream.write(("content-disposition:form-data;name=\"file\";filename=\"" + name + "\"\r\n").getBytes("UTF-8"));
        outputStream.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        outputStream.write(("Content-Type:" + mimeType + "\r\n").getBytes());
        outputStream.write("\r\n".getBytes());
        int bufferSize = 4096;
		byte[] buffer = new byte[bufferSize];

		int bytesRead = -1;
		int total = 0;
		int currentPiece = 1;
		boolean onProgressExecuted = false;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
            // Checked before each chunk of up to 4096 bytes is written. Once the path is no longer
            // pending, the thrown exception makes run() mark the message FAILURE.
            if (!DownloadManager.getInstance().isPending(path)) {
                throw new Exception("upload cancelled");
            }
            outputStream.write(buffer, 0, bytesRead);
			outputStream.flush();
			int currentLen = bytesRead;
			total += currentLen;
			// progress is reported once per twentieth of the file
			if (currentPiece == 1 || total > (maxBufferSize * currentPiece / 20) || onProgressExecuted) {
                // Example with a 1,000,000-byte file (one step is 50,000 bytes): nothing is posted
                // while currentPiece is 1, and the 13th chunk brings the total to 53,248, starting
                // piece 2. The 14th chunk (57,344, under 100,000) posts progress for piece 2 and
                // sets onProgressExecuted. That blocks further posts until the 25th chunk reaches
                // 102,400 and piece 3 begins.
                if (total >= (maxBufferSize * currentPiece / 20)) {
					currentPiece = currentPiece + 1;
					onProgressExecuted = false;
				}
			} else {
                // A MessageStatusTask is posted to the main handler only when a progress callback
                // is registered for this path, but the step counts as reported either way.
                ProgressCallback callback = (ProgressCallback) ((Map) DownloadManager.getInstance().callbacks).get(path);
				if (callback != null) {
                    com.zoho.livechat.android.LiveChatRuntime.applicationManager.mainHandler.post(new MessageStatusTask(this, currentPiece));
                }
				onProgressExecuted = true;
			}
		}
        // Ends the file part with a line break, then closes the body with the final boundary,
        // whose trailing "--" marks it as the last part.
        outputStream.write("\r\n".getBytes());
        outputStream.write(("--" + boundary + "--").getBytes());
        outputStream.flush();
	}

	/**
	 * Each stream is set to null after closing, so a second call does nothing. An exception while
	 * closing the file stream skips closing the output stream.
	 */
	public void closeStreams() {
		try {
			if (fileStream != null) {
				fileStream.close();
				fileStream = null;
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			if (SdkState.debugLogging) {
			}
		}
	}

	@Override
	public void run() {
		ChatMessage message2 = message;
		try {
			// The conversation id is part of the upload path.
			final String url = UrlUtil.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/messages", StringUtils.getScreenName(), conversation.conversationId);
			if (SdkState.debugLogging) {
			}
			URL obj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) obj.openConnection();
			urlConnection.setRequestProperty("X-SIQ-Channel", "android");
			urlConnection.setRequestProperty("X-Pex-Agent", UiUtils.getAgentHeader());
			urlConnection.setRequestProperty("X-Mobilisten-Version-Name", "4.4.0");
			urlConnection.setRequestProperty("X-Mobilisten-Platform", StringUtils.getPlatform());
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			urlConnection.setRequestProperty("user-agent", userAgent);
			urlConnection.setRequestProperty("Host", UrlUtil.getAuthority());
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Origin", UrlUtil.getBaseUrl());
			// Marks the message as in progress and broadcasts a refresh before any bytes are sent.
			updateMessageStatus(message2.msgId, MSGSTATUS.ONPROGRESS);

			String path = filePath;
			File uploadFile = new File(path);
			String ext = uploadFile.getName();
			contentType = URLConnection.getFileNameMap().getContentTypeFor(ext);
			// The fixed length is the file size plus every byte of multipart framing. If
			// writeMultipartBody() writes a different number of bytes, the connection throws, so
			// the two methods must change together.
			long contentLength = uploadFile.length() + computeContentLength();
			String value = String.valueOf(contentLength);
			headerBuffer.put("Content-Length").put(": ").put(value).put("\r\n");
			urlConnection.setRequestMethod("POST");
			// Must be set before getOutputStream(). It lets the body stream out without the whole
			// file being buffered.
			urlConnection.setFixedLengthStreamingMode(contentLength);
			urlConnection.setDoOutput(true);
			outputStream = urlConnection.getOutputStream();
			writeMultipartBody();

			// Only 204 counts as success. Any other code, 200 included, marks the message FAILURE.
			if (urlConnection.getResponseCode() == 204) {
                StreamUtil.readString(urlConnection.getInputStream());
                String msg = message2.msgId;
				MSGSTATUS sent = MSGSTATUS.SENT;
                updateMessageStatus(msg, sent);
                String msgId = message2.msgId;
                // The message is read back before saving, so a DELIVERED status already stored is
                // not overwritten with SENT.
                ChatMessage clientMsg = StringUtils.getMessage(msgId);
                if (clientMsg.status != MSGSTATUS.DELIVERED.getValue()) {
                    message2.status = sent.getValue();
					CursorUtility.saveMessage(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver(), message2);
					Intent intent = new Intent("receivelivechat");
					intent.putExtra("message", "refreshchat");
					intent.putExtra("chid", message2.chatId);
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
				}
			} else {
                updateMessageStatus(message2.msgId, MSGSTATUS.FAILURE);
                StreamUtil.readString(urlConnection.getErrorStream());
			}
		} catch (Exception e) {
            // Any exception, including the cancellation thrown from writeMultipartBody(), marks
            // the message FAILURE. The finally block then closes both streams.
            updateMessageStatus(message2.msgId, MSGSTATUS.FAILURE);
		} finally {
			closeStreams();
		}
	}

	/**
	 * Writes the status to every message row with the given id, then broadcasts "refreshchat" for
	 * the conversation's chat id.
	 */
	public void updateMessageStatus(String id, MSGSTATUS status) {
        ContentResolver contentResolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("STATUS", status.getValue());
		contentResolver.update(ZohoLDContract.Messages.CONTENT_URI, values, "MSGID=?", new String[] { id });
		Intent intent = new Intent("receivelivechat");
		intent.putExtra("message", "refreshchat");
		intent.putExtra("chid", conversation.chatId);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.zoho.livechat.android.LiveChatRuntime.applicationManager.context).sendBroadcast(intent);
	}
}
