/*
 * A loading scene that makes sure one act's contents folder is present locally and reports the
 * outcome through DownloadSceneListener.onFinished, where the flag is true on failure. When
 * pushed, it checks the folder. If the folder is missing, it sends user info, then asks
 * NZGetDownloadUrlAPI for a URL. On the UI thread it then starts an AsyncTask, which runs the
 * download on its own thread. That thread saves the zip as a private temp file, drives the
 * progress bar, extracts the zip into the application directory and deletes the temp file. Any
 * listener must be set before the scene is pushed, because the default listener does nothing.
 */
package jp.co.obraria.nazo.android.util.webapi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.co.obraria.nazo.android.LoadingScene;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.R;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.util.color.Color;

public class DownloadContentsLoadingScene extends LoadingScene implements APIConstants
{
	private static final String ZIPTEMPFILENAME = "tempfile.zip";

	FrameLayout overlayLayout = null;
	ProgressBar progressBar = null;
	DownloadSceneListener downloadSceneListener = new DownloadSceneListener();
	/**
	 * The act number passed to the folder check and to the download URL request.
	 */
	int downloadAct = 0;

	public DownloadContentsLoadingScene(final int act) {
		super();
		this.downloadAct = act;
		setOverlayLayout();
		setInfoText();
	}

	@Override
	protected String getshowText() {
		return "Downloading";
	}

	private void setInfoText(){
		final NZText textnazo = new NZText("WiFi・4G・LTE：30sec", 140, 560, 30, Color.WHITE, 400, 100);
		this.attachChild(textnazo);

		final NZText textnazo2 = new NZText("3G：2min", 140, 600, 30, Color.WHITE, 400, 100);
		this.attachChild(textnazo2);
	}

	public void executeDownloadAPI(){
		// Existing contents skip every network call and report success (false) at once.
		if(!isDownloadContentsExisted(downloadAct)){
			WebAPI.sendUserInfo(new Runnable(){

				@Override
				public void run() {
					executeDownloadAPI(downloadAct);
				}});
		}
		else{
			downloadSceneListener.onFinished(false);
		}
	}

	@Override
	public void onPushed() {
		executeDownloadAPI();
	}


	public static boolean isDownloadContentsExisted(final int downladAct){
		boolean exist = false;

		final File file = Utils.getContentsFolder(downladAct);

		// A plain file at the folder's path is deleted and counted as missing, so the act is
		// downloaded again.
		if(file.exists() && file.isFile()){
			file.delete();
		}else if(file.exists() && file.isDirectory()){
			exist = true;
		}

		return exist;
	}

	private void executeDownloadAPI(final int act){
		final NZGetDownloadUrlAPI downloadApi = new NZGetDownloadUrlAPI(act);

		downloadApi.setWebAPIListener(new WebAPI.NZWebAPIListener(){
			@Override
			public void onFinished(final Map<String, String> parameterMap) {
				// The URL is read from the response map under URL_RES and may still be
				// percent-encoded; transformURL decodes it later.
				final String downloadUrlWithoutTransform = parameterMap.get(URL_RES);
				Utils.debugLog("download API finished : " + downloadUrlWithoutTransform);
				startDownloadContents(downloadUrlWithoutTransform);
			}
			@Override
			public void onFailed(final Exception e) {
				Utils.debugLog("download Error 発生　: " + e.getMessage() + "Listener called");
				downloadSceneListener.onFinished(true);
			}
		});

		Utils.debugLog("download API GO!");
		downloadApi.execute();		
	}

	private void startDownloadContents(final String url){
		final Activity activity = Utils.getBaseGameActivity();

		// The AsyncTask is created and executed on the UI thread, so its progress updates are
		// delivered there.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				Utils.debugLog("Start to download " + url);
				final DownloadTask download = new DownloadTask();
				download.execute(url);			
			}
		});
	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {
		Activity activity = Utils.getBaseGameActivity();
		@Override
		protected String doInBackground(final String... sUrl) {
			final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running if the screen turns off mid-download; the
			// finally block below releases it on every path.
			final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();

			// the wake lock is held until the download thread has finished
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream input = null;
					OutputStream output = null;
					HttpURLConnection connection = null;
					try {
						final String downloadUrl = transformURL(sUrl[0]);
						final URL url = new URL(downloadUrl);
						connection = (HttpURLConnection) url.openConnection();
						// 30-second connect and read timeouts; hitting either throws and ends in
						// onFinished(true).
						connection.setConnectTimeout(30000);
						connection.setReadTimeout(30000);
						connection.connect();

						// A non-200 status is logged and reported as a failed download.
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							Utils.debugLog("Download Error status code : " + connection.getResponseCode() + " from url : " + downloadUrl);
							throw new IOException("Download Error status code : " + connection.getResponseCode());
						}
						else {
							Utils.debugLog("Status Code ok");
						}

						// This is -1 when the server sends no length, which disables progress
						// reporting below.
						final int fileLength = connection.getContentLength();
						Utils.debugLog("Contents length is " + fileLength);

						input = connection.getInputStream();

						final File dir = new File(Utils.getApplicationDirName());
						dir.mkdirs();
						// openFileOutput writes into the app's files directory, which is the same
						// place deleteTempFile later removes the file from.
						output = activity.openFileOutput(ZIPTEMPFILENAME, Context.MODE_PRIVATE);
						Utils.debugLog("outpu file Stream made");
						byte data[] = new byte[4096];
						long total = 0;
						int count;
						// Reads 4 KB chunks until end of stream. For example, with fileLength
						// 8192, the first chunk gives total 4096, so the progress is 50.
						while ((count = input.read(data)) != -1) {
							if (isCancelled()) {
								Utils.debugLog("バックボタンでキャンセルされました");
							}
							total += count;

							if (fileLength > 0) // only if total length is known
								publishProgress((int) (total * 100 / fileLength));
							output.write(data, 0, count);
						}
						// Extraction and the success callback run only after the whole stream has
						// been read without an exception.
						extractContentsFile(ZIPTEMPFILENAME);
						downloadSceneListener.onFinished(false);

					} catch (final Exception ex) {
						ex.printStackTrace();
						downloadSceneListener.onFinished(true);
					} finally {
						try {
							try {
								if (output != null)
									output.close();
								if (input != null)
									input.close();
							} catch (final IOException ioe) {
								downloadSceneListener.onFinished(true);
							}
							if (connection != null)
								connection.disconnect();
						} finally {
							wl.release();
						}
					}
				}
			}).start();

			// Returns at once while the spawned thread does the work; no onPostExecute consumes
			// the value.
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			// Runs on the UI thread; the value is a percent from 0 to 100, matching setMax(100).
			progressBar.setProgress(progress[0]);    	
		}
	}

	/**
	 * Unzips into the application directory, creating it first if needed, then removes the temp
	 * zip.
	 */
	private void extractContentsFile(final String zipFileName){
		final File outdir = new File(Utils.getApplicationDirName());
		outdir.mkdirs();
		Utils.extractZipFile(zipFileName, outdir);
		deleteTempFile(zipFileName);
	}

	/**
	 * The path is built from ZIPTEMPFILENAME inside getFilesDir rather than from the argument.
	 */
	private static void deleteTempFile(final String zipFileName){
		final Activity activity = Utils.getBaseGameActivity();
		final File file = new File(activity.getFilesDir().getAbsolutePath() + File.separator + ZIPTEMPFILENAME);
		file.delete();
	}

	private static String transformURL(final String targetUrl)
	{
		return targetUrl.replace("%3A", ":").replace("%3a", ":").replace("%2F", "/").replace("%2f", "/").replace("\"", "");
	}

	public void setDownloadSceneListener(final DownloadSceneListener downloadSceneListener){
		this.downloadSceneListener = downloadSceneListener;
	}

	public static class DownloadSceneListener{
		/**
		 * The default implementation ignores the result, so callers override onFinished to react.
		 */
		public void onFinished(final boolean isDownloadFailed){}
	}

	private void setOverlayLayout(){
		// The inflated progress-bar overlay is returned by getOverLayView, which lets the host
		// display it over the scene.
		overlayLayout = (FrameLayout) FrameLayout.inflate(Utils.getBaseGameActivity(), R.layout.loadingprogressbar, null);
		progressBar = (ProgressBar) overlayLayout.findViewById(R.id.progressBar);
		progressBar.setMax(100);
	}

	@Override
	public boolean isOverlayViewExist() {
		return true;
	}

	@Override
	public View getOverLayView() {
		return overlayLayout;
	}

	@Override
	public NZScene.PushType getPushType() {
		return NZScene.PushType.UP;
	}

	@Override
	public NZScene.PushType getPopType() {
		return NZScene.PushType.DOWN;
	}

}
