/*
 * Plays the wrong-answer sound effect and shows a scene over a transparent scene color. It
 * attaches, in order, a background, a falling particle effect, two character sprites, a text
 * sprite and a status bar, so later children draw over earlier ones. Construction also stops any
 * music that is playing and schedules its resumption on scene 0. A touch release calls the close
 * listener and then pops the scene off the activity's scene stack.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class WrongAnswerView extends NZScene {

    /**
     * Sprite sheet names this scene needs; they are passed to the superclass constructor and
     * returned again by getUsedSpriteSheets, so both report the same list.
     */
    private static final String[] sprites = {
        "menu",
        "home",
        "home2",
        "home3",
        "common",
        "common2",
        "cover",
    };
    /**
     * Starts as a listener whose onClose does nothing, so onAreaTouched can call it without a null
     * check; setOnCloseListener must not be given null.
     */
    SceneCloseListener listener = new SceneCloseListener();
    NZStatusBar statusbar = null;

    public WrongAnswerView() {
        super(sprites);
        setColor(Color.TRANSPARENT);
        setObject();
        setMusic();
    }

    private void setObject() {
        // 背景
        setBackGround();

        // Particle
        setParticleSystem();

        // items
        setItems();

        // Statusbar
        setStatusBar();
    }

    private void setItems() {

        Sprite kuroko = Utils.makeSprite(0, 0, "atari_chara2.png");
        // Centered horizontally and resting 40 units above the bottom edge; for example, a
        // 200-wide sprite in a 640-wide scene sits at x = 220.
        kuroko.setPosition(getWidth() / 2 - kuroko.getWidth() / 2, getHeight() - kuroko.getHeight() - 40);
        attachChild(kuroko);

        Sprite cat = Utils.makeSprite(0, 0, "top_cat.png");
        // Shifted right of center by the first character's width plus a 20-unit gap, with the same
        // 40-unit bottom margin.
        cat.setPosition(getWidth() / 2 - cat.getWidth() / 2 + kuroko.getWidth() + 20, getHeight() - cat.getHeight() - 40);
        attachChild(cat);

        Sprite text = Utils.makeSprite(0, 0, "atari_txt2.png");
        // Centered horizontally at a fixed y of 600, independent of the scene height.
        text.setPosition(getWidth() / 2 - text.getWidth() / 2, 600);
        attachChild(text);
    }

    private void setStatusBar() {
        // Detaches the previous bar only when one exists with running modifiers; during
        // construction statusbar is still null, so this step does nothing.
        forceToRemoveEntity(statusbar);
        statusbar = new NZStatusBar();
        statusbar.setPosition(0, 0);
        // A Z-index of 10 ranks the bar above children left at the default index whenever the
        // children are sorted.
        statusbar.setZIndex(10);
        attachChild(statusbar);
    }

    private void forceToRemoveEntity(Entity e) {
        // An entity without entity modifiers is left attached; one that has them gets them cleared
        // before it is detached.
        if (e != null && e.getEntityModifierCount() > 0) {
            e.clearEntityModifiers();
            this.detachChild(e);
        }
    }

    private void setBackGround() {
        Sprite bg = Utils.makeSprite(0, 0, "atari_bg2.png");
        attachChild(bg);
    }

    private void setParticleSystem() {
        RectangleParticleEmitter emitter = new RectangleParticleEmitter(0, 0, 1280, 20);
        // Emits 4 to 8 particles per second with at most 120 alive; because each particle lives 25
        // seconds, any steady rate above 4.8 per second reaches that cap.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(emitter, 4, 8, 120, TextureCache.getTextureRegion("atari_rain.png"), Utils.getBaseGameActivity().getVertexBufferObjectManager());
        // Horizontal velocity is chosen between -2 and 2, and vertical velocity between 230 and
        // 360.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<>(-2, 2, 360, 230));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<>(25.0f));
        particleSystem.addParticleInitializer(new ScaleParticleInitializer<>(1, 1.5f));

        attachChild(particleSystem);
    }

    public static class SceneCloseListener {

        public void onClose() {

        }
    }

    public void setOnCloseListener(SceneCloseListener listener) {
        this.listener = listener;
    }

    private void setMusic() {
        // The resume timer is registered only when music was actually playing and stopped; it goes
        // to scene 0's update handlers rather than this scene's, with 4 passed to the handler
        // factory.
        if (NZMusicController.getInstance(Utils.getBaseGameActivity()).isPlaying()) {
            NZMusicController.getInstance(Utils.getBaseGameActivity()).stop();
            Utils.getBaseGameActivity().getScene(0).registerUpdateHandler(NZMusicController.getInstance(Utils.getBaseGameActivity()).getResumeMusicTimerHandler(4));
        }
        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEWrong);
    }

    @Override
    public boolean isOverlayViewExist() {
        // This scene supplies no Android overlay View, matching the null returned by
        // getOverLayView.
        return false;
    }

    @Override
    public View getOverLayView() {
        return null;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Only the release ends the scene, so a press does not close it until the finger lifts;
        // onClose runs before popScene.
        if (pSceneTouchEvent.isActionUp()) {
            listener.onClose();
            Utils.getBaseGameActivity().popScene();
        }
        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    @Override
    public String[] getUsedSpriteSheets() {
        return sprites;
    }

}
