/*
 * Drag-scrolls a single background sprite inside a 640 by 960 rectangle. Content is attached to
 * that sprite, and each touch move shifts it by the finger's step since the last event; an axis
 * step is dropped when it would carry an edge past the screen border. On release,
 * IntertiaController turns the end of the drag into a velocity-based offset, the target is clamped
 * to the edges, and a 0.3 s eased MoveModifier glides the sprite there. Limits are computed as a
 * bit mask by reachScrollLimit, which both the drag and release paths use. A menu-open flag and an
 * enable flag suppress scrolling.
 */
package jp.co.obraria.nazo.android;

import java.util.Date;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCircularOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ScrollView extends Rectangle implements TouchEnable {

	Sprite scrollbackground;
    /**
     * downPoint holds the last processed touch position and difPoint the newest one.
     * moveScrollArea copies the newest into downPoint after each step, so drags are applied
     * incrementally.
     */
    Point downPoint = new Point(0, 0);
    Point difPoint = new Point(0, 0);

    /**
     * Bit flags combined with OR by reachScrollLimit. More than one can be set at once, for
     * example LEFT and RIGHT together when the scaled background is narrower than 640.
     */
    static private int UP_LIMIT = 1;
    static private int LEFT_LIMIT = 2;
    static private int DOWN_LIMIT = 4;
    static private int RIGHT_LIMIT = 8;
    boolean menuOpenedFlag = false;

    Date downTime = null;

    IntertiaController intertialController = new IntertiaController();

    boolean enable = true;

    /**
     * Estimates release speed from a sample taken during the drag and the release point.
     * getCompensation consumes and resets the samples, so each release is measured from fresh
     * ones.
     */
    public static class IntertiaController {

        private static int THRESHOLD = 10; // ms

        private Point pointFrom = null;
        private Point pointTo = null;
        Date timeFrom = null;
        Date timeTo = null;

        public void updateStatus(TouchEvent pSceneTouchEvent) {
            Date currentDate = new Date();
            if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
                // The difference is taken in long before division, so the result is the elapsed
                // milliseconds.
                if (timeFrom == null || (currentDate.getTime()-timeFrom.getTime())/1f > THRESHOLD) {
                    // Move events arriving within 10 ms of the stored sample leave it in place,
                    // and a later one replaces it. At release, the sample therefore comes from
                    // late in the drag rather than from its start.
                    timeFrom = currentDate;
                    pointFrom = new Point(pSceneTouchEvent);
                }
            } else if (pSceneTouchEvent.isActionUp()) {
                pointTo = new Point(pSceneTouchEvent);
                timeTo = currentDate;
            }
        }

        public Point getCompensation() {

            Point diffPoint;

            if (pointFrom != null && pointTo != null
                    && timeFrom != null && timeTo != null) {
                // Equal timestamps make diff zero; no inertia is applied in that case.
                float diff = (timeTo.getTime() - timeFrom.getTime()) / 100f;
                diffPoint = (pointFrom.getDifference(pointTo));
                if (diff != 0) {
                    // Elapsed time is counted in tenths of a second, so displacement is scaled per
                    // 100 ms. A 60 px move over 50 ms gives diff 0.5 and a 120 px offset, while
                    // the same move over 200 ms gives 30 px.
                    diffPoint.setPoint(new Point(diffPoint.X / diff, diffPoint.Y / diff));
                } else {
                    diffPoint.setPoint(0, 0);
                }
                // Clearing the samples means a later call without a fresh down and up returns
                // (0,0).
                pointFrom = null;
                pointTo = null;
                timeFrom = null;
                timeTo = null;

            } else {
                diffPoint = new Point(0,0);

            }

            return (diffPoint);

        }

    }
    /**
     * Mutable 2D value. setPoint and addDifference change this instance and return it, so calls
     * can be chained.
     */
    public static class Point {
        public float X = 0;
        public float Y = 0;

        public Point(float x,float y) {
            setPoint(x, y);
        }
        public Point(TouchEvent pSceneTouchEvent) {
            setPoint(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
        }

        public Point setPoint(float x,float y) {
            X = x;
            Y = y;
            return this;
        }

        public Point setPoint(Point p) {
            X = p.X;
            Y = p.Y;
            return this;
        }

        public Point addDifference(Point p) {
            X += p.X;
            Y += p.Y;
            return this;
        }

        /**
         * Returns p minus this, that is, the vector from this point to p.
         */
        public Point getDifference(Point p) {
            return new Point(p.X-X,p.Y-Y);
        }

        public double getDistance(Point p) {
            Point diff = getDifference(p);
            return Math.pow(Math.pow(diff.X, 2) + Math.pow(diff.Y, 2),0.5);
        }

        public String toString() {
            return("(" + X + "," + Y + ")");
        }

    }

	public ScrollView(String textureName) {
		super(0, 0, 640, 960, Utils
				.getBaseGameActivity().getVertexBufferObjectManager());
		scrollbackground = Utils.makeSprite(0, 0, textureName);
		attachChild(scrollbackground);
	}

	/**
	 * Inertia samples are recorded even while the menu is open. The background moves, and the
	 * rectangle's own handler decides the result, only when the view is enabled and the menu is
	 * closed; otherwise the result is false.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean val = false;
        if (enable) {
            intertialController.updateStatus(pSceneTouchEvent);
            if (!menuOpenedFlag) {
                moveBackGround(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                val = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        return val;
	}

	private boolean moveBackGround(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// タッチエリアの座標取得
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();

		// スクロールエリアをスクロール
		if (pSceneTouchEvent.isActionDown()) {
            downTime = new Date();
			downPoint.setPoint(x, y);
			// Stopping any running glide or zoom lets the finger take hold of the background where
			// it currently is.
			scrollbackground.clearEntityModifiers();

		} else if (pSceneTouchEvent.isActionCancel()) {

		} else if (pSceneTouchEvent.isActionMove()) {
			difPoint.setPoint(x, y);
			moveScrollArea();

		} else if (pSceneTouchEvent.isActionOutside()) {

		} else if (pSceneTouchEvent.isActionUp()) {

			// Cancel and outside events do nothing, so only a real up starts the glide.
			smoothingScrollArea();
		}

		return false;
	}

    public void setScaleCenter(Point p) {
        scrollbackground.setScaleCenter(p.X, p.Y);
    }

    @Override
    public void setScale(float scale) {
        scrollbackground.setScale(scale);
    }

    /**
     * Centers the scaled sprite: a scaled width of 1280 gives x = 320 - 640 = -320.
     */
    public void moveToCenter() {
        scrollbackground.setPosition(640 / 2f
                        - scrollbackground.getWidthScaled() / 2f,
                960 / 2f
                        - scrollbackground.getHeightScaled() / 2f);
    }

    /**
     * Moves the sprite so that position, in background coordinates, ends up at the screen center
     * (320, 480). At the same time it scales from 0.5 to 1 about the sprite's origin; both changes
     * run over duration with sine easing.
     */
    public void zoomInToPosition(float duration, final Point position) {
        scrollbackground.clearEntityModifiers();
        scrollbackground.registerEntityModifier(
                new ParallelEntityModifier(new MoveModifier(duration, scrollbackground.getX(), 640 / 2f - position.X,
                        scrollbackground.getY(), 960 / 2f - position.Y,
                        new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                            }

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
                        }, EaseSineInOut.getInstance()),
                        new ScaleAtModifier(duration, 0.5f, 1, 0, 0, EaseSineInOut.getInstance())));
    }

	public void attachToScrollView(IEntity obj) {
		scrollbackground.attachChild(obj);
	}

	private void smoothingScrollArea() {
        // Example: a sprite at x = -50 with an inertia of +120 gives a target of 70, which sets
        // LEFT_LIMIT and snaps x to 0.
        Point intertia = intertialController.getCompensation();
        Point finalPoint = new Point(scrollbackground.getX() + intertia.X,
                scrollbackground.getY() + intertia.Y);
        // UP is tested before DOWN, and LEFT before RIGHT, so when both flags of an axis are set,
        // as can happen with content smaller than the screen, top or left alignment wins.
        int reachLimitInfo = reachScrollLimit(finalPoint.X, finalPoint.Y);
        // 縦
        if ((UP_LIMIT & reachLimitInfo) != 0) {
            finalPoint.Y = 0;
        } else if ((DOWN_LIMIT & reachLimitInfo) != 0) {
            finalPoint.Y = 960
                    - scrollbackground.getHeightScaled();
        }
        // 横
        if ((LEFT_LIMIT & reachLimitInfo) != 0) {
            finalPoint.X = 0;
        } else if ((RIGHT_LIMIT & reachLimitInfo) != 0) {
            finalPoint.X = 640
                    - scrollbackground.getWidthScaled();
        }
        // Any modifier still registered on the sprite is cleared first.
        scrollbackground.clearEntityModifiers();
        scrollbackground.registerEntityModifier(new MoveModifier(0.3f,
                scrollbackground.getX(), finalPoint.X,
                scrollbackground.getY(), finalPoint.Y,
                EaseCircularOut.getInstance()));
	}

    public void menuOpen(boolean sw) {
        menuOpenedFlag = sw;
    }
    public boolean menuOpen() {
        return menuOpenedFlag;
    }

    @Override
    public float getWidth() {
        // Reports the background's unscaled width, not this rectangle's 640, and returns 0 while
        // the background is still null. getHeigt does the same for height.
        return scrollbackground != null ? scrollbackground.getWidth() : 0;
    }

    public float getHeigt() {
        return scrollbackground != null ? scrollbackground.getHeight() : 0;
    }
    
    /**
     * Flags describe the proposed position (x, y) using the scaled size. LEFT is set when the left
     * edge is at or right of 0, and RIGHT when the right edge is at or left of 640; UP and DOWN
     * work the same way against 0 and 960.
     */
    private int reachScrollLimit(float x, float y) {
        int result = 0;
        float widthLimit = scrollbackground.getWidthScaled();
        float heightLimit = scrollbackground.getHeightScaled();
        int CAMSIZE_WIDTH = 640;
        int CAMSIZE_HEIGHT = 960;
        if (x>=0) result = result | LEFT_LIMIT;
        if (y>=0) {
            result = result | UP_LIMIT;
        }
        if (x<=CAMSIZE_WIDTH-widthLimit) result = result | RIGHT_LIMIT;
        if (y<=CAMSIZE_HEIGHT-heightLimit)
            result = result | DOWN_LIMIT;

        return (result);
    }

	private void moveScrollArea() {
        // dif is the new point minus the last one: moving from (300,400) to (310,390) gives
        // (10,-10).
        Point dif = downPoint.getDifference(difPoint);
        int limitInfo = reachScrollLimit(scrollbackground.getX()+dif.X, scrollbackground.getY()+dif.Y);

        // An axis step is zeroed only when it heads toward a limit that the proposed position
        // reaches. The whole step is dropped rather than shortened, and dragging back away from an
        // edge still works.
        if ((LEFT_LIMIT & limitInfo) != 0 && dif.X > 0) {
            dif.X = 0;
        }

        if ((RIGHT_LIMIT & limitInfo) != 0 && dif.X < 0) {
            dif.X = 0;
        }

        if ((UP_LIMIT & limitInfo) != 0 && dif.Y > 0) {
            dif.Y = 0;
        }

        if ((DOWN_LIMIT & limitInfo) != 0 && dif.Y < 0) {
            dif.Y = 0;
        }

        scrollbackground.setPosition(scrollbackground.getX()+dif.X, scrollbackground.getY()+dif.Y);

		// Moving the reference point forward makes the next event's step relative to this one.
		downPoint.setPoint(difPoint);
	}

    /**
     * Writes one debug log line for each limit flag set in limitInfo.
     */
    private void testLimit(int limitInfo) {
            if ((UP_LIMIT & limitInfo) != 0) {
                Utils.debugLog("reached Height Limit");
            }
            if ((LEFT_LIMIT & limitInfo) != 0) {
                Utils.debugLog("reached left Limit");
            }
            if ((DOWN_LIMIT & limitInfo) != 0) {
                Utils.debugLog("reached Down Limit");
            }
            if ((RIGHT_LIMIT & limitInfo) != 0) {
                Utils.debugLog("reached Right Limit");
            }
    }

    @Override
    public void setEnable(boolean sw) {
        enable = sw;
    }

    @Override
    public boolean getEnable() {
        return enable;
    }
}
