package jp.co.obraria.nazo.android;

import android.content.Intent;

import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

/**
 * Terms of use in the first-launch intro. The page's start link agrees and goes on to the cover as
 * a first launch; its close link disagrees and shows MustAgreeScene, whose back button returns
 * here.
 */
public class TermsScene extends WebViewScene {

    public TermsScene() {
        super(BACKGROUND_TYPE.NO_BACKGROUND, String.format(BASE_URL, "terms", "s_top.php", "terms"));
        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_TERMS);
    }

    @Override
    void handleStartCommand() {
        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_WEB_TERM);
        Intent intent = new Intent(Utils.getBaseGameActivity(), CoverActivity.class);
        intent.putExtra(AndengineViewBaseActivity.FIRST_APPLAUNCH_KEY, true);
        SpriteSheetLoader.reset();
        Utils.getBaseGameActivity().startActivity(intent);
        Utils.getBaseGameActivity().finish();
    }

    @Override
    void handleCloseCommand() {
        onClickCloseButton();
    }

    @Override
    void onClickCloseButton() {
        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_DISAGREE);
        Utils.getBaseGameActivity().pushScene(new MustAgreeScene());
    }

    @Override
    void handleDataCommand() {
        // Taking over data from another device is not offered yet; only the view is counted.
        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INITIAL_WEB_TRANSFER);
    }

    @Override
    void handleFacebookCommand() {
    }

    @Override
    void handleTwitterCommand() {
    }

    @Override
    void handleBrowserCommand(String url) {
    }

    @Override
    void handleSMSCommand(String url) {
    }
}
