/*
 * Shows the screen that comes before a chapter and asks the player to confirm reading it, either
 * free or for one ticket. The constructor stops the music, builds the chapter title, then
 * setAnimation either shows everything at once or runs a fade-in/fade-out sequence that adds the
 * button and text midway and slides the title into place. setText and setButton compare act and
 * chapter with the progress data to choose paid or free wording and click handling. A paid click
 * runs confirmButtonPushed, then doTurnToNextChapter, possibly addGloves, or the ticket-offer
 * scene. A free click runs confirmToRead. Successful paths end in a confirmViewListener callback,
 * and buttonClicked blocks repeat taps while a path is in progress.
 */
package jp.co.obraria.nazo.android.objects.reader;

import android.app.AlertDialog;
import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.event.NZEvent;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;
import jp.co.obraria.nazo.android.views.home.ChapterPoints;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZReaderConfirmView extends NZScene {
	static String[] spriteSheets = {};
	/**
	 * Resting top-left of the chapter title. setTitle places the title 630 higher (y -590), and
	 * both start paths slide it from there down to y 40.
	 */
	private static ScrollView.Point titleO = new ScrollView.Point(25, 40);
	int act = 0;
	int chapter = 0;
	ChapterTitle title = null;
	NZReader reader = null;
	/**
	 * Set through setEnable; when false, onAreaTouched ignores touches apart from the ticket-count
	 * check.
	 */
	boolean enable = true;
	/**
	 * Ticket count captured when setText builds the paid text; each touch-down compares the live
	 * count with it.
	 */
	int ticket = 0;
	NZButtonSprite confirmButton = null;
	NZEvent.NZEventListener eventListener = null;
	NZConciergeLayer concierge = null;
	boolean withStartAnimation = true;
	NZEvent parent = null;
	Text textTicket = null;
	/**
	 * Stays true unless setText takes its free branch. doTurnToNextChapter uses it to decide
	 * whether gloves may be added before reading.
	 */
	boolean firstReadFlag = true;
	/**
	 * Set once a click starts a read or purchase path, so further clicks do nothing until a
	 * failure or cancel clears it.
	 */
	boolean buttonClicked = false;
	/**
	 * A no-op default, so callbacks can be made without a null check before setConfirmViewListener
	 * replaces it.
	 */
	ConfirmViewListener confirmViewListener = new ConfirmViewListener();

	public NZReaderConfirmView(int act, int chapter, NZReader reader,
			NZEvent parent, NZConciergeLayer concierge,
			NZEvent.NZEventListener listener, boolean withStartAnimation) {
		super(spriteSheets);
		this.act = act;
		this.chapter = chapter;
		this.reader = reader;
		this.parent = parent;
		this.eventListener = listener;

		this.setColor(Color.BLACK);
		this.concierge = concierge;
		this.withStartAnimation = withStartAnimation;
		// Runs last because setAnimation reads reader, concierge, eventListener and
		// withStartAnimation, which are assigned above.
		setObjects();
	}

	@Override
	public void onDetached() {
		// Restores the reader status with the same call the start animation uses when it finishes
		// fading.
		reader.setReaderStatusAlpha(0.5f, 1f);
		super.onDetached();
	}

	private void setObjects() {
		NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
		setTitle();
		setAnimation();
		// Screen name formatted from act and chapter.
		GAUtils.sendGAScreen(
				Utils.getBaseGameActivity(),
				String.format(GAUtils.GA_VIEW_CHAP_N_N, this.act, this.chapter));
	}

	/**
	 * Without a start animation the end state is set up immediately. With one, a 1 s fade-in
	 * covers the reader while the button and text are added, and a 1 s fade-out then reveals them.
	 */
	private void setAnimation() {
		if (!withStartAnimation) {
			setButton();
			setText();
			// Same listener notification and status call as the animated path's fade-out start,
			// preceded by one more status call.
			reader.setReaderStatusAlpha(0.1f, 1f);
			this.confirmViewListener.onAnimationStart();
			reader.setReaderStatusAlpha(0.5f, 1f);
			// Keeps x at 25 and eases y from the title's current position (-590 after setTitle) to
			// 40 over 0.5 s.
			this.title.registerEntityModifier(new MoveModifier(
					0.5f,
					titleO.X,
					titleO.X,
					title.getY(),
					titleO.Y,
					EaseSineInOut.getInstance()));

			StoryStatusManager SM = StatusManager.getInstance().getStoryManager();
	    	// Remaining hint items are the chapter's hints minus those already got, e.g. 5 hints
	    	// with 2 got shows 3, blinked 6 times at 0.3.
	    	int count = SM.getAct(act).getHints(chapter).size();
	    	int gotCount = StatusManager.getInstance().getStoryManager().getGotHintItemCount(act,chapter);
	        concierge.setItemCount(count-gotCount);

	        concierge.blinkItemCount(0.3f, 6);
	        // Puts the scene's own black color straight to transparent, the state the animated
	        // path reaches at the end of its fade-out.
	        this.setAlpha(0);
		} else {
			// Both ternaries below always yield 1 here, because this branch runs only when
			// withStartAnimation is true.
			this.registerEntityModifier(new SequenceEntityModifier(
					new FadeInModifier(withStartAnimation ? 1 : 0, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							// Raises this scene to z order 30 while it fades to black and drops it
							// to 5 once the screen is covered.
							if (eventListener != null)
								eventListener.changeFrontSceneZOrder(parent,
										30);
							reader.setReaderStatusAlpha(0.001f, 0f);
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// Button and text are created while the screen is fully black, so they
							// appear only as the fade-out reveals them.
							setButton();
							setText();
							if (eventListener != null)
								eventListener.changeFrontSceneZOrder(parent,
										5);
						}
					}),
					new ParallelEntityModifier(
							new FadeOutModifier(
									!withStartAnimation ? 0 : 1,
									new IEntityModifier.IEntityModifierListener() {

										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											confirmViewListener.onAnimationStart();
											reader.setReaderStatusAlpha(0.5f, 1f);
										}

										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											NZSoundController.getInstance()
													.playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
											title.registerEntityModifier(new MoveModifier(
													0.5f,
													titleO.X,
													titleO.X,
													title.getY(),
													titleO.Y,
													EaseSineInOut.getInstance()));

											StoryStatusManager SM = StatusManager.getInstance().getStoryManager();
											int count = SM.getAct(act).getHints(chapter).size();
									    	int gotCount = StatusManager.getInstance().getStoryManager().getGotHintItemCount(act,chapter);
									        concierge.setItemCount(count-gotCount);
									        concierge.blinkItemCount(0.3f, 6);

											// Once the title is placed, asks the event listener
											// for the concierge, menu, reader and home-button
											// parts.
											eventListener.needReaderFunctionlParts(new NZEvent.ReaderFuntionalUnit()
												.union(NZEvent.ReaderFuntionalType.CONCIERGE)
												.union(NZEvent.ReaderFuntionalType.MENU)
												.union(NZEvent.ReaderFuntionalType.READER)
												.union(NZEvent.ReaderFuntionalType.HOMEBUTTON));
										}
									}))));
		}
	}

	/**
	 * English and Spanish use 23-point text with a 3-pixel upward shift on the last two lines;
	 * other languages use 24 points and no shift.
	 */
	private void setText() {
		float textSize;
		float textOffset;

		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			textSize = 23;
		} else {
			textSize = 24;
		}

		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			textOffset = 3;
		} else {
			textOffset = 0;
		}

		Font font = Utils.getSharedFont(textSize, Color.BLACK);
		// Paid wording when the chapter is past released progress. With released act 2 and
		// released chapter 3, act 2 chapter 4 is paid, act 2 chapter 3 is free, any act above 2 is
		// paid and act 1 is free.
		if (StatusManager.getInstance().getProgressManager().getProgressInfo()
				.getReleasedAct() <= act
				&& (StatusManager.getInstance().getProgressManager()
						.getProgressInfo().getReleasedAct() != act || StatusManager
						.getInstance().getProgressManager()
						.getActDetailProgress().get(act).getReleasedChapter() < chapter)) {
			String s = Utils
					.getRString("reader_consume_one_ticket_to_read");
			Text text = Utils.makeStandardText(s, 40, 675, 550, 80, font);
			this.attachChild(text);

			ticket = StatusManager.getInstance().getPointManager().getTicket();
			s = String.format(Utils.getRString("reader_remainXX_tickets"),
					ticket);
			// Kept in a field so updateTicketCount can rewrite just this line.
			textTicket = Utils
					.makeStandardText(s, 40, 710, 430, 80, font);
			this.attachChild(textTicket);
			s = Utils.getRString("reader_one_ticket_will_be_given");
			// With the English shift these lines land at y 822 and 864 instead of 825 and 870.
			text = Utils.makeStandardText(s, 40, 825 - textOffset, 550, 80,
					font);
			this.attachChild(text);
			s = Utils
					.getRString("reader_tickets_can_be_bought_from_shop");
			text = Utils.makeStandardText(s, 40, 870 - textOffset * 2, 550,
					80, font);
			this.attachChild(text);
		} else {
			String s = Utils.getRString("reader_not_to_consume_points");
			// Free reading is not a first read, so doTurnToNextChapter skips the glove step.
			firstReadFlag = false;
			Text text = Utils.makeStandardText(s, 40, 865, 430, 80, font);
			this.attachChild(text);
		}
	}

	/**
	 * Does nothing when the free text was shown. The text is changed on the engine update thread,
	 * and the count is read afresh there. The field ticket is left unchanged.
	 */
	public void updateTicketCount() {
		if (textTicket != null) {
			Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					int ticket = StatusManager.getInstance().getPointManager()
							.getTicket();
					String s = String.format(
							Utils.getRString("reader_remainXX_tickets"),
							ticket);
					textTicket.setText(s);
				}
			});
		}
	}

	/**
	 * Button placed at (80, 750) with z index 5. sortChildren at the end applies that index
	 * against the title and text.
	 */
	private void setButton() {
		confirmButton = Utils.makeNZButtonSprite(80, 750, "setting_btn1.png");
		this.attachChild(confirmButton);
		confirmButton.setZIndex(5);
		String s;
		Font font = Utils.getSharedFont(25, Color.WHITE);
		Text text;
		// Paid only if all three clauses hold. The third repeats the second but reads the released
		// chapter from the progress info instead of the act detail.
		if (StatusManager.getInstance().getProgressManager().getProgressInfo()
				.getReleasedAct() <= act
				&& (StatusManager.getInstance().getProgressManager()
						.getProgressInfo().getReleasedAct() != act || StatusManager
						.getInstance().getProgressManager()
						.getActDetailProgress().get(act).getReleasedChapter() < chapter)
				&& (StatusManager.getInstance().getProgressManager()
						.getProgressInfo().getReleasedAct() != act || StatusManager
						.getInstance().getProgressManager()
						.getProgressInfo().getReleasedChapter() < chapter)) {
			s = Utils.getRString("reader_consume_ticket_to_read");
			float textXPos = 100f;
			// Chinese labels start further right on the button.
			if (Utils.isLanguageZh()) {
				textXPos = 150f;
			}
			text = Utils.makeStandardText(s, textXPos, 15, 380, 80, font);
			// Paid click leaves buttonClicked to confirmButtonPushed or showKurokoIntroduceScene,
			// which set it themselves.
			confirmButton.setOnClickListener(new ButtonSprite.OnClickListener() {
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (!buttonClicked) {
						NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
						confirmButtonPushed();
					}
				}
			});
		} else {
			s = Utils.getRString("reader_read_story");
			float textPosX = 160f;
			if (Utils.isLanguageZh()) {
				textPosX = 190f;
			}
			text = Utils.makeStandardText(s, textPosX, 15, 380, 80, font);
			confirmButton.setOnClickListener(new ButtonSprite.OnClickListener() {
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (!buttonClicked) {
						NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
						confirmToRead();
						// Set after confirmToRead so later taps cannot start the exit animation
						// twice.
						buttonClicked = true;
					}
				}
			});
		}
		confirmButton.attachChild(text);
		this.sortChildren();
	}

	/**
	 * Slides the title up to -height so it leaves the screen entirely, fades the button over the
	 * same 0.5 s, and only when the slide ends hands firstReadFlag to the listener.
	 */
	private void confirmToRead() {
		title.registerEntityModifier(new MoveYModifier(0.5f, title.getY(), -title.getHeight(),
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						NZSoundController.getInstance().playSound(
								NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
						// Existing modifiers are cleared so the fade-out is the only one running
						// on the button.
						confirmButton.clearEntityModifiers();
						confirmButton
								.registerEntityModifier(new FadeOutModifier(
										0.5f));
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						confirmViewListener.onConfirmToRead(firstReadFlag);
					}
				}, EaseSineInOut.getInstance()));
	}

	/**
	 * Reached only after a ticket has been taken. A non-first read goes straight to the listener;
	 * a first read first passes through addGloves.
	 */
	private void doTurnToNextChapter() {
		if (!firstReadFlag) {
			confirmViewListener.onConfirmToRead(firstReadFlag);
		} else {
			addGloves();
		}
	}

	/**
	 * Act and chapter come from the reader's current text info, not this view's fields. Only
	 * chapter 0 of an act other than 1 triggers the glove request.
	 */
	private void addGloves() {
		int currentAct = reader.getCurrentTextInfo().getAct();
		int currentChapter = reader.getCurrentTextInfo().getChapter();
		Utils.debugLog("glove add try act : " + currentAct + " , ch : " + currentChapter);
		//act2以降のch0ではグローブ付与をAPIに送る
		if (currentAct != 1 && currentChapter == 0) {
			// Passes -1 before the request and 1 after success, so the two local calls cancel out
			// when the request succeeds.
			StatusManager.getInstance().getPointManager().consumeTicketWithoutApi(-1);
			WebAPI.addGloveAPIAsync(0, reader.getCurrentTextInfo().getAct(), 10, WebAPI.ITEMADD_TYPE.ACTFIRST, new WebAPI.APITransactionListener() {
				@Override
				public void onSucceed() {
					Utils.debugLog("glove add succeed");
					StatusManager.getInstance().getPointManager().consumeTicketWithoutApi(1);
					confirmViewListener.onConfirmToRead(firstReadFlag);
				}

				@Override
				public void onFaild(Exception e) {
					Utils.debugLog("glove add failed  " + e);
					// The dialog is built on the UI thread. buttonClicked is cleared there so the
					// player can tap again after the error.
					Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog dialog = NZDialogBuilder.makeADialog(
									Utils.getBaseGameActivity(),
									Utils.getRString("net_error_dialog_title"),
									Utils.getRString("net_error_dialog_msg"),
									Utils.getRString("net_error_dialog_confirm"),
									"",
									"",
									new NZDialogBuilder.NZdialogOnClickListener());
							dialog.show();
							buttonClicked = false;
						}
					});
				}
			});
		} else {
			confirmViewListener.onConfirmToRead(firstReadFlag);
		}
	}

	/**
	 * A count of zero or less opens the ticket-offer scene instead of consuming.
	 */
	private void confirmButtonPushed() {
		int tiket = StatusManager.getInstance().getPointManager().getTicket();
		if (tiket > 0) {
			int currentAct = reader.getCurrentTextInfo().getAct();
			int currentChapter = reader.getCurrentTextInfo().getChapter();
			//act2以降のch0はAPIを介さずに消費する
			if (firstReadFlag && currentAct != 1 && currentChapter == 0) {
				StatusManager.getInstance().getPointManager().consumeTicketWithoutApi(1);
			} else {
				StatusManager.getInstance().getPointManager().consumeTicket(1);
			}
			GAUtils.sendGAEvent(
					Utils.getBaseGameActivity(),
					GAUtils.GA_CATEGORY_READ,
					GAUtils.GA_ACTION_CLICK,
					"t_" + act + String.format("%1$02d", chapter),
					1L);
			this.doTurnToNextChapter();
			buttonClicked = true;
			MixpanelUtils.sendEventAct(Utils.getBaseGameActivity(), act, chapter);
		} else {
			showKurokoIntroduceScene();
		}
	}

	/**
	 * buttonClicked is set as the scene is pushed and cleared by cancel, by the shop choice, or
	 * after a failed ticket request.
	 */
	private void showKurokoIntroduceScene() {
		KurokoIntroduceScene scene = new KurokoIntroduceScene();
		Utils.getBaseGameActivity().pushScene(scene);
		buttonClicked = true;
		scene.setKurokoIntroduceListener(new KurokoIntroduceScene.KurokoIntroduceListener() {
			@Override
			public void onOKClick(KurokoIntroduceScene.KurokoIntroduceType type) {
				if (type == KurokoIntroduceScene.KurokoIntroduceType.POINT){
						// Success applies the same consumption rule as confirmButtonPushed and
						// continues to doTurnToNextChapter, but sends no analytics events and
						// leaves buttonClicked set.
						WebAPI.addTicketAPIAsync(100, 1, WebAPI.ITEMADD_TYPE.AppPoint, new WebAPI.APITransactionListener() {
							@Override
							public void onSucceed() {
								int currentAct = reader.getCurrentTextInfo().getAct();
								int currentChapter = reader.getCurrentTextInfo().getChapter();
								//act2以降のch0はAPIを介さずに消費する
								if (firstReadFlag && currentAct != 1 && currentChapter == 0) {
									StatusManager.getInstance().getPointManager().consumeTicketWithoutApi(1);
								} else {
									StatusManager.getInstance().getPointManager().consumeTicket(1);
								}
								doTurnToNextChapter();
							}

							@Override
							public void onFaild(Exception e) {
								// On failure the user info is refetched; buttonClicked is reset
								// whether that refetch succeeds or fails.
								WebAPI.getUserInfoAsync(new WebAPI.APITransactionListener() {
									@Override
									public void onSucceed() {
										StatusManager.getInstance().getPointManager().setUsedGlove(0);
										StatusManager.getInstance().getPointManager().setUsedTicket(0);
										buttonClicked = false;
									}

									@Override
									public void onFaild(Exception e) {
										buttonClicked = false;
									}
								});
							}
						});
				} else {
					// Any type other than POINT asks the listener to open the shop and re-enables
					// the button.
					confirmViewListener.onShouldOpenShop();
					buttonClicked = false;
				}
			}

			@Override
			public void onCancel() {
				buttonClicked = false;
			}
		});
	}

	public void setConfirmViewListener(ConfirmViewListener confirmViewListener) {
		this.confirmViewListener = confirmViewListener;
	}

	private void setTitle() {
		// Starts 630 above its resting place, y 40 - 630 = -590, so the animations can slide it
		// in.
		title = new ChapterTitle(titleO.X, titleO.Y - 630, act, chapter);
		this.attachChild(title);
	}

	@Override
	public void setEnable(boolean sw) {
		this.enable = sw;
	}

	@Override
	public boolean getEnable() {
		return this.enable;
	}

	private ScrollView.Point downP = null;

	/**
	 * Returns true only when the button consumed the event. A touch that drifts more than 15
	 * pixels from its down point drops that point, so the button ignores the gesture until the
	 * next down.
	 */
	private boolean responseToButton(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean isCast = false;
		if (!(confirmButton == null)
				&& confirmButton.contains(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY())) {
			if (pSceneTouchEvent.isActionDown()) {
				downP = new ScrollView.Point(pSceneTouchEvent);
			}
			ScrollView.Point currentP = new ScrollView.Point(pSceneTouchEvent);
			if (downP != null) {
				// E.g. down at (100, 760) and a move to (100, 780) gives distance 20 > 15, so the
				// shadow switches and the gesture stops reaching the button.
				if (currentP.getDistance(downP) > 15) {
					confirmButton.switchShadow(true);
					downP = null;
				} else {
					isCast = confirmButton.onAreaTouched(pSceneTouchEvent,
							pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		} else {
			// A release outside the button forgets the down point so the next gesture starts
			// clean.
			if (pSceneTouchEvent.isActionUp()) {
				downP = null;
			}
		}
		return isCast;
	}

	/**
	 * On each touch-down, refreshes the ticket text if the live count differs from the stored one,
	 * e.g. after a purchase in another scene.
	 */
	private void monitoringTicketCount(TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			int checkTicketCount = StatusManager.getInstance().getPointManager().getTicket();
			if (checkTicketCount != ticket) {
				updateTicketCount();
			}
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Runs before the enable check so the count refreshes even while touches are disabled.
		monitoringTicketCount(pSceneTouchEvent);
		if (!enable)
			return false;
		if (responseToButton(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY))
			return true;
		else
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
	}

	public NZReaderConfirmView setEventListener(NZEvent.NZEventListener eventListener) {
		this.eventListener = eventListener;
		return this;
	}

	public NZReaderConfirmView setParent(NZEvent parent) {
		this.parent = parent;
		return this;
	}

	/**
	 * Transparent rectangle that starts 0 by 0 and takes the background sprite's size, so children
	 * are laid out against that image.
	 */
	public static class ChapterTitle extends Rectangle {
		int act, chapter;

		public ChapterTitle(float pX, float pY, int act, int chapter) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity()
					.getVertexBufferObjectManager());
			this.act = act;
			this.chapter = chapter;
			this.setColor(Color.TRANSPARENT);
			setObjects();
		}

		/**
		 * setBackground must run first: setText centers against the height it sets.
		 */
		private void setObjects() {
			setBackground();
			setChapter();
			setText();
			setThread();
		}

		private void setThread() {
			Sprite thread = Utils
					.makeSprite(47, -191, "home_title_string.png");
			this.attachChild(thread);
		}

		private void setText() {
			Sprite text = Utils.makeSprite(20, 125, "ch_title" + act + "_"
					+ chapter + ".png");
			if (text != null) {
				// Centers the title image vertically below a 53-pixel band, e.g. a 180-pixel
				// background and a 60-pixel image give y 53 + 60 = 113.
				text.setY(53 + (this.getHeight() - text.getHeight()) / 2);
				this.attachChild(text);
			}
		}

		private void setChapter() {
			Sprite chaptertitle = Utils.makeSprite(0, 24, "home_not_title"
					+ chapter + "_ch.png");
			// Centers the chapter-number sprite horizontally on x 58.
			chaptertitle.setPosition(58 - chaptertitle.getWidth() / 2, 24);
			this.attachChild(chaptertitle);
			ChapterPoints status = new ChapterPoints(12, 90, this.chapter, true);
			this.attachChild(status);
		}

		private void setBackground() {
			Sprite back = Utils.makeSprite(0, 0, "ch_title_bg.png");
			this.attachChild(back);
			this.setWidth(back.getWidth());
			this.setHeight(back.getHeight());
		}
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return null;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

	/**
	 * Base class with empty callbacks; callers override only the events they need.
	 */
	public static class ConfirmViewListener {
		public void onShouldOpenShop() {
		}

		public void onConfirmToRead(boolean isFirstRead) {
		}

		public void onAnimationStart(){}
	}
}
