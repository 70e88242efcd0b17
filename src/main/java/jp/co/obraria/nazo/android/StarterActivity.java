package jp.co.obraria.nazo.android;

import android.content.Intent;

import com.AdX.tag.AdXConnect;
import com.welnofen.sdk.android.Cosmic4;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.util.CosmicUtils;
import jp.co.obraria.nazo.android.util.SdkConstants;
import jp.co.obraria.nazo.android.util.Utils;

/**
 * Launcher. Resumed first, so the base class registers it and the saved status loads through it;
 * it then runs the process-wide set-up and hands over to SplashActivity.
 */
public class StarterActivity extends AndengineViewBaseActivity {

    @Override
    protected void setObjects() {
        Utils.setDisplaySize(this);
        NZSoundController.getInstance().preLoadCommonSoundFiles(getApplicationContext());
        Cosmic4.getInstance().init(this, CosmicUtils.SITE_ID, CosmicUtils.COURSE_INSTALL, 0);
        Cosmic4.getInstance().receiveUrlScheme(getIntent());
        AdXConnect.getAdXConnectEventInstance(getApplicationContext(), SdkConstants.ADX_EVENT_LAUNCH, "", "");

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void loadTextureCache() {
    }
}
