/*
 * Sends the game's requests to the server and turns each reply into a flat string map. Each WebAPI
 * subclass supplies a WebAPIRunnable that fills an NZHttpPost. execute runs that runnable on a
 * fresh thread, waits for it, and hands the map to an NZWebAPIListener through onFinished or
 * onFailed. Before sending, run may first resend a pending glove transfer or the unsent used
 * glove/ticket counts kept in StatusManager. convertToMap decodes the body and handles
 * server-error and maintenance statuses. The static helpers wrap specific requests, apply replies
 * to StatusManager and retry through error dialogs; execute blocks its caller, so most helpers
 * start their own thread.
 */
package jp.co.obraria.nazo.android.util.webapi;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;

import com.AdX.tag.AdXConnect;
import com.welnofen.sdk.android.Cosmic4;

import inapp.billing.amazon.util.NZPurchasingObserver;
import inapp.billing.util.IabHelper;
import inapp.billing.util.NZAPPBillingConstant;
import inapp.billing.util.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class WebAPI implements APIConstants {
    /**
     * HTTP status the server uses to signal maintenance. Both convertToMap and handleErrorCode
     * test for it, and it is not a standard HTTP code.
     */
    public static final int MAITAINANCECODE = 600;

    /**
     * Connection and socket timeout in milliseconds: 10 * 1000 = 10 seconds.
     */
    static final int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Socket timeout placed on getHttpClient's parameters; with this HTTP library, 0 means reads
     * wait without limit.
     */
    static final int SO_TIMEOUT = 0;

    /**
     * Map key under which convertToMap stores the HTTP status of a 500 or 600 reply. Its presence
     * makes execute treat the reply as failed.
     */
    public static String STATUSCODE = "statuscode";

    public static android.app.AlertDialog retryDialog = null;

    /**
     * Number of sendUserInfoSingle sends in flight, 0 or 1. A call made while it is 1 sends
     * nothing rather than queueing.
     */
    private static int sendUserCount = 0;

    /**
     * Used ticket and glove counts captured by sendUserInfoSingle just before its send. They are
     * written back to the point manager if that send fails.
     */
    private static int usedTicketCache = 0;
    private static int usedGloveCache = 0;

    /**
     * Set while run resends the used counts, so a request started during that resend does not
     * start a second resend.
     */
    public static boolean retryingUpdateInfo = false;

    API_TYPE type = API_TYPE.NONE;

    /**
     * Created once in the constructor by the subclass's setRunnable. execute wraps this same
     * runnable in a new thread on each call, so its responseMap reflects the most recent run.
     */
    WebAPIRunnable runnable = null;

    Context context = null;

    /**
     * Optional. execute reports results through it only when it has been set before execute runs.
     */
    NZWebAPIListener webAPIListener = null;

    /**
     * setRunnable is called from here, before the subclass's own field initializers and
     * constructor body run, so an override must not rely on subclass instance fields set there.
     */
    public WebAPI(API_TYPE type) {
        this.type = type;
        context = Utils.getBaseGameActivity();
        runnable = setRunnable();

    }

    public void setWebAPIListener(NZWebAPIListener webAPIListener) {
        this.webAPIListener = webAPIListener;
    }

    public static void clearRetryDialog() {
        retryDialog = null;
    }

    /**
     * Runs the request on its own thread, waits for it and reports the result to the listener.
     */
    public Map<String, String> execute() {
        // A new thread is made on each call, but the runnable and its post are reused across
        // calls.
        final WebAPIThread apiThread = new WebAPIThread(runnable);
        apiThread.start();
        try {
            // Blocks the calling thread for the whole request, including any wait on the
            // maintenance latch in convertToMap.
            apiThread.join();
        } catch (InterruptedException e) {
            if (webAPIListener != null) {
                webAPIListener.onFailed(e);
            }
        }

        // After a completed join, the worker's write to responseMap is visible here. The value is
        // null if the request failed or was skipped for a pending transfer, and may be null after
        // an interrupt.
        final Map<String, String> result = apiThread.getWebAPIResponse();

        if (webAPIListener != null) {
            if (result == null) {
                Utils.debugLog("networkapi failed type : " + type);
                webAPIListener.onFailed(new Exception("Network Error"));
            } else {
                // A non-zero err_cd, or a map with a status code entry, goes to onFailed and returns
                // null. Otherwise a zero or unparsable err_cd falls through to onFinished.
                if (result.containsKey("err_cd")) {
                    final int errorCode = Utils.converStringToInteger(result.get("err_cd"));
                    if (errorCode != 0 || result.containsKey(STATUSCODE)) {
                        webAPIListener.onFailed(new Exception(new StringBuilder(String.valueOf(errorCode)).toString()));
                        return null;
                    }
                } else if (result.containsKey(STATUSCODE)) {
                    // Reached only for a status code map that lacks err_cd. onFailed is called
                    // here, and control then still falls through to onFinished below.
                    webAPIListener.onFailed(new ServerErrorException(Integer.parseInt(result.get(STATUSCODE))));
                }
                webAPIListener.onFinished(result);
            }
        }

        // Returns the same map the listener saw, or null on failure, a server error's status code
        // map included; callers test this against null to detect success.
        return result != null && result.containsKey(STATUSCODE) ? null : runnable.getResponseMap();
    }

    /**
     * Both callbacks run on the thread that called execute, after the join.
     */
    public interface NZWebAPIListener {
        public void onFinished(Map<String, String> response);

        public void onFailed(Exception e);

    }

    /**
     * Called once from the WebAPI constructor to build the runnable that performs this API's
     * request.
     */
    abstract WebAPIRunnable setRunnable();

    abstract public static class WebAPIRunnable implements Runnable {

        /**
         * Shared by every request. With count 0, convertToMap proceeds at once. After a 500 or 600
         * reply it is replaced by a latch of count 1, so later convertToMap calls wait until that
         * latch is counted down.
         */
        public static java.util.concurrent.CountDownLatch maintenanceLatch = new java.util.concurrent.CountDownLatch(0);
        /**
         * Result of the last run: the decoded reply, or null when the request threw, was skipped
         * for a pending transfer, or handleErrorCode rejected it.
         */
        Map<String, String> responseMap = null;

        /**
         * Request body for this API type; doAPIrun fills it through addParameters and
         * makeupEncryptedParameters on each send.
         */
        NZHttpPost post = null;

        /**
         * Each runnable gets its own client. Field initializers run before the constructor body,
         * so the client already exists when the constructor sets its parameters.
         */
        DefaultHttpClient client = (DefaultHttpClient) WebAPI.getHttpClient();

        API_TYPE localtype = null;


        public WebAPIRunnable(API_TYPE type) {

            localtype = type;
            post = new NZHttpPost(type);

            HttpParams paras = client.getParams();
            // The stored user agent, which setUserAgent refreshes from a WebView, is sent with
            // every request.
            paras.setParameter("http.useragent", StatusManager.getInstance().getPropertyManager().getUserAgent());
            HttpConnectionParams.setConnectionTimeout(paras, REQUEST_TIMEOUT);
            // Both connecting and each read are limited, to 10 seconds.
            HttpConnectionParams.setSoTimeout(paras, REQUEST_TIMEOUT);
        }

        /**
         * Reads the default user agent of a new WebView and stores it only when it differs from
         * the stored one. Android expects a WebView to be created on the UI thread.
         */
        public static void setUserAgent() {
            final String userAgent = new WebView(Utils.getBaseGameActivity()).getSettings().getUserAgentString();
            if (!StatusManager.getInstance().getPropertyManager().getUserAgent().equals(userAgent)) {
                StatusManager.getInstance().getPropertyManager().setUserAgent(userAgent);
            }
        }

        /**
         * Lets a subclass replace the 10-second defaults, in milliseconds, for this runnable's
         * client only. It affects requests made after the call.
         */
        protected void setTimeout(int connectiontime, int timeout) {
            final HttpParams paras = client.getParams();
            HttpConnectionParams.setConnectionTimeout(paras, connectiontime);
            HttpConnectionParams.setSoTimeout(paras, timeout);
        }

        /**
         * True for the five runnable types that run does not precede with a used-count resend.
         * These are: the update-info request that performs the resend itself; the add-glove and
         * add-ticket requests, which are built with the used counts; and the add-point and
         * download-URL requests.
         */
        private static boolean handleRetryingType(WebAPIRunnable runnable) {
            return runnable instanceof NZUpdateUserInfoAPI.UpdateUserInfoRunnable
                    || runnable instanceof NZAddGloveAPI.AddGloveRunnable
                    || runnable instanceof NZAddTicketAPI.AddTicketRunnable
                    || runnable instanceof NZAddPointAPI.AddPointRunnable
                    || runnable instanceof NZGetDownloadUrlAPI.GetDownloadUrlRunnalbe;

        }

        /**
         * True while an add-glove request registered by addGloveAPIAsync has not yet succeeded.
         */
        private static boolean hasTransferingAPI() {
            Utils.debugLog("apidebug  " + StatusManager.getInstance()
                    + ", " + StatusManager.getInstance().getPropertyManager()
                    + ", " + StatusManager.getInstance().getPropertyManager().geTransferAPI());

            return (StatusManager.getInstance().getPropertyManager().geTransferAPI() != null);
        }

        @Override
        final public void run() {

            // Starts at 200 and is overwritten by doAPIrun. If doAPIrun throws, run ends in the
            // catch and the value is not used.
            final StatusCodeContainer statusCode = new StatusCodeContainer();

            try {

                // A pending glove transfer takes priority over any other request. This request is
                // not sent, and responseMap stays null, so the caller sees a failure.
                if (hasTransferingAPI() && StatusManager.getInstance().getPropertyManager().geTransferAPI().runnable != this) {

                    final WebAPI api = StatusManager.getInstance().getPropertyManager().geTransferAPI();
                    // The listener is set before the resend, so a successful resend, or a
                    // successful retry from the error dialog, clears the pending transfer.
                    api.setWebAPIListener(new NZWebAPIListener() {
                        @Override
                        public void onFinished(Map<String, String> response) {
                            StatusManager.getInstance().getPropertyManager().setTransferingAPI(null);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            NZDialogBuilder.showNetWorkErrorDialog(new Runnable() {

                                @Override
                                public void run() {
                                    api.execute();
                                    Utils.debugLog("apidebug addglove failed retry");
                                }
                            });
                        }
                    });
                    // The resend runs synchronously, blocking this worker until the transfer's own
                    // worker ends. The transfer's runnable is its stored runnable, so its run
                    // sends normally instead of resending itself.
                    api.execute();

                    Utils.debugLog("addapidebug glove resend!!");
                    responseMap = null;

                } else {
                    // Pending used counts are sent first; the request itself follows.
                    if (!handleRetryingType(this) && neetToResendInfo() && !retryingUpdateInfo) {
                        // The flag is set and cleared around the blocking resend.
                        // sendUserInfoSync's own request uses an update-info runnable, which
                        // handleRetryingType excludes anyway.
                        retryingUpdateInfo = true;
                        // Passing null means a failed resend shows no dialog. The used counts then
                        // stay non-zero, so neetToResendInfo stays true and the next request tries
                        // again.
                        sendUserInfoSync(null);
                        retryingUpdateInfo = false;
                    }
                    // A request that throws, times out, or gets a body that cannot be decoded
                    // lands in the catch below with responseMap null.
                    responseMap = this.convertToMap(doAPIrun(statusCode));

                    Utils.debugLog("apidebug responseMap : " + responseMap + " ; this: " + this);

                    if (responseMap.keySet().contains("err_cd")) {
                        // handleErrorCode returns false for any non-zero err_cd outside
                        // maintenance, which turns the reply into a failure. A zero or unparsable
                        // err_cd, or any maintenance reply, keeps the map.
                        if (!WebAPI.handleErrorCode(statusCode.getStatusCode(), responseMap.get("err_cd"), this)) {
                            responseMap = null;
                        }
                    }
                }

            } catch (Exception e) {
                Utils.debugLog("apidebug WebAPI error : " + e);
                // Any exception here, including an interrupt during the maintenance wait, reaches
                // execute as a null map.
                responseMap = null;
                e.printStackTrace();

            }

        }

        public Map<String, String> getResponseMap() {
            return responseMap;
        }

        /**
         * Sends the post and records the HTTP status in statuscode so run can pass it to
         * handleErrorCode. run feeds the returned response to convertToMap.
         */
        protected HttpResponse doAPIrun(StatusCodeContainer statuscode) throws ClientProtocolException, IOException {
            addParameters(post);
            post.makeupEncryptedParameters();
            final HttpResponse response = client.execute(post);

            Utils.debugLog("apidebug response Status Code :" + response.getStatusLine().getStatusCode() + " type : " + this.getClass().getName() + " post contentlength: " + post.getEntity().getContentLength());

            statuscode.setStatusCode(response.getStatusLine().getStatusCode());
            return response;
        }

        /**
         * Writes each line of the reply body to the debug log; read errors are printed and
         * swallowed.
         */
        private void showParameters(HttpResponse response) {
            InputStream responseStream;
            try {
                responseStream = response.getEntity().getContent();
                final BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
                String str;

                while ((str = br.readLine()) != null) {

                    Utils.debugLog("purchase detail" + str);
                }

            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }

        /**
         * Decodes the reversed, encoded response body into a flat key/value map.
         * Server errors and maintenance produce a status code entry and block later calls.
         */
        protected static Map<String, String> convertToMap(HttpResponse response) throws IllegalStateException, IOException, InterruptedException {

            // Waits while an earlier 500 or 600 reply has left a latch of count 1. With the
            // initial count of 0 it returns at once, and an interrupt throws to run's catch.
            maintenanceLatch.await();

            final HashMap<String, String> result = new HashMap<String, String>();

            // For a 500 or 600 reply the body is not read. For example, a 600 reply yields a map
            // with statuscode=600 and an err_cd entry with no text.
            if (response.getStatusLine().getStatusCode() == 500 || response.getStatusLine().getStatusCode() == MAITAINANCECODE) {
                result.put(STATUSCODE, new StringBuilder(String.valueOf(response.getStatusLine().getStatusCode())).toString());
                result.put("err_cd", "");
                // Replacing the field affects only later calls. Calls that already passed await
                // continue, and later ones block on the new latch.
                maintenanceLatch = new java.util.concurrent.CountDownLatch(1);
                return result;
            }

            final InputStream responseStream = response.getEntity().getContent();
            final BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            String str;
            final StringBuffer buf = new StringBuffer();

            // readLine drops line breaks, so the body is joined into one string before it is
            // reversed and passed to Codec.decode.
            while ((str = br.readLine()) != null) {
                buf.append(str);
            }

            final StringBuffer buf1 = new StringBuffer(Codec.decode(buf.reverse().toString()));


            Utils.debugLog("purchase response : " + buf1);
            Log.v("billingwork", "purchase response : " + buf1);


            // Removes the first '{' and then the first remaining '}'; for a flat object these are
            // the outer braces. Example: {"u_id":12,"items":[1,2]} becomes
            // "u_id":12,"items":[1,2]. The bracketed comma then becomes '#', and the split gives
            // "u_id":12 and "items":[1#2], so the map holds u_id=12 and items=[1,2].
            buf1.deleteCharAt(buf1.indexOf("{"));
            buf1.deleteCharAt(buf1.indexOf("}"));


            final String[] strs = replaceComma(buf1.toString(), ',', '#').split(",");

            String[] keypair;

            for (int i = 0; i < strs.length; i++) {

                // The '#' characters are turned back into commas here, which includes any '#' that
                // was in the original array. Only the first ':' separates key from value, so a
                // value may itself contain ':'.
                keypair = replaceComma(strs[i], '#', ',').split(":", 2);

                if (keypair.length >= 2) {
                    // Quotes in the key become spaces and are trimmed away, but the value is kept
                    // as it stands. So "name":"abc" maps name to "abc" with its quotes. A piece
                    // with no ':' is dropped, and a repeated key keeps its last value.
                    keypair[0] = keypair[0].replace('"', ' ').trim();
                    result.put(keypair[0], keypair[1]);
                }

            }

            return result;
        }

        /**
         * Replaces {@code from} with {@code to} only inside square brackets.
         */
        public static String replaceComma(String str, char from, char to) {
            final StringBuffer buf = new StringBuffer();
            // Brackets are not counted, so the first ']' stops the replacing. With ',' to '#',
            // a,[b,c],d becomes a,[b#c],d, while in [1,[2],3] the comma before 3 stays.
            boolean replaceEnable = false;
            for (int i = 0; i < str.length(); i++) {
                final char c = str.charAt(i);
                if (c == '[') {
                    replaceEnable = true;
                } else if (c == ']') {
                    replaceEnable = false;
                }
                if (replaceEnable && c == from) {
                    buf.append(to);
                } else {
                    buf.append(c);
                }
            }
            return buf.toString();
        }

        /**
         * Raw offset of the default time zone, in seconds east of UTC, without daylight saving.
         * For example, UTC+9 gives "32400" and UTC-5 gives "-18000".
         */
        public static String getTimeZone() {
            final Calendar cal = Calendar.getInstance();
            return new StringBuilder(String.valueOf(cal.getTimeZone().getRawOffset() / 1000L)).toString();
        }

        /**
         * Current Unix time in whole seconds, as decimal text.
         */
        public static String getTimeStamp() {
            return new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000L)).toString();
        }


        /**
         * Mutable holder that lets doAPIrun hand the HTTP status back to run alongside the
         * response it returns.
         */
        private static class StatusCodeContainer {
            int statusCode = 200;

            public StatusCodeContainer() {

            }

            public void setStatusCode(int code) {
                this.statusCode = code;
            }

            public int getStatusCode() {
                return statusCode;
            }

        }

        /**
         * Subclasses put this API's fields into the post here; doAPIrun calls it on every send,
         * before makeupEncryptedParameters.
         */
        abstract protected void addParameters(NZHttpPost nzpost);

        /**
         * Hook for a non-zero err_cd other than 106. Returning true claims the error; the default
         * false makes handleErrorCode fall back to handleGeneralError. The request fails either
         * way.
         */
        protected boolean handleError(int statuscd, String errcd) {
            return false;
        }

    }

    /**
     * Keeps a typed reference to its runnable so execute can read the response after join.
     */
    public static class WebAPIThread extends Thread {

        WebAPIRunnable runnable = null;

        public WebAPIThread(WebAPIRunnable runnable) {
            super(runnable);
            this.runnable = runnable;
        }

        public Map<String, String> getWebAPIResponse() {
            return runnable.responseMap;
        }

    }

    /**
     * Each call returns a new DefaultHttpClient, so no client is shared between requests.
     */
    public static HttpClient getHttpClient() {
        final BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        final HttpClient client = new DefaultHttpClient();
        return client;
    }

    /**
     * Returns false when the server reported a non-zero error code.
     * Maintenance status shows a dialog that closes the app.
     */
    public static boolean handleErrorCode(int statuscode, final String errcd, final WebAPIRunnable apirunnable) {

        // An empty or non-numeric err_cd is logged and treated as 0, meaning no error.
        int errCD = 0;
        try {
            errCD = Integer.parseInt(errcd);
        } catch (NumberFormatException e) {
            Utils.debugLog("Error Code is illegal got from obraria " + e);
        }

        // Maintenance is checked before err_cd, so any err_cd on a 600 reply is ignored. Returning
        // true keeps the status code map, and execute then reports the failure.
        if (statuscode == MAITAINANCECODE) {

            // This runs on the worker thread, so the dialog is posted to the UI thread. It is
            // skipped when the activity is already finishing.
            if(!Utils.getBaseGameActivity().isFinishing()){
                Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
                                Utils.getRString("net_maintenance_title"),
                                Utils.getRString("net_maintenance_msg"),
                                Utils.getRString("net_error_dialog_confirm"), "", "",
                                new NZDialogBuilder.NZdialogOnClickListener() {

                                    @Override
                                    public void onButton1Click(DialogInterface arg0, int arg1) {
                                        // Pressing the button ends the app: the task moves to the
                                        // background, the activity finishes and the process is
                                        // killed.
                                        Utils.getBaseGameActivity().moveTaskToBack(true);
                                        Utils.getBaseGameActivity().finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }).show();

                    }
                });
            }
            return true;
        }

        if (errCD != 0) {
            Utils.debugLog("apidebug status code : " + statuscode + "errCD : " + errCD);
            switch (errCD) {
                // Code 106 goes to handleNotUIDError instead of the subclass hook.
                case 106:
                    handleNotUIDError();
                    break;

                default:
                    if (!apirunnable.handleError(statuscode, errcd)) {
                        handleGeneralError(errCD);
                    }
                    break;
            }
        } else {
            return true;
        }

        // Every non-zero code ends here, so run turns the reply into a failure even when a handler
        // dealt with it.
        return false;

    }

    /**
     * Runs the update-login request synchronously on the calling thread, which here is the failing
     * request's worker, and stores the returned u_id. A failed login is ignored.
     */
    public static void handleNotUIDError() {
        final WebAPI api = new NZUpdateLoginAPI();
        api.setWebAPIListener(new NZWebAPIListener() {
            @Override
            public void onFinished(Map<String, String> response) {

                StatusManager.getInstance().getPropertyManager().setU_id(Long.parseLong(response.get("u_id")));
                Utils.debugLog("UID SET");

            }

            @Override
            public void onFailed(Exception e) {

            }
        });

        api.execute();
    }

    /**
     * Refetches user info on a new thread. On success the pending used counts are cleared, so they
     * are not sent again.
     */
    public static void handleGeneralError(int errorcd) {
        Utils.debugLog("api Error handle " + errorcd + " do getUserInfo");

        getUserInfoAsync(new APITransactionListener() {
            @Override
            public void onSucceed() {
                StatusManager.getInstance().getPointManager().setUsedGlove(0);
                StatusManager.getInstance().getPointManager().setUsedTicket(0);
            }

            @Override
            public void onFaild(Exception e) {
            }
        });
    }

    /**
     * Helpers that check this do nothing without a stored u_id; the boolean ones then return true,
     * as if they had succeeded.
     */
    private static boolean executable() {

        return StatusManager.getInstance().getPropertyManager().hasU_id();
    }

    /**
     * Starts sendUserInfoSingle on a new thread and returns at once.
     */
    public static void sendUserInfoWithNoDataSync() {

        if (executable()) {
            new Thread(new Runnable() {
                public void run() {
                    sendUserInfoSingle();
                }
            }).start();
        }

    }

    /**
     * Starts sendUserInfoSync on a new thread. doWhenSucceed runs on that thread after a
     * successful send, and a non-null callback also turns failures into a retry dialog.
     */
    public static void sendUserInfo(final Runnable doWhenSucceed) {
        if (executable()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    sendUserInfoSync(doWhenSucceed);
                }

            }).start();
        }

    }

    public static void sendUserInfoDummy(final Runnable doWhenSucceed) {
        if (executable()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    sendUserInfoSyncDummy(doWhenSucceed);
                }

            }).start();
        }
    }

    /**
     * Blocking send of a DummyLoggingAPI request. The retry dialog appears only when doWhenSucceed
     * is non-null, and each retry builds a new request through this same method.
     */
    public static void sendUserInfoSyncDummy(final Runnable doWhenSucceed) {
        final DummyLoggingAPI api = new DummyLoggingAPI();

        api.setWebAPIListener(new NZWebAPIListener() {
            @Override
            public void onFinished(Map<String, String> response) {
                if (doWhenSucceed != null) {
                    doWhenSucceed.run();
                }
            }


            @Override
            public void onFailed(Exception e) {

                if (doWhenSucceed != null) {
                    Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
                                    Utils.getRString("net_error_dialog_title"),
                                    Utils.getRString("Logging Failed"),
                                    Utils.getRString("Resend Logging?"), "", "",
                                    new NZDialogBuilder.NZdialogOnClickListener() {

                                        @Override
                                        public void onButton1Click(DialogInterface arg0, int arg1) {
                                            sendUserInfoSyncDummy(doWhenSucceed);

                                        }
                                    }).show();
                        }
                    });
                }
            }

        });

        api.execute();

    }

    /**
     * Sends the used glove/ticket counts once at a time; the counts are cached and restored on failure.
     */
    private static void sendUserInfoSingle() {

        if (sendUserCount == 0) {
            sendUserCount++;
            final NZUpdateUserInfoAPI api = new NZUpdateUserInfoAPI();
            api.setWebAPIListener(new NZWebAPIListener() {

                @Override
                public void onFinished(Map<String, String> response) {
                    StatusManager.getInstance().getPointManager().setUsedGlove(0);
                    StatusManager.getInstance().getPointManager().setUsedTicket(0);
                    // Success zeroes the counts but leaves the caches as they were; the next send
                    // overwrites them.
                    sendUserCount--;

                }

                @Override
                public void onFailed(Exception e) {

                    StatusManager.getInstance().getPointManager().setUsedGlove(usedGloveCache);
                    StatusManager.getInstance().getPointManager().setUsedTicket(usedTicketCache);
                    usedGloveCache = 0;
                    usedTicketCache = 0;
                    sendUserCount--;
                    return;
                }
            });

            // The used counts are cached before the send and zeroed only when it succeeds. A
            // failure restores the cached values.
            usedGloveCache = StatusManager.getInstance().getPointManager().getUsedGlove();
            usedTicketCache = StatusManager.getInstance().getPointManager().getUsedTicket();

            api.execute();

        }
    }

    /**
     * Blocking update-info send. On success it clears the used counts and applies the reply
     * through StatusManager.updateUserInfo; a failure is ignored and the counts stay for a later
     * resend.
     */
    public static void sendUserInfoWithDataSync() {
        final NZUpdateUserInfoAPI api = new NZUpdateUserInfoAPI();
        api.setWebAPIListener(new NZWebAPIListener() {

            @Override
            public void onFinished(Map<String, String> response) {

                StatusManager.getInstance().getPointManager().setUsedGlove(0);
                StatusManager.getInstance().getPointManager().setUsedTicket(0);

                StatusManager.updateUserInfo(response);

            }

            @Override
            public void onFailed(Exception e) {
                return;
            }
        });

        api.execute();
    }

    /**
     * Blocking update-info send, used by run's resend with null and by sendUserInfo. On success
     * the used counts are zeroed before doWhenSucceed runs.
     */
    public static void sendUserInfoSync(final Runnable doWhenSucceed) {
        final NZUpdateUserInfoAPI api = new NZUpdateUserInfoAPI();
        api.setWebAPIListener(new NZWebAPIListener() {

            @Override
            public void onFinished(Map<String, String> response) {

                StatusManager.getInstance().getPointManager().setUsedGlove(0);
                StatusManager.getInstance().getPointManager().setUsedTicket(0);

                if (doWhenSucceed != null) {
                    doWhenSucceed.run();
                }

            }

            @Override
            public void onFailed(Exception e) {

                if (doWhenSucceed != null) {
                    Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
                                    Utils.getRString("net_error_dialog_title"),
                                    Utils.getRString("net_error_dialog_msg"),
                                    Utils.getRString("net_error_dialog_confirm"), "", "",
                                    new NZDialogBuilder.NZdialogOnClickListener() {

                                        @Override
                                        public void onButton1Click(DialogInterface arg0, int arg1) {
                                            // The retry runs from the dialog's click handler,
                                            // builds a new request and keeps the same callback.
                                            sendUserInfoSync(doWhenSucceed);

                                        }
                                    }).show();
                        }
                    });
                }
            }

        });

        api.execute();

    }


    /**
     * Runs the purchase-token request on a new thread. On success the listener gets onFinished
     * before onSucceed; otherwise it gets onFaild.
     */
    public static void getPurchaseToken(final APITransactionListener l) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final WebAPI api = new NZGetPurchaseTokenAPI();

                api.setWebAPIListener(new NZWebAPIListener() {
                    @Override
                    public void onFinished(Map<String, String> response) {

                        l.onFinished(response);
                        l.onSucceed();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        l.onFaild(e);
                        Utils.debugLog("apiwork エラー: " + e);
                    }
                });
                api.execute();
            }
        });
        thread.start();
    }


    /**
     * Blocking add-point request for a purchase. It returns whether execute produced a map, or
     * true without sending when there is no u_id. The listener gets onSucceed before onFinished.
     */
    public static boolean sendAddPoint(final String price, final int point, final Purchase p, IabHelper mHelper, final APITransactionListener l) {

        if (executable()) {
            final NZAddPointAPI api = new NZAddPointAPI(price, point, p, mHelper);

            Utils.debugLog("apidebug  NZAddPointAPI 送ります");

            api.setWebAPIListener(new NZWebAPIListener() {

                @Override
                public void onFinished(Map<String, String> response) {

                    // The point manager is synchronized from the reply before the listener runs,
                    // and an explicit point entry is applied last.
                    StatusManager.synchronizePointManager(response);
                    Utils.debugLog("apidebug addpoint pairs " + response);

                    l.onSucceed();
                    l.onFinished(response);
                    Cosmic4 cm4 = Cosmic4.getInstance();

                    if (p != null) {
                        // Non-digits are stripped from the price before parsing, so "¥1,200"
                        // becomes 1200. The SKU type comes from the purchase's SKU.
                        cm4.trackPurchase(
                                Utils.getBaseGameActivity(),
                                "3",
                                NZAPPBillingConstant.SKUTYPE.getSKUType(p.getSku()).getKey(),
                                String.format("Point_%d", point),
                                Integer.parseInt(price.replaceAll("[\\D]", ""))
                        );

                        // These tracking events are sent only when p is non-null.
                        AdXConnect.getAdXConnectEventInstance(Utils.getBaseGameActivity(), "Sale", "" + point, "JPY");
                        AdXConnect.getAdXConnectEventInstance(Utils.getBaseGameActivity(), "purchase", "", "", String.format("Point_%d", point));
                    }

                    if (response.containsKey("point")) {
                        StatusManager.getInstance().getPointManager().setPoint(Integer.parseInt(response.get("point")));
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    Utils.debugLog("apidebug  NZAddPointAPI ERROR : " + e);
                    l.onFaild(e);

                    return;
                }
            });

            return api.execute() != null;

        } else {
            return true;
        }
    }

    /**
     * Same flow for the other store's purchase data. Here the SKU type is looked up from the point
     * amount, the price digits are parsed through a float, and only one tracking call is made.
     */
    public static boolean sendAddPoint(final String price, final int point, final NZPurchasingObserver.PurchaseData p, final APITransactionListener l) {

        if (executable()) {
            final NZAddPointAPI api = new NZAddPointAPI(price, point, p);
            Log.v("billingwork", "webAPI response :  NZAddPointAPI 送ります");

            api.setWebAPIListener(new NZWebAPIListener() {

                @Override
                public void onFinished(Map<String, String> response) {

                    StatusManager.synchronizePointManager(response);
                    Log.v("billingwork", "webAPI response : " + response);

                    l.onSucceed();
                    l.onFinished(response);
                    Cosmic4 cm4 = Cosmic4.getInstance();

                    if (p != null) {
                        cm4.trackPurchase(
                                Utils.getBaseGameActivity(),
                                "3",
                                NZAPPBillingConstant.SKUTYPE.getSKUType(point).getKey(),
                                String.format("Point_%d", point),
                                (int) Float.parseFloat(price.replaceAll("[\\D]", ""))
                        );
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    Utils.debugLog("apidebug  NZAddPointAPI ERROR : " + e);
                    l.onFaild(e);

                    return;
                }
            });

            return api.execute() != null;

        } else {
            return true;
        }
    }

    /**
     * Blocking fetch of user info. after must not be null, because it runs right after the reply
     * is applied. A failure shows a dialog whose button calls this method again, and false is
     * returned.
     */
    public static boolean getUserInfo(final Runnable after) {

        if (executable()) {
            final WebAPI api = new NZGetUserInfoAPI();

            api.setWebAPIListener(new NZWebAPIListener() {

                @Override
                public void onFinished(Map<String, String> pairs) {
                    StatusManager.updateUserInfo(pairs);
                    after.run();
                }

                @Override
                public void onFailed(Exception e) {

                    Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
                                    Utils.getRString("net_error_dialog_title"),
                                    Utils.getRString("net_error_dialog_msg"),
                                    Utils.getRString("net_error_dialog_confirm"), "", "",
                                    new NZDialogBuilder.NZdialogOnClickListener() {

                                        @Override
                                        public void onButton1Click(DialogInterface arg0, int arg1) {
                                            getUserInfo(after);

                                        }
                                    }).show();
                        }
                    });

                    return;
                }
            });

            return api.execute() != null;
        } else {
            return true;
        }

    }

    /**
     * True when either used count is non-zero; run uses it to decide whether to resend the counts
     * before a request.
     */
    public static boolean neetToResendInfo() {

        final int usedTciket = StatusManager.getInstance().getPointManager().getUsedTicket();
        final int usedGlove = StatusManager.getInstance().getPointManager().getUsedGlove();

        return usedTciket != 0 || usedGlove != 0;
    }

    /**
     * Runs getUserInfo on a new thread. Without a u_id, getUserInfo returns true without running
     * its callback, so neither onSucceed nor onFaild is called. A failure both shows getUserInfo's
     * retry dialog and calls onFaild.
     */
    public static void getUserInfoAsync(final APITransactionListener run) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!getUserInfo(new Runnable() {

                    @Override
                    public void run() {
                        run.onSucceed();
                    }
                })) {
                    run.onFaild(new Exception("cannot get user info"));
                }
            }
        }


        ).start();
    }

    /**
     * Sends the register-user request without touching local state. onSucceed comes before
     * onFinished, and the result tells whether execute produced a map.
     */
    public static boolean checkRegisterUser(final APITransactionListener run) {
        final WebAPI api = new NZRegisterUserAPI();

        api.setWebAPIListener(new NZWebAPIListener() {

            @Override
            public void onFinished(Map<String, String> response) {

                run.onSucceed();
                run.onFinished(response);
            }

            @Override
            public void onFailed(Exception e) {
                run.onFaild(e);
                return;
            }
        });

        return api.execute() != null;
    }

    /**
     * Registers and applies the reply to local state.
     */
    public static boolean registerUser(APITransactionListener run) {
        return registerUser(run, true);
    }


    /**
     * Blocking registration. It clears the first-start flag, applies the reply when update is
     * true, calls onFinished then onSucceed, and sends registration analytics when the reply has a
     * u_id.
     */
    public static boolean registerUser(final APITransactionListener run, final boolean update) {
        final WebAPI api = new NZRegisterUserAPI();

        api.setWebAPIListener(new NZWebAPIListener() {

            @Override
            public void onFinished(Map<String, String> response) {

                StatusManager.getInstance().getPropertyManager().setFirstAppStarted(false);
                if (update) StatusManager.updateUserInfo(response);
                run.onFinished(response);
                run.onSucceed();
                if (response.containsKey("u_id")) {

                    MixpanelUtils.sendEventRegister(Utils.getBaseGameActivity(), Long.parseLong(response.get("u_id")));
                    MixpanelUtils.setupMixpanelReceiveNotification(Utils.getBaseGameActivity(), response.get("u_id"));
                }
            }

            @Override
            public void onFailed(Exception e) {
                run.onFaild(e);
                return;
            }
        });

        return api.execute() != null;
    }

    /**
     * On a new thread, sends the granted tickets together with the current used ticket count; this
     * runnable type skips run's used-count resend. On success the reply updates local state and
     * the used ticket count is zeroed.
     */
    public static void addTicketAPIAsync(final int point, final int ticket, final ITEMADD_TYPE type, final APITransactionListener run) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The used count is read when the thread runs, not when this method is called.
                final int use_tickets = StatusManager.getInstance().getPointManager().getUsedTicket();
                final WebAPI api = new NZAddTicketAPI(ticket, use_tickets, point, type);

                final Map<String, String> addResult = api.execute();

                if (addResult == null) {
                    run.onFaild(new Exception("cannot get ticket info"));
                } else {

                    MixpanelUtils.sendEventAddTicket(Utils.getBaseGameActivity(), type.getValue(), point, ticket);

                    StatusManager.updateUserInfo(addResult);
                    StatusManager.getInstance().getPointManager().setUsedTicket(0);

                    if (run != null) {
                        run.onSucceed();
                    }
                }
            }
        }).start();
    }

    /**
     * Variant with a built-in listener. A failure shows a network error dialog whose action
     * repeats the whole call, reading the used glove count afresh.
     */
    public static void addGloveAPIAsync(final int point, final int act, final int gloveCount, final ITEMADD_TYPE addtype) {

        addGloveAPIAsync(point, act, gloveCount, addtype, new APITransactionListener() {

            @Override
            public void onSucceed() {
                Utils.debugLog("addapidebug addglove succeed");
            }

            @Override
            public void onFaild(Exception e) {
                NZDialogBuilder.showNetWorkErrorDialog(new Runnable() {

                    @Override
                    public void run() {
                        addGloveAPIAsync(point, act, gloveCount, addtype);
                        Utils.debugLog("addapidebug addglove failed retry");
                    }
                });

            }
        });


    }

    public static void addGloveAPIAsync(final int point, final int act, final int gloveCount, final ITEMADD_TYPE addtype, final APITransactionListener run) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int useGlove = StatusManager.getInstance().getPointManager().getUsedGlove();
                final WebAPI api = new NZAddGloveAPI(gloveCount, useGlove, point, addtype, act);

                // Registered before sending, so while it is pending every other request's run
                // resends this one instead of sending itself. It stays registered after a failure
                // and is cleared only on success, either here or in run's transfer listener.
                StatusManager.getInstance().getPropertyManager().setTransferingAPI(api);

                final Map<String, String> addResult = api.execute();
                if (addResult == null) {
                    run.onFaild(new Exception("cannot get glove info"));
                } else {

                    MixpanelUtils.sendEventAddGlove(Utils.getBaseGameActivity(), addtype.getValue(), point, gloveCount);

                    StatusManager.updateUserInfo(addResult);
                    StatusManager.getInstance().getPointManager().setUsedGlove(0);
                    StatusManager.getInstance().getPropertyManager().setTransferingAPI(null);
                    run.onSucceed();
                }
            }
        }).start();
    }

    /**
     * Callback base used by the static helpers. onFinished is optional and receives the reply map
     * where a helper passes it.
     */
    abstract static public class APITransactionListener {
        public abstract void onSucceed();

        public void onFinished(Map<String, String> response) {
        }

        public abstract void onFaild(Exception e);
    }

    /**
     * Builds only the four user-related APIs; any other type, NONE included, gives null.
     */
    public static WebAPI getAPI(API_TYPE type) {
        WebAPI api = null;

        switch (type) {
            case RegisterUser:
                api = new NZRegisterUserAPI();
                break;

            case UpdateLogin:
                api = new NZUpdateLoginAPI();
                break;

            case UpdateUserInfo:
                api = new NZUpdateUserInfoAPI();
                break;

            case GetUserInfo:
                api = new NZGetUserInfoAPI();
                break;

            default:
                break;
        }

        return api;
    }

    /**
     * Identifies each request; getAPINo exposes its number as decimal text.
     */
    public enum API_TYPE {

        NONE(-1),

        RegisterUser(1),
        UpdateLogin(2),
        UpdateUserInfo(3),
        GetUserInfo(4),
        GetDownloadUrl(5),
        AddTicket(6),
        AddGlove(7),
        AddPoint(8),
        GetPurchaseToken(9),
        DummyForLogging(10);

        int apino = -1;

        API_TYPE(int apino) {
            this.apino = apino;
        }

        /**
         * For example, AddGlove gives "7" and NONE gives "-1".
         */
        public String getAPINo() {
            return new StringBuilder(String.valueOf(apino)).toString();
        }
    }


    /**
     * How an item was obtained; getValue is what the add-ticket and add-glove analytics events
     * receive.
     */
    public enum ITEMADD_TYPE {

        None(0),
        AppPoint(1),
        AppItem(2),
        CPN(3),
        DONATION(7),
        ACTFIRST(7);

        int value = 0;

        ITEMADD_TYPE(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Carries the HTTP status of a server error reply; the message is always "ServerError".
     */
    public static class ServerErrorException extends Exception {

        private static final long serialVersionUID = -7168126280383755818L;
        /**
         * Stays -1 when the no-argument constructor is used.
         */
        int statusCode = -1;

        public ServerErrorException() {
            super("ServerError");
        }

        public ServerErrorException(int statuscode) {
            this();
            this.statusCode = statuscode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

}
