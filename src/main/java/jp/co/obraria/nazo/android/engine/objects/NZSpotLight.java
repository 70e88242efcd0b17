/*
 * Draws a spotlight: a black 670×990 layer covering the scene, with a round hole cut through it
 * and a soft edge. Each frame, draw renders the inner disc and outer ring meshes into a mask
 * render texture. It then renders the background rectangle into a second render texture. Finally
 * it draws a sprite of that background through MShaderProgram, which fades the background's alpha
 * wherever the mask is opaque. The textures, meshes and sprite are static and shared by every
 * instance. The shared meshes belong to whichever instance ran createMesh last. The shared
 * textures are rebuilt on an instance's first draw or after reloadTexture.
 */
package jp.co.obraria.nazo.android.engine.objects;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.primitive.DrawMode;
import org.andengine.entity.primitive.Mesh;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.primitive.vbo.HighPerformanceMeshVertexBufferObject;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.ITextureStateListener;
import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.render.RenderTexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class NZSpotLight extends NZActionSprite {
    /**
     * Sprite over backgroundTexture that uses MShaderProgram; reloadRenderTexture disposes it and
     * makes a new one, and draw skips it while null.
     */
    public static Sprite RenderTextureBackgroundSprite;
    /**
     * Receives the black background each frame; created once at 670×990 by the first constructor
     * that finds it null, then replaced in reloadRenderTexture.
     */
    public static RenderTexture backgroundTexture;
    /** 描画する円の内側メッシュ */
    static Mesh innerMesh;
    /** マスクの描画に使うテクスチャ */
    public static RenderTexture maskTexture;
    /** 描画する円の外側メッシュ */
    static Mesh outerMesh;

    /**
     * Shared by all instances: the first instance to draw after reloadTexture rebuilds the
     * textures and clears it, so one call leads to one rebuild.
     */
    private static boolean reloadFlag = false;

    public static void reloadTexture() {
        reloadFlag = true;
    }

    float[] mHeightOffsetCurrent;

    // 初回描画時にレンダーテクスチャを作り直すためのフラグ
    boolean first = true;

    /**
     * Set by onDetached and cleared by onAttached; draw then removes the meshes from any parent
     * and skips the sprite.
     */
    boolean detached = false;

    /** 外側の半径に対する内側の半径の比率 */
    float radiusRatio = 0.65f;
    /**
     * Its width and height size the rebuilt render textures, and the color and alpha setters below
     * act on it, not on this sprite.
     */
    public Rectangle background;

    /**
     * The effect entity currently attached by doRecovery's listener, removed again when each delay
     * finishes.
     */
    NZItemEffect recoveryUse = null;

    public NZSpotLight(float pX, float pY) {
        this(pX, pY, 100f);
    }

    public NZSpotLight(float pX, float pY, float radius) {
        this(pX, pY, radius, 0, 0);
    }

    /**
     * Source of the TextureManager used both in the constructor and in reloadRenderTexture.
     */
    private Engine engine;

    /**
     * Stores the expected position before the optional 260 offset. It creates the shared textures
     * only if they are still null, and replaces the shared meshes with ones tied to this
     * instance's radii. With radius 100 and ratio 0.65 the inner radius is 65.
     */
    public NZSpotLight(float pX, float pY, float radius, float bgX, float bgY,
            float bgW, float bgH, boolean toTheater) {
        super(-30f, -30f, TextureCache.getTextureRegion("blank.png"), Utils
                .getBaseGameActivity().getVertexBufferObjectManager());
        Utils.debugLog("spot spotlight made");
        setExpectedX(pX);
        setExpectedY(pY);
        if (toTheater) {
            pY -= 260f;
        }

        spotLightRadius = radius;
        expectedRadius = radius;
        innerRadius = spotLightRadius * radiusRatio;

        engine = Utils.getBaseGameActivity().getEngine();
        // 背景と、エンジンからレンダーテクスチャを初期化
        background = new Rectangle(bgX, bgY, 670f, 990f, Utils
                .getBaseGameActivity().getVertexBufferObjectManager());
        background.setColor(Color.BLACK);
        if (backgroundTexture == null) {
            Utils.debugLog("spot spotlight backgroundTexture made");
            backgroundTexture = new NZSpotLightRendertexure(
                    engine.getTextureManager(), 670, 990, PixelFormat.RGBA_8888);
            backgroundTexture.load();
        }
        if (maskTexture == null) {
            Utils.debugLog("spot spotlight maskTexture made");
            maskTexture = new RenderTexture(engine.getTextureManager(), 670,
                    990, PixelFormat.RGBA_8888);
            maskTexture.load();
        }

        createMesh(pX, pY);

        innerMesh.setTag(7474);
        outerMesh.setTag(7474);
    }

    /**
     * RenderTexture with nearest filtering whose load listener calls afterLoadedToHardware; only
     * the constructor's background texture uses it, since reloadRenderTexture creates plain
     * RenderTextures.
     */
    protected class NZSpotLightRendertexure extends RenderTexture {
        public NZSpotLightRendertexure(TextureManager pTextureManager,
                int pWidth, int pHeight, PixelFormat pPixelFormat) {
            super(pTextureManager, pWidth, pHeight, pPixelFormat,
                    TextureOptions.NEAREST, new ITextureStateListener() {
                        @Override
                        public void onUnloadedFromHardware(ITexture pTexture) {
                            Utils.debugLog("texture loaded");
                        }

                        @Override
                        public void onLoadedToHardware(ITexture pTexture) {
                            Utils.debugLog("texture loaded");
                            NZSpotLight.this.afterLoadedToHardware();
                        }
                    });
        }
    }

    /**
     * Hook run when the constructor's background texture reaches the GPU; here it only logs, and
     * subclasses may override it.
     */
    protected void afterLoadedToHardware() {
        Utils.debugLog("texture loaded");
    }

    /**
     * Passes toTheater as true, so the meshes start 260 lower in Y than pY; the three-argument
     * constructor also lands here with background origin (0, 0).
     */
    public NZSpotLight(float pX, float pY, float radius, float bgX, float bgY) {
        this(pX, pY, radius, bgX, bgY, 700f, 700f, true);
    }

    @Override
    public void onAttached() {
        // Cleared before super so a reattached spotlight draws its sprite again.
        detached = false;
        super.onAttached();
    }

    @Override
    public void onDetached() {
        // draw reads this on the next frame to strip the meshes.
        detached = true;
        Utils.debugLog("texture loaded");
        super.onDetached();
    }

    /**
     * 位置を設定。Y座標は260ずらしてメッシュに反映する。
     */
    @Override
    public void setPosition(float pX, float pY) {
        // The expected position is stored before the 260 offset, like the constructor.
        setExpectedX(pX);
        // The shared meshes move, not this sprite: setPosition(100, 500) keeps expected (100, 500)
        // and puts both meshes at (100, 240).
        setExpectedY(pY);
        pY -= 260f;// 260分ずらす
        // The null checks cover calls made while no mesh has been built yet.
        if (outerMesh != null) {
            outerMesh.setPosition(pX, pY);
        }
        if (innerMesh != null) {
            innerMesh.setPosition(pX, pY);
        }
    }

    @Override
    public void setAlpha(float pAlpha) {
        // Does not call super, so the value reaches the screen only through the background drawn
        // into backgroundTexture.
        setExpectedAlpha(pAlpha);
        background.setAlpha(pAlpha);
    }

    @Override
    public void setColor(Color pColor) {
        // The color setters store the expected color and recolor the background rectangle, whose
        // pixels are what the shader cuts the hole in.
        setExpectedColor(pColor);
        background.setColor(pColor);
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue) {
        setExpectedColor(new Color(pRed, pGreen, pBlue));
        background.setColor(pRed, pGreen, pBlue);
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
        setExpectedColor(new Color(pRed, pGreen, pBlue));
        setExpectedAlpha(pAlpha);
        background.setColor(pRed, pGreen, pBlue, pAlpha);
    }

    /** 外側の半径 */
    float spotLightRadius = 100;
    /** 内側の半径 */
    float innerRadius = 65;
    /** 目標値 */
    float expectedRadius = 100;

    /**
     * Sets current and target radius together and recomputes the inner radius: setRadius(200)
     * gives innerRadius 130 at ratio 0.65.
     */
    public void setRadius(float radius) {
        expectedRadius = radius;
        spotLightRadius = radius;
        innerRadius = spotLightRadius * radiusRatio;
    }

    public float getRadius() {
        return spotLightRadius;
    }

    /**
     * Keeps the outer radius and moves only the inner edge: ratio 0.5 at radius 100 gives
     * innerRadius 50, widening the soft ring to 50 units.
     */
    public void setRadiusRatio(float ratio) {
        radiusRatio = ratio;
        innerRadius = spotLightRadius * radiusRatio;
    }

    /**
     * Only stores the target; no code in this class moves spotLightRadius toward it.
     */
    public void setExpectedRadius(float expectedRadius) {
        this.expectedRadius = expectedRadius;
    }

    public float getExpectedRadius() {
        return expectedRadius;
    }

    int count = 0;

    @Override
    protected void preDraw(GLState pGLState, Camera pCamera) {
        super.preDraw(pGLState, pCamera);
    }

    ITextureRegion renderTextureATextureRegion = null;

    /**
     * 自身に加えて内側・外側のメッシュも更新する。
     */
    @Override
    public void onManagedUpdate(float pSecondsElapsed) {
        // The meshes are not children of this entity, so they are updated by hand here. The inner
        // mesh runs first and reads innerRadius as left by setRadius, setRadiusRatio or the outer
        // mesh's previous update.
        super.onManagedUpdate(pSecondsElapsed);
        innerMesh.onUpdate(pSecondsElapsed);
        outerMesh.onUpdate(pSecondsElapsed);
    }

    /**
     * Loops a 0.2-second delay twice. Its listener attaches a fresh transparent NZItemEffect when
     * the delay starts and removes the current one when it finishes.
     */
    private void doRecovery() {
        registerEntityModifier(new LoopEntityModifier(new DelayModifier(0.2f,
                new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        Utils.debugLog("recovery start");
                        recoveryUse = new NZItemEffect(0, 0, Color.TRANSPARENT,
                                Color.TRANSPARENT);
                        attachChild(recoveryUse);
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        Utils.removeEntity(recoveryUse);
                    }
                }), 2));
    }

    @SuppressLint("WrongCall")
    @Override
    protected void draw(GLState pGLState, Camera pCamera) {
        // Cleanup must happen here because detachment itself touches no GL state.
        if (detached) {
            afterDetached(pGLState);
        }
        // Runs on an instance's first draw and after reloadTexture; the rebuild needs the live
        // GLState, so it cannot be done in the constructor.
        if (reloadFlag || first) { // 最初とリスタートの場合
            Utils.debugLog("spot reload Rendertexture!!");
            // Updates are suspended while the textures and sprite are torn down and replaced.
            setIgnoreUpdate(true);
            reloadRenderTexture(pGLState);
            setIgnoreUpdate(false);
            reloadFlag = false;
            first = false;
            doRecovery();
        }

        // マスクと背景をそれぞれレンダーテクスチャへ描画
        maskTexture.begin(pGLState, false, true, Color.TRANSPARENT);
        innerMesh.onDraw(pGLState, pCamera);
        outerMesh.onDraw(pGLState, pCamera);
        maskTexture.end(pGLState);
        // Background pass: the rectangle's color and alpha set through the setters end up in this
        // texture.
        backgroundTexture.begin(pGLState, false, true, Color.TRANSPARENT);
        background.onDraw(pGLState, pCamera);
        backgroundTexture.end(pGLState);
        // The projection matrix is saved around the sprite draw and restored after it.
        pGLState.pushProjectionGLMatrix();
        // The mask goes to unit 1 for the shader's u_texture_1, and unit 0 is made active again so
        // the sprite binds backgroundTexture there as u_texture_0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        maskTexture.bind(pGLState, GLES20.GL_TEXTURE1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        if (!detached) {
            if (RenderTextureBackgroundSprite != null) {
                RenderTextureBackgroundSprite.onDraw(pGLState, pCamera);
            }
        }

        pGLState.popProjectionGLMatrix();

    }

    @Override
    protected void onApplyTransformations(GLState pGLState) {
        super.onApplyTransformations(pGLState);
    }

    @Override
    protected void postDraw(GLState pGLState, Camera pCamera) {
        super.postDraw(pGLState, pCamera);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
    }

    /**
     * マスクテクスチャのαで背景テクスチャを切り抜くシェーダ。
     */
    public static class MShaderProgram extends ShaderProgram {
        /**
         * Passes positions through the model-view-projection matrix and forwards texture
         * coordinates; it takes no color attribute.
         */
        public static final String VERTEXSHADER = "uniform mat4 u_modelViewProjectionMatrix;\n"
                + "attribute vec4 a_position;\n"
                + "attribute vec2 a_textureCoordinates;\n"
                + "varying vec2 v_textureCoordinates;\n"
                + "void main() {\n"
                + "\tv_textureCoordinates = a_textureCoordinates;\n"
                + "\tgl_Position = u_modelViewProjectionMatrix * (a_position);\n"
                + "}";

        /**
         * Output alpha is background alpha × (1 − mask alpha). With an opaque background, a mask
         * alpha of 1 gives a clear hole, 0.5 in the ring gives half alpha, and 0 leaves the
         * background unchanged.
         */
        public static final String FRAGMENTSHADER = "precision lowp float;\n"
                + "uniform lowp sampler2D u_texture_1;\n"
                + "uniform lowp sampler2D u_texture_0;\n"
                + "varying mediump vec2 v_textureCoordinates;\n"
                + "void main() \n"
                + "{ \n"
                + "float maskAlpha = texture2D(u_texture_1, vec2(v_textureCoordinates.x,v_textureCoordinates.y)).a; \n"
                + "vec4 backgroundColor = texture2D(u_texture_0, vec2(v_textureCoordinates.x,v_textureCoordinates.y)); \n"
                + "gl_FragColor = vec4(backgroundColor.x, backgroundColor.y, backgroundColor.z, backgroundColor.w * (1.0 - maskAlpha)); \n"
                + "} \n";

        /**
         * Uniform locations filled in by link; -1 until then.
         */
        public static int sUniformModelViewPositionMatrixLocation = -1;
        public static int sUniformTexture0Location = -1;
        public static int sUniformTexture1Location = -1;
        private static MShaderProgram instance = null;

        private MShaderProgram() {
            super(VERTEXSHADER, FRAGMENTSHADER);
        }

        /**
         * Lazily created singleton that every rebuilt sprite shares.
         */
        public static MShaderProgram getInstance() {
            if (instance == null) {
                instance = new MShaderProgram();
            }
            return instance;
        }

        @Override
        protected void link(final GLState pGLState)
                throws ShaderProgramLinkException {
            // Locations must be bound before the program links to take effect: position is at 0
            // and texture coordinates at 3.
            GLES20.glBindAttribLocation(this.mProgramID, 0, "a_position");
            GLES20.glBindAttribLocation(this.mProgramID, 3,
                    "a_textureCoordinates");
            super.link(pGLState);
            sUniformModelViewPositionMatrixLocation = this
                    .getUniformLocation("u_modelViewProjectionMatrix");
            // The field named Texture0 holds u_texture_1's location and is set to unit 1 (the
            // mask). Texture1 holds u_texture_0 and is set to unit 0 (the background).
            sUniformTexture0Location = this.getUniformLocation("u_texture_1");
            sUniformTexture1Location = this.getUniformLocation("u_texture_0");
        }

        @Override
        public void bind(final GLState pGLState,
                final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
            // Attribute array 1 is switched off while this program draws, since the shader
            // declares no attribute there; unbind switches it back on.
            GLES20.glDisableVertexAttribArray(1);
            super.bind(pGLState, pVertexBufferObjectAttributes);
            GLES20.glUniformMatrix4fv(
                    sUniformModelViewPositionMatrixLocation, 1, false,
                    pGLState.getModelViewProjectionGLMatrix(), 0);
            GLES20.glUniform1i(sUniformTexture0Location, 1);
            GLES20.glUniform1i(sUniformTexture1Location, (0));
        }

        @Override
        public void unbind(GLState pGLState) throws ShaderProgramException {
            GLES20.glEnableVertexAttribArray(1);
            super.unbind(pGLState);
        }
    }

    /**
     * Runs inside draw with the live GLState. It tears down the shared textures, builds new ones
     * the size of the background, and wraps the new background texture in a new sprite.
     */
    private void reloadRenderTexture(GLState pGLState) {

        // Each old texture is flushed, unloaded and destroyed before the reference is dropped.
        if (backgroundTexture != null) {
            backgroundTexture.flush(pGLState);
            backgroundTexture.unload(pGLState);
            backgroundTexture.destroy(pGLState);
        }
        if (maskTexture != null) {
            maskTexture.flush(pGLState);
            maskTexture.unload(pGLState);
            maskTexture.destroy(pGLState);
        }
        backgroundTexture = null;
        maskTexture = null;
        // The replacements are plain RenderTextures sized from background, 670×990 as built in the
        // constructor.
        backgroundTexture = new RenderTexture(engine.getTextureManager(),
                (int) background.getWidth(), (int) background.getHeight(),
                PixelFormat.RGBA_8888);
        backgroundTexture.load();
        maskTexture = new RenderTexture(engine.getTextureManager(),
                (int) background.getWidth(), (int) background.getHeight(),
                PixelFormat.RGBA_8888);
        // init is called here, before the first begin on each texture in draw.
        maskTexture.init(pGLState);
        maskTexture.load();
        backgroundTexture.init(pGLState);
        // Same unit-1 binding draw uses for the mask, leaving unit 0 active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        maskTexture.bind(pGLState, GLES20.GL_TEXTURE1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        Utils.debugLog("spot spotlight draw loaded to hd : "
                + backgroundTexture.isLoadedToHardware() + " , hdid: "
                + backgroundTexture.getHardwareTextureID() + " , string"
                + backgroundTexture.toString() + " , background bitmap :"
                + backgroundTexture.getBitmap(pGLState) + " , glState : "
                + pGLState);
        // The region spans the whole new background texture, so the sprite shows the full frame.
        ITextureRegion renderTextureATextureRegion = TextureRegionFactory
                .extractFromTexture(backgroundTexture);

        // The previous sprite still points at the destroyed texture, so it is disposed before
        // being replaced.
        if (RenderTextureBackgroundSprite != null) {
            RenderTextureBackgroundSprite.dispose();
        }
        RenderTextureBackgroundSprite = new Sprite(0, 0,
                renderTextureATextureRegion, Utils.getBaseGameActivity()
                        .getVertexBufferObjectManager(),
                MShaderProgram.getInstance());

    }

    public Mesh getInnerMesh() {
        return innerMesh;
    }

    /**
     * 内側（扇形）と外側（リング状のグラデーション）のメッシュを生成する。
     */
    private void createMesh(float pX, float pY) {
        // Each vertex has three floats: X, Y and a packed color. The outer strip has 182 vertices:
        // 90 angles × 2, plus one closing pair. The inner fan has 92: a center, 90 rim points and
        // one closing point.
        float[] outerVertices = new float[546]; // 182頂点 × (X, Y, 色)
        float[] innerVertices = new float[276]; // 92頂点 × (X, Y, 色)
        float[] nV = innerVertices;
        float[] oV = outerVertices;

        // Packed ABGR floats: opaque black at the inner edge and transparent black at the outer
        // edge, so interpolation across the ring gives the mask its soft falloff.
        float outerColor = new Color(0, 0, 0, 0).getABGRPackedFloat();
        float innerColor = new Color(0, 0, 0, 1).getABGRPackedFloat();

        int i = 0;

        // 90 steps of 4° cover 0° to 356°.
        float step = (float) Math.toRadians(4);// 4度刻みで90点の放射状
        nV[0] = 0; // 中心X
        nV[1] = 0; // 中心Y
        nV[2] = innerColor;
        // Vertices alternate between the inner radius (even) and the outer radius (odd), at the
        // same angle, for the triangle strip.
        for (int counter = 0; counter < 90; counter++) {
            float s = (float) Math.sin(counter * step);
            float ac = (float) Math.cos(counter * step);
            oV[(i + 0) * 3 + 0] = innerRadius * ac;
            oV[(i + 0) * 3 + 1] = innerRadius * s;
            oV[(i + 0) * 3 + 2] = innerColor;

            oV[(i + 1) * 3 + 0] = spotLightRadius * ac;
            oV[(i + 1) * 3 + 1] = spotLightRadius * s;
            oV[(i + 1) * 3 + 2] = outerColor;
            float x = innerRadius * ac;
            float y = innerRadius * s;
            nV[(counter + 1) * 3 + 0] = x;
            nV[(counter + 1) * 3 + 1] = y;
            nV[(counter + 1) * 3 + 2] = innerColor;
            i += 2;
        }

        // 最初の点に戻して円を閉じる
        oV[i * 3 + 0] = innerRadius;
        oV[i * 3 + 1] = 0;
        oV[i * 3 + 2] = innerColor;
        oV[(i + 1) * 3 + 0] = spotLightRadius;
        oV[(i + 1) * 3 + 1] = 0;
        oV[(i + 1) * 3 + 2] = outerColor;
        // The inner fan's last rim point copies its first, closing the disc.
        nV[273] = nV[3];
        nV[274] = nV[4];
        nV[275] = innerColor;

        VertexBufferObjectManager VBOM = Utils.getBaseGameActivity()
                .getVertexBufferObjectManager();

        // Dynamic buffers, because both meshes rewrite their vertex data on every update.
        HighPerformanceMeshVertexBufferObject outerMeshVBO = new HighPerformanceMeshVertexBufferObject(
                VBOM, oV, oV.length, DrawType.DYNAMIC, true,
                Mesh.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
        // Its update rewrites the vertex buffer from the current radii and then marks the vertices
        // changed so the GPU copy is refreshed.
        outerMesh = new Mesh(pX, pY, 182, DrawMode.TRIANGLE_STRIP, outerMeshVBO) {
            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                drawBySine(pSecondsElapsed);
                onUpdateVertices();
            }

            /** 現在の半径で頂点を計算し直す */
            void drawBySine(float pSecondsElapsed) {

                // The inner radius is recomputed from the current radius and ratio before the ring
                // is rebuilt.
                innerRadius = spotLightRadius * radiusRatio;
                float[] B = outerMeshVBO.getBufferData();
                int i = 0;
                for (int counter = 0; counter < 90; counter++) {
                    float s = (float) Math.sin(counter * step);
                    float ac = (float) Math.cos(counter * step);
                    B[(i + 0) * 3 + 0] = innerRadius * ac;
                    B[(i + 0) * 3 + 1] = innerRadius * s;
                    B[(i + 0) * 3 + 2] = innerColor;

                    // 同じ角度で外側の半径、色を変える
                    B[(i + 1) * 3 + 0] = spotLightRadius * ac;
                    B[(i + 1) * 3 + 1] = spotLightRadius * s;
                    B[(i + 1) * 3 + 2] = outerColor;
                    i += 2;
                }
                B[(i + 0) * 3 + 0] = innerRadius;
                B[(i + 0) * 3 + 1] = 0;
                B[(i + 0) * 3 + 2] = innerColor;
                B[(i + 1) * 3 + 0] = spotLightRadius;
                B[(i + 1) * 3 + 1] = 0;
                B[(i + 1) * 3 + 2] = outerColor;
            }
        };

        // The inner disc is opaque everywhere, making the mask fully opaque inside the inner
        // radius.
        HighPerformanceMeshVertexBufferObject innerMeshVBO = new HighPerformanceMeshVertexBufferObject(
                VBOM, nV, nV.length, DrawType.DYNAMIC, true,
                Mesh.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
        // Triangle fan around the center vertex, which is also at the mesh position.
        innerMesh = new Mesh(pX, pY, 92, DrawMode.TRIANGLE_FAN,
                innerMeshVBO) {
            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                drawBySine(pSecondsElapsed);
                onUpdateVertices();
            }

            void drawBySine(float pSecondsElapsed) {

                float[] C = innerMeshVBO.getBufferData();
                C[0] = 0; // 中心X
                C[1] = 0; // 中心Y
                C[2] = innerColor;
                // After an update the rim points run from 4° to 360°, and the last vertex copies
                // the 4° point, so the fan still covers the full circle.
                for (int counter = 1; counter <= 90; counter++) {
                    float x = (float) (innerRadius * Math.cos(counter * step));
                    float y = (float) (innerRadius * Math.sin(counter * step));
                    C[counter * 3 + 0] = x;
                    C[counter * 3 + 1] = y;
                    C[counter * 3 + 2] = innerColor;
                }
                C[273] = C[3];
                C[274] = C[4];
                C[275] = innerColor;
            }
        };

    }

    /**
     * Takes both shared meshes out of any parent they have, using Utils.removeEntity.
     */
    private void afterDetached(GLState pGLState) {
        if (innerMesh.hasParent()) {
            Utils.removeEntity(innerMesh);
        }
        if (outerMesh.hasParent()) {
            Utils.removeEntity(outerMesh);
        }
    }
}
