package com.melletix.k9.mail.store.exchange;

import android.text.TextUtils;
import android.util.Log;

import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.K9MailLib;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.SafeOkHttpClient;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.helper.UrlEncodingHelper;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.StoreConfig;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExFolder;
import com.melletix.k9.mail.store.exchange.request.DeleteMessageRequest;
import com.melletix.k9.mail.store.exchange.request.FetchMessageRequest;
import com.melletix.k9.mail.store.exchange.request.ForwardMessageRequest;
import com.melletix.k9.mail.store.exchange.request.GetFolderRequest;
import com.melletix.k9.mail.store.exchange.request.GetParentFolderRequest;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;
import com.melletix.k9.mail.store.exchange.request.MoveOrCopyMessagesRequest;
import com.melletix.k9.mail.store.exchange.request.ReplyMessageRequest;
import com.melletix.k9.mail.store.exchange.request.SearchMessageRequest;
import com.melletix.k9.mail.store.exchange.request.SendMessageRequest;
import com.melletix.k9.mail.store.webdav.CookiesManager;
import com.melletix.k9.mail.store.webdav.PersistentCookieStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends <code>RemoteStore</code> class to serve the user
 * with Exchange-specific mail functions.
 */
public class ExchangeStore extends RemoteStore {
    /**
     * Server attributes.
     */
    private String mHost;
    private int mPort;
    private ConnectionSecurity mConnectionSecurity;
    private String mUsername;
    private String mPassword;
    private String mToken;
    private Gson mGson = new Gson();

    /**
     * Request url.
     */
    private String mUrl;
    private ExchangeHttpClient mHttpClient = null;

    /**
     * sendfolder
     */
    private Folder mSendFolder = null;

    /**
     * Folder list
     */
    private Map<String, ExchangeFolder> mFolderList = new HashMap<>();
    private List<ExFolder> exFolderList = new ArrayList<ExFolder>();

    /**
     * ExchangeHttpClientFactory
     */
    private final ExchangeHttpClient.ExchangeHttpClientFactory mHttpClientFactory;

    /**
     * Initiates an ExchangeStore object. The server settings are decoded
     * from the store URI.
     *
     * @throws MessagingException
     */
    public ExchangeStore(StoreConfig storeConfig, ExchangeHttpClient.ExchangeHttpClientFactory clientFactory) throws MessagingException {
        super(storeConfig, null);
        this.mHttpClientFactory = clientFactory;

        ExchangeStoreSettings settings;
        try {
            settings = decodeUri(storeConfig.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }

        mHost = settings.host;
        mPort = settings.port;
        mConnectionSecurity = settings.connectionSecurity;
        mUsername = settings.username;
        mPassword = settings.password;
        mUrl = getRoot();
    }

    public static ExchangeStoreSettings decodeUri(String uri) {
        String username = null;
        String password = null;
        URI exchangeUri;

        try {
            exchangeUri = new URI(uri);
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Invalid Exchange URI", use);
        }

        ConnectionSecurity connectionSecurity;
        String scheme = exchangeUri.getScheme();
        if (scheme.equals("exchange")) {
            connectionSecurity = ConnectionSecurity.NONE;
        } else if (scheme.startsWith("exchange+")) {
            connectionSecurity = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else {
            throw new IllegalArgumentException("Unsupported protocol (" + scheme + ")");
        }

        String host = exchangeUri.getHost();
        int port = exchangeUri.getPort();

        String userInfo = exchangeUri.getUserInfo();
        if (userInfo != null) {
            String[] userInfoParts = userInfo.split(":");
            username = UrlEncodingHelper.decodeUtf8(userInfoParts[0]);
            if (userInfoParts.length > 1) {
                password = UrlEncodingHelper.decodeUtf8(userInfoParts[1]);
            }
        }

        return new ExchangeStoreSettings(host, port, connectionSecurity, null, username, password, null);
    }

    public static String createUri(ServerSettings server) {
        String userEnc = UrlEncodingHelper.encodeUtf8(server.username);
        String passwordEnc = (server.password != null) ? UrlEncodingHelper.encodeUtf8(server.password) : "";

        String scheme;
        switch (server.connectionSecurity) {
            case SSL_TLS_REQUIRED:
                scheme = "exchange+ssl+";
                break;
            default:
                scheme = "exchange";
                break;
        }

        String userInfo = userEnc + ":" + passwordEnc;

        try {
            return new URI(scheme, userInfo, server.host, server.port, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Can't create Exchange URI", e);
        }
    }

    /**
     * Returns the root of the base URL.
     *
     * @return The root of the <code>mUrl</code> with which to construct sibling URLs.
     */
    private String getRoot() {
        String root;
        if (mConnectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            root = "https";
        } else {
            root = "http";
        }

        root += "://" + mHost + ":" + mPort + "/";
        return root;
    }

    public String getUrl() {
        return mUrl;
    }


    public ExchangeHttpClient getHttpClient() throws MessagingException {
        if (mHttpClient == null) {
            OkHttpClient.Builder builder = SafeOkHttpClient.getOkHttpClientBuilder(K9MailLib.getContext());
            builder.followRedirects(false);

            PersistentCookieStore cookieStore = new PersistentCookieStore(K9MailLib.getContext());
            builder.cookieJar(new CookiesManager(cookieStore));
            builder.addInterceptor(new TokenInterceptor(this));

            mHttpClient = mHttpClientFactory.create(builder);
        }
        return mHttpClient;
    }

    @Override
    public boolean isMoveCapable() {
        return true;
    }

    @Override
    public boolean isCopyCapable() {
        return true;
    }

    @Override
    public ExchangeFolder getFolder(String name) {
        ExchangeFolder folder = mFolderList.get(name);
        if (folder == null) {
            folder = new ExchangeFolder(this, name);
            folder.setFolderUrl(mUrl);
            mFolderList.put(name, folder);
        }
        return folder;
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<Folder> folderList = new LinkedList<>();

        getHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "{}");
        String result = sendRequest(mUrl + "API/Email/getFolderTree", "POST", body, null, true);
        Type type = new TypeToken<List<ExFolder>>() {
        }.getType();
        List<ExFolder> specialFolders = new Gson().fromJson(result, type);
        exFolderList.clear();
        getChildrenFolder(specialFolders);
        specialFolders.addAll(exFolderList);


        for (ExFolder specialFolder : specialFolders) {
            String folderName = specialFolder.getDisplayName();
            String innerFolderName = folderName + "\u0005@" + specialFolder.getFolderId();
            switch (folderName.toLowerCase()) {
                case "inbox":
                    mStoreConfig.setAutoExpandFolderName(innerFolderName);
                    mStoreConfig.setInboxFolderName(innerFolderName);
                    break;
                case "drafts":
                    mStoreConfig.setDraftsFolderName(innerFolderName);
                    break;
                case "trash":
                    mStoreConfig.setTrashFolderName(innerFolderName);
                    break;
                case "junk e-mail":
                    mStoreConfig.setSpamFolderName(innerFolderName);
                    break;
                case "sent items":
                    mStoreConfig.setSentFolderName(innerFolderName);
                    break;
            }
            ExchangeFolder folder = getFolder(innerFolderName);
            folder.setParentId(specialFolder.getParentFolderId());
            folder.setFolderId(specialFolder.getFolderId());
            folderList.add(folder);
        }

        return folderList;
    }

    @Override
    public void checkSettings() throws MessagingException {
        // Verify the credentials by requesting a token.
        this.authenticate();
    }

    public boolean authenticate() throws MessagingException {
        try {
            Request.Builder builder = new Request.Builder()
                    .url(mUrl + "token")
                    .post(RequestBody.create(MediaType.parse("text/plain"), String.format("grant_type=password&username=%s&password=%s",
                            UrlEncodingHelper.encodeUtf8(mUsername), UrlEncodingHelper.encodeUtf8(mPassword))));

            ExchangeHttpClient httpClient = getHttpClient();
            Response response = httpClient.executeOverride(builder);
            int statusCode = response.code();

            if (statusCode < 200 || statusCode >= 300) {
                response.close();
                throw new MessagingException("Error with code " + response.code() + " during request processing: " + response.message());
            }

            String result = response.body().string();
            mToken = (new JSONObject(result)).getString("access_token");

            return true;
        } catch (IOException | JSONException e) {
            Log.e("k9", "Error during authentication: " + e + "\nStack: " + ExchangeUtils.processException(e));
            throw new MessagingException("Error during authentication", e);
        }
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Sends the requests to the server, authenticating first if no token is
     * available yet.
     * <p/>
     * If the server rejects the token, authenticates again and retries the
     * request once.
     *
     * @param url         The url of this request.
     * @param method      The method of the request
     * @param messageBody The request body of this request.
     * @param headers     The request headers of this request.
     * @param tryAuth     If false, disable auto-authentication, try to use the previous
     *                    authentication.
     * @return The string that the server returns when this request succeeds.
     * @throws MessagingException Thrown when other errors occur during the
     *                            connection to the server.
     */
    public final String sendRequest(String url, String method,
                              RequestBody messageBody, Map<String, String> headers, boolean tryAuth) throws MessagingException {
        if (url == null || method == null) {
            return null;
        }

        ExchangeHttpClient httpClient = getHttpClient();
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            if (messageBody != null) {
                builder.method(method, messageBody);
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            if (TextUtils.isEmpty(getToken())) {
                if (!tryAuth || !authenticate()) {
                    // Authentication is failed. Cannot continue.
                    throw new MessagingException("Unable to authenticate in sendRequest().");
                }
            }

            Response response = httpClient.executeOverride(builder);
            int statusCode = response.code();

            if (statusCode == 200) {
                return response.body().string();
            } else if (statusCode == 401) {
                response.close();
                if (tryAuth) {
                    if (authenticate()) {
                        return sendRequest(url, method, messageBody, headers, false);
                    } else {
                        throw new MessagingException("Invalid username or password for Basic authentication.");
                    }
                } else {
                    throw new MessagingException("Invalid token for authentication.");
                }
            } else {
                response.close();
                throw new IOException("Error with code " + statusCode + " during request processing: " + response.message());
            }
        } catch (UnsupportedEncodingException uee) {
            Log.e("k9", "UnsupportedEncodingException: " + uee + "\nTrace: " + ExchangeUtils.processException(uee));
            throw new MessagingException("UnsupportedEncodingException", uee);
        } catch (IOException ioe) {
            Log.e("k9", "IOException: " + ioe + "\nTrace: " + ExchangeUtils.processException(ioe));
            throw new MessagingException("IOException", ioe);
        }
    }

    @Override
    public void sendMessages(List<? extends Message> messages) throws MessagingException {
        ExchangeFolder tmpFolder = getFolder(mStoreConfig.getDraftsFolderName());
        try {
            tmpFolder.open(0);
            List<? extends Message> retMessages = tmpFolder.appendExchangeMessages(messages);
            tmpFolder.moveMessages(retMessages, getSendSpoolFolder());
        } finally {
            if (tmpFolder != null) {
                tmpFolder.close();
            }
        }
    }

    public RequestBody getSearchMessagesBody(SearchMessageRequest request) {
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getMoveOrCopyMessagesBody(String[] uidList, String destFolderId) {
        MoveOrCopyMessagesRequest request = new MoveOrCopyMessagesRequest();
        request.setItemIds(uidList);
        request.setFolderId(destFolderId);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getMarkMessagesFlaggedBody(String[] uidList, boolean value) {
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uidList);
        request.setFlag(value ? 1 : 0);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getMarkMessagesReadBody(String[] uidList, boolean value) {
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uidList);
        request.setIsRead(value ? 1 : 0);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getFetchMessageBody(String uid) {
        FetchMessageRequest request = new FetchMessageRequest();
        request.setItemId(uid);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getFolderBody(String folderId) {
        GetFolderRequest request = new GetFolderRequest();
        request.setFolderId(folderId);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getParentFolderBody(String folderId) {
        GetParentFolderRequest request = new GetParentFolderRequest();
        request.setParentFolderId(folderId);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public Folder getSendSpoolFolder() throws MessagingException {
        if (mSendFolder == null) {
            mSendFolder = getFolder(mStoreConfig.getSentFolderName());
        }

        return mSendFolder;
    }

    public RequestBody getForwardMailBody(String messageId, String content, String to, String cc, String bcc) {
        ForwardMessageRequest request = new ForwardMessageRequest();
        request.setItemId(messageId);
        request.setBody(content);
        request.setToRecipients(to);
        request.setCcRecipients(cc);
        request.setBccRecipients(bcc);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getReplyMailBody(String messageId, String replayContent, boolean replayAll) {
        ReplyMessageRequest request = new ReplyMessageRequest();
        request.setItemId(messageId);
        request.setBody(replayContent);
        request.setReplyAll(replayAll ? 1 : 0);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getSendMessageBody(String subject, String content, List<ExAttachment> attachments, String to, String cc, String bcc) {
        SendMessageRequest request = new SendMessageRequest();
        request.setSubject(subject);
        request.setBody(content);
        request.setHasAttachments((attachments != null && attachments.size() > 0) ? 1 : 0);
        request.setAttachments(attachments);
        request.setToRecipients(to);
        request.setCcRecipients(cc);
        request.setBccRecipients(bcc);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public RequestBody getDeleteMessageBody(String[] items) {
        DeleteMessageRequest request = new DeleteMessageRequest();
        request.setItemIds(items);
        return RequestBody.create(MediaType.parse("application/json"), mGson.toJson(request));
    }

    public void getChildrenFolder(List<ExFolder> exFolders) {
        for(ExFolder exFolder : exFolders) {
            if(exFolder.getChildFolderCount() > 0) {
                String mFolderId = exFolder.getFolderId();
                RequestBody body = getParentFolderBody(mFolderId);
                try {
                    String result = sendRequest(mUrl + "API/Email/getFolderTree", "POST", body, null, true);
                    Type type = new TypeToken<List<ExFolder>>() {
                    }.getType();
                    List<ExFolder> specialFolders = new Gson().fromJson(result, type);
                    exFolderList.addAll(specialFolders);
                    getChildrenFolder(specialFolders);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
