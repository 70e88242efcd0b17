/*
 * Draws a full-screen tinted overlay with a clear circular hole centered on a point, surrounded by
 * bands in the main color that keep sliding outward. initialize builds a fixed 640x960 background
 * rectangle, a black triangle-fan disk for the hole and a set of ring strips. In each frame, draw
 * renders the disk and rings into a mask texture and the rectangle into a background texture, then
 * draws a sprite of the background through MShaderProgram, which reads the mask on texture unit 1
 * to cut and tint the overlay. Both render textures, the result sprite and the reload flag are
 * static, so every instance shares them. reloadTexture makes the next draw tear these GL objects
 * down and rebuild them.
 */
package jp.co.obraria.nazo.android.engine.objects;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.DrawMode;
import org.andengine.entity.primitive.Mesh;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.primitive.vbo.HighPerformanceMeshVertexBufferObject;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.render.RenderTexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.util.color.Color;

/**
 * <h1>NZItemEffect</h1>
 * <p/>
 * <h2>概要</h2>
 * <b>NZItemEffect</b>はアイテム生成時のエフェクトを作成します.
 */
public class NZItemEffect extends NZActionSprite  {
    /**
     * Full-screen 640x960 rectangle whose color and alpha become the overlay tint; the setColor
     * and setAlpha overrides act on it rather than on this sprite.
     */
    Rectangle background;

    Mesh outerMesh;
    Mesh innerMesh;

    /**
     * Last GLState seen by draw, kept so the reload can destroy GL objects with it.
     */
    GLState glState;
    /**
     * Ring strips, one per odd offset chosen in createMesh; each initialize replaces the list.
     */
    ArrayList<Mesh> meshList;

    /**
     * Packed into ring vertices when the rings are created, so a later setMainColor shows only
     * after the next rebuild.
     */
    Color mainColor;

    MShaderProgram  maskShader;
    /**
     * Static, so one reloadTexture call is picked up by whichever instance draws next, and that
     * instance clears it.
     */
    private static boolean reloadFlag = false;
    /**
     * True until draw has set up the render textures and result sprite; initialize sets it again
     * after a reload.
     */
    boolean first = true;
    float radiusRatio = 0.65f;
    /**
     * Radius in pixels of the clear hole; the rings are measured from its edge.
     */
    float spotLightRadius = 125f;
    /**
     * Width of each ring; rings sit on odd multiples of it, so bands and gaps are both this wide.
     */
    float thickness = 30f;
    /**
     * Shared outward shift of every ring, cycling from 0 to just past 2 * thickness. Each ring's
     * update adds 0.25, so with nine rings it moves 2.25 per frame, whatever time has elapsed.
     */
    float spreadCounter = 0;
    /**
     * Upper bound (exclusive) for ring offsets, from getNumberOfRingsNeeded.
     */
    int numberOfRings = 0;
    /**
     * Center of the hole, kept so a reload can rebuild the meshes at the same place.
     */
    ScrollView.Point meshPosition = new ScrollView.Point(0f, 0f);

    /**
     * Points per circle at 4 degrees each: 90 * 4 = 360.
     */
    final int segments = 90;
    private Engine engine;


    float[] mHeightOffsetCurrent;

    /**
     * Shared by all instances and created only while null, so their size comes from the first
     * instance that runs initialize.
     */
    public static RenderTexture backgroundTexture;
    public static RenderTexture maskTexture;
    /**
     * Shows backgroundTexture through maskShader; it is replaced, and the old one disposed,
     * whenever an instance runs its first draw.
     */
    public static Sprite RenderTextureBackgroundSprite;

    // when false, only the inner hole is drawn into the mask (rings are skipped)
    private boolean effectEnabled = true;


    /**
     * pX and pY only center the hole and rings; the entity itself is placed at 0,0.
     */
    public NZItemEffect(float pX, float pY, Color baseColor, Color mainColor) {
        super(0f, 0f, TextureCache.getTextureRegion("blank.png"), Utils.getBaseGameActivity().getVertexBufferObjectManager());
        initialize(pX, pY, baseColor, mainColor);
    }


    /**
     * Also called by reloadRenderTexture to rebuild everything after the static textures were
     * nulled.
     */
    protected void initialize(float pX, float pY, Color baseColor, Color mainColor) {
        this.mainColor = mainColor;
        meshPosition.X = pX;
        meshPosition.Y = pY;
        // A fresh list, so after a reload the disposed rings are dropped instead of drawn.
        meshList = new ArrayList<Mesh>();
        // create rectangle fill the screen. (will use this as top to draw the result mesh)
        engine = Utils.getBaseGameActivity().getEngine();
        background = new Rectangle(0f, 0f, 640f, 960f, Utils.getBaseGameActivity().getVertexBufferObjectManager());
        background.setColor(baseColor);
        background.setAlpha(baseColor.getAlpha());
        // Only the first instance, or the first one after a reload, creates these, sized from the
        // rectangle.
        if(backgroundTexture == null) backgroundTexture = new RenderTexture(engine.getTextureManager(), (int) background.getWidth(), (int) background.getHeight(), PixelFormat.RGBA_8888);
        if(maskTexture == null) maskTexture = new RenderTexture(engine.getTextureManager(), (int) background.getWidth(), (int) background.getHeight(), PixelFormat.RGBA_8888);

        // Must run before createMesh, whose ring loop reads numberOfRings.
        numberOfRings = getNumberOfRingsNeeded(pX, pY);
        // A new shader per initialize; on reload, the old one is deleted before this runs.
        maskShader = new MShaderProgram();
        createMesh(pX, pY);
        first = true;
    }


    /**
     * When false, draw puts only the hole into the mask, so no rings appear; the rings still
     * update and advance spreadCounter.
     */
    public void setEffectEnabled(boolean enabled){
        this.effectEnabled = enabled;
    }

    public boolean getEffectEnabled(){
        return effectEnabled;
    }

    /**
     * <h1>setPosition</h1>
     * <p/>
     * <h2>概要</h2>
     * 指定した（X, Y）にエフェクトを移動させます.
     *
     * @param pX 移動させる座標Ｘ
     * @param pY 移動させる座標Ｙ
     */
    @Override
    public void setPosition(float pX, float pY) {
        setExpectedX(pX);
        setExpectedY(pY);
        // These checks matter when this runs before initialize, for example from a superclass
        // constructor, while field initializers have not yet run.
        if (meshPosition != null) {
            meshPosition.X = pX;
            meshPosition.Y = pY;
        }
        if (outerMesh != null) outerMesh.setPosition(pX, pY);
        if (meshList != null) {
            // Every ring moves to the same point, since ring vertices are relative to the center.
            for (Mesh mesh : meshList) mesh.setPosition(pX, pY);
        }
        if (innerMesh != null) innerMesh.setPosition(pX, pY);
    }

    /**
     * <h1>setAlpha</h1>
     * <p/>
     * <h2>概要</h2>
     * エフェクトの背景の透明度を変更します.
     *
     * @param pAlpha エフェクトの透明度
     */
    @Override
    public void setAlpha(float pAlpha) {
        setExpectedAlpha(pAlpha);
        // Only the overlay's alpha changes; the hole and ring colors are unaffected.
        background.setAlpha(pAlpha);
    }

    @Override
    public void setColor(Color pColor) {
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
        // The expected color keeps only RGB, with alpha recorded separately, while the rectangle
        // receives all four values.
        setExpectedColor(new Color(pRed, pGreen, pBlue));
        setExpectedAlpha(pAlpha);
        background.setColor(pRed, pGreen, pBlue, pAlpha);
    }


    /**
     * <h1>getBackgroundColor</h1>
     * <p/>
     * <h2>概要</h2>
     * エフェクトの背景色を返します.
     */
    public Color getBackgroundColor() {
        return background.getColor();
    }

    /**
     * <h1>setBackgroundColor</h1>
     * <p/>
     * <h2>概要</h2>
     * エフェクトの背景色を変更します.
     *
     * @param backgroundColor 変更する背景色
     */
    public void setBackgroundColor(Color backgroundColor) {
        // Unlike setColor, this leaves the expected color as it was.
        background.setColor(backgroundColor);
    }

    public void setBackgroundColor(float pRed, float pGreen, float pBlue, float pAlpha) {
        // Routes through setColor, so this overload also records the expected color and alpha.
        setColor(pRed, pGreen, pBlue, pAlpha);
    }

    /**
     * <h1>setMainColor</h1>
     * <p/>
     * <h2>概要</h2>
     * エフェクトの主色を変更します.
     *
     * @param mainColor 変更する主色
     */
    public void setMainColor(Color mainColor) {
        // Existing rings keep the color that was packed when they were built.
        this.mainColor = mainColor;
    }

    public void setMainColor(float pRed, float pGreen, float pBlue, float pAlpha) {
        this.mainColor = new Color(pRed, pGreen, pBlue, pAlpha);
    }

    @Override
    protected void preDraw(GLState pGLState, Camera pCamera) {
        super.preDraw(pGLState, pCamera);
    }

    @Override
    public void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Each ring's update also advances the shared spreadCounter, so rings later in the list
        // see a value larger by 0.25 per ring before them in the same frame.
        for (Mesh mesh : meshList) {
            mesh.onUpdate(pSecondsElapsed);
        }
    }

    @Override
    public void onAttached() {
        Utils.debugLog("spot NZItemEffect onAttached");
        super.onAttached();
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void draw(GLState pGLState, Camera pCamera) {
        // Saved for reloadRenderTexture, which runs after this frame's drawing.
        glState = pGLState;
        // Also re-runs when the shared texture is no longer initialized, as after GL objects are
        // lost, so both textures are set up again and the result sprite is recreated.
        if (first || !backgroundTexture.isInitialized()) {
            first = false;
            if (backgroundTexture != null && !backgroundTexture.isInitialized())
                backgroundTexture.init(pGLState);
            if (maskTexture != null && !maskTexture.isInitialized())
                maskTexture.init(pGLState);
            backgroundTexture.load();
            maskTexture.load();
            ITextureRegion renderTextureATextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            if (RenderTextureBackgroundSprite != null && !RenderTextureBackgroundSprite.isDisposed())
                RenderTextureBackgroundSprite.dispose();
            // The static sprite is replaced so that it uses this instance's maskShader; the
            // preDraw override applies that shader on every draw.
            RenderTextureBackgroundSprite = new Sprite(0, 0, renderTextureATextureRegion, engine.getVertexBufferObjectManager()) {
                @Override
                protected void preDraw(GLState pGLState, Camera pCamera) {
                    setShaderProgram(maskShader);
                    super.preDraw(pGLState, pCamera);
                }
            };
        }
        //RenderTexture mask
        this.maskTexture.begin(pGLState, false, true, Color.TRANSPARENT);
        // The mask was cleared to transparent. The black disk gives alpha 1 inside the hole, which
        // the shader turns into zero overlay alpha.
        innerMesh.onDraw(pGLState, pCamera);
        // Rings follow the hole, each writing mainColor, which the shader adds to the tint while
        // using its alpha to thin the overlay.
        if(effectEnabled) {
            for (Mesh mesh : meshList) {
                mesh.onDraw(pGLState, pCamera);
            }
        }
        this.maskTexture.end(pGLState);

        //RenderTexture background
        this.backgroundTexture.begin(pGLState, false, true, Color.TRANSPARENT);
        // The rectangle is rendered off-screen so that the shader can read the tint as a texture.
        background.onDraw(pGLState, pCamera);
        this.backgroundTexture.end(pGLState);


        //draw result
        pGLState.pushProjectionGLMatrix();
        // The mask goes on unit 1 and unit 0 is made active again, so the sprite's own texture
        // binds to unit 0; otherwise it would replace the mask on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        this.maskTexture.bind(pGLState, GLES20.GL_TEXTURE1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Per pixel the shader outputs RGB = mask + background and alpha = background alpha * (1 -
        // mask alpha). In the hole the mask alpha is 1, so the alpha is 0 and the pixel is clear;
        // away from the rings the mask is transparent and the tint passes through unchanged.
        RenderTextureBackgroundSprite.onDraw(pGLState, pCamera);
        pGLState.popProjectionGLMatrix();


        // The reload runs after this frame is drawn, so nothing here uses destroyed objects;
        // updates are ignored while meshes and textures are swapped.
        if (this.reloadFlag) {
            Utils.debugLog("spot reload Rendertexture!!");
            setIgnoreUpdate(true);
            this.reloadRenderTexture(glState);
            this.reloadText();

            setIgnoreUpdate(false);

            // Clearing the static flag keeps other instances from reloading again for the same
            // request.
            this.reloadFlag = false;
        }

    }

    private void reloadText() {
    }

    public Mesh getInnerMesh() {
        return this.innerMesh;
    }

    /**
     * <h1>createMesh</h1>
     * <p/>
     * <h2>概要</h2>
     * 光の穴を生成します.
     * <b>createMesh</b>は内側のホール・光の部分を作成するメソッド. NZItemEffectが呼ばれる座標を中心とし, 輪っかメッシュを作成する
     *
     * @param: pX 中心座標X
     * @param: pY 中心座標Y
     */
    private void createMesh(float pX, float pY) {
        // 中心点＋円周上の90点＋閉じるための1点で円を近似する

        // 頂点座標（the “vertex data” = positions of vertices）
        float[] innerVertices = new float[(3 * segments) + 6];

        // Opaque black: alpha 1 makes the hole fully clear, and RGB 0 adds nothing to the tint.
        float colorValue = (new Color(0f, 0f, 0f, 1f)).getABGRPackedFloat();

        // 頂点を4度刻みにする
        float coef = (float) Math.toRadians(4.0);

        // 中心点を設定
        innerVertices[0] = 0;
        // Center of the fan; positions are relative to the mesh position set from pX and pY.
        innerVertices[1] = 0;
        innerVertices[2] = colorValue;

        // 光の穴メッシュ
        int i = 0;
        // Starts at the top (x from sin, y from cos) and steps 4 degrees, so slot k+1 holds the
        // point at angle 4k.
        for (int counter = 0; counter < segments; counter++) {
            // 1
            float x = (float) (spotLightRadius * Math.sin(counter * coef));
            float y = (float) (spotLightRadius * Math.cos(counter * coef));
            // 2: 頂点の座標（Vector3）
            innerVertices[((counter + 1) * 3) + 0] = x; // 横列
            innerVertices[((counter + 1) * 3) + 1] = y; // 縦列
            innerVertices[((counter + 1) * 3) + 2] = colorValue; // 頂点の色値
            i += 2;
        }

        /*
         最後の点
         円周上の最初の点と同じ座標にして円を閉じる
        */
        innerVertices[(segments * 3) + 3] = innerVertices[3];
        // A copy of the first rim point closes the fan: 1 + 90 + 1 = 92 vertices, matching
        // segments + 2 below and the array length of 3 * 92 = 276.
        innerVertices[(segments * 3) + 4] = innerVertices[4];
        innerVertices[(segments * 3) + 5] = colorValue;

        VertexBufferObjectManager VBOM = Utils.getBaseGameActivity().getVertexBufferObjectManager();


        // Java's % keeps the sign, so -1 % 2 is -1 and the -1 ring passes the check. At the screen
        // center (320,480), numberOfRings is 16, so offsets -1, 1, 3, …, 15 give nine rings.
        for (int z = -2; z < numberOfRings; z++) {
            if (z % 2 == 1 || z % 2 == -1) { // draw only odd rings
                meshList.add(generateRingWith(pX, pY, VBOM, z));
            }
        }
        HighPerformanceMeshVertexBufferObject innerMeshVBO =
                new HighPerformanceMeshVertexBufferObject(VBOM, innerVertices, innerVertices.length,
                        DrawType.DYNAMIC, true, Mesh.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
        innerMesh = new Mesh(pX, pY, segments + 2, DrawMode.TRIANGLE_FAN, innerMeshVBO);
    }

    /**
     * Builds one ring as a triangle strip of alternating inner and outer rim points. The buffer
     * starts as zeros, and drawBySine fills it on each update so the ring follows spreadCounter.
     * offset picks the odd multiple of thickness at which the ring sits.
     */
    private Mesh generateRingWith(float pX, float pY, VertexBufferObjectManager VBOM, final int offset) {
        // 内周・外周それぞれ90点＋閉じるための1点ずつで輪を近似する
        // 頂点座標（the “vertex data” = positions of vertices）
        float[] outerVertices = new float[((segments * 2) + 2) * 3];

        /**
         * 周囲の明るさ
         */
        float colorValue = this.mainColor.getABGRPackedFloat();


        // 頂点を4度刻みにする
        final float coef = (float) Math.toRadians(4.0);

        /*
         * 周囲の光, ドーナツ, バームクーヘン
         */
        HighPerformanceMeshVertexBufferObject outerMeshVBO =
                new HighPerformanceMeshVertexBufferObject(VBOM, outerVertices, outerVertices.length, DrawType.DYNAMIC, true, Mesh.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
        // 90 point pairs plus a closing pair give 182 vertices, or 546 floats.
        Mesh mesh = new Mesh(pX, pY, (segments * 2) + 2, DrawMode.TRIANGLE_STRIP, outerMeshVBO) {
            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                // Resetting just past 2 * thickness looks seamless because rings are 2 * thickness
                // apart: at 60, a ring sits where the next odd ring was at 0.
                if (spreadCounter > thickness * 2) {
                    spreadCounter = 0;
                } else {
                    spreadCounter += 0.25f;
                }
                drawBySine(pSecondsElapsed);
                // Flags the edited buffer so the new positions reach the GPU.
                onUpdateVertices();
            }

            void drawBySine(float pSecondsElapsed) {
                float[] pBuff = outerMeshVBO.getBufferData();
                // Distance of the inner edge beyond the hole. For offset 1 and spreadCounter 10,
                // it is 40, which puts the inner edge at 165 and the outer edge at 195. For offset
                // -1 and spreadCounter 0, it is -30, clamped to 0, and the outer edge is 125 + 30
                // + 0 - 30 = 125, a zero-width ring that widens as the counter rises.
                float ringRadius = spreadCounter + (thickness * offset);
                if (ringRadius < 0) ringRadius = 0;

                int i = 0;
                for (int counter = 0; counter < segments; counter++) {
                    // 1
                    final float s = (float) Math.sin(counter * coef);
                    final float c = (float) Math.cos(counter * coef);

                    // 2: 頂点の座標（Vector3）
                    pBuff[(i * 3) + 0] = (spotLightRadius + ringRadius) * c; // x
                    pBuff[(i * 3) + 1] = (spotLightRadius + ringRadius) * s; // y
                    pBuff[(i * 3) + 2] = colorValue; // 頂点の色値

                    pBuff[((i + 1) * 3) + 0] = (spotLightRadius + thickness + spreadCounter + (thickness * offset)) * c;
                    pBuff[((i + 1) * 3) + 1] = (spotLightRadius + thickness + spreadCounter + (thickness * offset)) * s;
                    pBuff[((i + 1) * 3) + 2] = colorValue;
                    i += 2;

                }


                // The closing pair repeats angle 0 so the strip ends where it began; it sits at i
                // = 180, the last two vertex slots.
                pBuff[(i * 3) + 0] = spotLightRadius + ringRadius; // x
                pBuff[(i * 3) + 1] = 0f; // y
                pBuff[(i * 3) + 2] = colorValue; // 頂点の色値

                pBuff[((i + 1) * 3) + 0] = spotLightRadius + thickness + spreadCounter + (thickness * offset);
                pBuff[((i + 1) * 3) + 1] = 0f;
                pBuff[((i + 1) * 3) + 2] = colorValue;

            }

        };
        return mesh;
    }

    private int getNumberOfRingsNeeded(float pX, float pY) {
        // For example, from (0,0) the farthest corner is about 1153.8 away, so ceil((1153.8 - 125)
        // / 30) = 35.
        int nRings = (int) Math.ceil((getMaxDiagonalOf(pX, pY) - spotLightRadius) / thickness);
        return nRings;
    }

    /**
     * <h1>getMaxDiagonalOf</h1>
     * <p/>
     * <h2>概要</h2>
     * fill the rectange so we estimate the number of rings needed.
     * <b>getMaxDiagonalOf</b>は，指定座標から画面の四隅までの距離の最大値を返すメソッド.
     *
     * @param: float pX, float pY.
     */
    private float getMaxDiagonalOf(float pX, float pY) {
        // Same 640x960 as the background rectangle; the two must change together.
        int width = 640;
        int height = 960;

        float diagonalBL = (float) Math.sqrt(Math.pow(pX, 2) + Math.pow(pY, 2));
        float diagonalTR = (float) Math.sqrt(Math.pow(width - pX, 2) + Math.pow(height - pY, 2));
        float diagonalBR = (float) Math.sqrt(Math.pow(width - pX, 2) + Math.pow(pY, 2));
        float diagonalTL = (float) Math.sqrt(Math.pow(pX, 2) + Math.pow(height - pY, 2));

        // The farthest corner sets the count so that rings reach every corner. From (320,480), all
        // four distances are sqrt(320² + 480²) ≈ 576.9.
        float maxDiagonal = Math.max(Math.max(diagonalBL, diagonalBR), Math.max(diagonalTL, diagonalTR));
        return maxDiagonal;
    }

    /**
     * Only raises the flag; the work happens in the next draw of any instance.
     */
    public static void reloadTexture() {
        reloadFlag = true;
    }

    @Override
    protected void onApplyTransformations(GLState pGLState) {
        super.onApplyTransformations(pGLState);
    }

    @Override
    protected void postDraw(GLState pGLState, Camera pCamera) {
        super.postDraw(pGLState, pCamera);
    }

    /**
     * <h1>disableParentTouchEvent</h1>
     * <p/>
     * <h2>概要</h2>
     * 前の画面のタッチイベントを無効にします.
     * <b>disableParentTouchEvent</b>はエフェクトが入っているスプライトの
     * タッチイベントを取ります.これによって前のシーンのタッチ判定がされなくなります.
     */
    private void disableParentTouchEvent() {

        // Touch handling is switched off only for a ReaderScene grandparent; the log line runs for
        // any grandparent.
        if (this.hasParent() && this.getParent().hasParent()) {
            if (this.getParent().getParent() instanceof ReaderScene) {
                ((ReaderScene) this.getParent().getParent()).setAllEnable(false);
            }
            Utils.debugLog("set touch event disable : parent class : " + this.getParent().getParent().getClass().getName());
        }
    }

    public static class MShaderProgram extends ShaderProgram {
        /**
         * Both textures are sampled at the same coordinates, which lines up because the mask and
         * background textures are the same size and are rendered the same way.
         */
        public static final String FRAGMENTSHADER = "precision lowp float;\n" +
                "uniform lowp sampler2D u_texture_1;\n" +
                "uniform lowp sampler2D u_texture_0;\n" +
                "varying mediump vec2 v_textureCoordinates;\n" +
                "void main() \n" +
                "{ \n" +
                "vec4 maskColor = texture2D(u_texture_1, vec2(v_textureCoordinates.x,v_textureCoordinates.y)); \n" +
                "vec4 backgroundColor = texture2D(u_texture_0, vec2(v_textureCoordinates.x,v_textureCoordinates.y)); \n" +
                "gl_FragColor = vec4(maskColor.x + backgroundColor.x, maskColor.y + backgroundColor.y, maskColor.z + backgroundColor.z, backgroundColor.w * (1.0 - maskColor.w)); \n" +
                "} \n";

        public static final String VERTEXSHADER = "" +
                "uniform mat4 u_modelViewProjectionMatrix;\n" +
                "attribute vec4 a_position;\n" +
                "attribute vec2 a_textureCoordinates;\n" +
                "varying vec2 v_textureCoordinates;\n" +
                "void main() {\n" +
                "\tv_textureCoordinates = a_textureCoordinates;\n" +
                "\tgl_Position = u_modelViewProjectionMatrix * (a_position);\n" +
                "}";

        private MShaderProgram() {
            super(VERTEXSHADER, FRAGMENTSHADER);
        }

        /**
         * Static, so all MShaderProgram instances share these, and each link overwrites them with
         * its own program's locations.
         */
        public static int sUniformModelViewPositionMatrixLocation = -1;
        public static int sUniformTexture0Location = -1;
        public static int sUniformTexture1Location = -1;

        @Override
        protected void link(final GLState pGLState) throws ShaderProgramLinkException {
            // Positions on 0 and texture coordinates on 3 match the attribute indices of the
            // sprite's vertex buffer; GL applies these bindings only at the next link, hence
            // before super.link.
            GLES20.glBindAttribLocation(this.mProgramID, 0, "a_position");
            GLES20.glBindAttribLocation(this.mProgramID, 3, "a_textureCoordinates");

            super.link(pGLState);

            sUniformModelViewPositionMatrixLocation = this.getUniformLocation("u_modelViewProjectionMatrix");
            // sUniformTexture0Location holds u_texture_1 and is given unit 1 in bind, while
            // sUniformTexture1Location holds u_texture_0 and gets unit 0, matching where draw
            // binds the mask and background.
            sUniformTexture0Location = this.getUniformLocation("u_texture_1");
            sUniformTexture1Location = this.getUniformLocation("u_texture_0");
        }

        @Override
        public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
            // Attribute 1 carries per-vertex color in the buffer layout, but this shader has no
            // input for it, so its array is disabled while bound; unbind turns it back on for
            // other shaders.
            GLES20.glDisableVertexAttribArray(1);
            super.bind(pGLState, pVertexBufferObjectAttributes);

            // The sprite's transform reaches the vertex shader through this matrix.
            GLES20.glUniformMatrix4fv(sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
            GLES20.glUniform1i(sUniformTexture0Location, 1);
            GLES20.glUniform1i(sUniformTexture1Location, 0);
        }

        @Override
        public void unbind(final GLState pGLState) throws ShaderProgramException {
            GLES20.glEnableVertexAttribArray(1);
            super.unbind(pGLState);
        }
    }

    /**
     * Destroys both textures and nulls the statics so initialize creates new ones, then frees the
     * sprite, meshes and shader before rebuilding.
     */
    private void reloadRenderTexture(GLState pGLState) {
        this.backgroundTexture.unload();
        this.backgroundTexture.destroy(pGLState);
        this.backgroundTexture = null;

        this.maskTexture.unload();
        this.maskTexture.destroy(pGLState);
        this.RenderTextureBackgroundSprite.dispose();
        this.maskTexture = null;

        for (Mesh mesh : meshList) {
            mesh.dispose();
        }
        innerMesh.dispose();
        maskShader.delete(pGLState);

        // background is still the old rectangle, so its color carries over to the new one;
        // initialize also sets first, so the next draw recreates the result sprite.
        initialize(meshPosition.X, meshPosition.Y, background.getColor(), mainColor);
        // After a reload, the scene underneath stops taking touch input.
        disableParentTouchEvent();
    }

}
