/*
 * Overlays a curtain and the master sprite on a transparent scene. The curtain fades in first, and
 * only then is the master placed and, optionally, animated down to y = 50, with the reader
 * disabled during these animations. moveMaster blocks on this scene's monitor until that placement
 * sets initialized, then slides the master sideways. removeMasterLayer fades the curtain and
 * master out together and, after both finish, frees the sprites, re-enables the reader, detaches
 * the scene and runs the caller's callback. The initialized and waiting flags are read and written
 * under the scene's monitor.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.objects.NZMaster;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;

public class MasterLayerScene extends NZScene {

	private static String[] spriteSheets = { "common2", "lighting2" };

	Sprite curtain = null;
	NZMaster master = null;
	Sprite lighting = null;
	boolean canFinish = false;
	NZReader reader = null;

	/**
	 * initialized becomes true once the master sits at y = 50; waiting is true while a thread is
	 * parked in moveMaster's wait loop.
	 */
	private boolean initialized = false;
	private boolean waiting = false;
	
	/**
	 * Stored only for callers through the accessors below; nothing in this class reads it.
	 */
	boolean movedForEvent12 = false;
	
	public static class MasterMadeIndicator {
		public MasterMadeIndicator() {
		}
		public void onMasterMade() {}
	}

	public MasterLayerScene(NZReader reader) {
		super(spriteSheets);
		this.setColor(Color.TRANSPARENT);

		this.reader = reader;
	}

	public void initialize(boolean goRight, boolean fromFirst) {
		setCurtainAndMaster(goRight, fromFirst);
		setLighting();
	}

	/**
	 * Receives goRight as goNext and fromFirst as withAnimation.
	 */
	private synchronized void setCurtainAndMaster(final boolean goNext, final boolean withAnimation) {
		curtain = Utils.makeSprite(0, 0, "doncho.png");
		curtain.setAlpha(0.f);
		attachChild(curtain);

		curtain.registerEntityModifier(new FadeInModifier(0.6f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						reader.setEnable(false);						
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						synchronized (MasterLayerScene.this) {
							// moveMaster may already have created the master before this 0.6 s
							// fade ends; checking under the monitor keeps a second master from
							// being made.
							if(master == null) {
								setMaster(goNext, withAnimation);
							}
						}
					}
				}));
	}

	private synchronized void setMaster(final boolean goRight, final boolean withAnimation) {
		master = new NZMaster(0, 0, NZMaster.MasterType.MASK3);
		// Starts centred at y = 10; both branches below end it at y = 50.
		master.setPosition(getWidth() / 2 - master.getWidth() / 2, 10);
		master.setScaleCenter(master.getWidth() / 2, master.getHeight() / 2);
		attachChild(master);

		Utils.debugLog("kan master initialized animation : " + withAnimation);
		if(withAnimation) {
			// Animated path: over 0.3 s the master scales from 1.2 to 1.0 while moving from y 10
			// to 50. When both finish, the reader is re-enabled and, if goRight, the master waits
			// 0.3 s and then shifts 100 px right over 0.3 s.
			master.registerEntityModifier(new ParallelEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
	
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
	
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							if(goRight) {
								master.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.3f), new MoveXModifier(0.3f, master.getX(), master.getX()+100)));
							}
							reader.setEnable(true);
						}
	
					}, new ScaleModifier(0.3f, 1.2f, 1.0f), new MoveYModifier(0.3f, master.getY(), 50, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {};
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// Takes the monitor so that setting initialized and waking the waiter
							// cannot interleave with moveMaster's check-then-wait.
							synchronized (MasterLayerScene.this) {
								initialized = true;
								Utils.debugLog("kan master made !!");
								if(waiting) {
									// wake the thread waiting in moveMaster on this scene's monitor
									MasterLayerScene.this.notifyAll();
								}
							}
						};						
					})));
		} else {
			// Runs inside the synchronized setMaster, so the monitor is already held for
			// notifyAll.
			master.setPosition(master.getX(), 50);
			reader.setEnable(true);
			initialized = true;
			if(waiting) {
				notifyAll();
			}
		}
	}

	private void setLighting() {
		lighting = Utils.makeSprite(0, 0, "home_light.png");
		attachChild(lighting);
	}

	public void setMask(NZMaster.MasterType type) {
		master.setMask(type);
	}

	public void setEvent12Moved(boolean moved) {
		movedForEvent12 = moved;
	}
	
	public boolean isMovedForEvent12() {
		return movedForEvent12;
	}
	
	/**
	 * If the curtain fade has not yet produced a master, one is placed without animation. wait()
	 * releases the monitor so the animation listener can enter it and set initialized.
	 */
	public synchronized void moveMaster(float endX) {
		if(master == null) {
			setMaster(false, false);
		}
				
		// Checks initialized again after every wake-up; an interrupt is only printed and the loop
		// waits again.
		while(!initialized) {
			try {
				waiting = true;
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		waiting = false;
		// endX is added to the current x rather than used as a target: a master at x 200 with endX
		// 100 ends at 300. The reader stays disabled for the 0.6 s move.
		master.registerEntityModifier(new MoveXModifier(0.6f, master.getX(), master.getX()+endX, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				reader.setEnable(false);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				reader.setEnable(true);
			}
		}));
	}
	
	/**
	 * Requires initialize to have run so that curtain and master exist. Both animations last 1.6
	 * s: the curtain rises by its own height and the master drops to y 980 with a back ease. The
	 * first to finish only sets canFinish, and the second runs clearMemory.
	 */
	public void removeMasterLayer(final Runnable releaseMySelf) {
		curtain.registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						reader.setEnable(false);
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (canFinish) {
							MasterLayerScene.this.clearMemory(releaseMySelf);
						} else {
							canFinish = true;
						}
					}

				}, new FadeOutModifier(1.6f), new MoveYModifier(1.6f, curtain
						.getY(), -curtain.getHeight())));

		master.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (canFinish) {
							MasterLayerScene.this.clearMemory(releaseMySelf);
						} else {
							canFinish = true;
						}
					}

				}, new FadeOutModifier(1.6f), new MoveYModifier(1.6f, master
						.getY(), 980, EaseBackInOut.getInstance())));
	}

	/**
	 * Re-enables the reader and detaches this scene before running releaseMySelf, so the callback
	 * sees the layer already gone.
	 */
	private void clearMemory(Runnable releaseMySelf) {
		Utils.removeEntity(curtain);
		Utils.removeEntity(master);
		Utils.removeEntity(lighting);

		curtain = null;
		master = null;
		lighting = null;
		
		reader.setEnable(true);
		Utils.removeEntity(this);
		releaseMySelf.run();
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return spriteSheets;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}
	public boolean isInitialized() {
		return initialized;
	}
	public void setInitialized() {
		this.initialized = true;
	}
}
