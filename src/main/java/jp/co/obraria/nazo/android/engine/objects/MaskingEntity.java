/*
 * Draws a background sprite with a moving hole cut out of it. Each frame, draw renders an opaque
 * black triangle-strip mesh into maskTexture and the background sprite into backgroundTexture,
 * then draws a sprite showing backgroundTexture through MShaderProgram, which lowers the
 * background's alpha where the mask is opaque. The mesh is built once in the constructor from rim
 * and centre vertices, and its update hook rewrites vertex heights from a travelling sine wave.
 * Both render textures are static, so all instances share them, sized from the first background
 * passed in. Render-texture init and the masking sprite wait for the first draw, where a GLState
 * is at hand.
 */
package jp.co.obraria.nazo.android.engine.objects;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.DrawMode;
import org.andengine.entity.primitive.Mesh;
import org.andengine.entity.primitive.vbo.HighPerformanceMeshVertexBufferObject;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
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

public class MaskingEntity extends Entity {

	/**
	 * Masking shader: the vertex stage only transforms positions and forwards texture coordinates,
	 * and the fragment stage keeps the background colour while scaling its alpha by one minus the
	 * mask's alpha.
	 */
	public static class MShaderProgram extends ShaderProgram {
		public static final String VERTEXSHADER = "" //
				+ "uniform mat4 " + ShaderProgramConstants.UNIFORM_MODELVIEWPROJECTIONMATRIX + ";\n" //
				+ "attribute vec4 " + ShaderProgramConstants.ATTRIBUTE_POSITION + ";\n" //
				+ "attribute vec2 " + ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES + ";\n" //
				+ "varying vec2 v_textureCoordinates;\n" //

				+ "void main() {\n" //
				+ "	v_textureCoordinates = " + ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES + ";\n" //
				+ "	gl_Position = " + ShaderProgramConstants.UNIFORM_MODELVIEWPROJECTIONMATRIX + " * (" + ShaderProgramConstants.ATTRIBUTE_POSITION + ");\n" //
				+ "}";

		/**
		 * Only the mask's alpha is read. Example: mask alpha 1 gives alpha 0 (a hole), mask alpha
		 * 0 leaves the background unchanged, and mask alpha 0.25 over background alpha 0.8 gives
		 * 0.8 * 0.75 = 0.6.
		 */
		public static final String FRAGMENTSHADER = "" //
				+ "precision lowp float;\n" //
				+ "uniform lowp sampler2D u_texture_1;\n" //
				+ "uniform lowp sampler2D u_texture_0;\n" //
				+ "varying mediump vec2 v_textureCoordinates;\n" //
				+ "void main() \n" //
				+ "{ \n" //
				+ "float maskAlpha = texture2D(u_texture_1, vec2(v_textureCoordinates.x,v_textureCoordinates.y)).a; \n" //
				+ "vec4 backgroundColor = texture2D(u_texture_0, vec2(v_textureCoordinates.x,v_textureCoordinates.y)); \n" //
				+ "gl_FragColor = vec4(backgroundColor.x, backgroundColor.y, backgroundColor.z, backgroundColor.w * (1.0 - maskAlpha)); \n" //
				+ "} \n";

		/**
		 * Static and filled by link, so every link of an instance overwrites them for all
		 * instances.
		 */
		public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;
		public static int sUniformTexture0Location = ShaderProgramConstants.LOCATION_INVALID; // u_mask
		public static int sUniformTexture1Location = ShaderProgramConstants.LOCATION_INVALID; // u_background

		private MShaderProgram() {
			super(VERTEXSHADER, FRAGMENTSHADER);
		}

		@Override
		protected void link(final GLState pGLState) throws ShaderProgramLinkException {
			// Attribute indices are bound before super.link because glBindAttribLocation only
			// takes effect at the next link.
			GLES20.glBindAttribLocation(this.mProgramID, 0, ShaderProgramConstants.ATTRIBUTE_POSITION);
			GLES20.glBindAttribLocation(this.mProgramID, 3, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES);

			super.link(pGLState);

			MShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(ShaderProgramConstants.UNIFORM_MODELVIEWPROJECTIONMATRIX);
			// The field named Texture0 takes the u_texture_1 (mask) sampler and Texture1 takes
			// u_texture_0 (background); bind assigns texture units to match.
			MShaderProgram.sUniformTexture0Location = this.getUniformLocation("u_texture_1");
			MShaderProgram.sUniformTexture1Location = this.getUniformLocation("u_texture_0");
		}

		@Override
		public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
			// Neither shader has an attribute at index 1, so its array is switched off while this
			// program is bound; unbind switches it back on for later draws.
			GLES20.glDisableVertexAttribArray(1);
			super.bind(pGLState, pVertexBufferObjectAttributes);

			GLES20.glUniformMatrix4fv(MShaderProgram.sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
			// Mask sampler reads unit 1 and background sampler reads unit 0, matching draw, which
			// binds maskTexture to GL_TEXTURE1 and leaves GL_TEXTURE0 for the sprite's own
			// texture.
			GLES20.glUniform1i(MShaderProgram.sUniformTexture0Location, 1);
			GLES20.glUniform1i(MShaderProgram.sUniformTexture1Location, 0);
		}

		@Override
		public void unbind(final GLState pGLState) throws ShaderProgramException {
			GLES20.glEnableVertexAttribArray(1);
			super.unbind(pGLState);
		}
	}
	
	/**
	 * Single-texture shader that blends each pixel with samples taken along the line toward
	 * u_radialblur_center, more strongly the farther the pixel is from that centre.
	 */
	public static class RadialBlurShaderProgram extends ShaderProgram {
		public static final String VERTEXSHADER = "" //
				+ "uniform mat4 u_modelViewProjectionMatrix;\n" //
				+ "" //
				+ "attribute vec4 a_position;\n" //
				+ "attribute vec2 a_textureCoordinates;\n" //
				+ "" //
				+ "varying vec2 v_textureCoordinates;\n" //
				+ "varying vec2 uv;" //
				+ "void main() {\n"//
				+ "	v_textureCoordinates = a_textureCoordinates;\n"//
				+ "	gl_Position = u_modelViewProjectionMatrix * a_position;\n"//
				+ "}";

		/**
		 * The 11 samples (the pixel plus offsets of ±0.01, 0.02, 0.03, 0.05 and 0.08 along the
		 * unit direction) each weigh 1/11, so sum is their average. The blend factor is
		 * clamp(sqrt(distance) * 1.25, 0, 1): distance 0.16 gives 0.4 * 1.25 = 0.5, and any
		 * distance of 0.64 or more gives the full average.
		 */
		public static final String FRAGMENTSHADER = "" //
				+ "precision lowp float;\n" //
				+ "uniform sampler2D u_texture_0;\n" // 

				+ "varying mediump vec2 v_textureCoordinates;\n"//
				+ "uniform vec2 u_radialblur_center;\n"
				
				+ "const float sampleShare = (1.0 / 11.0);\n"
				+ "const float sampleDist = 1.0;\n"
				+ "const float sampleStrength = 1.25;\n"

				+ "varying vec2 uv;" //
				+ "void main() {\n"//
				+ "	vec4 color = texture2D(u_texture_0, v_textureCoordinates);\n"
				+ "	vec2 direction = u_radialblur_center - v_textureCoordinates;\n"
				+ "	float distance = sqrt(direction.x * direction.x + direction.y * direction.y);\n"
				+ "	direction = direction / distance;\n"
				+ "	vec4 sum = color * sampleShare;\n"
				+ "	vec2 directionSampleDist = direction * sampleDist;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates - 0.08 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates - 0.05 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates - 0.03 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates - 0.02 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates - 0.01 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates + 0.01 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates + 0.02 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates + 0.03 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates + 0.05 * directionSampleDist) * sampleShare;\n"
				+ "	sum += texture2D(u_texture_0, v_textureCoordinates + 0.08 * directionSampleDist) * sampleShare;\n"
				+ "	float t = sqrt(distance) * sampleStrength;\n"
				+ "	t = clamp(t, 0.0, 1.0);\n"
				+ "	gl_FragColor = mix(color, sum, t);\n"
		        + "}";
		
		private static RadialBlurShaderProgram INSTANCE;
		
		private static final String UNIFORM_RADIALBLUR_CENTER = "u_radialblur_center";
		
		public static int sUniformModelViewPositionMatrixLocation = ShaderProgramConstants.LOCATION_INVALID;
		public static int sUniformTexture0Location = ShaderProgramConstants.LOCATION_INVALID;
		public static int sUniformRadialBlurCenterLocation = ShaderProgramConstants.LOCATION_INVALID;
		
		private RadialBlurShaderProgram() {
			super(VERTEXSHADER, FRAGMENTSHADER);
		}

		/**
		 * Creates the instance on the first call and returns that same object afterwards.
		 */
		public static RadialBlurShaderProgram getInstance() {
			if (RadialBlurShaderProgram.INSTANCE == null) {
				RadialBlurShaderProgram.INSTANCE = new RadialBlurShaderProgram();
			}
			return RadialBlurShaderProgram.INSTANCE;
		}
		
		@Override
		protected void link(final GLState pGLState) throws ShaderProgramLinkException {
			GLES20.glBindAttribLocation(this.mProgramID, 0, ShaderProgramConstants.ATTRIBUTE_POSITION);
			GLES20.glBindAttribLocation(this.mProgramID, 3, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES);
			
			super.link(pGLState);

			RadialBlurShaderProgram.sUniformModelViewPositionMatrixLocation = this.getUniformLocation(ShaderProgramConstants.UNIFORM_MODELVIEWPROJECTIONMATRIX);
			RadialBlurShaderProgram.sUniformTexture0Location = this.getUniformLocation(ShaderProgramConstants.UNIFORM_TEXTURE_0);
			RadialBlurShaderProgram.sUniformRadialBlurCenterLocation = this.getUniformLocation(RadialBlurShaderProgram.UNIFORM_RADIALBLUR_CENTER);
		}
		
		@Override
		public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
			super.bind(pGLState, pVertexBufferObjectAttributes);

			GLES20.glUniformMatrix4fv(RadialBlurShaderProgram.sUniformModelViewPositionMatrixLocation, 1, false, pGLState.getModelViewProjectionGLMatrix(), 0);
			// The matrix is read from the GLState at bind time, so it carries the transforms in
			// effect for the current draw.
			GLES20.glUniform1i(RadialBlurShaderProgram.sUniformTexture0Location, 0);
		}

		@Override
		public void unbind(final GLState pGLState) throws ShaderProgramException {
			super.unbind(pGLState);
		}
	}

	private Engine engine;
	/**
	 * Limits the GL-side setup in draw to the first call.
	 */
	boolean first = true;
	/**
	 * Full-size view of backgroundTexture drawn through maskShader; null until the first draw.
	 */
	public Sprite RenderTextureBackgroundSprite;
	/**
	 * Created only by the first constructor and never resized, so later instances reuse that size.
	 */
	public static RenderTexture backgroundTexture;
	public static RenderTexture maskTexture;
	public Sprite back;
	public Sprite mask;
	
	private float mRadialBlurCenterX = 0.80f;
	private float mRadialBlurCenterY = 0.80f;
	MShaderProgram maskShader;
	
	public MaskingEntity(float pX, float pY, Sprite pBackground, Sprite pMask, Engine pEngine) {
		super(pX, pY);
		this.engine = pEngine;
		// Both textures take the background's size, truncated to int, so their texture coordinates
		// line up when the shader samples them together.
		if(backgroundTexture == null) {
			backgroundTexture = new RenderTexture(this.engine.getTextureManager(), (int)pBackground.getWidth(), (int)pBackground.getHeight(), PixelFormat.RGBA_8888);
		}
		if(maskTexture == null) {
			maskTexture = new RenderTexture(this.engine.getTextureManager(), (int)pBackground.getWidth(), (int)pBackground.getHeight(), PixelFormat.RGBA_8888);
		}
		this.back = pBackground;
		this.mask = pMask;
		this.maskShader = new MShaderProgram();
		// Sets pMesh and mHeightOffsetCurrent; vertex positions use getX() and getY() as they are
		// at this point.
		createMesh(45);
	}
	
	@Override
	protected void preDraw(GLState pGLState, Camera pCamera) {
    	super.preDraw(pGLState, pCamera);
    }

	@SuppressLint("WrongCall")
	@Override
	protected void draw(GLState pGLState, Camera pCamera) {
		// init is skipped when another instance has already initialized the shared textures.
		if(first) {
			first = false;
			if(backgroundTexture != null && !backgroundTexture.isInitialized()) {
				backgroundTexture.init(pGLState);
			}
			if(maskTexture != null && !maskTexture.isInitialized()) {
				maskTexture.init(pGLState);
			}
			
			ITextureRegion renderTextureATextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			// This sprite installs maskShader before each of its draws.
			RenderTextureBackgroundSprite = new Sprite(0, 0, renderTextureATextureRegion, this.engine.getVertexBufferObjectManager()) {
				@Override
				protected void preDraw(GLState pGLState, Camera pCamera) {
					setShaderProgram(maskShader);
					super.preDraw(pGLState, pCamera);
				}
			};
		}
		
		// The mask texture is cleared to transparent before the mesh is drawn, so only this
		// frame's mesh cuts the hole.
		maskTexture.begin(pGLState, false, true, Color.TRANSPARENT);
		pMesh.onDraw(pGLState, pCamera);
		maskTexture.end(pGLState);
		
		backgroundTexture.begin(pGLState, false, true, Color.TRANSPARENT);
		back.onDraw(pGLState, pCamera);
		backgroundTexture.end(pGLState);
		
		pGLState.pushProjectionGLMatrix();
		// Unit 0 is made active again after binding the mask to unit 1; otherwise the sprite's
		// texture bind would replace the mask on unit 1.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		maskTexture.bind(pGLState, GLES20.GL_TEXTURE1);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		RenderTextureBackgroundSprite.onDraw(pGLState, pCamera);
		pGLState.popProjectionGLMatrix();
	}

	Mesh pMesh;
	
	/**
	 * Y values for the first pTrianglesCount * 3 vertices, rewritten by drawBySine.
	 */
	float[] mHeightOffsetCurrent;
	
	private Mesh createMesh(final int pTrianglesCount) {
		// 180 iterations × 2 vertices (rim and centre) × 3 floats (x, y, packed colour) = 1080
		// floats, whatever pTrianglesCount is.
		final int pVertexCount = 180 * 3 * 2;
		float[] pBufferData = new float[pVertexCount];
		mHeightOffsetCurrent = new float[pTrianglesCount * 3];
		final Color pColor = new Color(0, 0, 0, 1);
		// 三角形で作ったマスクを定義する

		final int gRadiusEdgeCount = 180;
		float gRadius = 175.0f;
		// Each step uses gAngle * i * 2 = i * 4π / 178, so i = 89 already reaches 2π and the rim
		// points wind round the centre about twice.
		final float gAngle = (float) (Math.PI * 2) / (gRadiusEdgeCount - 2);
		final float pPackedColor = pColor.getABGRPackedFloat();

		int gBuffCounter = 0;
		for (int i = 0; i < gRadiusEdgeCount; i++) {
			float s = (float) Math.sin(gAngle * i * 2);
			float c = (float) Math.cos(gAngle * i * 2);

			// Vertices alternate rim and centre, so in the strip each rim–centre–next-rim triple
			// is a wedge of the circle.
			pBufferData[gBuffCounter++] = getX() + c * gRadius;
			pBufferData[gBuffCounter++] = getY() + s * gRadius;
			pBufferData[gBuffCounter++] = pPackedColor;

			// 中心
			pBufferData[gBuffCounter++] = getX();
			pBufferData[gBuffCounter++] = getY();
			pBufferData[gBuffCounter++] = pPackedColor;
		}

		final VertexBufferObjectManager VBOM = Utils.getBaseGameActivity().getVertexBufferObjectManager();
		final HighPerformanceMeshVertexBufferObject pMeshVBO = new HighPerformanceMeshVertexBufferObject(VBOM, pBufferData, pBufferData.length, DrawType.DYNAMIC, true, Mesh.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT);
		
		// Draws gRadiusEdgeCount * 2 = 360 vertices, every vertex written above.
		pMesh = new Mesh(320, 320, gRadiusEdgeCount * 2, DrawMode.TRIANGLE_STRIP, pMeshVBO) {
			
			float progress_x = 0;
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				// New heights are written first, then onUpdateVertices flags the vertex data as
				// changed, and only then is the phase advanced, so each frame uses the phase left
				// by the previous update.
				super.onManagedUpdate(pSecondsElapsed);
				drawBySine(pSecondsElapsed);
				onUpdateVertices();
				// With a period of 135 index units at 45 triangles, the wave repeats every 135 /
				// 20 = 6.75 seconds.
				progress_x += 20 * pSecondsElapsed;
			}

			void drawBySine(float pSecondsElapsed) {
				final float[] pBuff = pMeshVBO.getBufferData();

				// Only the first 135 of 360 vertices get new heights. In each group of three,
				// index 0 (past i = 0) copies index 1 of the previous group, index 1 gets a fresh
				// sine value, and index 2 is never assigned, so it writes the array's initial 0;
				// e.g. i = 3 copies i = 1.
				for (int i = 0; i < pTrianglesCount * 3; i++) {
					if (i % 3 == 0 || i == 0 || (i - 1) % 3 == 0) {
						if (i % 3 == 0 && i > 0) {
							mHeightOffsetCurrent[i] = mHeightOffsetCurrent[i - 2];
						} else {
							mHeightOffsetCurrent[i] = getNormalizedSine(i + progress_x, 110, (pTrianglesCount * 3));
						}
					}
					// At 3 floats per vertex, i * 3 + 1 is vertex i's y; x stays on the circle.
					pBuff[i * 3 + 1] = mHeightOffsetCurrent[i];
				}
			}

			float getNormalizedSine(float x, float halfY, float maxX) {
				// A sine of period maxX raised by halfY, ranging from 0 to 2 * halfY: with 110 and
				// 135, x = 0 gives 110 and x = 33.75 gives 220.
				double factor = 2.0 * Math.PI / maxX;
				return (float) (Math.sin(x * factor) * halfY + halfY);
			}
		};
		return pMesh;
	}
}
