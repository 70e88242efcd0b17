/*
 * Shows a notice screen with a single back button over an intro background. Tapping the button
 * removes it and pops this scene. It uses the same introduction sprite sheets as the intro start
 * screen.
 */
package jp.co.obraria.nazo.android;

import android.view.View;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;

public class MustAgreeScene extends NZScene{

    protected final static String[] sprites= {"introduction", "introduction2"};
    private Sprite backgroundImage = null;
    private ButtonSprite goBackButton = null;

    public MustAgreeScene() {
        super(sprites);

        setColor(Color.TRANSPARENT);
        initialize();
    }

    private void initialize() {
        setBackground();
        setButtons();
    }

    private void setBackground() {
        backgroundImage = Utils.makeSprite(0 ,0 ,"intro_bg5.png");
        attachChild(backgroundImage);
    }
    private void setButtons(){
        goBackButton = (ButtonSprite)Utils.makeNZButtonSprite(0 ,0 ,"intro_back.png");
        // Centred horizontally and placed 30 below the vertical middle of the scene.
        goBackButton.setPosition(getWidth()/2 - (goBackButton.getWidth()/2),getHeight()/2 + 30 );
        registerTouchArea(goBackButton);
        goBackButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The button is unregistered, detached and set to null before the pop, so it no
                // longer receives touches.
                unregisterTouchArea(goBackButton);
                Utils.removeEntity(goBackButton);
                goBackButton = null;
                Utils.getBaseGameActivity().popScene();
            }

        });
        attachChild(goBackButton);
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
