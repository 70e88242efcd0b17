/*
 * Shows a popup scene where the user types a number of points to donate, then confirms or cancels.
 * The constructor makes the scene transparent and attaches a framed popup with a language-specific
 * background, a numeric text box, and two transparent click areas over the buttons. When editing
 * ends, the text box parses the entry and, on the update thread, stores amounts of 10 or more into
 * the scene. The donate area checks the stored amount against the points captured at construction:
 * it either shows an Android dialog or reports the amount to the listener and pops the scene.
 * Nested classes supply text-sized message rectangles and a scroll view that clips drawing to its
 * touchable area.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.app.AlertDialog;
import android.opengl.GLES20;
import android.text.InputType;
import android.view.View;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet1_2;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public class DonationTicketPopupScene extends NZScene {
	/**
	 * Sprite sheet names handed to NZScene and returned again by getUsedSpriteSheets.
	 */
	private static final String [] sprites = {
			"menu",
			"menu2",
			"home",
			"home2",
			"home3",
			"common",
			"common2"
	};
	
	/**
	 * Only the button handlers call back here: onDonation receives the accepted amount, and
	 * onCanceled fires from the close area.
	 */
	public interface DonationListener{
		public void onDonation(int donationpoint);
		public void onCanceled();
	}
	DonationListener listener = null;
	//View
	NZPopup popup = null;
	ScrollClippingView scrollview = null;
	NazoAnswerSheet1_2.BackgroundText text = null;
	ClickableRectangle dialogCloseButtonArea = null;
	ClickableRectangle donationButtonArea = null;
	/**
	 * -1 means no usable amount yet. The text box only ever stores values of 10 or more here, so
	 * -1 also covers empty, non-numeric or too-small entries.
	 */
	Integer donationPoints = -1;
	//Model
	Integer user_currentpoints;
	
	public DonationTicketPopupScene(int currentpoints,DonationListener listener) {
		super(sprites);
		this.listener = listener;
		this.user_currentpoints = currentpoints;
		setObjects();
	}
	private void setObjects(){
		setColor(Color.TRANSPARENT);
		setPopup();
		setDonationTextArea();
		setButtonsAreas();
	}
	
	DonationTextView view = null;
	/**
	 * Stacks the message view above a 200-high transparent spacer inside a vertical clipping
	 * scroll view, so the text can scroll past its last line.
	 */
	private void setScrollView(){
		scrollview = new ScrollClippingView(0, 0);
		scrollview.setScrollType(NZScrollView.ScrollType.VERTICAL);
		view = new DonationTextView(50, 20, 470, 0);
		scrollview.addInnerView(view);
		scrollview.addInnerView(new TextSpace(0, 0, 470, 200,Color.TRANSPARENT));
		scrollview.setScrollArea(45, 200, 400, this.getHeight());
		attachChild(scrollview);
	}
	
	private void setPopup(){
		popup = new NZPopup(30, 80).setFrame(NZPopup.PUFrameType.PU_FRAME_LARGE_BG_CENTER);
		// Japanese uses the default image, and any language none of the checks match also keeps
		// it.
		String backgroundImageName= "shop4_bgUI.png";
		if(Utils.isLanguageJapanese()){
			backgroundImageName = "shop4_bgUI.png";
		}else
			if(Utils.isLanguegeEnglish()){
				backgroundImageName = "shop4_bgUI_en.png";
			}else
				if(Utils.isLanguageEs()){
					backgroundImageName = "shop4_bgUI_es.png";
				}else
					if(Utils.isLanguageZh()){
						backgroundImageName = "shop4_bgUI_zh.png";
					}
		popup.setBackgroundImage(backgroundImageName);
		attachChild(popup);
	}
	
	private void setDonationTextArea(){
		text = new DonationPointBackgroundText(95, 268, "shop4_box.png", 10, 18,new ScrollView.Point(3, 0),new ScrollView.Point(200, 67));
		attachChild(text);
	}
	
	private void setButtonsAreas(){
		dialogCloseButtonArea = new ClickableRectangle(230, 725, 200, 67);
		dialogCloseButtonArea.setColor(Color.TRANSPARENT);
		dialogCloseButtonArea.setVisible(true);
		dialogCloseButtonArea.setOnClickListener(new ClickableRectangle.OnClickListener()
		{
			public void onClick(ClickableRectangle pClickableRec,float pTouchAreaLocalX,float pTouchAreaLocalY){
				//もどる
				listener.onCanceled();
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
				Utils.getBaseGameActivity().popScene();
			}
		});
		attachChild(dialogCloseButtonArea);
		
		donationButtonArea = new ClickableRectangle(365, 268, 200, 67);
		donationButtonArea.setColor(Color.TRANSPARENT);
		donationButtonArea.setVisible(true);
		// Snapshot of the points at construction. Later changes to user_currentpoints are not seen
		// by the click handler.
		final Integer currentpoint = user_currentpoints;
		donationButtonArea.setOnClickListener(new ClickableRectangle.OnClickListener()
		{
			public void onClick(ClickableRectangle pClickableRec,float pTouchAreaLocalX,float pTouchAreaLocalY){
				//寄付
				if(donationPoints == -1){
					// An AlertDialog has to be built and shown on the Android UI thread, so the
					// dialog is posted there rather than created in this handler.
					Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
									"Donationチケット", Utils.getRString("shop_dialog_donation_less_than_10_points"), 
									Utils.getRString("shop_dialog_ok"), "", "", 
									new NZDialogBuilder.NZdialogOnClickListener());
							dialog.show();
						}
					});
					
				}
				else
				if(currentpoint < donationPoints){
					Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
									"Donationチケット", Utils.getRString("shop_dialog_insufficent_point"), 
									Utils.getRString("shop_dialog_ok"), "", "", 
									new NZDialogBuilder.NZdialogOnClickListener());
							dialog.show();
						}
					});
				}else{
					// The listener is notified before the scene is popped. The same cancel sound
					// effect as the close button is played.
					listener.onDonation(donationPoints);
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
					Utils.getBaseGameActivity().popScene();
				}
			}
		});
		attachChild(donationButtonArea);
	}
	
	public void setDonationPoints(int points){
		donationPoints = points;
	}
	
	public int getDonationPoints(){
		return donationPoints;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Each child whose bounds contain the scene coordinates gets the event, so overlapping
		// children can all receive it. The local coordinates passed on are the scene's own, not
		// the child's.
		if(popup != null && popup.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			popup.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		if(text != null && text.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			text.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		if(donationButtonArea != null && donationButtonArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			donationButtonArea.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		if(dialogCloseButtonArea != null && dialogCloseButtonArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			dialogCloseButtonArea.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);	
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	//Some TextViews and inner Class Functions.. 
	class DonationPointBackgroundText extends NazoAnswerSheet1_2.BackgroundText {

		public DonationPointBackgroundText(float pX, float pY,
				String filename, float tPx, float tPy,
				ScrollView.Point nativeTextPoint, ScrollView.Point nativeTextSize) {
			super(pX, pY, filename, tPx, tPy, nativeTextPoint, nativeTextSize);
			setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		@Override
		protected void passTextToInnerTextCompo() {
			// A null edittext means no edit session is open, so there is nothing to pass on.
			if(this.edittext != null){
				String s=  this.edittext.getText().toString();
				setText(s);
				int ps = -1;
				try{
					// Integer.parseInt throws NumberFormatException on empty text, non-digits and
					// values beyond int range, and all of these leave ps at -1.
					ps = Integer.parseInt(s);
				}catch(NumberFormatException e){
					// not a number: keep -1
				}
				// A final copy is needed so the Runnable below can capture the parsed value.
				final Integer donationPoints = ps;
				removeEditText();
				freezeAllView(false);
				// The scene field is written on the engine's update thread. The cast to
				// DonationTicketPopupScene relies on this box being attached directly to the
				// scene, as setDonationTextArea does.
				Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						if(donationPoints >= 10){
							DonationTicketPopupScene parent = (DonationTicketPopupScene) DonationPointBackgroundText.this.getParent();
							parent.setDonationPoints(donationPoints);
						}
					}
				});
			}
		}
		
		@Override
		protected void freezeAllView(boolean sw) {
			super.freezeAllView(sw);
			// With sw true, while the edit field is open, both button areas are disabled so a tap
			// cannot act on a half-typed amount. With sw false they are enabled again.
			dialogCloseButtonArea.setEnabled(!sw);
			donationButtonArea.setEnabled(!sw);
		}
	}
	
	static class DonationTextView extends Rectangle{
		 private DonationMessageView donationMessageView;
		public DonationTextView(float pX, float pY, float pWidth, float pHeight) {
			super(pX, pY, pWidth, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(Color.TRANSPARENT);
			setObject();
		}
		
		private void setObject(){
			setDonationText();
		}
		
		private void setDonationText(){
			// The message starts at the current height, which is 0 after construction. The height
			// then grows by the message height plus 25 of padding: a 100-high message gives 125.
			donationMessageView = new DonationMessageView(0, getHeight(), getWidth(), 0);
			attachChild(donationMessageView);
			setHeight(this.getHeight() + donationMessageView.getHeight() + 25);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
		}
	}
	
	public static class DonationMessageView extends Rectangle {
		
		public DonationMessageView(float pX, float pY, float pWidth,
				float pHeight) {
			super(pX, pY, pWidth, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(Color.TRANSPARENT);
			setObject();
		}
		
		private void setObject(){
			setMessage();
		}
		
		private void setMessage(){
			String hintmsg = Utils.getRString("nazo_get_hint_item_before_being_tought");
			// The text is built with the rectangle's width and a height of 0, and the rectangle
			// then takes the measured text height.
			NZText text = new NZText(hintmsg,0,0,25,Color.BLACK,getWidth(),getHeight());
			attachChild(text);
			setHeight(text.getTextHeight()); 
		}
		
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
		}
	}
	
	
	
	public static class ScrollClippingView extends NZScrollView {
		ScrollView.Point startPosition = new ScrollView.Point(0, 0);
		ScrollView.Point clippingSize = new ScrollView.Point(200, 200);
		Rectangle touchableArea = null;  
		
		public ScrollClippingView(float pX, float pY) {
			super(pX, pY);
			// Default clip and touch box: x 60, y 200, 530 wide and 600 high.
			setTouchableArea(60, 200, 530, 600);
		}


		public void setTouchableArea(float x,float y,float width,float height){
			if(touchableArea == null){
				touchableArea = new Rectangle(x, y, width, height,Utils.getBaseGameActivity().getVertexBufferObjectManager());
				touchableArea.setColor(Color.TRANSPARENT);
				this.attachChild(touchableArea);
			}else{
				touchableArea.setPosition(x, y);
				touchableArea.setWidth(width);
				touchableArea.setHeight(height);
			}
			// Makes the view's bottom match the box's bottom. With view y 0 and a box at y 200
			// with height 600, the height becomes 800.
			setHeight( touchableArea.getY() + touchableArea.getHeight() - getY());
		}

		public ScrollClippingView setClippingStartPosition(ScrollView.Point position){
			this.startPosition = position;
			return this;
		}

		public ScrollClippingView setClippingSize(ScrollView.Point size){
			this.clippingSize = size;
			return this;
		}

		/**
		 * Flips y from a top-left origin to OpenGL's bottom-left origin by subtracting the box's
		 * bottom edge from 960, then scales both values through getRawValue. Example: y 200 and
		 * height 600 give 960 - 800 = 160 before scaling.
		 */
		public static ScrollView.Point [] transformPositionToOpenGL(ScrollView.Point position, ScrollView.Point dimension){
			ScrollView.Point point =  new ScrollView.Point(AndengineViewBaseActivity.getRawValue(position.X),
					AndengineViewBaseActivity.getRawValue(960 - (position.Y + dimension.Y)));
			ScrollView.Point size =  new ScrollView.Point(AndengineViewBaseActivity.getRawValue(dimension.X),
					AndengineViewBaseActivity.getRawValue(dimension.Y));
			ScrollView.Point [] points = {point,size};
			return points;
		}

		@Override
		public boolean contains(float pX, float pY) {
			// Touch hit-testing uses only the touchable box, not the view's own bounds.
			return touchableArea.contains(pX, pY);
		}

		@Override
		protected void onManagedDraw(GLState pGLState, Camera pCamera) {
			// Scissoring clips every child drawn by super to the touchable box, and it is switched
			// off again afterwards so later entities draw unclipped.
			pGLState.setScissorTestEnabled(true);
			ScrollView.Point[] GLP = transformPositionToOpenGL(new ScrollView.Point(touchableArea.getX(),touchableArea.getY()),
					new ScrollView.Point(touchableArea.getWidth(),touchableArea.getHeight()));
			// glScissor takes integer pixels, so the scaled values are truncated by the casts.
			GLES20.glScissor((int)GLP[0].X, (int)GLP[0].Y, (int)GLP[1].X, (int)GLP[1].Y);
			super.onManagedDraw(pGLState, pCamera);
			pGLState.setScissorTestEnabled(false);
		}
		
		@Override
		public void registerEntityModifier(IEntityModifier pEntityModifier) {
			// The first inner view gets the original modifier and every other view gets a deep
			// copy, so each animates with its own instance. The modifier is not registered on the
			// scroll view itself.
			boolean first = true;
			for(IEntity e :innerViews){
				e.registerEntityModifier(first ? pEntityModifier : pEntityModifier.deepCopy());
				first = false;
			}
		}

	}
	
	public static class TextSpace extends Rectangle{
		public TextSpace(float pX, float pY, float pWidth, float pHeight,Color c) {
			super(pX, pY, pWidth, pHeight, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setColor(c);
		}
		/**
		 * Ignoring alpha keeps the spacer's colour unchanged when fades or modifiers set alpha on
		 * it.
		 */
		public void setAlpha(float pAlpha) {
			//Don't Change Alpha;-)
		}
	}
	@Override
	public boolean isOverlayViewExist() {
		// This scene supplies no overlay Android view, so getOverLayView returns null to match.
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
}
