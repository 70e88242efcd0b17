/*
 * Builds a menu header from a background button, moon tabs, a point board with its point counter,
 * a stacked ticket image, and ticket and glove badges. It fills the counters from the PointManager
 * held by the StatusManager singleton. Taps on the tabs and on two transparent click rectangles
 * are passed to an optional NZStatusBarListener. Z-indices followed by sortChildren decide which
 * children draw above others. The flick methods blink the counters by toggling their visibility
 * through looping delay modifiers.
 */
package jp.co.obraria.nazo.android.objects.menu;

import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class NZStatusBar extends Entity implements ITouchArea {

	/**
	 * getHeight and contains both read this sprite, so it must exist before either is called.
	 */
	ButtonSprite backgroud = null;

	NZMoonTab tabs = null;
	NZPointBoard pointBoard = null;

	Tickets tickets = null;
	Badge ticketBadge = null;
	Badge gloveBadge = null;

	NZPointNumber pointNumber = null;

	ClickableRectangle ticketClickArea = null;
	ClickableRectangle gloveClickArea = null;

	/**
	 * Stays null until setNZStatusBarListener is called; each click handler checks for null, so
	 * taps only update the bar locally until then.
	 */
	NZStatusBarListener listener = null;

	/**
	 * Badge Type
	 *
	 */
	public static enum BadgeType {
		TICKET,
		GLOVE
	};

	/**
	 * Constructor
	 *
	 * @param pX
	 * @param pY
	 */
	public NZStatusBar(final float pX, final float pY) {
		super(pX, pY);
		// The order matters: setListeners needs the tabs and both click rectangles already
		// created, and refresh needs the point number, tickets and badges.
		this.setBackground();
		this.setMoonTab();
		this.setTickets();
		this.setPoinBoard();
		this.setBadges();
		this.setTouchArea();
		this.setListeners();
		this.refresh();
	}

	public NZStatusBar() {
		this(0, 0);
	}

	/**
	 * The bar only reads these counts here and in the constructor, so callers must invoke refresh
	 * after the counts change.
	 */
	public void refresh() {
		final StatusManager SM = StatusManager.getInstance();
		final PointManager PM = SM.getPointManager();
		final int point = PM.getPoint();
		final int glove = PM.getGlove();
		final int ticket = PM.getTicket();

		setPoint(point);
		setTicketNumber(ticket);
		setGloveNumber(glove);
	}

	/**
	 * Only the background's height; children extending past it are not counted.
	 */
	public float getHeight() {
		return this.backgroud.getHeight();
	}

	public void setNZStatusBarListener(final NZStatusBarListener l) {
		listener = l;
	}

	public void setPoint(final int number) {
		pointNumber.setNumber(number);
	}

	/**
	 * A negative count leaves the badge unchanged, because Badge ignores it, while setImageToIndex
	 * turns it into image 0.
	 */
	public void setTicketNumber(final int number) {
		this.ticketBadge.setNumber(number);
		int index = number;
		// The image is capped at the last of the six ticket images; for example, 8 tickets shows
		// image 5 while the badge still reads 8.
		if (number > 5) {
			index = 5;
		}
		tickets.setImageToIndex(index);
	}

	public void setGloveNumber(final int number) {
		this.gloveBadge.setNumber(number);
	}

	public void setTabsStatus(final int act, final boolean sw) {
		tabs.switchTabImage(act, sw);
	}

	/**
	 * Actions
	 */
	public void flickPoints(final int times, final float interval) {
		// The listener fires as each delay cycle starts and toggles the number's visibility, so
		// `times` loops give `times` toggles, one per `interval` seconds.
		final LoopEntityModifier modifier = new LoopEntityModifier(
				new DelayModifier(interval,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
								pointNumber.setVisible(!pointNumber
										.isVisible());
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

						}), times);
		pointNumber.registerEntityModifier(modifier);
	}

	public void flickBadge(final BadgeType type, final int times,
			final float interval) {

		// This works like flickPoints; the type picks the badge both inside the listener and when
		// the modifier is registered.
		final LoopEntityModifier modifier = new LoopEntityModifier(
				new DelayModifier(interval,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
								if (type == BadgeType.TICKET) {
									ticketBadge
											.setVisible(!ticketBadge
													.isVisible());
								}
								if (type == BadgeType.GLOVE) {
									gloveBadge
											.setVisible(!gloveBadge
													.isVisible());
								}
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

						}), times);
		if (type == BadgeType.TICKET) {
			ticketBadge.registerEntityModifier(modifier);
		} else if (type == BadgeType.GLOVE) {
			gloveBadge.registerEntityModifier(modifier);
		}
	}

	/**
	 * Clearing removes every modifier on that badge and leaves it in its last toggled visibility;
	 * for example, stopping after one toggle leaves a visible badge hidden.
	 */
	public void stopFlick(final BadgeType type) {
		if (type == BadgeType.TICKET) {
			ticketBadge.clearEntityModifiers();
		} else if (type == BadgeType.GLOVE) {
			gloveBadge.clearEntityModifiers();
		}
	}

	/**
	 * Listeners
	 */
	private void setListeners() {
		// A glove tap always puts the point board back on top and resets the tabs. A ticket tap
		// only resets the tabs and keeps whatever z-order is current.
		tabs.setTabOnClickListener(new NZMoonTab.TabClickListener() {

			@Override
			public void onClick(final int act) {
				// act 9 brings the tabs in front of the point board
				switchTabZOrder(act == 9);
				// Any act other than 9 lowers the tabs beneath the point board before the listener
				// hears of it.
				if (listener != null) {
					listener.onActClicked(act);
				}
			}
		});
		gloveClickArea
				.setOnClickListener(new ClickableRectangle.OnClickListener() {

					@Override
					public void onClick(
							final ClickableRectangle pClickableRec,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						switchTabZOrder(false);
						tabs.resetTabPosition();
						if (listener != null) {
							// Passes the badge's stored count, which is the last non-negative
							// value set, rather than reading PointManager again.
							listener.onGloveClicked(gloveBadge.getNumber());
						}
					}

				});
		ticketClickArea
				.setOnClickListener(new ClickableRectangle.OnClickListener() {

					@Override
					public void onClick(
							final ClickableRectangle pClickableRec,
							final float pTouchAreaLocalX,
							final float pTouchAreaLocalY) {
						tabs.resetTabPosition();
						if (listener != null) {
							listener.onTicketClicked(ticketBadge.getNumber());
						}
					}
				});
	}

	private void setTouchArea() {
		// The rectangles are transparent hit areas in bar-local coordinates. Z-indices 30 and 31
		// place them above the badges (20) and, after sortChildren, above the other children.
		ticketClickArea = new ClickableRectangle(290, 50, 110, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		ticketClickArea.setColor(Color.TRANSPARENT);
		ticketClickArea.setZIndex(30);
		attachChild(ticketClickArea);

		gloveClickArea = new ClickableRectangle(440, 50, 100, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		gloveClickArea.setColor(Color.TRANSPARENT);
		gloveClickArea.setZIndex(31);
		attachChild(gloveClickArea);

		sortChildren();
	}

	/**
	 * Helpers
	 */
	private void switchTabZOrder(final boolean sw) {
		// Swaps z-indices 9 and 10 between tabs and point board; without sortChildren the new
		// indices would not change the draw order.
		if (sw) {
			tabs.setZIndex(10);
			pointBoard.setZIndex(9);
		} else {
			tabs.setZIndex(9);
			pointBoard.setZIndex(10);
		}
		sortChildren();
	}

	/**
	 * Initializations
	 */

	private void setBadges() {
		// Both badges start at 0 at z-index 20, which is above default-index children such as the
		// tickets and below the point number and click areas.
		this.ticketBadge = new Badge(370, 90);
		ticketBadge.setNumber(0);
		ticketBadge.setZIndex(20);
		this.attachChild(this.ticketBadge);

		this.gloveBadge = new Badge(500, 90);
		gloveBadge.setNumber(0);
		gloveBadge.setZIndex(20);
		this.attachChild(this.gloveBadge);
	}

	private void setTickets() {
		this.tickets = new Tickets(286, 47);
		tickets.setImageToIndex(0);
		this.attachChild(this.tickets);
	}

	private void setPoinBoard() {
		this.pointBoard = new NZPointBoard(70, 18);
		this.attachChild(this.pointBoard);
		// The point number is created here, so it exists by the time refresh runs.
		setPointNumber();
	}

	private void setPointNumber() {
		pointNumber = new NZPointNumber(98, 107, 0, NZPointNumber.NumberType.SMALL);
		pointNumber.setZIndex(30);
		this.attachChild(pointNumber);
	}

	private void setMoonTab() {
		this.tabs = new NZMoonTab(65, 0);
		this.attachChild(this.tabs);
		this.tabs.resetTabPosition();
		this.tabs.setEnable(true);
	}

	private void setBackground() {
		this.backgroud = Utils.makeButtonSprite(0, 0, "menu_head.png");
		this.attachChild(this.backgroud);
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// Hit testing uses only the background's bounds, so children drawn outside it are not part
		// of this touch area.
		return backgroud.contains(pX, pY);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Reports every touch inside the background as handled, without acting on it itself.
		return true;
	}

	/**
	 * Shows a badge sprite with a number on top; number_i keeps the shown value so getNumber need
	 * not read the display.
	 */
	private static class Badge extends Entity {

		NZPointNumber number = null;
		int number_i = 0;

		public Badge(final float pX, final float pY) {
			super(pX, pY);
			this.setBackground();
			this.iniNumber();
		}

		private void iniNumber() {
			// The x offset is four SMALL digit distances to the left of 17, even though the digits
			// use SMALL_BADGE.
			this.number = new NZPointNumber(
					-NZPointNumber.NumberType.SMALL.getDistance() * 4
							+ 17, 11, 0,
					NZPointNumber.NumberType.SMALL_BADGE);
			this.attachChild(this.number);
		}

		public void setNumber(final int n) {
			// Negative values are ignored, so the previous count and display remain.
			if (n >= 0) {
				this.number_i = n;
				this.number.setNumber(n);
			}
		}

		public int getNumber() {
			return this.number_i;
		}

		private void setBackground() {
			final Sprite back = Utils.makeSprite(0, 0, "menu_badge.png");
			this.attachChild(back);
		}

	}

	/**
	 * Six images, indexed 0 to 5 by ticket count, each given its own y offset. Because
	 * addImageSprite resizes the rectangle each time, its final size follows menu_ticket5.
	 */
	private static class Tickets extends NZVariousItem {

		public Tickets(final float pX, final float pY) {
			super(pX, pY, "menu_ticket0.png");
			super.sprites.get(0).setPosition(0, 48);

			super.addImageSprite("menu_ticket1.png");
			Sprite s;
			s = super.sprites.get(1);
			s.setPosition(0, 20);

			super.addImageSprite("menu_ticket2.png");
			s = super.sprites.get(2);
			s.setPosition(0, 20);

			super.addImageSprite("menu_ticket3.png");
			s = super.sprites.get(3);
			s.setPosition(0, 20);

			super.addImageSprite("menu_ticket4.png");
			super.sprites.get(4).setPosition(0, 7);

			super.addImageSprite("menu_ticket5.png");
			s = super.sprites.get(5);
			s.setPosition(0, 0);
		}

	}

	/**
	 * Called from the tab and click-area handlers with the act number or the badge's stored count.
	 */
	public static interface NZStatusBarListener {

		public void onActClicked(final int act);

		public void onGloveClicked(final int number);

		public void onTicketClicked(final int number);
	}

}
