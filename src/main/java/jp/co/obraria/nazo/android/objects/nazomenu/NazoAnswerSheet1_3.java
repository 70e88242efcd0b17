/*
 * Implements an answer sheet where the player taps inside a large transparent area to place one
 * check-mark sprite. The answer is judged by whether the mark's centre falls inside a hidden
 * 100×100 square. A touch that moves more than 20 units from its down point places nothing, so
 * drags can scroll. Reset clears the mark field at once and detaches the sprite on the update
 * thread, after which a new mark can be placed.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NazoAnswerSheet1_3 extends NazoAnswerSheet{
	/**
	 * Maximum distance, in scene units, from the down point for a touch to still place a mark.
	 */
	private static final float moveThredshold = 20;
	
	Rectangle strikeArea = null;
	Rectangle touchableArea = null;
	Sprite mark = null;
	Point downPosition = null;


	public NazoAnswerSheet1_3(float pX, float pY, NZMenuLayer n){
		super(pX, pY, 1, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, n);
		
		setObjects();
	}
	
	private void setObjects(){
    	setStrikeArea();
    	setNazoButtons(690);
    	setHintButton(754);
    	setHintItems(930);
    	
    	
    	if(!isReleased())
    		setCannotAnswerPopup(250);
	}
	
	private void setStrikeArea(){
		// The target square spans x 90–190 and y 540–640 in sheet coordinates; both rectangles are
		// transparent, so neither is visible.
		strikeArea = new Rectangle(90, 540, 100, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		attachChild(strikeArea);
		strikeArea.setColor(Color.TRANSPARENT);
		
		touchableArea = new Rectangle(30, 30, 430, 650, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		attachChild(touchableArea);
		touchableArea.setColor(Color.TRANSPARENT);
	}
	
	
	@Override
	protected boolean determineTheAnswer() {
		if(mark == null) return false;
		
		return isRightAnswer();
	}
	
	private boolean isRightAnswer(){
		// チェックの中心
		Point markP = new Point(
				mark.getX() + mark.getWidth() / 2, 
				mark.getY() + mark.getHeight() /2
				);
		
	    // Bounds are inclusive; a mark centred at (140, 590) passes, while one centred at (191,
	    // 590) fails.
	    return (markP.X >= strikeArea.getX() && markP.X <= strikeArea.getX() + strikeArea.getWidth() && 
	    		markP.Y >= strikeArea.getY() && markP.Y <= strikeArea.getY() + strikeArea.getHeight());
	}
	
	

    // 答えボタンが押されたときの処理
    @Override
    protected void onDecideButtonClick(){
    	super.onDecideButtonClick();
    	
    	if(determineTheAnswer()){
        	responseToAnswer(true);
        	onResetButtonClick();
        }
        else{
        	responseToAnswer(false);
        }
    }

    
    // リセットボタンが押されたときの応答
    @Override
    protected void onResetButtonClick(){
    	// チェックを消す
    	super.onResetButtonClick();
    	
    	if(mark != null){
    		// The field is cleared at once so a new mark can be placed; detaching is deferred to
    		// the update thread.
    		final Sprite beDestroyed = mark;
    		mark = null;
    		Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					beDestroyed.detachSelf();
				}
    		});
    	}
    	
    }
    
    
    /**
     * A mark is placed only when none exists, the puzzle is released and unsolved, and the touch
     * lies inside touchableArea.
     */
    private boolean setMark(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
    	
    	// チェックをしていない状態のみ
    	if(mark == null && isReleased() && !isSolved()){
        	// このタッチエリアのタッチのときのみ反応する
    		if(touchableArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
    			
    			// タッチのダウン時の座標を取得
    			if(pSceneTouchEvent.isActionDown())
    				downPosition = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
    			
    			// スクロールのための判定
    			Point currentPosition = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
    			// The down point persists between touches; once the current point is over 20 units
    			// from it, the touch is ignored.
    			if(downPosition != null){
    				double diff = downPosition.getDistance(currentPosition);
    				if(diff > moveThredshold)
    					return false;
    			}
    			
    			if(pSceneTouchEvent.isActionUp()){
    				// The mark's position comes from getDifference between the touch area's screen
    				// position and the touch-up point.
    				Point touchAreaPosition = Utils.getPositionRelatedToScreen(touchableArea);
    				Point currentP = new Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
    				
    				// タッチエリアからの相対座標
    				Point diffP = touchAreaPosition.getDifference(currentP);
    				
		    		if(mark == null){
		    			mark = Utils.makeSprite(diffP.X, diffP.Y, "check.png");
		    			attachChild(mark);
		    		}
	    		
		    		// Placing a mark enables both decide and reset.
		    		enableButton(decideButton, true);
    				enableButton(resetButton, true);
    			}
    		}
    	}
		// The touch is never consumed, so onAreaTouched still passes it to super.
		return false;
	}
    
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
    	setMark(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    	
        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }
       




}
