/*
 * Builds the big nazo screen: a title, a lyrics panel, an intro sprite and, once every middle nazo
 * is solved, the answer items and a decide button. The decide button opens a confirm scene.
 * Confirming judges the answers through the StatusManager singleton, uses 3 tickets and shows a
 * correct or wrong view. A correct answer leads through master intro scenes, a download check and
 * then the ending reader scene. BigNazoSong lays out lyric texts for each act whose middle nazo is
 * solved, reading them from the database, and chains master intro scenes when an act is animated.
 * Sprite sheets are loaded in setBackdround and unloaded in onDetached, and the names in both
 * steps must match.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.GreatNazoInfoBean;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class BigNazoView extends NazoActAnwserView {
	/**
	 * Sheet names containing "_jp" have that part swapped for the current language's suffix on
	 * load and unload; the other names are used unchanged.
	 */
	private static String[] spriteSheets = {
		"nazo_act10_jp",
		"nazo_act10_common"
	};
	/**
	 * Scroll target for each act's right-answer animation, read at index act-1, so only acts 1 to
	 * 9 are valid; for example, act 4 reads index 3, which is (40, -230).
	 */
	private static ScrollView.Point[] actMoveOffset = {
		new ScrollView.Point(40, -200),
		new ScrollView.Point(40, -200),
		new ScrollView.Point(40, -200),
		
		new ScrollView.Point(40, -230),
		
		new ScrollView.Point(40, -250),
		
		new ScrollView.Point(40, -330),
		new ScrollView.Point(40, -330),
		new ScrollView.Point(40, -330),
		new ScrollView.Point(40, -330),
	};
	
	/**
	 * Each of these is built once; the setters check for null before creating it.
	 */
	Sprite title = null, introText = null;
	BigNazoSheetBackground sheet = null;
	BigNazoSong lyricsView = null;
	/**
	 * Act whose lyric texts start hidden when the song view is next created; -1 means none.
	 */
	int hideflag = -1;
	
	/**
	 * Passes 10 to the parent, the same number this class uses for the confirm scene, the download
	 * check, the analytics event and the ending reader scene.
	 */
	public BigNazoView(NazoAnwserView parentView, NZMenuLayer menulayer) {
		super(10, parentView, menulayer);
	}

	public void initialize() {
		setBigNazoTitle();
		setBigNazoSongView();
		setIntroText();
		// This height replaces the one setIntroText just set, because it runs afterwards; English
		// and Spanish end at 1500 + 140 = 1640.
		setScrollViewHeight(1500);
		// 英語版の場合は歌詞のスペースが大きいので注意
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			setScrollViewHeight(1500 + 140);
		}
		
		initBigNazoItems();
	}

	/**
	 * check isAllMiddleNazoSolved
	 */
	private void initBigNazoItems() {
		// Answer items and the decide button only appear once every middle nazo is solved;
		// otherwise the screen shows only the title and lyrics.
		boolean canEnter = StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved();
		if (canEnter) {
			setNazoAnswerItems();
			addDeceideButton();
			extendScrollSize(100);
		}
	}

	@Override
	protected void setBackdround() {
		// The sheets are loaded before the background sprite is made.
		loadSpriteSheets();
		setBackground(0, 0, "konazo10_bg.png");
		
	}
	
	/** 回答する */
	protected void addDeceideButton() {
		// Copied into a final local so the anonymous listener below can pass it to the confirm
		// scene.
		final NZMenuLayer n = nml;
		decideButton = Utils.makeNZButtonSprite(20, -80f, "dec_btn2.png");
		decideButton.setSemitransparentWhenDisable(true);

		addInnerView(decideButton);
		decideButton.setCurrentPointDefault();
		decideButton.setText(Utils.getRString("decide_button"), 10);
		decideButton.setOnClickListener(new ButtonSprite.OnClickListener() {

			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				NZPopup.ButtonListener listener = new NZPopup.ButtonListener() {

					@Override
					public void onClick() {
						// Pops the confirm scene's layer before judging, so the result views are
						// pushed onto the screen underneath it.
						Utils.getBaseGameActivity().popScene();
								//全問正解時と全問正解時以外で分岐
								boolean rightAnswer = StatusManager.getInstance().getStoryManager().isAllBigNazoRightAnswered();
								
								Utils.debugLog("all solved : " + rightAnswer);

								// The 3 tickets are used whether or not the answer is right.
								StatusManager.getInstance().getPointManager().consumeTicket(3);
								if(rightAnswer) {
									//正解画面を表示
									CorrectAnswerView correctAnswerView = new CorrectAnswerView(false, true);
									
									// 正解表示が消えた後にマスター一発目のコンシェルを生成する
									correctAnswerView.setOnCloseListener(new CorrectAnswerView.OnCloseListener() {

										@Override
										public void onClose() {

											Utils.debugLog("Bignazo CorrectAnswerView onClose called");
											Thread t = new Thread(new Runnable() {
												@Override
												public void run() {
													// マスター一発目のコンシェル生成
													MasterIntroduceView solvedScene = new MasterIntroduceView(12);
													// Marks the big nazo as solved before the master
													// scene is pushed; setBigNazoTitle reads this flag
													// to add the clear stamp.
													StatusManager.getInstance().getPropertyManager().setBigNazoSolved(true);
													solvedScene.setProgressVisibility(false);
													Utils.getBaseGameActivity().pushScene(solvedScene);
													// 最後のコンシェルが表示しきったらフックする
													solvedScene.setFunctionDoAfterIntroduced(new Runnable() {

														@Override
														public void run() {
															// 次の処理に移る
															enterEndingReaderScene();
														}
													});
												}
											});
											// The master scene is built and pushed on a new
											// thread, so onClose returns without waiting for it.
											t.start();

										}
									});
									
									Utils.getBaseGameActivity().pushScene(correctAnswerView);
									
								}else{
									//不正解画面を表示
									final WrongAnswerView view = new WrongAnswerView();
									Utils.getBaseGameActivity().pushScene(view);
									view.setOnCloseListener(new WrongAnswerView.SceneCloseListener() {
										
										@Override
										public void onClose() {
											// Clears the answers again when the wrong view closes,
											// on top of the clear done just below.
											StatusManager.getInstance().getStoryManager().clearBigNazoAnswer();
										}
									});
								}
								
								// Uses rightAnswer as it was read before the clear below; reading
								// it after the clear would lose the result.
								MixpanelUtils.sendEventGNAZO(Utils.getBaseGameActivity(), rightAnswer, 10, "");

								//小ナゾ選択を初期化
								StatusManager.getInstance().getStoryManager().clearBigNazoAnswer();
								
								// After the clear, the button is disabled again unless
								// isBigNazoAllSolved still reports true.
								updateDecideButton();
					}
				};
				NZConfirmAnswerScene confirmAnswerScene = new NZConfirmAnswerScene(
						listener, 
						10, 
						NazoAnswer.NAZOTYPE.KONAZO1, 
						false,
						true,
						n);
				Utils.getBaseGameActivity().pushScene(confirmAnswerScene);
			}
		});
		
		// Sets the starting enabled state from the answers already chosen.
		updateDecideButton();
	}
	
	/**
	 * マスター最後のコンシェル表示を待ってからこの処理が呼ばれる
	 */
	private void enterEndingReaderScene() {
		//DownloadContentsLoadingSceneへ飛ぶ
		startDownloadView();
	}
	
	/**
	 * Reached both when the content is already present and after a successful download; stops the
	 * music and pops two scenes before the reader starts.
	 */
	private void loadEnding() {
		NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
		Utils.getBaseGameActivity().popScene();
		Utils.getBaseGameActivity().popScene();
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Utils.debugLog("bignazoshow : enter ending!!");
				// Started with RESTART, so the ending reader opens from its beginning.
				ReaderScene readerScene = new ReaderScene(10, 0, NZReader.StartType.RESTART);
				Utils.getBaseGameActivity().pushScene(readerScene);
			}
		});
		t.start();
	}

	private void startDownloadView() {
		// Skips the download scene when the content for 10 is already stored.
		if(DownloadContentsLoadingScene.isDownloadContentsExisted(10)) {
			loadEnding();
		}else{
			DownloadContentsLoadingScene scene = new DownloadContentsLoadingScene(10);
			
			scene.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
				@Override
				public void onFinished(boolean error) {
					if (error) {
						// The dialog is built on the UI thread because this callback may arrive on
						// another thread.
						Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
										Utils.getRString("net_error_dialog_title"), 
										Utils.getRString("net_error_dialog_msg"),
										Utils.getRString("net_error_dialog_confirm"), "", "", new NZDialogBuilder.NZdialogOnClickListener() {

											@Override
											public void onButton1Click(DialogInterface dialog, int which) {
												// The dialog's only button pops the download scene,
												// so the ending is not loaded after an error.
												Utils.getBaseGameActivity().popScene();
											}
								});
								dialog.show();
							}
						});
						return;
					}
					loadEnding();
				}
			});
			
			Utils.getBaseGameActivity().pushScene(scene);
		}
		
		
	}
	
	private void loadSpriteSheets() {
		for (String spriteName : spriteSheets) {
			// Only names with "_jp" get a language variant; Chinese, English and Spanish get
			// "_zh", "_en" and "_es", and any other language keeps the Japanese sheet.
			if (spriteName.contains("_jp")) {
				if (Utils.isLanguegeEnglish()) {
					SpriteSheetLoader.loadSpriteSheet(spriteName.replace("_jp", "_en"));
				} else if (Utils.isLanguageZh()) {
					SpriteSheetLoader.loadSpriteSheet(spriteName.replace("_jp", "_zh"));
				} else if (Utils.isLanguageEs()) {
					SpriteSheetLoader.loadSpriteSheet(spriteName.replace("_jp", "_es"));
				} else {
					SpriteSheetLoader.loadSpriteSheet(spriteName);
				}
			} else {
				SpriteSheetLoader.loadSpriteSheet(spriteName);
			}
		}
	}
	@Override
	protected boolean showNazoType(NazoAnswer.NAZOTYPE t) {
		// The MIDDLE answer type is hidden on this screen; every other type is shown.
		if (t == NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE) return false;
		return true;
	}

	
	@Override
	protected void setNazoAnswerItems() {
		super.setNazoAnswerItems();
		// Makes room for the added answer items; initBigNazoItems adds another 100 for the decide
		// button.
		extendScrollSize(200);
		
		Utils.debugLog("bignazoshow : setNazoItems");
		for (int i = 0; i < nazoAnswerList.size(); i++) {
			NazoAnswer nazo = nazoAnswerList.get(i);
			// Each right answer rechecks whether the decide button can be enabled.
			nazo.setRightAnswerListener(new NazoAnswerSheet.RightAnswerListener() {
				
				@Override
				public void onRightAnswer(int act, NazoAnswer.NAZOTYPE type) {
					Utils.debugLog("right answer : act : " + act + " type: " + type);
					updateDecideButton();
				}
			});
		}
	}
	
	private void updateDecideButton() {
		// Enabled only when isBigNazoAllSolved is true.
		if (decideButton!=null&& StatusManager.getInstance().getStoryManager().isBigNazoAllSolved()) {
			decideButton.setEnable(true);
		} else {
			decideButton.setEnable(false);
		}
	}

	@Override
	public void onDetached() {
		// Unloads before the parent detaches, using the same names that loadSpriteSheets built.
		unloadSpriteSheets();
		super.onDetached();
	}
	
	private void unloadSpriteSheets() {
		for (String spriteName : spriteSheets) {
			// Calling replace on a name without "_jp" returns it unchanged, so "nazo_act10_common"
			// is unloaded under its own name in every branch.
			if (Utils.isLanguegeEnglish()) {
				SpriteSheetLoader.unloadSpriteSheet(spriteName.replace("_jp", "_en"));
			} else if (Utils.isLanguageZh()) {
				SpriteSheetLoader.unloadSpriteSheet(spriteName.replace("_jp", "_zh"));
			} else if (Utils.isLanguageEs()) {
				SpriteSheetLoader.unloadSpriteSheet(spriteName.replace("_jp", "_es"));
			} else {
				// The names are used as they are, matching what loadSpriteSheets passed in.
				SpriteSheetLoader.unloadSpriteSheet(spriteName);
			}
		}
	}
	
	private void setIntroText() {
		// Added only once, and only after every middle nazo is solved, which is also when
		// initBigNazoItems adds the answer items.
		if (introText == null && StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved()) {
			if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
				setScrollViewHeight(1300);
			} else {
				setScrollViewHeight(1040);
			}
			String langPostfix = "";
			if (Utils.isLanguegeEnglish()) {
				langPostfix = "_en";
			} else if (Utils.isLanguageZh()) {
				langPostfix = "_zh";
			} else if (Utils.isLanguageEs()) {
				langPostfix = "_es";
			}
			if (Utils.isLanguageEs()) {
				// The Spanish intro sprite sits at x 0, while every other language uses 15.
				introText = Utils.makeSprite(0, 30, "konazo10_0_1" + langPostfix + ".png");
			} else {
				introText = Utils.makeSprite(15, 30, "konazo10_0_1" + langPostfix + ".png");
			}
			addInnerView(introText);
		}
	}
	
	private void setBigNazoTitle() {
		if (title == null) {
			String langPostfix = "";
			if (Utils.isLanguegeEnglish()) {
				langPostfix = "_en";
			} else if (Utils.isLanguageZh()) {
				langPostfix = "_zh";
			} else if (Utils.isLanguageEs()) {
				langPostfix = "_es";
			}
			title = Utils.makeSprite(25, 130, "konazo_t4" + langPostfix + ".png");
			addInnerView(title);
			// The clear stamp is added only when the title is first built, so a title that already
			// exists does not pick up a later change to this flag.
			if (NZPropertyManager.getInstance().isBigNazoSolved()) {
				Sprite solve = Utils.makeSprite(150, 20, "con_clear1.png");
				// Centres the stamp on the title and replaces the (150, 20) passed to makeSprite;
				// a 400-wide title and a 200-wide stamp give x = 100.
				solve.setPosition(title.getWidth()/2-solve.getWidth()/2, title.getHeight()/2-solve.getHeight()/2);
				title.attachChild(solve);
			}
		}
	}
	
	private void setBigNazoSheet() {
		// Creates the sheet only on the first call.
		if (sheet == null) {
			sheet = new BigNazoSheetBackground(0, 0);
			addInnerView(sheet);
		}
	}
	
	private void setBigNazoSongView() {
		if (lyricsView != null) {
			// An existing view is rebuilt in place so that acts solved since it was built show
			// their lyrics.
			lyricsView.reloadText();
		} else {
			// The constructor hides hideflag's act only for its first build and then clears it
			// inside the song; the next line sets it again, so the song's next reloadText also
			// hides that act.
			lyricsView = new BigNazoSong(-10, 50, hideflag);
			lyricsView.hideActText(hideflag);
			// Cleared here so that a later call does not hide the same act again.
			hideflag = -1;

			addInnerView(lyricsView);
			lyricsView.setDosLyricsCompleted(new Runnable() {

				@Override
				public void run() {
					int langoffset = 0;
					if (Utils.isLanguegeEnglish()) {
						// English scrolls further, to -880 - 230 = -1110, because its lyrics run
						// longer.
						langoffset = -230;
					}
					moveInnerViewToSpoint(new ScrollView.Point(40, -880 + langoffset), new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			});
		}
	}
	
	public void showRightAnswerAnimation(final int act) {
		// Scrolls to the act's position first and animates its lyrics only once the scroll is
		// done.
		moveInnerViewToSpoint(actMoveOffset[act-1], new Runnable() {
			@Override
			public void run() {
				if (lyricsView != null) {
					lyricsView.showTextWithAnimation(act);
				}
			}
		});
	}

	/**
	 * Same animation as showRightAnswerAnimation, without scrolling first.
	 */
	public void solvedNazo(int act) {
		if (lyricsView != null) {
			lyricsView.showTextWithAnimation(act);
		}
	}
	
	public void hideText(int act) {
		if (lyricsView!= null) {
			lyricsView.hideActText(act);
		}
		// Kept even when there is no song view yet, so one created later in setBigNazoSongView
		// starts with this act hidden.
		hideflag = act;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Touches inside the decide button are forwarded to it directly, and the parent still
		// receives every touch.
		if (decideButton != null && decideButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			decideButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	/**
	 * Transparent rectangle sized to its intro sprite, with a NazoAnswerSheet10 attached to that
	 * sprite.
	 */
	private static class BigNazoSheetBackground extends Rectangle {

		public BigNazoSheetBackground(float pX, float pY) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(Color.TRANSPARENT);
			setObjects();
		}

		private void setObjects() {
			String langPostfix = "";
			if (Utils.isLanguegeEnglish()) {
				langPostfix = "_en";
			} else if (Utils.isLanguageZh()) {
				langPostfix = "_zh";
			} else if (Utils.isLanguageEs()) {
				langPostfix = "_es";
			}
			Sprite background = Utils.makeSprite(-40, 0, "konazo10_0_1" + langPostfix + ".png");
			attachChild(background);
			// The size is copied from the sprite after it is made, because the rectangle was
			// created 0 by 0.
			setWidth(background.getWidth());
			setHeight(background.getHeight());
			
			NazoAnswerSheet sheet = new NazoAnswerSheet10(30, 20);
			background.attachChild(sheet);
		}
	}

	/**
	 * Transparent panel that holds the lyric texts of each solved act on a background sprite and
	 * plays their reveal.
	 */
	static class BigNazoSong extends Rectangle {
		Sprite background = null;
		int hideFlag = -1;
		/**
		 * Run after the last master scene closes, and only when every middle nazo is solved.
		 */
		Runnable doCompletedLyrics =null;

		public BigNazoSong(float pX, float pY) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(Color.TRANSPARENT);
			initial();
		}
		
		public BigNazoSong(float pX, float pY, int hideAct) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			hideFlag = hideAct;
			setColor(Color.TRANSPARENT);
			initial();
		}

		private void initial() {
			// The background must exist first because setText attaches every lyric text to it.
			setBackground();
			setText();
		}

		private void setText() {
			ArrayList<Integer> solvedNazoActs = getCurrentSolvedActs();
			for (Integer act : solvedNazoActs) {
				setText(act);
			}
			// Hiding applies to one build only; hideActText has to be called again before
			// reloadText for the hiding to repeat.
			hideFlag = -1;
		}

		public void reloadText() {
			// Detaches every text before rebuilding so that reloads do not leave old texts on the
			// background.
			for (int i = 0; i < lyricsTexts.size(); i++) {
				ArrayList<NZText> texts = lyricsTexts.get(lyricsTexts.keyAt(i));
				for (NZText text : texts) {
					Utils.removeEntity(text);
				}
				texts.clear();
			}
			lyricsTexts.clear();
			setText();
		}
		
		public void hideActText(int act) {
			hideFlag = act;
		}

		/**
		 * Base positions of the lyric slots, indexed [row][column] from each database entry; six
		 * rows of five.
		 */
		ScrollView.Point [][] lyricxMatrix_ja = {
				{new ScrollView.Point(50, 450), new ScrollView.Point(142, 450), new ScrollView.Point(220, 450), new ScrollView.Point(305, 450), new ScrollView.Point(410, 450)},
				{new ScrollView.Point(50, 528), new ScrollView.Point(139, 528), new ScrollView.Point(218, 528), new ScrollView.Point(308, 528), new ScrollView.Point(414, 528)},
				{new ScrollView.Point(50, 610), new ScrollView.Point(157, 610), new ScrollView.Point(270, 610), new ScrollView.Point(392, 610), new ScrollView.Point(450, 610)},
				{new ScrollView.Point(46, 690), new ScrollView.Point(152, 690), new ScrollView.Point(275, 690), new ScrollView.Point(380, 690), new ScrollView.Point(450, 690)},
				{new ScrollView.Point(43, 770), new ScrollView.Point(150, 770), new ScrollView.Point(265, 770), new ScrollView.Point(392, 770), new ScrollView.Point(450, 770)},
				{new ScrollView.Point(43, 850), new ScrollView.Point(150, 850), new ScrollView.Point(275, 850), new ScrollView.Point(373, 850), new ScrollView.Point(450, 850)},
		};

		/**
		 * Rows with fewer slots are padded to five entries with (0, 0).
		 */
		ScrollView.Point [][] lyricxMatrix_en = {
				{new ScrollView.Point(55, 440), new ScrollView.Point(142, 440), new ScrollView.Point(220, 440), new ScrollView.Point(240, 475), new ScrollView.Point(0, 0)},
				{new ScrollView.Point(55, 560), new ScrollView.Point(139, 560), new ScrollView.Point(218, 560), new ScrollView.Point(240, 595), new ScrollView.Point(0, 0)},
				{new ScrollView.Point(57,  680), new ScrollView.Point(120, 680), new ScrollView.Point(178, 715), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 800), new ScrollView.Point(260, 800), new ScrollView.Point(85, 835), new ScrollView.Point(225, 835), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 920), new ScrollView.Point(170, 955), new ScrollView.Point(285, 955), new ScrollView.Point(412, 505), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 1040), new ScrollView.Point(210, 1075), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0)},
		};
		
		ScrollView.Point [][] lyricxMatrix_es = {
				{new ScrollView.Point(55, 440), new ScrollView.Point(142, 440), new ScrollView.Point(220, 440), new ScrollView.Point(240, 475), new ScrollView.Point(0, 0)},
				{new ScrollView.Point(55, 560), new ScrollView.Point(139, 560), new ScrollView.Point(218, 560), new ScrollView.Point(240, 595), new ScrollView.Point(0, 0)},
				{new ScrollView.Point(57,  680), new ScrollView.Point(139, 680), new ScrollView.Point(178, 715), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 800), new ScrollView.Point(260, 800), new ScrollView.Point(85, 835), new ScrollView.Point(225, 835), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 920), new ScrollView.Point(170, 955), new ScrollView.Point(285, 955), new ScrollView.Point(412, 505), new ScrollView.Point(0, 0)},
				{new ScrollView.Point( 55, 1040), new ScrollView.Point(210, 1075), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0), new ScrollView.Point(0, 0)},
		};
		
		/**
		 * Maps each act number to the texts built for it, which showTextWithAnimation and
		 * reloadText use.
		 */
		SparseArray<ArrayList<NZText>> lyricsTexts = new SparseArray<ArrayList<NZText>>();
		private void setText(int act) {
			// Added to each matrix position; Japanese row 0, column 0 at (50, 450) lands at (28,
			// 275).
			ScrollView.Point offset = new ScrollView.Point(-22, -175);
			ArrayList<NZText> list = new ArrayList<NZText>();

			for (GreatNazoInfoBean tx : getTexts(act)) {
				NZText text;
				if (Utils.isLanguegeEnglish()) {
					ScrollView.Point position = lyricxMatrix_en[tx.getRow()][tx.getColumn_en()];
					text = new NZText(tx.getText_en(), position.X + offset.X, position.Y + offset.Y, 25, Color.BLACK, 100, 60, 1);
				} else if (Utils.isLanguageJapanese()) {
					ScrollView.Point position = lyricxMatrix_ja[tx.getRow()][tx.getColumn_ja()];
					text = new NZText(tx.getText_ja(), position.X + offset.X, position.Y + offset.Y, 25, Color.BLACK, 100, 60, 1);
				} else if (Utils.isLanguageEs()) {
					ScrollView.Point position = lyricxMatrix_es[tx.getRow()][tx.getColumn_es()];
					text = new NZText(tx.getText_es(), position.X + offset.X, position.Y + offset.Y, 25, Color.BLACK, 100, 60, 1);
				} else {
					// Chinese text uses the Japanese matrix with its own column index.
					ScrollView.Point position = lyricxMatrix_ja[tx.getRow()][tx.getColumn_zh()];
					text = new NZText(tx.getText_zh(), position.X + offset.X, position.Y + offset.Y, 25, Color.BLACK, 100, 60, 1);
				}

				// Attached to the background sprite, so the positions are in that sprite's
				// coordinates.
				background.attachChild(text);
				list.add(text);

				if (hideFlag == act) {
					// A hidden act keeps its texts at alpha 0 until showTextWithAnimation reveals
					// them.
					text.setAlpha(0);
				}
			}
			// put replaces any list already stored for this act.
			lyricsTexts.put(act, list);
		}

		public void showTextWithAnimation(final int act) {
			if (lyricsTexts.get(act) != null) {
				ArrayList<NZText> showingTexts = lyricsTexts.get(act);
				NZText longerText = null;
				int wordCount = 0;
				for(int i = 0; i < showingTexts.size(); i++) {
					NZText text = showingTexts.get(i);
					text.setAlpha(1);
					// Each text is made visible as a whole, then setOneTextAlpha(0) is called
					// before its animation starts.
					text.setOneTextAlpha(0);
					Utils.debugLog("show text with animation : " + text);
					
				text.showTextWithAnimation(Utils.isLanguegeEnglish() ? 0.3f : 1.0f);
					// Tracks the text with the longest string form; strict > keeps the first of
					// equal length.
					if (("" + text).length() > wordCount) {
						wordCount = ("" + text).length();
						longerText = text;
					}
				}
				// Only one listener is set, so showMasterReader runs once for each call.
				longerText.setAnimationListener(new NZText.AnimationListener() {
					
					@Override
					public void onFinished() {
						showMasterReader(act);
					}
				});
			}

		}

		final void showMasterReader(final int act) {
			// ここでマスターページ表示
			MasterIntroduceView masterView = new MasterIntroduceView(act);
			masterView.setProgressVisibility(false);
			// 11 when every middle nazo is solved, otherwise 10; this picks the follow-up master
			// scene.
			final int i = (StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved()) ? 11 : 10;
			
			// Act 9, or any act once all middle nazo are solved, pushes a second master scene
			// after the first.
			if (act == 9 || StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved()) {
				masterView.setFunctionDoAfterIntroduced(new Runnable() {
					
					@Override
					public void run() {
						Utils.debugLog("bignazomaster : popup" + act);
						// 1つ前のシーンをpopする
						Utils.getBaseGameActivity().popScene();
						
						final MasterIntroduceView masterView = new MasterIntroduceView(i);
						masterView.setProgressVisibility(false);
						Utils.getBaseGameActivity().pushScene(masterView);
						
						// Solved state is checked again when this runs; only then does the
						// follow-up pop itself and run the completion callback.
						masterView.setFunctionDoAfterIntroduced((StatusManager.getInstance().getStoryManager().isAllMiddleNazoSolved())? new Runnable() {
							
							@Override
							public void run() {
								// マスターを消去
								Utils.getBaseGameActivity().popScene();
								if(doCompletedLyrics != null)doCompletedLyrics.run();
							}
						} : null);
					}
				});
			}
			Utils.getBaseGameActivity().pushScene(masterView);
		}
		
		public void setDosLyricsCompleted(Runnable runnable) {
			doCompletedLyrics = runnable;
		}

		/**
		 * Returns 1-based act numbers in ascending order; acts with no status are skipped.
		 */
		private ArrayList<Integer> getCurrentSolvedActs() {
			ArrayList<Integer> list = new ArrayList<Integer>();
			StatusManager SM = StatusManager.getInstance();
			for (int i = 0; i < SM.getStoryManager().getActCount(); i++) {
				Utils.debugLog("大ナゾのチェック？　act = " + (i+1));
				ActNazoStatus act = SM.getStoryManager().getAct(i + 1);
				if (act != null && act.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSolved()) {
					list.add(i + 1);
				}
			}
			return list;
		}

		private ArrayList<GreatNazoInfoBean> getTexts(int act) {
			// The cursor and database are closed before returning; the beans hold the data the
			// callers need.
			DBAdapter db = new DBAdapter(Utils.getBaseGameActivity());
			db.open();
			Cursor c = db.getGreatNazoInfos(act);
			ArrayList<GreatNazoInfoBean> list = DBAdapter.getGreatNazoInfos(c);
			c.close();
			db.close();
			return list;
		}

		private void setBackground() {
			String langPostfix = "";
			if (Utils.isLanguegeEnglish()) {
				langPostfix = "_en";
			} else if (Utils.isLanguageZh()) {
				langPostfix = "_zh";
			} else if (Utils.isLanguageEs()) {
				langPostfix = "_es";
			}
			
			// The panel is resized to this sprite, like BigNazoSheetBackground.
			background = Utils.makeSprite(0, 0, "konazo10_0_0" + langPostfix + ".png");
			
			attachChild(background);
			setWidth(background.getWidth());
			setHeight(background.getHeight());
		}
	}
}
