/*
 * Reads a particle configuration XML from the app's assets and builds an NZSpriteParticleSystem
 * from it, set up with AndEngine particle initializers and modifiers. The constructor parses the
 * asset once into a DOM tree held in a field. parseParticle then reads the attributes of the child
 * tags of the first particleEmitterConfig element through the small parse helpers. From those
 * values it derives spawn rates, a velocity box from the emission angle and its variance, clamped
 * color and alpha ranges, and scales relative to the texture height, and it attaches them all. The
 * finish values of the modifiers are drawn at random once for each parseParticle call.
 */
package jp.co.obraria.nazo.android.engine;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.engine.objects.NZSpriteParticleSystem;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.math.MathUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * パーティクル設定ファイルをパースしてパーティクルを作るためのクラス
 */
public class NZParticleParser {
	/**
	 * DOM tree of the configuration. The constructor assigns it once and afterwards it is only
	 * read, so repeated parseParticle calls all work from the same parsed data.
	 */
	private Document document;

	/**
	 * Parses eagerly, so missing assets and malformed XML show up as exceptions from the
	 * constructor rather than later from parseParticle.
	 */
	public NZParticleParser(AndengineViewBaseActivity baseActivity, String particlePath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// AssetManager.open throws IOException for a path that does not exist; that happens before
		// the try block, so in that case there is no stream to close.
		InputStream in = baseActivity.getResources().getAssets().open(particlePath);
		try {
			document = builder.parse(in);
		} finally {
			// Closing in finally releases the asset stream even when parse throws on malformed
			// XML; the parse exception still propagates to the caller.
			in.close();
		}
	}

	/**
	 * パーティクルをパースしてNZSpriteParticleSystemとして返す。
	 */
	public NZSpriteParticleSystem parseParticle() {
		// Only the first particleEmitterConfig element is used and any later ones are ignored. If
		// there is none, element is null and the first helper call below fails with a
		// NullPointerException.
		NodeList emitterNodeList = document.getElementsByTagName("particleEmitterConfig");
		Element element = (Element)emitterNodeList.item(0);

		// "texture"タグからテクスチャ名を取得
		String textureName = parseStringFromElement(element, "texture", "name");
		Utils.debugLog("texture name: " + textureName);

		// "sourcePosition"タグからパーティクルの発生源の位置を取得
		float sourcePositionX = parseFloatFromElement(element, "sourcePosition", "x");
		float sourcePositionY = parseFloatFromElement(element, "sourcePosition", "y");
		Utils.debugLog("sourcePosition x: " + sourcePositionX + " y: " + sourcePositionY);

		// "sourcePositionVariance"タグからソースの位置の揺らぎの大きさを取得
		float sourcePositionVarianceX = parseFloatFromElement(element, "sourcePositionVariance", "x") * 2;
		// The file gives the variance as a half-width around the source; doubling it gives the
		// full side length passed to the rectangle emitter, e.g. an x variance of 10 becomes a
		// width of 20.
		float sourcePositionVarianceY = parseFloatFromElement(element, "sourcePositionVariance", "y") * 2;
		Utils.debugLog("sourcePositionVariance x: " + sourcePositionVarianceX + " y: " + sourcePositionVarianceY);

		// "speed"タグからパーティクルの速さを取得
		float speed = parseFloatFromElement(element, "speed", "value");
		Utils.debugLog("speed: " + speed);
		// "speedVariance"タグから速さの揺らぎの大きさを取得
		float speedVariance =parseFloatFromElement(element, "speedVariance", "value");
		Utils.debugLog("speedVariance: " + speedVariance);

		// "particleLifeSpan"とParticleLifeSpanVarianceタグで生存期間を決定する。
		// パース。
		float lifeSpan = parseFloatFromElement(element, "particleLifeSpan", "value");
		Utils.debugLog("particleLifeSpan: " + lifeSpan);
		float lifeSpanVariance = parseFloatFromElement(element, "particleLifespanVariance", "value");
		Utils.debugLog("particleLifeSpanVariance: " + lifeSpanVariance);

		// "angle"タグからパーティクルの放射角度(?)を取得
		float angle = parseFloatFromElement(element, "angle", "value") * -1;
		// The angle was sign-flipped on the line above, so a file angle of 30 is handled as -30;
		// all later comparisons against 0, 90, 180, 270 and 360 see the flipped value.
		Utils.debugLog("angle: " + angle);
		float angleVariance = parseFloatFromElement(element, "angleVariance", "value");
		Utils.debugLog("angleVariance: " + angleVariance);

		// "gravity"タグから重力ベクトルを取得
		float gravityX= parseFloatFromElement(element, "gravity", "x");
		// Same sign flip as the angle: a file gravity y of 50 becomes an acceleration of -50.
		float gravityY = parseFloatFromElement(element, "gravity", "y") * -1;
		Utils.debugLog("gravity x: " + gravityX + " y: " + gravityY);

		// "radialAcceleration"タグから径方向の加速度を取得
		float radialAcceleration = parseFloatFromElement(element, "radialAcceleration", "value");
		Utils.debugLog("radialAcceleration: " + radialAcceleration);

		// "tangentialAcceleration"タグから接線方向の加速度を取得
		float tangentialAcceleration = parseFloatFromElement(element, "tangentialAcceleration", "value");
		Utils.debugLog("tangentialAcceleration: " + tangentialAcceleration);

		// "radialAccelVariance"タグから径方向の加速度の揺らぎの大きさを取得
		float radialAccelVariance = parseFloatFromElement(element, "radialAccelVariance", "value");
		Utils.debugLog("radialAccelVariance: " + radialAccelVariance);

		// "tangentialAccelVariance"タグから接線方向の加速度の揺らぎの大きさを取得
		float tangentialAccelVariance = parseFloatFromElement(element, "tangentialAccelVariance", "value");
		Utils.debugLog("tangentialAccelVariance: " + tangentialAccelVariance);


		// "startColor"タグからパーティクル発生時の色を取得
		float startColorR = parseFloatFromElement(element, "startColor", "red");
		float startColorG = parseFloatFromElement(element, "startColor", "green");
		float startColorB = parseFloatFromElement(element, "startColor", "blue");
		float startColorA = parseFloatFromElement(element, "startColor", "alpha");
		Utils.debugLog("startColor r: " + startColorR + " g: " + startColorG + " b: " + startColorB + " a: " + startColorA);

		// "startColorVariance"タグから
		// パーティクル発生時の色の揺らぎの大きさを取得
		float startColorVarianceR = parseFloatFromElement(element, "startColorVariance", "red");
		float startColorVarianceG = parseFloatFromElement(element, "startColorVariance", "green");
		float startColorVarianceB = parseFloatFromElement(element, "startColorVariance", "blue");
		float startColorVarianceA = parseFloatFromElement(element, "startColorVariance", "alpha");
		Utils.debugLog("startColorVariance r: " + startColorVarianceR + " g: " + startColorVarianceG + " b: " + startColorVarianceB + " a: " + startColorVarianceA);

		// "finishColor"タグからパーティクル消滅期の色を取得
		float finishColorR = parseFloatFromElement(element, "finishColor", "red");
		float finishColorG = parseFloatFromElement(element, "finishColor", "green");
		float finishColorB = parseFloatFromElement(element, "finishColor", "blue");
		float finishColorA = parseFloatFromElement(element, "finishColor", "alpha");
		Utils.debugLog("finishColor r: " + finishColorR + " g: " + finishColorG + " b: " + finishColorB + " a: " + finishColorA);

		// "finishColorVariance"タグからパーティクル消滅期の色の揺らぎの大きさを取得
		float finishColorVarianceR = parseFloatFromElement(element, "finishColorVariance", "red");
		float finishColorVarianceG = parseFloatFromElement(element, "finishColorVariance", "green");
		float finishColorVarianceB = parseFloatFromElement(element, "finishColorVariance", "blue");
		float finishColorVarianceA = parseFloatFromElement(element, "finishColorVariance", "alpha");
		Utils.debugLog("finishColorVariance r: " + finishColorVarianceR + " g: " + finishColorVarianceG + " b: " + finishColorVarianceB + " a: " + finishColorVarianceA);

		// "maxParticles"タグから最大発生パーティクルを算出
		int maxParticle = Math.round(parseFloatFromElement(element, "maxParticles", "value"));
		Utils.debugLog("maxParticles: " + maxParticle);

		// "startParticleSize"タグからパーティクル発生時の大きさを取得
		float startParticleSize = parseFloatFromElement(element, "startParticleSize", "value");
		Utils.debugLog("startParticleSize: " + startParticleSize);


		// "startParticleSizeVariance"タグからパーティクル発生時の大きさのゆらぎ幅を取得
		float startParticleSizeVariance = parseFloatFromElement(element, "startParticleSizeVariance", "value");
		Utils.debugLog("startParticleSizeVariance: " + startParticleSizeVariance);

		// "finishParticleSize"タグからパーティクル消滅期の大きさを取得
		float finishParticleSize = parseFloatFromElement(element, "finishParticleSize", "value");
		Utils.debugLog("finishParticleSize: " + finishParticleSize);

		// "FinishParticleSizeVariance"タグからパーティクル消滅期の大きさのゆらぎ幅を取得
		float finishParticleSizeVariance = parseFloatFromElement(element, "FinishParticleSizeVariance", "value");
		Utils.debugLog("finshParticleSizeVariance: " + finishParticleSizeVariance);

		// "duration"タグからエミッターの持続時間を取得
		float duration = parseFloatFromElement(element, "duration", "value");
		Utils.debugLog("duration: " + duration);

		// "emitterType"タグからエミッターのタイプを取得
		int emitterType = parseIntFromElement(element, "emitterType", "value");
		Utils.debugLog("emitterType: " + emitterType);

		// "maxRadius"タグから最大半径を取得
		float maxRadius = parseFloatFromElement(element, "maxRadius", "value");
		Utils.debugLog("maxRadius: " + maxRadius);

		// "maxRadiusVariance"タグから最大半径の揺らぎを取得
		float maxRadiusVariance = parseFloatFromElement(element, "maxRadiusVariance", "value");
		Utils.debugLog("maxRadiusVariance: " + maxRadiusVariance);

		// "minRadius"タグから最小半径を取得
		float minRadius = parseFloatFromElement(element, "minRadius", "value");
		Utils.debugLog("minRadius: " + minRadius);

		// "rotatePerSecond"タグから秒間回転を取得
		float rotatePerSecond = parseFloatFromElement(element, "rotatePerSecond", "value");
		Utils.debugLog("rotatePerSecond: " + rotatePerSecond);

		// "rotatePerSecondVariance"タグから秒間回転の揺らぎを取得
		float rotatePerSecondVariance = parseFloatFromElement(element, "rotatePerSecondVariance", "value");
		Utils.debugLog("rotatePerSecondeVariance: " + rotatePerSecondVariance);

		// "blendFuncSource"タグからブレンド係数sourceを取得
		int blendFuncSource = parseIntFromElement(element, "blendFuncSource", "value");
		// Blend factors are parsed with Integer.parseInt, so the attribute must be a plain
		// integer; a value like "1.0" throws NumberFormatException. The ints go unchanged to
		// BlendFunctionParticleInitializer.
		Utils.debugLog("blendFuncSource: " + blendFuncSource);

		// "blendFuncDestination"タグからブレンド係数Destinationを取得
		int blendFuncDestination = parseIntFromElement(element, "blendFuncDestination", "value");
		Utils.debugLog("blendFuncDestination: " + blendFuncDestination);

		// "rotationStart"タグからパーティクル生成時の回転角度を取得
		float rotationStart = parseFloatFromElement(element, "rotationStart", "value");
		Utils.debugLog("rotationStart: " + rotationStart);

		// "rotationStartVariance"タグから
		// 生成時点のパーティクルの回転角度の揺らぎを取得
		float rotationStartVariance = parseFloatFromElement(element, "rotationStartVariance", "value");
		Utils.debugLog("rotationStartVariance: " + rotationStartVariance);

		// "rotationEnd"タグからパーティクル消滅時の回転角度を取得
		float rotationEnd = parseFloatFromElement(element, "rotationEnd", "value");
		Utils.debugLog("rotationEnd: " + rotationEnd);

		// "rotationEndVariance"タグから
		// 消滅時点のパーティクルの回転角度の揺らぎを取得
		float rotationEndVariance = parseFloatFromElement(element, "rotationEndVariance", "value");
		Utils.debugLog("rotationEndVariance: " + rotationEndVariance);

		// あとは各値を適正値にして完成〜

		// 一回の発生率
		float rateMin = maxParticle / (lifeSpan + lifeSpanVariance);

		// 一回の発生率(上限)
		// 0.01足す
		float minLifeSpan = getMinValueWithLimit(lifeSpan, lifeSpanVariance);
		// Example: maxParticles 100, lifeSpan 2, variance 0.5 gives rateMin 100/2.5 = 40 and
		// minLifeSpan 1.5, so rateMax = 100/1.5 + 0.01 ≈ 66.68. If the variance is at least the
		// lifespan, minLifeSpan is clamped to 0 and the lifespan itself is used instead: 100/2 +
		// 0.01 = 50.01.
		float rateMax = maxParticle / (minLifeSpan > 0 ? minLifeSpan : lifeSpan) + 0.01f;

		// The cos/sin values of the two edge angles (angle ± angleVariance) and the resulting
		// bounding box, on the unit circle, of every emission direction in that arc. A bound stays
		// 0 unless a branch below assigns it.
		double cosMin = 0;
		double cosMax = 0;
		double sinMin = 0;
		double sinMax = 0;

		double resultXMin = 0.0;
		double resultXMax = 0.0;
		double resultYMin = 0.0;
		double resultYMax = 0.0;


		// A variance of at least 180 makes the arc cover the whole circle, so both components can
		// reach -1 and 1.
		if(angleVariance >= 180){
			// 揺らぎが180以上なら、その角度に発生するパーティクルも確定的に含まれる。
			resultXMin = -1;
			resultXMax = 1;
			resultYMin = -1;
			resultYMax = 1;

		}
		else if(angleVariance >=90){
			// 90-180の場合
			if((angle - angleVariance) == 0 && (angle+angleVariance) == 180){
				// These exact float equality cases give a starting box, which the checks further
				// down in this branch can reassign. For edges 0 and 180, cos is 1 and -1, so the Y
				// check sets Y to [about 0, 1]; sin(0) is exactly 0, so no X check fires and X
				// stays [-1, 1].
				resultXMin = -1;resultXMax = 1;resultYMin = 0;resultYMax = 1;
			}
			else if((angle-angleVariance) == 180 && (angle + angleVariance) == 360){
				resultXMin = -1; resultXMax = 1; resultYMin = -1; resultYMax = 0;
			}
			else if((angle-angleVariance) == 90 && (angle + angleVariance) == 270){
				resultXMin = -1; resultXMax = 0; resultYMin = -1; resultYMax = 1;
			}

			// (最終的)sin/cos算出
			cosMin = Math.cos(Math.toRadians(angle - angleVariance));
			// This branch uses strict comparisons, so an edge whose cos or sin is exactly 0
			// matches none of the checks and leaves the matching bounds at their earlier values.
			cosMax = Math.cos(Math.toRadians(angle + angleVariance));
			sinMin = Math.sin(Math.toRadians(angle - angleVariance));
			sinMax = Math.sin(Math.toRadians(angle + angleVariance));

			/**
			 * cosからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (cosMin > 0 && cosMax > 0) || ((cosMin < 0 && cosMax < 0)) ){
				// The arc here spans at least 180 degrees, so with both edges on the same side of
				// the y-axis it passes both 90 and 270. Example: angle 0, variance 100 gives edges
				// -100 and 100, both cos ≈ -0.17, so Y is [-1, 1].
				resultYMin = -1;
				resultYMax = 1;
			}
			else if(cosMin > 0 && cosMax < 0){
				// 角度を下げた(上に振った)場合は1を含む
				resultYMin = Math.min(sinMin,sinMax);

				// The lower edge is in the right half and the upper edge in the left half, so the
				// arc passes 90 degrees and sin reaches 1.
				resultYMax = 1;
			}
			else if(cosMin < 0 && cosMax > 0){
				// 角度を下げた(下に振った)場合は-1を含む
				resultYMin = -1;

				// The mirror case: the arc passes 270 (that is, -90) degrees, so sin reaches -1.
				resultYMax = Math.max(sinMin, sinMax);
			}

			/**
			 * sinからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (sinMin > 0 && sinMax > 0) || ((sinMin < 0 && sinMax < 0)) ){
				// Both edges are on the same side of the x-axis with a span of at least 180
				// degrees, so the arc passes 0 and 180. Example: angle 90, variance 100 gives
				// edges -10 and 190, both sines negative, so X is [-1, 1].
				resultXMin = -1;
				resultXMax = 1;
			}
			else if(sinMin > 0 && sinMax < 0){
				// -1を含む
				resultXMin = -1;
				// The arc passes 180 degrees, so cos reaches -1 and the upper X bound is the
				// larger edge cosine.
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin < 0 && sinMax > 0){
				// 1を含む
				resultXMin = Math.min(cosMin, cosMax);

				// The arc passes 0 degrees, so cos reaches 1 and the lower X bound is the smaller
				// edge cosine.
				resultXMax = 1;
			}
		}
		else{
			// 90度以下のパターン。この場合、cos/sinの各値の大小のみで判断できるはず。
			// (最終的)sin/cos算出
			cosMin = Math.cos(Math.toRadians(angle - angleVariance));
			// The span here is under 180 degrees. The comparisons are non-strict, so an edge lying
			// exactly on an axis counts as being on either side.
			cosMax = Math.cos(Math.toRadians(angle + angleVariance));
			sinMin = Math.sin(Math.toRadians(angle - angleVariance));
			sinMax = Math.sin(Math.toRadians(angle + angleVariance));

			/**
			 * cosからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (cosMin >= 0 && cosMax >= 0) || ((cosMin <= 0 && cosMax <= 0)) ){
				// どちらも+もしくは-の場合は、角度内に-1と1が含まれることはない(90度範囲であることも手伝い)
				resultYMin = Math.min(sinMin,sinMax);
				// Example: file angle 45 becomes -45; with variance 30 the edges are -75 and -15.
				// Both cosines (0.26, 0.97) are positive, so Y is [sin -75, sin -15] = [-0.97,
				// -0.26].
				resultYMax = Math.max(sinMin,sinMax);
			}
			else if(cosMin > 0 && cosMax < 0){
				// 角度を下げた(上に振った)場合は1を含む
				resultYMin = Math.min(sinMin,sinMax);

				// Example: angle 90, variance 30 gives edges 60 and 120 with cos 0.5 and -0.5; the
				// arc passes 90, so Y is [0.87, 1].
				resultYMax = 1;
			}
			else if(cosMin < 0 && cosMax > 0){
				// 角度を下げた(下に振った)場合は-1を含む
				resultYMin = -1;

				// Example: angle -90, variance 30 gives edges -120 and -60 with cos -0.5 and 0.5;
				// the arc passes -90, so Y is [-1, -0.87].
				resultYMax = Math.max(sinMin, sinMax);
			}

			/**
			 * sinからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (sinMin >= 0 && sinMax >= 0) || ((sinMin <= 0 && sinMax <= 0)) ){
				// どちらも+もしくは-の場合は、角度内に-1と1が含まれることはない(90度範囲であることも手伝い)
				resultXMin = Math.min(cosMin, cosMax);
				// Continuing the -75/-15 example: both sines are negative, so X is [cos -75, cos
				// -15] = [0.26, 0.97].
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin > 0 && sinMax < 0){
				// -1を含む
				resultXMin = -1;
				// Example: angle 180, variance 30 gives edges 150 and 210 with sin 0.5 and -0.5;
				// the arc passes 180, so X is [-1, -0.87].
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin < 0 && sinMax > 0){
				// 1を含む
				resultXMin = Math.min(cosMin, cosMax);

				// Example: angle 0, variance 30 gives sin -0.5 and 0.5; the arc passes 0, so X is
				// [0.87, 1], while Y from the cos check above is [-0.5, 0.5].
				resultXMax = 1;
			}
		}



		// 速度のx成分の最低値(angleから、cos由来)
		float minVelXrad = (float) ((speed+speedVariance) * resultXMin);
		// 速度のx成分の最高値(angleから、cos由来)
		float maxVelXrad = (float) ((speed+speedVariance) * resultXMax);
		// 速度のy成分の最低値(angleから、sin由来)
		float minVelYrad = (float) ((speed+speedVariance) * resultYMin);
		// 速度のy成分の最高値(angleから、sin由来)
		float maxVelYrad =(float) ((speed+speedVariance) * resultYMax);

		/**
		 * pexファイルからエミッターを作り上げる。
		 * とりあえずパーティクルテクスチャ名とソースの位置から作る。
		 */
		ITextureRegion texture = TextureCache.getTextureRegion(textureName);
		Utils.debugLog("regionx: " + texture.getWidth() + " regiony: " + texture.getHeight());
		Utils.debugLog("minRate: " + rateMin + " maxRate: " + rateMax);
		// The bounds above are multiplied by speed + speedVariance to give the velocity box; e.g.
		// speed 100, variance 20 and X [0.87, 1] give an x velocity of 104 to 120.
		Utils.debugLog("minX: " + resultXMin + " maxX: " + resultXMax + " minY: " + resultYMin + " maxY: " + resultYMax);
		// The emitter is centered at 0,0 and its width and height are the doubled position
		// variances computed earlier.
		IParticleEmitter emitter = new RectangleParticleEmitter(0,0,sourcePositionVarianceX, sourcePositionVarianceY);
		// The initializers added next set each particle's starting state. Lifetime is [max(0, life
		// - var), life + var]. Start color and alpha are clamped to [0, 1], e.g. red 0.9 with
		// variance 0.2 gives 0.7 to 1. Scale is size divided by texture height, e.g. size 32,
		// variance 8 and height 64 give 0.375 to 0.625. Start rotation is start ± variance without
		// clamping.
		NZSpriteParticleSystem spriteParticleSystem = new NZSpriteParticleSystem(0, 0, emitter, rateMin, rateMax, maxParticle, texture, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		// 次に、重力を
		spriteParticleSystem.addParticleInitializer(new AccelerationParticleInitializer<>(gravityX, gravityY));

		// 次に、発生時のパーティクル移動速度を
		spriteParticleSystem.addParticleInitializer(new VelocityParticleInitializer<>(minVelXrad, maxVelXrad, minVelYrad, maxVelYrad));


		// 次に、パーティクルの寿命を
		spriteParticleSystem.addParticleInitializer(new ExpireParticleInitializer<>(getMinValueWithLimit(lifeSpan, lifeSpanVariance), lifeSpan + lifeSpanVariance));

		// 次に、発生時のパーティクルの色を
		spriteParticleSystem.addParticleInitializer(new ColorParticleInitializer<>(getMinValueWithLimit(startColorR, startColorVarianceR), getMaxValueWithLimit(startColorR, startColorVarianceR),
				getMinValueWithLimit(startColorG, startColorVarianceG), getMaxValueWithLimit(startColorG, startColorVarianceG),
				getMinValueWithLimit(startColorB, startColorVarianceB), getMaxValueWithLimit(startColorB, startColorVarianceB)));

		// 次に、パーティクル発生時のα値を
		spriteParticleSystem.addParticleInitializer(new AlphaParticleInitializer<>(getMinValueWithLimit(startColorA, startColorVarianceA), getMaxValueWithLimit(startColorA, startColorVarianceA)));

		// 次に、パーティクル発生時の大きさ(スケール)を
		// テクスチャの高さで除算してスケールに変換
		spriteParticleSystem.addParticleInitializer(new ScaleParticleInitializer<>(
				getMinValueWithLimit(startParticleSize,startParticleSizeVariance)/ texture.getHeight(),
				(startParticleSize + startParticleSizeVariance)/texture.getHeight()));

		// 次に、発生時のパーティクルの回転
		spriteParticleSystem.addParticleInitializer(new RotationParticleInitializer<>(rotationStart - rotationStartVariance, rotationStart + rotationStartVariance));

		// 次に、ブレンド色(加算とか)を
		spriteParticleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<>(blendFuncSource, blendFuncDestination));

		// Each of the following modifiers runs from 0 to lifeSpan seconds of a particle's life and
		// starts from the mean start value. Its end value is drawn once here by
		// getRandomValueWithVariance, so every particle of this system shares the same final
		// alpha, scale, rotation and color; another parseParticle call draws new ones. Finish size
		// and its variance are also divided by the texture height.
		Utils.debugLog("scale init: " + getMinValueWithLimit(startParticleSize,startParticleSizeVariance)/ texture.getHeight() + ", " + (startParticleSize + startParticleSizeVariance)/texture.getHeight());

		// 次に、αのModifier(最後のα)
		spriteParticleSystem.addParticleModifier(new AlphaParticleModifier<>(0, lifeSpan, startColorA, getRandomValueWithVariance(finishColorA,finishColorVarianceA)));

		// 次に、スケールのModifier(最後のスケール)
		spriteParticleSystem.addParticleModifier(new ScaleParticleModifier<>(0,lifeSpan,startParticleSize / texture.getHeight(),getRandomValueWithVariance(finishParticleSize / texture.getHeight(), finishParticleSizeVariance / texture.getHeight())));

		// 次に、RotationModifierの追加(最後の回転)
		spriteParticleSystem.addParticleModifier(new RotationParticleModifier<>(0, lifeSpan, rotationStart, getRandomValueWithVariance(rotationEnd, rotationEndVariance)));

		// 次に、色のModifier(最後の色)
		spriteParticleSystem.addParticleModifier(new ColorParticleModifier<>(0,lifeSpan,startColorR, getRandomValueWithVariance(finishColorR, finishColorVarianceR),startColorG,getRandomValueWithVariance(finishColorG, finishColorVarianceG),startColorB, getRandomValueWithVariance(finishColorB, finishColorVarianceB)));


		return spriteParticleSystem;
	}

	/**
	 * 角度と角度の揺れ具合の値から、XとYの最小・最大値を引っ張り出すテスト関数
	 */
	private void testVelocityCalculation(float angle, float angleVariance){
		// Runs the same direction-range branches as parseParticle for one angle and variance and
		// only logs the four bounds. The angle is used as given, without the sign flip that
		// parseParticle applies.
		double cosMin = 0;
		double cosMax = 0;
		double sinMin = 0;
		double sinMax = 0;

		double resultXMin = 0.0;
		double resultXMax = 0.0;
		double resultYMin = 0.0;
		double resultYMax = 0.0;

		if(angleVariance >= 180){
			resultXMin = -1;
			resultXMax = 1;
			resultYMin = -1;
			resultYMax = 1;

		}
		else if(angleVariance >=90){
			// 90-180の場合
			if((angle - angleVariance) == 0f && (angle+angleVariance) == 180f){
				resultXMin = -1;resultXMax = 1;resultYMin = 0;resultYMax = 1;
			}
			else if((angle-angleVariance) == 180 && (angle + angleVariance) == 360){
				resultXMin = -1; resultXMax = 1; resultYMin = -1; resultYMax = 0;
			}
			else if((angle-angleVariance) == 90 && (angle + angleVariance) == 270){
				resultXMin = -1; resultXMax = 0; resultYMin = -1; resultYMax = 1;
			}

			// (最終的)sin/cos算出
			cosMin = Math.cos(Math.toRadians(angle - angleVariance));
			cosMax = Math.cos(Math.toRadians(angle + angleVariance));
			sinMin = Math.sin(Math.toRadians(angle - angleVariance));
			sinMax = Math.sin(Math.toRadians(angle + angleVariance));

			/**
			 * cosからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (cosMin > 0 && cosMax > 0) || ((cosMin < 0 && cosMax < 0)) ){
				resultYMin = -1;
				resultYMax = 1;
			}
			else if(cosMin > 0 && cosMax < 0){
				// 角度を下げた(上に振った)場合は1を含む
				resultYMin = Math.min(sinMin,sinMax);

				resultYMax = 1;
			}
			else if(cosMin < 0 && cosMax > 0){
				// 角度を下げた(下に振った)場合は-1を含む
				resultYMin = -1;

				resultYMax = Math.max(sinMin, sinMax);
			}

			/**
			 * sinからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (sinMin > 0 && sinMax > 0) || ((sinMin < 0 && sinMax < 0)) ){
				resultXMin = -1;
				resultXMax = 1;
			}
			else if(sinMin > 0 && sinMax < 0){
				// -1を含む
				resultXMin = -1;
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin < 0 && sinMax > 0){
				// 1を含む
				resultXMin = Math.min(cosMin, cosMax);

				resultXMax = 1;
			}
		}
		else{
			// 90度以下のパターンを考慮する。この場合、cos/sinの各値の大小のみで判断できるはず。
			// (最終的)sin/cos算出
			cosMin = Math.cos(Math.toRadians(angle - angleVariance));
			cosMax = Math.cos(Math.toRadians(angle + angleVariance));
			sinMin = Math.sin(Math.toRadians(angle - angleVariance));
			sinMax = Math.sin(Math.toRadians(angle + angleVariance));

			/**
			 * cosからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (cosMin >= 0 && cosMax >= 0) || ((cosMin <= 0 && cosMax <= 0)) ){
				// どちらも+もしくは-の場合は、角度内に-1と1が含まれることはない(90度範囲であることも手伝い)
				resultYMin = Math.min(sinMin,sinMax);
				resultYMax = Math.max(sinMin,sinMax);
			}
			else if(cosMin > 0 && cosMax < 0){
				// 角度を下げた(上に振った)場合は1を含む
				resultYMin = Math.min(sinMin,sinMax);

				resultYMax = 1;
			}
			else if(cosMin < 0 && cosMax > 0){
				// 角度を下げた(下に振った)場合は-1を含む
				resultYMin = -1;

				resultYMax = Math.max(sinMin, sinMax);
			}

			/**
			 * sinからの算出値については、両者の位置関係でとりうる値域が変わる可能性があるので、
			 * そこらへんを軽くチェックする。
			 */
			if( (sinMin >= 0 && sinMax >= 0) || ((sinMin <= 0 && sinMax <= 0)) ){
				// どちらも+もしくは-の場合は、角度内に-1と1が含まれることはない(90度範囲であることも手伝い)
				resultXMin = Math.min(cosMin, cosMax);
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin > 0 && sinMax < 0){
				// -1を含む
				resultXMin = -1;
				resultXMax = Math.max(cosMin, cosMax);
			}
			else if(sinMin < 0 && sinMax > 0){
				// 1を含む
				resultXMin = Math.min(cosMin, cosMax);

				resultXMax = 1;
			}
		}

		Utils.debugLog("angleVariance: " + angleVariance + "\nminX: " + resultXMin + " maxX: " + resultXMax + "\nminY: " + resultYMin + " maxY: " + resultYMax);
	}

	/**
	 * mean +/- variance の値をランダムで取る
	 */
	private float getRandomValueWithVariance(float mean, float variance){
		// Uses MathUtils.random over [mean - variance, mean + variance], e.g. 0.5 ± 0.1 gives 0.4
		// to 0.6. There is no clamping here, so a finish color or alpha can fall outside [0, 1].
		float result = getRandomValue(mean-variance, mean+variance);

		return result;
	}

	private float getRandomValue(float min, float max){
		float result = 0f;

		// A zero variance makes min equal max; the exact value is then returned without drawing a
		// random number.
		if(min == max){
			result = max;
		}
		else{
			result = MathUtils.random(min, max);
		}

		return result;
	}

	/**
	 * 1を上限にした最大値を取得
	 */
	private float getMaxValueWithLimit(float mean, float variance){
		// Caps only the top at 1 and sets no lower bound; here it supplies color and alpha upper
		// bounds, e.g. 0.9 + 0.2 gives 1.
		float result = mean + variance;

		if(result > 1){
			result = 1;
		}

		return result;
	}

	/**
	 * 0を下限にした最小値を取得
	 */
	private float getMinValueWithLimit(float mean, float variance){
		// Floors at 0, e.g. 2 - 0.5 = 1.5 but 0.1 - 0.3 gives 0. The rateMax calculation relies on
		// 0 meaning that the variance is at least the lifespan.
		float result = mean - variance;

		if(result < 0){
			result = 0;
		}

		return result;
	}

	/**
	 * 値、許容値から最小値を取得する
	 */
	private float getMinValue(float mean, float variance){
		// The unclamped counterpart of getMinValueWithLimit; it can return negative values.
		float result = mean - variance;

		return result;
	}

	/**
	 * 値、許容値から最大値を取得する
	 */
	private float getMaxValue(float mean, float variance){
		// The unclamped counterpart of getMaxValueWithLimit; it can exceed 1.
		float result = mean + variance;

		return result;
	}

	/**
	 * A missing tag causes a NullPointerException in parseStringFromElement, and a non-numeric
	 * attribute throws NumberFormatException.
	 */
	private float parseFloatFromElement(Element e, String tagName, String attrName) {
		return Float.parseFloat(parseStringFromElement(e, tagName, attrName));
	}

	private int parseIntFromElement(Element e, String tagName, String attrName) {
		return Integer.parseInt(parseStringFromElement(e, tagName, attrName));
	}

	private String parseStringFromElement(Element e, String tagName, String attrName) {
		// getElementsByTagName searches all descendants, not just direct children, in document
		// order. The first match wins, and item(0) is null when no such tag exists.
		Element element = (Element)e.getElementsByTagName(tagName).item(0);
		return element.getAttribute(attrName);
	}
}
