/*
 * Runs a one-time, step-by-step tutorial event on a transparent overlay scene built from a popup,
 * a character sprite, a dummy button, a pointer and a board, then lets the player tap the theater
 * layer and reacts to the result. FrontScene's constructor does all setup only while isFuntional()
 * is true: it turns the reader back a page, pauses that page's theater actions, builds the
 * sprites, and starts the first chain of OK-button pages. Each later phase is started by a click
 * or an animation-end callback, and it reuses the shared counter to pick the next text. The phases
 * run in this order: the dummy button, the board pages, the theater tap with its right, wrong or
 * cancel outcome, and the closing pages. The boolean fields kurokoShowFlag, itemGetFlag and
 * canFinish carry state between these callbacks. The event ends in startBackground, reached either
 * from eventFinish or when the second of the two closing slide-out animations finishes.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZEventPopup;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ExplainConciergeBoard extends NZEvent{

    /**
     * Shared by the NZScene constructor, getUsedSpriteSheets, clearMemory and removeSpriteSheets;
     * with zero entries the loop in removeSpriteSheets runs no iterations.
     */
    static String[] spriteSheets = new String[]{};

    /**
     * Callbacks that the theater layer receives through setTheaterToucEventListener in
     * onAreaTouched; each implementation re-arms itemGetFlag, re-grants THEATER and then picks the
     * next tutorial step for its outcome.
     */
    public interface TheaterToucEventListener
    {
        public void rightTapHandle();
        public void wrongTapHandle();
        public void cancelTapHandle();
    }


    /**
     * Passes 20 as the first NZEvent argument, the same number used by the event manager's
     * setEvent20 and setEvent20Entered flags; reader, eventListener and both layers are then
     * reached as inherited fields from FrontScene.
     */
    public ExplainConciergeBoard(NZEvent.NZEventListener eventListener, NZReader reader, NZConciergeLayer conciergeLayer, NZTheaterLayer theaterLayer) {
        super(20, eventListener, reader, conciergeLayer,theaterLayer);
    }


    /**
     * Builds the FrontScene lazily on first request; startBackground sets frontScene back to null,
     * so a later call creates a fresh scene whose constructor again checks isFuntional before
     * doing anything.
     */
    @Override
    protected NZScene getFrontScene() {
        if(frontScene == null){
            frontScene = new FrontScene();
        }
        return frontScene;
    }

    /**
     * The event uses only the front overlay and supplies no background scene.
     */
    @Override
    protected NZScene getBackgroundScene() {
        return null;
    }

    /**
     * Returns false; the scene instead states which reader parts it needs by calling
     * needReaderFunctionlParts at each step.
     */
    @Override
    public boolean keepReaderFunctional() {
        return false;
    }

    /**
     * Owns every sprite of the tutorial and the step state; all progress is driven from click
     * listeners and modifier callbacks, not from an update loop.
     */
    private class FrontScene extends NZScene{
        /**
         * The single popup reused for every page; texts and buttons are removed and re-added on
         * it, and its y position is animated to show or hide it.
         */
        NZEventPopup popupSprite = null;
        /**
         * Rests with its bottom edge at the scene bottom while shown; the popup is positioned
         * relative to it in showKurokoAndKonazo.
         */
        NZKuroko grayHigeKuroko = null;
        /**
         * Sits at z -100, behind every other sprite, and is removed once the board leaves in
         * delegateTheaterTouchHandler.
         */
        Sprite lighting = null;
        /**
         * Animated pointer aimed at the dummy button; it is null before the second OK click and
         * again after its fade-out ends.
         */
        Sprite finger = null;
        /**
         * Board sprite created only when the dummy button is tapped; it is set back to null when
         * delegateTheaterTouchHandler's slide-out finishes.
         */
        DummyConcierge dummyConciergeBoard = null;
        ButtonSprite dummyConcierge = null;
        /**
         * Hint image attached to the popup rather than the scene, so it moves with the popup; it
         * is removed only on a right tap.
         */
        Sprite itemHint = null;

        /**
         * textX, textY and fontSize are shared by every addText call, so all pages place their
         * text at the same spot with the same size.
         */
        final float textX = 85.0f;
        final float textY = 40.0f;
        final float fontSize = 25.0f;

        /**
         * Step index for whichever OK-button chain is active. It is reset to 0 before each new
         * chain (dummy tap, goNextPage, showRetryMessage) and incremented after every click. For
         * example, in the first chain click one shows text 2 and sets counter to 1, and click two
         * shows text 3 and sets it to 2; values with no matching case only clear the text.
         */
        int counter = 0;
        // Set by whichever of the two closing animations finishes first
        boolean canFinish = false;
        /**
         * Starts false and is flipped by every moveKurokoAndKonazo call, so the first call moves
         * the sprites by +350 and the second by -350, back to where they started.
         */
        boolean kurokoShowFlag = false;

        /**
         * While true, a touch inside the theater layer is handed to the theater; onAreaTouched
         * clears it after registering the listener, and every theater callback sets it again.
         */
        boolean itemGetFlag = false;

        /**
         * Nothing is set up when isFuntional() is false, which leaves an empty scene. The order
         * inside matters: turnToPrePage runs before pauseActionsForPage reads the current page,
         * and initialize must create popupSprite and grayHigeKuroko before eventStart uses them.
         */
        public FrontScene() {
            super(ExplainConciergeBoard.spriteSheets);
            if (isFuntional()) {
                setColor(Color.TRANSPARENT);
                reader.turnToPrePage();
                eventListener.onStart();
                theaterLayer.pauseActionsForPage(reader.getCurrentTextInfo().getPage());
                initialize();
                // Records that event 20 was entered as soon as the sprites exist, before the first
                // animation starts.
                StatusManager.getInstance().getEventManager().setEvent20Entered(true);
                eventStart();
            }
        }

        /**
         * Order is required because each z index is derived from the previous sprite: lighting is
         * -100, the character -100 + 100 = 0, and the popup 0 + 1 = 1.
         */
        private void initialize(){
            setLighting();
            setKuroko();
            setPopup();
        }

        /**
         * Anchored at the origin and placed behind everything at z -100; the board is later placed
         * at z -1, between this and the character.
         */
        private void setLighting(){
            lighting = Utils.makeSprite(0,0,"maku_kuroko_light2.png");
            lighting.setPosition(0,0);
            lighting.setZIndex(-100);
            attachChild(lighting);
        }

        private void setKuroko(){
            grayHigeKuroko = new NZKuroko(0,0,NZKuroko.KurokoColor.KC_GRAY_HIGE);
            // Centered horizontally and placed at y = getHeight(), just past the bottom edge, so
            // eventStart can slide it up into view.
            grayHigeKuroko.setPosition(getWidth() / 2 - grayHigeKuroko.getWidth()/ 2, getHeight());
            grayHigeKuroko.setZIndex(lighting.getZIndex() + 100);
            attachChild(grayHigeKuroko);
        }

        private void setPopup(){
            popupSprite = new NZEventPopup(0,0);
            popupSprite.setZIndex(grayHigeKuroko.getZIndex() + 1);
            attachChild(popupSprite);
            // The popup is registered as a touch area so its OK buttons can receive touches;
            // sortChildren then applies the z indexes set so far.
            registerTouchArea(popupSprite);
            sortChildren();
        }

        /**
         * Places the board at z -1, above the lighting and below the character, centered around x
         * 320. The y of 960 is replaced at once by the MoveYModifier, which animates from
         * getHeight() to 10 over 0.6 s with a back ease and plays the movement sound when it
         * starts.
         */
        private void showKonazo(){
            dummyConciergeBoard = new DummyConcierge(0,0);
            dummyConciergeBoard.setZIndex(grayHigeKuroko.getZIndex() - 1);
            dummyConciergeBoard.setPosition(320 - dummyConciergeBoard.getWidth() / 2, 960);
            attachChild(dummyConciergeBoard);
            dummyConciergeBoard.registerEntityModifier(
                    new MoveYModifier(
                            0.6f,
                            getHeight(),
                            10,
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                                }
                            },
                            EaseBackInOut.getInstance()
                    )
            );
            sortChildren();
        }

        /**
         * Ends the event. It is reached from eventFinish or from the second closing animation in
         * goNextPage, and it does nothing when isFuntional() is false. It notifies the listener
         * with false, detaches this scene, drops the outer reference, releases sprites and
         * restores the reader text alpha.
         */
        public void startBackground(){
            if (isFuntional()) {
                eventListener.onFinished(ExplainConciergeBoard.this,false);
                Utils.removeEntity(frontScene);
                frontScene = null;
                clearMemory();
                // Counterpart to the setCurrentTextAlpha call in the outer eventStart, which
                // lowered the text alpha when the event began.
                reader.setCurrentTextAlpha(0.5f,1.0f);
                StatusManager.getInstance().getEventManager().setEvent20(true);
            }
        }

        /**
         * Removes the sprites still referenced and nulls their fields; lighting and the board are
         * handled by delegateTheaterTouchHandler's end callback, and itemHint by rightTapHandle.
         */
        private void clearMemory() {
            Utils.removeEntity(popupSprite);
            Utils.removeEntity(grayHigeKuroko);
            Utils.removeEntity(finger);
            Utils.removeEntity(dummyConcierge);
            SpriteSheetLoader.unloadSpriteSheet(spriteSheets);
            popupSprite = null;
            grayHigeKuroko = null;
            finger = null;
            dummyConcierge = null;
        }

        @Override
        public String[] getUsedSpriteSheets() {
            return spriteSheets;
        }

        @Override
        public boolean isOverlayViewExist() {
            return false;
        }

        @Override
        public View getOverLayView() {
            return null;
        }

        /**
         * Opens the first page. It first requests a reader unit with no types added, then fills
         * the popup with text 1 and an OK button and parks it below the bottom edge. It then
         * slides the character up, requests THEATER, and slides the popup to the middle.
         */
        private void eventStart(){
            eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());

            popupSprite.setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER_GLOVE);
            popupSprite.setBackgroundImage("maku_popup1_bg.png");
            popupSprite.addText(
                    Utils.getRString("item_tutorial1"),
                    textX,
                    textY,
                    fontSize,
                    Color.WHITE
            );
            // Horizontally centers the popup for its new content and starts it at getHeight(), off
            // the bottom, before the slide-in below.
            popupSprite.setPosition(getWidth() / 2 - popupSprite.getWidth() / 2, getHeight());
            popupSprite.addButton(
                    "maku_popup_ok_btn.png",
                    new NZPopup.ButtonListener() {
                        @Override
                        public void onClick() {
                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                            popupSprite.removeTexts();

                            // counter 0 shows text 2. counter 1 brings in the dummy button and
                            // pointer, shows text 3 and takes away the OK button, so the only way
                            // forward is tapping the dummy button.
                            switch (counter){
                                case 0:
                                    popupSprite.addText(
                                            Utils.getRString("item_tutorial2"),
                                            textX,
                                            textY,
                                            fontSize,
                                            Color.WHITE
                                    );
                                    break;
                                case 1:
                                    addConcierge();
                                    addFinger();
                                    popupSprite.addText(
                                            Utils.getRString("item_tutorial3"),
                                            textX,
                                            textY,
                                            fontSize,
                                            Color.WHITE
                                    );
                                    popupSprite.removeButtons();
                                    // Stops the popup from receiving touches while the dummy
                                    // button is the target; addOKButton registers it again.
                                    unregisterTouchArea(popupSprite);
                                    break;
                            }
                            counter++;
                        }
                    }
            );

            // Slides from getHeight() to getHeight() minus its own height over 0.3 s, so it ends
            // flush with the bottom; the sound plays once the sprite is at rest.
            grayHigeKuroko.registerEntityModifier(
                    new MoveYModifier(
                            0.3f,
                            getHeight(),
                            getHeight() - grayHigeKuroko.getHeight(),
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
                                }
                            }
                    )
            );

            // Second reader request in this step, this time with THEATER added, issued after the
            // popup and animations are set up.
            eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.THEATER));
            // Ends at getHeight() / 2 - 20; with a scene height of 960, for example, the popup's
            // top edge settles at y 460.
            popupSprite.registerEntityModifier(
                    new MoveYModifier(
                            0.3f,
                            getHeight(),
                            getHeight() / 2 - 20
                    )
            );

            sortChildren();

        }

        /**
         * The pointer is placed at (420, 770), scaled to 0.43 and rotated -125 degrees at z 1. It
         * fades in over 0.6 s, then repeats without end a 0.6 s bob that moves 10 units in both x
         * and y and back. It is not a touch area, so taps pass to the dummy button.
         */
        private void addFinger(){
            finger = Utils.makeSprite(0, 0, "home_arrow2.png");
            finger.setPosition(420, 770);
            finger.setZIndex(grayHigeKuroko.getZIndex() + 1);
            finger.setScale(0.43f);
            finger.setRotation(-125);

            finger.registerEntityModifier(
                    new SequenceEntityModifier(
                            new FadeInModifier(0.6f),
                            new LoopEntityModifier(
                                    new SequenceEntityModifier(
                                            new MoveModifier(0.3f, 420, 410, 770, 780, EaseSineInOut.getInstance()),
                                            new MoveModifier(0.3f, 410, 420, 780, 770, EaseSineInOut.getInstance())
                                    )
                            )
                    )
            );

            attachChild(finger);
        }

        private void addConcierge(){
            // The sprite is created through Utils.makeNZButtonSprite so it can take the click
            // listener set below.
            dummyConcierge = Utils.makeNZButtonSprite(0,0,"com_menu4_btn.png");
            // Centered around x 320 and then shifted 100 units right; it starts at getHeight() and
            // slides up until its bottom edge meets the bottom of the scene.
            dummyConcierge.setPosition(320 - dummyConcierge.getWidth() / 2 + 100, getHeight());
            dummyConcierge.setZIndex(grayHigeKuroko.getZIndex() + 1);
            registerTouchArea(dummyConcierge);
            // One tap clears the popup text and resets counter for the next chain. It adds a new
            // OK button, brings in the board, moves the character and popup (the first flip,
            // +350), and retires the button and pointer. removeFingerAndConcierge unregisters the
            // touch area inside this same callback, so a second tap cannot repeat these steps.
            dummyConcierge.setOnClickListener(new org.andengine.entity.sprite.ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    popupSprite.removeTexts();
                    counter = 0;
                    addOKButton();
                    showKonazo();
                    moveKurokoAndKonazo();
                    removeFingerAndConcierge();
                }
            });


            dummyConcierge.registerEntityModifier(
                    new MoveYModifier(
                            0.6f,
                            getHeight(),
                            getHeight() - dummyConcierge.getHeight(),
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                }
                            }
                    )
            );
            attachChild(dummyConcierge);
        }

        /**
         * Moves the character and popup together by the same distance over 0.6 s, starting from
         * their current y values. The first call, with the flag false, adds 350, the direction the
         * code uses to send sprites off screen. The second call subtracts 350, so after two calls
         * a character resting at y 660 is back at 660.
         */
        private void moveKurokoAndKonazo(){
            float distance = 350;
            if (kurokoShowFlag) {
                distance *= -1;
            }

            grayHigeKuroko.registerEntityModifier(
                    new MoveYModifier(
                            0.6f,
                            grayHigeKuroko.getY(),
                            grayHigeKuroko.getY() + distance,
                            EaseBackInOut.getInstance()
                    )
            );

            popupSprite.registerEntityModifier(
                    new MoveYModifier(
                            0.6f,
                            popupSprite.getY(),
                            popupSprite.getY() + distance,
                            EaseBackInOut.getInstance()
                    )
            );

            kurokoShowFlag = (kurokoShowFlag == false);

        }

        /**
         * Acts only when the character is at or beyond getHeight(), as after hideKurokoAndKonazo
         * moves it to getHeight() + 30; if it is still mid-slide, nothing moves.
         */
        private void showKurokoAndKonazo(){
            if (grayHigeKuroko.getY() >= getHeight()) {
                // Returns the character to flush with the bottom and stacks the popup directly
                // above it. For example, with height 960, a 300-unit character and a 400-unit
                // popup, the popup target is 960 - (400 + 300) = 260.
                grayHigeKuroko.registerEntityModifier(
                        new MoveYModifier(
                                0.6f,
                                grayHigeKuroko.getY(),
                                getHeight() - grayHigeKuroko.getHeight(),
                                EaseBackInOut.getInstance()
                        )
                );

                popupSprite.registerEntityModifier(
                        new MoveYModifier(
                                0.6f,
                                popupSprite.getY(),
                                getHeight() - (popupSprite.getHeight() + grayHigeKuroko.getHeight()),
                                new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        // THEATER is requested both when the popup starts moving
                                        // and when it stops.
                                        eventListener.needReaderFunctionlParts(
                                                new ReaderFuntionalUnit().union(ReaderFuntionalType.THEATER)
                                        );
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        eventListener.needReaderFunctionlParts(
                                                new ReaderFuntionalUnit().union(ReaderFuntionalType.THEATER)
                                        );
                                    }
                                },
                                EaseBackInOut.getInstance()
                       )
                );
            }
        }

        /**
         * Skipped when the popup's y is exactly getHeight(). Otherwise the character moves to
         * getHeight() + 30, which is past the >= check that showKurokoAndKonazo uses, and the
         * popup moves to getHeight().
         */
        private void hideKurokoAndKonazo(){
            if (popupSprite.getY() != getHeight()) {
                grayHigeKuroko.registerEntityModifier(
                        new MoveYModifier(
                                0.6f,
                                grayHigeKuroko.getY(),
                                getHeight() + 30,
                                EaseBackInOut.getInstance()
                        )
                );

                popupSprite.registerEntityModifier(
                        new MoveYModifier(
                                0.6f,
                                popupSprite.getY(),
                                getHeight(),
                                EaseBackInOut.getInstance()
                        )
                );
            }
        }

        /**
         * The touch area is unregistered first, so the button ignores taps during its 0.6 s exit.
         * Each sprite is removed and nulled only in its own animation-end callback, and the null
         * checks skip sprites that are already gone.
         */
        private void removeFingerAndConcierge() {
            unregisterTouchArea(dummyConcierge);
            if (finger != null) {
                finger.registerEntityModifier(
                        new FadeOutModifier(
                                0.6f,
                                new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        Utils.removeEntity(finger);
                                        finger = null;
                                    }
                                }
                        )
                );
            }
            // Slides from its current y to getHeight() with the movement sound, then removes
            // itself.
            if (dummyConcierge != null) {
                dummyConcierge.registerEntityModifier(
                        new MoveYModifier(
                                0.6f,
                                dummyConcierge.getY(),
                                getHeight(),
                                new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        Utils.removeEntity(dummyConcierge);
                                        dummyConcierge = null;
                                    }
                                }
                        )
                );
            }
        }

        /**
         * Registers the popup for touches again, since the second OK click unregistered it. The
         * first click here flips the character and popup back by -350, swaps in a new OK button,
         * shows text 4 and starts the board chain below.
         */
        private void addOKButton(){
            registerTouchArea(popupSprite);
            popupSprite.addButton(
                    "maku_popup_ok_btn.png",
                    new NZPopup.ButtonListener() {
                        @Override
                        public void onClick() {
                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                            moveKurokoAndKonazo();
                            popupSprite.removeButtons();
                            popupSprite.addText(
                                Utils.getRString("item_tutorial4"),
                                    textX,
                                    textY,
                                    fontSize,
                                    Color.WHITE
                            );

                            // Recenters x for the new content; y is also set here, while the
                            // MoveYModifier registered by moveKurokoAndKonazo just before is still
                            // running on the popup.
                            popupSprite.setPosition(getWidth() / 2 - popupSprite.getWidth() / 2, getHeight());

                            popupSprite.addButton(
                                    "maku_popup_ok_btn.png",
                                    new NZPopup.ButtonListener() {
                                        @Override
                                        public void onClick() {
                                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                                            popupSprite.removeTexts();

                                            // counter is 0 after the dummy tap. The clicks then
                                            // run as follows: 0 shows text 5; 1 slides the board
                                            // to y -300 and shows text 6; 2 and 3 show texts 7 and
                                            // 8; 4 shows text 9 and hands over to
                                            // delegateTheaterTouchHandler. Values above 4 match no
                                            // case.
                                            switch (counter){
                                                case 0:
                                                    popupSprite.addText(
                                                        Utils.getRString("item_tutorial5"),
                                                            textX,
                                                            textY,
                                                            fontSize,
                                                            Color.WHITE
                                                    );
                                                    break;
                                                case 1:
                                                    // The board leaves toward negative y, the opposite
                                                    // side from the getHeight() exits used elsewhere,
                                                    // over 0.6 s with the movement sound.
                                                    dummyConciergeBoard.registerEntityModifier(
                                                            new MoveYModifier(
                                                                    0.6f,
                                                                    dummyConciergeBoard.getY(),
                                                                    -300,
                                                                    new IEntityModifier.IEntityModifierListener() {
                                                                        @Override
                                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                                                                        }

                                                                        @Override
                                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                        }
                                                                    }
                                                            )
                                                    );
                                                    popupSprite.addText(
                                                            Utils.getRString("item_tutorial6"),
                                                            textX,
                                                            textY,
                                                            fontSize,
                                                            Color.WHITE
                                                    );
                                                    break;
                                                case 2:
                                                    popupSprite.addText(
                                                            Utils.getRString("item_tutorial7"),
                                                            textX,
                                                            textY,
                                                            fontSize,
                                                            Color.WHITE
                                                    );
                                                    break;
                                                case 3:
                                                    popupSprite.addText(
                                                            Utils.getRString("item_tutorial8"),
                                                            textX,
                                                            textY,
                                                            fontSize,
                                                            Color.WHITE
                                                    );
                                                    break;
                                                case 4:
                                                    popupSprite.addText(
                                                            Utils.getRString("item_tutorial9"),
                                                            textX,
                                                            textY,
                                                            fontSize,
                                                            Color.WHITE
                                                    );
                                                    delegateTheaterTouchHandler();
                                                    break;
                                            }
                                            counter++;
                                        }
                                    }
                            );

                        }
                    }
            );
            // Sets the popup's button y offset to 60 after the first OK button of this phase has
            // been added.
            popupSprite.setButtonYPosition(60);
        }

        /**
         * Requests THEATER, then slides the board from wherever it is, such as y -300, to
         * getHeight(). The end callback prepares the theater-tap phase. itemGetFlag is set last,
         * so onAreaTouched cannot act before the hint and prompt exist.
         */
        private void delegateTheaterTouchHandler() {
            ExplainConciergeBoard.this.eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.THEATER));
            dummyConciergeBoard.registerEntityModifier(
                    new MoveYModifier(
                            0.6f,
                            dummyConciergeBoard.getY(),
                            getHeight(),
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    // Both the lighting and the board are removed here;
                                    // clearMemory does not handle either of them.
                                    Utils.removeEntity(lighting);
                                    dummyConciergeBoard.remove();
                                    Utils.removeEntity(dummyConciergeBoard);
                                    lighting = null;
                                    dummyConciergeBoard = null;
                                    // Clears the OK button, so from this point only a theater tap
                                    // moves the tutorial forward.
                                    popupSprite.removeButtons();
                                    popupSprite.removeTexts();

                                    // Placed at (420, 120) in the popup's own coordinates because
                                    // it is attached to the popup rather than the scene.
                                    itemHint = Utils.makeSprite(0, 0, "item1_4.png");
                                    itemHint.setPosition(420, 120);
                                    popupSprite.attachChild(itemHint);

                                    // Requests a reader unit with no types added while the prompt
                                    // is rebuilt; onAreaTouched and the theater callbacks request
                                    // THEATER again.
                                    eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
                                    popupSprite.addText(
                                            Utils.getRString("item_tutorial9"),
                                            textX,
                                            textY,
                                            fontSize,
                                            Color.WHITE
                                    );
                                    itemGetFlag = true;
                                }
                            }
                    )
            );
        }

        /**
         * Acts only while itemGetFlag is set and the touch's scene coordinates fall inside the
         * theater layer. It hides the popup and character, installs the outcome callbacks,
         * requests THEATER and clears the flag, so later touches do not re-register until a
         * callback re-arms it. Every touch is still passed on to super.
         */
        @Override
        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

            if (itemGetFlag && theaterLayer != null &&
                    theaterLayer.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {

                hideKurokoAndKonazo();

                TheaterToucEventListener theaterToucEventListener = new TheaterToucEventListener() {
                    // Right tap: re-arms the flag, removes the hint and moves to the closing
                    // pages.
                    @Override
                    public void rightTapHandle() {
                        itemGetFlag = true;
                        setTheaterLayerTouchable();
                        Utils.removeEntity(itemHint);
                        itemHint = null;
                        goNextPage();
                    }

                    // Wrong tap: keeps the hint and shows the retry page. The flag is already true
                    // again when the player dismisses it.
                    @Override
                    public void wrongTapHandle() {
                        itemGetFlag = true;
                        setTheaterLayerTouchable();
                        showRetryMessage();
                    }

                    // Cancel: restores the text 9 prompt and brings the character and popup back
                    // up, without a button, so the next theater touch starts another attempt.
                    @Override
                    public void cancelTapHandle() {
                        itemGetFlag = true;
                        setTheaterLayerTouchable();
                        popupSprite.removeTexts();
                        popupSprite.addText(
                                Utils.getRString("item_tutorial9"),
                                textX,
                                textY,
                                fontSize,
                                Color.WHITE
                        );
                        showKurokoAndKonazo();
                    }
                };
                ExplainConciergeBoard.this.theaterLayer.setTheaterToucEventListener(theaterToucEventListener);
                setTheaterLayerTouchable();
                itemGetFlag = false;
            }
            return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }

        /**
         * Requests THEATER in the same way each theater outcome and onAreaTouched need it.
         */
        private void setTheaterLayerTouchable() {
            ReaderFuntionalUnit readerFuntionalUnit = new ReaderFuntionalUnit();
            readerFuntionalUnit.union(ReaderFuntionalType.THEATER);
            ExplainConciergeBoard.this.eventListener.needReaderFunctionlParts(readerFuntionalUnit);
        }

        /**
         * Starts the final chain. It shows the character and popup again, resets counter and shows
         * text 10 with an OK button. Click 0 shows text 11. Click 1 slides the popup and character
         * to getHeight() at the same time. Later clicks only clear the text.
         */
        private void goNextPage(){
            showKurokoAndKonazo();
            counter = 0;
            popupSprite.removeTexts();
            popupSprite.removeButtons();
            popupSprite.addText(
                Utils.getRString("item_tutorial10"),
                    textX,
                    textY,
                    fontSize,
                    Color.WHITE
            );
            popupSprite.setPosition(getWidth() / 2 - popupSprite.getWidth() / 2, getHeight());
            popupSprite.addButton(
                    "maku_popup_ok_btn.png",
                    new NZPopup.ButtonListener() {
                        @Override
                        public void onClick() {
                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                            popupSprite.removeTexts();
                            switch (counter){
                                case 0:
                                    popupSprite.addText(
                                            Utils.getRString("item_tutorial11"),
                                            textX,
                                            textY,
                                            fontSize,
                                            Color.WHITE
                                    );
                                    break;
                                case 1:
                                    popupSprite.registerEntityModifier(
                                            new MoveYModifier(
                                                    0.6f,
                                                    popupSprite.getY(),
                                                    getHeight(),
                                                    new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                        }

                                                        @Override
                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            // canFinish makes startBackground run once.
                                                            // Whichever slide ends first only sets the flag, and
                                                            // the second one sees it set and ends the event. For
                                                            // example, if the popup finishes first, the
                                                            // character's callback then calls startBackground.
                                                            Utils.removeEntity(popupSprite);
                                                            if (canFinish) {
                                                                startBackground();
                                                            } else {
                                                                canFinish = true;
                                                            }
                                                        }
                                                    },
                                                    EaseBackInOut.getInstance()
                                            )
                                    );

                                    grayHigeKuroko.registerEntityModifier(
                                            new MoveYModifier(
                                                    0.6f,
                                                    grayHigeKuroko.getY(),
                                                    getHeight(),
                                                    new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                        }

                                                        @Override
                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            Utils.removeEntity(grayHigeKuroko);
                                                            if (canFinish) {
                                                                startBackground();
                                                            } else {
                                                                canFinish = true;
                                                            }
                                                        }
                                                    },
                                                    EaseBackInOut.getInstance()
                                            )
                                    );
                                    break;
                            }
                            counter++;
                        }
                    }
            );
        }

        /**
         * Shows the retry text 12 with an OK button after a wrong tap. The click takes the button
         * away, requests THEATER and puts back the text 9 prompt. counter is reset, but this
         * listener does not read it.
         */
        private void showRetryMessage() {
            showKurokoAndKonazo();
            counter = 0;
            popupSprite.removeTexts();
            popupSprite.removeButtons();
            popupSprite.addText(
                    Utils.getRString("item_tutorial12"),
                    textX,
                    textY,
                    fontSize,
                    Color.WHITE
            );
            popupSprite.setPosition(getWidth() / 2 - popupSprite.getWidth() / 2, getHeight());
            popupSprite.addButton("maku_popup_ok_btn.png",
                    new NZPopup.ButtonListener() {
                        @Override
                        public void onClick() {
                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                            popupSprite.removeTexts();
                            popupSprite.removeButtons();
                            // Re-grants THEATER before the prompt returns, so the next touch can
                            // reach the theater layer; itemGetFlag was already set by
                            // wrongTapHandle.
                            eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.THEATER));
                            popupSprite.addText(
                                    Utils.getRString("item_tutorial9"),
                                    textX,
                                    textY,
                                    fontSize,
                                    Color.WHITE
                            );
                        }
                    }
            );
        }
    }

    /**
     * Casts frontScene to FrontScene and delegates to startBackground, which does nothing once
     * isFuntional() is false.
     */
    @Override
    public void eventFinish() {
        ((FrontScene)frontScene).startBackground();
    }

    /**
     * Unloads each listed sheet one by one through Utils.unloadTexturePackerObj; with the current
     * empty array the loop does nothing.
     */
    private void removeSpriteSheets(){
        for (int i = 0; i < spriteSheets.length; i++) {
            Utils.unloadTexturePackerObj(spriteSheets[i]);
        }
    }

    /**
     * Lowers the reader text alpha for the event; startBackground's setCurrentTextAlpha call is
     * the counterpart.
     */
    @Override
    public void eventStart() {
        reader.setCurrentTextAlpha(0.01f,0.0f);
    }

    /**
     * Reads the event manager's isEvent20Showed flag. The result gates both FrontScene's
     * constructor setup and startBackground.
     */
    @Override
    public boolean isFuntional() {
        return !StatusManager.getInstance().getEventManager().isEvent20Showed();
    }

}
