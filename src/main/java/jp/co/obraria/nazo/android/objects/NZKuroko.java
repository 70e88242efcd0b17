/*
 * Builds an animated character sprite whose look depends on a KurokoColor. The colour-based
 * constructor picks the body texture, attaches an eye sprite as a child, and starts two repeating
 * timers. One timer swaps the eye texture every 0.2 s to a randomly chosen variant. The other
 * queues a one-second squash-and-stretch pulse on the body every second. stopAnimation and
 * startAnimation unregister and re-register those same two handlers, and isAnimateActive reports
 * which of them was called last.
 */
package jp.co.obraria.nazo.android.objects;

import java.util.Random;

import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NZKuroko extends Sprite {
    /**
     * The index selects the texture files. KC_GRAY_SIDE and KC_GRAY_HIGE share index 6, so code
     * that must tell them apart compares the constant itself, not the index.
     */
    public static enum KurokoColor {
        KC_GRAY             (1),
        KC_BLUE             (2),
        KC_RED              (3),
        KC_YELLOW           (4),
        KC_GREEN            (5),
        KC_GRAY_SIDE        (6),
        KC_GRAY_HIGE        (6);

        private final int index;

        KurokoColor(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * Eye textures are numbered separately: KC_GRAY_HIGE uses the gray eyes (index 1), and
         * every other constant uses its own index, e.g. KC_RED gives 3.
         */
        public int getEyeIndex() {
            return (this == KC_GRAY_HIGE)? 1 : index;
        }
    }

    /**
     * Both handlers are created by setTimeHandler and stay null until then, so they exist only
     * when the KurokoColor constructor was used.
     */
    TimerHandler bodyHandler;
    TimerHandler eyeHandler;
    /**
     * Eye child sprite, created in addParts and retextured by eyeHandler.
     */
    Sprite eye;

    Random rnd = new Random();

    private boolean isAnimationActive = true; 

    /**
     * Vertical scale factor that the body pulse multiplies into its Y scale; it stays 1.0 in all
     * shown code.
     */
    float heightRatio = 1.0f;
    /**
     * Null for every constructor except the KurokoColor one, so the type checks in setPosition
     * take the plain branch for those.
     */
    KurokoColor colorType;
    
    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            ISpriteVertexBufferObject pSpriteVertexBufferObject) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pSpriteVertexBufferObject);
    }

    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            ISpriteVertexBufferObject pSpriteVertexBufferObject, ShaderProgram pShaderProgram) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pSpriteVertexBufferObject, pShaderProgram);
    }

    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
    }

    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, ShaderProgram pShaderProgram) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, pShaderProgram);
    }

    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, pDrawType);
    }

    public NZKuroko(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType,
            ShaderProgram pShaderProgram) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, pDrawType,
                pShaderProgram);
    }

    /**
     * Starts from kuroko1.png, so the sprite's size comes from that region, then swaps in the
     * colour's body texture. KC_BLUE gives kuroko2.png and index 6 gives conc_hige.png, while
     * KC_GRAY_SIDE skips the swap and keeps kuroko1.png.
     */
    public NZKuroko(float pX, float pY, KurokoColor color) {
        super(pX, pY, TextureCache.getTextureRegion("kuroko1.png"),
                Utils.getBaseGameActivity().getVertexBufferObjectManager());
        String kurokoFilename = "kuroko" + color.getIndex() + ".png";

        if (color.getIndex() == 6) {
            kurokoFilename = "conc_hige.png";
        }

        if (color != KurokoColor.KC_GRAY_SIDE) {
            setTextureRegion(TextureCache.getTextureRegion(kurokoFilename));
        }

        // colorType must be set before addParts and the timer callbacks read it, and
        // setTimeHandler must run before registEyeModifier or null handlers would be registered.
        colorType = color;
        addParts();
        modifyHeight();
        setTimeHandler();
        registEyeModifier();
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            ISpriteVertexBufferObject pVertexBufferObject) {
        super(pX, pY, pTextureRegion, pVertexBufferObject);
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            ISpriteVertexBufferObject pVertexBufferObject, ShaderProgram pShaderProgram) {
        super(pX, pY, pTextureRegion, pVertexBufferObject, pShaderProgram);
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, ShaderProgram pShaderProgram) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pShaderProgram);
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pDrawType);
    }

    public NZKuroko(float pX, float pY, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType,
            ShaderProgram pShaderProgram) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pDrawType, pShaderProgram);
    }

    private void modifyHeight() {
        if (colorType == KurokoColor.KC_GRAY_HIGE) {
            heightRatio = 1.0f;
            // Lifts the sprite by 30% of its own height, e.g. a 100-pixel-tall sprite at Y 200
            // moves to Y 170. The scale call keeps X at 1 and Y at heightRatio.
            setY(getY() - 0.3f * getHeight());
            setScale(1.0f, heightRatio);
        }
    }

    @Override
    public void setPosition(float pX, float pY) {
        // For KC_GRAY_HIGE the requested Y is reduced by 0.3 times heightRatio (0.3 at the default
        // ratio) before being applied; all other types pass through unchanged.
        if (colorType == KurokoColor.KC_GRAY_HIGE) {
            super.setPosition(pX, pY - 0.3f * heightRatio);
        } else {
            super.setPosition(pX, pY);
        }
    }

    private void setTimeHandler() {
        eyeHandler = new TimerHandler(0.2f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // One tick in five picks eye variant 2 (when nextInt(5) returns 0), otherwise
                // variant 1; e.g. KC_BLUE switches between kuroko2_eye1.png and kuroko2_eye2.png.
                int eyetype = 1;

                if (rnd.nextInt(5) < 1) {
                    eyetype = 2;
                }

                String eyeFilename = "kuroko" + colorType.getEyeIndex() + "_eye" + eyetype + ".png";

                // The side view uses the gray eye set shifted by two, giving kuroko1_eye3.png or
                // kuroko1_eye4.png.
                if (colorType == KurokoColor.KC_GRAY_SIDE) {
                    eyeFilename = "kuroko" + 1 + "_eye" + (eyetype + 2) + ".png";
                }

                eye.setTextureRegion(TextureCache.getTextureRegion(eyeFilename));
            }
        });

        bodyHandler = new TimerHandler(1.0f, true, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Two 0.5 s steps widen X to 1.02 while shrinking Y to 95% of heightRatio, then
                // return. The pulse lasts exactly the 1 s timer period, so pulses follow back to
                // back without overlapping.
                registerEntityModifier(new SequenceEntityModifier(
                        new ScaleModifier(0.5f, 1.0f, 1.02f, 1.0f * heightRatio, 0.95f * heightRatio),
                        new ScaleModifier(0.5f, 1.02f, 1.0f, 0.95f * heightRatio, 1.0f * heightRatio)));

            }
        });
    }

    public boolean isAnimateActive() {
        return isAnimationActive;
    }

    private void registEyeModifier() {
        registerUpdateHandler(eyeHandler);
        registerUpdateHandler(bodyHandler);
    }

    /**
     * Only the timers stop; a scale pulse already registered as an entity modifier still runs to
     * its end.
     */
    public void stopAnimation() {
        unregisterUpdateHandler(bodyHandler);
        unregisterUpdateHandler(eyeHandler);

        isAnimationActive = false;
    }

    public void startAnimation() {
        // Re-registers the handler objects created at construction, so this relies on the
        // KurokoColor constructor having run.
        registEyeModifier();
        isAnimationActive = true;
    }

    private void addParts() {
        // The eye starts on variant 1, and KC_GRAY_SIDE starts on gray variant 3, matching what
        // the eye timer shows for it.
        String eyeString = "kuroko" + colorType.getEyeIndex() + "_eye1.png";
        float sideDiff = 0.0f;

        if (colorType == KurokoColor.KC_GRAY_SIDE) {
            eyeString = "kuroko" + 1 + "_eye3.png";
        }

        eye = new Sprite(0.0f, 0.0f, TextureCache.getTextureRegion(eyeString),
                Utils.getBaseGameActivity().getVertexBufferObjectManager());

        if (colorType == KurokoColor.KC_GRAY_SIDE) {
            sideDiff = eye.getWidth();
        }

        if (colorType == KurokoColor.KC_GRAY_HIGE) {
            sideDiff = -5.0f;
        }

        // Centres the eye horizontally, then shifts it one eye width right for KC_GRAY_SIDE or 5
        // px left for KC_GRAY_HIGE. With a 100-wide body and a 40-wide eye that gives X 30, 70 or
        // 25, and Y is a fifth of the body height.
        float x_diff = (getWidth() - eye.getWidth()) / 2.0f;

        eye.setPosition(x_diff + sideDiff, getHeight() / 5.0f);
        attachChild(eye);
    }

    @Override
    public void setAlpha(float pAlpha) {
        // Children (the eye) get the same alpha as the body, so a fade applies to the whole
        // figure.
        for (int i = 0; i < getChildCount(); i++) {
            IEntity e = getChildByIndex(i);
            e.setAlpha(pAlpha);
        }

        super.setAlpha(pAlpha);
    }

}
