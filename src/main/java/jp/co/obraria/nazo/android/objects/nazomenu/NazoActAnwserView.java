/*
 * Shows a vertically scrolling shelf of puzzle entries for one act, where each entry is a title
 * button that expands into an answer sheet. Tapping a title calls back into the view, which loads
 * the act's sprite sheets and then opens the chosen entry or closes it. Opening first closes every
 * other entry, then grows the scroll area and slides the entries below it down by the sheet's
 * expanded height. Closing shrinks the area and slides them back. The static sheet names are
 * shared by every instance, so they track which sheet is loaded.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZScrollView;
import jp.co.obraria.nazo.android.objects.nazomenu.NZMenuHintPopuoScene.HintView.OnSkipButtonListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.OpenNazoViewListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet.RightAnswerListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet.SheetShowedListener;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NazoActAnwserView extends NZScrollView {
	
	/**
	 * Act 10 is handled separately throughout: no entries are built here, and list lookups
	 * subtract one from the type index.
	 */
	private int Act = -1;
	NazoAnwserView parentView = null;
	NZButtonSprite decideButton = null;
	
	/**
	 * Static, so each instance compares against the same loaded sheet; an empty string means
	 * nothing has been loaded yet.
	 */
	public static String spriteSheetName = "";
	public static String itemSheetName = "";
	
	/**
	 * Gap, in scene units, kept above an opened entry when it is scrolled to the top.
	 */
	final static float heightOffset = 129;
	protected NZMenuLayer nml = null; 
	ArrayList<NazoAnswer> nazoAnswerList = new ArrayList<NazoAnswer>();
	NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipListener = null;
	/**
	 * Starts as a no-op listener, so onRightAnswer in setNazoAnswerItems can call it before any
	 * listener has been set.
	 */
	NazoAnswerSheet.RightAnswerListener rightAnswerlsr = new NazoAnswerSheet.RightAnswerListener();
	
	public  NazoActAnwserView(int act,NazoAnwserView av,NZMenuLayer menuLayer){
		super(0,0);
		this.Act = act;
		this.parentView = av;
		this.nml = menuLayer;
		setObjects();
	}
	

	private void setObjects() {
		setScrollType(ScrollType.VERTICAL);
		setScrollArea(45,0,590,840);

		setBackdround();

		if (Act != 10) {
			setNazoAnswerItems();
		}
	}
	
	public void setSkipListener(NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipListener){
		this.skipListener = skipListener;
	}
	
	/**
	 * When the act needs a different sheet, this unloads the old one and closes every open sheet
	 * in the parent, since those sheets draw from it.
	 */
	private void loadSpriteSheet(int act){
		String sheetToBeLoad = getSpriteSheetName(act);
		if(!sheetToBeLoad.equals(spriteSheetName)){
			if (!spriteSheetName.equals("")) {
				SpriteSheetLoader.unloadSpriteSheet(spriteSheetName);
				parentView.closeAllNazoSheet();
			}
			spriteSheetName = sheetToBeLoad;
		}
		// Acts outside 1..9 map to an empty name, so nothing is loaded and the previous sheet
		// stays unloaded. The same name is loaded again, since SpriteSheetLoader.reset() may have
		// unloaded it meanwhile; the loader skips a sheet it still holds.
		if (!spriteSheetName.equals("")) {
			Utils.debugLog("load sheetname : "+spriteSheetName);
			try {
				SpriteSheetLoader.loadSpriteSheet(1,spriteSheetName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Acts are only loaded from here, never unloaded: the previous item sheet is kept when it
	 * belongs to the player's current act, so that act's art stays available.
	 */
	private void loadItemSpriteSheet(int act){
		if(act != 10){
			String itemsheetToBeLoad = Utils.getItemSpriteSheetName(act);
			if(!itemSheetName.equals("") && !itemSheetName.equals(itemsheetToBeLoad)){
				if(!itemSheetName.equals(Utils.getItemSpriteSheetName(StatusManager.getInstance().getProgressManager().getProgressInfo().getCurrentAct()))){
						SpriteSheetLoader.unloadSpriteSheet(itemSheetName);
				}
			}
			itemSheetName = itemsheetToBeLoad;
			if (!itemSheetName.equals("")) {
				try {
					SpriteSheetLoader.loadSpriteSheet(1,itemSheetName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Calls openNazoSheet or closeNazoSheet, which change the scroll height right away.
	 * setScrollViewHeight(originalHeight) then replaces those changes. Only the change made later,
	 * in openNazoSheet's delayed callback, stays on top, so an open ends at originalHeight plus
	 * that sheet's expanded height.
	 */
	public void openNazoView(int act,NAZOTYPE type, boolean open){
		loadSpriteSheet(act);
		loadItemSpriteSheet(act);
		if(open){
			openNazoSheet(type);
		}else{
			closeNazoSheet(type);
		}
		resetScrollArea();
	}
	
	public void setRightAnswerListener(NazoAnswerSheet.RightAnswerListener rightAnswerListener) {
		this.rightAnswerlsr = rightAnswerListener;
	}
	protected void setNazoAnswerItems(){
		// Each entry's title click comes back through this adapter to openNazoView.
		OpenNazoViewListener ll = new NazoAnswer.OpenNazoViewListener() {
			@Override
			public void openNazo(int act,NAZOTYPE type, boolean open) {
				openNazoView(act,type,open);
			}
		};
		OnSkipButtonListener skipl = new OnSkipButtonListener() {
			@Override
			public void onSkip(HintBean info) {
				if(NazoActAnwserView.this.skipListener != null){
					NazoActAnwserView.this.skipListener.onSkip(info);
				}
			}
		};
		// After the outer listener runs, the middle entry's title becomes opaque once solving this
		// act's small puzzles has made the middle puzzle solvable.
		RightAnswerListener rightAnswerListener  = new NazoAnswerSheet.RightAnswerListener() {
			@Override
			public void onRightAnswer(int act, NAZOTYPE type) {
				NazoActAnwserView.this.rightAnswerlsr.onRightAnswer(act, type);
				NazoAnswer middleNazo = getNazo(NAZOTYPE.MIDDLE);
				if(StatusManager.getInstance().getStoryManager().getAct(act).getNazo(NAZOTYPE.MIDDLE).isSovable()){
					middleNazo.translucentTitle(false);
				}
			}
		};
		// values() keeps declaration order, so the list holds MIDDLE, KONAZO1, KONAZO2 and KONAZO3
		// in that order and each list position equals getIndex(). UNKNOWN is skipped, and so is
		// KONAZO4 unless a subclass's showNazoType allows it.
		for(NAZOTYPE t : NazoAnswer.NAZOTYPE.values()){
			if(t != NAZOTYPE.UNKNOWN && showNazoType(t)){
				NazoAnswer item= new NazoAnswer(-15,130 ,Act,t);
				addInnerView(item);
				// The position right after adding is stored as the resting point that closing
				// animations return to.
				item.setDefaultHeight(new ScrollView.Point(item.getX(),item.getY()));
				nazoAnswerList.add(item);
				item.setListener(ll);
				item.setSkipListener(skipl);
				item.setRightAnswerListener(rightAnswerListener);
			}
		}
	}
	
	@Override
	public void addInnerView(RectangularShape view){
		super.addInnerView(view);
		originalHeight = scrollView.getHeight();
	}
	
	protected boolean showNazoType(NAZOTYPE t) {
		return t != NAZOTYPE.KONAZO4;
	}

	/**
	 * Linear search; returns null when no entry of that type was built.
	 */
	private NazoAnswer getNazo(NAZOTYPE type){
		NazoAnswer ans = null;
		for(NazoAnswer a:nazoAnswerList){
			if(a.getType() == type){
				ans = a;
				break;
			}
		}
		return ans;
	}

	private void resetScrollArea() {
		setScrollViewHeight(originalHeight);
	}
	
	/**
	 * Any entry whose sheet is still animating makes this true; onAreaTouched uses it to drop
	 * touches during animations.
	 */
	private boolean isSheetAnimationRunning(){
		boolean running = false;
		for(NazoAnswer item:nazoAnswerList){
			if(!item.isReady()){
				running = true;
				break;
			}
		}
		return running;
	}
	
	/**
	 * Does nothing unless the sheet is showing. Entries after this one move back to their stored
	 * default Y over 0.4 s. Their queued modifiers run one after another, so the move plays in
	 * turn with any pending open move.
	 */
	private void closeNazoSheet(NAZOTYPE type){
		int nazoOffset = (Act == 10)?1:0;
		NazoAnswer ans = nazoAnswerList.get(type.getIndex() - nazoOffset);
		if(ans.isOpened()){
			ans.showNazoView(false,nml);
			float duration = 0.4f;
			float expandHeight = nazoAnswerList.get(type.getIndex() -nazoOffset).getSheetHeight();
			modifyScrollViewHeight(-expandHeight);
			for(int i = type.getIndex() + 1 - nazoOffset;i<nazoAnswerList.size();i++){
				NazoAnswer item = nazoAnswerList.get(i);
				item.registerEntityModifier(new MoveModifier(duration,
																				item.getX(),item.getX(),
																				item.getY(),item.getDefaultPosition().Y ,EaseSineInOut.getInstance()));
			}
			// The decide button's move starts and ends at its default point, so it simply returns
			// there.
			if(decideButton != null){
				decideButton.registerEntityModifier(new MoveModifier(duration,
																								decideButton.getDefaulfPoint().X,decideButton.getDefaulfPoint().X,
																								decideButton.getDefaulfPoint().Y,decideButton.getDefaulfPoint().Y,EaseSineInOut.getInstance()));
			}
		}
	}

	/**
	 * Example: an entry resting at Y 130 gives a scroll point Y of -130 + 129 = -1, which puts it
	 * just below the top of the area.
	 */
	private void moveToUpperPosition(NAZOTYPE type){
		int i = (Act == 10)?1:0;//act 10 のときだけのインデックスのオフセット
		NazoAnswer view = nazoAnswerList.get(type.getIndex() - i);
		moveInnerViewToSpoint(new ScrollView.Point(34 +10 , -view.getDefaultPosition().Y + heightOffset));
	}
	
	public void moveToYPosition(float yOffset){
		moveInnerViewToSpoint(new ScrollView.Point(34 +10 , -yOffset));
	}
	
	public void closeAllSheet(NAZOTYPE except){
		for(NAZOTYPE t:NAZOTYPE.values()){
			if(t != NAZOTYPE.UNKNOWN && except != t && showNazoType(t)){
				closeNazoSheet(t);
			}
		}
	}
	
	/**
	 * Layout runs in two passes. The immediate pass opens the sheet and adds its height. A
	 * zero-length DelayModifier runs the second pass on a later update, which repositions the
	 * lower entries and the decide button. Inertial scrolling stays off between the two passes and
	 * is switched back on at the end of the second.
	 */
	private void openNazoSheet(final NAZOTYPE type){
		closeAllSheet(type);
		moveToUpperPosition(type);
		setIntertialEnable(false);
		final NZMenuLayer menuLayer = nml;
		registerEntityModifier(new DelayModifier(0.0f, new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				float duration = 0.4f;
				int nazoOffset = (Act == 10)?1:0;
				NazoAnswer view = nazoAnswerList.get(type.getIndex() - nazoOffset);
				if(!view.isOpened()){
					view.showNazoView(true,menuLayer);
				}
				float expandHeight = view.getSheetHeight();
				modifyScrollViewHeight(expandHeight);
				for(int i = type.getIndex() + 1 - nazoOffset;i<nazoAnswerList.size();i++){
					NazoAnswer item = nazoAnswerList.get(i);
					item.registerEntityModifier(new MoveModifier(duration,
							item.getX(),item.getX(),
							item.getY(),item.getDefaultPosition().Y + expandHeight ,EaseSineInOut.getInstance()));
				}
				if(decideButton != null){
					// Any running move is cleared first so the stretch is not overlaid by a close
					// move still running.
					decideButton.clearEntityModifiers();
					Utils.debugLog("decidebutton stretgh!!!");
					decideButton.registerEntityModifier(new MoveModifier(duration,
							decideButton.getDefaulfPoint().X,decideButton.getDefaulfPoint().X,
							decideButton.getDefaulfPoint().Y,decideButton.getDefaulfPoint().Y + expandHeight,EaseSineInOut.getInstance()));
				}
				setIntertialEnable(true);
			}
		}));
		int nazoOffset = (Act == 10)?1:0;
		NazoAnswer view = nazoAnswerList.get(type.getIndex() - nazoOffset);
		if(!view.isOpened()){
			view.showNazoView(true,nml);
		}
		float expandHeight = view.getSheetHeight();
		modifyScrollViewHeight(expandHeight);
	}
	@Override
	public String toString(){
		return "ActAnswerSheet act : "+Act;
	}
	
	protected void setBackdround(){
		setBackground(0,0,"konazo_shelf_inner.png");
	}
	
	public int getAct(){
		return Act;
	}
	
	
	/**
	 * Hit testing uses the view's rectangle, not its children.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		return super.insideRectangle(pX, pY);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
			return isSheetAnimationRunning() ? false : super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	/**
	 * Acts share sheets in pairs (1 and 2, 5 and 6, 8 and 9); a language suffix is appended to the
	 * prefix, e.g. act 6 in Spanish gives "nazo_act5_act6_es".
	 */
	private static String getSpriteSheetName(int act){
		String lang = null;
		if (Utils.isLanguageJapanese()) {
			lang = "_jp";
		} else if (Utils.isLanguegeEnglish()) {
			lang = "_en";
		} else if (Utils.isLanguageZh()) {
			lang = "_zh";
		} else if(Utils.isLanguageEs()){
			lang = "_es";
		}
		
		String prefix = "";
		switch(act){
			case 1:
			case 2:
				prefix = "nazo_act1_act2";
				break;
			case 3:
				prefix = "nazo_act3";
				break;
			case 4:
				prefix = "nazo_act4";
				break;
			case 5:
			case 6:
				prefix = "nazo_act5_act6";
				break;
			case 7:
				prefix = "nazo_act7";
				break;
			case 8:
			case 9:
				prefix = "nazo_act8_act9";
				break;
			default:
				return "";
		}
		return prefix + lang;
	}
	/**
	 * Invisible 640-wide filler of a given height for padding the scroll content.
	 */
	static class Space extends Rectangle{
		public Space(float height){
			super(0, 0, 640, height, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(Color.TRANSPARENT);
		}
	}
	
	
	
	/**
	 * An entry is a title button with an answer sheet beneath it. The sheet is created the first
	 * time the entry opens and removed after it finishes closing; the entry's height follows
	 * whether it is open.
	 */
	static public class NazoAnswer extends Rectangle{
		int act= -1;
		NAZOTYPE type = NAZOTYPE.UNKNOWN;
		NZButtonSprite title = null; 
		NazoAnswerSheet sheet = null;
		OpenNazoViewListener listener = new OpenNazoViewListener();
		Point defaultPosition = new ScrollView.Point(0, 0);
		boolean waitModifierFlag = false;
		boolean open = false;
		RightAnswerListener rightAnswerListener = new RightAnswerListener();
		OnSkipButtonListener skipListener = null;
		
		/**
		 * Moves queued by registerEntityModifier wait here until onManagedUpdate starts them one
		 * at a time.
		 */
		Queue<IEntityModifier> modifiers = new LinkedList<IEntityModifier>();
		
		static public class OpenNazoViewListener{
			public void openNazo(int act,NAZOTYPE type,boolean open){}
		}
		public NazoAnswer(float pX, float pY,int act,NAZOTYPE type) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			this.type = type;
			this.act = act;
			setColor(Color.TRANSPARENT);
			setObjets();
			// Entries for acts above 10 only show a dimmed title; they skip the released and
			// solved checks and, in setTitleImage, get no click handler.
			if(act > 10){
				title.setAlpha(0.5f);
			}else{
				setReleasedStatus();
				setSolvedStatus();
			}
		}
		
		public void setRightAnswerListener(NazoAnswerSheet.RightAnswerListener rightAnswerListener) {
			this.rightAnswerListener = rightAnswerListener;
		}
		
		/**
		 * Chains the sheet's right-answer event to the clear badge and then to the outer listener;
		 * called once, when the sheet is created.
		 */
		private void setRightAnswerListener(){
			sheet.setRightAnswerListener(new RightAnswerListener() {
				@Override
				public void onRightAnswer(int act, NAZOTYPE type) {
					setSolvedStatus();
					NazoAnswer.this.rightAnswerListener.onRightAnswer(act, type);
				}
			});
		}
		
		/**
		 * Act 10 asks the story manager for the big puzzle; an act with no story entry counts as
		 * not released.
		 */
		private boolean isReleased(){
			return  act == 10?StatusManager.getInstance().getStoryManager().getBigNazo(type).isSovable():StatusManager.getInstance().getStoryManager().getAct(act) == null?false:StatusManager.getInstance().getStoryManager().getAct(act).getNazo(type).isSovable();
		}
		
		protected boolean isSolved(){
			return  act == 10?NZPropertyManager.getInstance().isBigNazoSolved():StatusManager.getInstance().getStoryManager().getAct(act) == null?false:StatusManager.getInstance().getStoryManager().getAct(act).getNazo(type).isSolved();
		}
		
		private void setReleasedStatus(){
			if(!isReleased()){
				translucentTitle(true);
			}
		}
		
		
		/**
		 * For act 10 with the big puzzle solved, the title is always opaque, whatever is passed
		 * in.
		 */
		public void translucentTitle(boolean sw){
			if(act == 10 && NZPropertyManager.getInstance().isBigNazoSolved()){
				title.setAlpha(1.0f);
			}else{
				if(sw){
					title.setAlpha(0.5f);
				}else{
					title.setAlpha(1.0f);
				}
			}
			
		}
		
		/**
		 * Centres a clear badge on the title when this puzzle is solved.
		 */
		final void setSolvedStatus() {
			if (isSolved()) {
				final Sprite solve = Utils.makeSprite(150.f / 1.f, 20.f / 1.f, "con_clear1.png");
				solve.setPosition(title.getWidth() / 2.f - solve.getWidth() / 2.f, title.getHeight() / 2.f - solve.getHeight() / 2.f);
				title.attachChild(solve);
			}
		}

		private void setObjets(){
			setTitleImage();
		}
		
		private void setTitleImage(){
			// Act 10 titles use image numbers shifted by 4, e.g. KONAZO1 in act 10 loads
			// "konazo_t5.png" and KONAZO1 elsewhere loads "konazo_t1.png".
			int indexOffset = (act == 10)?4:0;
			title = Utils.makeNZButtonSprite(0, 0, "konazo_t" + (type.getIndex() + indexOffset )+ ".png");
			if(act == 10){
				Utils.debugLog("bignazoshow : filename"+"konazo_t" + (type.getIndex() + indexOffset )+ ".png");
			}
			attachChild(title);
			setWidth(title.getWidth());
			// The entry is 70 units shorter than its title image, so neighbouring entries overlap
			// by that much when closed.
			setHeight(title.getHeight() - 70);
			if(act <= 10){
				title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// The open flag is toggled before the callback, so openNazoView receives
						// the state the user asked for.
						open = !open;
						listener.openNazo(act,type,open);
					}
				});
			}
		}
		
		public float getTitleHeight(){
			return title.getHeight();
		}
		
		public float getSheetHeight(){
			return sheet.getExpandedHeight();
		}
		
		
		
		public NAZOTYPE getType(){
			return type;
		}
		
		public void closeSheet(){
			sheet.showSheet(false);
		}
		
		public void showNazoView(boolean open,NZMenuLayer menuLayer){
			this.open = open;
			showNazoView(act, type,open,menuLayer);
		}
		
		public void setSkipListener(OnSkipButtonListener skipListener){
			this.skipListener = skipListener;
		}
		
		/**
		 * A close request with no sheet is ignored, so closing an entry that was never opened
		 * creates nothing.
		 */
		public void showNazoView(int act,NAZOTYPE type,boolean open,NZMenuLayer nml){
			if(sheet == null){
				if(!open){
					return;
				}
				float heightOffset = 30;
				// Only act 9's KONAZO2 sheet is shifted 12 units left of the title.
				float xOffset = (act ==9 && type == NAZOTYPE.KONAZO2)?12:0;
				sheet = NazoSheetType.getNazoSheet(act, type, title.getX() - xOffset, title.getY() + title.getHeight() + heightOffset, nml);
				attachChild(sheet);
				sheet.setSkipListener(new OnSkipButtonListener() {
					@Override
					public void onSkip(HintBean info) {
						if(NazoAnswer.this.skipListener != null){
							NazoAnswer.this.skipListener.onSkip(info);
						}
					}
				});
				setRightAnswerListener();
			}
			sheet.showSheet(open);
			// The listener is set again on each call, replacing the previous one.
			sheet.setShowedListener(new SheetShowedListener() {
				@Override
				public void finished(boolean sw) {
					if(!sw){
						// 閉じ終わったシートは更新スレッドで取り外す
						Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								sheet.detachSelf();
								sheet = null;
								// Resetting to the full title height here differs from the
								// constructor's title height minus 70.
								NazoAnswer.this.setHeight(title.getHeight());
							}
						});
					}
				}
			});
			if(open){
				// While open, the entry extends to the bottom of its sheet.
				setHeight(sheet.getY() + sheet.getHeight());
			}else{
				setHeight(title.getHeight());
			}
		}
		
		public boolean isReady(){
			// An entry without a sheet counts as ready and, below, as closed.
			return sheet == null?true:sheet.isReady();
		}
		
		public boolean isOpened(){
			return sheet == null?false:sheet.isShowing();
		}
		
		public void setListener(OpenNazoViewListener listener){
			this.listener = listener;
		}
		@Override
		public boolean contains(float pX, float pY) {
			// While closed, only the title takes touches, so a sheet that is still fading out
			// cannot be tapped.
			if (!open) {
				return title.contains(pX, pY);
			}
			return title.contains(pX, pY) || (sheet != null && sheet.contains(pX, pY));
		}
		
		public Point getDefaultPosition(){
			return defaultPosition;
		}
		
		public void setDefaultHeight(Point defaultPoint){
			this.defaultPosition = defaultPoint;
		}
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// Touches are passed to the sheet and the title by scene coordinates, and both may
			// receive the same event.
			if(sheet != null &&sheet.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				sheet.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
			if(title != null && title.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				title.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}

		// モディファイアはキューに積み、実行中のものが無くなってから一つずつ登録する
		@Override
		public void registerEntityModifier(IEntityModifier pEntityModifier) {
			modifiers.add(pEntityModifier);
		}

		@Override
		protected void onManagedUpdate(float pSecondsElapsed) {
			// At most one queued modifier starts per frame, and only once the running one has
			// ended, so queued moves play one after another.
			if(modifiers.size() != 0 && getEntityModifierCount() == 0){
					IEntityModifier m = modifiers.poll();
					super.registerEntityModifier(m);
			}
			super.onManagedUpdate(pSecondsElapsed);
		}
		
		@Override
		public String toString(){
			return "act : "+act+" nazo : "+type;
		}
		
		static public enum NAZOTYPE{
			MIDDLE(0),
			KONAZO1(1),
			KONAZO2(2),
			KONAZO3(3),
			/**
			 * UNKNOWN comes before KONAZO4, so code walking values() in order sees it before
			 * KONAZO4; the loops here skip it.
			 */
			UNKNOWN(-1),
			KONAZO4(4);
			
			
			int index = -1;
			private NAZOTYPE(int index){
				this.index = index;
			}
			
			public int getIndex(){
				return index;
			}
			
			public int getDBNazoIndex() {
				// In the database the middle puzzle is number 4, not 0; the other types keep their
				// index.
				return this == MIDDLE ? 4 : index;
			}
			
			public boolean isSmallNazo(){
				return index == 1 || index == 2 || index == 3;
			}
			
			public String getNotAnswerSentence(){
					// Small puzzles get the "cannot answer" text, and MIDDLE gets the "solve small
					// puzzles first" text. Every other type gets an empty string.
					return isSmallNazo() ? Utils.getRString("nazo_cannot_answer") : this == MIDDLE ? Utils.getRString("nazo_solve_konazo_first") : "";
			}
		}
	}
	
	
}
