/*
 * Runs the event that introduces the middle answer sheet. While its scene is built, it raises the
 * released act if the reader is on the latest act. It then plays a full-screen fade: the reader is
 * disabled during the fade and a confirm button appears partway through. Tapping the button does
 * one of two things: for acts below 9 it shows a popup offering the answer sheet or the next act,
 * and for later acts it opens the menu. The inner scene shares frontScene, reader and
 * eventListener with the outer event. eventFinish fades the button out, then finishItems notifies
 * the listener and drops the scene.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.HomeScene;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * 中間答案シート導入イベント
 *
 */
public class MiddleNazoIndicatorEvent extends NZEvent {

    /**
     * Empty, so the scene loads no extra sprite sheets and finishItems unloads the same empty set.
     */
    static String[] spriteSheets =  {};

    /**
     * These hide the base-class fields of the same names and are assigned only after super
     * returns, so the scene built during super() must not read them until a click handler runs.
     */
    NZMenuLayer menu = null;
    NZConciergeLayer concierge = null;

    /**
     * constructor
     */
    public MiddleNazoIndicatorEvent(NZEventListener eventListener,NZReader reader, NZMenuLayer menu,NZConciergeLayer concierge) {
        // Event number 10 matches the case in NZEvent.getEventInstance. The base constructor
        // stores reader and listener before calling getFrontScene, so the scene's constructor can
        // already use both.
        super(10, eventListener, reader);
        this.menu = menu;
        this.concierge = concierge;
    }


    /**
     * 前面対応シーン取得
     */
    @Override
    protected NZScene getFrontScene() {
        // First called from the base constructor, when frontScene is still null, so the scene is
        // made once; later calls reuse it until finishItems clears it.
        if (frontScene == null) {
            frontScene = new MiddleNazoIndicatorScene();
        }
        return frontScene;
    }

    @Override
    protected NZScene getBackgroundScene() {
        // No background scene, so NZEvent.onAreaTouched forwards touches only to the front scene.
        return null;
    }

    /**
     * Expects frontScene still to hold this event's scene, because finishItems sets it to null.
     */
    @Override
    public void eventFinish() {
        ((MiddleNazoIndicatorScene)frontScene).finishedWithAnimation();
    }

    @Override
    public void eventStart() {
    }

    @Override
    public boolean isFuntional() {
        return true;
    }

    @Override
    public boolean keepReaderFunctional() {
        return false;
    }

    class MiddleNazoIndicatorScene extends NZScene {

        NZButtonSprite confirmButton = null;
        Sprite shadow = null;
        NZPopup popup = null;

        /**
         * Runs inside the event's super() call, so the fade and the progress update start as soon
         * as the event object is created.
         */
        public MiddleNazoIndicatorScene() {
            super(spriteSheets);
            initialize();
            setColor(Color.TRANSPARENT);
        }

        private void initialize() {
            startAnimation();
            releaseNextAct();
        }

        private void releaseNextAct() {
            // Example: current act 3 and released act 3 raise the released act to 4 with chapter
            // 0. If the released act is already 4, nothing changes, so replaying this event for an
            // older act leaves progress as it is.
            int currentAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getCurrentAct();
            int releasedAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
            if (currentAct == releasedAct) {

                StatusManager.getInstance().getProgressManager().getProgressInfo().setReleasedAct(currentAct + 1);
                StatusManager.getInstance().getProgressManager().getProgressInfo().setReleasedChapter(0);
            }
        }

        private void startAnimation() {
            Rectangle rec = Utils.makeScreenSizeRec();

            // Reader input stays off for both fades, about 1.2 seconds in total, and is turned
            // back on only when the second fade ends.
            reader.setEnable(false);
            this.attachChild(rec);
            // The rectangle fades in over 0.6 s, then out over 0.6 s. The button is added when the
            // fade-in ends, so it appears while the screen is fully covered.
            rec.registerEntityModifier(new SequenceEntityModifier(
                    new AlphaModifier(0.6f,0,1,new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
                            // Moves this event's scene to Z-order 8 before the button is attached.
                            eventListener.changeFrontSceneZOrder(MiddleNazoIndicatorEvent.this, 8);
                            setAnswerButton();
                        }
                    }),
                    new AlphaModifier(0.6f, 1,0, new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
                            reader.setEnable(true);
                        }
                    })));
        }

        private void setAnswerButton() {
            confirmButton = Utils.makeNZButtonSprite(80, 700, "setting_btn1.png");
            this.attachChild(confirmButton);
            Font font = Utils.getSharedFont(25, Color.WHITE);
            // Label x offset inside the button is 160 by default and 177 for Chinese; English and
            // Spanish override it to 110 after the text is made.
            float textPosX = 160f;
            if(Utils.isLanguageZh()) {
                textPosX = 177f;
            }
            Text text = Utils.makeStandardText(Utils.getRString("event10_answer_middle_nazo"), textPosX, 15, 380, 80,font);
            if(Utils.isLanguegeEnglish() || Utils.isLanguageEs()){
                text.setX(110f);
            }
            confirmButton.attachChild(text);
            confirmButton.setOnClickListener(new ButtonSprite.OnClickListener() {

                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

                    // Acts below 9 open the concierge and show the popup, raising the scene to
                    // Z-order 20. Act 9 and later open the menu and drop the scene to 4 with no
                    // popup.
                    if (reader.getCurrentTextInfo().getAct() < 9) {
                        eventListener.requestOpen(MiddleNazoIndicatorEvent.this, new ReaderFuntionalUnit().union(ReaderFuntionalType.CONCIERGE));
                        setPop();
                        // The button stops taking touches while the popup is up; the popup's
                        // answer-sheet button registers it again.
                        unregisterTouchArea(confirmButton);
                        eventListener.changeFrontSceneZOrder(MiddleNazoIndicatorEvent.this, 20);
                    } else {
                        eventListener.requestOpen(MiddleNazoIndicatorEvent.this, new ReaderFuntionalUnit().union(ReaderFuntionalType.MENU));
                        eventListener.changeFrontSceneZOrder(MiddleNazoIndicatorEvent.this, 4);
                    }
                }
            });
            this.registerTouchArea(confirmButton);
        }

        private void setShadow() {
            shadow = Utils.makeSprite(0,0, "maku_kuroko_light2.png");
            this.attachChild(shadow);
        }

        private void setPop() {
            // Clears any earlier popup and shadow first, so repeated taps do not stack them. On
            // the first call both are still null.
            removePopupAndShadow();
            setShadow();
            // The popup starts at y 960, and setpopupMoveAnimation eases it to 470 over 0.6 s.
            popup = new NZPopup(20, 960f).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER).
                    setBackgroundImage("maku_popup1_bg.png");
            // The text wraps at five sixths of the popup width.
            popup.addText(Utils.getRString("event10_kuroko_popup"), 45, 40, 26, Color.WHITE, popup.getWidth() *5/6);
            popup.addButton("hint_skip_btn.png", Utils.getRString("event10_move_to_answer_sheet"), new NZPopup.ButtonListener() {

                @Override
                public void onClick() {
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

                    // Opens the middle answer sheet for the act the reader is on. It then removes
                    // the popup, lets the confirm button take touches again, drops this scene to
                    // Z-order 4 and requests the menu part of the reader.
                    menu.openNazoMenu(reader.getCurrentTextInfo().getAct(), NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE);
                    menu.setZIndex(20);
                    removePopupAndShadow();
                    registerTouchArea(confirmButton);
                    eventListener.changeFrontSceneZOrder(MiddleNazoIndicatorEvent.this, 4);
                    eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.MENU));
                }
            });
            // The label is the format string filled with the next act number; for example, act 3
            // gives 4.
            String readNextAct = String.format(Utils.getRString("event10_read_XXact"),reader.getCurrentTextInfo().getAct() + 1);
            // The next-act button is added only below act 9.
            if (reader.getCurrentTextInfo().getAct() < 9) {
                popup.addButton("hint_skip_btn.png", readNextAct , new NZPopup.ButtonListener() {

                    @Override
                    public void onClick() {
                        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                        readNextAct();
                    }
                });
            }
            this.registerTouchArea(popup);
            this.attachChild(popup);

            // An empty unit has no bits set, so no reader footer part is requested while the popup
            // is shown.
            eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
            setpopupMoveAnimation();
        }

        private void readNextAct() {
            // Fades a full-screen rectangle in over 0.6 s. When the fade ends, it replaces the
            // current scene with a new HomeScene, resetting the sprite sheet loader in between.
            Rectangle rec = Utils.makeScreenSizeRec();
            this.attachChild(rec);

            rec.registerEntityModifier(new AlphaModifier(0.6f,0,1,new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
                    Utils.getBaseGameActivity().popScene();
                    SpriteSheetLoader.reset();
                    HomeScene scene = new HomeScene();
                    Utils.getBaseGameActivity().pushScene(scene);

                }
            }));
        }

        private void removePopupAndShadow() {
            unregisterTouchArea(popup);
            Utils.removeEntity(popup);
            Utils.removeEntity(shadow);
        }

        private void finishedWithAnimation() {
            // confirmButton is null when the event ends before the first fade finishes. In that
            // case cleanup runs at once; otherwise it runs after a 0.5 s fade of the button.
            if (confirmButton == null) {
                finishItems();
            } else {
                confirmButton.registerEntityModifier(new AlphaModifier(0.5f, 1, 0, new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        finishItems();
                    }
                }));
            }
        }

        private void finishItems() {
            // Notifies the listener with forward false, removes the button and the scene, and
            // clears frontScene so a later getFrontScene call would build a new scene.
            SpriteSheetLoader.unloadSpriteSheet(MiddleNazoIndicatorEvent.spriteSheets);
            eventListener.onFinished(MiddleNazoIndicatorEvent.this, false);
            Utils.removeEntity(confirmButton);
            Utils.removeEntity(frontScene);
            frontScene = null;
        }

        private void setpopupMoveAnimation() {
            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
            popup.registerEntityModifier(new MoveYModifier
                    (0.6f, 960f, 470f,EaseSineInOut.getInstance()));
        }

        @Override
        public String[] getUsedSpriteSheets() {
            return MiddleNazoIndicatorEvent.spriteSheets;
        }

        @Override
        public boolean isOverlayViewExist() {
            return false;
        }

        @Override
        public View getOverLayView() {
            return null;
        }

    }
}
