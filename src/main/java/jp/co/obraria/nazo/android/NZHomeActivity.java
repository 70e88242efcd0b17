/*
 * Chooses the home activity's first scene from its launch extras. With no extras it starts
 * StarterActivity and finishes. On a first app launch it shows TutorialView, which is popped and
 * replaced by HomeScene when it finishes. Otherwise "activityfrom" selects InformationScene for
 * Splash or HomeScene for Cover, and any other value pushes nothing. The static isFront is true
 * between onResume and onPause.
 */
package jp.co.obraria.nazo.android;

import android.content.Intent;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.Utils;

public class NZHomeActivity extends AndengineViewBaseActivity{

    public static boolean  isFront = false;

    @Override
    protected void setObjects() {

        Intent intent = getIntent();
        // getExtras is null when the intent carries no extras; the flow then goes back to
        // StarterActivity.
        if (intent.getExtras() == null){ // no parameter
            Intent restartIntent = new Intent(getApplicationContext(), StarterActivity.class);
            startActivity(restartIntent);
            finish();
            return;
        }

        String from = intent.getExtras().getString("activityfrom");

        if (!intent.getExtras().getBoolean("isAppFirstLaunch", false)){
            if (from != null && from.equals("Splash")){
                // Splashから来たらINFORMATIONSceneを表示

                InformationScene scene = new InformationScene(WebViewScene.BACKGROUND_TYPE.NO_BACKGROUND, System.getProperty("nazo.web", "https://web.puzzle-app.example") + "/top.php");
                // Marking the scene as started from Splash makes its close button open
                // CoverActivity and its push and pop types UP.
                scene.setStartFrom("Splash");
                Utils.getBaseGameActivity().pushScene(scene);
                GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_INFORMATION);
            }
            else if (from != null && from.equals("Cover")){
                // CoverからくるとHOMESceneを表示する
                HomeScene scne = new HomeScene();
                Utils.getBaseGameActivity().pushScene(scne);
            }
        }
        else {
            TutorialView scene = new TutorialView();
            Utils.getBaseGameActivity().pushScene(scene);
            // The listener is set after the push. onFinished pops the tutorial before pushing
            // HomeScene, so the tutorial is not left on the stack below it.
            scene.setListener(new TutorialView.TutorialListener() {
                @Override
                public void onFinished() {
                    // pop self then show home scene
                    Utils.getBaseGameActivity().popScene();
                    HomeScene scne = new HomeScene();
                    Utils.getBaseGameActivity().pushScene(scne);
                }
            });

        }

    }

    @Override
    protected void onCreateResources() {
    }
    @Override
    protected void loadTextureCache() {
    }

    @Override
    protected void onPause() {
        isFront = false;

        // Reads the "activityfrom" extra; when it or the extras are absent it is treated as not
        // coming from Cover.
        if("Cover".equals(getIntent().getStringExtra("activityfrom"))){
            // Leaving a Cover-started home clears the user-info sync flag.
            StatusManager.getInstance().getPropertyManager().setUserInfoSync(false);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        isFront = true;

        if( "Cover".equals(getIntent().getStringExtra("activityfrom"))){

            // from cover
        }
        super.onResume();
    }
}
