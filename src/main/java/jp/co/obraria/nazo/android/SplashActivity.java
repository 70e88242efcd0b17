/*
 * Plays a bundled splash video over a black full-screen layout while the engine surface is hidden,
 * and at the same time registers a new user if no user id is stored. When the video completes, the
 * layout is removed, the surface is shown and a loading scene fetches the user info. Once that
 * scene finishes, the activity starts either the intro screen (no user id) or the home screen and
 * finishes itself. A static helper marks story progress and events as released and sends the
 * result to the server.
 */
package jp.co.obraria.nazo.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.util.Map;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.APIConstants;
import jp.co.obraria.nazo.android.util.webapi.NZLoadingWeAPIScene;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

public class SplashActivity extends AndengineViewBaseActivity implements APIConstants {
	VideoView videoview = null;
	final Handler handler = new Handler();
	LinearLayout ll = null;

	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		// The engine surface stays hidden while the splash video plays; sendUserInfoAPI makes it
		// visible again.
		this.mRenderSurfaceView.setVisibility(View.INVISIBLE);
		this.addView(this.frameLayout);
		NZMusicController.getInstance(this).stop();
		Utils.resetAllFont();

	}

	@Override
	protected void addBackgroundMask(final FrameLayout fl, final int screenHeight, final int height, final int width) {
		super.addBackgroundMaskOfType(BackgroudImageView.MaskType.BLACKMASK, fl, screenHeight, height, width);
	}

	private void addView(final FrameLayout fl) {
		// A full-screen black layout centres the video, which takes the full width and its own
		// height.
		ll = new LinearLayout(this);
		ll.setBackgroundColor(0xff000000);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		final LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		fl.addView(ll, paras);
		videoview = new VideoView(this);
		// The clip is the raw resource movie, addressed by an android.resource URI built from the
		// package name.
		videoview.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.movie));
		ll.addView(videoview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onCreateResources() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		StatusManager.getInstance();
		// The user agent is set before playView, which may start the registration request.
		setUserAgent();
		playView();
		// Notification setup needs a user id, so it runs only when one is already stored.
		if (StatusManager.getInstance().getPropertyManager().hasU_id()) {
			MixpanelUtils.setupMixpanelReceiveNotification(Utils.getBaseGameActivity(),
					String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id()));
		}

	}

	private void setUserAgent() {
		WebAPI.WebAPIRunnable.setUserAgent();
	}

	/**
	 * First launch means no user id is stored at the moment of the call. sendUserInfoAPI checks it
	 * only after the video and the loading scene have finished.
	 */
	private boolean isAppFirstLaunch() {
		return !StatusManager.getInstance().getPropertyManager().hasU_id();
	}

	private void playView() {
		Utils.debugLog("apiwork play 前 uid l: " + (StatusManager.getInstance().getPropertyManager().getU_id()));

		// Registration is started alongside the video, and nothing here waits for it to finish.
		updateuidIfneed();
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				SplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The video layout is removed on the UI thread. sendUserInfoAPI, called
						// right after, shows the engine surface and pushes the loading scene.
						SplashActivity.this.frameLayout.removeView(ll);
					}
				});
				sendUserInfoAPI();
			}
		});
		videoview.start();
	}

	private void updateuidIfneed() {
		if (!StatusManager.getInstance().getPropertyManager().hasU_id()) {
			WebAPI.registerUser(new WebAPI.APITransactionListener() {
				@Override
				public void onSucceed() {
				}

				@Override
				public void onFinished(final Map<String, String> pairs) {
					// Integer.parseInt throws if act or chap is missing or not numeric.
					final int act = Integer.parseInt(pairs.get("act"));   //返ってきたactを取得
					final int chapter = Integer.parseInt(pairs.get("chap"));
					StatusManager.getInstance().getPropertyManager().setHintItemRandomSeed(pairs.get("u_id")); //固有のランダムシードを生成
					// Act 1 with chapter 0 is read as a brand-new user. Any other pair, such as
					// act 3 chapter 2, replaces local story progress with the server's data.
					if (act != 1 || chapter != 0) { //usertableにあった場合
						StoryStatusManager.reset(); //StoryProgressを新規で作る
						StatusManager.updateUserInfo(pairs); //usertableからとったデータを反映させる
					}
				}

				@Override
				public void onFaild(final Exception e) {
					NZDialogBuilder.makeADialog(getApplicationContext(),
							Utils.getRString("net_error_dialog_title"),
							Utils.getRString("net_error_dialog_msg"),
							Utils.getRString("net_error_dialog_confirm"),
							"",
							"",
							new NZDialogBuilder.NZdialogOnClickListener() {
								@Override
								public void onButton1Click(final DialogInterface dialog, final int which) {
									// The dialog button retries the whole registration, and each
									// new failure shows another dialog, with no limit on attempts.
									updateuidIfneed();
								}
							});
				}
			}, false);
		}
	}

	private void sendUserInfoAPI() {
		this.mRenderSurfaceView.setVisibility(View.VISIBLE);
		StatusManager.getInstance().getPropertyManager().setUserInfoSync(true);

		final NZLoadingWeAPIScene sendUserAPIScene = new NZLoadingWeAPIScene(WebAPI.API_TYPE.GetUserInfo,
				new NZLoadingWeAPIScene.WebAPILoadingFinishedListener() {
					@Override
					public void onFinished(final boolean error) {
						// The error flag is not checked, so both outcomes continue to the next
						// activity.
						Intent intent;
						if (isAppFirstLaunch()) {
							GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_LAUNCH);
							// Consume stored purchase data
							NZChargingItemManipulator.getInstance().consumePointItems(null);
							intent = new Intent(Utils.getBaseGameActivity(), IntroActivity.class);
							intent.putExtra("isAppFirstLaunch", true);
						} else {
							SplashActivity.this.videoview.setVisibility(View.INVISIBLE);
							intent = new Intent(Utils.getBaseGameActivity(), NZHomeActivity.class);
							intent.putExtra("activityfrom", "Splash");

						}
						// Sprite sheet state is reset before the next activity starts and this one
						// finishes.
						SpriteSheetLoader.reset();
						startActivity(intent);
						finish();
					}
				}
		);
		Utils.getBaseGameActivity().pushScene(sendUserAPIScene);
	}

	/**
	 * Marks act 9 chapter 10 as released and solves every small nazo and the middle nazo of acts 1
	 * to 9. It then unsolves act 9's middle nazo, sets several events and sends the user info to
	 * the server.
	 */
	public static void releaseAll() {
		StatusManager.getInstance().getProgressManager().getProgressInfo().setReleasedAct(9);
		StatusManager.getInstance().getProgressManager().getProgressInfo().setReleasedChapter(10);
		StatusManager.getInstance().getProgressManager().getActDetailProgress().get(9).setReleasedChapter(10);
		for (int i = 1; i < 10; i++) {
			for (final ChapterNazoStatus.NZNazo nazo : StatusManager.getInstance().getStoryManager().getAct(i).getSmallNazos()) {
				nazo.setSolved(true);
			}
			StatusManager.getInstance().getStoryManager().getAct(i).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).setSolved(true);
			for (final ActNazoStatus.NZHint hint : StatusManager.getInstance().getStoryManager().getAct(i).getAllHints()) {
			}
		}
		StatusManager.getInstance().getStoryManager().getAct(9).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).setSolved(false);

		StatusManager.getInstance().getEventManager().setEvent20(true);
		StatusManager.getInstance().getEventManager().setEvent20Entered(true);
		StatusManager.getInstance().getEventManager().setEvent22(true);
		StatusManager.getInstance().getEventManager().setEvent23(true);
		StatusManager.getInstance().getEventManager().setEvent3(true);
		WebAPI.sendUserInfo(null);
	}

	@Override
	protected void loadTextureCache() {

	}
}
