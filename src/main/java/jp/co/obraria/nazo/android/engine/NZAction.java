/*
 * Turns one XML action element into timed AndEngine entity modifiers for the entity stored under a
 * key in NZTheaterLayer's static sprite map, and later plays them on that entity. The constructor
 * runs parseAction, which picks a type-specific builder through actionFromElement and then wraps
 * the builder's animated modifier with a wait, an optional hold and an optional loop. When their
 * child element is present, most builders produce three modifiers: the animated one, a
 * zero-duration "instant" one that jumps straight to the end state, and a reverse instant that
 * jumps back. Builders read the target's "expected" state (position, rotation, scale, color,
 * alpha, flip, z-order, radius) as the start value and overwrite it with the target value, so the
 * actions for one entity must be constructed in the order they will play. The run methods reset a
 * stored modifier and register it on the entity or, for the "screen" key, on the theater layer.
 */
package jp.co.obraria.nazo.android.engine;

import android.util.Log;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.engine.actions.RadiusModifier;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZAnimationBean;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.engine.objects.NZSpriteParticleSystem;
import jp.co.obraria.nazo.android.modifier.NZShakeModifier;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.JumpModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;
import org.andengine.util.modifier.ease.EaseBackInOut;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseBounceIn;
import org.andengine.util.modifier.ease.EaseBounceInOut;
import org.andengine.util.modifier.ease.EaseBounceOut;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicInOut;
import org.andengine.util.modifier.ease.EaseCubicOut;
import org.andengine.util.modifier.ease.EaseElasticIn;
import org.andengine.util.modifier.ease.EaseElasticInOut;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseExponentialIn;
import org.andengine.util.modifier.ease.EaseExponentialInOut;
import org.andengine.util.modifier.ease.EaseExponentialOut;
import org.andengine.util.modifier.ease.EaseSineIn;
import org.andengine.util.modifier.ease.EaseSineInOut;
import org.andengine.util.modifier.ease.EaseSineOut;
import org.andengine.util.modifier.ease.IEaseFunction;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZAction {
	/**
	 * Key used to look up the target entity in NZTheaterLayer's sprite map at parse time and again
	 * each time an action runs; the value "screen" selects the theater layer itself for Shake and
	 * runForwardAction.
	 */
	private String spriteKey = null;
	/**
	 * Set by parseAction to waitTime plus duration of this element, the time this action takes
	 * before any hold or repeat.
	 */
	private float duration = 0.0f;
	/**
	 * Time allotted to the whole batch this action belongs to; parseAction uses it to stretch the
	 * hold so every looping action in the batch shares one cycle length.
	 */
	private float batchDuration = 0.0f;
	/**
	 * Holds the animated, instant and reverse-instant modifiers built at construction; null after
	 * clear().
	 */
	private NZActionBean actionBean = null;

	/* 
	 * batchDuration is the allocated duration for all the actions
	 */
	public NZAction(Element actionElement, String spriteKey, float duration, int batchRepeat, float batchHold) {
		this.spriteKey = spriteKey;
		// Must be assigned before parseAction runs, because parseAction reads batchDuration when
		// computing the hold of a batch-repeated action.
		batchDuration = duration;
		// Parsing happens once, here, and updates the target's expected state as a side effect, so
		// constructing the same action twice advances that state twice.
		actionBean = parseAction(actionElement, batchRepeat, batchHold);
	}
	
	public NZAction(Element actionElement, String spriteKey, float duration) {
		// A batchRepeat of 0 means the element's own repeat attribute alone decides looping, and
		// the batch hold is ignored.
		this(actionElement, spriteKey, duration, 0, 0.0f);
	}
	
	public void clear() {
		// After this call actionBean is null, so getAction and the run methods must not be called
		// on this object again.
		actionBean.clear();
		actionBean = null;
	}
	
	//first step parse actions
		//waitTime, repeat, duration and hold are handled here
		private NZActionBean parseAction(Element actionElement, int batchRepeat, float batchHold) {
			// Both attributes must be present and numeric; Float.parseFloat throws
			// NumberFormatException otherwise and the constructor fails.
			float wait = Float.parseFloat(actionElement.getAttribute("waitTime"));
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			
			// Example: waitTime 0.5 and duration 1.0 give 1.5 seconds before any hold.
			duration = wait + action_duration;
			
			String repeatString = actionElement.getAttribute("repeat");
			int repeat = batchRepeat;
			float hold = batchHold;
			// An element that sets repeat overrides the batch values and must also carry a numeric
			// hold attribute.
			if (!repeatString.isEmpty()) {
				repeat = Integer.parseInt(repeatString);
				hold = Float.parseFloat(actionElement.getAttribute("hold"));
				
			} else {
				if (batchRepeat != 0) {
					// Without its own repeat, a batch-repeated action waits out the rest of the
					// batch plus the batch hold. Example: batchDuration 3.0, batchHold 0.5, wait
					// 0.5, duration 1.0 gives hold 0.5 + (3.0 - 1.5) = 2.0, so one cycle is 0.5 +
					// 1.0 + 2.0 = 3.5, the same as batchDuration + batchHold for every such action
					// in the batch.
					hold = batchHold + (batchDuration - duration);
				}
			}
			
			IEntityModifier sequence = null;
			// Leading delay so the action starts waitTime seconds after the modifier is
			// registered; it is repeated inside each loop cycle.
			DelayModifier waitTime = new DelayModifier(wait);
			NZActionBean theAction = null;
			// Trailing delay used only in looped forms; the single-run form below ends right after
			// the action.
			DelayModifier holdDelay = new DelayModifier(hold);
			
			// The builder also updates the target's expected state, so the wrapping below does not
			// change what later actions read.
			theAction = actionFromElement(actionElement);
			// A negative repeat loops wait, action and hold with no end.
			if (repeat < 0) {
				sequence = new LoopEntityModifier(new SequenceEntityModifier(waitTime, theAction.getAction(), holdDelay));
				theAction.setAction(sequence);
			} else if (repeat > 0) {
				sequence = new LoopEntityModifier(new SequenceEntityModifier(waitTime, theAction.getAction(), holdDelay), repeat);
				theAction.setAction(sequence);
			} else {
				// repeat of 0 plays once with no hold; only the animated modifier is wrapped,
				// while the instant and reverse modifiers stay as the builder made them.
				sequence = new SequenceEntityModifier(waitTime, theAction.getAction());
				theAction.setAction(sequence);
			}
		
			return theAction;
		}
		
	//second step FROM element
		private NZActionBean actionFromElement(Element actionElement) {
			// Dispatches on the case-insensitive type attribute to one builder per supported type.
			NZActionBean theAction = null;
			String actionType = actionElement.getAttribute("type");
			
			if (actionType.equalsIgnoreCase("MoveTo")) {
				theAction = parseActionMoveToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("Visible")) {
				theAction = parseActionVisibleFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("FadeIn")) {
				theAction = parseActionFadeInFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("FadeOut")) {
				theAction = parseActionFadeOutFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("FadeTo")) {
				theAction = parseActionFadeToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("ScaleTo")) {
				theAction = parseActionScaleToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("RotateBy")) {
				theAction = parseActionRotateByFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("RotateTo")) {
				theAction = parseActionRotateToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("ZOrderTo")) {
				theAction = parseActionZOrderToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("FlipX")) {
				theAction = parseActionFlipXFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("FlipY")) {
				theAction = parseActionFlipYFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("JumpTo")) {
				theAction = parseActionJumpToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("TintTo")) {
				theAction = parseActionTintToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("Particle")) {
				theAction = parseActionParticleFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("Enable")) {
				theAction = parseActionEnableFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("Animation")) {
				theAction = parseActionAnimationFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("RadiusTo")) {
				theAction = parseActionRadiusToFromElement(actionElement);
			} else if (actionType.equalsIgnoreCase("Shake")) {
				theAction = parseActionShakeFromElement(actionElement);
			} else {
				// An unknown type is logged and replaced by one-second delays for all three
				// modifiers, so it still takes up time but changes nothing on the entity.
				Utils.debugLog("unknown actionType: " + actionType);
				theAction = new NZActionBean();
				theAction.setAction(new DelayModifier(1.0f));
				theAction.setActionInstant(new DelayModifier(1.0f));
				theAction.setReverseInstant(new DelayModifier(1.0f));
			}
			
			return theAction;
		}
		
		/**
		 * Maps an ease name, compared case-sensitively, to an AndEngine easing singleton; bare
		 * "In", "InOut" and "Out" map to the cubic curves, and any other name returns null.
		 */
		private IEaseFunction getEasingFrom(String string) {
			return string.equals("BackIn") ? EaseBackIn.getInstance() :
				string.equals("BackInOut") ? EaseBackInOut.getInstance() :
					string.equals("BackOut") ? EaseBackOut.getInstance() :
						string.equals("BounceIn") ? EaseBounceIn.getInstance() :
							string.equals("BounceInOut") ? EaseBounceInOut.getInstance() :
								string.equals("BounceOut") ? EaseBounceOut.getInstance() :
									string.equals("ElasticIn") ? EaseElasticIn.getInstance() :
										string.equals("ElasticInOut") ? EaseElasticInOut.getInstance() :
											string.equals("ElasticOut") ? EaseElasticOut.getInstance() :
												string.equals("ExponentialIn") ? EaseExponentialIn.getInstance() :
													string.equals("ExponentialInOut") ? EaseExponentialInOut.getInstance() :
														string.equals("ExponentialOut") ? EaseExponentialOut.getInstance() :
															string.equals("In") ? EaseCubicIn.getInstance() : 
																string.equals("InOut") ? EaseCubicInOut.getInstance() :
																	string.equals("Out") ? EaseCubicOut.getInstance() :
																		string.equals("SineIn") ? EaseSineIn.getInstance() :
																			string.equals("SineInOut") ? EaseSineInOut.getInstance() :
																				string.equals("SineOut") ? EaseSineOut.getInstance() : null;
		}
		
		private String parseEasingFromActionElement(Element actionElement) {
			NodeList easeList = actionElement.getElementsByTagName("ease");
			String ease = "";
			// Only a single ease child is honored; none or more than one gives an empty string,
			// which callers treat as no easing. getElementsByTagName also matches nested
			// descendants.
			if (easeList.getLength() == 1) {
				Element easeElement = (Element) easeList.item(0);
				ease = easeElement.getAttribute("type");
			}
			return ease;
		}
		
		/**
		 * Builds a move from the entity's expected position to a converted target position.
		 */
		private NZActionBean parseActionMoveToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList posList = actionElement.getElementsByTagName("position");
			float xTo = 0;
			float yTo = 0;
			
			// Without exactly one position child, an empty bean is returned and the error is
			// logged below.
			if (posList.getLength() == 1) {
				Element posElement = (Element) posList.item(0);
				xTo = Float.parseFloat(posElement.getAttribute("x"));
				yTo = Float.parseFloat(posElement.getAttribute("y"));
				float xFrom = 0;
				float yFrom = 0;
				// For an entity of any other type, or no entity under the key, the start stays at
				// 0,0 and the target coordinates are used as written.
				Entity entity = NZTheaterLayer.getSpriteMap().get(spriteKey);
				if (entity instanceof NZActionSprite) {
					NZActionSprite nsp = (NZActionSprite) entity;
					// The target is scaled by 2 and shifted by the sprite's trim offset. Example:
					// x 100 with trim offset 3 gives 203.
					xTo = 2.0f * xTo + nsp.getTrimOffsetX() ;
					// y is measured from the other edge: it is subtracted from 480 before
					// doubling. Example: y 100 with trim offset 0 gives 2 × 380 = 760.
					yTo = 2.0f * (480.0f - yTo) +  nsp.getTrimOffsetY() ;
					xFrom = nsp.getExpectedX();
					yFrom = nsp.getExpectedY();
					nsp.setExpectedX(xTo);
					nsp.setExpectedY(yTo);
				}
				else if (entity instanceof NZSpriteParticleSystem) {
					NZSpriteParticleSystem nsp = (NZSpriteParticleSystem) entity;
					xTo = 2.0f * xTo;
					yTo = 2.0f * (480.0f - yTo);
					xFrom = nsp.expectedX;
					yFrom = nsp.expectedY;
					nsp.expectedX = xTo;
					nsp.expectedY = yTo;
				}
				// Easing applies only to the animated modifier; the instant and reverse modifiers
				// jump without it.
				String ease = parseEasingFromActionElement(actionElement);
				if (!ease.isEmpty()) {
					theAction.setAction(new MoveModifier(action_duration, xFrom, xTo, yFrom, yTo, getEasingFrom(ease)));
				} else {
					theAction.setAction(new MoveModifier(action_duration, xFrom, xTo, yFrom, yTo));
				}
				
				// The instant and reverse moves use the same start and end points as the animated
				// move, swapped for the reverse.
				theAction.setActionInstant(new MoveModifier(0f, xFrom, xTo, yFrom, yTo));  
				theAction.setReverseInstant(new MoveModifier(0f, xTo, xFrom, yTo, yFrom));
			} else {
				Log.e("ActionParseError", "Action MoveTo for spriteKey " + spriteKey + " does not have a position element or has more than one");
			}
			
			return theAction;
		}
		
		/**
		 * Adds angle value to the expected rotation; the key must map to an NZActionSprite or the
		 * cast fails.
		 */
		private NZActionBean parseActionRotateByFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList angleList = actionElement.getElementsByTagName("angle");
			Element angleElement = null;
			float angleToRotateBy = 0;
			if (angleList.getLength() == 1) {
				angleElement = (Element) angleList.item(0);
				angleToRotateBy = Float.parseFloat(angleElement.getAttribute("value"));
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				String ease = parseEasingFromActionElement(actionElement);
				if (!ease.isEmpty()) {
					theAction.setAction(new RotationModifier(action_duration, nsp.getExpectedRotation(), (nsp.getExpectedRotation() + angleToRotateBy), getEasingFrom(ease)));
				} else {
					theAction.setAction(new RotationModifier(action_duration, nsp.getExpectedRotation(), (nsp.getExpectedRotation() + angleToRotateBy)));
				}
				// Start and end are both read from the expected rotation before it is updated
				// below, so all three modifiers share one start angle. Example: expected 30 and
				// value 45 rotate from 30 to 75.
				theAction.setActionInstant(new RotationModifier(0f, nsp.getExpectedRotation(), (nsp.getExpectedRotation() + angleToRotateBy))); 
				theAction.setReverseInstant(new RotationModifier(action_duration, nsp.getExpectedRotation() + angleToRotateBy, nsp.getExpectedRotation()));
				// The update comes last so the modifiers above still use the old angle as their
				// start.
				nsp.setExpectedRotation(nsp.getExpectedRotation() + angleToRotateBy);
			}
			return theAction;
		}
		
		/**
		 * Rotates from the expected rotation to an absolute angle, independent of how many turns
		 * came before.
		 */
		private NZActionBean parseActionRotateToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList angleList = actionElement.getElementsByTagName("angle");
			Element angleElement = null;
			float angleToRotateTo = 0;
			if (angleList.getLength() == 1) {
				angleElement = (Element) angleList.item(0);
				angleToRotateTo = Float.parseFloat(angleElement.getAttribute("value"));
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				String ease = parseEasingFromActionElement(actionElement);
				if (!ease.isEmpty()) {
					theAction.setAction(new RotationModifier(action_duration, nsp.getExpectedRotation(), angleToRotateTo, getEasingFrom(ease)));
				} else {
					theAction.setAction(new RotationModifier(action_duration, nsp.getExpectedRotation(), angleToRotateTo));
				}
				
				theAction.setActionInstant(new RotationModifier(0f, nsp.getExpectedRotation(), angleToRotateTo)); 
				theAction.setReverseInstant(new RotationModifier(action_duration, angleToRotateTo, nsp.getExpectedRotation()));
				// Stores the absolute target so the next rotation action on this sprite starts
				// from it.
				nsp.setExpectedRotation(angleToRotateTo);
			}
			return theAction;
		}
		
		/**
		 * Builds a shake; the instant and reverse forms are zero delays, so jumping over a shake
		 * leaves the entity where it was.
		 */
		private NZActionBean parseActionShakeFromElement(Element actionElement) {		
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList shakeList = actionElement.getElementsByTagName("shake");
			Element shakeElement = null;
			
			if(shakeList.getLength() == 1) {
				shakeElement = (Element) shakeList.item(0);
				final float ampX = Float.parseFloat(shakeElement.getAttribute("ampX"));
				final float ampY = Float.parseFloat(shakeElement.getAttribute("ampY"));
				int shakes = Integer.parseInt(shakeElement.getAttribute("shakes"));
				
				// The "screen" key shakes the theater layer instead of a sprite from the map.
				if(spriteKey.equalsIgnoreCase("screen")) {
					final NZTheaterLayer theaterLayer = NZTheaterLayer.getInstance();
					// Position captured at parse time, not when the shake runs; the finish
					// listener puts the layer back there.
					final float originalX = theaterLayer.getX();
					final float originalY = theaterLayer.getY();
					
					IEntityModifierListener shakeListener = new IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							// Restores the layer so the shake leaves no leftover offset, whatever
							// position the last step reached.
							theaterLayer.setPosition(originalX, originalY);
						}
					};
					
					// The shake is centered on the current layer position, with ampX and ampY as
					// amplitudes and shakes as the count passed to NZShakeModifier.
					theAction.setAction(new NZShakeModifier(action_duration, shakes, theaterLayer.getX(), ampX, theaterLayer.getY(), ampY, shakeListener));
					theAction.setActionInstant(new DelayModifier(0));
					theAction.setReverseInstant(new DelayModifier(0)); 
					
				} else {
					// For a sprite, the center and the restore point are the expected position, so
					// a shake built after a MoveTo centers on the move's target.
					final NZActionSprite actionSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
					final float originalX = actionSprite.getExpectedX();
					final float originalY = actionSprite.getExpectedY();
					
					IEntityModifierListener shakeListener = new IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							actionSprite.setPosition(originalX, originalY);
						}
					};
					
					// Expected state is not changed, because the sprite ends where it started.
					theAction.setAction(new NZShakeModifier(action_duration, shakes, actionSprite.getExpectedX(), ampX, actionSprite.getExpectedY(), ampY, shakeListener));
					theAction.setActionInstant(new DelayModifier(0));
					theAction.setReverseInstant(new DelayModifier(0)); 
				}
			}
			return theAction;
		}
		
		/**
		 * Tints from the expected color to a color given as 0 to 255 integer components.
		 */
		private NZActionBean parseActionTintToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList colorList = actionElement.getElementsByTagName("color");
			Element colorElement = null;
			int red = 255;
			int green = 255;
			int blue = 255;
			if (colorList.getLength() == 1) {
				colorElement = (Element) colorList.item(0);
				red = Integer.parseInt(colorElement.getAttribute("red"));
				green = Integer.parseInt(colorElement.getAttribute("green"));
				blue = Integer.parseInt(colorElement.getAttribute("blue"));
				// Each component is scaled to 0..1. Example: red 128 becomes about 0.502 and 255
				// becomes 1.0.
				Color tintColor = new Color((float) red/255.0f, (float) green/255.0f, (float) blue/255.0f);
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				// All three modifiers read the expected color before it is replaced below.
				theAction.setAction(new ColorModifier(action_duration, nsp.getExpectedColor(), tintColor));
				theAction.setActionInstant(new ColorModifier(0f, nsp.getExpectedColor(), tintColor)); 
				theAction.setReverseInstant(new ColorModifier(0f, tintColor, nsp.getExpectedColor())); 
				// Stores the same Color object as the target, so the next TintTo on this sprite
				// starts from it.
				nsp.setExpectedColor(tintColor);
			}
			
			return theAction;
		}
		
		/**
		 * Builds a jump arc to a converted target position; the instant and reverse forms are
		 * plain moves without the arc.
		 */
		private NZActionBean parseActionJumpToFromElement(Element actionElement) {		
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList jumpList = actionElement.getElementsByTagName("jump");
			Element jumpElement = null;
			float x = 0;
			float y = 0;
			float height = 0;
			int jumps = 0;
			
			if(jumpList.getLength() == 1) {
				jumpElement = (Element) jumpList.item(0);
				x = Float.parseFloat(jumpElement.getAttribute("x"));
				y = Float.parseFloat(jumpElement.getAttribute("y"));
				height = Float.parseFloat(jumpElement.getAttribute("height"));
				jumps = Integer.parseInt(jumpElement.getAttribute("count"));
				
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				// Same conversion as MoveTo. Example: x 50, y 200 and trim offsets 0 give 100 and
				// 2 × 280 = 560.
				x = 2.0f * x + nsp.getTrimOffsetX();
				y = 2.0f * (480.0f - y) +  nsp.getTrimOffsetY();
				// Height is doubled like the coordinates, and count sets the number of jumps
				// passed to JumpModifier.
				theAction.setAction(new JumpModifier(action_duration, nsp.getExpectedX(), x, nsp.getExpectedY(), y, 2.0f*height, jumps));
				theAction.setActionInstant(new MoveModifier(0f, nsp.getExpectedX(), x, nsp.getExpectedY(), y));  
				theAction.setReverseInstant(new MoveModifier(0f, x, nsp.getExpectedX(), y, nsp.getExpectedY()));
				// The expected position moves to the landing point so later moves and jumps start
				// from there.
				nsp.setExpectedX(x);
				nsp.setExpectedY(y);
			}
			
			return theAction;
		}
		
		/**
		 * Scales from the expected scale to absolute x and y factors; no doubling is applied to
		 * scale values.
		 */
		private NZActionBean parseActionScaleToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList scaleList = actionElement.getElementsByTagName("scale");
			Element scaleElement = null;
			float scaleX = 0;
			float scaleY = 0;
			if (scaleList.getLength() == 1) {
				scaleElement = (Element) scaleList.item(0);
				scaleX = Float.parseFloat(scaleElement.getAttribute("x"));
				scaleY = Float.parseFloat(scaleElement.getAttribute("y"));
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				String ease = parseEasingFromActionElement(actionElement);
				if (!ease.isEmpty()) {
					theAction.setAction(new ScaleModifier(action_duration, nsp.getExpectedScaleX(), scaleX, nsp.getExpectedScaleY(), scaleY, getEasingFrom(ease)));
				} else {
					theAction.setAction(new ScaleModifier(action_duration, nsp.getExpectedScaleX(), scaleX, nsp.getExpectedScaleY(), scaleY));
				}
				theAction.setActionInstant(new ScaleModifier(0f, nsp.getExpectedScaleX(), scaleX, nsp.getExpectedScaleY(), scaleY));  
				theAction.setReverseInstant(new ScaleModifier(0f, scaleX, nsp.getExpectedScaleX(), scaleY, nsp.getExpectedScaleY()));
				// Stores the target factors so the next ScaleTo on this sprite starts from them.
				nsp.setExpectedScaleX(scaleX);
				nsp.setExpectedScaleY(scaleY);
			}
			
			return theAction;
		}
		
		/**
		 * Builds a zero-length action whose finish listener sets the horizontal flip; the flip
		 * happens when the wait before it ends.
		 */
		private NZActionBean parseActionFlipXFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			final NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
			// The flip direction is fixed at parse time from the expected state, so replaying this
			// action sets the same value rather than toggling again.
			final boolean flipState = nsp.isExpectedFlipX();
			IEntityModifierListener flipXListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
					// The sprite is looked up again when the listener fires, so it acts on
					// whatever entity is under the key at that moment.
					theNZSprite.setFlippedHorizontal(!flipState);
				}
			};
			IEntityModifierListener reverseFlipXListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
					theNZSprite.setFlippedHorizontal(flipState);
				}
			};
		
			// The same listener serves the animated and instant forms, since both only need to
			// reach the flipped state.
			theAction.setAction(new DelayModifier(0, flipXListener));
			theAction.setActionInstant(new DelayModifier(0, flipXListener));
			theAction.setReverseInstant(new DelayModifier(0, reverseFlipXListener));
			// Toggled expected state makes the next FlipX built for this sprite flip back.
			nsp.setExpectedFlipX(!flipState);
			
			return theAction;
		}
		
		/**
		 * Vertical counterpart of the FlipX builder, with the same fixed direction and listener
		 * lookups.
		 */
		private NZActionBean parseActionFlipYFromElement(Element actionElement) {	
			NZActionBean theAction = new NZActionBean();
			final NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
			final boolean flipState = nsp.isExpectedFlipY();
			IEntityModifierListener flipYListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
					theNZSprite.setFlippedVertical(!flipState);
				}
			};
			IEntityModifierListener reverseFlipYListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
					theNZSprite.setFlippedVertical(flipState);
				}
			};
		
			theAction.setAction(new DelayModifier(0, flipYListener));
			theAction.setActionInstant(new DelayModifier(0, flipYListener));
			theAction.setReverseInstant(new DelayModifier(0, reverseFlipYListener));
			nsp.setExpectedFlipY(!flipState);
			
			return theAction;
		}
		
		/**
		 * Builds a zero-length action that changes the sprite's z index when it finishes.
		 */
		private NZActionBean parseActionZOrderToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			NodeList zOrderList = actionElement.getElementsByTagName("zOrder");
			Element zOrderElement = null;
			int zOrder = 0;
			
			if (zOrderList.getLength() == 1) {
				zOrderElement = (Element) zOrderList.item(0);
				zOrder = Integer.parseInt(zOrderElement.getAttribute("value"));
				final NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				// The previous value is captured so the reverse listener can restore it exactly.
				final int previousZOrder = nsp.getExpectedZOrder();
				final int zDepth = zOrder;
				
				IEntityModifierListener zListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setZIndex(zDepth);
						// Re-sorting the parent applies the new z index to the drawing order;
						// setting the index alone leaves the children in their old order.
						theNZSprite.getParent().sortChildren();
					}
				};
				
				IEntityModifierListener reverseZListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setZIndex(previousZOrder);
						theNZSprite.getParent().sortChildren();
					}
				};	

				theAction.setAction(new DelayModifier(0, zListener));
				theAction.setActionInstant(new DelayModifier(0, zListener));
				theAction.setReverseInstant(new DelayModifier(0, reverseZListener));
				// Stores the new depth so a later ZOrderTo on this sprite records it as the value
				// to restore.
				nsp.setExpectedZOrder(zDepth);
			}
			return theAction;
		}
		
		/**
		 * Builds a zero-length action that sets visibility; it works on any Entity in the map, not
		 * only NZActionSprite.
		 */
		private NZActionBean parseActionVisibleFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			NodeList visibleList = actionElement.getElementsByTagName("visible");
			
			if (visibleList.getLength() == 1) {
				Element visibleElement = (Element) visibleList.item(0);
				final boolean isVisible = Boolean.parseBoolean(visibleElement.getAttribute("value"));
				
				IEntityModifierListener visibleListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						Entity theSprite = NZTheaterLayer.getSpriteMap().get(spriteKey);
						theSprite.setVisible(isVisible);
					}
				};
				
				IEntityModifierListener reverseVisibleListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						Entity theSprite = NZTheaterLayer.getSpriteMap().get(spriteKey);
						// The reverse sets the opposite of the given value instead of the state
						// before the action, and no expected visibility is tracked.
						theSprite.setVisible(!isVisible);
					}
				};
		
				theAction.setAction(new DelayModifier(0, visibleListener));
				theAction.setActionInstant(new DelayModifier(0, visibleListener));
				theAction.setReverseInstant(new DelayModifier(0, reverseVisibleListener));
			} 
			return theAction;
		}
		
		/**
		 * Fades from the expected alpha to a target given on a 0 to 255 scale.
		 */
		private NZActionBean parseActionFadeToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList alphaList = actionElement.getElementsByTagName("alpha");
			Element alphaElement = null;
			float value = 1.0f;
			
			if (alphaList.getLength() == 1){
				alphaElement = (Element) alphaList.item(0);
				// Example: value 128 gives about 0.502 and 255 gives 1.0.
				value = Float.parseFloat(alphaElement.getAttribute("value"))/255;
				NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
				
				// With no sprite under the key, the bean stays empty and the expected alpha is
				// left untouched.
				if (nsp != null) {
					theAction.setAction(new AlphaModifier(action_duration, nsp.getExpectedAlpha(), value));
					theAction.setActionInstant(new AlphaModifier(0f, nsp.getExpectedAlpha(), value)); 
					theAction.setReverseInstant(new AlphaModifier(0f, value, nsp.getExpectedAlpha()));
					nsp.setExpectedAlpha(value);
				}
			}
			
			return theAction;
		}
		
		/**
		 * Uses AndEngine's fixed fade from 0 to 1, so the start is not the expected alpha; the
		 * reverse jumps to fully transparent.
		 */
		private NZActionBean parseActionFadeInFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			
			theAction.setAction(new FadeInModifier(action_duration));
			theAction.setActionInstant(new FadeInModifier(0f));  
			theAction.setReverseInstant(new FadeOutModifier(0f));
			NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
			
			if (nsp != null) {
				// Records full opacity so a later FadeTo starts from 1.0.
				nsp.setExpectedAlpha(1.0f);
			}
			
			return theAction;
		}
		
		/**
		 * Mirror of FadeIn: fades from 1 to 0, reverses to opaque and records an expected alpha of
		 * 0.
		 */
		private NZActionBean parseActionFadeOutFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			theAction.setAction(new FadeOutModifier(action_duration));
			theAction.setActionInstant(new FadeOutModifier(0f)); 
			theAction.setReverseInstant(new FadeInModifier(0f));
			NZActionSprite nsp = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
			
			if (nsp != null) {
				nsp.setExpectedAlpha(0.0f);
			}
			
			return theAction;
		}
		
		/**
		 * Builds a zero-length action that sets the sprite's enabled flag; the reverse sets the
		 * opposite value, not the prior one.
		 */
		private NZActionBean parseActionEnableFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			NodeList enableList = actionElement.getElementsByTagName("enable");
			
			if (enableList.getLength() == 1){
				Element enableElement = (Element) enableList.item(0);
				final boolean enable = Boolean.parseBoolean(enableElement.getAttribute("value"));
				IEntityModifierListener enableListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setEnabled(enable);
					}
				};
				
				IEntityModifierListener reverseEnableListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setEnabled(!enable);
					}
				};
				
				theAction.setAction(new DelayModifier(0, enableListener));
				theAction.setActionInstant(new DelayModifier(0, enableListener));
				theAction.setReverseInstant(new DelayModifier(0, reverseEnableListener));
			} 
			
			return theAction;
		}
		
		//<animation delay="0.1" repeat="2">
		//<frame fileName="test_01.png"/>
		private NZActionBean parseActionAnimationFromElement(Element actionElement) {		
			// Builds a frame animation that starts when the delay modifier starts and stops when
			// it finishes.
			NZActionBean theAction = new NZActionBean();
			NodeList animationList = actionElement.getElementsByTagName("animation");
			Element animationElement = null;
			String fileName = "";
			int repeat = 1;
			float delay = 0.1f;
			
			if(animationList.getLength() == 1) {
				animationElement = (Element) animationList.item(0);
				delay = Float.parseFloat(animationElement.getAttribute("delay"));
				repeat = Integer.parseInt(animationElement.getAttribute("repeat"));
				
				ArrayList<ITextureRegion> textures = new ArrayList<ITextureRegion>();
				NodeList frameList = animationElement.getElementsByTagName("frame");
				
				// Frames are loaded in document order through TextureCache, so their order here is
				// the playback order.
				for(int i = 0; i < frameList.getLength(); ++i) {
					fileName = ((Element)frameList.item(i)).getAttribute("fileName");
					textures.add(TextureCache.getTextureRegion(fileName));
				}
				
				final NZAnimationBean animationBean = new NZAnimationBean(textures);
				animationBean.setDelay(delay);
				animationBean.setRepeat(repeat);
				
				// Starting and stopping happen in listeners, so the animation is tied to the
				// lifetime of the delay modifier rather than to NZAnimationBean itself.
				IEntityModifierListener animListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.runAnimationWithAnimationBean(animationBean);
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZActionSprite theNZSprite = (NZActionSprite) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.stopAnimation();
					}
				};
				
				// This local shadows the field, which keeps wait plus duration. Example: delay 0.1
				// with 5 frames gives 0.5 seconds; repeat is not included, so stopAnimation runs
				// after one pass of that length.
				float duration = delay * textures.size();
				
				// The instant and reverse forms are zero delays, so jumping over an animation
				// leaves the sprite's frame alone.
				theAction.setAction(new DelayModifier(duration, animListener));
				theAction.setActionInstant(new DelayModifier(0));
				theAction.setReverseInstant(new DelayModifier(0));
			} 
			
			return theAction;
		}
		
		/**
		 * Builds a zero-length action that switches particle spawning; the key must map to an
		 * NZSpriteParticleSystem when the listener fires.
		 */
		private NZActionBean parseActionParticleFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			NodeList particleList = actionElement.getElementsByTagName("particle");
			
			if (particleList.getLength() == 1){
				Element particleElement = (Element) particleList.item(0);
				// The boolean is read from the particle element's action attribute; anything other
				// than "true", ignoring case, gives false.
				final boolean particle = Boolean.parseBoolean(particleElement.getAttribute("action"));
				
				IEntityModifierListener particleListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZSpriteParticleSystem theNZSprite = (NZSpriteParticleSystem) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setParticlesSpawnEnabled(particle);
					}
				};
				
				IEntityModifierListener reverseEnableListener = new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						NZSpriteParticleSystem theNZSprite = (NZSpriteParticleSystem) NZTheaterLayer.getSpriteMap().get(spriteKey);
						theNZSprite.setParticlesSpawnEnabled(!particle);
					}
				};
				
				theAction.setAction(new DelayModifier(0, particleListener));
				theAction.setActionInstant(new DelayModifier(0, particleListener));
				theAction.setReverseInstant(new DelayModifier(0, reverseEnableListener));
			} 
			
			return theAction;
		}
		
		/**
		 * Changes a spotlight radius from its expected value to a doubled target.
		 */
		public NZActionBean parseActionRadiusToFromElement(Element actionElement) {
			NZActionBean theAction = new NZActionBean();
			float action_duration = Float.parseFloat(actionElement.getAttribute("duration"));
			NodeList radiusList = actionElement.getElementsByTagName("radius");
			Element radiusElement = null;
			float value = 1.0f;
			
			if (radiusList.getLength() == 1) {
				radiusElement = (Element) radiusList.item(0);
				// Example: value 40 becomes a radius of 80.
				value = Float.parseFloat(radiusElement.getAttribute("value")) * 2.0f;
				NZSpotLight nsp = (NZSpotLight) NZTheaterLayer.getSpriteMap().get(spriteKey);
				String ease = parseEasingFromActionElement(actionElement);
				
				if (!ease.isEmpty()) {
					theAction.setAction(new RadiusModifier(action_duration, nsp.getExpectedRadius(), value, getEasingFrom(ease)));
				} else {
					theAction.setAction(new RadiusModifier(action_duration, nsp.getExpectedRadius(), value));
				}
				theAction.setActionInstant(new RadiusModifier(0, nsp.getExpectedRadius(), value));
				theAction.setReverseInstant(new RadiusModifier(0, value, nsp.getExpectedRadius()));
				// Stores the doubled value so the next RadiusTo starts from it.
				nsp.setExpectedRadius(value);
			}
			
			return theAction;
		}
		
		
		
//real action
		public IEntityModifier getAction() {
			// Returns the wrapped modifier built by parseAction, including its wait and any hold
			// or loop.
			return actionBean.getAction();
		}
		
		public void runForwardAction() {
			// Only this method sends "screen" actions to the theater layer; the instant and
			// backward methods look the key up in the sprite map only.
			if(spriteKey.equalsIgnoreCase("screen")) {
				NZTheaterLayer theaterLayer = NZTheaterLayer.getInstance();
				// Reset rewinds the same modifier object so it can run again after a previous run
				// finished.
				actionBean.getAction().reset();
				theaterLayer.registerEntityModifier(actionBean.getAction());
				
			} else {
				Entity theSprite = NZTheaterLayer.getSpriteMap().get(spriteKey);
				
				if (theSprite != null) {
					actionBean.getAction().reset();
					theSprite.registerEntityModifier(actionBean.getAction());
				}
			}
		}
		
		/**
		 * Plays the zero-duration forward modifier, without the wait or loop wrapping, so the
		 * entity jumps to the end state; nothing runs if the key has no entity.
		 */
		public void runForwardInstantAction() {
			Entity theSprite = NZTheaterLayer.getSpriteMap().get(spriteKey);
			
			if (theSprite != null) {
				actionBean.getActionInstant().reset();
				theSprite.registerEntityModifier(actionBean.getActionInstant());
			}
		}
		
		/**
		 * Plays the reverse instant to return the entity to the state it had before this action
		 * was built; nothing runs if the key has no entity.
		 */
		public void runBackwardAction() {
			Entity theSprite = NZTheaterLayer.getSpriteMap().get(spriteKey);
			
			if (theSprite != null) {
				actionBean.getReverseInstant().reset();
				theSprite.registerEntityModifier(actionBean.getReverseInstant());
			}
		}
}
