/*
 * Draws one puzzle's answer sheet as a sprite whose background texture is chosen by act and puzzle
 * type, and supplies shared pieces: hint item icons, a hint button, decide and reset buttons, and
 * the handling of right and wrong answers. showSheet slides the sheet in or out on a background
 * thread by changing height, which onManagedDraw uses as the lower edge of a GL scissor box, and
 * then reports through SheetShowedListener. Touches reach the child buttons through onAreaTouched,
 * which forwards a tap to the button under it but treats a move of more than 10 units as a drag.
 * Subclasses such as NazoAnswerSheet10 lay out their own sheet by calling the protected set
 * methods and overriding the hook methods.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.database.Cursor;
import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.HintBean;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.util.GLState;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class NazoAnswerSheet extends Sprite {

    /**
     * Alpha used for the sheet, disabled buttons and check marks while the puzzle is not released
     * or a button is off.
     */
    static float DisableAlphaValue = 0.5f;

    /**
     * Lower edge, in pixels, of the scissor box in onManagedDraw: 0 shows the whole sheet and
     * DISPLAY_HEIGHT or more hides it. The showSheet thread writes it.
     */
    int height=0;

    boolean showing=false;

    /**
     * False while a showSheet animation runs; showSheet calls made during that time are ignored
     * rather than queued.
     */
    boolean ready=true;

    /**
     * Count of gotten hint items, raised by setHintItems and never reset, so each extra call adds
     * to it again.
     */
    int getItemCount =0;

    NAZOTYPE type=NAZOTYPE.UNKNOWN;

    /**
     * Default listeners are no-op instances, so callers never need a null check before notifying.
     */
    SheetShowedListener listener=new SheetShowedListener();

    Font font=null;

    NZMenuLayer nml=null;

    RightAnswerListener rightAnswerListener = new RightAnswerListener();

    protected NZButtonSprite hintButton=null;

    /**
     * Receives skips from the hint popup; while null, skips are dropped.
     */
    NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipListener=null;

    protected NZButtonSprite decideButton=null;

    protected NZButtonSprite resetButton=null;

    /**
     * Scene point where the current touch went down, kept across events so later moves can be
     * measured against it.
     */
    ScrollView.Point downP = null;

    public NazoAnswerSheet( float pX, float pY, int Act, NAZOTYPE type) {
        this(pX,pY,Act,type,null);
    }

    /**
     * The texture name comes from act and type index, e.g. act 3 with index 2 gives
     * "konazo3_2.png"; act 10 with KONAZO1 uses the fixed name "konazo10_1_0.png".
     */
    public NazoAnswerSheet( float pX, float pY, int Act, NAZOTYPE type,NZMenuLayer menuLayer) {
        super( pX, pY, Utils.getTextureRegion(
                (Act==10&&type==NAZOTYPE.KONAZO1)?
                "konazo10_1_0.png":
                "konazo"+Act+"_"+type.getIndex()+".png"
                ), Utils.getBaseGameActivity().getVertexBufferObjectManager());

        loadFont();

        this.type=type;

        act=Act;

        nml=menuLayer;
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, so transparent texture pixels
        // blend with what lies under the sheet.
        this.setBlendFunction(770, 771);

        // A sheet that is not released yet is drawn dimmed; for act 10 this always happens,
        // because isReleased returns false there.
        if(isReleased()==false){
            this.setAlpha(DisableAlphaValue);
        }


    }

    private void loadFont() {
        font = Utils.getSharedFont( 30, Color.WHITE);
    }


    /**
     * The popup is centred horizontally on the sheet and attached as a child, so it moves and is
     * clipped with the sheet.
     */
    protected void setCannotAnswerPopup(float y){

        NZCannotAnswerPopup popup = new NZCannotAnswerPopup( 0,y,type.getNotAnswerSentence());

        popup.setPosition(this.getWidth()/2 - popup.getWidth()/2,y);

        this.attachChild(popup);


    }

    /**
     * Act number; 10 marks a special sheet for which isReleased and isSolved are always false and
     * the decide button skips the confirmation scene.
     */
    int act;

    /**
     * For acts below 10, asks the story status for this act's puzzle of this type whether it can
     * be answered yet.
     */
    protected boolean isReleased(){

        return act>=10?false:StatusManager.getInstance().getStoryManager().getAct(act).getNazo(this.type).isSovable();

    }

    /**
     * Hook run on the animation thread at the end of every showSheet slide, whether the sheet was
     * shown or hidden.
     */
    protected void onSheetClosed() {
        //Do nothing at parent
    }

    protected boolean isSolved(){

        return act>=10?false:StatusManager.getInstance().getStoryManager().getAct(act).getNazo(this.type).isSolved();

    }

    protected boolean isAllFieldFinished(){

        return false;

    }

    /**
     * Starts a slide only when no other slide is running; sw true shows the sheet and sw false
     * hides it.
     */
    public void showSheet( final boolean sw) {
        Utils.debugLog("showsheet act : "+act+" sw : "+sw);

        if(ready){
            ready=false;

            new Thread(new Runnable(){

                @Override
                public void run() {

                    // Hiding grows height by 4 about every millisecond until it reaches the
                    // display height; with a display height of 960 that is 240 steps.
                    if(sw==false){

                        while(height<AndengineViewBaseActivity.DISPLAY_HEIGHT ){

                            height+=4;

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Showing shrinks height by 3 per step until it is 0 or just below, e.g.
                        // from 960 in 320 steps.
                        while( height>0 ){

                            height-=3;

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // The showing flag is set before the listener hears of it, and ready is set
                    // back only after the listener and onSheetClosed return, so no new slide can
                    // start in between.
                    setShowing(sw);
                    NazoAnswerSheet.this.listener.finished(sw);

                    onSheetClosed();

                    ready=true;

                }

            }).start();
        }

    }

    /**
     * The base sheet never accepts an answer; subclasses supply the real check.
     */
    protected boolean determineTheAnswer( ) {

        return false;
    }

    /**
     * Stores the solved flag in the story status; resetButtonStatus then sees isSolved true and
     * disables decide and reset.
     */
    private void setNazoSolved( ){

        StatusManager.getInstance().getStoryManager().getAct(act).getNazo(type).setSolved(true);

        resetButtonStatus();

    }

    /**
     * Default no-op callback for a correct answer; replace it with setRightAnswerListener.
     */
    public static class RightAnswerListener{

        public void onRightAnswer(int act,NAZOTYPE type){

        }

    }

    public void setRightAnswerListener( RightAnswerListener rightAnswerListener ){

        this.rightAnswerListener=rightAnswerListener;

    }

    /**
     * Sends an analytics event for MIDDLE and KONAZO1 to KONAZO4 types, then either records the
     * solve and notifies the listener, or charges tickets and shows the wrong-answer scene.
     */
    protected void responseToAnswer( boolean right ){

        if( type==NAZOTYPE.MIDDLE){
            MixpanelUtils.sendEventMNAZO(Utils.getBaseGameActivity(),right,act,"");
        } else if( type == NAZOTYPE.KONAZO1 ){
            MixpanelUtils.sendEventSNAZO(Utils.getBaseGameActivity(),right,act,"",NAZOTYPE.KONAZO1.getIndex());
        } else if( type == NAZOTYPE.KONAZO2 ){
            MixpanelUtils.sendEventSNAZO(Utils.getBaseGameActivity(),right,act,"",NAZOTYPE.KONAZO2.getIndex());
        } else if( type == NAZOTYPE.KONAZO3 ){
            MixpanelUtils.sendEventSNAZO(Utils.getBaseGameActivity(),right,act,"",NAZOTYPE.KONAZO3.getIndex());
        } else if(type == NAZOTYPE.KONAZO4){
            MixpanelUtils.sendEventSNAZO(Utils.getBaseGameActivity(),right,act,"",NAZOTYPE.KONAZO4.getIndex());
        }

        if(right){
            setNazoSolved();

            rightAnswerListener.onRightAnswer(act,type);

        } else {
            // A wrong answer on the MIDDLE puzzle costs 2 tickets; any other type costs 1.
            if( type==NAZOTYPE.MIDDLE){

                StatusManager.getInstance().getPointManager().consumeTicket(2);

            } else {

                StatusManager.getInstance().getPointManager().consumeTicket(1);

            }

            WrongAnswerView view = new WrongAnswerView();
            Utils.getBaseGameActivity().pushScene(view);

            // Closing the wrong-answer scene runs onResetButtonClick, so the sheet is reset after
            // each wrong answer.
            view.setOnCloseListener(new WrongAnswerView.SceneCloseListener() {
                @Override
                public void onClose() {
                    onResetButtonClick();
                }
            });
        }
    }

    /**
     * Maps the puzzle type to the reward type its hint items are filed under; any type not listed,
     * KONAZO4 included, maps to IR_DEFAULT.
     */
    private static ActNazoStatus.NZHint.HintRewardType getNazoRewardType(NAZOTYPE type){

        ActNazoStatus.NZHint.HintRewardType rewardType = null;

        if(type==NAZOTYPE.MIDDLE){
            rewardType= ActNazoStatus.NZHint.HintRewardType.IR_M_NAZO;
        } else if(type==NAZOTYPE.KONAZO1){
            rewardType= ActNazoStatus.NZHint.HintRewardType.IR_S_NAZO_ONE;
        } else if(type==NAZOTYPE.KONAZO2){
            rewardType= ActNazoStatus.NZHint.HintRewardType.IR_S_NAZO_TWO;
        } else if(type==NAZOTYPE.KONAZO3){
            rewardType= ActNazoStatus.NZHint.HintRewardType.IR_S_NAZO_THREE;
        } else {
            rewardType= ActNazoStatus.NZHint.HintRewardType.IR_DEFAULT;
        }

        return rewardType;

    }

    /**
     * Builds half-scale sprites for this puzzle's hint items, lays them out in rows of three
     * starting at the given y, and overlays a check mark on each gotten one.
     */
    protected void setHintItems(float height) {

        StatusManager SM = StatusManager.getInstance();
        ActNazoStatus actStatus = SM.getStoryManager().getAct(act);

        ActNazoStatus.NZHint.HintRewardType rewardType = getNazoRewardType(type);

        ArrayList<ActNazoStatus.NZHint> items = actStatus.getHints(rewardType);

        ArrayList<NZActionSprite> itemList = new ArrayList<NZActionSprite>();
        for( int i = 0 ; i < items.size() ; i++ ){

            ActNazoStatus.NZHint hint = items.get(i);

            String filename = hint.getFilename();

            // One missing image ends the method before any item is attached, so the sheet shows
            // either all items or none.
            if( !Utils.isFileExisting(filename) ){

                Utils.debugLog("アイテムの画像が見つかりません！！ " +filename);

                return;
            }

            TexturePackerTextureRegion texture = (TexturePackerTextureRegion)TextureCache.getTextureRegion(filename);

            float offsetX = 0;
            float offsetY = 0;

            // For a trimmed atlas region, the offset moves the cut image back to where its centre
            // sat in the untrimmed source image.
            if(texture.isTrimmed()){
                offsetX = texture.getWidth()/2 + texture.getSourceX() - texture.getSourceWidth()/2;
                offsetY = texture.getHeight()/2 + texture.getSourceY() - texture.getSourceHeight()/2;
            }

            NZActionSprite itemImage = new NZActionSprite( 0,0,texture, Utils.getBaseGameActivity().getVertexBufferObjectManager() );

            itemImage.setTrimOffsetX(offsetX);
            itemImage.setTrimOffsetY(offsetY);
            itemImage.setScale(0.5f);

            itemList.add(itemImage);

        }

        float offsetx = 0, offsety = 0;

        float itemwidth = 280f;

        // Up to three items fit in a 280-wide block; more use 445. On a 640-wide layout px is 180
        // or 97.5, centring the block.
        if( itemList.size()> 3 ){

            itemwidth = 445f;

        }

        float px = (640 - itemwidth)/2;

        for( int i = 0 ; i < itemList.size() ; i++ ){

            if(i%3==0){
                offsetx=0;
            }

            // The second row starts at index 3, 115 lower. For example, with five items, i=4 gives
            // x = 97.5 + 160 + trim offset − 15 and y = height + 115 + trim offset.
            if(i==3){
                offsety+=115;
            }

            NZActionSprite item = itemList.get(i);
            item.setPosition(px + offsetx + item.getTrimOffsetX() - 15,
                            offsety + height + item.getTrimOffsetY());

            offsetx+=160;

            this.attachChild(item);

        }

        for( int i = 0 ; i<itemList.size() ; i++){

            NZActionSprite item = itemList.get(i);

            // items and itemList share indices because both are filled in the same order and the
            // build loop returns instead of skipping an item.
            boolean got = items.get(i).isGotten();
            if(got){
                Sprite check = Utils.makeSprite(0,10,"con_clear2.png");

                getItemCount++;

                check.setScale(1.6f);

                item.attachChild(check);

                // The check mark is centred on the item in the item's own coordinates, so it
                // follows the item's scale.
                check.setPosition( item.getWidth()/2 - check.getWidth()/2,item.getHeight()/2 - check.getHeight()/2);

                if(isReleased()==false){
                    check.setAlpha(DisableAlphaValue);
                }
            }

        }

    }

    /**
     * Places the hint button at x 120 on the given y, enabled only if the puzzle is released, with
     * a centred label; a click plays the OK sound and opens the hint popup.
     */
    protected void setHintButton(float height) {

        hintButton = Utils.makeNZButtonSprite(120, height, "con_ans_btn.png");
        this.attachChild(hintButton);
        enableButton(hintButton,isReleased());

        Text hinttext = Utils.makeStandardText(Utils.getRString("nazo_hint_button"), 0, 10, hintButton.getWidth(), 60, font);
        hinttext.setHorizontalAlign(HorizontalAlign.CENTER);
        hintButton.attachChild(hinttext);

        hintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

                showNazoHintView();
            }
        });

    }

    public void setSkipListener( NZMenuHintPopuoScene.HintView.OnSkipButtonListener skipListener ){
        this.skipListener=skipListener;
    }

    /**
     * Reads from the story status how many of this act's hint items of this puzzle's reward type
     * have been gotten.
     */
    protected int getGotItemNumber(){

        ActNazoStatus.NZHint.HintRewardType rewardType = getNazoRewardType(type);

        int got = StatusManager.getInstance().getStoryManager().getGotHintItemCount(act,rewardType);

        return got;
    }

    /**
     * Loads this puzzle's hints from the database and opens the hint popup with the gotten-item
     * count.
     */
    private void showNazoHintView() {
        DBAdapter adapter = new DBAdapter(Utils.getBaseGameActivity());
        adapter.open();

        Cursor c = adapter.getNazoHintInfo( act,type.getDBNazoIndex());

        ArrayList<HintBean> list = DBAdapter.getHintArrayList(c);
        // The cursor is read fully into the list and closed before the adapter is closed.
        c.close();

        adapter.close();

        NZMenuHintPopuoScene popupScene = new NZMenuHintPopuoScene( list,getGotItemNumber());
        Utils.getBaseGameActivity().pushScene(popupScene);

        // Skips from the popup go to skipListener only if one is set.
        popupScene.setOnSkipButtonListener(new NZMenuHintPopuoScene.HintView.OnSkipButtonListener() {
            @Override
            public void onSkip(HintBean info) {
                if(skipListener!=null){
                    skipListener.onSkip(info);
                }
            }
        });

    }

    /**
     * Adds decide at x 260 and reset at x 30 on the given y, both disabled at first; enabling them
     * is left to subclasses.
     */
    protected void setNazoButtons(float height) {

        decideButton=Utils.makeNZButtonSprite(260, height, "dec_btn.png");
        this.attachChild(decideButton);

        Text dectext = Utils.makeStandardText(Utils.getRString("nazo_button_decide"), 0, 10, decideButton.getWidth(), 60, font);
        dectext.setHorizontalAlign(HorizontalAlign.CENTER);
        decideButton.attachChild(dectext);
        enableButton(decideButton, false);

        resetButton=Utils.makeNZButtonSprite( 30, height, "reset_btn.png");
        this.attachChild(resetButton);

        Text resettext = Utils.makeStandardText(Utils.getRString("nazo_button_reset"), 0, 10, resetButton.getWidth(), 60, font);
        resettext.setHorizontalAlign(HorizontalAlign.CENTER);
        resetButton.attachChild(resettext);
        enableButton(resetButton, false);

        resetButtonStatus();

        // The layer is copied into a final local so the anonymous listener can pass it to the
        // confirmation scene.
        final NZMenuLayer n = nml;

        decideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

                boolean isChunazo = false;

                if(type==NAZOTYPE.MIDDLE){
                    isChunazo=true;
                }

                // Acts other than 10 ask for confirmation first; act 10 runs the decide handling
                // at once.
                if( act!=10 ){

                    NZConfirmAnswerScene confirmAnswerScene = new NZConfirmAnswerScene(
                            new NZPopup.ButtonListener() {
                                @Override
                                public void onClick() {
                                    // The confirmation scene is popped first, so it is off the
                                    // stack before the decide handling runs and possibly pushes
                                    // its own scene.
                                    Utils.getBaseGameActivity().popScene();

                                    onDecideButtonClick();
                                }
                            },
                            act, type, isChunazo, false,n);

                    Utils.getBaseGameActivity().pushScene(confirmAnswerScene);

                } else {

                    onDecideButtonClick();

                }
            }
        });
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);

                onResetButtonClick();

            }
        });

    }

    /**
     * Disables decide and reset unless the puzzle is released and still unsolved; it never enables
     * them.
     */
    private void resetButtonStatus() {
        if ((isReleased() && !isSolved()) == false) {
            enableButton(decideButton, false);
            enableButton(resetButton, false);
        }
    }

    /**
     * A disabled button also gets the dimmed alpha, so its state can be seen.
     */
    protected void enableButton(NZButtonSprite button,boolean sw){
        if(sw){
            button.setEnable(true);
            button.setAlpha( 1f );
        } else{
            button.setEnable(false);
            button.setAlpha( DisableAlphaValue );

        }
    }

    /**
     * Returns the sprite height.
     */
    public float getExpandedHeight(){

        return this.getHeight();
    }

    /**
     * Builds the analytics label: act 10 gives "n_999", MIDDLE gives act plus "04" (act 3 gives
     * "n_304"), and other types give act plus a two-digit index (act 2 with index 1 gives
     * "n_201").
     */
    private void setGAEvent(){

        String nazoGALabel = "n_";
        if( act == 10 ){
            nazoGALabel = "n_999";
        } else if(type == NAZOTYPE.MIDDLE){

            nazoGALabel += act + String.format( "%1$02d", 4 );

        } else {
            nazoGALabel += act + String.format( "%1$02d", type.getIndex() );
        }

        GAUtils.sendGAEvent( Utils.getBaseGameActivity(),
                GAUtils.GA_CATEGORY_ANSWER,
                GAUtils.GA_ACTION_CLICK,
                nazoGALabel,1L);

    }

    /**
     * The base decide handling only sends the analytics event.
     */
    protected void onDecideButtonClick(){

        setGAEvent();

    }

    /**
     * The base reset only disables both buttons; subclasses can add clearing of their input.
     */
    protected void onResetButtonClick(){

        enableButton(decideButton,false);
        enableButton(resetButton,false);

    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowedListener(SheetShowedListener listener) {
        this.listener = listener;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * GL scissor coordinates start at the bottom-left, so a box whose lower edge is at height
     * hides everything below it; the test is switched off again so other entities draw normally.
     */
    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        pGLState.setScissorTestEnabled(true);
        GLES20.glScissor(0, height, AndengineViewBaseActivity.DISPLAY_WIDTH, AndengineViewBaseActivity.DISPLAY_HEIGHT);
        super.onManagedDraw(pGLState, pCamera);
        pGLState.setScissorTestEnabled(false);
    }

    /**
     * Lets the child buttons see the touch first, then returns the sprite's own result.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        responseToButtons( pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY );

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    /**
     * Measures the current point against the touch-down point: beyond 10 units the touch counts as
     * a drag and only puts the shadow on an enabled hint button, while within it the event goes to
     * the first button that contains it.
     */
    private boolean responseToButtons( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY ){

        boolean result = false;
        if(pSceneTouchEvent.isActionDown()){
            downP = new ScrollView.Point(pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
        }

        ScrollView.Point currentP = new ScrollView.Point(pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
        if(downP!=null) {
            if(downP.getDistance(currentP)>10) {
                if( hintButton !=null ){
                    if(hintButton.isEnabled()&&isReleased()){
                        hintButton.switchShadow(true);
                    }
                }
            } else {

                // Buttons are checked in the order decide, reset, hint, so where they overlap the
                // earlier one gets the touch.
                if (decideButton != null && decideButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    result = decideButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                } else if (resetButton != null && resetButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    result = resetButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                } else if (hintButton != null && hintButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    result = hintButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

                }
            }
        }

        return result;
    }

    /**
     * Default no-op callback for the end of a slide; finished gets the sw value passed to
     * showSheet.
     */
    public static class SheetShowedListener{

        public void finished( boolean sw ){

        }

    }

}
