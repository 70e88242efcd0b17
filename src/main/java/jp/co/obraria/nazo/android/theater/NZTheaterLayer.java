/*
 * Builds and drives a 640 by 640 transparent layer that shows one act's animated sprites. The
 * constructor parses the act's scene list; loadChapter and loadPage find the scene holding a page,
 * load its sprite sheets, sprites, spotlight, particles and page actions, attach them, then replay
 * earlier pages so the stage matches the page. The per-page methods look up actions by page
 * number, and the forward, instant and backward ones first switch scenes when the page lies
 * outside the current scene. Touches pause the page and check for item sprites under the finger.
 */
package jp.co.obraria.nazo.android.theater;

import java.util.ArrayList;
import java.util.Map;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.engine.NZPage;
import jp.co.obraria.nazo.android.engine.NZXmlParser;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.objects.event.ExplainConciergeBoard;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.TextBean;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NZTheaterLayer extends Rectangle implements TouchEnable{
	/** 全スプライトを格納するため。ゲーム中全体で一つ */
	private static Map<String, Entity> spriteMap = null;
	/**
	 * Points at the most recently constructed layer, so getInstance returns null until a
	 * constructor has run.
	 */
	private static NZTheaterLayer instance = null;
	private ReaderScene readerScene;
	/**
	 * Stays null if parsing the act XML fails in the constructor, and then loadChapter and
	 * loadPage throw NullPointerException.
	 */
	private ArrayList<NZTheaterScene> sceneArray = null;
	private ArrayList<String> spriteSheetArray = null;
	/**
	 * Null until a scene loads; the forward, instant and backward methods read it without a null
	 * check, so a page must be loaded first.
	 */
	private NZTheaterScene currentScene = null;
	/**
	 * Keys are page numbers as decimal strings, which is why every lookup uses pageNumber+"".
	 */
	private Map<String, NZPage> pageMap = null;
	
	private ExplainConciergeBoard.TheaterToucEventListener theaterTouchEventListener = null;


	boolean flipflop = false;

	int debugTouchCount=0;
	
	/**
	 * When false, onAreaTouched returns false at once; it is set through the TouchEnable methods.
	 */
	boolean enable=true;

	/**
	 * アクト番号を指定してシーンを構築する。
	 * 
	 * @param scene
	 *          リーダーシーン
	 * @param act
	 *          アクト番号
	 */
	public NZTheaterLayer(ReaderScene scene, int act) {
		super(0, 0, 640.0F, 640.0F, Utils.getBaseGameActivity().getVertexBufferObjectManager());					//スクリーンサイズにあう
		readerScene = scene;
		currentScene = null;
		this.act = act;
		this.setColor(Color.TRANSPARENT);
		try {
			// For example act 2 reads "xml/act2.xml"; act is assigned above because
			// loadSpriteSheets reads it later.
			NZXmlParser parser = new NZXmlParser(Utils.getBaseGameActivity(), "xml/act" + act + ".xml");
			sceneArray = parser.parseScenes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = this;
	}

	/**
	 * 第 1 章が指定されたシーンを構築する。
	 * 
	 * @param scene
	 *          リーダーシーン
	 */
	public NZTheaterLayer(ReaderScene scene) {
		this(scene, 1);
	}

	public static NZTheaterLayer getInstance() {
		return instance;
	}

	/**
	 * 指定された chapter を読み込む
	 * @param chapter 章数
	 */
	public void loadChapter(int chapter) {
		// Chapter 11 jumps to the last page of the tenth scene, chapter 0 to the first page of the
		// first scene, and chapter N to the first page of scene index N-1, e.g. chapter 3 loads
		// sceneArray.get(2).getFromPage().
		if(chapter==11){
			loadPage(sceneArray.get(9).getToPage());
		}else if(chapter==0){
			loadPage(sceneArray.get(0).getFromPage());
		}else{
			loadPage(sceneArray.get(chapter-1).getFromPage());
		}
	}
	
	private void debugFunction(){
	}
	
	/**
	 * ページ番号を指定して劇場をセットする。<br>
	 * 劇場シーンを読み込む（必要があれば）。<br>
	 * シーンを構築する（必要があれば）。
	 * @param page
	 *          ページ番号 (1 からかぞえる)
	 */
	public void loadPage(int page) {
		Utils.debugLog("theater load page");
		
		NZTheaterScene sceneToLoad = null;
		// The first scene whose range holds the page wins; if none does, nothing loads and the
		// stage stays as it is.
		for (NZTheaterScene scene : sceneArray) {  // 読み込み対象のシーンを調べる
			if (scene.containsPage(page)) {
				sceneToLoad = scene;
				break;
			} 
		}
		Utils.debugLog("spot load scene");
		if (sceneToLoad!=null) {
			// loadScene does not detach the previous scene's sprites; callers that switch scenes
			// run cleanTheater first, except runForwardActionForPage in chapter 11.
			if (loadScene(sceneToLoad)) {
				/* page の直前まで，すべてのアクションを実行する */
				for (int i = sceneToLoad.getFromPage(); i < page; ++i) {
					runForwardActionForPage(i);
					skipActionsForPage(i);
				}
			}
		}
	}
	

	/**
	 * 指定されたシーンを読み，劇場を初期化します．
	 * @param scene
	 * @return
	 * 	成功すれば true，失敗すれば false
	 */
	private boolean loadScene(NZTheaterScene scene) {
		// Stays false if any step throws; currentScene is set only after the sprites are attached,
		// so an earlier failure leaves it on the previous scene.
		boolean success = false;
		Utils.debugLog("load scene: " + scene.getXmlFileName());
		Utils.debugLog("particle load scene");
		try {		
			NZXmlParser parser = new NZXmlParser(Utils.getBaseGameActivity(), "xml/" + scene.getXmlFileName());
			// Replaces spriteSheetArray before loading, so cleanTheater later unloads exactly
			// these sheets.
			spriteSheetArray = parser.parseSpriteSheets();
			loadSpriteSheets(spriteSheetArray);
			spriteMap = parser.parseSprites();
			
			NZSpotLight spotlight = parser.parseSpotLight();
			if(spotlight !=  null){
				spriteMap.put("spotlight", spotlight);
				Utils.debugLog("spot spotlight is not  null");
			}else{
				Utils.debugLog("spotlight is null");
				Utils.debugLog("spot spotlight is null");
			}
			
			/*****パーティクルスプライト追加*****/
			Map<String,Entity> particleMap = parser.parseParticles();
			Utils.debugLog("particle : "+particleMap);
			// putAll overwrites, so a particle whose key matches a sprite or "spotlight" replaces
			// that entry.
			spriteMap.putAll(particleMap);
			/***********************************/

			deploySprites(spriteMap);
			currentScene = scene;
			pageMap = parser.parsePages();
			success = true;
		} catch(Utils.ResourceNotFoundException e){
			Utils.debugLog("download フォルダ削除されました！　"+e.getMessage());
			e.deleteErrorFolder();
		}catch (Exception e) {
			Utils.debugLog("download エラーが発生しました！　"+e.getMessage());
			e.printStackTrace();
		}
		
		return success;
	}

	/**
	 * spritesheets にある全スプライトシートを読み込む
	 * @param spritesheets
	 * @throws Utils.ResourceNotFoundException 
	 */
	private void loadSpriteSheets(ArrayList<String> spritesheets) throws Utils.ResourceNotFoundException {
		for (String fileName : spritesheets) {  // すべてのスプライトシートを読み込む
			Utils.debugLog("download ready "+fileName);
			try{
				
				// For act 4, "act4_es" is loaded again alongside every listed sheet, once per
				// entry.
				if(act==4){
					SpriteSheetLoader.loadSpriteSheet(act, fileName);
					SpriteSheetLoader.loadSpriteSheet(act, "act4_es");
				}else{
					SpriteSheetLoader.loadSpriteSheet(act, fileName);
				}
			}catch(Utils.ResourceNotFoundException e){
				throw e;
			}catch (Exception e) {
				e.printStackTrace();
				readerScene.finishAllEvents();
				readerScene.switchToHomeScene();
				Utils.debugLog("download ready to load "+fileName+" , error : "+e);
				throw new Utils.ResourceNotFoundException(fileName);
			}
		}
	}

	/**
	 * spritesheets にあるすべてのスプライトシートを開放する
	 * @param spritesheets
	 */
	private void unloadSpriteSheets(ArrayList<String> spritesheets) {
		// Null before any scene has loaded, so cleanTheater can run then.
		if(spritesheets == null){
			Utils.debugLog("theater spritesheet is null");
			return;
		}
		for (String fileName : spritesheets) {
			Utils.debugLog("theater unload sprite sheet : "+fileName);
			SpriteSheetLoader.unloadSpriteSheet(fileName);
		}
	}

	/**
	 * パラメータ sprites にあるすべてのスプライトを this に追加し，z オーダーで sort する．
	 * @param sprites スプライトが格納されたマップ
	 */
	private void deploySprites(Map<String,Entity> sprites) {
		for (String key : sprites.keySet()) {
			Entity e = sprites.get(key);
			// Entities tagged 999 stay in the map, reachable through getSpriteMap and spriteTouch,
			// but are not shown on this layer.
			if (e.getTag() != 999) {
				this.attachChild(e);
			}
		}
		this.sortChildren();  // 子供を z-index で sort しなおす必要がある
	}
	
	/**
	 * テクスチャとスプライトを削除する
	 */
	public void cleanTheater() {
		// Children are detached first, then every mapped entity, including never-attached tag 999
		// ones, is removed and the map emptied, and only then are textures unloaded.
		this.removeAllSprites();
		this.clearSpriteMap();
		
		unloadSpriteSheets(spriteSheetArray);
	}

	/**
	 * 子供を全員吹き飛ばす
	 */
	private void removeAllSprites() {
		
		Utils.debugLog("theater remove all childeren");
		for (int i = 0; i < this.getChildCount(); ++i) {
			IEntity e = this.getChildByIndex(i);
			Utils.removeEntity(e);
		}
	}

	/**
	 * spriteMap をクリアーします．
	 */
	private void clearSpriteMap() {
		if(spriteMap != null){
			for (String key : spriteMap.keySet()) {
				Entity se = spriteMap.get(key);
				Utils.removeEntity(se);
			}
			spriteMap.clear();
		}
	}

	/**
	 * スプライトマップを返す
	 * @return
	 */
	public static Map<String,Entity> getSpriteMap() {
		return spriteMap;
	}

	/**
	 * 指定された pageNumber のすべての遷移アクションを実行する．
	 * @param pageNumber
	 */
	public void runForwardActionForPage(int pageNumber) {
		// For a page in another scene the theater reloads (without cleaning in chapter 11), and
		// the page's own forward actions still run below.
		if(!currentScene.containsPage(pageNumber)) {
			TextBean currentTextInfo = readerScene.getReader().getCurrentTextInfo();
			if(currentTextInfo.getChapter() != 11){				
				cleanTheater();
			}
			loadPage(pageNumber);
		}
		NZPage page = pageMap.get(pageNumber+"");
		if (page!=null) {
			page.runForwardAction();
		}
	}
	
	/**
	 * 指定された pageNumber のすべての遷移アクションを即時に実行する．
	 * @param pageNumber
	 */
	public void runForwardInstantActionForPage(int pageNumber) {
		// Unlike the forward method, after switching scenes this does not run the page's actions;
		// loadPage replays only earlier pages.
		if(!currentScene.containsPage(pageNumber)) {
			cleanTheater();
			loadPage(pageNumber);
		} else {
			NZPage page = pageMap.get(pageNumber+"");
			if (page!=null) {
				page.runForwardInstantAction();
			}
		}
	}

	/**
	 * 指定された pageNumber のすべての遷移アクションを逆方向に実行する．
	 * @param pageNumber
	 */
	public void runBackwardActionForPage(int pageNumber) {
		// After switching scenes the backward actions of this page are not run; loadPage replays
		// only earlier pages.
		if(!currentScene.containsPage(pageNumber)) {
			cleanTheater();
			loadPage(pageNumber);
		}  else {
			NZPage page = pageMap.get(pageNumber+"");
			if (page!=null) {
				page.runBackwardAction();
			}
		}
	}

	/**
	 * 指定された pageNumber のすべての loop アクションを実行する．
	 * @param pageNumber
	 */
	public void runLoopActionForPage(int pageNumber) {
		// No scene check here or in skip, pause and resume: an unknown page is ignored, but
		// pageMap must already be set.
		NZPage page = pageMap.get(pageNumber+"");
		if (page!=null) {
			page.runLoopActions();
		}
	}

	/**
	 * 実行しているアクションをスキップする
	 * @param pageNumber
	 */
	public void skipActionsForPage(int pageNumber) {
		NZPage page = pageMap.get(pageNumber+"");
		if (page!=null) {
			page.skipRunningAction();
		}
	}

	/**
	 * 実行しているアクションをポーズする
	 * @param pageNumber
	 */
	public void pauseActionsForPage(int pageNumber) {
		NZPage page = pageMap.get(pageNumber+"");
		if (page!=null) {
			page.pauseRunningAction();
		}
	}
	
	/**
	 * ポーズを解除する
	 * @param pageNumber
	 */
	public void resumeActionsForPage(int pageNumber) {
		NZPage page = pageMap.get(pageNumber+"");
		if (page!=null) {
			page.resumeAction();
		}
	}
	
	/*スポットタップ*/
	public boolean spriteTouch(float pTouchAreaLocalX , float pTouchAreaLocalY){
		//タッチしてるか判定	
		boolean isTouch =false;
		
		// Only enabled NZActionSprite items count; the first hit in the map's iteration order wins
		// and its key goes to setItemGetLayer.
		for(String key : spriteMap.keySet()){
			
			Entity entity  = spriteMap.get(key);
			if(!(entity instanceof NZActionSprite)){
				continue;
			}
		
			NZActionSprite s = ((NZActionSprite)entity);
			boolean contain = s.contains(pTouchAreaLocalX , pTouchAreaLocalY);
			boolean enable  = s.isEnabled();
			
			if(contain && enable && s.isItem()){
				isTouch =true;
				// parseInt throws NumberFormatException if the item key is not a decimal integer.
				readerScene.setItemGetLayer(pTouchAreaLocalX, pTouchAreaLocalY ,Integer.parseInt(s.getItemKey())); //extra data "key"
				Utils.debugLog(s.getFileName()+" contains touch itemKey: "+s.getItemKey());
				break;
			}
		}
		return isTouch;
	}
	
	public void setTheaterToucEventListener(ExplainConciergeBoard.TheaterToucEventListener listener){
		theaterTouchEventListener = listener;
	}
	
	//正解
	public void tutorialCorrect() {
		// setTheaterToucEventListener must be called before any of these three methods, or they
		// throw NullPointerException.
		theaterTouchEventListener.rightTapHandle();
	}
	//不正解
	public void tutorialWrong() {
		theaterTouchEventListener.wrongTapHandle();
	}
	
	//キャンセルタップ
	public void tutorialCancel() {
		theaterTouchEventListener.cancelTapHandle();
	}
	
	private int act;
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent , float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		debugFunction();
		if(enable){
			// Only the first pointer is handled; other pointers get false without reaching super.
			if(0 == pSceneTouchEvent.getPointerID()){
				TextBean currentTextInfo = readerScene.getReader().getCurrentTextInfo();
				// Reacts on release only, outside chapters 0 and 11, and not on a chapter's last
				// page except in chapter 10.
				if (pSceneTouchEvent.isActionUp() && (currentTextInfo.getChapter() != 0) && (currentTextInfo.getChapter() != 11) && (!readerScene.getReader().isChapterLastPage() || currentTextInfo.getChapter() == 10)) {
					if (StatusManager.getInstance().getEventManager().isEvent20Entered()) {
						pauseActionsForPage(readerScene.getReader().getCurrentTextInfo().getPage());
							
							flipflop = !flipflop;
							Utils.debugLog("layer showed count : "+debugTouchCount++);
							float x = pTouchAreaLocalX;
							float y = pTouchAreaLocalY;	
							
							//アイテムゲット判定
							if(!spriteTouch(pTouchAreaLocalX, pTouchAreaLocalY)){
								readerScene.setItemGetLayer(x,y ,-1); //key
							}
						
					}
				}
				// Returned for pointer 0 whether or not the conditions above matched.
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return false;
	}
	
	@Override
	public void setEnable(boolean sw) {
		enable = sw;
	}

	@Override
	public boolean getEnable() {
		return enable;
	}
}
