/*
 * Shows one entry of a list in a popup scene and lets the player step to neighbouring entries. The
 * constructor builds a centred popup frame, then a title, a position line and a vertically
 * scrolling body, in that order. The popup's left and right buttons change the current item and
 * call switchView, which redraws the image and cross-fades each of the three texts while the old
 * one slides 40 px away. An entry counts as released when its info id is below releaseKurokoCount,
 * which is read once at construction; otherwise placeholder name, position and message are shown.
 * The nested HigeText builds the scroll body and, for released entries, a hint line and a button
 * whose click pops this scene and notifies a settable listener.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.nazomenu.NZMenuHintPopuoScene;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class HigePopupScene extends NZScene {

    /**
     * The full list the arrows step through, indexed by position; item is the entry currently
     * shown and is reassigned on each step.
     */
    ArrayList<NZHigedexView.HigedexItem> items = null;
    NZHigedexView.HigedexItem item = null;

    /**
     * Default listener whose callback does nothing, so a big-nazo click with no listener set only
     * closes the scene.
     */
    HigeText.HigeViewListener higeViewListener = new HigeText.HigeViewListener();
    /**
     * Copied once in the constructor and not refreshed. Entries whose info id is below it are
     * shown in full, so an id of 5 with a count of 5 still shows placeholders.
     */
    int releaseKurokoCount = 0;
    /**
     * Shared by the constructor and getUsedSpriteSheets, so both report the same sheet names.
     */
    private static final String[] sprites = {"menu","home","home2","home3","common","common2"};

    @Override
    public String[] getUsedSpriteSheets() {
        return sprites;
    }

    public HigePopupScene(ArrayList<NZHigedexView.HigedexItem> items,
                             NZHigedexView.HigedexItem item) {
        super(sprites);
        this.items = items;
        this.item = item;
        // Must be read before setObjects, because every builder compares ids against it.
        releaseKurokoCount = StatusManager.getInstance().getStoryManager().releaseKurokoCount();
        setObjects();
    }

    public void setHigeViewListener(HigeText.HigeViewListener higeViewListener) {
        this.higeViewListener = higeViewListener;
    }

    private void setObjects() {
        // Order matters: setTitle must run before setPosition, which places its text just below
        // titletext's bottom edge. Each builder is passed true, but on this first call only the
        // branch that creates the view runs, so the direction has no effect.
        setBackground();
        setTitle(true);
        setPosition(true);
        setScrollView(true);
    }

    NZMenuHintPopuoScene.ScrollClippingView scrollview = null;
    /**
     * On the first call the scroll view is simply attached. On later calls a new view is built and
     * faded in from alpha 0, and the field is repointed to it at once. The old one slides 40 px and
     * fades over 1.3 s, and is removed when that finishes. Touches in onAreaTouched go to the new
     * view.
     */
    private void setScrollView(final boolean isRight) {
        // A new body is built on every call, so the big-nazo callback is rewired to the current
        // item each time.
        final HigeText higeTextView = new HigeText(item, releaseKurokoCount);
        higeTextView.setHigeViewListener(new HigeText.HigeViewListener() {
            @Override
            public void onShowBigNazoClicked() {
                Utils.debugLog("大ナゾクリック");
                // popScene is called before the outer listener is notified.
                Utils.getBaseGameActivity().popScene();
                higeViewListener.onShowBigNazoClicked();
            }
        });

        // Null only on the first call from setObjects; calls from switchView always find a view
        // here.
        if (scrollview == null) {
            scrollview = new NZMenuHintPopuoScene.ScrollClippingView(0, 0);
            scrollview.setScrollType(NZScrollView.ScrollType.VERTICAL);
            scrollview.addInnerView(new NZMenuHintPopuoScene.TextSpace(0, 0, 470, 150,Color.TRANSPARENT));
            scrollview.addInnerView(higeTextView);
            scrollview.setScrollArea(75, 200, 500, 710);
            scrollview.setTouchableArea(85, 340, 470, 470);
            attachChild(scrollview);
        } else {
            // This local deliberately shadows the field. Inside the listener, the plain name means
            // the new view and oldScrollview means the outgoing one.
            final NZMenuHintPopuoScene.ScrollClippingView scrollview = new NZMenuHintPopuoScene.ScrollClippingView(0, 0);
            scrollview.setScrollType(NZScrollView.ScrollType.VERTICAL);
            scrollview.addInnerView(new NZMenuHintPopuoScene.TextSpace(0, 0, 470, 150, Color.TRANSPARENT));
            scrollview.addInnerView(higeTextView);
            scrollview.setScrollArea(75, 200, 500, 710);
            scrollview.setTouchableArea(85, 340, 470, 470);
            scrollview.setAlpha(0f);
            attachChild(scrollview);

            // The direction is negative for a right step, so the old view drifts left, e.g. -40
            // px, and +40 px for a left step. This animation is not covered by lock. A second step
            // within 1.3 s, once the 0.8 s title lock has cleared, fades out the view that is
            // current at that time.
            final NZMenuHintPopuoScene.ScrollClippingView oldScrollview = this.scrollview;
            this.scrollview = scrollview;
            oldScrollview.registerEntityModifier(new ParallelEntityModifier(
                    new MoveByModifier(1.3f, (isRight ? -1 : 1) * 40, 0),
                    new FadeOutModifier(1.3f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            scrollview.registerEntityModifier(new AlphaModifier(1.3f, 0, 1));
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            Utils.removeEntity(oldScrollview);
                        }
                    })));
        }
    }

    NZText position = null;
    /**
     * Picks the position line for the current language, falling back to the Spanish text for any
     * language not matched. On a step the new text is placed under nextTitletext, which setTitle
     * has just created, so switchView must call setTitle first. Unlike the scroll view, the
     * position field is repointed only when the 0.8 s fade ends.
     */
    private void setPosition(final boolean isRight) {
        String repPosition;
        if (Utils.isLanguageJapanese()) {
            repPosition = item.getInfo().getPosition_ja();
        } else if (Utils.isLanguegeEnglish()) {
            repPosition = item.getInfo().getPosition_en();
        } else if (Utils.isLanguageZh()) {
            repPosition = item.getInfo().getPosition_zh();
        } else {
            repPosition = item.getInfo().getPosition_es();
        }

        // Unreleased entries get the shared unknown-position placeholder instead of the localized
        // text.
        String printPosition = (item.getInfo().getId() < releaseKurokoCount ? repPosition : NZHigedexView.HigedexItem.HigedexType.getUnknownPosition());

        if (position == null) {
            position = new NZText(printPosition, 270, titletext.getY() + titletext.getTextHeight(), 28, Color.WHITE, 300, 100);
            attachChild(position);
        } else {
            final NZText newText = new NZText(printPosition, 270, nextTitletext.getY() + nextTitletext.getTextHeight(), 28, Color.WHITE, 300, 100);
            newText.setAlpha(0);
            attachChild(newText);
            position.registerEntityModifier(new ParallelEntityModifier(
                    new MoveByModifier(0.8f, (isRight ? -1 : 1) * 40, 0),
                    new FadeOutModifier(0.8f, new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            newText.registerEntityModifier(new AlphaModifier(0.8f, 0, 1));
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            // Reads the field at finish time instead of a captured reference,
                            // removes that entity, then repoints the field to the text that faded
                            // in.
                            Utils.removeEntity(HigePopupScene.this.position);
                            HigePopupScene.this.position = newText;
                        }
                    })));
        }
    }

    NZText titletext = null;
    NZText nextTitletext = null;
    /**
     * True from the start of a title cross-fade until it finishes; both arrow handlers return at
     * once while it is set.
     */
    boolean lock = false;

    /**
     * Builds the title at x 270, y 140. On the first call it is simply attached. Later calls add
     * nextTitletext at alpha 0, take the lock, and slide the old title 40 px while it fades over
     * 0.8 s. The old title is removed, titletext repointed and the lock released only when the
     * fade finishes, which is why further steps wait.
     */
    private void setTitle(final boolean isRight) {
        String name;
        if (Utils.isLanguageJapanese()) {
            name = item.getInfo().getName_ja();
        } else if (Utils.isLanguegeEnglish()) {
            name = item.getInfo().getName_en();
        } else if (Utils.isLanguageZh()) {
            name = item.getInfo().getName_zh();
        } else {
            name = item.getInfo().getName_es();
        }

        String printText = (item.getInfo().getId() < releaseKurokoCount ? name : NZHigedexView.HigedexItem.HigedexType.getUnknownName());
        if (titletext == null) {
            titletext = new NZText(printText, 270, 140, 28, Color.WHITE, 300, 100);
            attachChild(titletext);
        } else {
            nextTitletext = new NZText(printText, 270, 140, 28, Color.WHITE, 300, 100);
            nextTitletext.setAlpha(0);
            attachChild(nextTitletext);
            lock();
            titletext.registerEntityModifier(new ParallelEntityModifier(
                    new MoveByModifier(0.8f, (isRight ? -1 : 1) * 40, 0),
                    new FadeOutModifier(0.8f, new IEntityModifier.IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            // The fade-in starts together with the fade-out, so both titles
                            // overlap for the whole 0.8 s.
                            nextTitletext.registerEntityModifier(new AlphaModifier(0.8f, 0, 1));
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            Utils.removeEntity(titletext);
                            titletext = nextTitletext;
                            unlock();
                        }
                    })));
        }
    }

    private void lock() {
        lock = true;
    }

    private void unlock() {
        lock = false;
    }



    NZHigedexView.NZHigePopup pop = null;
    private void setBackground() {
        setColor(Color.BLACK);

        // The frame's look depends on the current item's type, and its image switches between
        // released and unreleased form from the id check.
        pop = new NZHigedexView.NZHigePopup(0, 0, item.getType());
        attachChild(pop);
        pop.setHigeImage(item.getInfo().getId() < releaseKurokoCount, item.getType().getIndex(), item.getType().getPositionIndex());
        // Centres the frame: x is half the scene width minus half the frame width, so a scene 720
        // wide and a frame 600 wide give x 60.
        pop.setPosition(getWidth() / 2 - pop.getWidth() / 2, getHeight() / 2 - pop.getHeight() / 2);
        pop.setCloseButton(new NZPopup.ButtonListener() {
            @Override
            public void onClick() {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
                // Closing plays the cancel sound and pops this scene.
                Utils.getBaseGameActivity().popScene();
            }
        });

        pop.setHigedexListener(new NZHigedexView.NZHigePopup.HigedexButtonListener() {
            @Override
            public void onClickLeftButton() {
                if (lock) return;
                // With tag t the left arrow goes to index t-2 and the right arrow to index t, so
                // tag 3 gives index 1 or 3. A result outside 0 to size-1 leaves the item unchanged
                // and plays no sound.
                int nextTag = item.getTag() - 2;

                if (nextTag < items.size() && nextTag >= 0) {
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                    item = items.get(nextTag);
                    switchView(false);
                }
            }

            @Override
            public void onClickRightButton() {
                if (lock) return;
                int nextTag = item.getTag();

                if (nextTag < items.size() && nextTag >= 0) {
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                    item = items.get(nextTag);
                    switchView(true);
                }
            }
        });
    }

    /**
     * The image swaps at once; the three texts then animate in the order title, position, body,
     * since setPosition reads the nextTitletext that setTitle sets.
     */
    private void switchView(boolean isRight) {
        pop.setHigeImage(item.getInfo().getId() < releaseKurokoCount, item.getType().getIndex(), item.getType().getPositionIndex());
        setTitle(isRight);
        setPosition(isRight);
        setScrollView(isRight);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // A touch inside both the body and the popup frame is passed to both, and super still
        // runs, so its result is what is returned.
        if (scrollview != null && scrollview.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            scrollview.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }

        if (pop != null && pop.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            pop.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    /**
     * This scene uses no Android overlay view, so it reports none and returns null for it.
     */
    @Override
    public boolean isOverlayViewExist() {
        return false;
    }

    @Override
    public View getOverLayView() {
        return null;
    }

    /**
     * Transparent rectangle used as the scroll view's body, 470 wide and as tall as its main text.
     * Released entries also get a hint line below the text and a button below that.
     */
    public static class HigeText extends Rectangle {

        NZHigedexView.HigedexItem item = null;
        NZText text = null;
        NZText nazoHintText = null;
        NZButtonSprite nazoButton = null;

        Queue<IEntityModifier> modifiers = new LinkedList<IEntityModifier>();

        public HigeText(NZHigedexView.HigedexItem item, int releaseKurokoCount) {
            super(0, 0, 0, 0, Utils.getBaseGameActivity()
                    .getVertexBufferObjectManager());
            this.item = item;
            setColor(Color.TRANSPARENT);
            // setText runs first because setNazoHintText positions itself from the height setText
            // leaves.
            setText(releaseKurokoCount);

            // Only released entries get the hint and button; setNazoHintText must precede
            // setNazoButton because getTextHeight dereferences nazoHintText.
            if (item.getInfo().getId() < releaseKurokoCount) {
                setNazoHintText();
                setNazoButton();
            }
        }


        private void setNazoButton() {
            // The button sits 15 px under the hint's bottom, and the height is then set to that
            // bottom, so the button lies outside the rectangle's own bounds; contains adds the
            // button's area so touches there still count.
            nazoButton = Utils.makeNZButtonSprite(100, getTextHeight() + 15, "con_ans_btn.png");
            setHeight(getTextHeight());
            attachChild(nazoButton);
            // The label is attached to the button at local position 93, 12, so it moves with the
            // button.
            NZText text = new NZText(Utils.getRString("hige_big_nazo"), 93, 12, 25, Color.WHITE, 150, 20);
            nazoButton.attachChild(text);
            nazoButton.setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                    // listener is a no-op until setHigeViewListener is called; in this scene it is
                    // always set by setScrollView.
                    listener.onShowBigNazoClicked();
                }
            });
        }


        @Override
        public boolean contains(float pX, float pY) {
            // Checked first because the button lies below the rectangle's height.
            if (nazoButton != null && nazoButton.contains(pX, pY)) {
                return true;
            }
            return super.contains(pX, pY);
        }

        private void setNazoHintText() {
            nazoHintText = new NZText(Utils.getRString("hige_teach_me_hint"), 20, 0, 25, Color.WHITE, 300, 200);
            // Placed 50 px below the main text; a text height of 300 puts the hint at y 350.
            nazoHintText.setPosition(100, getHeight() + 50);
            attachChild(nazoHintText);
            // Height grows to the hint's bottom edge measured from this rectangle's y.
            setHeight(nazoHintText.getY() + nazoHintText.getTextHeight() - getY());
        }

        /**
         * Valid only once setNazoHintText has run; for unreleased entries nazoHintText stays null
         * and this would throw.
         */
        public float getTextHeight() {
            return nazoHintText.getY() + nazoHintText.getHeight();
        }

        private void setText(int releasedKurokoCount) {
            String tempText;
            if (Utils.isLanguageJapanese()) {
                tempText = item.getInfo().getText_ja();
            } else if (Utils.isLanguegeEnglish()) {
                tempText = item.getInfo().getText_en();
            } else if (Utils.isLanguageZh()) {
                tempText = item.getInfo().getText_zh();
            } else {
                tempText = item.getInfo().getText_es();
            }
            // Unreleased entries show the shared unknown message instead of the localized text.
            String printText = ((item.getInfo().getId() < releasedKurokoCount) ? tempText : NZHigedexView.HigedexItem.HigedexType.getNnknowMsg());
            text = new NZText(printText, 20, 0, 25, Color.WHITE, 470, 500);
            attachChild(text);
            // The rectangle width matches the 470 used for the text, and the height follows the
            // text's measured height.
            setWidth(470);
            setHeight(text.getTextHeight());
        }

        @Override
        public void setAlpha(float pAlpha) {
            // Only the main text takes the alpha; the rectangle, hint and button keep theirs, so
            // fades applied here reach the body text alone.
            text.setAlpha(pAlpha);
        }

        @Override
        public void registerEntityModifier(IEntityModifier pEntityModifier) {
            super.registerEntityModifier(pEntityModifier);
        }

        HigeViewListener listener = new HigeViewListener();

        public void setHigeViewListener(HigeViewListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            // Forwards only touches inside the button, then lets the rectangle handle the event as
            // usual.
            if (nazoButton != null && nazoButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                nazoButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
            return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }

        public static class HigeViewListener {
            /**
             * Empty default; the scene overrides it to pop itself before passing the click on.
             */
            public void onShowBigNazoClicked() {}
        }
    }
}
