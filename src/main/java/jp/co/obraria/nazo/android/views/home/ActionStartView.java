/*
 * Shows a full-screen overlay for one act on the home scene and sends the player either into that
 * act's reader or back out. The constructor works out the act's status from saved progress. It
 * then builds the prop, title, kuroko and flag buttons, their animations, tap handlers, mask,
 * z-order, status bar and an optional pointer arrow, and later steps use objects that earlier
 * steps made. A flag tap goes through onFlagClicked to startDownloadView, which either starts the
 * reader at once or first pushes a download scene. A mask tap calls release, which animates the
 * pieces away, removes the view and tells the close listener. The tobeReleased flag is shared by
 * both paths, so once one has begun the other is blocked.
 */
package jp.co.obraria.nazo.android.views.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ActionStartView extends Rectangle {
	
	/**
	 * prop stays null when the act cannot be read; yubi is made only on the first story start.
	 */
	Sprite prop = null,
			yubi = null;

	
	/**
	 * Tap-to-close backdrop: a ButtonSprite for CANNOT_READ acts, otherwise a ClickableRectangle,
	 * so any cast must match actionStatus.
	 */
	RectangularShape maskrec = null;
	
	ButtonSprite title = null;
	
	/**
	 * flag1 is the left or only button; flag2 exists only for STARTED and FINISHED acts.
	 */
	NZButtonSprite flag1 = null,
		flag2 = null;
	
	NZKuroko kuroko = null;
	
	/**
	 * Act number, compared with the released act and used to build image names.
	 */
	int action = 0;
	
	NZScene parent = null;
	
	OnCloseListener onClose = null;
	
	Context context = null;
	
	NZStatusBar statusBar = null;
	
	/**
	 * The constructor overwrites this with getActionStatus() before any use.
	 */
	ActionStatus actionStatus = ActionStatus.STARTED;

	
	/**
	 * The default does nothing on pop; setPopListener replaces it.
	 */
	BeforePoppedListener popListener = new ActionStartView.BeforePoppedListener();
	
	/**
	 * Set by release and startDownloadView; while true, flag taps and further release calls are
	 * ignored. Only confirming the download error dialog sets it back to false.
	 */
	boolean tobeReleased = false;
	
	public ActionStartView(float pX, float pY, int action,NZScene parentScene) {
		super(pX, pY, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.action = action;
		// Must come first, because every set step below branches on actionStatus.
		this.actionStatus = getActionStatus();
		// setTitle, setFlagClickListener and setMask register touch areas on parent, so it must be
		// set before they run.
		this.parent = parentScene;
		setColor(Color.TRANSPARENT);
		
		context = Utils.getBaseGameActivity();
		
		// setKuroko must make kuroko and the flags before setAnimations and setFlagClickListener
		// use them. setMask must run before setZOrder, which dereferences maskrec, title and
		// kuroko. setPointerIndicator positions itself from flag1.
		setProp();
		
		setTitle();
		
		setKuroko();
		
		setAnimations();
		
		setFlagClickListener();
		
		setMask();
		
		setZOrder();
		
		setStatusBar();
		
		setPointerIndicator();
	}
	
	private ActionStatus getActionStatus() {
		int rAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
		int rChapter = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(rAct).getReleasedChapter();
		// Example: with released act 3 and released chapter 0, act 2 is FINISHED, act 3 is
		// NOT_START and act 4 is CANNOT_READ; with released chapter 4, act 3 is STARTED.
		return action<rAct?ActionStatus.FINISHED : 
					(action==rAct?(rChapter==0?ActionStatus.NOT_START:ActionStatus.STARTED):ActionStatus.CANNOT_READ);
	}
	
	public ActionStartView(int act,NZScene parentScene) {
		this(0, 0, act,parentScene);
	}
	
	/**
	 * Index values run from 1 to 4 in declaration order.
	 */
	public static enum ActionStatus {
		NOT_START(1),STARTED(2),FINISHED(3),CANNOT_READ(4);
		int index = 0;
		ActionStatus(int index) {
			this.index = index;
		}
		public int getIndex() {
			return index;
		}
	}
	
	private void setZOrder() {
		// For readable acts, prop sits above the mask, which has z 1.
		if(actionStatus != ActionStatus.CANNOT_READ){
			if(prop!=null){
				prop.setZIndex(2);
			}
		}else{
			if(prop!=null){
				prop.setZIndex(0);
			}
		}
		
		maskrec.setZIndex(1);
		title.setZIndex(2);
		kuroko.setZIndex(3);
		if(flag1!=null){
			flag1.setZIndex(3);	
		}
		if(flag2!=null){
			flag2.setZIndex(3);
		}
		
		// sortChildren applies the z-indices; without it, draw order stays the attach order.
		sortChildren();
	}
	
	private void setPointerIndicator() {
		if(StatusManager.getInstance().getPropertyManager().isFirstStoryStart()){
			// The arrow sits 90 px left of and 95 px above flag1. flag1 is non-null here because
			// setKuroko assigns it for every status.
			final ScrollView.Point p = new ScrollView.Point(flag1.getX()-90, flag1.getY()-95);
			yubi = Utils.makeSprite(p.X, p.Y, "home_arrow2.png");
			
			this.attachChild(yubi);
			yubi.setAlpha(0);
			yubi.setScale(0.5f);
			yubi.setRotation(125);
			
			// The arrow is invisible for the first second, then shown and looped: 0.4 s moving 10
			// px out on both axes, then 0.4 s back, eased.
			yubi.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {}
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
					yubi.setAlpha(1);	
				}
			}),
					new LoopEntityModifier(
							new SequenceEntityModifier(
										new MoveModifier(0.4f, p.X, p.X+10, p.Y, p.Y+10, EaseSineInOut.getInstance()),
										new MoveModifier(0.4f, p.X+10, p.X, p.Y+10, p.Y, EaseSineInOut.getInstance())
									)
							)
					));
		}
	}
	
	private void setStatusBar() {
		statusBar = new NZStatusBar();
		// The bar starts just above the top edge and slides down to y 15 in 0.5 s; release slides
		// it back up.
		statusBar.setY(-statusBar.getHeight());
		this.attachChild(statusBar);
		statusBar.clearEntityModifiers();
		statusBar.registerEntityModifier(new MoveYModifier(0.5f, statusBar.getY(), 15,EaseSineInOut.getInstance()));
	}
	
	private void startDownloadView(final NZReader.StartType type){
		// Set before either branch, so taps and release are blocked while the reader or the
		// download starts.
		tobeReleased = true;
		if(DownloadContentsLoadingScene.isDownloadContentsExisted(action)){
			// The content is already present, so no loading scene was pushed and startReaderView
			// must not pop. Only on this path is the arrow dropped and the first-start property
			// cleared.
			startReaderView(false,type);
			if(yubi!=null){
				Utils.removeEntity(yubi);	
				StatusManager.getInstance().getPropertyManager().setFirstStoryStart(false);
			}
		}else{
			DownloadContentsLoadingScene loading = new DownloadContentsLoadingScene(action);
			loading.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
				
				@Override
				public void onFinished(boolean hasError) {
					if(hasError){
						// Dialogs are Android views, so they are built and shown on the UI thread
						// through runOnUiThread.
						Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog d = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), Utils.getRString("net_error_dialog_title"), 
										Utils.getRString("net_error_dialog_msg"), 
										Utils.getRString("net_error_dialog_confirm"), "", "", new NZDialogBuilder.NZdialogOnClickListener() {
											
											@Override
											public void onButton1Click(DialogInterface dialog, int which) {
												// The dialog's button pops the loading scene that
												// was pushed below, and the view accepts taps
												// again.
												Utils.getBaseGameActivity().popScene();
												tobeReleased = false;
											}
										});
								d.show();
							}
						});
					}else{
						// Success passes true, so the loading scene pushed below is popped before
						// the reader transition.
						startReaderView(true,type);
					}
				}
			});
			Utils.getBaseGameActivity().pushScene(loading);
			
		}
	}
	
	private void startReaderView(final boolean dopop,final NZReader.StartType type){
		// Pops the loading scene; the modifier below is then registered on whichever scene is
		// current after the pop.
		if(dopop) {
			Utils.getBaseGameActivity().popScene();
		}
		
		// Timeline: at 0 s the kuroko, flags and tabs are removed. At 0.3 s the book appears, a
		// sound plays and parent slides up by its own height over 0.8 s, ending at 1.1 s. At 1.8 s
		// the current scene is replaced by a ReaderScene for this act with the chosen start type.
		Utils.getBaseGameActivity().getScene().registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
						removeKuroko();
						removeTabs();
					}
					public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {}
				}),
				new DelayModifier(1.2f, new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
						attachBookSprite(parent);
						NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEBook);
						parent.registerEntityModifier(new MoveYModifier(0.8f, parent.getY(),-parent.getHeight()));
					}
					public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {}
				}),
				new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {}
					public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
						ReaderScene reader = new ReaderScene(action,type);
						Utils.getBaseGameActivity().popAndPush(reader);
					}
				})
				));
	}
	
	private void attachBookSprite(NZScene parent){
		// The book starts 200 px below the parent's bottom edge and is centred, then shifted 20 px
		// right. Once parent has moved up by its own height, the book sits 200 px below where
		// parent's top began.
		Sprite book = Utils.makeSprite(0, parent.getHeight()+ 200, "com_book_close.png");
		book.setX(parent.getWidth()/2-book.getWidth()/2+20);
		parent.attachChild(book);
		
		Sprite mask = Utils.makeSprite(0, 0, "home_not_mask_ov.png");
		// The mask image is aligned to the parent's bottom edge.
		mask.setY(parent.getHeight()-mask.getHeight());
		
		parent.attachChild(mask);
	}
	
	/**
	 * onPop runs at the start of the reader transition, when the tabs are removed.
	 */
	public void setPopListener(BeforePoppedListener listener) {
		this.popListener = listener;
	}
	
	private void removeTabs(){
		popListener.onPop();
	}
	
	private void removeKuroko() {
		Utils.pullDownObj(flag1);
		Utils.pullDownObj(flag2);
		Utils.pullDownObj(kuroko);
	}
	
	/**
	 * LEFT stands for flag1 and RIGHT for flag2.
	 */
	private static enum FLAG_POS {
		LEFT,RIGHT
	}
	
	private void onFlagClicked(FLAG_POS pos) {
		// Once release or a reader start has begun, flag taps are ignored, so a close and a reader
		// start cannot both happen.
		if(tobeReleased) {
			return;
		}
		// The sound plays before the status check, so for CANNOT_READ, which no branch handles, a
		// tap only plays the sound.
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
		// NOT_START has only flag1, so only LEFT is handled; STARTED and FINISHED below treat taps
		// the same way.
		if (actionStatus == ActionStatus.NOT_START) {
			if (pos == FLAG_POS.LEFT) {
				// start
				startDownloadView(NZReader.StartType.RESTART);
			}
		} else if(actionStatus == ActionStatus.STARTED) {
			if(pos == FLAG_POS.LEFT) {
				// continue
				startDownloadView(NZReader.StartType.CONTINUE);
			} else if (pos == FLAG_POS.RIGHT) {
				// restart
				startDownloadView(NZReader.StartType.RESTART);
			}
		} else if(actionStatus == ActionStatus.FINISHED) {
			if(pos == FLAG_POS.LEFT) {
				// continue
				startDownloadView(NZReader.StartType.CONTINUE);
			} else if (pos == FLAG_POS.RIGHT) {
				// restart
				startDownloadView(NZReader.StartType.RESTART);
			}
		}
	}
	
	private void setFlagClickListener() {
		if(flag1!=null) {
			flag1.setOnClickListener(new ButtonSprite.OnClickListener() {
				public void onClick(ButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					onFlagClicked(FLAG_POS.LEFT);
				}
			});
			// The flags receive touches only once they are registered as touch areas on the scene;
			// release unregisters them.
			parent.registerTouchArea(flag1);
		}
		if(flag2!=null) {
			flag2.setOnClickListener(new ButtonSprite.OnClickListener() {
				public void onClick(ButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					onFlagClicked(FLAG_POS.RIGHT);
				}
			});
			parent.registerTouchArea(flag2);
		}
		
	}
	
	private void setAnimations() {
		// The kuroko rises 200 px from below into place over 0.4 s. The flags stay hidden for that
		// same 0.4 s, then swing from plus or minus 90 degrees to upright about a pivot inside the
		// flag.
		kuroko.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.4f, 
				kuroko.getX(), kuroko.getX(), kuroko.getY()+200, kuroko.getY(), EaseBackInOut.getInstance())
				));
		if (actionStatus == ActionStatus.STARTED || actionStatus==ActionStatus.FINISHED) {
			flag1.setRotation(-90);
			flag1.registerEntityModifier(
					new SequenceEntityModifier(
							new DelayModifier(
									0.4f,
									new IEntityModifier.IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
											flag1.setVisible(false);
										}
										public void onModifierFinished(
												IModifier<IEntity> pEntityModifier,
												IEntity pEntity) {
											flag1.setVisible(true);
										}
									}),
							new RotationAtModifier(0.4f, -90, 0, flag1.getWidth()*16/20,flag1.getHeight()*16/20, EaseBackInOut.getInstance())
					));
			flag2.setRotation(90);
			flag2.registerEntityModifier(
					new SequenceEntityModifier(
							new DelayModifier(
									0.4f,
									new IEntityModifier.IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
											flag2.setVisible(false);
										}
										public void onModifierFinished(
												IModifier<IEntity> pEntityModifier,
												IEntity pEntity) {
											flag2.setVisible(true);
										}
									}),
							new RotationAtModifier(0.4f, 90, 0, 10, flag2.getHeight()*16/20, EaseBackInOut.getInstance())
					));
		}  else if (actionStatus == ActionStatus.NOT_START){
			flag1.setRotation(90);
			flag1.registerEntityModifier(
					new SequenceEntityModifier(
							new DelayModifier(
									0.4f,
									new IEntityModifier.IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
											flag1.setVisible(false);
										}
										public void onModifierFinished(
												IModifier<IEntity> pEntityModifier,
												IEntity pEntity) {
											flag1.setVisible(true);
										}
									}),
							new RotationAtModifier(0.4f, 90, 0, flag1.getWidth()*16/20,flag1.getHeight()*0.7f, EaseBackInOut.getInstance())
					));
		} else if(actionStatus == ActionStatus.CANNOT_READ){
			flag1.setRotation(-90);
			flag1.registerEntityModifier(
					new SequenceEntityModifier(
							new DelayModifier(
									0.4f,
									new IEntityModifier.IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
											flag1.setVisible(false);
										}
										public void onModifierFinished(
												IModifier<IEntity> pEntityModifier,
												IEntity pEntity) {
											flag1.setVisible(true);
										}
									}),
							new RotationAtModifier(0.4f, -90, 0, flag1.getWidth()*0.3f,flag1.getHeight()*0.7f, EaseBackInOut.getInstance())
					));
		}
		
		// The title drops 400 px from above into place over 0.8 s; its listener does nothing.
		title.registerEntityModifier(new SequenceEntityModifier(
				new MoveModifier(0.8f, title.getX(), title.getX(), title.getY()-400, title.getY(),
						new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
							}
							public void onModifierFinished(IModifier<IEntity> pEntityModifier,
									IEntity pEntity) {}
						}, 
						EaseBackInOut.getInstance())
				));
		
		if(prop!=null){
			// prop grows from 0.8 to full scale about its centre over 0.4 s.
			prop.registerEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.4f, 0.8f, 1f, prop.getWidth()/2, prop.getHeight()/2, EaseBackInOut.getInstance())
							));
		}
	}
	
	private void setKuroko() {
		// Flags sit at y 700: at x 160 and 390 for STARTED or FINISHED acts, at 270 for NOT_START
		// and at 220 for CANNOT_READ.
		kuroko = new NZKuroko(295,780, NZKuroko.KurokoColor.KC_GRAY);
		attachChild(kuroko);
		
		if (actionStatus == ActionStatus.STARTED || actionStatus==ActionStatus.FINISHED) {
			flag1 = Utils.makeNZButtonSprite(160, 700, "home_continue_btn.png");
			flag2 = Utils.makeNZButtonSprite(390, 700, "home_restart_btn.png");
		}else if (actionStatus == ActionStatus.NOT_START){
			flag1 = Utils.makeNZButtonSprite(270, 700, "home_start_btn.png");
		}else if (actionStatus == ActionStatus.CANNOT_READ){
			flag1 = Utils.makeNZButtonSprite(220,700, "home_not_btn.png");
		}
		if(flag1!=null){
			attachChild(flag1);	
		}
		if(flag2!=null){
			attachChild(flag2);
		}
	}
	
	private void setTitle() {
		if(actionStatus==ActionStatus.CANNOT_READ){
			title = Utils.makeButtonSprite(35, 200, "home_not_title_bg.png");
		}else{
			// Each readable act has its own title image; locked acts share one background.
			title = Utils.makeButtonSprite(35, 200, "home_title"+action+".png");
		}
		
		Sprite text = Utils.makeSprite(0, 25, "home_not_title"+action+".png");
		// Centres the text on x 58 of the title; for example, text 40 px wide goes to x 38.
		text.setPosition(58-text.getWidth()/2, text.getY());
		Sprite thread = Utils.makeSprite(47, -191, "home_title_string.png");
		ProgressManager PM = StatusManager.getInstance().getProgressManager();
		int rAct = PM.getProgressInfo().getReleasedAct();
		int currentept = 0;
		// This reads the current chapter from the progress info, while getActionStatus reads the
		// released chapter from the act details.
		int rChapter = PM.getProgressInfo().getCurrentChapter();
		// The count given to ChapterPoints is 10 for acts before the released one, the current
		// chapter for the released act and 0 for later acts.
		if(action < rAct){
			currentept = 10;
		}else if(action == rAct){
			currentept = rChapter;
		}
		ChapterPoints cp= new ChapterPoints(12, 90, currentept);
		title.attachChild(cp);
		title.attachChild(text);
		title.attachChild(thread);
		
		// The title's touch area is unregistered again in release.
		parent.registerTouchArea(title);
		attachChild(title);
	}
	
	private void setMask() {
		if(actionStatus==ActionStatus.CANNOT_READ){
			// For locked acts, any tap on the mask image closes the view.
			maskrec = Utils.makeButtonSprite(0,85,"home_not_mask960.png");
			attachChild(maskrec);
			parent.registerTouchArea(maskrec);
			((ButtonSprite)maskrec).setOnClickListener(new ButtonSprite.OnClickListener() {
				public void onClick(ButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					release();
				}
			});
		}else{
			// For readable acts, a 35% white veil starts at y 20, and taps over a flag are left to
			// the flag.
			maskrec = new ClickableRectangle(0,20,640,960,Utils.getBaseGameActivity().getVertexBufferObjectManager());
			maskrec.setColor(1,1,1, 0.35f);
			attachChild(maskrec);
			parent.registerTouchArea(maskrec);
			((ClickableRectangle)maskrec).setOnClickListener(new ClickableRectangle.OnClickListener() {
				public void onClick(ClickableRectangle pClickableRec, 
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// close only when the touch is outside both flags
					if(flag1==null ||!flag1.contains(pTouchAreaLocalX, pTouchAreaLocalY)){
						if(flag2==null||!flag2.contains(pTouchAreaLocalX, pTouchAreaLocalY)){
							release();
						}
					}
				}
			});
		}
	}
	
	public void setOnCloseListener(OnCloseListener listener) {
		this.onClose = listener;
	}
	
	public void release() {
		release(true);
	}
	
	/**
	 * Passing false closes the view without telling onClose.
	 */
	public void release(final boolean callClose) {
		// A second call, or a call after a reader start, returns at once.
		if(tobeReleased) {
			return;
		}
		else tobeReleased = true;
		// One 0.6 s delay drives the exit. At its start, touch areas are unregistered so nothing
		// can be tapped mid-animation, and the 0.5 s slides and 0.3 s fades begin. At its end,
		// after those have finished, the view is detached.
		registerEntityModifier(
				new ParallelEntityModifier(
					new DelayModifier(0.6f,new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
							if(maskrec!=null) {
								parent.unregisterTouchArea(maskrec);
							}
							parent.unregisterTouchArea(title);
							if(flag1!=null) {
								parent.unregisterTouchArea(flag1);
							}
							if(flag2!=null) {
								parent.unregisterTouchArea(flag2);
							}
							kuroko.clearEntityModifiers();
							Utils.pullDownObj(kuroko);
							Utils.pullDownObj(flag1);
							Utils.pullDownObj(flag2);
							title.clearEntityModifiers();
							title.registerEntityModifier(new MoveYModifier(0.5f, title.getY(), -title.getHeight(),EaseSineInOut.getInstance()));
							statusBar.clearEntityModifiers();
							statusBar.registerEntityModifier(new MoveYModifier(0.5f, statusBar.getY(), -statusBar.getHeight(),EaseSineInOut.getInstance()));
							maskrec.clearEntityModifiers();
							maskrec.registerEntityModifier(new FadeOutModifier(0.3f));
							if(prop!=null){
								prop.clearEntityModifiers();
								prop.registerEntityModifier(new FadeOutModifier(0.3f));
							}
						}
						public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
							Utils.removeEntity(ActionStartView.this);
							if(callClose && onClose != null) {
								onClose.onClose();
								// The listener is cleared after it is called, so it cannot run
								// twice.
								onClose = null;
							}
						}
					}
				)
			)
		);
	}
	
	public interface OnCloseListener {
		public void onClose();
	}
	
	private void setProp(){
		String propPath = "home_prop";
		
		// The act number in the image name is capped at 9; for example, act 12 uses home_prop9.
		propPath += action<=9?action:9;
		
		// Locked acts get no prop sprite, so prop stays null, and every later use checks for null.
		if(actionStatus==ActionStatus.CANNOT_READ){
			propPath+="_shadow";
		}else{
			propPath+=".png";
			prop = Utils.makeSprite(230, 360, propPath);
			prop.setPosition(320-prop.getWidth()/2+70, prop.getY());
			this.attachChild(prop);
		}
	}
	
	
	/**
	 * A concrete class with a no-op onPop, so the default needs no null check; callers can pass a
	 * subclass that overrides it.
	 */
	public static class BeforePoppedListener {
		public void onPop() {}
	}

	/**
	 * The returned object is a ButtonSprite for CANNOT_READ acts and a ClickableRectangle
	 * otherwise.
	 */
	public RectangularShape getMaskrec() {
		return maskrec;
	}
}
