/*
 * Runs a paged tutorial scene. A bobbing book waits for the first tap, then a reader panel slides
 * up and a master figure fades in. Each flip on the reader plays a forward or reverse animation
 * for the pair of pages involved. Page sprites are created lazily through a key-to-sprite cache,
 * and the figures are kept in fields, so a later step can move or remove what an earlier step
 * attached. Each animation wrapped in NazoEntityModifierListener disables the reader until the
 * shared list of running animations is empty. A flip that stays on the last page checks for
 * downloaded content for act 1, then slides the reader and master away, calls the TutorialListener
 * and drops its references.
 */
package jp.co.obraria.nazo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.AdX.tag.AdXConnect;
import com.welnofen.sdk.android.Cosmic4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZKuroko.KurokoColor;
import jp.co.obraria.nazo.android.objects.NZMaster;
import jp.co.obraria.nazo.android.objects.NZMaster.MasterType;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZReader.ReaderType;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.TextBean;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class TutorialView extends NZScene {

	/**
	 * Sprite sheet names handed to the superclass constructor and returned again by
	 * getUsedSpriteSheets, so both see the same array.
	 */
	protected static final String[] sprites = { "home",
			"home_map", "reader",
			"lighting2", "common",
			"common2", "tutorial",
			"tutorial2", "home3", };
	/**
	 * Static, so it is shared by every TutorialView instance. It holds the entities whose wrapped
	 * animations have started and not yet finished. Its size decides when the reader is enabled
	 * again, and clearMemory empties it when the tutorial is torn down.
	 */
	private static List<IEntity> actionArray = new ArrayList<IEntity>();
	/**
	 * Created in setReader and set to null only after its slide-out in removeReader, so touch and
	 * flick code must allow for null after teardown.
	 */
	NZReader reader = null;
	NZMaster master = null;

	/**
	 * The file names below are both the cache keys for getSprite and the image names given to
	 * Utils.makeSprite.
	 */
	private static final String HOME_MAP = "home_map.png";
	private static final String TREASURE_MAP = "tuto_img7.png";
	private static final String HOME_SPOTLIGHT = "home_light.png";
	private static final String TSUKINO_KUNI = "tuto_img6.png";
	private static final String TSUKINO_UTA = "tuto_img17.png";
	private static final String SCREEN_RED_KUROKO = "tuto_img2.png";
	private static final String SCREEN_BLUE_KUROKO = "tuto_img1.png";
	private static final String DOWN_ARROW = "tuto_img1_2.png";
	private static final String ACTS_IMAGE = "tuto_img1_1.png";
	private static final String MIDDLE_NAZO = "tuto_img1_3.png";
	private static final String ANSWER_IMAGE = "tuto_img1_4.png";
	private static final String BIG_NAZO_IMAGE = "tuto_img1_5.png";
	private static final String LITTLE_NAZO = "tuto_img1_6.png";

	private static final String ACT_IMAGE = "tuto_img2_1.png";
	private static final String CHAPTERS_IMAGE = "tuto_img2_2.png";
	private static final String TICKETS_IMAGE = "tuto_img2_3.png";
	private static final String PRESENT_TICKET = "tuto_img2_4.png";
	private static final String DAILY_BONUS = "tuto_img2_5.png";

	/**
	 * Figures created by one page step are kept here so the following or reverse step can send
	 * them down again and remove them. Each page step in the chain reassigns or reuses them.
	 */
	NZKuroko redKuroko = null;
	NZKuroko greenKuroko = null;
	NZKuroko blueKuroko = null;
	NZKuroko yellowKuroko = null;
	NZKuroko grayKuroko = null;
	NZKuroko grayHigeKuroko = null;
	/**
	 * Lazy cache of page sprites by file name. getSprite fills it, removeSprite drops one entry,
	 * and clearMemory empties it.
	 */
	private Map<String, Sprite> spriteMap = new HashMap<String, Sprite>();
	/**
	 * Ticket overlays drawn over the little, middle and big rows of the blue screen. They are only
	 * used when setScreenBlueKuroko is asked to show tickets.
	 */
	private static final String LITTLE_NAZO_TICKET = "tuto_img1_6_pt.png";
	private static final String MIDDLE_NAZO_TICKET = "tuto_img1_3_pt.png";
	private static final String BIG_NAZO_TICKET = "tuto_img1_5_pt.png";

	public TutorialView() {
		super(sprites);
		// The scene is transparent, so only the attached sprites draw.
		setColor(Color.TRANSPARENT);
		// Everything is built before the first frame. The book bobs and waits, and the reader and
		// master stay hidden until the first tap.
		initialize();
	}

	/**
	 * Only the first touch-up starts the book's exit. Later taps do nothing here and are only
	 * passed on to the reader.
	 */
	boolean firstTouched = false;
	Sprite book = null;
	Sprite finger = null;

	/**
	 * The default listener does nothing, so removeReader can call onFinished even when setListener
	 * was never used.
	 */
	TutorialListener listener = new TutorialListener();

	public void setListener(TutorialListener listener) {
		this.listener = listener;
	}

	/**
	 * Background (z -20) and spotlight (z -10) are attached first, behind everything. The reader
	 * starts at y 960 (z 10) and the master at alpha 0, so both stay out of view until
	 * moveInAnimation. The book is added last, and screen number 1 is reported to analytics.
	 */
	private void initialize() {
		setBackgroundImage();
		setSpotlight();
		setReader();
		setMaster();
		setFloatBook();
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(), String.format(
				GAUtils.GA_VIEW_TUTORIAL_N, 1));
	}

	/**
	 * Makes the book bob in place until the first tap. For a book 200 high, oriHieght is 480 - 100
	 * - 10 = 370. The loop then eases y 370 to 390 and back, 0.7 s each way, so the book's centre
	 * swings 10 px either side of y 480.
	 */
	private void setFloatBook() {
		NZSoundController
				.getInstance()
				.playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEBook);
		book = Utils.makeSprite(0, 0, "com_book_close.png");
		float moveAmplitude = 10;
		float oriHieght = 480 - book.getHeight() / 2
				- moveAmplitude;
		book.setPosition(320 - book.getWidth() / 2,
				oriHieght);
		attachChild(book);
		book.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new MoveYModifier(0.7f, oriHieght,
						oriHieght + 2 * moveAmplitude,
						EaseSineInOut.getInstance()), new MoveYModifier(0.7f,
						oriHieght + 2 * moveAmplitude, oriHieght,
						EaseSineInOut.getInstance()))));
	}

	/**
	 * The bobbing loop is cleared first, so it cannot fight the drop to y 1000. The OK sound plays
	 * when the drop starts. When it ends, the book is removed and the reader and master are
	 * brought in.
	 */
	private void startMoveInAnimation() {
		book.clearEntityModifiers();
		book.registerEntityModifier(new MoveYModifier(0.75f, book.getY(), 1000,
				new IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// startMoveBookOut
						NZSoundController
								.getInstance()
								.playSound(
										NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// removeBook
						Utils.removeEntity(book);
						// moveIn
						moveInAnimation();
					}

				}, EaseSineInOut.getInstance()));
	}

	/**
	 * A 0.8 s delay runs on the scene itself. Its start slides the reader in, and its end fades in
	 * the master and adds the finger hint. Because the delay is wrapped, the reader is disabled
	 * until the delay and the reader slide have both finished.
	 */
	private void moveInAnimation() {
		NZSoundController
				.getInstance()
				.playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEApplause);
		float duration = 0.8f;
		registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(duration, new NazoEntityModifierListener(
						new IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
								moveInReader();
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								moveInMaster();
								addFingerAnimation();
							}

						}))));

	}

	/**
	 * A hint arrow attached to the reader, so its coordinates are relative to the reader. It
	 * starts 100 px right of the reader's centre and moves to 100 px left over 1.5 s while fading
	 * from 1 to 0, and the loop repeats. The first flick removes it.
	 */
	private void addFingerAnimation() {
		finger = Utils.makeSprite(0, 0, "home_arrow2.png");
		final float moveAmp = 100;
		final float oriX = reader.getWidth() / 2 - finger.getWidth() / 2
				+ moveAmp;
		finger.setPosition(oriX,
				reader.getHeight() / 2 - finger.getHeight() / 2);
		finger.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ParallelEntityModifier(
						new MoveXModifier(1.5f, oriX, oriX - 2 * moveAmp,
								EaseSineInOut.getInstance()), new AlphaModifier(
								1.5f, 1, 0)))));
		reader.attachChild(finger);
	}

	private void moveInReader() {
		// Slides from y 960 to 616 in 0.8 s. The wrapper counts it as running, so the reader
		// cannot be flicked while it is still moving.
		reader.registerEntityModifier(new MoveYModifier(0.8f, 960,
				616, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

						}), EaseSineInOut.getInstance()));
	}

	private void moveInMaster() {
		// Fades the master from 0 to 1 over 0.8 s, locking the reader for that time.
		master.registerEntityModifier(new AlphaModifier(0.8f, 0, 1,
				new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

				})));
	}

	private void setMaster() {
		// Centred horizontally at y 40 with z 1. Page steps stack their screens and figures at z
		// values relative to this one. sortChildren is needed after attaching for the z index to
		// take effect.
		master = new NZMaster(0, 0, MasterType.MASK1);
		master.setPosition(getWidth() / 2 - master.getWidth() / 2, 40);
		master.setAlpha(0);
		master.setZIndex(1);
		attachChild(master);
		sortChildren();
	}

	private void setBackgroundImage() {
		Sprite backgroundImage = getSprite(HOME_MAP);
		// Scaling about the top-left corner keeps the position below in terms of that corner. For
		// an image 640 wide, scale is 1.5 and the scaled width is 960. In a scene 640 wide, x
		// becomes (640 - 960) / 2 = -160, which centres it.
		backgroundImage.setScaleCenter(0, 0);
		float scale = 960 / backgroundImage.getWidth();
		backgroundImage.setScale(scale);
		backgroundImage.setPosition(
				(getWidth() - backgroundImage.getWidth() * scale) / 2, -50);
		backgroundImage.setZIndex(-20);
		attachChild(backgroundImage);
		sortChildren();
	}

	private void setSpotlight() {
		Sprite spotlightImage = getSprite(HOME_SPOTLIGHT);
		spotlightImage.setZIndex(-10);
		attachChild(spotlightImage);
		sortChildren();
	}

	private void setReader() {
		// Placed off screen at y 960 until moveInReader slides it up. Its z of 10 is above every
		// page figure, so anything at readerTop + 30 is drawn behind it.
		reader = new NZReader(0, 960, ReaderType.TUTORIAL);
		reader.setZIndex(10);
		attachChild(reader);
		reader.setOnFlickListener(new NZReader.OnFlickListener() {
			@Override
			public void onStartFlick(TextBean currentText, TextBean toText,
					boolean movable) {
				// The page numbers are compared below to pick between the end of the tutorial and
				// a page step.
				Utils.debugLog("currentText.getPage():"
						+ currentText.getPage());
				Utils.debugLog("toText.getPage():" + toText.getPage());
				// The hint is no longer needed once the user has flicked in any direction.
				removeFinger();
				// This branch runs only on the last page, when the flick does not change the page
				// and the reader reports it as not movable. Every other flick plays a page step.
				if (reader.isTutorialLastPage()
						&& currentText.getPage() == toText.getPage()
						&& !movable) {
					// Applause, then the tracking calls that report the end of the tutorial, with
					// an amount of 0 on the purchase call.
					NZSoundController
							.getInstance()
							.playSound(
									NZSoundController.NZSoundControllerEffect.NZSoundControllerSEApplause);
					// cm4
					Cosmic4 cm4 = Cosmic4.getInstance();
					cm4.trackPurchase(Utils.getBaseGameActivity(), "2", "TutorialEnd",
							"\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u7d42\u4e86", 0);
					// adxc
					AdXConnect
							.getAdXConnectEventInstance(
									Utils.getBaseGameActivity(),
									"tutorial_end", "", "");
					// Gestures stay off while content is checked or downloaded, so no further
					// flicks start. Only a download error turns them back on.
					reader.setGestureDetectorEnabled(false);
					startDownloadView();
					MixpanelUtils.sendEventTutorial(
							Utils.getBaseGameActivity(), toText.getPage(), true);
				} else {
					// An equal page counts as forward. i is always the lower of the two pages, so
					// the animation keyed n covers the move between n and n+1 in either direction.
					// For example, 3 to 4 calls doAnimation(3, true), and 4 to 3 calls
					// doAnimation(3, false).
					boolean goNext = currentText.getPage() <= toText.getPage();
					int i = goNext ? currentText.getPage() : toText.getPage();

					NZSoundController
							.getInstance()
							.playSound(
									NZSoundController.NZSoundControllerEffect.NZSoundControllerSEPageFlip);
					// Each step reports the target page as an analytics screen and as a tutorial
					// event that is not the end.
					GAUtils.sendGAScreen(Utils.getBaseGameActivity(),
							String.format(GAUtils.GA_VIEW_TUTORIAL_N,
									toText.getPage()));
					MixpanelUtils.sendEventTutorial(
							Utils.getBaseGameActivity(), toText.getPage(),
							false);
					doAnimation(i, goNext);
				}
			}

			@Override
			public void onFinishedFlick(TextBean currentText) {

			}
		});
	}

	/**
	 * If content for act 1 already exists, the tutorial tears down at once. Otherwise a download
	 * scene is pushed. On success it is popped and the tutorial tears down. On error, gestures are
	 * turned back on and a dialog is shown whose button pops the top scene.
	 */
	private void startDownloadView() {
		//Already downloaded contents exist or not check
		boolean isDownloadContentExisted = DownloadContentsLoadingScene.isDownloadContentsExisted(1);
		if(isDownloadContentExisted == true){
			Utils.debugLog("Tutorial start DownloadView act 1 exists");
			removeAllSprite();
			removeObjectsWithAnimation();
		}
		else{
			final DownloadContentsLoadingScene scene = new DownloadContentsLoadingScene(1);
			scene.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
				@Override
				public void onFinished(boolean error) {
					if(error == true){
						reader.setGestureDetectorEnabled(true);
						// The AlertDialog is built and shown from the Android UI thread, because
						// this callback is not guaranteed to run there.
						Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog dialog = NZDialogBuilder
										.makeADialog(
												Utils.getBaseGameActivity(),
												Utils.getRString("net_error_dialog_title"),
												Utils.getRString("net_error_dialog_msg"),
												Utils.getRString("net_error_dialog_confirm"),
												"",
												"",
												new NZDialogBuilder.NZdialogOnClickListener() {
													@Override
													public void onButton1Click(
															DialogInterface dialog,
															int which) {
														Utils.getBaseGameActivity().popScene();
													}
												});
								dialog.show();
							}
						});

					}
					else{
						// The download scene is taken off first, so the tutorial is on top when its
						// listener pops it for the home scene.
						Utils.getBaseGameActivity().popScene();
						// Cached sprites are detached first. removeObjectsWithAnimation then
						// slides the reader and master out and clears the cache and figure fields.
						removeAllSprite();
						removeObjectsWithAnimation();
					}
				}
			});
			// The listener is set before the push, so onFinished is wired before the download
			// scene can report.
			Utils.getBaseGameActivity().pushScene(scene);
		}
	}

	private void removeFinger() {
		// finger exists only once moveInAnimation's delay has finished, so this guards flicks or
		// teardown before that point.
		if (finger != null) {
			Utils.removeEntity(finger);
		}
	}

	private void doAnimation(int currentPageNo, boolean goNext) {
		// The key is the lower page of the flick (see onStartFlick). Pages with no case here, such
		// as 1, 5, 6 and 13, flip without any extra animation.
		switch (currentPageNo) {
		case 2:
			explainTsukinoKuni(goNext);
			break;
		case 3:
			explainTreasureMap(goNext);
			break;
		case 4:
			explainBigNazo(goNext);
			break;
		case 7:
			explainNazoRelationShip(goNext);
			break;
		case 8:
			showManyKuroko(goNext);
			break;
		case 9:
			explainSmallNazo(goNext);
			break;
		case 10:
			explainChapter(goNext);
			break;
		case 11:
			explainTicket(goNext);
			break;
		case 12:
			explainNazoTicket(goNext);
			break;
		case 14:
			presentTicket(goNext);
			break;
		case 15:
			explainDailyBonus(goNext);
			break;
		case 16:
			lastMessageFromMaster(goNext);
			break;
		default:
			break;
		}
	}

	/**
	 * All three run in the same call. clearMemory clears the cache and figure fields right away,
	 * while the reader and master animations are still running. Those two fields are set to null
	 * only in the finish callbacks.
	 */
	private void removeObjectsWithAnimation() {
		removeReader();
		removeMaster();
		clearMemory();
	}

	private void removeReader() {
		// Not wrapped in NazoEntityModifierListener, so this slide neither touches the running
		// list nor disables the reader. It moves from the reader's current y down to 960 in 0.8 s.
		reader.registerEntityModifier(new MoveYModifier(0.8f, reader.getY(),
				960, new IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// This is posted to the update thread, so listener.onFinished() and
						// removeEntity run there after the current update, and listener, reader,
						// book and finger are set to null on that thread too.
						Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								listener.onFinished();
								Utils.removeEntity(reader);
								reader = null;
								listener = null;
								book = null;
								finger = null;
							}
						});
					}

				}, EaseSineInOut.getInstance()));
	}

	private void removeMaster() {
		// The master drops to y 960 in 0.5 s with a back-in ease, then is detached and its field
		// set to null.
		NZSoundController
				.getInstance()
				.playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEApplause);
		master.registerEntityModifier(new MoveYModifier(0.5f, master.getY(),
				960, new IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(master);
						master = null;
					}

				}, EaseBackIn.getInstance()));
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only the first touch-up counts, so pressing and holding does not start the book's exit.
		if (!firstTouched && pSceneTouchEvent.isActionUp()) {
			firstTouched = true;
			startMoveInAnimation();
		}
		// reader is null after teardown. Touches are forwarded only when they fall inside the
		// reader's bounds.
		if (reader != null
				&& reader.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
			reader.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}

	@Override
	public boolean isOverlayViewExist() {
		// This scene has no Android overlay view, and getOverLayView returns null to match.
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

	/**
	 * Subclass this and pass it to setListener to be called once the reader's slide-out has
	 * finished on the update thread.
	 */
	public static class TutorialListener {
		public void onFinished() {

		}
	}

	/**
	 * Locks the reader while any wrapped animation is running.
	 */
	private class NazoEntityModifierListener implements
			IEntityModifierListener {

		/**
		 * The page-specific callbacks, run after the running list is updated.
		 */
		private IEntityModifierListener listener = null;

		public NazoEntityModifierListener(IEntityModifierListener listener) {
			this.listener = listener;
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,
				IEntity pItem) {
			// The entity is recorded and the reader disabled before the inner callback, so
			// anything that callback starts already sees the reader locked.
			setActionArray(pItem);
			listener.onModifierStarted(pModifier, pItem);
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,
				IEntity pItem) {
			// The entity is removed before the inner callback runs. If that empties the list, the
			// reader is enabled, and any animation the callback then starts locks it again when
			// that animation starts.
			removeActionArray(pItem);
			listener.onModifierFinished(pModifier, pItem);
		}

		private void setActionArray(IEntity pItem) {
			// Every start disables the reader, even if it was already disabled, so overlapping
			// animations keep it locked.
			reader.setEnable(false);
			// The list allows duplicates, and remove(Object) takes out one occurrence, so two
			// wrapped modifiers on the same entity both have to finish. For example, on page 3
			// forward, the map and the gray figure make the size 2. The reader comes back only
			// when the second one finishes and the size reaches 0.
			actionArray.add(pItem);
			Utils.debugLog("actionArray:" + actionArray.size());
		}

		private void removeActionArray(IEntity pItem) {
			actionArray.remove(pItem);
			Utils.debugLog("actionArray:" + actionArray.size());
			// Only an empty list re-enables the reader. A wrapped modifier that never finishes
			// leaves it locked.
			if (actionArray.size() == 0) {
				reader.setEnable(true);
				showSpriteMap();
			}
		}
	}

	/**
	 * Page 2. Forward moves the master from the centre to x -200 with afterimages and drops the
	 * moon image in. Reverse slides the image back up, removes it from the cache, and moves the
	 * master back to the centre. Both directions take 1 s.
	 */
	private void explainTsukinoKuni(boolean goNext) {
		float duration = 1f;
		float start, end;
		if (goNext) {
			start = getWidth() / 2 - master.getWidth() / 2;
			end = -200;
		} else {
			start = -200;
			end = getWidth() / 2 - master.getWidth() / 2;
		}

		// 逆再生
		if (!goNext) {
			Sprite tsukinoKuni = getSprite(TSUKINO_KUNI);
			// Starts from y 0, the resting place set by showTsukinokuni, rather than from the
			// sprite's current y.
			tsukinoKuni.registerEntityModifier(new MoveYModifier(0.6f, 0,
					-tsukinoKuni.getHeight(), new NazoEntityModifierListener(
							new IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									removeSprite(TSUKINO_KUNI);

								}

							})));
		}

		zanzouMoveMaster(duration, start, end);

		if (goNext) {
			showTsukinokuni();
		}
	}

	/**
	 * Places the image 15 px from the right edge and fully above the screen (y = -height), then
	 * slides it down to y 0 in 0.6 s. Its z of -5 puts it in front of the spotlight (-10) and
	 * behind the master (1).
	 */
	private void showTsukinokuni() {
		Sprite tsukinoKuni = getSprite(TSUKINO_KUNI);
		tsukinoKuni.setPosition(getWidth() - tsukinoKuni.getWidth() - 15,
				-tsukinoKuni.getHeight());
		tsukinoKuni.setZIndex(-5);
		attachChild(tsukinoKuni);
		sortChildren();
		tsukinoKuni.registerEntityModifier(new MoveYModifier(0.6f,
				-tsukinoKuni.getHeight(), 0, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
						})));

	}

	/**
	 * Moves the master and leaves zanzouNum fading copies along the path. For start 220, end -200
	 * and duration 1: xD = 420 / 4 = 105 and direction = -1, so the copies sit at x 220, 115, 10
	 * and -95. Their delays are 0, 0.25, 0.5 and 0.75 s, and each then fades from 1 to 0 over 1 s
	 * before it is removed.
	 */
	private void zanzouMoveMaster(float duration, float start, float end) {
		master.registerEntityModifier(new MoveXModifier(duration, start, end,
				new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

				})));

		final int zanzouNum = 4;
		float xD = Math.abs(end - start) / zanzouNum;
		final float delayD = duration / zanzouNum;
		int direction = 1;
		if ((end - start) < 0) {
			direction = -1;
		}

		for (int i = 0; i < zanzouNum; i++) {
			final NZMaster zanzou = new NZMaster(0, 0, MasterType.MASK1);
			zanzou.setPosition(start + (i * xD * direction), 40);
			zanzou.setAlpha(0);
			// z values 0, -1, -2 and -3 keep every copy behind the master (z 1), with later copies
			// further back.
			zanzou.setZIndex(0 - i);
			attachChild(zanzou);
			sortChildren();
			// Every copy is wrapped for its whole sequence, so with duration 1 the reader stays
			// locked until the last copy fades, at 0.75 + 1 = 1.75 s.
			zanzou.registerEntityModifier(new SequenceEntityModifier(
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							Utils.removeEntity(zanzou);
						}

					}), new DelayModifier(i * delayD), new FadeOutModifier(1)));
		}
	}

	private void explainTreasureMap(boolean goNext) {
		showTreasureMap(goNext);

	}

	/**
	 * Forward raises the map, placed 20 px from the right edge, from behind the reader (readerTop
	 * + 30) to 10 px above readerTop. After a 0.2 s delay, a new gray figure centred under the map
	 * rises to readerTop - height + 80, so its lower part stays behind the reader. Reverse sinks
	 * both and removes them.
	 */
	private void showTreasureMap(boolean goNext) {
		final Sprite treasureMap = getSprite(TREASURE_MAP);
		// One above the master. The gray figure goes one below the map, so the map covers it.
		treasureMap.setZIndex(master.getZIndex() + 1);
		if (goNext) {
			treasureMap.setPosition(getWidth() - treasureMap.getWidth() - 20,
					getReaderTop() + 30);
			attachChild(treasureMap);
			sortChildren();
			treasureMap.registerEntityModifier(new MoveYModifier(0.5f,
					getReaderTop() + 30, getReaderTop()
							- treasureMap.getHeight() - 10,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
					}), EaseBackInOut.getInstance()));

			grayKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY);
			grayKuroko.setPosition(
					getWidth() - treasureMap.getWidth() / 2
							- grayKuroko.getWidth() / 2 - 20, getReaderTop()
							+ 30);
			grayKuroko.setZIndex(treasureMap.getZIndex() - 1);
			attachChild(grayKuroko);
			sortChildren();
			grayKuroko.registerEntityModifier(new SequenceEntityModifier(
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

					}), new DelayModifier(0.2f), new MoveYModifier(0.5f,
							getReaderTop() + 30, getReaderTop()
									- grayKuroko.getHeight() + 80,
							EaseBackInOut.getInstance())));
		} else {
			// The reverse step places the map at its raised position before sinking it. This
			// getSprite call may return a new sprite if the earlier one was removed from the
			// cache.
			treasureMap.setPosition(getWidth() - treasureMap.getWidth() - 20,
					getReaderTop() - treasureMap.getHeight() - 10);
			treasureMap.registerEntityModifier(new MoveYModifier(0.5f,
					treasureMap.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeSprite(TREASURE_MAP);

						}
					}), EaseBackInOut.getInstance()));
			grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKuroko
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							Utils.removeEntity(grayKuroko);

						}

					}), EaseBackInOut.getInstance()));
		}
	}

	/**
	 * Page 4. Forward sinks the map and gray figure. When the figure's sink ends, it is removed
	 * and showTsukinoUta raises the song image with a new figure. Reverse sinks those two, and
	 * when the figure is gone it calls showTreasureMap(true) to raise the map again.
	 */
	private void explainBigNazo(boolean goNext) {
		final Sprite treasureMap = getSprite(TREASURE_MAP);

		if (goNext) {
			// The sink starts from the map's current Y.
			treasureMap.registerEntityModifier(new MoveYModifier(0.5f,
					treasureMap.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeSprite(TREASURE_MAP);

						}
					}), EaseBackInOut.getInstance()));

			grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKuroko
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							Utils.removeEntity(grayKuroko);
							showTsukinoUta();

						}

					}), EaseBackInOut.getInstance()));
		} else {
			final Sprite tsukinoUta = getSprite(TSUKINO_UTA);
			tsukinoUta.registerEntityModifier(new MoveYModifier(0.5f, tsukinoUta
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeSprite(TSUKINO_UTA);

						}
					}), EaseBackInOut.getInstance()));

			grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKuroko
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							Utils.removeEntity(grayKuroko);
							showTreasureMap(true);

						}

					}), EaseBackInOut.getInstance()));
		}
	}

	/**
	 * Scales the image so its height equals readerTop. For example, a readerTop of 600 and an
	 * image 300 high give scale 2. x is computed from the scaled width, 50 px left of centred, and
	 * the image rises from readerTop + 30 to y 50 in 0.5 s.
	 */
	private void showTsukinoUta() {
		final Sprite tsukinoUta = getSprite(TSUKINO_UTA);
		float tsukinoUtaScale = getReaderTop() / tsukinoUta.getHeight();
		tsukinoUta.setScale(tsukinoUtaScale);
		tsukinoUta.setPosition(getWidth() / 2 - tsukinoUta.getWidth()
				* tsukinoUtaScale / 2 - 50, getReaderTop() + 30);
		// z is master + 2. The figure below is set one higher, and sortChildren is called after
		// both are set.
		tsukinoUta.setZIndex(master.getZIndex() + 2);
		attachChild(tsukinoUta);
		tsukinoUta.registerEntityModifier(new MoveYModifier(0.5f,
				getReaderTop() + 30, 50, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

						}), EaseBackInOut.getInstance()));

		grayKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY);
		// Partly off the right edge by 20 px. It rises to 50 px below the point where it would sit
		// fully above readerTop.
		grayKuroko.setPosition(getWidth() - grayKuroko.getWidth() + 20,
				getReaderTop() + 30);
		attachChild(grayKuroko);
		grayKuroko.registerEntityModifier(new MoveYModifier(0.5f,
				getReaderTop() + 30, 50 + (getReaderTop() - grayKuroko.getHeight()),
				new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

				}), EaseBackInOut.getInstance()));
		grayKuroko.setZIndex(tsukinoUta.getZIndex() + 1);
		sortChildren();
	}

	/**
	 * Page 7. Forward sends the moon image up and sinks the song image and gray figure, removing
	 * all three. Only once the figure's sink ends does the blue screen come down. Reverse just
	 * calls setScreenBlueKuroko with goNext false, which slides the screen up and re-shows both
	 * moon images.
	 */
	private void explainNazoRelationShip(boolean goNext) {
		final Sprite tsukinokuni = getSprite(TSUKINO_KUNI);
		final Sprite tsukinouta = getSprite(TSUKINO_UTA);
		if (goNext) {
			tsukinokuni.registerEntityModifier(new MoveYModifier(0.5f, tsukinokuni
					.getY(), -tsukinokuni.getHeight(),
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							removeSprite(TSUKINO_KUNI);
						}

					})));
			tsukinouta.registerEntityModifier(new MoveYModifier(0.5f, tsukinouta
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							removeSprite(TSUKINO_UTA);

						}

					})));
			grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKuroko
					.getY(), getReaderTop() + 30,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							Utils.removeEntity(grayKuroko);
							setScreenBlueKuroko(goNext, false);

						}

					})));
		} else {
			setScreenBlueKuroko(goNext, false);
		}
	}

	/**
	 * Defaults to showing the moon images again on reverse and to no ticket overlays.
	 */
	private void setScreenBlueKuroko(boolean goNext, boolean isLittleNazo) {
		setScreenBlueKuroko(goNext, isLittleNazo, true, false);
	}

	/**
	 * Forward attaches the screen just above the top and slides it to y 0 in 0.6 s. Only after it
	 * arrives are its rows added and faded in. Reverse slides it up, removes it and its rows from
	 * the cache, and re-shows the moon images when showTuki is set. isLittleNazo puts the little
	 * image in the second row instead of the arrow.
	 */
	private void setScreenBlueKuroko(final boolean goNext,
			final boolean isLittleNazo, final boolean showTuki,
			final boolean showNazoTicket) {
		final Sprite screenBlueKuroko = getSprite(SCREEN_BLUE_KUROKO);
		// One above the master. Each row added later is one higher than the one before.
		screenBlueKuroko.setZIndex(master.getZIndex() + 1);
		float startY, endY;
		if (goNext) {
			attachChild(screenBlueKuroko);
			sortChildren();
			startY = -screenBlueKuroko.getHeight();
			endY = 0;
		} else {
			startY = 0;
			endY = -screenBlueKuroko.getHeight();
		}

		screenBlueKuroko.setPosition(getWidth() / 2
				- screenBlueKuroko.getWidth() / 2, startY);
		screenBlueKuroko.registerEntityModifier(new MoveYModifier(0.6f, startY,
				endY, new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// Every fade uses this duration. The delays below are multiples of it, so
						// the rows appear one after another.
						float fadeInDuration = 0.5f;
						final Sprite actsImage = getSprite(ACTS_IMAGE);
						final Sprite middleNazo = getSprite(MIDDLE_NAZO);
						final Sprite answerImage = getSprite(ANSWER_IMAGE);
						final Sprite bigNazoImage = getSprite(BIG_NAZO_IMAGE);
						Sprite littleNazoTicket = null;
						Sprite middleNazoTicket = null;
						Sprite bigNazoTicket = null;
						if (showNazoTicket) {
							littleNazoTicket = getSprite(LITTLE_NAZO_TICKET);
							middleNazoTicket = getSprite(MIDDLE_NAZO_TICKET);
							bigNazoTicket = getSprite(BIG_NAZO_TICKET);
						}

						// Both options are loaded through the same cache, so the reverse step
						// below can test which one is attached.
						Sprite downArrow;
						if (isLittleNazo) {
							downArrow = getSprite(LITTLE_NAZO);
						} else {
							downArrow = getSprite(DOWN_ARROW);
						}

						if (goNext) {
							actsImage.setAlpha(0);
							downArrow.setAlpha(0);
							middleNazo.setAlpha(0);
							answerImage.setAlpha(0);
							bigNazoImage.setAlpha(0);
							if (showNazoTicket) {
								littleNazoTicket.setAlpha(0);
								middleNazoTicket.setAlpha(0);
								bigNazoTicket.setAlpha(0);
							}
							actsImage.setZIndex(screenBlueKuroko.getZIndex() + 1);
							downArrow.setZIndex(actsImage.getZIndex() + 1);
							middleNazo.setZIndex(downArrow.getZIndex() + 1);
							answerImage.setZIndex(middleNazo.getZIndex() + 1);
							bigNazoImage.setZIndex(answerImage.getZIndex() + 1);
							// Rows stack from y 20 downwards, each placed at the bottom of the
							// previous one. For example, if the acts image is 100 high, the arrow
							// is at y 120. If the arrow is 60 high, the middle row is at y 180.
							actsImage.setPosition(getWidth() / 2
									- actsImage.getWidth() / 2, 20);
							downArrow.setPosition(getWidth() / 2
									- downArrow.getWidth() / 2, actsImage.getY()
									+ actsImage.getHeight());
							if (showNazoTicket) {
								// Starts a quarter of the arrow row's width in from that row's
								// left edge. For example, with a 200 px row, it is 50 px right of
								// the row's left edge.
								littleNazoTicket.setPosition(getWidth() / 2
										- downArrow.getWidth() / 2
										+ downArrow.getWidth() / 4, actsImage.getY()
										+ actsImage.getHeight());
							}
							middleNazo.setPosition(getWidth() / 2
									- middleNazo.getWidth() / 2,
									downArrow.getY() + downArrow.getHeight());
							if (showNazoTicket) {
								// Starts a sixth of the middle row's width in from that row's left
								// edge.
								middleNazoTicket.setPosition(getWidth() / 2
										- middleNazo.getWidth() / 2
										+ middleNazo.getWidth() / 6,
										downArrow.getY() + downArrow.getHeight());
							}
							answerImage.setPosition(getWidth() / 2
									- answerImage.getWidth() / 2, middleNazo.getY()
									+ middleNazo.getHeight());
							// The big image is centred and then shifted right by a per-language
							// amount: 103 for English, 76 for Spanish, and 55 for Chinese and all
							// others. It sits 50 px below the middle row's bottom, which overlaps
							// the answer row.
							if (Utils.isLanguegeEnglish()) {
								bigNazoImage.setPosition(getWidth() / 2
										- bigNazoImage.getWidth() / 2 + 103,
										middleNazo.getY() + middleNazo.getHeight()
												+ 50);
							} else if (Utils.isLanguageZh()) {
								bigNazoImage.setPosition(getWidth() / 2
										- bigNazoImage.getWidth() / 2 + 55,
										middleNazo.getY() + middleNazo.getHeight()
												+ 50);
							} else if (Utils.isLanguageEs()) {
								bigNazoImage.setPosition(getWidth() / 2
										- bigNazoImage.getWidth() / 2 + 76,
										middleNazo.getY() + middleNazo.getHeight()
												+ 50);
							} else {
								bigNazoImage.setPosition(getWidth() / 2
										- bigNazoImage.getWidth() / 2 + 55,
										middleNazo.getY() + middleNazo.getHeight()
												+ 50);
							}
							if (showNazoTicket) {
								// The big ticket's left edge is placed at the centre plus the same
								// per-language shift used for the big image.
								if (Utils.isLanguegeEnglish()) {
									bigNazoTicket.setPosition(getWidth() / 2 + 103,
											middleNazo.getY() + middleNazo.getHeight()
													+ 50);
								} else if (Utils.isLanguageEs()) {
									bigNazoTicket.setPosition(getWidth() / 2 + 76,
											middleNazo.getY() + middleNazo.getHeight()
													+ 50);
								} else if (Utils.isLanguageZh()) {
									bigNazoTicket.setPosition(getWidth() / 2 + 55,
											middleNazo.getY() + middleNazo.getHeight()
													+ 50);
								} else {
									bigNazoTicket.setPosition(getWidth() / 2 + 55,
											middleNazo.getY() + middleNazo.getHeight()
													+ 50);
								}
							}

							// Fade schedule: acts, second row and little ticket at 0 s; middle row
							// and its ticket after 0.5 s; answer after 1.0 s; big image and its
							// ticket after 1.5 s. Each fade lasts 0.5 s, so the reader unlocks at
							// about 2 s.
							actsImage.registerEntityModifier(new FadeInModifier(
									fadeInDuration, new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											})));
							downArrow.registerEntityModifier(new FadeInModifier(
									fadeInDuration, new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											})));
							if (showNazoTicket) {
								littleNazoTicket.registerEntityModifier(new FadeInModifier(
										fadeInDuration, new NazoEntityModifierListener(
												new IEntityModifierListener() {

													@Override
													public void onModifierStarted(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

													@Override
													public void onModifierFinished(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

												})));
							}
							middleNazo.registerEntityModifier(new SequenceEntityModifier(
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											}), new DelayModifier(fadeInDuration),
									new FadeInModifier(fadeInDuration)));
							if (showNazoTicket) {
								middleNazoTicket.registerEntityModifier(new SequenceEntityModifier(
										new NazoEntityModifierListener(
												new IEntityModifierListener() {

													@Override
													public void onModifierStarted(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

													@Override
													public void onModifierFinished(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

												}), new DelayModifier(
												fadeInDuration), new FadeInModifier(
												fadeInDuration)));
							}

							answerImage.registerEntityModifier(new SequenceEntityModifier(
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											}), new DelayModifier(fadeInDuration * 2),
									new FadeInModifier(fadeInDuration)));
							bigNazoImage.registerEntityModifier(new SequenceEntityModifier(
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											}), new DelayModifier(fadeInDuration * 3),
									new FadeInModifier(fadeInDuration)));
							if (showNazoTicket) {
								bigNazoTicket.registerEntityModifier(new SequenceEntityModifier(
										new NazoEntityModifierListener(
												new IEntityModifierListener() {

													@Override
													public void onModifierStarted(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

													@Override
													public void onModifierFinished(
															IModifier<IEntity> pModifier,
															IEntity pItem) {
													}

												}), new DelayModifier(
												3 * fadeInDuration),
										new FadeInModifier(fadeInDuration)));
							}
							// Rows are attached to the screen, so their positions are relative to
							// it and they move with it when it slides out later. The attach order
							// already follows the z values set above.
							screenBlueKuroko.attachChild(actsImage);
							screenBlueKuroko.attachChild(downArrow);
							screenBlueKuroko.attachChild(middleNazo);
							screenBlueKuroko.attachChild(answerImage);
							screenBlueKuroko.attachChild(bigNazoImage);
							if (showNazoTicket) {
								screenBlueKuroko.attachChild(littleNazoTicket);
								screenBlueKuroko.attachChild(middleNazoTicket);
								screenBlueKuroko.attachChild(bigNazoTicket);
							}

							sortChildren();
						} else {
							// Reverse removes the screen and its rows from the cache as well as
							// detaching them, so the next forward step builds fresh sprites.
							removeSprite(SCREEN_BLUE_KUROKO);
							removeSprite(ACTS_IMAGE);
							// If the sprite picked above is attached, the DOWN_ARROW key is
							// removed, otherwise the LITTLE_NAZO key.
							if (downArrow.hasParent()) {
								removeSprite(DOWN_ARROW);
							} else {
								removeSprite(LITTLE_NAZO);
							}
							removeSprite(MIDDLE_NAZO);
							removeSprite(ANSWER_IMAGE);
							removeSprite(BIG_NAZO_IMAGE);
							// Tickets are removed only when they were loaded for this call and all
							// three are attached.
							if (littleNazoTicket != null
									&& littleNazoTicket.hasParent()
									&& middleNazoTicket.hasParent()
									&& bigNazoTicket.hasParent()) {
								removeSprite(LITTLE_NAZO_TICKET);
								removeSprite(MIDDLE_NAZO_TICKET);
								removeSprite(BIG_NAZO_TICKET);
							}
							if (showTuki) {
								showTsukinokuni();
								showTsukinoUta();
							}
						}
					}
				})));
	}

	 /**
	  * Page 8. Forward builds six new figures and replaces the gray one, removing the old one if
	  * it is still attached. z values are red 5, blue 6, gray 7, bearded gray 8, yellow 7 and
	  * green 6, so the middle figures are in front and all are behind the reader (10). Reverse
	  * reuses the fields and sends them down.
	  */
	 private void showManyKuroko(boolean goNext) {
	 ArrayList<NZKuroko> kurokoList = new ArrayList<NZKuroko>();
	 // Red Kuroko
	 if (goNext) {
	 redKuroko = new NZKuroko(0, 0, KurokoColor.KC_RED);
	 redKuroko.setZIndex(reader.getZIndex() - 5);
	
	 // Blue Kuroko
	 blueKuroko = new NZKuroko(0, 0, KurokoColor.KC_BLUE);
	 blueKuroko.setZIndex(redKuroko.getZIndex() + 1);
	
	 if (grayKuroko.hasParent()) {
	 Utils.removeEntity(grayKuroko);
	 }
	 // Grey Kuroko
	 grayKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY);
	 grayKuroko.setZIndex(blueKuroko.getZIndex() + 1);
	
	 // Higekuroko
	 grayHigeKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY_HIGE);
	 grayHigeKuroko.setZIndex(grayKuroko.getZIndex() + 1);
	
	 // Yellow Kuroko
	 yellowKuroko = new NZKuroko(0, 0, KurokoColor.KC_YELLOW);
	 yellowKuroko.setZIndex(grayHigeKuroko.getZIndex() -1);
	
	 // Green Kuroko
	 greenKuroko = new NZKuroko(0, 0, KurokoColor.KC_GREEN);
	 greenKuroko.setZIndex(yellowKuroko.getZIndex() -1);
	 }
	 // set array
	 kurokoList.add(redKuroko);
	 kurokoList.add(blueKuroko);
	 kurokoList.add(grayKuroko);
	 kurokoList.add(grayHigeKuroko);
	 kurokoList.add(yellowKuroko);
	 kurokoList.add(greenKuroko);
	
	 if (goNext) {
	
	 setManyKurokoPosition(kurokoList, true);
	 attachChild(redKuroko);
	 attachChild(blueKuroko);
	 attachChild(grayKuroko);
	 attachChild(grayHigeKuroko);
	 attachChild(yellowKuroko);
	 attachChild(greenKuroko);
	 sortChildren();
	 } else {
	 setManyKurokoPosition(kurokoList, false);
	 }
	 }

	/**
	 * Columns are width / 6 apart and shifted 10 px left. Figures rise to 30 px below the point
	 * where they would clear readerTop, or sink to readerTop + 30 and are removed. Delay is 0.1
	 * times the absolute value of magicNumber minus a per-index offset. Forward (0) gives 0, 0.2,
	 * 0.4, 0.5, 0.3 and 0.1 s, so red, green, blue, yellow, gray and bearded gray rise in turn.
	 * Reverse (5) gives 0.5, 0.3, 0.1, 0, 0.2 and 0.4 s, the opposite order.
	 */
	private void setManyKurokoPosition(final ArrayList<NZKuroko> kurokoList,
			final boolean showFlag) {
		final float kaburiWidth = 10;
		final float kaburiHeight = 30;
		float delayBase = 0.1f;
		final float kurokoSpace = getWidth() / 6;
		for (int i = 0; i < kurokoList.size(); i++) {
			float magicNumber = 0;
			float delay = 0;
			float startX = 0;
			float startY = 0;
			float endY = 0;
			final NZKuroko kuroko = kurokoList.get(i);
			if (showFlag) {
				startX = i * kurokoSpace - kaburiWidth;
				startY = getReaderTop() + 30;
				endY = getReaderTop() - kuroko.getHeight() + kaburiHeight;
			} else {
				magicNumber = 5;
				// Reverse starts each figure from where it is now, so setPosition below does not
				// move it.
				startX = kuroko.getX();
				startY = kuroko.getY();
				endY = getReaderTop() + 30;
			}
			kuroko.setPosition(startX, startY);
			switch (i) {
			case 0:
				delay = delayBase * (magicNumber - 0f);
				break;
			case 1:
				delay = delayBase * (magicNumber - 2f);
				break;
			case 2:
				delay = delayBase * (magicNumber - 4f);
				break;
			case 3:
				delay = delayBase * (magicNumber - 5f);
				break;
			case 4:
				delay = delayBase * (magicNumber - 3f);
				break;
			case 5:
				delay = delayBase * (magicNumber - 1f);
				break;
			}
			// The forward offsets make the differences negative, so the absolute value is needed
			// for a usable delay.
			delay = Math.abs(delay);
			kuroko.registerEntityModifier(new SequenceEntityModifier(
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							if (!showFlag) {
								Utils.removeEntity(kuroko);
							}
						}

					}), new DelayModifier(delay), new MoveYModifier(0.5f, kuroko
							.getY(), endY, EaseBackInOut.getInstance())));
		}
	}

	private void explainSmallNazo(boolean goNext) {
		explainSmallNazo(goNext, false);
	}

	/**
	 * Page 9. Forward fades the arrow out, then puts the little image at the arrow's y on the blue
	 * screen, fades it in and removes the arrow from the cache. Reverse does the opposite. The
	 * inner fade-ins at the swap are not all wrapped, so the little image's fade-in does not lock
	 * the reader.
	 */
	private void explainSmallNazo(boolean goNext, boolean showNazoTicket) {
		final Sprite screenBlueKuroko = getSprite(SCREEN_BLUE_KUROKO);
		final Sprite downArrow = getSprite(DOWN_ARROW);
		final Sprite littleNazo = getSprite(LITTLE_NAZO);
		if (goNext) {
			downArrow.registerEntityModifier(new FadeOutModifier(0.5f,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							littleNazo.setPosition(getWidth() / 2
									- littleNazo.getWidth() / 2, downArrow.getY());
							littleNazo.setAlpha(0);
							littleNazo.registerEntityModifier(new FadeInModifier(0.5f));
							screenBlueKuroko.attachChild(littleNazo);
							removeSprite(DOWN_ARROW);

						}
					})));
		} else {
			littleNazo.registerEntityModifier(new FadeOutModifier(0.5f,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							downArrow.setPosition(getWidth() / 2
									- downArrow.getWidth() / 2, littleNazo.getY());
							downArrow.setAlpha(0);
							downArrow.registerEntityModifier(new FadeInModifier(0.5f,
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											})));
							screenBlueKuroko.attachChild(downArrow);
							removeSprite(LITTLE_NAZO);
						}

					})));
		}
	}

	/**
	 * Page 12. Forward slides the red screen up from y 0 and removes it and its three images. Its
	 * end brings the blue screen back with the little row and ticket overlays and without the moon
	 * images. Reverse sends the blue screen up, removes every row it may hold, and rebuilds the
	 * red screen with act, chapters and tickets stacked from y 20 before sliding it down.
	 */
	private void explainNazoTicket(boolean goNext) {
		final Sprite screenRedKuroko = getSprite(SCREEN_RED_KUROKO);
		final Sprite screenBlueKuroko = getSprite(SCREEN_BLUE_KUROKO);
		final Sprite actImage = getSprite(ACT_IMAGE);
		final Sprite chaptersImage = getSprite(CHAPTERS_IMAGE);
		final Sprite ticketsImage = getSprite(TICKETS_IMAGE);
		if (goNext) {
			float startY, endY;
			startY = 0;
			endY = -screenRedKuroko.getHeight();
			screenRedKuroko.registerEntityModifier(new MoveYModifier(0.5f, startY,
					endY, new NazoEntityModifierListener(
							new IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									if (goNext) {
										removeSprite(SCREEN_RED_KUROKO);
										removeSprite(ACT_IMAGE);
										removeSprite(CHAPTERS_IMAGE);
										removeSprite(TICKETS_IMAGE);
										setScreenBlueKuroko(goNext, true, false, true);
									}
								}
							})));
		} else {
			screenBlueKuroko.registerEntityModifier(new MoveYModifier(0.5f,
					screenBlueKuroko.getY(), -screenBlueKuroko.getHeight(),
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							removeSprite(SCREEN_BLUE_KUROKO);
							removeSprite(ACTS_IMAGE);
							removeSprite(LITTLE_NAZO);
							removeSprite(LITTLE_NAZO_TICKET);
							removeSprite(MIDDLE_NAZO);
							removeSprite(MIDDLE_NAZO_TICKET);
							removeSprite(ANSWER_IMAGE);
							removeSprite(BIG_NAZO_IMAGE);
							removeSprite(BIG_NAZO_TICKET);
							// These shadow the outer names and give the red screen its slide from
							// just above the top to y 0.
							float startY = -screenRedKuroko.getHeight();
							float endY = 0;
							screenRedKuroko.setPosition(getWidth() / 2
									- screenRedKuroko.getWidth() / 2, startY);
							screenRedKuroko.setZIndex(master.getZIndex() +1);
							actImage.setZIndex(screenRedKuroko.getZIndex() + 1);
							chaptersImage.setZIndex(actImage.getZIndex() + 1);
							ticketsImage.setZIndex(chaptersImage.getZIndex() + 1);
							actImage.setPosition(getWidth() / 2 - actImage.getWidth() / 2, 20);
							chaptersImage.setPosition(getWidth() / 2 - chaptersImage.getWidth() / 2,
									actImage.getY() + actImage.getHeight());
							ticketsImage.setPosition(getWidth() / 2 - ticketsImage.getWidth() / 2,
									chaptersImage.getY() + chaptersImage.getHeight());
							attachChild(screenRedKuroko);
							screenRedKuroko.attachChild(actImage);
							screenRedKuroko.attachChild(chaptersImage);
							screenRedKuroko.attachChild(ticketsImage);
							sortChildren();
							
							screenRedKuroko.registerEntityModifier(new MoveYModifier(0.5f, startY,
									endY, new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier, IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier, IEntity pItem) {
												}
											})));
						}
					})));
		}
	}

	/**
	 * Page 10. Forward sends the blue screen up and removes it and its rows. When that ends, the
	 * red screen comes down, and at the same time the six figures sink and are removed. Reverse
	 * re-creates and raises the figures and slides the red screen up. The red screen's callback
	 * then brings the blue screen back with the little row.
	 */
	private void explainChapter(boolean goNext) {
		final Sprite screenBlueKuroko = getSprite(SCREEN_BLUE_KUROKO);
		if (goNext) {
			screenBlueKuroko.registerEntityModifier(new MoveYModifier(0.5f,
					screenBlueKuroko.getY(), -screenBlueKuroko.getHeight(),
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							removeSprite(SCREEN_BLUE_KUROKO);
							removeSprite(ACTS_IMAGE);
							removeSprite(LITTLE_NAZO);
							removeSprite(MIDDLE_NAZO);
							removeSprite(ANSWER_IMAGE);
							removeSprite(BIG_NAZO_IMAGE);
							setScreenRedKuroko(goNext);
						}
					})));

			ArrayList<NZKuroko> kurokoList = new ArrayList<NZKuroko>();
			kurokoList.add(redKuroko);
			kurokoList.add(blueKuroko);
			kurokoList.add(grayKuroko);
			kurokoList.add(grayHigeKuroko);
			kurokoList.add(yellowKuroko);
			kurokoList.add(greenKuroko);
			setManyKurokoPosition(kurokoList, false);
		} else {
			showManyKuroko(true);
			setScreenRedKuroko(goNext);
		}
	}

	/**
	 * Forward attaches the red screen above the top and slides it to y 0 in 0.6 s, after which act
	 * (y 40) and chapters, just below it, fade in 0.5 s apart. Reverse slides it up, removes it
	 * and both images, and brings the blue screen back with the little row.
	 */
	private void setScreenRedKuroko(boolean goNext) {
		final Sprite screenRedKuroko = getSprite(SCREEN_RED_KUROKO);
		final Sprite actImage = getSprite(ACT_IMAGE);
		final Sprite chaptersImage = getSprite(CHAPTERS_IMAGE);
		float startY, endY;
		if (goNext) {
			startY = -screenRedKuroko.getHeight();
			endY = 0;
			screenRedKuroko.setPosition(getWidth() / 2
					- screenRedKuroko.getWidth() / 2, startY);
			attachChild(screenRedKuroko);
			screenRedKuroko.setZIndex(master.getZIndex() + 1);
			sortChildren();
		} else {
			startY = 0;
			endY = -screenRedKuroko.getHeight();
		}
		screenRedKuroko.registerEntityModifier(new MoveYModifier(0.6f, startY,
				endY, new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						if (goNext) {
							actImage.setAlpha(0);
							chaptersImage.setAlpha(0);
							actImage.setZIndex(screenRedKuroko.getZIndex() + 1);
							chaptersImage.setZIndex(actImage.getZIndex() + 1);
							actImage.setPosition(getWidth() / 2 - actImage.getWidth()
									/ 2, 40);
							chaptersImage.setPosition(getWidth() / 2
									- chaptersImage.getWidth() / 2,
									actImage.getY() + actImage.getHeight());
							float fadeInDuration = 0.5f;
							actImage.registerEntityModifier(new SequenceEntityModifier(
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											}), new FadeInModifier(fadeInDuration)));
							chaptersImage.registerEntityModifier(new SequenceEntityModifier(
									new NazoEntityModifierListener(
											new IEntityModifierListener() {

												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}

											}), new DelayModifier(fadeInDuration),
									new FadeInModifier(fadeInDuration)));
							screenRedKuroko.attachChild(actImage);
							screenRedKuroko.attachChild(chaptersImage);
							sortChildren();
						} else {
							removeSprite(ACT_IMAGE);
							removeSprite(CHAPTERS_IMAGE);
							removeSprite(SCREEN_RED_KUROKO);
							setScreenBlueKuroko(true, true);
						}
					}
				})));
	}

	/**
	 * Page 11. Forward attaches the tickets image to the red screen below the chapters image and
	 * fades it in over 0.6 s. Reverse fades it out over 0.6 s and removes it from the cache.
	 */
	private void explainTicket(boolean goNext) {
		final Sprite screenRedKuroko = getSprite(SCREEN_RED_KUROKO);
		final Sprite ticketsImage = getSprite(TICKETS_IMAGE);
		final Sprite chaptersImage = getSprite(CHAPTERS_IMAGE);
		if (goNext) {
			ticketsImage.setPosition(getWidth() / 2 - ticketsImage.getWidth() / 2,
					chaptersImage.getY() + chaptersImage.getHeight());
			ticketsImage.setZIndex(chaptersImage.getZIndex() + 1);
			screenRedKuroko.attachChild(ticketsImage);
			sortChildren();
			ticketsImage.registerEntityModifier(new FadeInModifier(0.6f,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

					})));
		} else {
			ticketsImage.registerEntityModifier(new FadeOutModifier(0.6f,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							removeSprite(TICKETS_IMAGE);

						}

					})));
		}
	}

	/**
	 * Page 14. The Boolean is unboxed in each test, so it must not be null. Forward sends the blue
	 * screen up and removes it. Reverse brings the blue screen back with the little row and
	 * tickets. showKurokoPresent runs in both directions.
	 */
	private void presentTicket(Boolean goNext) {
		final Sprite screenBlueKuroko = getSprite(SCREEN_BLUE_KUROKO);
		float startY, endY;
		if (goNext) {
			startY = screenBlueKuroko.getY();
			endY = -screenBlueKuroko.getHeight();
			screenBlueKuroko.registerEntityModifier(new MoveYModifier(0.5f,
					startY, endY, new NazoEntityModifierListener(
							new IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {

								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									removeSprite(SCREEN_BLUE_KUROKO);
								}
							})));
		} else {
			setScreenBlueKuroko(true, true, false, true);
		}
		showKurokoPresent(goNext);
	}

	/**
	 * Forward replaces the gray figure and puts the present ticket at master z - 1, both starting
	 * from behind the reader. The figure rises to readerTop - height + 70 and the ticket to 40 px
	 * above readerTop. Reverse runs the same moves backwards and removes both entities.
	 */
	private void showKurokoPresent(boolean goNext) {
		float kurokoStartY, kurokoEndY, presentTicketStartY, presentTicketEndY;
		final Sprite presentTicket = getSprite(PRESENT_TICKET);
		if (goNext) {
			if (grayKuroko.hasParent()) {
				Utils.removeEntity(grayKuroko);
			}
			grayKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY);
			grayKuroko.setPosition(getWidth() / 2 - grayKuroko.getWidth() / 2,
					getReaderTop() + 30);
			grayKuroko.setZIndex(master.getZIndex() - 1);
			attachChild(grayKuroko);
			presentTicket.setPosition(getWidth() / 2 - presentTicket.getWidth()
					/ 2, getReaderTop());
			presentTicket.setZIndex(master.getZIndex() - 1);
			attachChild(presentTicket);
			sortChildren();

			kurokoStartY = getReaderTop() + 30;
			kurokoEndY = getReaderTop() - grayKuroko.getHeight() + 70;
			presentTicketStartY = getReaderTop();
			presentTicketEndY = getReaderTop() - presentTicket.getHeight()
					- 40;
		} else {
			kurokoStartY = getReaderTop() - grayKuroko.getHeight()
					+ 70;
			kurokoEndY = getReaderTop() + 30;
			presentTicketStartY = getReaderTop()
					- presentTicket.getHeight() - 40;
			presentTicketEndY = getReaderTop();
		}

		grayKuroko.registerEntityModifier(new MoveYModifier(0.5f,
				kurokoStartY, kurokoEndY, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								if (!goNext) {
									Utils.removeEntity(grayKuroko);
								}
							}
						}), EaseBackInOut.getInstance()));
		presentTicket.registerEntityModifier(new MoveYModifier(0.5f,
				presentTicketStartY, presentTicketEndY,
				new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						if (!goNext) {
							// Only the entity is removed, not the cache entry, so a later
							// getSprite(PRESENT_TICKET) returns this same sprite.
							Utils.removeEntity(presentTicket);
						}
					}
				}), EaseBackInOut.getInstance()));
	}

	/**
	 * Page 15. Forward sinks the present ticket and removes it. The gray figure sinks, then rises
	 * again to 60 + readerTop - height, and showDailyBonus(true) raises the bonus. Reverse sinks
	 * the bonus at once. After the figure sinks, the ticket is reattached and raised, and the
	 * figure rises again.
	 */
	private void explainDailyBonus(boolean goNext) {
		final Sprite presentTicket = getSprite(PRESENT_TICKET);
		if (goNext) {
			float presentTicketStartY, presentTicketEndY;
			presentTicketStartY = presentTicket.getY();
			presentTicketEndY = getReaderTop();
			presentTicket.registerEntityModifier(new MoveYModifier(0.5f,
					presentTicketStartY, presentTicketEndY,
					new NazoEntityModifierListener(new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							if (goNext) {
								removeSprite(PRESENT_TICKET);
							}

						}
					}), EaseBackInOut.getInstance()));
		}
		
		grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKuroko
				.getY(), getReaderTop() + 30,
				new NazoEntityModifierListener(new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						if (!goNext) {
							presentTicket.setPosition(getWidth() / 2
									- presentTicket.getWidth() / 2, getReaderTop());
							presentTicket.setZIndex(master.getZIndex() - 1);
							attachChild(presentTicket);
							sortChildren();
							float presentTicketStartY, presentTicketEndY;
							presentTicketStartY = getReaderTop() + 30;
							presentTicketEndY = getReaderTop()
									- presentTicket.getHeight() - 40;
							presentTicket.registerEntityModifier(new MoveYModifier(0.5f,
									presentTicketStartY, presentTicketEndY,
									new NazoEntityModifierListener(new IEntityModifierListener() {

										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier, IEntity pItem) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier, IEntity pItem) {
											if (goNext) {
												removeSprite(PRESENT_TICKET);
											}

										}
									}), EaseBackInOut.getInstance()));
						}
						// Both directions put the figure back at the centre and raise it again
						// once its sink ends.
						grayKuroko.setPosition(getWidth() / 2 - grayKuroko.getWidth() / 2,
								getReaderTop() + 30);
						grayKuroko.setZIndex(master.getZIndex() - 1);
						grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, getReaderTop() + 30,
								60 + (getReaderTop() - grayKuroko.getHeight()),
								new NazoEntityModifierListener(new IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier, IEntity pItem) {
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier, IEntity pItem) {
									}

								}), EaseBackInOut.getInstance()));
						if (goNext) {
							showDailyBonus(true);
						}

					}

				})));
		if (!goNext) {
			showDailyBonus(false);
		}
	}

	/**
	 * Forward attaches the bonus at master z - 1 and raises it from readerTop + 30 to 50 px above
	 * readerTop. Reverse sinks it from there and removes it from the cache.
	 */
	private void showDailyBonus(boolean goNext) {
		final Sprite dailyBonus = getSprite(DAILY_BONUS);
		float dailyBonusStartY, dailyBonusEndY;
		if (goNext) {
			dailyBonus.setPosition(getWidth() / 2 - dailyBonus.getWidth() / 2,
					getReaderTop());
			 dailyBonus.setZIndex(master.getZIndex() - 1);
			attachChild(dailyBonus);
			dailyBonusStartY = getReaderTop() + 30;
			dailyBonusEndY = getReaderTop() - dailyBonus.getHeight()
					- 50;
		} else {
			dailyBonusStartY = getReaderTop() - dailyBonus.getHeight()
					- 50;
			dailyBonusEndY = getReaderTop() + 30;
		}
		dailyBonus.registerEntityModifier(new MoveYModifier(0.5f, dailyBonusStartY,
				dailyBonusEndY, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								if (!goNext) {
									removeSprite(DAILY_BONUS);
								}

							}

						}), EaseBackInOut.getInstance()));

		sortChildren();
	}

	/**
	 * Page 16. The bonus moves against the page direction, sinking on forward and rising on
	 * reverse. Forward sinks the gray figure from readerTop - height + 60 and removes it, while
	 * the master returns from x -200 to the centre with afterimages, the reverse of page 2.
	 * Reverse builds a new gray figure, raises it and sends the master out again.
	 */
	private void lastMessageFromMaster(boolean goNext) {
		showDailyBonus(!goNext);

		float grayKurokoStartY, grayKurokoEndY;
		if (goNext) {
			grayKurokoStartY = getReaderTop() - grayKuroko.getHeight()
					+ 60;
			grayKurokoEndY = getReaderTop() + 30;
		} else {
			grayKuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY);
			grayKuroko.setPosition(getWidth() / 2 - grayKuroko.getWidth() / 2, getReaderTop()
					- grayKuroko.getHeight() + 60);
			grayKuroko.setZIndex(master.getZIndex() - 1);
			attachChild(grayKuroko);
			grayKurokoStartY = getReaderTop() + 30;
			grayKurokoEndY = getReaderTop() - grayKuroko.getHeight()
					+ 60;
		}

		grayKuroko.registerEntityModifier(new MoveYModifier(0.5f, grayKurokoStartY,
				grayKurokoEndY, new NazoEntityModifierListener(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								if (goNext) {
									Utils.removeEntity(grayKuroko);
								}

							}
						}), EaseBackInOut.getInstance()));
		float duration = 1f;
		float start, end;
		if (goNext) {
			start = -200;
			end = getWidth() / 2 - master.getWidth() / 2;
		} else {
			start = getWidth() / 2 - master.getWidth() / 2;
			end = -200;
		}
		zanzouMoveMaster(duration, start, end);
	}

	/**
	 * The first call for a key makes an unattached sprite at (0, 0), and callers attach and place
	 * it. Later calls return that same instance until removeSprite or clearMemory drops the key.
	 */
	private Sprite getSprite(String key) {
		boolean keyExists = spriteMap.containsKey(key);
		if (!keyExists) {
			spriteMap.put(key, Utils.makeSprite(0, 0, key));
		}
		return spriteMap.get(key);
	}

	/**
	 * Detaches the sprite and drops its key, so the next getSprite for that key makes a new one. A
	 * missing key does nothing.
	 */
	private void removeSprite(String key) {
		boolean keyExists = spriteMap.containsKey(key);
		if (keyExists) {
			Utils.removeEntity(spriteMap.get(key));
			spriteMap.remove(key);
		}
	}

	/**
	 * Only detaches. The entries stay in the map until clearMemory clears it.
	 */
	private void removeAllSprite() {
		Utils.debugLog("spriteMap size:"+spriteMap.size());
		for (Map.Entry<String, Sprite> e : spriteMap.entrySet()) {
			Utils.debugLog("spriteMap key:"+e.getKey());
			Utils.removeEntity(e.getValue());
		}
	}

	/**
	 * Computed from sizes, not the reader's current y, so it gives the same value while the reader
	 * is sliding. Page steps use readerTop + 30 as the hidden start or end, because the reader's z
	 * of 10 draws over figures there.
	 */
	private float getReaderTop() {
		return getHeight() - reader.getHeight();
	}

	private void showSpriteMap() {
	}


	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}

	/**
	 * メモリーをクリアする
	 */
	private void clearMemory(){
		// In both callers removeAllSprite has already detached these sprites, so this only drops
		// the references. Emptying the static list lets a later instance start with no pending
		// animations.
		spriteMap.clear();
		actionArray.clear();
		redKuroko = null;
		greenKuroko = null;
		blueKuroko = null;
		yellowKuroko = null;
		grayKuroko = null;
		grayHigeKuroko = null;
	}
}
