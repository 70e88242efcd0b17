/*
 * Starts the intro flow by pushing an IntroScene from setObjects; the resource and texture hooks
 * are empty, and resume only defers to the base class.
 */
package jp.co.obraria.nazo.android;

import jp.co.obraria.nazo.android.util.Utils;

public class IntroActivity extends AndengineViewBaseActivity{

    @Override
    protected void setObjects() {
        IntroScene scene = new IntroScene();
        Utils.getBaseGameActivity().pushScene(scene);

    }

    @Override
    public synchronized void onResumeGame() {
        super.onResumeGame();
    }

    @Override
    protected void onCreateResources() {
    }

    @Override
    protected void loadTextureCache() {
    }

}
