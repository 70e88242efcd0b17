/*
 * Shows the first-run start screen, built from the introduction sprite sheets: a background image
 * and a start button that pushes TermsScene when tapped. The constructor makes the scene
 * transparent, then initialize reports the screen through GAUtils and builds the background, the
 * button and an empty music step in that order. The button is attached after the background.
 */
package jp.co.obraria.nazo.android;

import android.view.View;

import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;

public class IntroScene extends NZScene{

    /**
     * Sheets passed to NZScene and returned again by getUsedSpriteSheets.
     */
    protected final static String[] sprites= {"introduction", "introduction2"};
    private Sprite backgroundImage = null;
    private ButtonSprite newStartButton = null;
    private ButtonSprite dataTransferButton = null;

    public IntroScene() {
        super(sprites);

        setColor(Color.TRANSPARENT);
        initialize();
    }

    private void initialize() {
        GAUtils.sendGAScreen(
                Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_START);
        setBackground();
        setButtons();
        setMusic();
    }

    private void setBackground() {
        backgroundImage = Utils.makeSprite(0 ,0 ,"intro_bg1.png");
        attachChild(backgroundImage);
    }
    private void setMusic(){
    }

    private void setButtons(){
        newStartButton = (ButtonSprite)Utils.makeNZButtonSprite(0 ,0 ,"intro_start.png");
        // Centres the button on x = 320, so a button 200 wide lands at x 220; y is fixed at 600.
        newStartButton.setPosition(320 - (newStartButton.getWidth()/2), 600);
        newStartButton.setZIndex(0);
        // The button must be registered as a touch area for its click listener to fire.
        registerTouchArea(newStartButton);
        newStartButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                //start intro
                TermsScene scene = new TermsScene();
                Utils.getBaseGameActivity().pushScene(scene);
            }

        });
        attachChild(newStartButton);
    }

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

}
