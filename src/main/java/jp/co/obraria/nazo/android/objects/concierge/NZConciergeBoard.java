/*
 * Builds and runs the concierge board: a panel that slides in over a fading mask, shows one
 * chapter of the current act at a time, and lets the player page between chapters with arrow
 * buttons or swipes. Construction runs a fixed sequence of setup steps that read progress from
 * StatusManager and create the animated background, close button, kuroko figure, arrows and the
 * ConciergeBoardContext for the current chapter. Paging replaces the board context after a short
 * slide-and-fade, and keeps the chapter and nazo counters, arrow visibility and current-chapter
 * highlight in step. Touches arrive through onAreaTouched, which gives an open skip dialog first
 * claim and otherwise passes the event to the close button, arrows, gesture detector and board
 * context. A skip request from the board context opens a confirmation popup whose OK button
 * reports to the listener given by setConciergeListener.
 */
package jp.co.obraria.nazo.android.objects.concierge;

import javax.microedition.khronos.opengles.GL11;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ProgressBean;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;
import org.andengine.opengl.font.Font;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseBounceIn;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZConciergeBoard extends Rectangle {
    /**
     * Resting position of the close button; it animates in from one button height below this point
     * and back out to it.
     */
    static final ScrollView.Point closeButtonPosition = new ScrollView.Point(500, 775);
    /**
     * Resting position of the background; like the close button, it starts and ends its slide one
     * full background height below this point.
     */
    static final ScrollView.Point backgroundPosition = new ScrollView.Point(10, 0);
    Sprite background = null;
    Sprite backgroundMask = null;
    NZButtonSprite closeButton = null;
    OnCloseButtonClickListener closeListener = null;
    NZButtonSprite leftButton = null;
    NZButtonSprite rightButton = null;
    SurfaceGestureDetector detector = null;
    NZKuroko kuroko = null;
    NZPopup dialog = null;
    ConciergeBoardContext boardContext = null;
    Rectangle currentChapterFrame = null;

    ConciergeBoardContext.StoryStatus chapterStatus = null;
    ConciergeBoardContext.StoryStatus nazoStatus = null;

    Font hintTextFont;

    /**
     * The rectangle starts at zero size and is given the background's size in setBackground; it is
     * made transparent so only its children are drawn.
     */
    public NZConciergeBoard(float pX, float pY) {
        super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
        setColor(Color.TRANSPARENT);
        setObjects();
    }

    /**
     * The order matters: the mask is attached before the background so it is drawn beneath it, the
     * font must exist before setButtons builds the hint text, the arrows must exist before
     * setBoardContext sets their visibility, and setChapterStatus and setCurrentChapterFrame both
     * read boardContext. The status counters are created after the board context; its fade-in
     * listener reads them only when the modifier starts on a later update.
     */
    private void setObjects() {
        //背景設置
        setMask();
        loadFont();

        setBackground();

        //戻るボタンの追加
        setCloseButton();

        //黒子追加
        setKuroko();

        //両端矢印の追加
        setButtons();

        //GestureDetectorの追加
        setGestureDetector();

        //現在出題してるコンテンツの追加
        setBoardContext();

        //「第一幕 第二章」お知らせ表示
        setChapterStatus();

        //左右矢印の現在位置表示
        setCurrentChapterFrame(boardContext.getChapter());
    }

    private void loadFont() {
        hintTextFont = Utils.getSharedFont(24, Color.BLACK);
    }

    /**
     * Shows the highlight frame only when the given chapter is the player's current one, computed
     * with the same capped +1 as setBoardContext. When the chapter differs, any existing frame is
     * removed; when it matches and a frame already exists, nothing is rebuilt.
     */
    private void setCurrentChapterFrame(int chapter) {
        int act = StatusManager.getInstance().getProgressManager().getProgressInfo().getCurrentAct();
        int currentChapter = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getCurrentChapter();

        // ClearしたらchapterIndexが+1される
        if (StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).isFrontChapterFlag()) {
            // Example: current chapter 10 with the flag set becomes 11, while 11 with the flag set
            // stays 11.
            if (currentChapter <= 10) {
                currentChapter += 1;
            }
        }

        if (currentChapter != chapter) {
            if (currentChapterFrame != null) {
                Utils.removeEntity(currentChapterFrame);
                currentChapterFrame = null;
            }
            return;
        }

        if (currentChapterFrame == null) {
            currentChapterFrame = Utils.makeScreenSizeRec();
            currentChapterFrame.setColor(Color.TRANSPARENT);

            //現在の章の場合、枠を表示する
            Sprite centerButton = Utils.makeSprite(7, 5, "con_bg_on.png");
            currentChapterFrame.attachChild(centerButton);

            int chapterCount = StatusManager.getInstance().getStoryManager().getAct(act).getChapter().size();
            // The left highlight is skipped on the first chapter and the right one on the last;
            // with 12 chapters, chapter 11 gets no right highlight since 11 is not below 12 - 1.
            if (chapter != 0) {
                Sprite leftButton = Utils.makeSprite(20, 446, "con_bg_left_on.png");
                leftButton.setZIndex(10);
                currentChapterFrame.attachChild(leftButton);
            }
            if (chapter < chapterCount - 1) {
                Sprite rightButton = Utils.makeSprite(542, 446, "con_bg_right_on.png");
                rightButton.setZIndex(10);
                currentChapterFrame.attachChild(rightButton);
            }

            // Z-index 100 keeps the frame above the board context (10) and the arrow buttons (20)
            // once the background re-sorts its children.
            currentChapterFrame.setZIndex(100);
            currentChapterFrame.sortChildren();
            background.attachChild(currentChapterFrame);
            background.sortChildren();
        }
    }

    private void setMask() {
        backgroundMask = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");
        backgroundMask.setAlpha(0);
        attachChild(backgroundMask);

        // Fades the mask in from transparent to opaque over half a second; removeMask clears this
        // modifier before fading out, so a quick close does not fight it.
        backgroundMask.registerEntityModifier(
                new AlphaModifier(0.5f, 0, 1)
        );
    }

    /**
     * Outer listener set through setConciergeListener; it receives confirmed skips and answer-page
     * taps.
     */
    ConciergeBoardContext.ConciergeListener oListener = null;
    /**
     * Creates the two counters drawn on the background: one with the chapter count minus two as
     * its total and the chapter index as its value (12 chapters give a total of 10), and one with
     * the act's nazo count as total and the chapter's konazo number as value. The fade-in in
     * setBoardContext later updates both values when paging.
     */
    private void setChapterStatus() {
        ActNazoStatus actStatus = StatusManager.getInstance().getStoryManager().getAct(boardContext.Act);
        ChapterNazoStatus chapter = actStatus.getChapter().get(boardContext.Chapter);
        int konazon = chapter.getKonazoN();
        chapterStatus = new ConciergeBoardContext.StoryStatus(418, 558, actStatus.getChapter().size() - 2, boardContext.Chapter);
        background.attachChild(chapterStatus);
        nazoStatus = new ConciergeBoardContext.StoryStatus(499, 157, actStatus.getNazoCount(), konazon);
        background.attachChild(nazoStatus);
        background.sortChildren();
    }


    /**
     * Detaching is queued on the update thread so it happens between frames; once dialog is null,
     * responseToDialog stops routing touches to it.
     */
    private void closeDialog() {
        Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                dialog.detachSelf();
                dialog = null;
            }
        });
    }

    /**
     * Builds the skip confirmation popup for the given act and chapter, with a shadow sprite
     * behind it. The message is formatted from a resource string with act, chapter and chapter
     * title.
     */
    private void showKurokoDialog(final int act , final int chapter) {


        String msg = String.format(
                Utils.getRString("concierge_board_XXactXXchapterXXtitle_skip_confirm"),
                act, chapter, Utils.getChapterTitle(act,chapter));

        // Chapters 11 and 0 drop the chapter label from the message, using the English or the
        // Japanese form depending on the device language.
        if(chapter == 11){
            if(Utils.isLanguegeEnglish()){
                msg = msg.replace("Chapter 11, ", "");
            }else{
                msg = msg.replace("11章", "");
            }

        }else if(chapter == 0){
            if(Utils.isLanguegeEnglish()){
                msg = msg.replace("Chapter 0, ", "");
            }else{
                msg = msg.replace("0章", "");
            }
        }


        dialog = new NZPopup(20, 460)
                .setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER_GLOVE)
                .setBackgroundImage("maku_popup1_bg.png")
                .addText(msg, 25, Color.WHITE);

        SpriteSheetLoader.loadSpriteSheet("lighting");
        // The shadow uses the same image as the background mask, loaded from the lighting sheet
        // just above.
        final Sprite shadow = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");


        // The popup's close button and the cancel button behave the same way: cancel sound, dialog
        // removal and shadow fade-out.
        dialog.setCloseButton(new NZPopup.ButtonListener() {
            @Override
            public void onClick() {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);

                closeDialog();
                Utils.fadeOutEntity(shadow);
            }
        });

        dialog.addButton("maku_popup_cancel_btn.png", new NZPopup.ButtonListener() {
            @Override
            public void onClick() {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);

                closeDialog();
                Utils.fadeOutEntity(shadow);
            }
        });

        // OK only forwards the act and chapter to the outer listener; the dialog and shadow are
        // left in place here.
        dialog.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener(){
            @Override
            public void onClick() {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                oListener.onSkipButtonClicked(act, chapter);
            }
        });

        // The shadow is attached before the dialog so it is drawn underneath it.
        attachChild(shadow);
        attachChild(dialog);

        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
    }

    public void setConciergeListener(ConciergeBoardContext.ConciergeListener conciergeListener) {
        oListener = conciergeListener;
    }

    /**
     * Opens the board on the player's current act and chapter and records a screen view for that
     * act and chapter pair.
     */
    private void setBoardContext() {
        ProgressBean info = StatusManager.getInstance().getProgressManager().getProgressInfo();
        int act = info.getCurrentAct();
        int chapter = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getCurrentChapter();

        // ClearしたらchapterIndexが+1される
        if (StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).isFrontChapterFlag()) {
            // The chapter after a cleared one is shown only up to index 10, so the index never
            // passes 11. setCurrentChapterFrame applies the same capped +1, so the two agree on
            // the last chapter.
            if (chapter <= 10) {
                chapter++;
            }
        }

        setBoardContext(chapter, act);

        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), String.format(GAUtils.GA_VIEW_CONCIERGE_N_N, act, chapter));

    }

    /**
     * The detector is created inside runOnUiThread, so it may still be null when the first touches
     * arrive; responseToButtons checks for that.
     */
    private void setGestureDetector() {
        Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detector = new SurfaceGestureDetectorAdapter(Utils.getBaseGameActivity()) {
                    @Override
                    protected boolean onSwipeLeft() {
                        //右にスクロール
                        turnToContent(1);
                        return true;
                    }

                    @Override
                    protected boolean onSwipeRight() {
                        //左にスクロール
                        turnToContent(-1);
                        return true;
                    }

                };
            }
        });
    }

    /**
     * Both arrows are children of the background, so they slide in and out with it; z-index 20
     * puts them above the board context (10).
     */
    private void setButtons() {

        leftButton = Utils.makeNZButtonSprite(20, 450, "con_bg_left.png");
        leftButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                turnToContent(-1);
            }
        });
        background.attachChild(leftButton);

        rightButton = Utils.makeNZButtonSprite(545, 450, "con_bg_right.png");
        rightButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                turnToContent(1);
            }
        });
        background.attachChild(rightButton);

        leftButton.setZIndex(20);
        rightButton.setZIndex(20);

        //操作方法説明
        Text hintText = Utils.makeStandardText(Utils.getRString("concierge_hint_title"), 100,545,340,30, hintTextFont );
        background.attachChild(hintText);
    }

    /**
     * Pages by one chapter in the given direction, ignoring moves past either end: from chapter 0,
     * direction -1 gives -1 and returns with no sound or animation. The current context slides 40
     * pixels opposite to the direction while fading out over 0.2 seconds, and only when the fade
     * ends is it replaced by a context for the new chapter.
     */
    private void turnToContent(int direction) {
        final int chapter = boardContext.getChapter() + direction;
        final int act = boardContext.getAct();
        int chapterCount = StatusManager.getInstance().getStoryManager().getAct(act).getChapter().size();
        if (!(chapter >= 0 && chapter < chapterCount)) {
            return;
        }
        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);

        final float duration = 0.2f;
        boardContext.registerEntityModifier(new ParallelEntityModifier(
                        new MoveByModifier(duration, -direction * 40, 0),
                        new AlphaModifier(duration, 1, 0, new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        setBoardContext(chapter, act);
                                    }
                                }
                        )
                )
        );

        // The highlight frame is updated at once for the target chapter, before the animation
        // ends. Until the replacement runs, boardContext still reports the old chapter, so another
        // turn during those 0.2 seconds starts from the old chapter.
        setCurrentChapterFrame(chapter);
    }

    /**
     * Hides the left arrow on the first chapter and the right arrow on the last one; every chapter
     * in between shows both.
     */
    private void adjustButtonVisibility(int chapter, int chapterCount) {
        if (chapter == 0) {
            rightButton.setVisible(true);
            leftButton.setVisible(false);
        } else if (chapter == chapterCount - 1) {
            rightButton.setVisible(false);
            leftButton.setVisible(true);
        } else {
            rightButton.setVisible(true);
            leftButton.setVisible(true);
        }
    }

    /**
     * Replaces the board context with a fresh one for the given chapter and act; note the
     * parameter order is chapter first. The new context starts fully transparent and fades in over
     * 0.3 seconds. When that fade starts, the chapter counter is set to the new chapter and the
     * nazo counter to that chapter's konazo number.
     */
    private void setBoardContext(final int chapter, final int act) {
        if (boardContext != null) {
            background.detachChild(boardContext);
        }

        boardContext = new ConciergeBoardContext(act, chapter);
        boardContext.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        boardContext.setAlpha(0.0f);
        background.attachChild(boardContext);
        // Clearing modifiers before registering leaves the fade-in as the only modifier on the new
        // context.
        boardContext.clearEntityModifiers();
        boardContext.onShowed();
        boardContext.registerEntityModifier(
                new SequenceEntityModifier(
                        new AlphaModifier(0.3f, 0, 1, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                ActNazoStatus actStatus = StatusManager.getInstance().getStoryManager().getAct(boardContext.Act);
                                ChapterNazoStatus chapterNazoStatus = actStatus.getChapter().get(boardContext.Chapter);
                                int konazon = chapterNazoStatus.getKonazoN();
                                chapterStatus.setCurrent(chapter);
                                nazoStatus.setCurrent(konazon);
                            }
                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                            }
                        }, EaseSineInOut.getInstance())
                )
        );
        // Z-index 10 places the context under the arrows (20) and the highlight frame (100) once
        // sortChildren runs below.
        boardContext.setZIndex(10);
        boardContext.setConciergeListener(listener);

        background.sortChildren();

        int chapterCount = StatusManager.getInstance().getStoryManager().getAct(act).getChapter().size();
        adjustButtonVisibility(chapter, chapterCount);
    }

    /**
     * Inner listener given to every board context created in setBoardContext; it adds sound and
     * the confirmation dialog before anything reaches oListener.
     */
    ConciergeBoardContext.ConciergeListener listener = new ConciergeBoardContext.ConciergeListener() {
        @Override
        public void onSkipButtonClicked(int act, int chapter) {
            // The OK sound plays only when an outer listener is set, but the confirmation dialog
            // opens either way.
            if (oListener != null) {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
            }
            showKurokoDialog(act, chapter);

        }

        @Override
        public void onAnswerPageClicked(int act, int nazo) {
            if (oListener != null) {
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
            }
            // With no listener set, an answer-page tap is ignored.
            if (oListener != null) {
                oListener.onAnswerPageClicked(act, nazo);
            }
        }
    };

    /**
     * The kuroko starts centered horizontally around x = 320 and 265 pixels below its resting y of
     * 826, then rises by those 265 pixels after a 0.1 second delay.
     */
    private void setKuroko() {
        kuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
        final float hh = 265;
        kuroko.setPosition(320 - kuroko.getWidth() / 2.0f, 826 + hh);

        kuroko.registerEntityModifier(
                new SequenceEntityModifier(
                        new DelayModifier(0.1f),
                        new MoveModifier(0.25f, kuroko.getX(), kuroko.getX(), kuroko.getY(), kuroko.getY() - hh, EaseBackInOut.getInstance())
                )

        );
        attachChild(kuroko);
    }

    public void setOnCloseButtonListener(OnCloseButtonClickListener listener) {
        closeListener = listener;
    }

    public static interface OnCloseButtonClickListener {
        void onClick();
    }

    /**
     * The close button starts one button height below its resting point and slides up after a 0.1
     * second delay.
     */
    private void setCloseButton() {
        closeButton = Utils.makeNZButtonSprite(0, 0, "com_menu4_close_btn.png");
        closeButton.setPosition(closeButtonPosition.X, closeButtonPosition.Y + closeButton.getHeight());
        closeButton.registerEntityModifier(
                new SequenceEntityModifier(
                        new DelayModifier(0.1f),
                        new MoveModifier(0.2f, closeButtonPosition.X, closeButtonPosition.X, closeButtonPosition.Y + closeButton.getHeight(), closeButtonPosition.Y, EaseBackInOut.getInstance())
                )
        )
        ;

        attachChild(closeButton);

        closeButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);

                // The board always starts its closing animation, but the mask fades and the outer
                // listener is told only when a close listener has been set.
                closeMyself();
                if (closeListener != null) {
                    removeMask();
                    closeListener.onClick();
                }
            }
        });
    }

    /**
     * Stops the mask's fade-in, fades it from full opacity to transparent over 0.2 seconds, then
     * removes it from the scene.
     */
    private void removeMask() {
        backgroundMask.clearEntityModifiers();
        backgroundMask.registerEntityModifier(
                new AlphaModifier(0.2f, 1, 0, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        Utils.removeEntity(backgroundMask);
                    }
                })
        );
    }

    /**
     * Slides the background down by its own height over 0.25 seconds and then detaches it on the
     * update thread; the close button and kuroko follow with delays of 0.3 and 0.2 seconds, the
     * kuroko dropping 250 pixels with a bounce. Once the background is null, further calls do
     * nothing.
     */
    private void closeMyself() {
        if (background != null) {
            background.registerEntityModifier(
                    new MoveModifier(
                            0.25f,
                            backgroundPosition.X, backgroundPosition.X, backgroundPosition.Y, backgroundPosition.Y + background.getHeight(),
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            detachChild(background);
                                            background = null;
                                        }
                                    });
                                }
                            },
                            EaseSineInOut.getInstance())
            );


            closeButton.clearEntityModifiers();
            closeButton.registerEntityModifier(
                    new SequenceEntityModifier(
                            new DelayModifier(0.3f),
                            new MoveModifier(0.4f, closeButtonPosition.X, closeButtonPosition.X, closeButtonPosition.Y, closeButtonPosition.Y + closeButton.getHeight(), EaseBackInOut.getInstance())
                    )
            );
            kuroko.registerEntityModifier(
                    new SequenceEntityModifier(
                            new DelayModifier(0.2f),
                            new MoveModifier(0.5f, kuroko.getX(), kuroko.getX(), kuroko.getY(), kuroko.getY() + 250, EaseBounceIn.getInstance())
                    )
            );
        }
    }

    /**
     * The background starts one full height below its resting point and slides up over 0.4
     * seconds. The board takes the background's size so its own touch area matches the panel
     * image.
     */
    private void setBackground() {
        background = Utils.makeSprite(backgroundPosition.X, backgroundPosition.Y, "con_bg.png");
        background.setPosition(backgroundPosition.X, backgroundPosition.Y + background.getHeight());
        background.registerEntityModifier(
                new MoveModifier(0.4f, backgroundPosition.X, backgroundPosition.X, backgroundPosition.Y + background.getHeight(), backgroundPosition.Y, EaseSineInOut.getInstance())
        );
        setWidth(background.getWidth());
        setHeight(background.getHeight());

        attachChild(background);
    }

    /**
     * Hit-tests the scene position against the left then the right arrow and forwards the touch to
     * the first that contains it; a touch on neither goes to the gesture detector for swipe
     * detection. Returns true only when an arrow handled the touch.
     */
    private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean result = false;

        if (leftButton != null && leftButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            result = leftButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        } else if (rightButton != null && rightButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            result = rightButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        } else {
            if (detector != null) {
                detector.onTouchEvent(pSceneTouchEvent);
            }
        }

        return result;
    }

    /**
     * Gives an open dialog the touch first; returns false when no dialog is shown.
     */
    private boolean responseToDialog(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if(dialog != null){
            return dialog.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }else{
            return false;
        }
    }

    /**
     * A touch the dialog handles stops here. Otherwise the close button, the arrows or swipe
     * detector, and the board context each see the same event, and their results are not used to
     * decide what is returned.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (responseToDialog(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY)) {
            return true;
        } else {
            if (closeButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                closeButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }

            responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

            boardContext.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }
}
