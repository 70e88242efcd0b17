/*
 * Shows a transparent full-screen 640×960 AndEngine layer with a concierge button pinned to its
 * bottom edge. A click on the button tells the open/close listener, slides the button down and,
 * once the slide ends, attaches a concierge board. Closing tells the listener at once, then slides
 * the button back up and detaches that board on the update thread. The flag conciergeOpen and the
 * board field are shared between the open and close paths. Touches reach the button and board only
 * through onAreaTouched, which forwards them by hand when the layer is enabled and visible.
 */
package jp.co.obraria.nazo.android.objects.concierge;

import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.NZPointNumber;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseBounceIn;

public class NZConciergeLayer extends Rectangle implements TouchEnable {
    /**
     * Only the starting x of the button; adjustConcierButtonPosition can move it later, and the
     * close slide keeps whatever x the button has.
     */
    private static final float buttonx = 370;

    public interface ConciergeOpenCloseListener {
        public void onOpen();
        public void onClose();
    }

    NZConciergeButton conciergeButton = null;
    NZConciergeBoard  board = null;
    ConciergeOpenCloseListener listener = null;
    ConciergeBoardContext.ConciergeListener conciergeButtonListener = null;
    boolean enable = true;
    /**
     * Set in clickConciergeButton and cleared in close, so one board exists per open.
     */
    boolean conciergeOpen = false;

    public NZConciergeLayer() {
        // Covers the whole layout from the origin, so super.contains answers for the full screen
        // area.
        super(0, 0, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());

        // Only the children are drawn; the rectangle itself stays invisible.
        setColor(Color.TRANSPARENT);

        setObjects();
    }

    @Override
    public void onDetached() {
        // Once detached, methods that reach conciergeButton or board can no longer be used on this
        // layer.
        conciergeButton = null;
        board = null;
        listener = null;
        conciergeButtonListener = null;
        super.onDetached();
    }

    private void setObjects(){
        setConciergeButton();
    }

    private void setConciergeButton() {
        conciergeButton = new NZConciergeButton(0, 0);
        // Bottom-aligned: with a button 100 high, y = 960 - 100 = 860.
        conciergeButton.setPosition(buttonx, getHeight() - conciergeButton.getHeight());
        conciergeButton.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // With no listener set, a click does nothing at all, so setListener must come
                // before the first click.
                if (listener != null) {
                    listener.onOpen();
                    // SE
                    NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                    // アニメーション
                    NZConciergeLayer.this.conciergeButton.runOpenAnimation(new NZConciergeButton.OnButtonClickListener() {
                        @Override
                        public void onClicked() {
                            clickConciergeButton();
                        }
                    });
                }
            }
        });
        attachChild(conciergeButton);
    }

    public void clickConciergeButton() {
        // Repeated calls while open create no second board.
        if(!conciergeOpen){
            conciergeOpen = true;
            showConciergeBoard();
        }
    }

    public void setItemCount( int c ){
        // The number sprite is created or updated later on the update thread.
        conciergeButton.setItemNumber(c);
    }

    public int getItemCount(){
        // Before that update runs, this returns the stored count instead.
        return conciergeButton.getItemNumber();
    }

    public void setListener( ConciergeOpenCloseListener listener ) {
        this.listener = listener;
    }

    public void close(){
        // Captured now, because board may be replaced by the time the close slide ends.
        final NZConciergeBoard closing = board;
        // The detach depends on the slide starting, and runCloseAnimation starts it only when the
        // button has no running modifier.
        conciergeButton.runCloseAnimation(new NZConciergeButton.OnAnimationFinishedListener() {
            @Override
            public void onFinished() {
                Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        // The board that was open when close() began is detached, so a board
                        // opened during the close slide stays.
                        NZConciergeLayer.this.detachChild(closing);
                        // Clears the field only if no newer board took its place.
                        if (board == closing) board = null;
                    }
                });
            }
        });
        // Cleared at once, before the close slide ends, so onClose sees the concierge closed.
        conciergeOpen = false;
        // Runs before the slide and the detach, while the board is still attached.
        if(listener != null){
            listener.onClose();
        }
    }

    private void showConciergeBoard() {
        // SE
        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
        // A fresh board each time the concierge opens, placed at the layer origin.
        board = new NZConciergeBoard(0, 0);
        board.setOnCloseButtonListener(new NZConciergeBoard.OnCloseButtonClickListener() {
            @Override
            public void onClick() {
                NZConciergeLayer.this.close();
            }
        });
        // Hands over the listener current at open time; a later setConciergeListener reaches only
        // boards opened afterwards.
        board.setConciergeListener(conciergeButtonListener);
        attachChild(board);
    }

    public void setConciergeListener(ConciergeBoardContext.ConciergeListener l) {
        conciergeButtonListener = l;
    }

    /**
     * コンシェルジュボタンの表示位置を調整
     */
    public void adjustConcierButtonPosition(float pX, float pY) {
        // The close slide later resets only y, to the layer height minus the button height, so x
        // set here is kept.
        conciergeButton.setPosition(pX, pY);
    }

    @Override
    public boolean contains(float pX, float pY) {
        return super.contains(pX, pY);
    }


    @Override
    public void setEnable(boolean sw) {
        enable = sw;
        Utils.debugLog("touchevenet Concierge : " + enable);
    }

    @Override
    public boolean getEnable() {
        return enable;
    }

    /**
     * ボタン上の数字を点滅させる
     * @param interval 点滅の間隔
     */
    public void blinkItemCount(float interval, int count) {
        conciergeButton.blinkItemCount(interval, count);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
            float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean ret = false;
        // A disabled or hidden layer consumes nothing and returns false.
        if(enable && isVisible()) {
            // Scene coordinates are tested against each child, and the child gets the layer's own
            // local coordinates.
            if(conciergeButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                conciergeButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
            if(board != null && board.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                board.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
            // The result comes only from the rectangle; what the children return is ignored.
            ret = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return ret;
    }

    public boolean isConciergeOpen() {
        return conciergeOpen;
    }

    static class NZConciergeButton extends NZButtonSprite {
        NZPointNumber itemNumber = null;
        int itemCount = 0;

        /**
         * コンストラクタ
         *
         * @param pX
         * @param pY
         */
        public NZConciergeButton(float pX, float pY) {
            super(pX, pY, TextureCache.getTextureRegion("com_menu4_btn.png"), Utils.getBaseGameActivity().getVertexBufferObjectManager());
            // Schedules the creation of the number sprite with the value 0.
            setItemNumber(0);
        }

        public int getItemNumber() {
            return itemNumber != null ? itemNumber.getNumber() : itemCount;
        }

        public void setItemNumber( final int c ){
            // Stored at once so getItemNumber reflects it before the update thread runs.
            itemCount = c;
            Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // Created once, lazily; later calls only change the shown value.
                    if(itemNumber == null) {
                        // Placed at (-48, 20) relative to the button and drawn at 60% size.
                        itemNumber = new NZPointNumber(-48, 20, c, NZPointNumber.NumberType.ITEM);
                        itemNumber.setScale(0.6f);
                        NZConciergeButton.this.attachChild(itemNumber);
                    }
                    itemNumber.setNumber(c);
                }
            });

        }


        public interface OnButtonClickListener {
            public void onClicked();
        }

        /**
         * ボタンのオープンアニメーションを行う
         */
        public void runOpenAnimation(final OnButtonClickListener l) {
            Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // A click during any running button modifier is dropped, so slides never
                    // stack; a blink is registered on the number sprite and does not count here.
                    if(getEntityModifierCount() == 0) {
                        // Moves down by its own height in 0.6 s: from y 860 with height 100 it
                        // ends at 960, just below the layer's bottom edge.
                        registerEntityModifier(new MoveModifier(0.6f, getX(), getX(), getY(), getY() + getHeight(), new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                            }
                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                // Called only when the slide finishes; a dropped click never calls
                                // it.
                                l.onClicked();
                            }
                        } ,EaseBackInOut.getInstance()));
                    }

                }
            });
        }

        public interface OnAnimationFinishedListener {
            public void onFinished();
        }

        /**
         * ボタンのクローズアニメーションを行う
         */
        public void runCloseAnimation(final OnAnimationFinishedListener l) {
            Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // Same guard as the open slide; if a modifier is running, neither the sound
                    // nor the callback happens.
                    if(getEntityModifierCount() == 0) {
                        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
                        // The target is the bottom-aligned position, and the cast requires the
                        // parent to be an NZConciergeLayer.
                        registerEntityModifier(new MoveModifier(0.6f,
                                getX(), getX(), getY(), ((NZConciergeLayer)getParent()).getHeight() - getHeight(),
                                new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        l.onFinished();
                                    }
                                }, EaseBounceIn.getInstance()));
                    }

                }
            });
        }

        public void blinkItemCount(float interval, int count) {
            // No blink before the number sprite exists, and only one blink loop at a time.
            if(itemNumber != null && itemNumber.getEntityModifierCount() == 0) {
                // Each cycle hides the number for interval, shows it again, then holds it visible
                // for another interval; with interval 0.25 and count 3 it blinks three times over
                // 1.5 s and ends visible.
                itemNumber.registerEntityModifier(
                        new LoopEntityModifier(
                                new SequenceEntityModifier(
                                        new DelayModifier(interval, new IEntityModifier.IEntityModifierListener() {
                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                itemNumber.setVisible(false);
                                            }
                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                itemNumber.setVisible(true);
                                            }
                                        }),
                                        new DelayModifier(interval)),
                                count));
            }
        }
    }
}
