package jp.co.obraria.nazo.android;

import android.view.View;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.text.Text;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Ending roll after the last page of act 10: the credits rise over black to the ending music (the
 * music controller's act-12 theme), then the reader under it is closed and the home map shown.
 */
public class EndRollNZScene extends NZScene {

    private static final String[] sprites = {};
    private static final float ROLL_DURATION = 12f;

    public EndRollNZScene() {
        super(sprites);
        setColor(Color.BLACK);
        NZMusicController.getInstance(Utils.getBaseGameActivity()).playBGMForAct(12, 1);

        Text credits = Utils.makeStandardText(Utils.getRString("endroll_credits"), 40, 960, 560, 600,
                Utils.getSharedFont(30, Color.WHITE));
        attachChild(credits);
        credits.registerEntityModifier(new MoveYModifier(ROLL_DURATION, 960, -credits.getHeight(),
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        backToHome();
                    }
                }));
    }

    /**
     * Closes the roll and leaves the reader under it (always a ReaderScene: only its showEndRoll
     * pushes this scene) by its own way home, which cleans the stage and shows the home map. The
     * big nazo pushes that reader over the scene it was solved from, which is closed first, so
     * the home map stands alone.
     */
    private void backToHome() {
        AndengineViewBaseActivity game = Utils.getBaseGameActivity();
        game.popScene();
        while (game.sceneList.size() > 1) {
            game.removeScene(game.getScene(1));
        }
        ((ReaderScene) game.getScene(0)).switchToHomeScene();
    }

    @Override
    public boolean isOverlayViewExist() {
        return false;
    }

    @Override
    public View getOverLayView() {
        return null;
    }

    @Override
    public String[] getUsedSpriteSheets() {
        return sprites;
    }
}
