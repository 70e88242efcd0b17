/*
 * Builds a vertical stack of shelf panels, one per PanelType constant, and turns taps on them into
 * animated transitions. The shop shelf slides every shelf down to reveal a scrolling shop. The
 * nazo and higedex shelves split the stack apart, slide a view in behind it and tuck the status
 * bar up. The information, friend and settings shelves push a separate scene. The animationing
 * flag acts as a lock: a transition sets it, a modifier's finish callback or a pushed scene's
 * close runnable clears it, and shelf clicks that arrive while it is set are dropped. Touches go
 * to the shelves first, then to any open nazo, higedex or shop view.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.content.Context;

import com.google.analytics.tracking.android.Log;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.InformationScene;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.SettingScene;
import jp.co.obraria.nazo.android.WebViewScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZTouchEvent;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.nazomenu.NZMenuHintPopuoScene;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnwserView;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * Root entity that owns the shelves and whichever shop, higedex or nazo view is currently
 * attached, and acts as the touch area that routes each touch to them.
 */
public class NZMenuPanel extends Entity implements ITouchArea {
	
	/**
	 * Extra vertical offset used both where the status bar tucks up and where the lower shelves
	 * are parked during a split.
	 */
	private static final float MOVEYOFFSET =25.0f;
	/**
	 * Duration in seconds of most slides; closing the shop uses its own 0.4 s instead.
	 */
	private static final float PANELMOVEDURATION = 0.25f;
	/**
	 * Filled in PanelType declaration order by setPanels, so for the first seven constants the
	 * list position equals getIndex(); panels.get(NAZO.getIndex()) and similar lookups rely on
	 * this.
	 */
	ArrayList<Panel> panels=new ArrayList<NZMenuPanel.Panel>();
	NZShopScrollView shopview=null;
	NZStatusBar statusbar=null;
	NZHigedexView higedex=null;
	Context context=null;
	float height=0.0f;
	/**
	 * Number passed to NazoAnwserView when the nazo view opens; it defaults to 1,
	 * startNazoView(int) sets it and the higedex hand-off sets it to 10.
	 */
	int nazoViewBeingShowed=1;
	NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipbuttonListener=null;
	private NZMenuLayer nml=null;
	/**
	 * Busy flag: while true, startView(Panel) ignores shelf clicks.
	 */
	boolean animationing=false;
	
	
	
	/**
	 * Non-null only while a nazo view is attached; showNazoView creates it and nulls it once the
	 * closing slide ends.
	 */
	NazoAnwserView nazoAnwserView=null;
	
	static public class Panel extends OnOffButtonSprite{
		public enum PanelType{
			/**
			 * The index sets each shelf's resting y (index times shelf height), its background
			 * (below 3 uses the first image) and its title image number (index plus one).
			 */
			SHOP(0),
			NAZO(1),
			HIGEDEX(2),
			FRIEND(3),
			INFORMATION(4),
			SETTINGS(5),
			DUMMY(6),
			/**
			 * Shares index 6 with DUMMY, so both panels rest at the same y; startView(PanelType)
			 * treats this value as a request to open the SHOP shelf.
			 */
			SHOP_FROM_NAZO(6)
			;
			
			int index=-1;
			PanelType(int idx){
				index=idx;
			}
			
			public String getBackGrondFilename(){
				// Example: HIGEDEX, index 2, gets menu_shelf1_bg.png; FRIEND, index 3, gets
				// menu_shelf2_bg.png.
				return index<3?"menu_shelf1_bg.png":"menu_shelf2_bg.png";
			}
			public int getIndex(){
				return index;
			}
			
			public String getOnTitleFilename(){
				return "menu_shelf_title"+(getIndex()+1)+"_on.png";
			}
			
			public String getOffTitleFilename(){
				return "menu_shelf_title"+(getIndex()+1)+".png";
			}
		}
		
		OnOffButtonSprite shelfTitle=null;
		/**
		 * True while the shelf's view is open; switchImage is the only place that changes it.
		 */
		boolean open=false;
		PanelType type=null;
		/**
		 * Marks the shelf that took the current touch, so that responseToPanels keeps sending the
		 * following events of that touch to it.
		 */
		boolean touched=false;
		public Panel(PanelType type) {
			super(type.getBackGrondFilename());
			this.type=type;
			setPosition(0.0f,(type.getIndex())*getHeight());
			setShelfTitle(type);
		}
		
		
		public PanelType getType() {
			return type;
		}
		
		
		
		public boolean isTouched() {
			return touched;
		}


		public void setTouched(boolean touched) {
			this.touched = touched;
		}


		private void setShelfTitle(PanelType type){
			// DUMMY and SHOP_FROM_NAZO get no title sprite, so shelfTitle stays null for them.
			if(type!=PanelType.DUMMY&&type!=PanelType.SHOP_FROM_NAZO){
				shelfTitle=new OnOffButtonSprite(type.getOffTitleFilename());
				// Only the three upper shelves get a separate "on" title image, drawn 6 px to the
				// left.
				if(type.getIndex()<3){
					shelfTitle.setOffImage(type.getOnTitleFilename(),-6.0f,0.0f);
				}
				shelfTitle.setPosition(
						getWidth()/2.0f-shelfTitle.getWidth()/2.0f,
						getHeight()/2.0f-shelfTitle.getHeight()/2.0f-15.0f);
				attachChild(shelfTitle);
			}
		}
		public boolean getOpenStatus(){
			return open;
		}
		
		
		/**
		 * The argument is inverted when stored: switchImage(false) marks the shelf open and
		 * switchImage(true) marks it closed.
		 */
		public void switchImage(boolean sw){
			shelfTitle.switchImage(sw);
			open=!sw;
		}
		
		@Override
		public boolean isInside(float pX, float pY) {
			boolean flag=super.isInside(pX, pY);
			return flag;
		}


		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			boolean res=false;
			// SHOP through INFORMATION (index 0 to 4) always pass the event on unchanged.
			if(type.getIndex()<5){
				res = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);	
			}else {
				// touches on the right part of the lower shelves are passed on as move events
				if(pSceneTouchEvent.getX()>=getWidth()*35.0f/50.0f){
					// The action code 2 is AndEngine's ACTION_MOVE. The threshold is 70% of the
					// shelf width.
					res=super.onAreaTouched(new NZTouchEvent(pSceneTouchEvent.getX(), pSceneTouchEvent.getY(), 2,0,pSceneTouchEvent.getMotionEvent()), pTouchAreaLocalX, pTouchAreaLocalY);	
				}else{
					res=super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);	
				}
			}
			return res;
		}
		
	}
	
	public NZMenuPanel(float pX, float pY,NZStatusBar stbar,NZMenuLayer nml) {
		super(pX, pY);
		// Must be an AndengineViewBaseActivity, because openSettingView casts it to one.
		context=Utils.getBaseGameActivity();
		statusbar=stbar;
		this.nml=nml;
		// Builds and attaches the shelves before wiring their listeners, since setListeners only
		// walks the list that setPanels fills.
		setObjects();
	}
	
	public NZMenuPanel(NZStatusBar stbar) {
		this(0.0f,0.0f,stbar,null);
	}

	private void setObjects(){
		setPanels();
		setListeners();
	}
	
	@Override
	public void onDetached() {
		// Drops the shelf references once this entity leaves the scene; any later call that
		// indexes panels would then fail.
		panels.clear();
		super.onDetached();
	}
	
	private void setListeners(){
    	// One listener is shared by every shelf; it recovers which shelf was clicked by casting
    	// the sprite back to Panel.
    	OnOffButtonSprite.OnClickListener listener=new OnOffButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(OnOffButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				Panel p=(Panel)pButtonSprite;
				// A click made directly on a shelf is never the shop-from-nazo path, so that flag
				// on the layer is reset first, when there is a layer. The single-argument
				// constructor gives none.
				if(nml!=null){
					nml.isOpenShopFromNazo=false;
				}
				startView(p);
			}
		};
		for(Panel p:panels){
			p.setOnClickListener(listener);
		}
    }
	
	public void setSkipbuttonListener(
			NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipbuttonListener) {
		this.skipbuttonListener = skipbuttonListener;
	}

	private void setStatusBusy(){
		animationing=true;
	}
	public void setStatusOK(){
		animationing=false;
	}
	
	/**
	 * For a shelf the ORDER is: check the busy flag, play the OK sound, then dispatch on type.
	 * INFORMATION sets busy here, while FRIEND and SETTINGS set it inside their open methods. NAZO
	 * and HIGEDEX are toggled by their open status, and their busy flag comes from the status-bar
	 * slide. DUMMY only plays the sound.
	 */
	private void startView(Panel p){
		if(!animationing){
			NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
			if(p.getType()==Panel.PanelType.SHOP){
				if(!p.getOpenStatus()){
					setStatusBusy();
					startPanelAnimation(p);
				}else{
					closePanelAnimation(p);
				}
			}else if(p.getType()==Panel.PanelType.NAZO){
				openNazoView(p);
			}else if(p.getType()==Panel.PanelType.HIGEDEX){
				startHigedexViewAnimation(!p.getOpenStatus());
			}else if(p.getType()==Panel.PanelType.INFORMATION){
				setStatusBusy();
				openInformationView();
			}else if(p.getType()==Panel.PanelType.SETTINGS){
				openSettingView();
			}else if(p.getType()==Panel.PanelType.FRIEND){
				openFriendScene();
			}	
		}	
	}
	
	/**
	 * Unlike the click path, this plays no sound and does not check the busy flag.
	 */
	private void startShopViewFromNazo(Panel p){
		if(p.getType()==Panel.PanelType.SHOP){
			if(!p.getOpenStatus()){
				setStatusBusy();
				startPanelAnimation(p);
			}else{
				closePanelAnimation(p);
			}
		}else{
			Log.e("Illigal call startShopViewFromNazo");
		}
	}
	
	
	/**
	 * After a 0.5 s delay, the start callback opens the nazo shelf and the finish callback then
	 * calls openNazoSheetView on the view that start created.
	 */
	public void startNazoView(final int act,final NazoActAnwserView.NazoAnswer.NAZOTYPE type){
		registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				startNazoView(act);
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				nazoAnwserView.openNazoSheetView(act,type);
			}
		})));
	}
	
	
	public void startNazoView(int act){
		nazoViewBeingShowed=act;
		startView(Panel.PanelType.NAZO);
	}
	
	/**
	 * Finds the first shelf of the requested type and runs its click action. SHOP_FROM_NAZO
	 * matches on the SHOP panel instead; because SHOP is first in the list, that check succeeds on
	 * the first pass.
	 */
	public void startView(Panel.PanelType p){
		Panel panelToStart=null;
		for(Panel pnl:panels){
			if(pnl.getType()==Panel.PanelType.SHOP&&p==Panel.PanelType.SHOP_FROM_NAZO){
				startShopViewFromNazo(pnl);
				break;
			}else{
				if(pnl.getType()==p){
					panelToStart=pnl;
					startView(panelToStart);
					break;
				}
			}
			
		}
	}

	private void openNazoView(Panel p){
		startNazoViewAnimation(!p.getOpenStatus());
	}
	
	private void closeStatusBar(){
		statusbar.clearEntityModifiers();
		// Slides the bar from y 0 to -height+60 (25 + 35). With a 100 px bar it ends at -40,
		// leaving 60 px on screen. The busy flag covers the whole slide.
		statusbar.registerEntityModifier(new MoveModifier(PANELMOVEDURATION, 0.0f, 0.0f, 0.0f, -statusbar.getHeight()+MOVEYOFFSET+35.0f,new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				setStatusBusy();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				setStatusOK();
			}
		}, EaseSineInOut.getInstance()));
	}
	
	private void openStatusBar(){
		statusbar.clearEntityModifiers();
		// Refreshes the bar's contents before sliding it back down to y 0.
		statusbar.refresh();
		statusbar.registerEntityModifier(new MoveModifier(PANELMOVEDURATION, 0.0f, 0.0f, -statusbar.getHeight()+MOVEYOFFSET+35.0f, 0.0f,new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				setStatusBusy();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				setStatusOK();
			}
		}, EaseSineInOut.getInstance()));
	}
	
	private void startNazoViewAnimation(boolean sw){
		startNazoViewAnimation(sw,0.0f);
	}
	
	/**
	 * sw true opens the view and false closes it. The status bar, the shelves and the view all
	 * move together over the same PANELMOVEDURATION. yOffset is passed through to the new
	 * NazoAnwserView.
	 */
	private void startNazoViewAnimation(boolean sw,float yOffset){
		
		if(sw){
			closeStatusBar();
		}else{
			openStatusBar();
		}
		splitShelfPanels(sw,1);
		showNazoView(sw,yOffset);
		
	}
	
	/**
	 * Shelves above splitPosition slide up to -getY()-width. Those from splitPosition down slide
	 * to height*(i+6-splitPosition)+25. Closing reverses both slides back to i*height, using list
	 * position i. Example with split 1 and 100 px shelves: shelf 1 goes to 625 and shelf 2 goes to
	 * 725.
	 */
	private void splitShelfPanels(boolean sw,int splitPosition){
		int i=0;
		for(;i<splitPosition;i++){
			Panel p=panels.get(i);
			p.clearEntityModifiers();
			p.registerEntityModifier(new MoveModifier(PANELMOVEDURATION,0.0f,0.0f, sw?i*p.getHeight():-getY()-p.getWidth(),sw?-getY()-p.getWidth():i*p.getHeight(), EaseSineInOut.getInstance()));
		}
		
		for(;i<panels.size();i++){
			Panel p=panels.get(i);
			p.clearEntityModifiers();
			p.registerEntityModifier(new MoveModifier(PANELMOVEDURATION,0.0f,0.0f, sw?i*p.getHeight():p.getHeight()*(i+6-splitPosition)+MOVEYOFFSET,sw?p.getHeight()*(i+6-splitPosition)+MOVEYOFFSET:i*p.getHeight() , EaseSineInOut.getInstance()));
		}
	}
	
	private void startHigedexViewAnimation(boolean sw){
		if(sw){
			closeStatusBar();
		}else{
			openStatusBar();
		}
		splitShelfPanels(sw,2);
		showHigedexView(sw);
		
	}
	
	private void showNazoView(final boolean sw,float yOffset){
		final float hidden=-140.0f;
		// All shelves are assumed to share shelf 0's height.
		final float shelfHeight=panels.get(0).getHeight();
		if(sw){
			nazoAnwserView=new NazoAnwserView(nazoViewBeingShowed,yOffset,nml);
			// Places the view so that its bottom edge sits at the top of shelf 3. Z index -10 puts
			// it behind the shelves, which are at 10, and the sortChildren call is what makes the
			// new order take effect.
			nazoAnwserView.setPosition(0.0f,-nazoAnwserView.getHeight()+shelfHeight*3);
			nazoAnwserView.setZIndex(-10);
			attachChild(nazoAnwserView);
			sortChildren();
			nazoAnwserView.setSkipListener(new NZMenuHintPopuoScene.HintView.OnSkipButtonListener() {
				
				@Override
				public void onSkip(HintBean info) {
					if(skipbuttonListener!=null){
						skipbuttonListener.onSkip(info);
					}
				}
			});
		}
		final Panel nazoShelf=panels.get(Panel.PanelType.NAZO.getIndex());
		if(nazoAnwserView!=null){
			// Opening slides from 3h-H down to -140, and closing slides the other way. Example:
			// with h=100 and H=1000, opening goes from -700 to -140.
			nazoAnwserView.registerEntityModifier(new MoveModifier(PANELMOVEDURATION,0.0f,0.0f,sw?shelfHeight*3+ -nazoAnwserView.getHeight():hidden,!sw?(shelfHeight*3+ -nazoAnwserView.getHeight()):hidden, 	
					new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							// After opening, switchImage(false) marks the shelf open. After
							// closing, the shelf is marked closed and the view is removed and
							// nulled.
							nazoShelf.switchImage(!sw);
							if(!sw){
								Utils.removeEntity(nazoAnwserView);
								nazoAnwserView=null;
							}
						}
					}
					
					, EaseSineInOut.getInstance()));
		}
			
	}
	
	private void transferHigedexToBigNazo(){
		// Closes the higedex view as the delay starts. Because the delay equals the slide
		// duration, the nazo view opens with number 10 just as that slide ends.
		registerEntityModifier(new SequenceEntityModifier(
				new DelayModifier(PANELMOVEDURATION, new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						startHigedexViewAnimation(false);
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						nazoViewBeingShowed=10;
						// The English and Spanish layouts use a larger offset than the other
						// languages.
						float yOffset=Utils.isLanguegeEnglish()||Utils.isLanguageEs()?1543.0f:1143.0f;
						startNazoViewAnimation(true,yOffset);
						
					}
				})));
	}
	
	private void showHigedexView(final boolean sw){
		final float hidden=-140.0f;
		final float shelfHeight=panels.get(0).getHeight();
		if(sw){
			higedex=new NZHigedexView(0.0f,0.0f);
			// Same layout as the nazo view, except that its bottom edge sits at the top of shelf 2
			// to match the split at position 2.
			higedex.setPosition(0.0f,-higedex.getHeight()+shelfHeight*2);
			higedex.setZIndex(-10);
			attachChild(higedex);
			sortChildren();
			higedex.setHigeViewListener(new HigePopupScene.HigeText.HigeViewListener() { 
				
				@Override
				public void onShowBigNazoClicked() {
					transferHigedexToBigNazo();
				}
			});
		}
		final Panel higeShelf=panels.get(Panel.PanelType.HIGEDEX.getIndex());
		if(higedex!=null){
			higedex.registerEntityModifier(new MoveModifier(PANELMOVEDURATION,0.0f,0.0f,sw?shelfHeight*2+ -higedex.getHeight():hidden,!sw?(shelfHeight*2+ -higedex.getHeight()):hidden, 	
					new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							higeShelf.switchImage(!sw);
							if(!sw){
								// The detach is posted to the update thread rather than done
								// inside the modifier callback, and higedex is nulled only then.
								Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										higedex.detachSelf();
										higedex=null;									}
								});
								
							}
						}
					}
					
					, EaseSineInOut.getInstance()));
		}
			
	}
	
	private void openInformationView(){
		// The base address comes from the nazo.web system property when it is set, otherwise from
		// the built-in default. No format arguments are passed here.
		String url = String.format(System.getProperty("nazo.web", "https://web.app-server.example") + "/top.php");
		Utils.debugLog("url:" +url);
		InformationScene info=new InformationScene(WebViewScene.BACKGROUND_TYPE.NO_BACKGROUND, url);
		Utils.getBaseGameActivity().pushScene(info);
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(),GAUtils.GA_VIEW_INFORMATION);
		// Clears the busy flag that startView set before calling this, but only once the
		// information scene closes.
		info.setDoWhenClose(new Runnable() {
			@Override
			public void run() {
				setStatusOK();;
					
			}
		});
	}
	private void openFriendScene(){
		setStatusBusy();
		// Same base address as the information page, with the invite path inserted by the format
		// arguments.
		InformationScene scene=new InformationScene(WebViewScene.BACKGROUND_TYPE.NO_BACKGROUND, 
				String.format(System.getProperty("nazo.web", "https://web.app-server.example") + "/%s/%s?path=%s", "invite", "s_top.php", "invite"));
		Utils.getBaseGameActivity().pushScene(scene);
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(),GAUtils.GA_VIEW_FRIEND);
		scene.setDoWhenClose(new Runnable() {
			@Override
			public void run() {
				setStatusOK();
			}
		});
	}
	private void openSettingView(){
		setStatusBusy();
		// Relies on the context captured in the constructor being an AndengineViewBaseActivity;
		// any other activity makes the cast throw.
		NZScene s=new SettingScene((AndengineViewBaseActivity)context);
		((AndengineViewBaseActivity)context).pushScene(s);
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(),GAUtils.GA_VIEW_SETTING);
		s.setDoWhenClose(new Runnable() {
			@Override
			public void run() {
				setStatusOK();
			}
		});
	}
	
	private void closePanelAnimation(final Panel panel){
		final float duration=0.4f;
		// Raises the shop shelf to z 11, above the other shelves at 10, while all the shelves
		// move.
		panel.setZIndex(11);
		sortChildren();
		for(Panel p:panels){
			p.clearEntityModifiers();
			// Each shelf slides back from 685 px below its rest position to index times shelf
			// height.
			final float fromY=685.0f+p.getType().getIndex()*p.getHeight();
			final float toY=p.getType().getIndex()*p.getHeight();
			p.registerEntityModifier(	new MoveModifier(duration,0.0f,0.0f,fromY,toY, EaseSineInOut.getInstance()));
		}
		shopview.clearEntityModifiers();

		// The shop view slides up by 685 px over the same 0.4 s. The busy flag is set when this
		// modifier starts, not when the method is called.
		shopview.registerEntityModifier(new MoveModifier(duration,0.0f,0.0f,0.0f,-685.0f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						setStatusBusy();
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// On the update thread, detaches the shop view, clears the busy flag and
						// marks the shelf closed, then drops the reference.
						Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
							
							@Override
							public void run() {
								detachChild(shopview);
								setStatusOK();;
								panel.switchImage(true);
								shopview=null;
							}
						});
					}
				}, EaseSineInOut.getInstance()));
	}
	
	private void startPanelAnimation(final Panel panel){
		// Any shop view left over is detached before a new one replaces it.
		if(shopview!=null){
			detachChild(shopview);
		}
		shopview=new NZShopScrollView(statusbar);
		// The shop view sits at z 1, below the shelves at 10, so the shelves cover it while they
		// slide away.
		shopview.setZIndex(1);
		panel.setZIndex(11);
		attachChild(shopview);
		sortChildren();
		// The shop view drops from y -600 to 0 while every shelf slides 685 px down from its rest
		// position.
		shopview.registerEntityModifier(new MoveModifier(PANELMOVEDURATION,0.0f,0.0f,-600.0f,0.0f, EaseSineInOut.getInstance()));
		for(Panel p:panels){
			p.clearEntityModifiers();
			final float fromY=p.getType().getIndex()*p.getHeight();
			final float toY=685.0f+p.getType().getIndex()*p.getHeight();
			p.registerEntityModifier(	new MoveModifier(PANELMOVEDURATION,0.0f,0.0f,fromY,toY, new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// This listener is attached to every shelf, so the shelf is marked open and
					// the busy flag cleared once for each shelf.
					panel.switchImage(false);
					setStatusOK();
				}
			}, EaseSineInOut.getInstance()));
		}
	}
	
	private void setPanels(){
		// Creates one panel per enum constant, so the list ends up with eight entries, including
		// DUMMY and SHOP_FROM_NAZO.
		for (int i=0;i<Panel.PanelType.values().length;i++) {
			Panel panel =new Panel(Panel.PanelType.values()[i]);
			attachChild(panel);
			panel.setZIndex(10);
			sortChildren();
			panels.add(panel);
			// Left at the bottom edge of the last panel created. SHOP_FROM_NAZO rests at 6 times
			// the shelf height, so the result is 7 shelf heights.
			height=panel.getY()+panel.getHeight();
		}
	}
	
	public float getHeight() {
		return height;
	}
	@Override
	public boolean contains(float pX, float pY) {
		boolean res=false;
		for(Panel p:panels){
			if(p.contains(pX, pY)){
				res=true;
				return res;
			}
		}
		if(
			(shopview!=null&&shopview.contains(pX, pY))||
			(higedex!=null&&higedex.contains(pX, pY))||
			(nazoAnwserView!=null&&nazoAnwserView.contains(pX, pY))
				){
			res=true;
		}
		return res;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// If a shelf takes the touch, the result is that shelf's answer. Otherwise the nazo and
		// higedex views get the touch and their results are ignored. A shop view then decides the
		// result when it holds the point, and the result is true otherwise. With no shop view the
		// result is false.
		boolean res=true;
		if(!responseToPanels(pSceneTouchEvent,pTouchAreaLocalX, pTouchAreaLocalY)){
			responseToNazoAnwserView(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			responseToHigedex(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			if(shopview!=null){
				if(shopview.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					res=shopview.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}else{
					// a touch outside the shop view ends the shop view's touch
					NZTouchEvent event=new NZTouchEvent(pTouchAreaLocalX,pTouchAreaLocalY,1,pSceneTouchEvent.getPointerID(),pSceneTouchEvent.getMotionEvent());
					if(shopview!=null){
						shopview.onAreaTouched(event, pTouchAreaLocalX, pTouchAreaLocalY);	
					}
				}
			}else{
				res=false;
			}
		}
		
		return res;
	}
	
	private boolean responseToNazoAnwserView(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean res=false;
		if(nazoAnwserView!=null&&nazoAnwserView.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			res=nazoAnwserView.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return res;
	}

	private boolean responseToHigedex(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		boolean res=false;
		// Unlike the nazo check, this test uses the local touch coordinates rather than the scene
		// ones.
		if(higedex!=null&&higedex.contains(pTouchAreaLocalX, pTouchAreaLocalY)){
			higedex.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			res=true;
		}
		return res;
	}
	
	private boolean responseToPanels(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		boolean res=false;
		// First pass: the shelf that already took this touch keeps getting events while the point
		// stays in its contains area. Once the point leaves its isInside area, the touched mark is
		// cleared.
		for(Panel p:panels){
			if(p.isTouched()&&p.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
				if(!p.isInside(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
					p.setTouched(false);
					sortChildren();
				}
				// The local y is shifted by the shelf's own y so that the shelf receives
				// coordinates relative to itself.
				res=p.onAreaTouched(pSceneTouchEvent,pTouchAreaLocalX, pTouchAreaLocalY-p.getY());
				return res;
			}
		}
		// Second pass: the first shelf whose contains area holds the point gets the event, and it
		// is marked touched only if the point is also inside it.
		for(Panel p:panels){
			if(p.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
				if(p.isInside(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
					p.setTouched(true);
					sortChildren();
				}
				res=p.onAreaTouched(pSceneTouchEvent,pTouchAreaLocalX, pTouchAreaLocalY-p.getY());
				break;
			}
		}
		return res;
	}
}
