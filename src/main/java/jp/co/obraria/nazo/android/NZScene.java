/*
 * Base for full-screen 640 by 960 scenes: it loads the sprite sheets named at construction, keeps
 * its own list of touch areas, forwards each touch to every registered area that contains the
 * touch point, and runs a close callback when detached. On each draw it also checks whether user
 * info is synced. If it is not, it pushes a loading scene that calls the GetUserInfo web API. Two
 * static fields share that check across all scene instances, so only one such loading scene is
 * pushed at a time. Subclasses supply the overlay view and sprite-sheet queries and may override
 * the empty lifecycle hooks.
 */
package jp.co.obraria.nazo.android;

import android.view.View;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.NZLoadingWeAPIScene;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public abstract class NZScene extends Rectangle implements TouchEnable {

    /**
     * Areas kept here are hit-tested by onAreaTouched in insertion order, and the list is cleared
     * on detach.
     */
    ArrayList<ITouchArea> touchableItems = new ArrayList<ITouchArea>();
    String[] usingSpriteSheets = null;
    Runnable doWhenClose = null;
    boolean enable = true;
    /**
     * Shared by every scene: it is true from the moment the user-info loading scene is pushed
     * until its listener runs, so later frames of any scene do not push another one.
     */
    static boolean retring = false;
    static NZLoadingWeAPIScene loadingscene = null;

    public enum PushType {
        NONE, UP, DOWN
    }

    public PushType getPushType() {
        return PushType.NONE;
    }

    public PushType getPopType() {
        return PushType.NONE;
    }

    /**
     * spriteSheets must not be null, because loadSpriteSheets iterates it directly.
     */
    public NZScene(String[] spriteSheets) {
        super(0, 0, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
        usingSpriteSheets = spriteSheets;
        loadSpriteSheets();
    }

    private void loadSpriteSheets() {
        for (String name : usingSpriteSheets) {
            SpriteSheetLoader.loadSpriteSheet(name);
        }
    }

    public void registerTouchArea(ITouchArea item) {
        touchableItems.add(item);
    }

    /**
     * Removes only the first occurrence, so an area registered twice still receives touches until
     * it is removed again.
     */
    public void unregisterTouchArea(ITouchArea item) {
        if (touchableItems.contains(item)) {
            touchableItems.remove(item);
        }
    }

    public void removeTouchableItem(ITouchArea item) {
        touchableItems.remove(item);
    }

    public void removeAllTouchableItems() {
        touchableItems.clear();
    }

    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
        // ユーザー情報が未同期なら取得する
        boolean userInfoSyncFlag = StatusManager.getInstance()
                .getPropertyManager()
                .isUserInfoSync();
        if (!(this instanceof NZLoadingWeAPIScene) && NZHomeActivity.isFront && !retring
                && !userInfoSyncFlag
                ) {
            // The sync flag is set before the request starts, so the next frame does not start the
            // check again even before the listener runs.
            StatusManager.getInstance()
                    .getPropertyManager()
                    .setUserInfoSync(true);
            retring = true;
            loadingscene = new NZLoadingWeAPIScene(WebAPI.API_TYPE.GetUserInfo,
                    new NZLoadingWeAPIScene.WebAPILoadingFinishedListener() {
                        @Override
                        public void onFinished(boolean error) {
                            retring = false;
                            StatusManager.getInstance()
                                    .getPropertyManager()
                                    .setUserInfoSync(true);
                            Utils.getBaseGameActivity()
                                    .removeScene(loadingscene);
                        }
                    });
            Utils.getBaseGameActivity()
                    .pushScene(loadingscene);
        }
    }

    @Override
    public boolean contains(float pX, float pY) {
        return super.contains(pX, pY);
    }

    @Override
    public void onDetached() {
        // Touch areas are dropped before the close callback runs, so the callback sees an empty
        // list.
        removeAllTouchableItems();
        if (doWhenClose != null) doWhenClose.run();
        super.onDetached();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Each hit area gets the scene's local coordinates, not its own. The scene always returns
        // false whatever the areas return, and when enable is false nothing is dispatched.
        if (enable)
            for (int i = 0; i < touchableItems.size(); i++) {
                ITouchArea area = touchableItems.get(i);
                if (area != null) {
                    if (area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                        area.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    }
                }
            }
        return false;
    }

    public void onPushed() {

    }

    public void beforePop() {

    }

    public void updateUI() {

    }

    public abstract View getOverLayView();

    public abstract boolean isOverlayViewExist();

    public abstract String[] getUsedSpriteSheets();

    public void setDoWhenClose(Runnable run) {
        doWhenClose = run;
    }

    public void setEnable(boolean sw) {
        enable = sw;
    }

    public boolean getEnable() {
        return enable;
    }

    public void onGoingBackground() {

    }

    public void onBackingForeground() {

    }


}
