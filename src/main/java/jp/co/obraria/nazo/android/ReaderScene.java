/*
 * Runs the reading screen for one act. It builds a menu layer, an optional concierge layer, a home
 * button, the page reader and a theater layer, then either plays an intro animation or, for skip
 * starts, fades straight in. Each reader flick goes through oneFlick, which plays sound and music,
 * drives the master layer in chapters 0 and 11, opens and closes pooled NZEvent layers from the
 * page's event numbers, reveals parts unlocked by event flags and runs theater actions. Touch is
 * switched centrally through setAllEnable, arrangeTouchItems and manipulateEvents. Leaving fades
 * to black, pops this scene and pushes the next.
 */
package jp.co.obraria.nazo.android;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.view.View;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Vector;

import jp.co.obraria.nazo.android.WebViewScene.BACKGROUND_TYPE;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZMaster.MasterType;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZReader.OnFlickListener;
import jp.co.obraria.nazo.android.objects.NZReader.ReaderDomesticListener;
import jp.co.obraria.nazo.android.objects.NZReader.StartType;
import jp.co.obraria.nazo.android.objects.concierge.ConciergeBoardContext.ConciergeListener;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer.ConciergeOpenCloseListener;
import jp.co.obraria.nazo.android.objects.event.MasterLayerScene;
import jp.co.obraria.nazo.android.objects.event.NZEvent;
import jp.co.obraria.nazo.android.objects.event.NZEvent.NZEventListener;
import jp.co.obraria.nazo.android.objects.event.NZEvent.ReaderFuntionalType;
import jp.co.obraria.nazo.android.objects.event.NZEvent.ReaderFuntionalUnit;
import jp.co.obraria.nazo.android.objects.event.NZEventPool;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer.NZMenuListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.reader.NZItemGetLayer;
import jp.co.obraria.nazo.android.objects.status.ProgressBean;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;
import jp.co.obraria.nazo.android.util.db.TextBean;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * Scene that owns every reader layer and the pool of active events. Most state changes start from
 * the reader's flick callback or from listener callbacks on the menu, the concierge and the
 * events.
 */
public class ReaderScene extends NZScene {

	/**
	 * Sprite sheet names handed to the superclass and returned again by getUsedSpriteSheets, so
	 * both uses stay in step.
	 */
	private static final String[] sprites = {"particle","common","common2","reader","lighting","menu","menu2","nazo_common","nazo_act10_jp"};
	
	NZTheaterLayer theaterLayer = null;
	NZReader reader = null;
	/**
	 * RESTART by default, so only the three-argument constructor can pick SKIP, which replaces the
	 * intro animation with a direct fade-in.
	 */
	NZReader.StartType type = StartType.RESTART;
	NZMenuLayer menu = null;
	NZConciergeLayer concierge = null;
	NZButtonSprite homeButton = null;
	MasterLayerScene masterlayer = null;
	
	/**
	 * Full-screen rectangle that is created lazily and shared by fadeinTheaterLayer and
	 * showEndRoll; switchToHomeScene and addShadowMask use their own rectangles instead.
	 */
	Rectangle mask;
	
	/**
	 * While true, onAreaTouched rejects every touch; the last step of the intro or of the fade-in
	 * sets it to false.
	 */
	boolean startAnimationRunning = true;
	
	/**
	 * Language flag and code captured when the menu opens; on close the code is compared with the
	 * current one to decide whether the reader text must be rebuilt.
	 */
	boolean langEng = false;
	String oldLangCode = "";
	
	/**
	 * Parts that an event may enable or disable by type in needReaderFunctionlParts; entries can
	 * be null, such as the concierge in act 10.
	 */
	ArrayList<TouchEnable> functionableItems= new ArrayList<TouchEnable>();
		
	int act = 0;
	
	/**
	 * Sprite that the tryToRecover loop creates and clears, drawn by draw without being attached
	 * as a child.
	 */
	IEntity recovertest = null; 
	
	/**
	 * Event flags captured at construction; handleHiddenObjects compares them with the live flags
	 * to reveal parts only when a flag has just turned true.
	 */
	boolean lastEvent20ShowedStatus = StatusManager.getInstance().getEventManager().isEvent20Showed();
	boolean lastMenuLayerShowerStatus = StatusManager.getInstance().getEventManager().isEvent21Showed(1,2);
	
	/**
	 * Events currently on screen, in the order they were added; manipulateEvents enables only the
	 * last one.
	 */
	NZEventPool eventPool = new NZEventPool();
	
	/**
	 * Loads the act sheet, and the item sheet for every act except 10, then builds with the
	 * default RESTART type, so the intro runs. Unlike the three-argument constructor it leaves the
	 * height unchanged.
	 */
	public ReaderScene(int act) {
		super(sprites);
		this.act = act;
		loadActSpriteSheet(act);
		if (act != 10) {
			SpriteSheetLoader.loadSpriteSheet(Utils.getItemSpriteSheetName(act));
		}
		initialize(act);
	}
	
	/**
	 * Builds for act 0 without loading any act or item sprite sheets; the act field keeps its
	 * default of 0.
	 */
	public ReaderScene() {
		super(sprites);
		initialize(0);
	}
	
	/**
	 * Jump to a page, always with SKIP, which is the path skipTo uses.
	 */
	public ReaderScene(int act, int page) {
		this(act, page, StartType.SKIP);
	}

	/**
	 * Page -1 lets the reader choose its own starting page for the given start type.
	 */
	public ReaderScene(int act, NZReader.StartType type) {
		this(act, -1, type);
	}

    /**
     * Static, so the count in skipTo's debug log keeps running across every ReaderScene instance.
     */
    private static int debugskipCount = 0;

	/**
	 * The type must be assigned before initialize runs, because setReader passes it to NZReader
	 * and initialize chooses between the intro and the skip path based on it.
	 */
	public ReaderScene(int act, int page, NZReader.StartType type) {
		super(sprites);
        this.act = act;
        this.loadActSpriteSheet(this.act);

        if (this.act != 10) {
            SpriteSheetLoader.loadSpriteSheet(Utils.getItemSpriteSheetName(this.act));
        }

        this.type = type;
		
		if(this.type !=NZReader.StartType.SKIP){
			//double the height unless skipping
			setHeight(getHeight() * 2);
		}
		
		initialize(act, page);
	}

	@Override
    public void onPushed() { }
    /**
     * Loads the sheet named "act" plus the number, for example "act3". Parse and missing-file
     * errors are only printed, so the scene is still built without that sheet.
     */
    private void loadActSpriteSheet(int act){
    	String name = "act" + act;
    	try {
			SpriteSheetLoader.loadSpriteSheet(act, name);
		} catch (TexturePackParseException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
	private void initialize(int act) {
		initialize(act, -1);
	}
	/**
	 * Order matters: the reader must exist before setTheater and setMusic read its current text,
	 * and setFunctionableItems must run after every part has been created. The intro or the skip
	 * fade-in is started last.
	 */
	private void initialize(int act, int page) {
		setColor(Color.BLACK);
		setNZMenu(act, page);

		setConcierge();
		setHomeButton();

		setReader(act, page);
		setTheater(act);
		setFunctionableItems();
		
		setMusic(act);	
		if(type != StartType.SKIP){
			setFloatBook();
		}else{
			startbySkip();
		}
	}
	
	/**
	 * Forwards to the reader's automatic page playback.
	 */
	public void autoPlay(){
		reader.autoPlay();
	}
	
	@Override
	public void onDetached() {
		// Drops the references to the child layers before the superclass detaches the scene.
		functionableItems.clear();
		menu = null;
		concierge = null;
		homeButton = null;
		reader = null;
		theaterLayer = null;
		super.onDetached();
	}
	
    /**
     * For act 10 the music is stopped; for every other act the BGM follows the chapter of the
     * reader's current text, so the reader has to be set up first.
     */
    private void setMusic(int act) {
        if (act != 10) {
            NZMusicController.getInstance(Utils.getBaseGameActivity())
                             .playBGMForAct(act, reader.getCurrentTextInfo().getChapter());
        } else {
            NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
        }
    }
	
	/**
	 * The menu stays hidden until the fade-in's first step ends; on the SKIP branch it is made
	 * visible there.
	 */
	private void startbySkip() {
		menu.setVisible(false);
		fadeinTheaterLayer();
	}
	
	/**
	 * Loops a 2-second delay twice. The first finish creates the sprite and the second clears it,
	 * so the extra sprite is drawn for about 2 seconds.
	 */
	public void tryToRecover(){
		Utils.debugLog("try to recover");
		
		// The sprite is not attached; it only shows because draw renders it by hand.
		registerEntityModifier(new LoopEntityModifier(new DelayModifier(2,new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if(recovertest ==null){
					Utils.debugLog("try to recover paste");
					recovertest=Utils.makeSprite(100, 100, "back_btn.png");
					sortChildren();
				}else{
					Utils.debugLog("try to recover remove");
					recovertest =  null;
				}
			}
		}), 2));

		
	}
	
    @Override
    @SuppressLint("WrongCall")
    protected void draw(GLState pGLState, Camera pCamera) {
		super.draw(pGLState, pCamera);
		if(recovertest != null){
			//try to draw recovertest
			Utils.debugLog("try to recover paste draw");
			recovertest.onDraw(pGLState, pCamera);
		}
    }
	
	/**
	 * Intro timeline measured from its start: at 2.0s the home button is disabled and slides to y
	 * 0; at 2.5s the closed book slides off the bottom; at 4.0s the concierge slides in, followed
	 * by showReader, while the theater fade-in starts at the same moment; at 4.7s touches are
	 * accepted again.
	 */
	private void setFloatBook() {
		final Sprite book = Utils.makeSprite(0, 200, "com_book_close.png");
		// Centers the book and shifts it 20 pixels right; for a 640-wide scene and a 400-wide book
		// that gives 320 - 200 + 20 = 140.
		book.setX(getWidth()/2 - book.getWidth()/2 + 20);
		book.setZIndex(3);
		
		attachChild(book);
		sortChildren();
		
		registerEntityModifier(new ParallelEntityModifier(
								new SequenceEntityModifier(
										new DelayModifier(2),
										new DelayModifier(0.5f,new IEntityModifierListener() {
										
											@Override
											public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
												
												// Keeps the button from being pressed while it is
												// still sliding down from above the screen.
												homeButton.setEnable(false);

												homeButton.clearEntityModifiers();
												homeButton.registerEntityModifier(new MoveYModifier(1.0f, homeButton.getY(), 0, EaseSineInOut.getInstance()));
											}
											
											@Override
											public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
												book.registerEntityModifier(new MoveYModifier(1.2f, book.getY(), getHeight(),EaseSineInOut.getInstance()));
											}
										}),
										new DelayModifier(1.5f,new IEntityModifierListener() {
											
											@Override
											public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
											
											@Override
											public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
												// The concierge is null in act 10, so there the
												// reader is shown without waiting for a concierge
												// slide.
												if(concierge !=null){
													concierge.clearEntityModifiers();
													concierge.registerEntityModifier(new MoveYModifier(0.6f, concierge.getY(), 0,new IEntityModifierListener() {
														//ready reader finally !

														@Override
														public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

														@Override
														public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
															showReader();
														}
													},EaseSineInOut.getInstance()));
					
												}else{
													showReader();
												}
											}
										}),
										new DelayModifier(0.7f, new IEntityModifierListener() {
											
											@Override
											public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
												fadeinTheaterLayer();
												// Text is kept almost invisible until the mask has
												// faded; the fade-in's last step raises it back to
												// full alpha.
												reader.setCurrentTextAlpha(0.01f, 0f);
											}
											
											@Override
											public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
												startAnimationRunning = false;
												homeButton.setEnable(true);
											}
										})
							)));
		
	}

	/**
	 * Slides the reader from its parked position below the screen (height + 616, set in setReader)
	 * up to y 616 over 0.6s.
	 */
	private void showReader() {
		reader.clearEntityModifiers();
		reader.registerEntityModifier(new MoveYModifier(0.6f, reader.getY(), 616, EaseSineInOut.getInstance()));
		
	}

	/**
	 * The mask sits at z 30 above every layer. It is attached on each call, and it is removed
	 * again 0.1s after the 1.5s fade to transparent.
	 */
	private void fadeinTheaterLayer() {
		if(mask ==null) mask = Utils.makeScreenSizeRec();
		mask.setColor(Color.BLACK);
		attachChild(mask);
		mask.setZIndex(30);
		sortChildren();
		
		mask.registerEntityModifier(new SequenceEntityModifier(
				
				new AlphaModifier(1.5f, 1f, 0f,new IEntityModifierListener() {
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						theaterLayer.setVisible(true);
						// fire first event
						oneFlick(reader.getCurrentTextInfo(),reader.getCurrentTextInfo(),false);
						// On the skip path no layer was slid in, so each one is snapped straight
						// to its final position here.
						if(type == StartType.SKIP){
							if(concierge != null) concierge.setY(0);
							homeButton.setY(0);
							reader.setY(616);
							reader.setCurrentTextAlpha(0.01f, 0f);
							menu.setVisible(true);	
						}
					}
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
				}),
				
				new DelayModifier(0.1f,new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						reader.setCurrentTextAlpha(0.5f, 1f);
						Utils.removeEntity(mask);
						startAnimationRunning = false;

					}
				})
		));
		
	}

	/**
	 * The button starts above the screen at y = -height, and the intro or the skip snap moves it
	 * to 0.
	 */
	private void setHomeButton() {
		homeButton =Utils.makeNZButtonSprite(30, 0, "back_btn.png");
		homeButton.setZIndex(5);
		attachChild(homeButton);
		
		registerTouchArea(homeButton);		
		sortChildren();	
		homeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// Active events are finished before leaving, so their layers can end before the
				// scene is replaced.
				finishAllEvents();
				
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
				//ユーザー情報を送信します
				WebAPI.sendUserInfoWithDataSync();
				switchToHomeScene();
			}
		});
		
		//イベント20を見るまでは非表示
		if(!StatusManager.getInstance().getEventManager().isEvent20Showed()){
			homeButton.setVisible(false);
			homeButton.setEnable(false);
		}
		// Runs after the visibility check, so a hidden button is parked above the screen as well.
		homeButton.setY(-homeButton.getHeight());
	}
	
	/**
	 * Only calls eventFinish on each event; the events stay in eventPool.
	 */
	public void finishAllEvents(){
		for(NZEvent e: eventPool){e.eventFinish();}
	}

	/**
	 * Moves the button from y 0 back to its parked position above the screen over 0.3s.
	 */
	private void moveHomeButton() {
		homeButton.registerEntityModifier(new MoveYModifier(0.3f, 0, -homeButton.getHeight(),EaseSineInOut.getInstance()));
	}
	
	/**
	 * A local 640x960 black rectangle, separate from the mask field, fades from alpha 0 to 1 over
	 * 0.8s at z 100. Only after it is fully black is the theater cleaned, this scene popped, fonts
	 * reset and a HomeScene pushed with its from-reader flag set.
	 */
	public void switchToHomeScene() {
		moveHomeButton();

		Rectangle mask = new Rectangle(0,0,640,960,Utils.getBaseGameActivity().getVertexBufferObjectManager());
		mask.setColor(Color.BLACK);
		mask.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mask.setZIndex(100);
		mask.setAlpha(0);
		attachChild(mask);
		sortChildren();

		mask.registerEntityModifier(new AlphaModifier(0.8f, 0, 1, new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				theaterLayer.cleanTheater();
				theaterLayer=null;
				Utils.getBaseGameActivity().popScene();
				Utils.resetAllFont();
				HomeScene homeScene = new HomeScene();
				homeScene.setFromReaderScene(true);
				Utils.getBaseGameActivity().pushScene(homeScene);
			}
		}));
	}
	public void updateItems(){
		applyItems(reader.getCurrentTextInfo().getAct(),reader.getCurrentTextInfo().getChapter());
	}
	/**
	 * Shows in the concierge how many hint items remain for a chapter. -1 for the act or the
	 * chapter falls back to the saved progress. Up to chapter 9, the chapter moves one ahead when
	 * the act's front-chapter flag is set: chapter 3 becomes 4, and with 5 hints and 2 collected
	 * the count is 3.
	 */
	public void applyItems(int act, int ch){
		final StatusManager statusmanager = StatusManager.getInstance();
		StoryStatusManager storyManager = statusmanager.getStoryManager();
		int ac = act;
		if (act == -1 ) {
			ac = statusmanager.getProgressManager().getProgressInfo().getCurrentAct();
		}
		int chapter = ch;
		if(chapter == -1){
			chapter = statusmanager.getProgressManager().getProgressInfo().getCurrentChapter();
		}
		if (chapter <= 9) {
			ProgressBean progress = statusmanager.getProgressManager().getActDetailProgress().get(ac);
			if(progress.isFrontChapterFlag()){
				chapter = chapter +1;	
			}
		} 
		int items = storyManager.getAct(ac).getHints(chapter).size();
		int geted = StatusManager.getInstance().getStoryManager().getGotHintItemCount(ac, chapter);
		// Requires a concierge; oneFlick only calls this outside act 10, where one exists.
		concierge.setItemCount(items-geted);
	}
	
	/**
	 * When enabling, arrangeTouchItems runs afterwards to narrow touch back to whichever panel is
	 * still open.
	 */
	public void setAllEnable(boolean sw){
		setAllEnable(sw, true);
		if(sw)arrangeTouchItems();
	}
	/**
	 * Applies only with no active events. If the menu or the concierge is open, everything is
	 * disabled and only the open panel is enabled again; the recursive call passes false, so it
	 * does not loop back here.
	 */
	private void arrangeTouchItems() {
		if(eventPool.size()==0 && menu!=null && concierge!=null){
			if(menu.isOpened() || concierge.isConciergeOpen()){
				setAllEnable(false);
				if(menu.isOpened())menu.setEnable(true);
				if(concierge.isConciergeOpen())concierge.setEnable(true);
			}
		}
	}
	/**
	 * The menu is only enabled once event 21 (1,2) has been shown, and the concierge and home
	 * button only after event 20, so a hidden part cannot be re-enabled by accident. The reader
	 * and the theater always follow sw.
	 */
	private void setAllEnable(boolean sw, boolean inclideEventPool) {
		if(menu !=null && StatusManager.getInstance().getEventManager().isEvent21Showed(1,2))	menu.setEnable(sw);
		if(reader !=null)	reader.setEnable(sw);
		
		if(concierge !=null && StatusManager.getInstance().getEventManager().isEvent20Showed()){
			concierge.setEnable(sw);	
		}
		
		if(homeButton!=null && StatusManager.getInstance().getEventManager().isEvent20Showed()) homeButton.setEnable(sw);	
		if(theaterLayer!=null)	theaterLayer.setEnable(sw);	
		if(inclideEventPool)setEventPoolEnable(sw); // every child events
	}
	/**
	 * Changes only each event's front and back scenes, not the NZEvent touch areas themselves.
	 */
	private void setEventPoolEnable(boolean sw) {
		//eventPoolから取り出して、子を設定
		for(NZEvent e:eventPool){
			if(e.getFrontNZScene() !=null)e.getFrontNZScene().setEnable(sw);
			if(e.getBackNZScene() !=null)e.getBackNZScene().setEnable(sw);
		}
	}
	private void setConcierge() {
		//クリアがわのアクトはなし。
		if(act !=10){
			concierge=new  NZConciergeLayer();
			registerTouchArea(concierge);
			concierge.setListener(new ConciergeOpenCloseListener() {
				
				@Override
				public void onOpen() {
					// While open, the concierge is the only enabled part and sits at z 12 above
					// the menu at 11; on close it goes back to 10, below the menu.
					setAllEnable(false);
					concierge.setEnable(true);
					concierge.setZIndex(12);
					sortChildren();
				}
				@Override
				public void onClose() {
					setAllEnable(true);
					concierge.setZIndex(10);
					sortChildren();
				}
			});
			concierge.setConciergeListener(new ConciergeListener(){
	
				@Override
				public void onSkipButtonClicked(int act, int chapter) {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					// The theater is reset to the target chapter before skipTo replaces this scene
					// with a new one.
					theaterLayer.cleanTheater();
					theaterLayer.loadChapter(chapter);
					skipTo(ReaderScene.this, act, chapter);
				}
	
				@Override
				public void onAnswerPageClicked(final int act, final int nazo) {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					// A zero-size rectangle is attached only to carry a 0.8s delay; it is removed
					// when the delay ends.
					final Rectangle r = new Rectangle(0, 0, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
					attachChild(r);
					r.registerEntityModifier(
							new SequenceEntityModifier(
									new DelayModifier(0.8f,new IEntityModifierListener() {
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											concierge.setZIndex(10);
											sortChildren();
										}
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											//onclick animation time end
											menu.openNazoMenu(act, nazo == 4 ? NazoAnswer.NAZOTYPE.MIDDLE : NazoAnswer.NAZOTYPE.values()[nazo]);	
											Utils.removeEntity(r);
										}
									})
									)
							);
				}
			});
			concierge.setZIndex(10);
			attachChild(concierge);
			sortChildren();
			if(!StatusManager.getInstance().getEventManager().isEvent20Showed()){
				concierge.setVisible(false);
				concierge.setEnable(false);
			}
			// Parks the concierge at the scene height, below the visible area, until the intro or
			// the skip snap moves it to 0.
			concierge.setY(this.getHeight());
		}
	}
	
	/**
	 * スキップボタンの動作
	 * @param currentScene
	 * @param act
	 * @param ch
	 */
	public static void skipTo(NZScene currentScene, int act, int ch){
        Utils.debugLog("skip make scene act : " + act + " chapter : " + ch + " , count : " + debugskipCount++);
		ReaderScene readerScene = new ReaderScene(act, ch);
		Utils.getBaseGameActivity().pushScene(readerScene);
		
		//手前のシーンを消す
		Utils.getBaseGameActivity().removeScene(currentScene);
	}



	private void closeConciergeView() {
		concierge.close();
	}


	/**
	 * The menu sits at z 11, between the concierge's normal 10 and its open 12.
	 */
	private void setNZMenu(int act, int page) {
		menu = new NZMenuLayer();
		menu.setZIndex(11);
		attachChild(menu);
		sortChildren();
		registerTouchArea(menu);
		
		langEng = Utils.isLanguegeEnglish();
		oldLangCode = Utils.getLangString();
		
		menu.setMenuEventListener(new NZMenuListener() {
			
			@Override
			public void onMenuOpen() {
				setAllEnable(false);
				menu.setEnable(true);
				
				langEng = Utils.isLanguegeEnglish();
				oldLangCode = Utils.getLangString();
			}
			
			@Override
			public void onMenuClose() {
				// Rebuilds the reader text only when the language code changed while the menu was
				// open.
				if(!oldLangCode.equals(Utils.getLangString())){
					reloadReader();	
				}
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
				setAllEnable(true);
				
				//ifconcierge is open , set menu disable
				if(concierge !=null && concierge.isConciergeOpen()){
					setAllEnable(false);	//メニューはdisableにする
					concierge.setEnable(true);		
				}
							
			}

			@Override
			public void onSkip(HintBean info) {
				skipTo(ReaderScene.this, info.getAct(), info.getSkip());
			}

		});
		
		int act_progress = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
		int page_progress = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedChapter();
		
		//イベント22が見れてなくてしかも最新がstart以前だったら、非表示
		if(!StatusManager.getInstance().getEventManager().isEvent22Showed() && !(act_progress > 1 || act_progress ==1 && page_progress >=3)){
			menu.setVisible(false);
			menu.setEnable(false);
		}
	}

	/**
	 * Rebuilds the text in the new language, then replays the current page's events with the same
	 * text on both sides, so no page change is seen.
	 */
	private void reloadReader() {
		//重いけど回す
		reader.remakeReaderText();
		handleEvents(reader.getCurrentTextInfo(), reader.getCurrentTextInfo());
	}

	
	/**
	 * Handles one flick from currentText to toText. It plays sound and music, runs master and
	 * event handling outside act 10 and the end roll on act 10 page 21, reveals unlocked parts,
	 * and only for movable flicks updates item counts and theater actions. Progress is saved at
	 * the end.
	 */
	private void oneFlick(TextBean currentText, TextBean toText, boolean movable) {
		Utils.debugLog("readerwork current page : " + currentText.getPage());

		if (toText != null) {
			//ページが変わるときだけめくり用SE
			if (currentText.getPage() != toText.getPage()) {
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEPageFlip);
			}
			
			NZMusicController.getInstance(Utils.getBaseGameActivity()).playBGMForAct(toText.getAct(), toText.getChapter());
			if(currentText.getAct() !=10 ){
				handleMaster(currentText, toText, movable);
				handleEvents(currentText, toText);
			}else{
				//ending出す in the case of clear
				if(toText.getPage() == 21){
					showEndRoll();
				}
			}
			
			handleHiddenObjects();
			// Returning here also skips the progress save at the end of the method.
			if(!movable)return;
			
			//アイテム表示の更新
			if(currentText.getAct() !=10 ) applyItems(toText.getAct(), toText.getChapter());

			// Forward from page 5 to 6 skips the actions of page 4 and runs forward actions for
			// page 5. Backward from 6 to 5 skips page 6, runs backward actions for 5 and loops the
			// actions of 4.
			if (toText.getPage() > currentText.getPage()) {
				//進む方向
				theaterLayer.skipActionsForPage(currentText.getPage() - 1);
				theaterLayer.runForwardActionForPage(currentText.getPage());
			} else if (toText.getPage() < currentText.getPage()) {
				//back
				theaterLayer.skipActionsForPage(currentText.getPage());
				theaterLayer.runBackwardActionForPage(toText.getPage());
				theaterLayer.runLoopActionForPage(toText.getPage() - 1);
			}
			
		}
		ProgressManager.getInstance().saveInstance();
	}
	
	/**
	 * Reuses the shared mask at z 300 and attaches it only if it has no parent, because
	 * fadeinTheaterLayer may have attached it earlier. After a 1s fade to black the end roll scene
	 * is pushed on top.
	 */
	private void showEndRoll() {
		if(mask==null)mask = Utils.makeScreenSizeRec();
		mask.setZIndex(300);
		if (!mask.hasParent()) attachChild(mask);
		mask.setColor(Color.BLACK);
		
		mask.clearEntityModifiers();
		mask.registerEntityModifier(
				new  AlphaModifier(1.0f, 0, 1, new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						//show Endroll scene here
						Utils.getBaseGameActivity().pushScene(new EndRollNZScene());
					}
				},EaseSineInOut.getInstance())	
				);
	}

	/**
	 * Reveals parts only on a false-to-true change since the last snapshot, so a part hidden by
	 * other code is not shown again on every flick. The home button is made visible here but
	 * enabled later through setAllEnable.
	 */
	private void handleHiddenObjects() {
		if(menu !=null){
			if(StatusManager.getInstance().getEventManager().isEvent21Showed(1,2) && lastMenuLayerShowerStatus != StatusManager.getInstance().getEventManager().isEvent21Showed(1,2) ){
				menu.setVisible(true);
				menu.setEnable(true);
			}
		}
		
		if(lastEvent20ShowedStatus != StatusManager.getInstance().getEventManager().isEvent20Showed()){
			if (StatusManager.getInstance().getEventManager().isEvent20Showed()) {
				if (concierge != null) {
					concierge.setVisible(true);
					concierge.setEnable(true);
					lastEvent20ShowedStatus = true;
				}
				if (homeButton != null)
					homeButton.setVisible(true);
			}
		}
		// The snapshots are refreshed on every call, so each change is acted on only once.
		lastEvent20ShowedStatus = StatusManager.getInstance().getEventManager().isEvent20Showed();
		lastMenuLayerShowerStatus = StatusManager.getInstance().getEventManager().isEvent21Showed(1,2);
	}

	/**
	 * Set by addShadowMask's fade-in to the first pooled event and cleared by its fade-out, so
	 * that event's front scene is hidden while the shadow covers the screen.
	 */
	NZEvent nextEvent = null;
	/**
	 * Moving forward (page not decreasing), the chapter and number come from toText; moving
	 * backward, they come from currentText. Same-page calls return early once a master layer
	 * exists. Outside chapters 0 and 11 nothing happens.
	 */
	private synchronized void handleMaster(TextBean currentText, TextBean toText, boolean movable) {
		// チャプター0と11のページ移動に合わせてマスターを表示・移動・削除する

		boolean frontpages = false;
		if(currentText.getPage() <= toText.getPage()){
			frontpages=true;
		}
			

			int chapter ;
			if(frontpages){
				chapter = toText.getChapter();
			}else{
				chapter = currentText.getChapter();
			}
		
		@SuppressWarnings("unused")
		int page ;
		if(frontpages){
			page = currentText.getPage();
		}else{
			page = toText.getPage();
		}
		
			
	
		if(currentText.getPage() == toText.getPage() && masterlayer !=null)return;
		if(chapter ==0 || chapter ==11){
			
			Vector<Integer> eventList ;
			eventList = toText.getEvent();
			
			int number ;
			if(frontpages){
				number = toText.getNumber();
			}else{
				number = currentText.getNumber();
			}
			// Taken on a real page change, except for chapter 11 number 1. Each early return below
			// exits the whole method, so the event checks after it are skipped.
			if (!(currentText.getPage() == toText.getPage() || chapter == 11 && number == 1 )) {
				// Event 12 moves the master by 100 only once; the event12Moved flag blocks repeats
				// until cleanUpEventPool or -12 clears it.
				if(eventList.contains(12) && masterlayer !=null){
					if(masterlayer.isMovedForEvent12()){
						//multiple move
						return;
					}else{
						masterlayer.forceFinishEntityModifiers();
						masterlayer.moveMaster(100);
						masterlayer.setEvent12Moved(true);
					}
				}
				
				// Event -12 going forward returns when the flag is already set; otherwise it moves
				// the master by -100 and clears the flag.
				if(eventList.contains(-12) && frontpages){
					if(masterlayer ==null)return;
					masterlayer.forceFinishEntityModifiers();
					if(masterlayer.isMovedForEvent12()){
						//multiple move
						return;
					}else{
						masterlayer.moveMaster(-100);
						masterlayer.setEvent12Moved(false);
					}
				}
				
				// Event 13 removes the master with the buzzer, applause and a shadow fade; going
				// back from a page that carries 13 builds the master again with animation.
				if(eventList.contains(13)){
					removeMasterLayer(true);
					addShadowMask();
				}
				
				if(currentText.getEvent().contains(12) && !frontpages){
					if(masterlayer ==null)return;
					masterlayer.forceFinishEntityModifiers();
					masterlayer.moveMaster(-100);
				}
				if(currentText.getEvent().contains(13) && !frontpages){
					setMasterLayer(frontpages, true);
				}
				
				// Events 90 and 91 move the master in mirrored directions and reverse that move
				// when the reader goes back from the page that carries them.
				if(eventList.contains(90) && frontpages || 
						currentText.getEvent().contains(90) && !frontpages){
					if(frontpages){
						masterlayer.forceFinishEntityModifiers();
						masterlayer.moveMaster(100);
					}else{
						masterlayer.forceFinishEntityModifiers();
						masterlayer.moveMaster(-100);
					}
				}
				
				if(eventList.contains(91) && frontpages || 
						currentText.getEvent().contains(91) && !frontpages){
					if(frontpages){
						//left
						masterlayer.forceFinishEntityModifiers();
						masterlayer.moveMaster(-100);
					}else{
						masterlayer.forceFinishEntityModifiers();
						masterlayer.moveMaster(100);
					}
				}
				
				//マスクのチェンジ
				if(eventList.contains(92) && frontpages || 
						currentText.getEvent().contains(92) && !frontpages){
					if(frontpages){
						//change mask
						masterlayer.setMask(MasterType.MASK2);
					}else{
						//up mask
						masterlayer.setMask(MasterType.MASK3);
					}
				}
				
				if(eventList.contains(93) && frontpages || 
						currentText.getEvent().contains(93) && !frontpages){
					if(frontpages){
						masterlayer.setMask(MasterType.MASK3);
					}else{
						masterlayer.setMask(MasterType.MASK2);
					}
				}
				
				
				// Event 30, only when moving forward, fades to black like switchToHomeScene, then
				// pops this scene and pushes an InformationScene whose address starts with the
				// nazo.web system property or its default, and sends a GA screen view.
				if(eventList.contains(30) && frontpages ){
					final Rectangle mask = new Rectangle(0,0,640,960,Utils.getBaseGameActivity().getVertexBufferObjectManager());
					mask.setColor(Color.BLACK);
					mask.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					mask.setZIndex(100);
					mask.setAlpha(0);
	
					attachChild(mask);
					sortChildren();
	
					mask.registerEntityModifier(new AlphaModifier(0.8f, 0, 1,new IEntityModifierListener() {
	
						@Override
						public void onModifierStarted(IModifier<IEntity> arg0,IEntity arg1) {}
	
						@Override
						public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
							theaterLayer.cleanTheater();
							theaterLayer = null;

							Utils.getBaseGameActivity().popScene();
							InformationScene informationScene = new InformationScene(BACKGROUND_TYPE.NO_BACKGROUND, String.format(System.getProperty("nazo.web", "https://info.example") + "/top.php"));
							informationScene.setStartFrom("Splash");
							Utils.getBaseGameActivity().pushScene(informationScene);
							GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INFORMATION);
						}
					}));
				}
	
			}else if(number == 1){
				//needs to show clear layer , hide previous event scene
				if(frontpages){
		
						playApprauseSound();
						// Builds the GA screen id from the act and the chapter chosen above.
						String id = String.format(GAUtils.GA_VIEW_CHAP_N_N, currentText.getAct(),chapter);
						GAUtils.sendGAScreen(Utils.getBaseGameActivity(), id);
	
						if(eventList.contains(12)){
							setMasterLayer(true,true);
						}else{
							setMasterLayer(false,true);
						}
	
				}else{
					removeMasterLayer(true);
					addShadowMask();
				}
				
			}else if(!eventList.contains(13)){
				setMasterLayer(false, false);
	
			}
		}
	}

	private void playApprauseSound() {
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEApplause);
	}

	private void playBuzz() {
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEBuzzer);
	}

	/**
	 * masterlayer stays set until the layer reports, through the callback, that its removal is
	 * finished, so code running before then still sees the old layer.
	 */
	private void removeMasterLayer(boolean withSound) {
		if(withSound){
			playBuzz();
			playApprauseSound();
		}
		if(masterlayer!=null){
			masterlayer.removeMasterLayer(new Runnable() {
				
				@Override
				public void run() {
					masterlayer = null;
				}
			});
		}
	}

	/**
	 * Each call adds its own mask at z 300 that fades in over 1.5s and out over 2s, then removes
	 * itself.
	 */
	private void addShadowMask(){
		Rectangle mask = Utils.makeScreenSizeRec();
		mask.setColor(Color.BLACK);
		mask.setZIndex(300);

		attachChild(mask);
		mask.registerEntityModifier(new SequenceEntityModifier(
				new FadeInModifier(1.5f,new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0,IEntity arg1) {
						// Hides the front scene of the first pooled event while the screen
						// darkens; the fade-out shows it again.
						if(eventPool.size()>0){
							nextEvent = eventPool.get(0);
							if(nextEvent !=null && nextEvent.getFrontNZScene() != null)nextEvent.getFrontNZScene().setVisible(false);
						}
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {}
				}),
				new FadeOutModifier(2f,new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						if(nextEvent !=null){
							if(nextEvent !=null && nextEvent.getFrontNZScene()!= null)nextEvent.getFrontNZScene().setVisible(true);
							nextEvent =null;
						}
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(mask);
						}
				})));
	}

	/**
	 * Builds a fresh master each call. It sits at z 0 in act 10 and otherwise at 1, above the
	 * theater at 0 and below back event scenes at 2 and the reader at 4.
	 */
	private synchronized void setMasterLayer(boolean goRight, boolean withAnimation) {
		masterlayer = new MasterLayerScene(reader);
		masterlayer.initialize(goRight,withAnimation);
		if(reader.getCurrentTextInfo().getAct() ==10){
			masterlayer.setZIndex(0);
		}else{
			masterlayer.setZIndex(1);
		}
		attachChild(masterlayer);
		sortChildren();
	}

	private void setReader(int act) {
		setReader(act, -1);
	}
	private void setReader(int act, int page) {
		ReaderDomesticListener readerListener = new ReaderDomesticListener() {
			
			@Override
			public void onLoadedText(TextBean bean) {
			}
		};

		// The reader is built at y 616, its resting position, and then moved below the screen at
		// the end of this method.
		reader = new NZReader(0, 616,act, page, type,readerListener);
		
		registerTouchArea(reader);
		attachChild(reader);
		reader.setZIndex(4);
		reader.setOnFlickListener(new OnFlickListener() {

			@Override
			public void onStartFlick(TextBean currentText, TextBean toText, boolean movable) {
				// Every flick start goes through oneFlick; nothing is done when the flick
				// finishes.
				oneFlick(currentText, toText, movable);
			}
			@Override
			public void onFinishedFlick(TextBean currentText) {
			}
		});
		sortChildren();
		// Parks the reader below the screen; showReader or the skip snap in the fade-in moves it
		// back to 616.
		reader.setY(reader.getHeight() + 616);
	}

	/**
	 * The theater starts on the reader's current page at z 0, the bottom layer, and stays hidden
	 * until the first fade-in step finishes.
	 */
	private void setTheater(int act) {
		theaterLayer = new NZTheaterLayer(this, act);
		theaterLayer.loadPage(reader.getCurrentTextInfo().getPage());
		theaterLayer.setZIndex(0);
		attachChild(theaterLayer);
		registerTouchArea(theaterLayer);
		sortChildren();
		theaterLayer.setVisible(false);
	}
	
	/**
	 * Returns negative numbers first, then positive ones, each group in its original order; zeros
	 * are dropped. For example [3, -5, 0, -2] becomes [-5, -2, 3], so events are closed before new
	 * ones open.
	 */
	private static ArrayList<Integer> sortEventNo(Vector<Integer> list) {
		ArrayList<Integer> result =  new ArrayList<Integer>();
		for(int i = -1 ; i <= 1 ; i +=2 ){
			for(Integer j : list){
				if(j * i > 0){
					result.add(j);
				}
			}
		}
		return result;
	}
	
	private  void handleEvents(TextBean currentText, TextBean toText) {
		if (toText.getEvent().size() > 0) {
					
			// A negative number closes the pooled event with the matching positive number; a
			// positive number opens or restarts one.
			ArrayList<Integer> eventList = sortEventNo(toText.getEvent());
			
			for(Integer eventNo:eventList){
				boolean isForward = true;
				if(toText.getPage() >= currentText.getPage()){
					isForward  = true;
				}else{
					isForward = false;
				}
				
				Utils.debugLog("readerwork EventNo : " + eventNo);
				if (eventNo > 0) {
					if (eventPool.containsEventNo(eventNo)) {
						//同じイベント場面を出す
						//イベント１２は表示させるが、動作もろもろは変えない。
						if((eventNo == 12 && currentText.getAct() < 6 && currentText.getAct() != 4) || eventNo==11)
						{
							continue;
						}
						NZEvent oldEvent = eventPool
								.getNZEvent(eventNo);
						removeEventScene(oldEvent);
					}
		
					NZEvent nzEvent = NZEvent.getEventInstance(eventNo, getEventListener(), reader, menu,
							concierge,theaterLayer, currentText.getPage() != toText.getPage());
					if (nzEvent != null) {
						//終了しているかの確認を入れる
						if(!nzEvent.isFuntional()){nzEvent.eventFinish();continue;}
						
						nzEvent.setDirection(isForward);
						Utils.debugLog("NZScene がはいる　: " + eventNo);
						// Attach and pool first, then cleanUpEventPool(nzEvent) finishes any other
						// instance with the same number, and only after that does the event start
						// and start taking touches.
						addNZEventScene(nzEvent, toText.getEvent());
						cleanUpEventPool(nzEvent);				
						nzEvent.eventStart();
						registerTouchArea(nzEvent); //consumeをnzeventで受ける
					}
				} else {
					Utils.debugLog("NZScene がでる　: " + eventNo);
					// inEventNoが負の数だったらプールの中のイベントを終了する
					NZEvent event = eventPool.getNZEvent(Math.abs(eventNo));
					// Touch is re-enabled for each closing number, even when that event is not in
					// the pool.
					setAllEnable(true);
					if (event != null) {
						// An event that keeps the reader usable is finished and the loop goes on.
						// Any other event makes the method return at once, which skips the
						// remaining numbers, the cleanup and manipulateEvents.
						if(event.keepReaderFunctional()){
							event.eventFinish();	
							continue;
						}else{
							return;
						}
					}
				}
			}
		}
		
		// Finishes every pooled event whose number, in either sign, is not on the destination
		// page, then leaves only the newest event enabled.
		cleanUpEventPool(toText.getEvent());
		manipulateEvents();
	}

	
	/**
	 * Disables every pooled event, then enables only the last one added.
	 */
	private void manipulateEvents(){
		int count = eventPool.size();
		if(count>= 1){
			for(int i=0; i < eventPool.size();i++){
				eventPool.get(i).setEnable(false);
			}
			NZEvent e = eventPool.get(eventPool.size()-1);
			e.setEnable(true);
		}
	}
	
	/**
	 * Strips the signs so that both 7 and -7 on a page count as event 7 being present.
	 */
	private static Vector<Integer> positiveList(Vector<Integer> list) {
		Vector<Integer> result = new Vector<Integer>();
		for(Integer i:list){
			result.add(Math.abs(i));
		}
		return result;
	}

	// cleanup
	/* pPoolに入っていた　eventのうち、引数のeventListにないものを消す*/
	private void cleanUpEventPool(Vector<Integer> eventList) {
		Vector<Integer> posiList = positiveList(eventList);
		// Removing inside an index loop steps back one slot, so the element that shifts into
		// slot i is still checked.
		for (int i = 0; i < eventPool.size(); i++) {
			NZEvent event = eventPool.get(i);
			if (!posiList.contains(event.getEventNo())) {
                Utils.debugLog("readerwork event removed : " + event.getEventNo());
				event.eventFinish();
				eventPool.remove(event);
				i--;
				// Touch is re-enabled after each removal; manipulateEvents, which handleEvents
				// runs right after, narrows it back to the newest event.
				setAllEnable(true);
				
				// Dropping event 12 resets the master's move flag so that a later 12 can move it
				// again.
				if(event.getEventNo() == 12 && masterlayer != null)masterlayer.setEvent12Moved(false);
			}
		}
	}
	// 同じ番号の別インスタンスがある場合消す
	private void cleanUpEventPool(NZEvent e) {
		// The same index-loop removal, stepping back one slot, applies here. Only instances other
		// than e with the same number are finished and removed.
		for (int i = 0; i < eventPool.size(); i++) {
			NZEvent event = eventPool.get(i);
			if (event.getEventNo() == e.getEventNo() && event != e) {
				//finishを呼ばないと、レイヤー残ってしまう
				event.eventFinish();
				eventPool.remove(event);
				i--;
			}
		}
	}

	/**
	 * Each call returns a new listener that works on this scene's fields.
	 */
	private NZEventListener getEventListener() {
		return new NZEventListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void requestOpen(NZEvent nzEvent, ReaderFuntionalUnit parts) {
				// When a request names both parts, the concierge is opened and the menu is not.
				if (parts.containsType(ReaderFuntionalType.CONCIERGE)) {
					concierge.clickConciergeButton();
				} else if (parts.containsType(ReaderFuntionalType.MENU)) {
					menu.openNazoMenu(act, NAZOTYPE.MIDDLE);
				}
			}
			
			@Override
			public void onFinished(NZEvent nzEvent,boolean moveToNextPage) {
				// The scene is detached and removed from the pool before the page turns, so the
				// turn's flick no longer sees it; the newest remaining event is then enabled.
				removeEventScene(nzEvent);
				if(moveToNextPage)reader.turnToNextPage();
				manipulateEvents();
			}
			
			@Override
			public void needReaderFunctionlParts(ReaderFuntionalUnit parts) {
				// Everything is disabled, then only the requested parts are enabled again, matched
				// by each part's class through ReaderFuntionalType.getType. Open panels are then
				// respected, and the event scenes are enabled last.
				setAllEnable(false);
				for(TouchEnable functionalUnit:functionableItems){
					if(functionalUnit!=null && parts.containsType(ReaderFuntionalType.getType(functionalUnit.getClass()))){
						functionalUnit.setEnable(true);
					}
				}
				
				arrangeTouchItems();
				setEventPoolEnable(true);
			}

			@Override
			public void cancelReaderFunctionParts(ReaderFuntionalUnit parts) {
				// Disables only the listed parts and leaves every other part as it is.
				for(TouchEnable functionalUnit:functionableItems){
					if(functionalUnit!=null && parts.containsType(ReaderFuntionalType.getType(functionalUnit.getClass()))){
						functionalUnit.setEnable(false);
					}
				}			
			}
			@Override
			public void changeFrontSceneZOrder(NZEvent nzEvent, int order) {
				if(nzEvent!=null && nzEvent.getFrontNZScene()!=null){
					nzEvent.getFrontNZScene().setZIndex(order);
					sortChildren();
				}
			}
		};
	}

	/**
	 * Order does not matter to the matching; the concierge entry is null in act 10, and the
	 * listeners skip nulls.
	 */
	private void setFunctionableItems() {
		functionableItems.add(theaterLayer);
		functionableItems.add(reader);
		functionableItems.add(menu);
		functionableItems.add(concierge);
		functionableItems.add(homeButton);
	}
	
	/**
	 * Detaches the front and back scenes and removes the event from the pool without calling
	 * eventFinish. Touch is restored only when no event is left.
	 */
	private void removeEventScene(NZEvent event) {
		Utils.removeEntity(event.getFrontNZScene());
		Utils.removeEntity(event.getBackNZScene());
		unregisterTouchArea(event);
		eventPool.remove(event);
		sortChildren();
		if(eventPool.size() == 0)setAllEnable(true);
	}

    /**
     * Front scenes go to z 20, above the menu and the concierge, and back scenes to z 2, between
     * the master and the reader at 4. If either scene already has a parent the method returns
     * before pooling the event.
     */
    private void addNZEventScene(NZEvent event, Vector<Integer> eventlist) {
		if (event.getFrontNZScene() != null) {
			if (event.getFrontNZScene().hasParent())
				return;
			event.getFrontNZScene().setZIndex(20);
			attachChild(event.getFrontNZScene());
		}
		if (event.getBackNZScene() != null) {
			if (event.getBackNZScene().hasParent())
				return;
			event.getBackNZScene().setZIndex(2);
			attachChild(event.getBackNZScene());
		}

		// Everything is disabled while an event shows; only the reader comes back, for events that
		// keep it usable.
		setAllEnable(false);
		eventPool.add(event);
		if(reader != null && event.keepReaderFunctional()){
			reader.setEnable(true);
		}
		
		sortChildren();
	}
   

    public void setItemGetLayer(float pCenterX, float pCenterY, int strideIndex) {
    	setItemGetLayer(pCenterX, pCenterY, strideIndex, false);
    }
    /**
     * Disables every part and shows the item layer at z 300 for the current act;
     * removeItemGetLayer restores touch afterwards.
     */
    public void setItemGetLayer(float pCenterX, float pCenterY, int strideIndex, boolean showImmediatelyWithNoAnimation) {
		setAllEnable(false);
		NZItemGetLayer itemGetLayer = NZItemGetLayer.getNZItemGetLayerInstance(pCenterX, pCenterY,
				reader.getCurrentTextInfo().getAct(),strideIndex, ReaderScene.this,showImmediatelyWithNoAnimation);
		itemGetLayer.setZIndex(300);
		attachChild(itemGetLayer);
		registerTouchArea(itemGetLayer);		
		sortChildren();
    }

	/**
	 * True while an event numbered 20 is in the pool.
	 */
	public boolean isInItemTutorial() {
		for(NZEvent event:eventPool){
			if(event.getEventNo() == 20 )return true;
		}
		return false;
	}
	
	public NZTheaterLayer getTheaterLayer() { return theaterLayer;}
	public NZReader getReader() { return reader;}
	public NZMenuLayer getMenuLayer() { return menu;}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The home button is checked before the other touch areas, so an enabled button wins a
		// touch that falls inside its bounds.
		if(startAnimationRunning) return false;
		if(homeButton!=null && homeButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())  && homeButton
				.getEnable()){
			return homeButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	/**
	 * Only restores touch; the layer itself is not detached here.
	 */
	public void removeItemGetLayer() {
		setAllEnable(true);
	}

	@Override
	public NZScene.PushType getPushType() {
		return super.getPushType();
	}

	/**
	 * This scene never uses an Android overlay view, so getOverLayView returns null to match.
	 */
	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}

	/**
	 * Refreshes the menu's status bar, then recomputes the remaining item count, which needs both
	 * the reader and the concierge.
	 */
	@Override
	public void updateUI() {
		if ( menu != null ) {
			menu.refreshStatusBar();
		}
		updateItems();
	}

}
