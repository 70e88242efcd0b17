/*
 * Implements an answer sheet where the player types a free-text answer into a touchable sprite and
 * the decide button checks it against the answers for the current language. Tapping the nested
 * BackgroundText builds a native Android EditText over the game view on the UI thread. While that
 * editor is open, touch and scroll are frozen on the sprite and its ancestors. Pressing Enter
 * removes the overlay, unfreezes the ancestors and writes the text back into the sprite on the
 * update thread, enabling the parent sheet's buttons. A correct answer clears the field and
 * re-applies its disabled state when the puzzle is unreleased or solved.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.app.Application;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import javax.microedition.khronos.opengles.GL10;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.ScrollEnable;
import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZScrollView;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.color.Color;

public class NazoAnswerSheet1_2 extends NazoAnswerSheet{
	/**
	 * Accepted answers for the default locale; any one of them matches. Each entry is stored
	 * encoded and passed through Utils.convertToPlainText at compare time.
	 */
	private static String[] answers = {"44G044KT44GP44Gu44KE44Gk44KJ",
									   "44OU44Oz44Kv44Gu44KE44Gk44KJ",
									   "44G044KT44GP44Gu5aW044KJ",
									   "44OU44Oz44Kv44Gu5aW044KJ"};
    
	/**
	 * Single answer for English and Chinese locales, compared against the uppercased input, so
	 * only index 0 is read.
	 */
	private static String[] answersEng = {"VEhFIEdVWVMgSU4gUElOSw=="};
	/**
	 * Single answer for the Spanish locale, also compared against the uppercased input.
	 */
	private static String[] answersEs = {"TE9TIFRJUE9TIERFIFJPU0E="};

	/**
	 * The only input field; it stays null until setAnswerTextLabel runs, which is why
	 * onAreaTouched checks for null.
	 */
	BackgroundText text = null;
	
    public NazoAnswerSheet1_2(float pX, float pY, NZMenuLayer menuLayer){
    	super(pX, pY, 1, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, menuLayer);
        setObjects();
    }
    
    /**
     * The text field is attached first, then the buttons and hint items at their vertical offsets;
     * the popup for an unreleased puzzle is attached last, so it draws above the earlier children.
     */
    private void setObjects(){
    	setAnswerTextLabel();
    	setNazoButtons(370);
    	setHintButton(446);
    	setHintItems(620);
    	
    	if(!isReleased()){
    		setCannotAnswerPopup(250);
    	}
    }
    
    @Override
    protected boolean determineTheAnswer(){
    	// Trimming drops surrounding spaces typed by the player before comparison.
    	String ans = text.getText().trim();

    	boolean ret = containsAnswer(ans);
    	return ret;
    }
    
    /**
     * English and Chinese are checked before Spanish, and both uppercase the input, so "ab c"
     * becomes "AB C" and case does not matter; the default branch compares exactly, with no case
     * folding.
     */
    private boolean containsAnswer(String input){
    	if(Utils.isLanguegeEnglish() || Utils.isLanguageZh()){
    		input = input.toUpperCase();
    		return Utils.convertToPlainText(answersEng[0]).equals(input) ? true : false;
    	}
    	else if(Utils.isLanguageEs()){
    		input = input.toUpperCase();
    		return Utils.convertToPlainText(answersEs[0]).equals(input) ? true : false;
    	}
    	else{
	    	for(String answer : answers){
	    		if(Utils.convertToPlainText(answer).equals(input)){
	    			return true;
	    		}
	    	}
	    	return false;
    	}
    }
    
    
    // 答えボタンが押されたときの処理
    @Override
    protected void onDecideButtonClick(){
    	super.onDecideButtonClick();
    	
    	// With empty text neither feedback path runs, so only the base class handling happens.
    	if(text.getText().length() != 0){
    		if(determineTheAnswer()){
            	responseToAnswer(true);
            	// After a correct answer the field is cleared, then initializeText dims and
            	// disables it if the sheet now reports itself solved.
            	onResetButtonClick();
            	initializeText();
            	
            }
            else{
            	responseToAnswer(false);
            }
    	}
    }
    
    // 答えを入力する仕事が終了したかを判定
    @Override
    protected boolean isAllFieldFinished(){
    	// There is a single field, so passTextToInnerTextCompo enables the decide button whenever
    	// non-empty text comes back.
    	return true;
    }
    
    // リセットボタンが押されたときの応答
    @Override
    protected void onResetButtonClick(){
    	super.onResetButtonClick();
    	
    	// If the Text child does not exist yet, this call creates it.
    	text.setText("");
    }
    
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
    	
        // The touch is forwarded only when its scene point lies within the sprite; super still
        // receives every event.
        if (text != null && text.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
        	text.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
       
        return  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }
    
    // 問題文を格納するオブジェクトをセット
    private void setAnswerTextLabel(){
    	// Uses the shorter constructor, so the native editor gets the default offset and size.
    	text = new BackgroundText(35, 245,  "nazo1_btn13.png", 70, 18);
    	attachChild(text);
    	
    	initializeText();
    }
    
    private void initializeText(){
    	// At construction no Text child exists yet, so setEnable only stores the flag and the
    	// dimming comes from the sprite alpha set here.
    	if(!isReleased() || isSolved()){
    		text.setAlpha(DisableAlphaValue);
    		text.setEnable(false);
    	}
    }
    
	
    /**
     * A sprite drawing a background image, with a lazily created AndEngine Text child at offset
     * (tPx, tPy). A tap opens a native EditText positioned over it.
     */
    public static class BackgroundText extends Sprite implements TouchEnable{
    	Text text = null;
    	float tPx = 70;
    	float tPy = 18;
	    /**
	     * If the field's screen Y exceeds this value, moveToEditablePosition scrolls vertical
	     * scroll views and the editor is placed at a fixed height.
	     */
	    float forceToScrollHeight = 400;
	    int inputType = InputType.TYPE_CLASS_TEXT;
	    /**
	     * Caps the editor input length; in the English locale the cap is doubled, so the default
	     * 17 becomes 34.
	     */
	    int maxTextLength = 17;
	    /**
	     * Stored unsigned; moveToEditablePosition negates both coordinates.
	     */
	    Point positionForcedBeingScrolled = new Point(-42, 600);
	    
    	/**
    	 * A custom value that is not an InputType constant; it selects the letter-only filter in
    	 * showTextEditor.
    	 */
    	public static final int TYPE_ENGLISH_ONLY = 1212;
	    /**
	     * Editor offset from the sprite's screen position and editor size, both in game units
	     * converted by getRawValue.
	     */
	    protected Point nativeTextPoint = new Point(55, 4);
	    protected Point nativeTextSize = new Point(372, 67);
	    
	    protected EditText edittext = null;
	    LinearLayout innerLLayout = null;
			
	    /**
	     * Scene point of the last touch-down, used to tell a tap from a drag.
	     */
	    Point downP = null;
	    boolean enable = true;
	    
	    public BackgroundText(float pX, float pY, String filename, float tPx, float tPy) {
			super(pX, pY, TextureCache.getTextureRegion(filename), 
					Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			this.tPx = tPx - 0;
	    	this.tPy = tPy;
		}
	    
	    // nativePoint: 入力時のEditTextの座標
	    public BackgroundText(float pX, float pY, String filename, float tPx, float tPy, Point nativePoint, Point nativeSize){
	    	this(pX, pY, filename, tPx, tPy);
	    	   
	    	this.nativeTextPoint = nativePoint;
	    	this.nativeTextSize = nativeSize;
	    }
	    
		public void setText(String value){
	    	// The 20-space placeholder sets how many characters the AndEngine Text can hold;
	    	// passTextToInnerTextCompo truncates input to 18, which stays within that.
	    	if(text == null){
	    		Font font = Utils.getSharedFont(34, Color.BLACK);
	    		text = Utils.makeStandardText("                    ", tPx, tPy, getWidth() * 2, getHeight(), font);
	    		text.setText(value);
	    		attachChild(text);
	    	}
	    	text.setText(value);
	    }
		
	    /**
	     * Setting maximum length of the Text that input by user
	     * @param length maximum length of the Text
	     */
	    public void setMaxTextLength(int length) {
			maxTextLength = length;
		}
	    
	    /**
	     * Setting input-type to establish whether it accepts only EN alphabet or all-letters
	     * @param inputType use InputType to denote Type of input
	     */
	    public void setInputType(int inputType) {
	    	this.inputType = inputType;
		}
	    
	    /**
	     * Setting threshold of Y height to compel View to be scrolled vertically  
	     * @param forceToScrollHeight threshold of Y height
	     */
	    public void setForceToScrollHeight(float forceToScrollHeight) {
			this.forceToScrollHeight = forceToScrollHeight;
		}
	    
	    /**
	     * Setting Translation Point to scroll View if this Text is lower than the threshold
	     * @param point Translation Point, this X, Y coordinate is missing sign
	     */
	    public void setPositionForcedBeingScrolled(Point point) {
			// Copies the point so later changes to the caller's object have no effect here.
			this.positionForcedBeingScrolled = new Point(point.X, point.Y);
		}
	    
		public String getText(){
			// Returns an empty string before the first setText, and casts the Text content to
			// String.
			return (text == null ? "" : (String)text.getText());
		}
		
		public void removeText(){
			if(text != null){
				text.setText("");
			}
		}
	    
		/**
		 * Walks from this sprite up to, but not including, the root entity. It toggles every
		 * TouchEnable and ScrollEnable on the way, including this sprite, so freezing also ignores
		 * further taps here. Unfreezing sets each one enabled regardless of its earlier state.
		 */
		protected void freezeAllView(boolean freeze) {
			IEntity entity = this;
			
			while(entity.hasParent()){
				if(entity instanceof TouchEnable){
					((TouchEnable) entity).setEnable(!freeze);
				}
				
				if(entity instanceof ScrollEnable){
					((ScrollEnable) entity).setScrollEnable(!freeze);
				}
				entity = entity.getParent();
			}
		}
	    
	    /**
	     * The editor opens only on touch-up.
	     */
	    private void showTextEditor(final TouchEvent pSceneTouchEvent){
	    	if(pSceneTouchEvent.isActionUp()){	
	    		
	    		// Making View that should be considered not to be handled by another Views to be frozen 
	    		freezeAllView(true);
	    	
	    		// Android views must be created on the UI thread, while AndEngine touch events
	    		// arrive on the update thread.
	    		Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
	    			public void run(){
	    				// Drops any earlier overlay before building a new one.
	    				removeEditText();
	    			
	    				edittext = new EditText(Utils.getBaseGameActivity());
	    				edittext.setText(getText());
	    				edittext.setInputType(inputType);
	    				
	    				if(inputType == TYPE_ENGLISH_ONLY){

	    				}
	    				
	    				if(inputType == InputType.TYPE_CLASS_NUMBER){

	    				}
	    				
	    				InputFilter[] inputFilter;

	    				// Reserves a second slot for the letter-only filter when that input type
	    				// is set.
	    				if(inputType == TYPE_ENGLISH_ONLY) 
	    					inputFilter = new InputFilter[2];
	    				else 
	    					inputFilter = new InputFilter[1];
	    				

	    				inputFilter[0] = new InputFilter.LengthFilter(
	    						Utils.isLanguegeEnglish() ? maxTextLength * 2 : maxTextLength);

	    				if(inputType == TYPE_ENGLISH_ONLY) {
	    					inputFilter[1] = new EditorEnglishOnlyFilter();
	    				}
	    				
	    				edittext.setFilters(inputFilter);	    				
	    				edittext.setOnKeyListener(new AnswerTextKeyListener());
	    				
	    				FrameLayout overlayView = Utils.getBaseGameActivity().getOverlayFrameLayout();
	    				
	    				innerLLayout = new LinearLayout(Utils.getBaseGameActivity());
	    				// Screen position of this sprite; its Y decides whether the view is
	    				// scrolled and the editor is pinned at raw height 180.
	    				Point p = Utils.getPositionRelatedToScreen(BackgroundText.this);
	    				
	    				// 選択されたテキストが画面の下あるときは(ソフトキーボード方が見れないため)、少し上に移動する
	    				if(moveToEditablePosition(p.Y)){
	    					// 移動
	    					p.Y = AndengineViewBaseActivity.getRawValue(180);
	    				}
	    				else{
	    					// Otherwise the editor sits at the sprite's Y plus the native offset,
	    					// converted to raw pixels.
	    					p.Y = AndengineViewBaseActivity.getRawValue(p.Y + nativeTextPoint.Y);
	    				}
	    					
	    				LinearLayout.LayoutParams llpara = new LinearLayout.LayoutParams(
	    						(int)AndengineViewBaseActivity.getRawValue(nativeTextSize.X),
	    						(int)AndengineViewBaseActivity.getRawValue(nativeTextSize.Y));
	    				// The editor is placed by margins inside a full-screen LinearLayout added
	    				// to the overlay frame.
	    				llpara.topMargin = (int)p.Y;
	    				llpara.leftMargin = (int)AndengineViewBaseActivity.getRawValue(p.X + nativeTextPoint.X);

	    				innerLLayout.addView(edittext, llpara);

	    				
	    				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
	    						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						overlayView.addView(innerLLayout, para);

	    				
	    				// Focus is requested before showSoftInput so the keyboard attaches to this
	    				// editor.
	    				edittext.requestFocus();
	    				
	    				
	    				// キーボードを表示する
	    				InputMethodManager imm = (InputMethodManager)
	    						Utils.getBaseGameActivity().getSystemService(
	    								Application.INPUT_METHOD_SERVICE);
	    				imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
	    			}
	    		});
		    }	
	    }
	    
	    
	    /**
	     * Scrolling View according to the field which is intend to be responded the penetrated action of InputMethodManager.
	     * If y of the field is lower than the threshold, this will be scrolled, and vice versa.
	     * @param rawY Y coordinate of start pixel of the field 
	     * @return true if the field is lower than the threshold
	     */
		final boolean moveToEditablePosition(float rawY){
			// Example with defaults: rawY 500 > 400, so each vertical NZScrollView ancestor moves
			// its inner view to (42, -640), from -(-42) and -600-40. It returns true even if no
			// such ancestor exists.
			if(rawY > forceToScrollHeight){
				IEntity entity = this;
				while(entity.hasParent()){
					if(entity instanceof NZScrollView){
						NZScrollView sv = ((NZScrollView)entity);
						if(sv.getScrollType() == NZScrollView.ScrollType.VERTICAL){
							sv.moveInnerViewToSpoint(new Point(-positionForcedBeingScrolled.X, -positionForcedBeingScrolled.Y - 40));
						}
					}
					entity = entity.getParent();
				}
				return true;
			}
			return false;
		}
		
	    
	    protected void removeEditText(){
	    	if(edittext != null && innerLLayout != null){
	    		FrameLayout overlayView = Utils.getBaseGameActivity().getOverlayFrameLayout();
				overlayView.removeView(innerLLayout);
	    	}
	    }
	    
	    protected void passTextToInnerTextCompo(){
	    	if(edittext != null){
	    		// The typed text is read before the overlay holding the editor is removed.
	    		final String typed = edittext.getText().toString();
	    		
    			// Removes the overlay and unfreezes the ancestors; the typed text is copied back on
    			// the update thread. This runs on the UI thread, because it is called from the key listener.
    			
	    		removeEditText();
				
				// 背景をもとに戻す
	    		freezeAllView(false);
				
				// Entity changes run on the update thread. A 25-character input keeps its first 18
				// characters, and the direct parent is cast to NazoAnswerSheet to enable its
				// buttons only for non-empty text.
				Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
					@Override
					public void run(){
						setText(typed.length() > 18 ? typed.substring(0, 18) : typed);
		    			if(typed.length() != 0){
		    				if(((NazoAnswerSheet)getParent()).isAllFieldFinished()){
		    					((NazoAnswerSheet)getParent()).enableButton(((NazoAnswerSheet)getParent()).decideButton, true);	   			  							
		    				}
			  				((NazoAnswerSheet)getParent()).enableButton(((NazoAnswerSheet)getParent()).resetButton, true);	   			  		
		    			}
		    			
					}
					});
	    	}
	    }
	    
	    
	    /**
	     * Only horizontal movement between down and up is checked, and it must be under 1 unit;
	     * vertical movement is ignored. Without a recorded down point, the up point counts as one,
	     * so the tap opens the editor. It always returns false.
	     */
	    private boolean responseToTextEditoer(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    	if(pSceneTouchEvent.isActionDown()){
	    		downP = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
	    	}
	    	// タッチを終えたときにエディタを出す
	    	if(pSceneTouchEvent.isActionUp()){
				Point currentP = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				// タッチが開始した点から止めた位置の距離が指定より近い場合のみエディタを出す
				if(downP == null)
					downP = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				

				if(Math.abs(currentP.X - downP.X) < 1.0f)
	    			showTextEditor(pSceneTouchEvent);
			}
			
			return false;
		}
	    
	    @Override
	    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    	// When disabled the touch is dropped without reaching super.
	    	if(!enable) return false;
	    	
	    	this.responseToTextEditoer(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	         
	        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	    }
		
	    /**
	     * Controls the ability to inquire the Text  
	     * @param sw true:BackgroundText can be touched and responds to the touch action
	     */
		@Override
		public void setEnable(boolean sw) {
			// Only the Text child's alpha changes; the sprite's own alpha is left as is.
			enable = sw;
			
			if(text != null)
				Utils.debugLog("bignazotext : text" + text.getText() + " , sw : " + sw);
			
			if(text != null){
				if(sw == false)
					text.setAlpha(DisableAlphaValue);
				else
					text.setAlpha(1.0f);
			}
		}

		@Override
		public boolean getEnable() {
			return enable;
		}
		
		/**
		 * On Enter key-down it hides the keyboard and passes the text back. It returns false, so
		 * the key still goes to default handling.
		 */
		class AnswerTextKeyListener implements View.OnKeyListener{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						InputMethodManager im;
						
			    		
						im = (InputMethodManager)Utils.getBaseGameActivity().getSystemService(
								Application.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			    		
			    		passTextToInnerTextCompo();
					}
				}
				return false;
			}
		    
		}
		
	    /**
	     * Filter just accepts English alphabet 
	     */
		static class EditorEnglishOnlyFilter implements InputFilter{
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The whole inserted chunk is rejected if any character is outside A–Z or a–z, so
				// pasting "ab1" inserts nothing.
				if(!source.toString().matches("^[a-zA-Z]+$")){
					return "";
				}
				return source;
			}
		}
    }


}
