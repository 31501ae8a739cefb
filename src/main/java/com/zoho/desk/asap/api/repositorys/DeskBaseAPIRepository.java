/*
 * Sends portal API calls. Each public operation wraps its callback in an ApiRequest subclass and
 * passes it to sendAPI, which first resolves the portal key. The key comes from preferences, or
 * from a config call built on a separate Retrofit client, or the lookup yields an error.
 * sendWithToken stores the key as portalId and then runs the request directly or hands it to an
 * OAuth token listener. Running a request builds its query params, and unless an exception was
 * attached on the way, the subclass enqueues its call on the static networkInterface.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.DeskClientInterceptor;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskInitNetworkInterface;
import com.zoho.desk.asap.api.ZohoDeskNetworkInterface;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.ZohoNetworkProvider;
import com.zoho.desk.asap.api.util.ResponseCallback;
import com.zoho.desk.asap.api.util.ConfigFetchCallback;
import com.zoho.desk.asap.api.util.ProgressRequestBody;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.asap.api.util.ZohoDeskUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeskBaseAPIRepository {
	public Context context;
	/**
	 * Singleton slot, filled lazily by getInstance.
	 */
	public static DeskBaseAPIRepository instance = null;
	public ZohoDeskPrefUtil prefUtil;
	/**
	 * Used by every request subclass, and replaced by initRetrofit whenever a repository is
	 * constructed.
	 */
	public static ZohoDeskNetworkInterface networkInterface = null;
	
	
	/**
	 * context must be assigned before initRetrofit runs, because initRetrofit reads it for the
	 * interceptor and for the domain.
	 */
	public DeskBaseAPIRepository(Context context) {
		this.context = context;
		prefUtil = ZohoDeskPrefUtil.getInstance(context);
		initRetrofit();
		
	}
	
	/**
	 * Builds the client for regular calls: the shared OkHttp builder plus a DeskClientInterceptor,
	 * with a base URL of the response domain followed by portal/api/.
	 */
	private void initRetrofit() {
		OkHttpClient.Builder ab = ZohoNetworkProvider.getClientBuilder();
		DeskClientInterceptor authenticator = new DeskClientInterceptor(context);
		ab.addInterceptor(authenticator);
		 OkHttpClient okClient = ab.build();
		 Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		 String domain = ZohoDeskAPIImpl.getDomainFromResponse(context);
		String baseUrl = domain+"portal/api/";
		retrofitBuilder.baseUrl(baseUrl);
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
		retrofitBuilder.client(okClient);
		Retrofit retrofit = retrofitBuilder.build();
		networkInterface =  retrofit.create(ZohoDeskNetworkInterface.class);
	}
	
	// Returns the saved desk key, a pending config call, or the error that stopped the fetch.
	public Object getASAPConfigData() {
		// Rebuilds initRetrofit on every call, so the config call below always has a client.
		initBaseRetrofit();
		
		// A stored desk key short-circuits the method, so once the key is saved no config request
		// is built.
		if(!TextUtils.isEmpty(prefUtil.getDeskKey())) {
			return prefUtil.getDeskKey();
		}
		String appId = prefUtil.getAppId();
		long orgId = prefUtil.getOrgId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		// orgId is a long sent as text; for example, 123 becomes "123".
		params.put("orgId", orgId+"");
		params.put("ostype", "android");
		params.put("bundleName", context.getPackageName());
		if (ZohoDeskUtil.isConnectedToNetwork(context)) {
			// The Call is returned without being executed, and the caller decides whether to
			// enqueue it.
			return initRetrofit.getASAPConfig(params); 
		}else {
			ZohoDeskPortalSDK.Logger.checkAndLogMessage("No Network connection");
			return new ZDPortalException(101, "No Network connection");
		}
	}
	
	/**
	 * API used only for config; it is set by initBaseRetrofit and is separate from the
	 * initRetrofit() method of the same name.
	 */
	private ZohoDeskInitNetworkInterface initRetrofit;
	/**
	 * Unlike initRetrofit(), this client adds no DeskClientInterceptor and takes its domain from
	 * ZohoDeskAPIImpl.getDomain().
	 */
	private void initBaseRetrofit() {
		OkHttpClient.Builder ab = ZohoNetworkProvider.getClientBuilder();
		 OkHttpClient okClient = ab.build();
		 Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		 String domain = ZohoDeskAPIImpl.getDomain();
		String baseUrl = domain+"portal/api/";
		retrofitBuilder.baseUrl(baseUrl);
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
		retrofitBuilder.client(okClient);
		Retrofit retrofit = retrofitBuilder.build();
		initRetrofit =  retrofit.create(ZohoDeskInitNetworkInterface.class);
	}
	
	/**
	 * The context of the first call is kept; contexts passed later are ignored once the instance
	 * exists.
	 */
	public static DeskBaseAPIRepository getInstance(Context context) {
		if(instance == null) {
			instance = new DeskBaseAPIRepository(context);
		}
		
		return instance;
	}
	
	/**
	 * Merges in place and returns the same map. Extras are put last, so they win on a shared key;
	 * for example, an extra portalId replaces the resolved one. Null or empty extras leave params
	 * as they are.
	 */
	public HashMap<String, String> checkAndAddParams(HashMap<String, String> params, HashMap<String, String> extraParams) {
		if(extraParams != null && !extraParams.isEmpty()) {
			params.putAll(extraParams);
		}
		return params;
	}
	
	  /**
	   * Saves the credentials, then starts the config call in the background if the initial fetch
	   * is not marked done. A stored key or an error result does nothing here.
	   */
	  public void checkAndInit(long orgId, String appId) {
	        prefUtil.checkAndSaveAppCredentials(orgId, appId);
	        if (!prefUtil.isInitFetchDone()) {
				Object configData = getASAPConfigData();
				if(configData instanceof retrofit2.Call) {
					((retrofit2.Call)configData).enqueue(new ConfigInitCallback(context));
				}
			}
	    }

	/**
	 * Base request type. As an inner class it needs an enclosing repository, which is why
	 * subclasses call repository.super(...). Each subclass calls super.run() first and returns if
	 * exception is set afterwards, so no network call goes out.
	 */
	public class ApiRequest implements Runnable{
		public final ZDPortalCallback callback;
		public final HashMap<String, String> params = new HashMap<>();
		public HashMap<String, String> extraParams = new HashMap<>();
		public String authToken;
		/**
		 * Set before run by sendAPI or sendWithToken when the config fetch or auth fails, or by
		 * run itself when there is no network.
		 */
		public ZDPortalException exception;
		/**
		 * Desk key set by sendWithToken and sent as the portalId param.
		 */
		public String portalId;
		
		public ApiRequest(HashMap<String, String> extraParams, ZDPortalCallback callback) {
			this.extraParams = extraParams;
			this.callback = callback;
		}
		@Override
		public void run() {
			// portalId goes in before the extras, so an extra with the same key overrides it.
			params.put("portalId", portalId);
			checkAndAddParams(params, extraParams);
			// An error attached before running is reported here, and the network check is skipped.
			if (exception != null) {
				callback.onException(exception);
				
			}
			else if (!ZohoDeskUtil.isConnectedToNetwork(context)) {
				exception = new ZDPortalException(101, "No Network connection");
				if (callback != null)
					callback.onException(exception);
			}
		}
	}
	
	/**
	 * Builds the multipart file part for an upload. It enqueues nothing itself; the result is left
	 * in uploadTask.
	 */
	public class AttachmentUploadRequest extends ApiRequest{
		public final File file;
		public final ZDPortalCallback.UploadAttachmentCallback uploadCallback;
		/**
		 * Null until run completes without an exception.
		 */
		public MultipartBody.Part uploadTask;
		
		public AttachmentUploadRequest(HashMap<String, String> extraParams, ZDPortalCallback.UploadAttachmentCallback callback, File file) {
			super(extraParams, callback);
			this.file = file;
			this.uploadCallback = callback;
		}
		@Override
		public void run() {
			super.run();
			if(exception != null)
				return;
			MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
			// The extension is the text after the last dot, lowercased: "Photo.JPG" gives "jpg". A
			// name without a dot gives the whole name, since -1 + 1 is 0.
			int lastDotIndex = file.getName().lastIndexOf('.') +1;
			String fileNameEx = file.getName().substring(lastDotIndex).toLowerCase();
			String mimeType = "";
			// An unknown extension leaves mimeType empty. MediaType.parse returns null for text it
			// cannot parse, so the body then has no content type.
			if(fileNameEx != null && mimeMap.getMimeTypeFromExtension(fileNameEx) != null) {
				mimeType = mimeMap.getMimeTypeFromExtension(fileNameEx);
			}

			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);

			String fileName = file.getName();
			MediaType mediaType = MediaType.parse(mimeType);
			RequestBody requestBody = RequestBody.create(file, mediaType);
			MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, requestBody);
			builder.addPart(body);
			MultipartBody  requestBodyAll = builder.build();
			// Wraps the file's body so uploadCallback receives progress for the file; the part is
			// the one form part the upload sends.
			ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, requestBody, uploadCallback);
			uploadTask = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
		}
	}
	
	/**
	 * Turns a successful download body into its byte stream and passes the open stream to the
	 * callback.
	 */
	public static final class AttachmentDownloadHandler extends ResponseCallback{
		public final ZDPortalCallback.DownloadAttachmentCallback downloadCallback;

		public AttachmentDownloadHandler(ZDPortalCallback.DownloadAttachmentCallback downloadCallback){
			this.downloadCallback = downloadCallback;
		}
		@Override
		public final void onSuccess(Object data){
			okhttp3.ResponseBody value = (okhttp3.ResponseBody) data;
			try {
				InputStream inputStream = value.byteStream();
				downloadCallback.onAttachmentDownloaded(inputStream);
			} catch (Exception e) {
				downloadCallback.onException(new ZDPortalException(103, "Parse Exception"));
			}
		}
		@Override
		public final void onFailure(ZDPortalException exception){
			downloadCallback.onException(exception);
		}
	}
	
	/**
	 * Auth is optional: a signed-in user's token is fetched, and otherwise the request runs
	 * without one.
	 */
	public void sendAPI(ApiRequest request) {
		sendAPI(request, false, false);
	}
	
	/**
	 * Needs a signed-in user; without one the request fails with code 403.
	 */
	public void sendAuthenticatedAPI(ApiRequest request) {
		sendAPI(request, true, false);
	}
	/**
	 * Skips the sign-in check and the token fetch.
	 */
	public void sendGuestAPI(ApiRequest request) {
		sendAPI(request, false, true);
	}
				
	/**
	 * Acts on what getASAPConfigData returned. A key string is sent at once. A pending Call is
	 * enqueued and sending continues in its callback. A ZDPortalException is attached to the
	 * request, so run reports it.
	 */
	public void sendAPI(final ApiRequest request, final boolean authRequired, boolean guest) {
		final Object obj = getASAPConfigData();
		
		 if(obj instanceof String) {
			sendWithToken(request, (String) obj, authRequired, guest);
		}else if(obj instanceof retrofit2.Call<?>) {
			((retrofit2.Call)obj).enqueue(new ConfigFetchCallback(context) {
				
				@Override
				public final void onConfigFetchFailed(ZDPortalException exception) {
					request.exception = exception;
					request.run();
				}
				
				@Override
				public final void onConfigFetched() {
					// The key is read again from prefUtil rather than taken from the response.
					sendWithToken(request, prefUtil.getDeskKey(), authRequired, guest);
				}
			});
		}else if(obj instanceof ZDPortalException) {
			request.exception = (ZDPortalException) obj;
			request.run();
		}
	}
	
	/**
	 * A guest request runs at once. A signed-in or IAM-logged-in user goes through an
	 * OAuthTokenFetchListener passed to startOAuthToken. Anyone else gets code 403 when auth is
	 * required; otherwise the request runs with whatever authToken it already holds.
	 */
	public final void sendWithToken(ApiRequest request, String portalId, boolean authRequired, boolean guest) {
		request.portalId = portalId;
		if(guest) {
			request.run();
		}else if(prefUtil.isUserSignedIn() || ZohoDeskAPIImpl.getInstance(context).isIAMLoggedIn()){
			OAuthTokenFetchListener listener = new OAuthTokenFetchListener(request, authRequired, portalId);
			ZohoDeskAPIImpl.getInstance(context).startOAuthToken(listener);
		}else {
			if(authRequired) {
				request.exception = new ZDPortalException(403, "Un Authenticated");
			}
			request.run();
		}
	}
	
	/**
	 * Reports a null or missing file through the callback as code 105; it neither returns a result
	 * nor throws.
	 */
	public void checkFileExistanceAndThrowError(ZDPortalCallback.UploadAttachmentCallback uploadAttachmentCallback, File file) {
		if(file == null || !file.exists()) {
			uploadAttachmentCallback.onException(new ZDPortalException(105, "File doesn't exist"));
		}
	}

	public void updateProfileDetails(ZDPortalCallback.UserDetailsCallback userDetailsCallback, HashMap<String,String> extraParams){
		// The extraParams passed here become profileMap, which is sent as the JSON body, not as
		// query params.
		sendAuthenticatedAPI(new UpdateProfileRequest(this,userDetailsCallback, extraParams, userDetailsCallback));

	}

	/**
	 * Serializes the map to JSON text and parses it back, so {name=A} becomes the object
	 * {"name":"A"}.
	 */
	public JsonObject mapToJson(HashMap<String,String> params) {
		Gson gson = new Gson();
		JsonObject paramObject = gson.fromJson(gson.toJson(params), JsonObject.class);
		return paramObject;

	}

	public void getProfileDetails(ZDPortalCallback.UserDetailsCallback userDetailsCallback){
		sendAuthenticatedAPI(new UserDetailsRequest(this, userDetailsCallback, userDetailsCallback));
	}

	/**
	 * search, HCPref, layouts and departments go through sendAPI, where auth is optional.
	 * Accounts, push, profile, installation id and profile updates go through
	 * sendAuthenticatedAPI.
	 */
	public void globalSearch(ZDPortalCallback.GlobalSearchCallback globalSearchCallback,
					  HashMap<String, String> extraParams) {
		sendAPI(new GlobalSearchRequest(this,extraParams, globalSearchCallback, globalSearchCallback));
	}
	public void getHCPref(ZDPortalCallback.HCPrefCallback hcPrefCallback,
						 HashMap<String,String> extraParams) {
		sendAPI(new HCPrefRequest(this,extraParams, hcPrefCallback, hcPrefCallback));
	}
	public void getAccounts(ZDPortalCallback.AccountsCallback accountsCallback,
				HashMap<String,String> extraParams) {
		sendAuthenticatedAPI(new AccountsRequest(this,extraParams, accountsCallback, accountsCallback));
	}

	public void registerForPush(ZDPortalCallback.PushRegisterCallback pushRegisterCallback,
									boolean registerPush, HashMap<String,String> extraParams) {
		sendAuthenticatedAPI(new PushRegisterRequest(this, extraParams, pushRegisterCallback, registerPush, pushRegisterCallback));
	}
	public void getLayouts(ZDPortalCallback.LayoutsCallback layoutsCallback,
				HashMap<String,String> extraParams) {
		sendAPI(new LayoutsRequest(this, extraParams, layoutsCallback, layoutsCallback));
	}

	public void getDepartments(ZDPortalCallback.DepartmensCallback departmentsCallback,
					 HashMap<String,String> extraParams) {
		sendAPI(new DepartmentsRequest(this,extraParams, departmentsCallback, departmentsCallback));
	}

	public void getProfileInfo(ZDPortalCallback.SetUserCallback setUserCallback){
		sendAuthenticatedAPI(new SetUserRequest(this, setUserCallback, setUserCallback));
	}

	public void getInsId(ZDPortalCallback.InstallationIdCallback installationIdCallback){
		sendAuthenticatedAPI(new InstallationIdRequest(this, installationIdCallback, installationIdCallback));
	}
}
