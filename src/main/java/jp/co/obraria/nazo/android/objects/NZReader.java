/*
 * Shows one act of story text as a paged book inside an AndEngine entity and tracks how far the
 * player has read. On construction, initialize loads the fonts, creates a swipe detector on the UI
 * thread, adds the background sprite, reads the act's rows from the local database into
 * textBeanArray, positions currentIndex, builds three text slots (previous, current, next) in
 * textArray, and draws a chapter label with a page indicator. Swipes and the public turn methods
 * all go through flipPageWithDirection. It rotates the slots with a fade-and-slide, moves
 * currentIndex, and refreshes the indicator through reflectToReadingStatus. For GENERAL and FINISH
 * readers it also writes the position and the released act and chapter into StatusManager's
 * progress manager. A static flag set by reloadFont makes the next draw rebuild the fonts, the
 * label and the slots.
 */
package jp.co.obraria.nazo.android.objects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Map;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.LoadingScene;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.objects.concierge.ConciergeBoardContext;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.TextBean;
import jp.co.obraria.nazo.android.util.webapi.NZAddGloveAPI;
import jp.co.obraria.nazo.android.util.webapi.NZAddTicketAPI;
import jp.co.obraria.nazo.android.util.webapi.NZGetDownloadUrlAPI;
import jp.co.obraria.nazo.android.util.webapi.NZGetUserInfoAPI;
import jp.co.obraria.nazo.android.util.webapi.NZRegisterUserAPI;
import jp.co.obraria.nazo.android.util.webapi.NZUpdateLoginAPI;
import jp.co.obraria.nazo.android.util.webapi.NZUpdateUserInfoAPI;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class NZReader extends Entity implements ITouchArea, TouchEnable{
	
	/**
	 * Static, so a single reloadFont call flags every reader; onManagedDraw checks it, and the
	 * first reader that draws afterwards rebuilds and clears it.
	 */
	private static boolean loagFontTrigger = false;
	static final float screenwidth = 640;
	/**
	 * rdx, rdy, rdwidth and rdheight give the position and size of the text box; every NZText slot
	 * is built with them.
	 */
	static final float rdwidth = 530;
	static final float rdheight = 280;
	static final float rdx = 45;
	static final float rdy = 48;
	static final Color fontcolor = Color.BLACK;

	/**
	 * Background sprite; its bounds supply getWidth, getHeight and the touch hit test in contains.
	 */
	ButtonSprite book_back = null;
	
	Context context = null;
	
	/**
	 * Every row of the loaded act, merged with event info, in the order DBAdapter returns them;
	 * currentIndex and every slot index point into this list.
	 */
	ArrayList<TextBean> textBeanArray = new ArrayList<TextBean>();
	
	/**
	 * Stays null until the runnable posted by setGestureDetector has run on the UI thread;
	 * onAreaTouched ignores touches while it is null.
	 */
	SurfaceGestureDetector gestureDetector = null;
	
	NZText bookText = null;
	/**
	 * Starts as a listener with empty callbacks, so flips can call it without a null check until
	 * setOnFlickListener replaces it.
	 */
	OnFlickListener flickListner = new OnFlickListener();
	
	StatusManager SM = StatusManager.getInstance();
	
	boolean touchEnable = true;
	ConciergeBoardContext.StoryStatus readingStatus = null;
	Text chapterText = null;
	ReaderType type = ReaderType.GENERAL;
	StartType startType = StartType.RESTART;
	
	/**
	 * After setup it holds exactly three slots: index 0 is the previous page, 1 the current page
	 * and 2 the next page. A direction of -1, 0 or 1 maps to a slot as direction + 1.
	 */
	ArrayList<NZText> textArray = new ArrayList<NZText>();
	Font mFont = null;
	Font statusfont = null;
	
	int skipChapter = 0;
	/**
	 * Stays -1 unless a constructor that takes an act stores it; getChapterTextForChapter and
	 * reflectToReadingStatus compare it against 10 and 12.
	 */
	int readerAct = -1;
	
	public static enum ReaderType
	{
		GENERAL,MASTERINTRODUCE, TUTORIAL, FINISH;
	}
	
	public static enum StartType
	{
		CONTINUE, RESTART, SKIP;
	}
	
	int currentIndex = 0;
	
	
	/**
	 * Passes act -1, so setText and setCurrentIndex take the act from the saved progress info.
	 */
	public NZReader(final float pX, final float pY) {
		super(pX, pY);
		context = Utils.getBaseGameActivity();
		initialize(-1);
	}
	
	/*
	 * テキストを指定のActの本文を読む
	 */
	public NZReader(final float pX, final float pY, final int act) {
		super(pX, pY);
		context = Utils.getBaseGameActivity();
		initialize(act);
	}
	/*
	 * テキストを指定のActからスキップする
	 */
	public NZReader(final float pX, final float pY, final int act, final int chapter, ReaderDomesticListener listener) {
		this(pX, pY, act, chapter, StartType.SKIP, listener);
	}
	
	public NZReader(final float pX, final float pY, final int act, final StartType startType, ReaderDomesticListener listener) {
		this(pX, pY, act, 0, startType, listener);
	}
	
	/**
	 * The fields are assigned before initialize because setCurrentIndex reads startType,
	 * skipChapter and domesticListener while the reader is being built.
	 */
	public NZReader(final float pX, final float pY, final int act, final int chapter, final StartType startType, ReaderDomesticListener listener) 
	{
		super(pX, pY);
		this.skipChapter = chapter;
		this.startType = startType;
		this.domesticListener = listener;
		context = Utils.getBaseGameActivity();
		readerAct = act;
		initialize(act);
	}
	
	public NZReader() {
		this(0, 0);
	}
	
	public NZReader(final float pX, final float pY, final ReaderType type) {
		// TUTORIAL readers load act 0; every other type loads act 1.
		this(pX, pY, type, type == ReaderType.TUTORIAL ? 0 : 1);
	}
	
	public NZReader(final float pX, final float pY, final ReaderType type, final int act) {
		super(pX, pY);
		// type must be set before initialize, because setText and setCurrentIndex branch on it.
		this.type = type;
		readerAct = act;
		context = Utils.getBaseGameActivity();
		initialize(act);
	}
	
	/**
	 * Leaves readerAct at -1 and sets no listener.
	 */
	public NZReader(final float pX, final float pY, final int act, final StartType startType) {
		super(pX, pY);
		this.startType = startType;
		context = Utils.getBaseGameActivity();
		initialize(act);
	}
	
	@Override
	public void onDetached() {
		// Drops every reference and unloads both fonts, so the reader cannot be reused after it is
		// detached.
		book_back = null;
		context = null;
		if(textArray != null) textArray.clear();
		textArray = null;
		if(textBeanArray != null) textBeanArray.clear();
		textBeanArray = null;
		gestureDetector = null;
		bookText = null;
		flickListner = null;
		SM = null;
		readingStatus = null;
		chapterText = null;
		if(mFont != null) mFont.unload();
		mFont = null;
		if(statusfont != null) statusfont.unload();
		statusfont = null;
		super.onDetached();
	}
	
	public static void reloadFont()
	{
		loagFontTrigger = true;
	}
	
	/**
	 * The order matters. loadFont must run before setUpTextArray and setReadingStatus, which use
	 * mFont and statusfont. setText must fill textBeanArray before setCurrentIndex searches it.
	 * setBookBack resets currentIndex to 0 before the search.
	 */
	private void initialize(final int act) 
	{
		/*テキスト読み込んで配列に*/
		loadFont();

		setGestureDetector();
		
		setBookBack();
		
		setText(act);
		
		if(type == ReaderType.GENERAL || type == ReaderType.FINISH)
		{
			// With RESTART this asks for chapter 0 with page -1, meaning any page, so it lands on
			// the first row of chapter 0. With any other start type it passes chapter -1 and page
			// 0, which makes setCurrentIndex read the saved chapter and page.
			setCurrentIndex( act, startType == StartType.RESTART ? 0 : -1, startType == StartType.RESTART ? -1 : 0);
		}
		else{
			// For the other types the act number travels in the chapter argument under act 0. In a
			// MASTERINTRODUCE reader it therefore selects a chapter inside act 0, and for TUTORIAL
			// it is overridden by chapter 0.
			setCurrentIndex(0, act, 0);
		}
		
		setUpTextArray();
		
		setReadingStatus();
	}
	
	Texture texture = null;
	
	/**
	 * Unloads the previous atlas and font, then loads a fresh 2048x1024 atlas and a font sized by
	 * getFontSize in fontcolor. It is called again whenever the language or the font trigger
	 * changes.
	 */
	private void loadFont()
	{
		
		if(texture != null)
		{
			Utils.getBaseGameActivity().getTextureManager().unloadTexture(texture);
			texture = null;
		}
		if(mFont != null)
		{
			mFont.unload();
			mFont = null;
		}
		System.gc();	
		
		texture = new BitmapTextureAtlas(Utils.getBaseGameActivity().getTextureManager(), 2048, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Utils.getBaseGameActivity().getTextureManager().loadTexture(texture);
		
		mFont = new Font(Utils.getBaseGameActivity().getFontManager(), texture, Typeface.DEFAULT, getFontSize(),
				true, fontcolor);
		mFont.load();
		
		setStatusFont();
	}
	
	/**
	 * Builds the page indicator and the chapter label from the current row and the row after it.
	 * If the current row is the last of its chapter, both already describe the next chapter.
	 * Example: chapter 3 has 5 rows and the current row has number 2 with chapter 3 following, so
	 * length is 5 and column is 3. On chapter 3's last row with chapter 4 next, length becomes
	 * chapter 4's page count and column becomes that row's number.
	 */
	private void setReadingStatus(){
		
		TextBean tb = textBeanArray.get(currentIndex);
		int chapter = tb.getChapter();
		TextBean nextPage = textBeanArray.get(currentIndexDiff(1));

		int length = 0;
		if(chapter == 10){
			length = getPageCount(chapter) + 1;
		}
		else if(chapter !=  nextPage.getChapter())
		{
			length = getPageCount(nextPage.getChapter());
			if(nextPage.getChapter() == 10)
			{
				length += 1;
			}
		}
		else
		{
			// Chapter 0 shows one page fewer than it has rows; chapter 10 (above) shows one page
			// more.
			length =
					(chapter == 0 ? getPageCount(chapter) - 1 : getPageCount(chapter));
		}
		int column = 0;
		if(chapter ==  nextPage.getChapter() || nextPage.getChapter() == 11)
		{
			column = (chapter == 0 || chapter == 11 ? tb.getNumber() : tb.getNumber() + 1);
		}
		else
		{
			column = nextPage.getNumber();
		}
		
		// The old indicator and label are removed before they are rebuilt, so repeated calls from
		// onManagedDraw and remakeReaderText do not stack copies.
		if(readingStatus != null) Utils.removeEntity(readingStatus);
		// Moved 15 px to the right when the language is English or Spanish.
		readingStatus = new ConciergeBoardContext.StoryStatus(140 + (Utils.isLanguegeEnglish() || Utils.isLanguageEs() ? 15f : 0), 310,
				length, column,12);
	
		if(chapterText != null) Utils.removeEntity(chapterText);
		chapterText = Utils.makeStandardText("TemporaryText", 45, 300,
				300, 50, statusfont);
		if(chapter == 10)
		{
			chapterText.setText(getChapterTextForChapter(chapter));
		}
		else if(nextPage.getChapter() != chapter)
		{
			chapterText.setText(getChapterTextForChapter(nextPage.getChapter()));
		}
		else
		{
			chapterText.setText(getChapterTextForChapter(chapter));
		
		}
		
		attachChild(readingStatus);
		attachChild(chapterText);
		
	}
	
	private void setStatusFont(){
		
		if(statusfont != null) statusfont.unload();
		// Builds a separate 20 px font on its own 300x50 texture for the chapter label, in a brown
		// ARGB colour.
		statusfont = FontFactory.create(
				Utils.getBaseGameActivity().getEngine().getFontManager(), 
				Utils.getBaseGameActivity().getEngine().getTextureManager(), 
				300, 50, TextureOptions.BILINEAR_PREMULTIPLYALPHA, 
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL),
				20, true, new Color(55f/255f, 29f/255f, 0f/255f).getARGBPackedInt());
		statusfont.load();
	}
	
	/**
	 * Precondition: setReadingStatus has already run; otherwise readingStatus and chapterText are
	 * null.
	 */
	public void setProgressVisibility(final boolean visible)
	{
		readingStatus.setVisible(visible);
		chapterText.setVisible(visible);
	}
	
	private String getChapterTextForChapter(int chapter)
	{
		Utils.debugLog("getChapterTextForChapter : " + readerAct);
		// FINISH readers and act 10 always read "Closing" and tutorials "Tutorial". Otherwise
		// chapter 0 is "Opening", chapter 11 is "Closing", and any other chapter is formatted into
		// the localized reader_current_chapter string.
		return type == ReaderType.FINISH || readerAct == 10 ? "Closing" :
				type == ReaderType.TUTORIAL ? "Tutorial" :
					chapter == 0 ? "Opening" : chapter == 11 ? "Closing" : String.format(Utils.getRString("reader_current_chapter"), (chapter));
	}
	
	/**
	 * Counts the rows of one chapter and stops at the first row of a higher chapter, so the rows
	 * are expected in ascending chapter order. Example: the chapters [0,0,1,1,1,2] give count(1) =
	 * 3.
	 */
	private int getPageCount(int chapter){
		int count = 0;
		for (int i = 0; i < textBeanArray.size(); i++) {
			TextBean tb = textBeanArray.get(i);
			if(tb.getChapter() == chapter) count++;
			if(tb.getChapter() > chapter){
				break;
			}
		}
		return count;
	}
	
	public boolean isTutorialLastPage(){
		// Also true on the final row of the array, where no next row exists.
		if(currentIndex + 1 >= textBeanArray.size()) return true;
		return (getCurrentTextInfo().getChapter() != textBeanArray.get(currentIndex + 1).getChapter());
	}
	
	public TextBean getCurrentTextInfo(){
		return textBeanArray.get(currentIndex);
	}
	
	public boolean isChapterLastPage(){
		// Unlike isTutorialLastPage, this guards against currentIndex already being past the end.
		if(currentIndex >= textBeanArray.size()) return true;
		boolean ret = true;
		if(currentIndex + 1 < textBeanArray.size()){
			int currentCh = textBeanArray.get(currentIndex).getChapter();
			int nextCh = textBeanArray.get(currentIndex + 1).getChapter();
			ret = currentCh != nextCh;
		}
		return ret;
	}
	
	/**
	 * Flips forward, then 0.6 s later calls itself again while the current row's chapter is below
	 * 11.
	 */
	public void autoPlay(){
		flipPageWithDirection(1);
		registerEntityModifier(new DelayModifier(0.6f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				if(getCurrentTextInfo().getChapter() < 11)
					autoPlay();
			}
		}));
	}
	
	private void setText(int act){
		
		// -1 means the act saved in the progress info; a MASTERINTRODUCE reader always loads act
		// 0.
		if(act == -1) act = SM.getProgressManager().getProgressInfo().getCurrentAct();
		if(type == ReaderType.MASTERINTRODUCE){
			act = 0;
		}
	
		loadTextAct(act);
		
	}
	
	
	/**
	 * Finds the first row matching the act, the chapter and the page, where page -1 accepts any
	 * page. Act -1, chapter -1 and page 0 each fall back to the saved progress. The reader type or
	 * a SKIP start overrides the chapter and page first. GENERAL readers then notify the listener
	 * and persist the found position.
	 */
	private void setCurrentIndex(final int act, int chapter, int page) 
	{
		
		int currentAct = act;
		if(act == -1)
			currentAct = SM.getProgressManager().getProgressInfo().getCurrentAct();
		
		Utils.debugLog("skip setCurrent Chapter act : " + act + " chapter : " + chapter + " skip chapter : " + skipChapter + 
					" type : " + type);
		
		int currentChapter = chapter;
		int currentPage = page;
		
		if(type == ReaderType.MASTERINTRODUCE){
			currentAct = 0;
			currentPage = -1;
		}
		
		else if(type == ReaderType.TUTORIAL){
			currentChapter = 0;
			currentPage = 1;
		}
		else if(type == ReaderType.FINISH)
		{
			currentChapter = 0;
			currentPage = 1;
		}
		else if(startType == StartType.SKIP)
		{
			currentChapter = skipChapter;
		
			currentPage = -1;
		}
		else{
			
			if(chapter == -1)
			{
				// Precondition: getActDetailProgress has an entry for currentAct; otherwise get
				// throws.
				currentChapter = SM.getProgressManager().getActDetailProgress().get(currentAct).getCurrentChapter();
			}
			else
			{
				currentChapter = chapter;
			}
			if(page == 0){
				currentPage = SM.getProgressManager().getActDetailProgress().get(currentAct).getCurrentPage();
			}
			else
			{
				currentPage = page;
			}
		}
		
		// stays one past the last page when no page matches
		int count = textBeanArray.size();
		TextBean tb = null;
		
		for (int i = 0; i < textBeanArray.size(); i++) {
			tb = textBeanArray.get(i);
			
			if(tb.getAct() == currentAct && tb.getChapter() == currentChapter &&
					(tb.getPage() == currentPage || currentPage == -1)
					){
				
				count = i;
				break;
			}
			tb = null;
		}
		
		// tb is cleared on every non-matching pass, so it stays non-null only after a match; with
		// no match the reader opens at row 0.
		currentIndex = (tb == null ? 0 : count);
		
		// When the caller asks for the start of an ordinary chapter (not 0 or 11), the index steps
		// back one row. Because setReadingStatus labels a chapter's last row with the next
		// chapter, this row already shows the requested chapter at page 1. Example: chapter 3
		// starts at index 20, so currentIndex becomes 19. Precondition: the matched row is not
		// index 0, since get(-1) would throw.
		if(
			(page == -1 && !(chapter == 0 || chapter == 11)) 
					|| (startType == StartType.SKIP && !(skipChapter == 0 || skipChapter == 11))
			){
			tb = textBeanArray.get(count - 1);
			currentIndex = count -1 ; 
		}
		if(tb == null) tb = textBeanArray.get(currentIndex);
		
		// Only GENERAL readers persist the start position and call onLoadedText here.
		if(type == ReaderType.GENERAL)
		{
			if(domesticListener != null) domesticListener.onLoadedText(textBeanArray.get(currentIndex));
			setCurrentState(tb.getAct(), tb.getChapter(), tb.getPage());
		}
	}
	
	
	
	/**
	 * Saves act, chapter and page as the current position and raises the released act and chapter,
	 * unless act is 10. It reads isChapterLastPage, so currentIndex must already point at the row
	 * being saved; both callers set it first.
	 */
	private void setCurrentState(int act, int chapter, int page){
		if(act == 10) return;
		
		StatusManager SM = StatusManager.getInstance();
		SM.getProgressManager().getProgressInfo().setCurrentAct(act);
		SM.getProgressManager().getActDetailProgress().get(act).setCurrentChapter(chapter);
		SM.getProgressManager().getActDetailProgress().get(act).setCurrentPage(page);
		
		int currentReleasedAct = SM.getProgressManager().getProgressInfo().getReleasedAct();
		int currentReleasedChapter = SM.getProgressManager().getProgressInfo().getReleasedChapter();
		// Reaching a higher act resets the released chapter to 0. Within the same act, the
		// released chapter only grows.
		if(act >= currentReleasedAct)
		{
				SM.getProgressManager().getProgressInfo().setReleasedAct(act);
			if(act > currentReleasedAct)
			{
				SM.getProgressManager().getProgressInfo().setReleasedChapter(0);
				SM.getProgressManager().getActDetailProgress().get(act).setReleasedChapter(0);
				
				currentReleasedChapter = 0;
			}
			if(act == currentReleasedAct)
			{
				if(chapter >= currentReleasedChapter)
				{
					SM.getProgressManager().getProgressInfo().setReleasedChapter(chapter);	
					SM.getProgressManager().getActDetailProgress().get(act).setReleasedChapter(chapter);
				}
			}
			
		}
		// Example: released chapter 4, and a save in the same act lands on chapter 5's last row.
		// The progress info's flag becomes true, because 5 + 1 > 4. The act's own flag is set true
		// and then false again by the check below, because 5 > 4, as the local copy still holds 4.
		if(isChapterLastPage())
		{
			SM.getProgressManager().getActDetailProgress().get(act).setCurrentChapter(chapter);
			SM.getProgressManager().getActDetailProgress().get(act).setFrontChapterFlag(true);
			if(chapter + 1 > currentReleasedChapter)
			{
				SM.getProgressManager().getProgressInfo().setFrontChapterFlagReleased(true);
				SM.getProgressManager().getActDetailProgress().get(act).setFrontChapterFlagReleased(true);
			}
		}
		else{
			SM.getProgressManager().getActDetailProgress().get(act).setFrontChapterFlag(false);
		}
		if(chapter > currentReleasedChapter)
			SM.getProgressManager().getActDetailProgress().get(act).setFrontChapterFlagReleased(false);
	}
	
	/**
	 * Both callbacks are empty by default, so a subclass overrides only the ones it needs.
	 */
	public static class OnFlickListener {
		public void onStartFlick(TextBean currentPage, TextBean destinationPage, boolean willMove){}
		public void onFinishedFlick(TextBean displayedPage){}
	}
	
	public void setOnFlickListener(OnFlickListener listener){
		flickListner = listener;
	}
	
	public void setGestureDetectorEnabled(boolean flag){
		// Precondition: the UI-thread runnable from setGestureDetector has already created the
		// detector.
		gestureDetector.setEnabled(flag);
	}

	private void setGestureDetector() {
		
		((AndengineViewBaseActivity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Built inside runOnUiThread, so it exists only after that runnable runs, not when
				// the constructor returns.
				gestureDetector = new ReaderGestureDetector(context, NZReader.this);
				gestureDetector.setEnabled(true);
			}
		});
		
	}
	
	private class ReaderGestureDetector extends SurfaceGestureDetectorAdapter {
		
		NZReader reader = null;
		
		public ReaderGestureDetector(final Context pContext, NZReader reader) {
			
			super(pContext);
			this.reader = reader;
		}
		
		@Override
		protected boolean onDoubleTap() {
			Utils.debugLog("ダブルタップ");
			
			return true;
		}
		
		/**
		 * Advances one page. On a chapter's last row, when the act is 0 or the chapter is below
		 * 10: TUTORIAL and FINISH readers flip with direction 0, which redraws the current page
		 * (and can trigger tutorial registration). MASTERINTRODUCE reports a flick that does not
		 * move. GENERAL does nothing.
		 */
		@Override
		protected boolean onSwipeLeft() {
			
			if(currentIndex < textBeanArray.size())
			{
				boolean last = isChapterLastPage();
	        	int chap = reader.getCurrentTextInfo().getChapter(); 
		        int act = reader.getCurrentTextInfo().getAct();
				if(last && (act == 0 || chap < 10)){
					if(type != ReaderType.GENERAL && type != ReaderType.MASTERINTRODUCE)
					{
						reader.flipPageWithDirection(0);
					}
					else if(type == ReaderType.MASTERINTRODUCE)
					{
						flickListner.onStartFlick(textBeanArray.get(currentIndex), textBeanArray.get(currentIndex), false);
					}
					
						
				}
	        	else{
	        		reader.flipPageWithDirection(1);
	        	}
			}

            return true;
        
		}

		@Override
		protected boolean onSwipeRight() {
			
			if(currentIndex > 0)
			{
				if(type == ReaderType.MASTERINTRODUCE && textBeanArray.get(currentIndex).getNumber() == 1)
				{
					flickListner.onStartFlick(textBeanArray.get(currentIndex), textBeanArray.get(currentIndex), false);
				}
				else
					reader.flipPageWithDirection(-1);
			}
			
			return true;
		}
	
	}
	
	/**
	 * Clamps to the range 0 to size-1. Example: with 10 rows, index 9 plus 1 gives 9, and index 0
	 * minus 1 gives 0. At either end, neighbouring slots therefore repeat the current page.
	 */
	private int currentIndexDiff(int diff){
		int result = currentIndex + diff;
		if(result < 0) result = 0;
		else if(result >= textBeanArray.size() - 1) result = textBeanArray.size() - 1;
		return result;
	}

	
	
	/**
	 * Replaces textBeanArray with the act's text rows, merges in every event row through
	 * addEventInfo, then closes both cursors and the adapter.
	 */
	private void loadTextAct(int act){
	
		DBAdapter dbadapter = new DBAdapter(Utils.getBaseGameActivity());
		dbadapter.open();
		
		Cursor c = dbadapter.getNazoText(act);

		Utils.debugLog("Load Act " + act);

		textBeanArray = DBAdapter.getTextArrayList(c);
		c.close();
		
		Cursor ce = dbadapter.getNazoEventAll();
		
		textBeanArray = DBAdapter.addEventInfo(textBeanArray, ce);
		ce.close();
	
		dbadapter.close();
		
	}
	
	public void turnToPrePage(){
		flipPageWithDirection(-1);
	
	}
	
	public void turnToNextPage(){
		flipPageWithDirection(1);
	}
	
	private void setBookBack(){
		
		
		book_back = Utils.makeButtonSprite(0, 0, "com_book_open960.png");
		attachChild(book_back);
		
		// Reset here so that setCurrentIndex, which runs later in initialize, is the one that sets
		// the final position.
		currentIndex = 0;
	}
	
	public float getHeight(){
		// book_back is null after onDetached, so these getters must not be called on a detached
		// reader.
		return book_back.getHeight();
	}
	
	public float getWidth(){
		return book_back.getWidth();
	}

	@Override
	public boolean contains(float pX, float pY) {
		
		if(book_back == null) return false;
		return book_back.contains(pX, pY);
	}
	
	@Override 
	public void setEnable(boolean sw){
		touchEnable = sw;
	}

	@Override
	public boolean getEnable() {
		return touchEnable;
	}

	@Override
	protected void postDraw(GLState pGLState, Camera pCamera) {
		
		super.postDraw(pGLState, pCamera);
	}
	
	@SuppressLint("WrongCall")
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		
		super.onManagedDraw(pGLState, pCamera);
		
		// Runs after the children are drawn, so the rebuilt fonts and text appear from the next
		// frame. Clearing the static flag here keeps any other reader from rebuilding on the same
		// request.
		if(loagFontTrigger){
			
			loadFont();
			setStatusFont();
			Utils.removeEntity(readingStatus);
			Utils.removeEntity(chapterText);
			setReadingStatus();
			remakeReaderText();
			Utils.debugLog("左下テキスト更新");
			loagFontTrigger = false;
		}
	}

	@Override
	protected void preDraw(GLState pGLState, Camera pCamera) {
		
		super.preDraw(pGLState, pCamera);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// Returns false when touch is disabled or the detector is not created yet, so the scene
		// can pass the touch to other areas.
		if(!touchEnable || gestureDetector == null) return false;
		
		return gestureDetector.onTouchEvent(pSceneTouchEvent);
	}
	
	public float getFontSize(){
		float sizeOffset = 0;
		// sizeOffset is 0, so this gives 26 for Japanese, Chinese and other languages and 22 for
		// English and Spanish.
		return !Utils.isLanguegeEnglish() && !Utils.isLanguageEs() ? 26 + sizeOffset : 22 - sizeOffset * 2 / 3f;
	}
	
	
	/**
	 * 読書状態を画面に反映させる
	 */
	private void reflectToReadingStatus(int diff, boolean remake){
		
		// A MASTERINTRODUCE reader opened on act 12 never updates its indicator.
		if(readerAct == 12 && type == ReaderType.MASTERINTRODUCE)
		{
			return;
		}
		
		if(diff == 0) diff = 1;
		TextBean previousPage = textBeanArray.get(currentIndexDiff(-diff));
		TextBean currentPage = textBeanArray.get(currentIndex);
		TextBean nextPage = textBeanArray.get(currentIndexDiff(diff));
		
		Utils.debugLog("current: " + currentPage.getChapter() + 
				" next: " + nextPage.getChapter() + 
				" pre: " + previousPage.getChapter()
				);
		Utils.debugLog("current: " + currentPage.getPage() + 
				" next: " + nextPage.getPage() + 
				" pre: " + previousPage.getPage()
				);
		/**テキストの表示調整を済ます*/
		if(diff >= 0){
			if(currentPage.getChapter() == 10){
				chapterText.setText(getChapterTextForChapter(currentPage.getChapter()));
			}
			else if(nextPage.getChapter() != currentPage.getChapter()){
				chapterText.setText(getChapterTextForChapter(nextPage.getChapter()));
			}
			else{
				chapterText.setText(getChapterTextForChapter(currentPage.getChapter()));
			}
			
			if(nextPage.getChapter() == 11){
				if(previousPage.getChapter() != currentPage.getChapter() || remake){
					readingStatus.setLength(getPageCount(currentPage.getChapter()));
				}
				if(currentPage.getChapter() == 10){
					readingStatus.setCurrent(currentPage.getNumber() + 1);
				}
				else{
					readingStatus.setCurrent(currentPage.getNumber());
				}
				
			}
			else{
				if(type == ReaderType.TUTORIAL){
					readingStatus.setLength(getPageCount(currentPage.getChapter()));
					readingStatus.setCurrent(currentPage.getNumber());
				}
				else{
					// When the following row starts a new chapter, the indicator switches to that
					// chapter at position 1. remake forces the length to be recomputed even inside
					// a chapter.
					if(currentPage.getChapter() != nextPage.getChapter() || remake){
						if(nextPage.getChapter() == 10){
							readingStatus.setLength(getPageCount(nextPage.getChapter()) + 1);
						}
						else
							readingStatus.setLength(getPageCount(nextPage.getChapter()));
						readingStatus.setCurrent(1);
					}
					
					if(currentPage.getChapter() == nextPage.getChapter()){
						if(currentPage.getChapter() == 0){
							readingStatus.setCurrent(currentPage.getNumber());
						}
						else{
							readingStatus.setCurrent(nextPage.getNumber());
						}
						
					}
					
				}
			}
			
			
		}
		else{
			TextBean twoPageBefore = textBeanArray.get(currentIndexDiff(-diff * 2));
			if(currentPage.getChapter() == 10 && previousPage.getChapter() == 11){
				chapterText.setText(getChapterTextForChapter(currentPage.getChapter()));
			}
			else if(previousPage.getChapter() != currentPage.getChapter()){
				chapterText.setText(getChapterTextForChapter(previousPage.getChapter()));
			}
			else{
				chapterText.setText(getChapterTextForChapter(currentPage.getChapter()));
			}
		
	
			if(type == ReaderType.TUTORIAL){
				readingStatus.setLength(getPageCount(currentPage.getChapter()));
				readingStatus.setCurrent(currentPage.getNumber());
			}
			else{
				if(currentPage.getChapter() == 10 && previousPage.getChapter() == 11){
					readingStatus.setLength(getPageCount(currentPage.getChapter()) + 1);
					readingStatus.setCurrent(currentPage.getNumber() + 1);
				}
				else{
					if(previousPage.getChapter() != twoPageBefore.getChapter() || remake){
						if(currentPage.getChapter() == 0){
							readingStatus.setLength(getPageCount(currentPage.getChapter()) - 1);
						}
						else if(currentPage.getChapter() == 10){
							readingStatus.setLength(getPageCount(currentPage.getChapter()) + 1);
						}
						else
							readingStatus.setLength(getPageCount(currentPage.getChapter()));
					}		
					if(previousPage.getChapter() == 0 || currentPage.getChapter() == 11){
						readingStatus.setCurrent(currentPage.getNumber());
					}
					else
						readingStatus.setCurrent(previousPage.getNumber());
				}
				
			}
			
			
		}
		
	}
	
	
	/**
	 * Direction 0 rebuilds the current slot in place and shows it at full alpha; in a tutorial it
	 * may also start user registration.
	 */
	public void refreshStatus(){
		flipPageWithDirection(0);
	}
	
	boolean isUserRegisted = false;
	boolean processingRegisterUser = false;
	
	private boolean doRegisterUser(int currentPage, final int direction)
	{
		boolean bRet = true;
		
		// Applies only to an unregistered TUTORIAL reader refreshing (direction 0) at row 16. It
		// returns false so the flip waits. On success the flip is repeated with apiPass true and
		// StoryStatusManager is reset; on failure an error dialog is shown on the UI thread.
		if(type == ReaderType.TUTORIAL && !(isUserRegisted) && currentPage == 16 && direction == 0)
		{
			// While this is true, flipPageWithDirection ignores every flip; both callbacks clear
			// it.
			processingRegisterUser = true;
			Utils.debugLog("DoRegister User");
			
			Thread apiThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					WebAPI.registerUser(new WebAPI.APITransactionListener() {
						
						@Override
						public void onSucceed() {
							isUserRegisted = true;
							processingRegisterUser = false;
							flipPageWithDirection(direction, true);	
							GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_REGISTER_USER);
							StoryStatusManager.reset();
							
						}
						
						@Override
						public void onFaild(Exception ex) {
							Utils.debugLog("ticketwork Registern User failed");
							Utils.getBaseGameActivity().runOnUiThread(new Runnable() 
							{
								@Override
								public void run() {
									AlertDialog diag =
											NZDialogBuilder.makeADialog(Utils.getBaseGameActivity()   
													,Utils.getRString("net_error_dialog_title"),
													Utils.getRString("net_error_dialog_msg"),
													Utils.getRString("net_error_dialog_confirm"),
													"", "", new NZDialogBuilder.NZdialogOnClickListener());
										diag.show();
										processingRegisterUser = false;
								}
							});
							
						}
					});
					
					
				}
			});
			apiThread.run();
			
			bRet = false;
		}
		
		return bRet;
	}
	
	private void flipPageWithDirection(final int direction){
		flipPageWithDirection(direction, false);
	}
	
	/**
	 * Rebuilds all three slots: removing index 0 three times empties the array. The current page
	 * is built first (generateTextForDirection rebuilds the fonts after a language change), then
	 * the previous page goes in before it and the next page after it.
	 */
	public void remakeReaderText(){
		
		// Precondition: textArray holds at least three slots, as it does after setUpTextArray;
		// with fewer, get(0) throws.
		removeTextAtIndex(0);
		removeTextAtIndex(0);
		removeTextAtIndex(0);
		textArray.clear();
		NZText textToShow = generateTextForDirection(0);
		addTextForDirection(-1, textToShow);
		addTextForDirection(-1, new NZText(getTextForIndex(currentIndexDiff(-1)), rdx, rdy, rdwidth, rdheight, mFont));
		addTextForDirection(1, new NZText(getTextForIndex(currentIndexDiff(1)), rdx, rdy, rdwidth, rdheight, mFont));
		// All three slots were added at alpha 0, so the current page fades in over 0.5 s.
		setCurrentTextAlpha(0.5f, 1);
		setReadingStatus();
	}
	
	/**
	 * Slot rotation for a forward flip: the current slot fades out while sliding 40 px left, and
	 * slot 2 fades in after a 0.4 s delay. Slot 0 is removed and the page two ahead is appended,
	 * so the old next page becomes slot 1. Example: currentIndex 5 with slots 4,5,6 becomes 6 with
	 * slots 5,6,7. Backward mirrors this: slot 2 is removed and the page two behind goes to slot
	 * 0.
	 */
	private void flipPageWithDirection(final int direction, boolean apiPass){
	
		final float duration = 0.5f;
		int fromIndex = currentIndex;
		int nextPage = currentIndexDiff(direction);

		/**
		 * ユーザー登録の処理に移る
		 */
		
		if(
				!processingRegisterUser &&
				(apiPass || doRegisterUser(fromIndex, direction))
			)
		{
		
			NZText newText = generateTextForDirection(direction);
			
			/**現在のテキストを消す*/
			getCurrentText().clearEntityModifiers();
			ParallelEntityModifier moveAndFade =
					new ParallelEntityModifier(new AlphaModifier(duration, 1f, 0f),
					new MoveByModifier(duration, -40 * direction, 0));
			getCurrentText().registerEntityModifier(moveAndFade);
			
			/** 次のテキストを現れさせる */
			NZText textToShow = getTextForDirection(direction);
			
			textToShow.clearEntityModifiers();
			
			textToShow.setPosition(45, 48);
			textToShow.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(duration * 0.8f),
			new AlphaModifier(duration, 0f, 1f)));
			
			Utils.debugLog("current Index : 0 :=> " + textArray.get(0) + " , length : " + textArray.size());
			Utils.debugLog("current Index : 1 :=> " + textArray.get(1));
			Utils.debugLog("current Index : 2 :=> " + textArray.get(2));
			
			
			removeTextForDirection(direction);
			addTextForDirection(direction, newText);
			
			
			
			/**読み込むテキストをその次に変更するし、ロードする*/
			currentIndex = nextPage;
			
					reflectToReadingStatus(direction, false);
			
			if(type == ReaderType.GENERAL || type == ReaderType.FINISH)
			{
				setCurrentState(textBeanArray.get(nextPage).getAct(), textBeanArray.get(nextPage).getChapter(), textBeanArray.get(nextPage).getPage());
			}
			
			// At either end of the array currentIndexDiff clamps, so the index did not move. The
			// listener gets willMove false, and the current slot is made visible at once.
			if(nextPage == fromIndex){
				flickListner.onStartFlick(textBeanArray.get(fromIndex), textBeanArray.get(currentIndex), false);
				/*Transparent textが次のテキストにある場合*/
				getCurrentText().setAlpha(1f);
			}
			else{
				flickListner.onStartFlick(textBeanArray.get(fromIndex), textBeanArray.get(currentIndex), true);
			}
		
		}
	
	}
	
	/**
	 * Receives the row the reader settled on after a load.
	 */
	public static interface ReaderDomesticListener 
	{
		public void onLoadedText(TextBean textBean);
	}
	/**
	 * Posted to the engine's update thread. It reloads the act, repositions, rebuilds the slots
	 * and the indicator (with remake), notifies the listener and then refreshes the current page.
	 * setCurrentIndex still reads the type and startType fields, so a SKIP reader uses skipChapter
	 * in place of chapter. A GENERAL reader's listener fires both inside setCurrentIndex and here.
	 */
	public void loadText(final int act, final int chapter, final int page){
		Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {

			int act, chapter, page;

			public Runnable set(int act, int chapter, int page){

				this.act = act;
				this.chapter = chapter;
				this.page = page;

				return this;
			}

			@Override
			public void run() {
				
				Utils.debugLog(act + " " + chapter + " " + page);
				setText(act);
				setCurrentIndex(act, chapter, page);
				setUpTextArray();
				reflectToReadingStatus(1, true);
				if(domesticListener != null) domesticListener.onLoadedText(textBeanArray.get(currentIndex));
				
				refreshStatus();
			}
		}.set(act, chapter, page),true);
	}

	
	ReaderDomesticListener domesticListener = null; 

	public void setDomesticListener(ReaderDomesticListener listener){
		domesticListener = listener;
	}
	
	/**
	 * Rebuilds the three slots for the rows before, at and after currentIndex; only the current
	 * slot starts visible.
	 */
	private void setUpTextArray()
	{
		
		clearTextArray();
		for (int i = -1; i <= 1; i++) {
			
			
			NZText t = new NZText(getTextForIndex(currentIndexDiff(i)), rdx, rdy, rdwidth, rdheight, mFont);
			attachChild(t);
			textArray.add(t);
			
			if(i != 0){
				t.setAlpha(0f);
				Utils.debugLog("kan setText Alpha to 0 " + t);
			}
				
		}	
		
	}
	
	/**
	 * Language captured at construction; generateTextForDirection compares it with the current
	 * language to decide when to rebuild the fonts.
	 */
	private boolean langEnglish = Utils.isLanguegeEnglish();
	private String langCode = Utils.getLangString();
	
	/**
	 * Returns a single space for an index outside the array. Otherwise it picks the row's text for
	 * the current language and falls back to Japanese.
	 */
	private String getTextForIndex(int index)
	{
		String str = " ";
		TextBean tb = null;
		if(index >= 0 && index < textBeanArray.size()){
			tb = textBeanArray.get(index);
			
			str = 
					(Utils.isLanguegeEnglish() ? tb.getText_en() :
						Utils.isLanguageJapanese() ? tb.getText_ja() :
							Utils.isLanguageZh() ? tb.getText_zh() : 
								Utils.isLanguageEs() ? tb.getText_es() : tb.getText_ja());
			
		}
	return str;
	}
	
	/**
	 * Builds the page two rows away in the given direction, which becomes the far slot after the
	 * flip. If the language changed since the last call, all fonts are reset and reloaded first.
	 */
	private NZText generateTextForDirection(int direction){
		
		if(!langCode.equals(Utils.getLangString())){
			Utils.resetAllFont();
			loadFont();
			langEnglish = Utils.isLanguegeEnglish();
			langCode = Utils.getLangString();
		}
		NZText text =  new NZText(getTextForIndex(currentIndexDiff(direction * 2)), rdx, rdy, rdwidth, rdheight, mFont);

		Utils.debugLog("current text is generated : " + text + ", direction : " + direction);

		return text;
	}
	
	/**
	 * Inserts at slot direction + 1 at alpha 0. Callers remove the opposite slot first, so the
	 * list stays at three entries.
	 */
	private void addTextForDirection(int direction, NZText newText){
		newText.setAlpha(0);
		textArray.add(direction + 1, newText);
		attachChild(newText);
		Utils.debugLog("add new text for index: " + currentIndexDiff(direction * 2) + " array count: " + textArray.size() + " text : " + newText);
	}
	
	private NZText getCurrentText() { return textArray.get(1); }
	
	private NZText getTextForDirection(int direction) {
		return textArray.get(direction + 1); }
	
	private NZText getTextAtIndex(int index) {
		return textArray.get(index); }

	private void clearTextArray() {
		// Removes from the end so that indices still to be visited stay valid.
		for (int i = textArray.size() - 1; i >= 0; i--) 
			removeTextAtIndex(i);
		
		textArray.clear();
	}
	
	private void removeTextForDirection(int direction) {
		// Maps direction 1 to slot 0, -1 to slot 2 and 0 to slot 1, which is the slot on the side
		// being left behind.
		removeTextAtIndex((direction - 1) * -1); }
	
	private void removeTextAtIndex(int index) {
		NZText textToRemove = textArray.get(index);
		textArray.remove(index);
		Utils.removeEntity(textToRemove);
	}
	
	public void setCurrentTextAlpha(final float duration, final float alpha)
	{
		getCurrentText().clearEntityModifiers();
		// Starts from the current alpha, so an interrupted fade continues smoothly.
		getCurrentText().registerEntityModifier(new AlphaModifier(duration, getCurrentText().getAlpha(), alpha));
	}
	
	public void setReaderStatusAlpha(final float duration, final float alpha){
		if(readingStatus != null){
			readingStatus.clearEntityModifiers();
			// Both fades start from the current text slot's alpha, not from their own.
			readingStatus.registerEntityModifier(new AlphaModifier(duration, getCurrentText().getAlpha(), alpha));
		}
		if(chapterText != null){
			chapterText.clearEntityModifiers();
			chapterText.registerEntityModifier(new AlphaModifier(duration, getCurrentText().getAlpha(), alpha));
		}
	}

	private void saveState(){
		
		// Stores the current row as the current value in the progress info.
		SM.getProgressManager().getProgressInfo().setCurrentValue(textBeanArray.get(currentIndex));
		
	}
	
	
	
	private void APItest()
	{
		// Registers a user and stores the returned u_id parsed as a long; a missing or non-numeric
		// value makes parseLong throw. The loading scene is pushed right after execute, without
		// waiting for the result.
		WebAPI loging = new NZRegisterUserAPI();
		loging.setWebAPIListener(new WebAPI.NZWebAPIListener() 
		{
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				StatusManager.getInstance().getPropertyManager().setU_id(Long.parseLong(results.get("u_id")));
			}
			
			@Override
			public void onFailed(Exception ex) {
				
				StringBuilder buf = new StringBuilder();
				buf.append("通信エラー　: ");
				buf.append(ex.toString());
				Utils.debugLog(buf.toString());
			}
		});
		
		loging.execute();
		
		testLoadingScene();
	}
	
	
	private void testLoadingScene()
	{
		
		LoadingScene scene = new LoadingScene();
		
		Utils.getBaseGameActivity().pushScene(scene);
	}
	
	private void testUserUpdateLogin(){
		// Starts a chain of web API calls where each success starts the next call: update login,
		// update user info, get user info, download URL, add ticket, add glove. A failure ends the
		// chain.
		WebAPI updateuser = new NZUpdateLoginAPI();
		updateuser.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				testNZUpdateUserInfoAPI();
			}
			
			@Override
			public void onFailed(Exception ex) {

				Utils.debugLog("UserUpdate failed");
				
			}
		});
		
		updateuser.execute();
	}
	
	private void testNZUpdateUserInfoAPI()
	{
		WebAPI updateUserInfoAPI = new NZUpdateUserInfoAPI();
		updateUserInfoAPI.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				testGetUserInfoAPI();
			}
		
			@Override
			public void onFailed(Exception ex) {
				
			}
		});
		
		updateUserInfoAPI.execute();
	}
	
	private void testGetUserInfoAPI()
	{
		WebAPI getUserInfoAPI = new NZGetUserInfoAPI();
		getUserInfoAPI.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				testGetDownloadUrlAPI();
			}
			
			@Override
			public void onFailed(Exception ex) {
				
			}
		});
		
		getUserInfoAPI.execute();
	}
	
	private void testGetDownloadUrlAPI()
	{
		// Requests the download URL for tool 2.
		int tool_id = 2;
		WebAPI getDownloadUrlAPI = new NZGetDownloadUrlAPI(tool_id);
		getDownloadUrlAPI.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				testAddTicketAPI();
			}
			
			@Override
			public void onFailed(Exception ex) {
				
			}
		});
		
		getDownloadUrlAPI.execute();
	}
	
	private void testAddTicketAPI()
	{
		int action_id = 1;
		int kind_id = 0;
		int mid_id = 0;
		WebAPI.ITEMADD_TYPE item_type = WebAPI.ITEMADD_TYPE.AppItem;
		
		// Adds an AppItem ticket with action 1, kind 0 and mid 0.
		WebAPI addTicketAPI = new NZAddTicketAPI(action_id, kind_id, mid_id, item_type);
		addTicketAPI.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				testAddGloveAPI();
				
			}
			
			@Override
			public void onFailed(Exception ex) {
				
			}
		});
		
		addTicketAPI.execute();

	}
	
	private void testAddGloveAPI()
	{
		int action_id = 1;
		int item_id = 0;
		int value = 30;
		WebAPI.ITEMADD_TYPE type = WebAPI.ITEMADD_TYPE.AppPoint;
		
		// Adds 30 as an AppPoint value with action 1 and item 0.
		WebAPI addGloveAPI = new NZAddGloveAPI(action_id, item_id, value, type);
		addGloveAPI.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> results) {
				
				testAddPointAPI();
				
			}
			
			@Override
			public void onFailed(Exception ex) {
				
			}
		});
		
		addGloveAPI.execute();
	}
	
	private void testAddPointAPI()
	{
	}
}
