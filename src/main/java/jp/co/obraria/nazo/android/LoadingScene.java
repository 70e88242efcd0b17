/*
 * Displays a waiting screen: a grey-tinted background, a cat that walks back and forth in a loop,
 * and a label whose trailing dots cycle. Two background threads drive it. One changes the dot
 * count each second through the update thread. The other swaps the cat's frame every 130 ms,
 * except while the walk's standing pauses have it paused. onDetached unloads the font and
 * interrupts both threads. Subclasses can change the label text by overriding getshowText.
 */
package jp.co.obraria.nazo.android;

import android.graphics.Typeface;
import android.view.View;

import jp.co.obraria.nazo.android.objects.menu.NZVariousItem;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class LoadingScene extends NZScene {

    private static final String[] sprites = {"home2", "cover"};

    CatSprite cat = null;

    Font font = null;
    /**
     * Dot count for the label, changed only inside the update-thread Runnable below.
     */
    int pc = 3;
    Text points = null;
    Thread dotThread = null;

    public LoadingScene() {
        super(sprites);
        initialize();
    }

    private void initialize() {
        loadFont();
        setBackground();
        setCat();
        // Tints the scene colour to one third in each of red, green and blue.
        float colorv = (float) 1.0 / 3;
        setColor(new Color(colorv, colorv, colorv));
    }

    private void loadFont() {

        // Unloads any earlier font before building a new one; on the first call the field is still
        // null.
        if (font != null) {
            font.unload();
        }
        // Font texture of 300 by 200, with 50 px bold white glyphs.
        font = FontFactory.create(
                Utils.getBaseGameActivity().getFontManager(),
                Utils.getBaseGameActivity().getTextureManager(),
                300, 200,
                Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL),
                50, Color.WHITE.getABGRPackedInt());
        font.load();

    }

    protected String getshowText() {
        return "Loading";
    }

    private void setCat() {
        cat = new CatSprite(400, 350);
        attachChild(cat);
        setCatMoving();
        setLabel(getshowText());
    }

    private void setLabel(String str) {
        Text loadingLabel = Utils.makeStandardText(
                str, 195, 490, 300, 200, font);

        attachChild(loadingLabel);

        points = Utils.makeStandardText("...", 370, 490, 300, 200, font);

        // Labels of nine or more characters get extra room: the label moves 60 left and the dots
        // 55 right. "Loading" has 7 characters, so it keeps the default positions.
        if (getshowText().length() >= 9) {
            loadingLabel.setX(loadingLabel.getX() - 60);
            points.setX(points.getX() + 55);
        }

        attachChild(points);

        // This thread cycles the dots every second until it is interrupted in onDetached.
        dotThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // An interrupt that arrives outside sleep stays pending, so the next sleep throws
                // and the thread returns.
                while (true) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Text changes are handed to the engine's update thread instead of being made
                    // from this thread.
                    Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {
                            // The post-increment compares the old value. From 3 the test fails and
                            // pc becomes 4, which matches no case, so "..." stays one more second;
                            // from 4 it resets to 1. The shown cycle is ".", "..", "...", "..." at
                            // one step per second.
                            if (pc++ > 3) pc = 1;

                            switch (pc) {
                            case 1:
                                points.setText(".");
                                break;
                            case 2:
                                points.setText("..");
                                break;
                            case 3:
                                points.setText("...");
                                break;
                            default:
                            }
                        }
                    });

                }
            }
        });
        dotThread.start();
    }

    /**
     * One looped sequence. The cat walks from 400 to -150 in 2.5 s, pauses 1.4 s and flips, and
     * walks to 400 in 3.5 s. It then stands 1.5 s with frames paused, walks to 700 in 2.0 s,
     * pauses 1.4 s and flips again, and returns to 400 in 1.5 s. Last, it stands 2.0 s paused.
     * cat.getX() is read once when the modifiers are built, so the walk to 700 also starts from
     * 400.
     */
    private void setCatMoving() {
        cat.registerEntityModifier(new LoopEntityModifier(
                new SequenceEntityModifier(
                        new MoveXModifier(2.5f, cat.getX(),
                                -150, EaseSineInOut.getInstance()),

                        new DelayModifier(1.4f, new IEntityModifier.IEntityModifierListener() {

                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                cat.reverse(!cat.isReversed());
                                // Rotation follows the flip: 180 degrees when reversed, 0
                                // otherwise.
                                cat.setRotation(cat.isReversed()
                                        ? 180
                                        : 0);
                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                            }
                        }),

                        new MoveXModifier(3.5f, -150, 400,
                                EaseSineInOut.getInstance()),

                        new DelayModifier(1.5f, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                // Freezes frame swapping for the standing pause;
                                // onModifierFinished resumes it.
                                cat.stop();
                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                cat.start();
                            }
                        }),

                        new MoveXModifier(2.0f, cat.getX(), 700,
                                EaseSineInOut.getInstance()),

                        new DelayModifier(1.4f, new IEntityModifier.IEntityModifierListener() {

                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                cat.reverse(!cat.isReversed());
                                cat.setRotation(cat.isReversed()
                                        ? 180
                                        : 0);
                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                            }
                        }),

                        new MoveXModifier(1.5f, 700, 400,
                                EaseSineInOut.getInstance()),

                        new DelayModifier(2.0f, new IEntityModifier.IEntityModifierListener() {

                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                cat.stop();
                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier, IEntity pItem) {
                                cat.start();

                            }
                        }))));
    }

    /**
     * Zero-size rectangle that holds a two-frame NZVariousItem and a thread that animates it. The
     * scene controls it through stop, start, reverse and setRotation.
     */
    public static class CatSprite extends Rectangle {
        NZVariousItem cat = null;
        RunningCat runcat = null;

        public CatSprite(float pX, float pY) {
            super(pX, pY, 0, 0, Utils.getBaseGameActivity()
                    .getVertexBufferObjectManager());

            initialize();
        }

        private void initialize() {
            setCatImages();
            setCatRunning();
        }

        private void setCatRunning() {
            runcat = new RunningCat();
            // The frame thread starts as soon as the sprite is built, before the scene registers
            // the walk.
            runcat.start();

        }

        private void setCatImages() {
            cat = new NZVariousItem("top_cat.png");
            cat.addImageSprite("top_cat2.png");
            attachChild(cat);
        }

        public void stop() {
            runcat.pause();
        }

        public void start() {
            runcat.go();
        }

        public void reverse(boolean sw) {
            cat.setFlip(sw);
        }

        /**
         * Applies the same rotation to frame 0 and frame 1, so swapping frames keeps the
         * orientation.
         */
        @Override
        public void setRotation(float degree) {
            cat.setRotation(0, degree);
            cat.setRotation(1, degree);
        }

        public void setRotation(int index, float degree) {
            cat.setRotation(index, degree);
        }

        public boolean isReversed() {
            return cat.isFilpped();
        }

        /**
         * Switches the cat frame every 130 ms unless paused; the thread ends when interrupted.
         */
        private class RunningCat extends Thread {
            /**
             * Written from the scene's modifier callbacks and read by this thread.
             */
            volatile boolean stopFlag = false;

            @Override
            public void run() {
                while (true) {
                    try {
                        sleep(130);
                    } catch (InterruptedException e) {
                        return;
                    }

                    // While paused the thread still wakes every 130 ms but skips the frame change.
                    if (!stopFlag) cat.changeToNextImage();
                }
            }

            public void pause() {
                stopFlag = true;
            }

            public void go() {
                stopFlag = false;
            }
        }

    }

    @Override
    public void onDetached() {
        // Releases the label font when the scene leaves and stops the dot and cat threads.
        if (font != null) font.unload();
        if (dotThread != null) dotThread.interrupt();
        if (cat != null && cat.runcat != null) cat.runcat.interrupt();
        super.onDetached();
    }

    private void setBackground() {
        Sprite back = Utils.makeSprite(0, 0, "top_map_filter960.png");
        attachChild(back);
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
