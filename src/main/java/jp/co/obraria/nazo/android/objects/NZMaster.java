/*
 * Assembles a masked figure from separate head, body and hand sprites, plus a mask attached to the
 * head so it follows every head movement. The constructor creates the parts, lays them out
 * relative to one another, and then registers five repeating timers that randomly start rotations
 * and moves on the parts or on the whole entity. Shared flags link the timers: the head up/down
 * and head-shake animations set flags while running, and the mask shake is skipped whenever either
 * flag is set. setMask swaps the mask texture later from the update thread.
 */
package jp.co.obraria.nazo.android.objects;

import java.util.Random;

import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class NZMaster extends Entity {
    public enum MasterType {
        MASK1   (1),
        MASK2   (2),
        MASK3   (3),
        MASK4   (4);
        
        final int index;
        MasterType(int index) {
            this.index = index;
        }
        
        public int getIndex() {
            return index;
        }
    }
    
    Rectangle whole;
    Sprite head;
    Sprite hand;
    Sprite body;
    Sprite mask;
    
    TimerHandler bodyHandler;
    TimerHandler maskShakeHandler;
    TimerHandler headUpDownHandler;
    TimerHandler headShakeHandler;
    TimerHandler handSwingHandler;

    /**
     * Reference to this entity for use inside the anonymous timer callback in addBodyWave.
     */
    Entity self = this;
    
    /**
     * True while a head move is in progress; it blocks both a new head move and the mask shake.
     */
    boolean isHeadUpDownAnimation = false;
    /**
     * Tracks which of the two head positions the head is at; each finished move flips it, so the
     * next move goes back the other way.
     */
    boolean headDown = false;
    /**
     * True while the head shake runs; read by the mask shake timer.
     */
    boolean headShake = false;
    
    Random rnd = new Random();
    
    public NZMaster() {
        super();
    }

    /**
     * The head must be created before addMask, because addMask attaches the mask to it. All parts
     * must exist before adjustItems lays them out, and animations are added last since their
     * callbacks use the parts.
     */
    public NZMaster(float pX, float pY, MasterType type) {
        super(pX, pY);
        
        whole = new Rectangle(pX, pY, 100.0f, 100.0f,
                Utils.getBaseGameActivity().getVertexBufferObjectManager());

        
        addHead();
        addBody();
        addHand();
        addMask(type);
        adjustItems();
        
        addAnimation();
    }

    private void addAnimation() {
        addHeadUpDownAnimation();
        addHeadShakeAnimation();
        addBodyWave();
        addMaskShakeAnimation();
        addHandSwingAnimation();
    }

    private void addHandSwingAnimation() {
        handSwingHandler = new TimerHandler(2.0f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
               // Every 2 s, half the time, the hand rocks 0 → 10 → -10 → 10 → 0 degrees around a
               // point a fifth across and a third down. The 1.2 s swing ends before the next tick.
               if (!rnd.nextBoolean()) {
                    hand.registerEntityModifier(new SequenceEntityModifier(
                        new RotationAtModifier(0.2f, 0.0f, 10.0f, hand.getWidth() / 5.0f, hand.getHeight() / 3.0f),
                        new RotationAtModifier(0.4f, 10.0f, -10.0f, hand.getWidth() / 5.0f, hand.getHeight() / 3.0f),
                        new RotationAtModifier(0.4f, -10.0f, 10.0f, hand.getWidth() / 5.0f, hand.getHeight() / 3.0f),
                        new RotationAtModifier(0.2f, 10.0f, 0.0f, hand.getWidth() / 5.0f, hand.getHeight() / 3.0f)));
                } 
            }
        });
        
        registerUpdateHandler(handSwingHandler);
    }

    private void addMaskShakeAnimation() {
        maskShakeHandler = new TimerHandler(1.0f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // The mask bobs 12 px four times (net zero, 0.24 s in total), but only when the
                // head is neither moving nor shaking, so the two motions never combine.
                if (!isHeadUpDownAnimation && !headShake) {
                    mask.registerEntityModifier(new SequenceEntityModifier(
                            new MoveByModifier(0.06f, 0.0f, -12.0f),
                            new MoveByModifier(0.06f, 0.0f, 12.0f),
                            new MoveByModifier(0.06f, 0.0f, -12.0f),
                            new MoveByModifier(0.06f, 0.0f, 12.0f)));
                }
            }
        });        
        registerUpdateHandler(maskShakeHandler);
    }

    private void addHeadShakeAnimation() {
        IEntityModifier.IEntityModifierListener modifyListener =
                new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                headShake = true;
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                headShake = false;
            }
        };
        
        headShakeHandler = new TimerHandler(1.7f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if (!rnd.nextBoolean()) {
                    // Set here rather than waiting for the listener, because the listener's start
                    // callback fires only at the last step.
                    headShake = true;
                    
                    // Rotates around the head's bottom centre, 0 → 15 → -15 → 15 → -15 → 0 degrees
                    // over 0.8 s. That is shorter than the 1.7 s period, so shakes never overlap.
                    head.registerEntityModifier(new SequenceEntityModifier(
                        new RotationAtModifier(0.1f, 0.0f, 15.0f, head.getWidth() / 2.0f, head.getHeight()),
                        new RotationAtModifier(0.2f, 15.0f, -15.0f, head.getWidth() / 2.0f, head.getHeight()),
                        new RotationAtModifier(0.2f, -15.0f, 15.0f, head.getWidth() / 2.0f, head.getHeight()),
                        new RotationAtModifier(0.2f, 15.0f, -15.0f, head.getWidth() / 2.0f, head.getHeight()),
                        new RotationAtModifier(0.1f, -15.0f, 0.0f, head.getWidth() / 2.0f, head.getHeight(),
                                modifyListener
                        )));
                }
            }
        });
        
        registerUpdateHandler(headShakeHandler);
    }

    private void addHeadUpDownAnimation() {
        headUpDownHandler = new TimerHandler(3.0f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Skips the tick if a move is already running, or when nextInt(4) returns 2 or 3,
                // so a move starts on half the idle ticks.
                if (isHeadUpDownAnimation || rnd.nextInt(4) > 1)  {
                    return;
                }

                isHeadUpDownAnimation = true;
                // Duration ranges from 0.2 s (0/150 + 0.2) to about 0.86 s (99/150 + 0.2).
                float time = (rnd.nextInt(100) / 150.0f) + 0.2f;
                IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        isHeadUpDownAnimation = false;
                        headDown = !headDown;
                    }

                };

                // Moves +120 on Y when headDown is false and -120 when it is true, so the head
                // alternates between two positions 120 px apart.
                head.registerEntityModifier(new MoveByModifier(time, 0.0f, (headDown) ? -1 * 120 : 120, listener));
            }
        });
        
        registerUpdateHandler(headUpDownHandler);
    }

    private void addBodyWave() {
        bodyHandler = new TimerHandler(1.0f, true, new ITimerCallback() {           
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Shifts the whole figure 3 px on Y and back over 1 s, the same as the period, so
                // every part moves together and the figure returns to its starting place.
                self.registerEntityModifier(
                        new SequenceEntityModifier(
                                new MoveByModifier(0.5f, 0.0f, 3.0f),
                                new MoveByModifier(0.5f, 0.0f, -3.0f)));
            }
        });
        
        registerUpdateHandler(bodyHandler);
    }

    private void addMask(MasterType type) {
        // Offsets are fractions of the mask size and place the mask relative to the head it is
        // attached to; e.g. for MASK1 a 50×20 mask sits at (21, 14). MASK4 keeps the defaults of
        // 8/50 and 12/20.
        String filename = "master_mask" + type.index + ".png";
        mask = Utils.makeSprite(0.0f, 0.0f, filename);
        float pX = mask.getWidth() * 8/50.0f;
        float pY = mask.getHeight() * 12 / 20.0f;

        switch (type.index) {
        case 1:
            pX = mask.getWidth() * 21 / 50.0f;
            pY = mask.getHeight() * 14 / 20.0f;
            break;

        case 2:
            pX = mask.getWidth() * 20 / 50.0f;
            pY = mask.getHeight() * 14 / 20.0f;
            break;

        case 3:
            pX = mask.getWidth() * 9 / 50.0f;
            pY = mask.getHeight() * 17 / 20.0f;
            break;

        case 4:
            break;
        }

        mask.setPosition(pX, pY);
        head.attachChild(mask);
    }

    private void adjustItems() {
        // Order matters here. Head X is taken from the body's X and width as they stand now,
        // before the body is moved. The body then starts at 95% of the head height (a 100-tall
        // head gives Y 95, overlapping by 5 px), and the hand goes 18.7/30 of the way across the
        // body's top edge.
        head.setPosition((body.getX() + body.getWidth()) / 3 + 8.0f, 0.0f);
        body.setPosition(0.0f, head.getY() + head.getHeight() * 0.95f);
        hand.setPosition(body.getX() + body.getWidth() * 18.7f / 30.0f,
                body.getY() + body.getHeight() * 0.0f);
        
        // Applies the z-indices set when the parts were added, so the hand draws behind the body
        // and the head in front.
        sortChildren();
    }

    private void addHand() {
        // These starting positions are replaced by adjustItems.
        hand = Utils.makeSprite(getX(), getY(), "master_hand.png");
        hand.setZIndex(-1);
        attachChild(hand);
    }

    private void addHead() {
        head = Utils.makeSprite(getX(), getY(), "master_head.png");
        head.setZIndex(2);
        attachChild(head);
    }
    
    private void addBody() {
        body = Utils.makeSprite(getX(), getY(), "master_body.png");
        body.setZIndex(1);
        attachChild(body);
    }
    
    /**
     * Size is measured from the entity origin to the body's far edge; the head and hand do not
     * count.
     */
    public float getWidth() {
        return body.getX() + body.getWidth();
    }
    
    public float getHeight() {
        return body.getY() + body.getHeight();
    }
    
    @Override
    public void setAlpha(float pAlpha) {
        body.setAlpha(pAlpha);
        head.setAlpha(pAlpha);
        hand.setAlpha(pAlpha);
        mask.setAlpha(pAlpha);
    }

    public void setMask(final MasterType type) {
        // Runs the texture swap on the update thread. Only the texture changes; the offsets chosen
        // by addMask for the original type stay.
        Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {    
            @Override
            public void run() {
                mask.setTextureRegion(
                        TextureCache.getTextureRegion("master_mask" + type.index + ".png"));
            } 
        });
    }
}
