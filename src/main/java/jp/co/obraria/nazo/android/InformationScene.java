/*
 * Shows a web page scene through WebViewScene and answers the commands the page sends: close,
 * browser, SMS and two fixed social links. Closing pops back to the previous scene and runs
 * doWhenClose. When startFrom is "Splash", closing instead replaces the activity with
 * CoverActivity, and the push and pop types switch to UP. Outside links go through openWebBrowser,
 * which opens only http and https addresses. A finger pointer image is added to the web frame and
 * can flash and swap frames through two Handler-driven Runnables that reschedule themselves.
 */
package jp.co.obraria.nazo.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.URLDecoder;

import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

public class InformationScene extends WebViewScene {

    /**
     * Pointer image created in addFingerPointer. Both Runnables check it for null before posting
     * again, so clearing it ends their loops.
     */
    ImageView yubiImage = null;
    Handler yubiAnimationHandler = null;
    /**
     * Swaps the pointer frame every 300 ms while the image exists.
     */
    Runnable updateYubiImage = null;

    Handler yubiVisibilityHandler = null;
    /**
     * Toggles pointer visibility: shown for 2700 ms, then hidden for 6000 ms.
     */
    Runnable updateyubiVisibility = null;

    public InformationScene(BACKGROUND_TYPE type, String url) {
        super(type, url);

    }
    @Override
    protected void setHandlers() {
        // isInformationFirstLaunched also writes the flag back as false, so this branch runs only
        // when the stored flag was still true.
        if (isInformationFirstLaunched()) {
            Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    protected void onClose() {
        stopYubiAnimation();
        super.onClose();
    }

    /**
     * Runs on the UI thread because it changes the view. Nothing happens unless both the
     * visibility Runnable and the image exist.
     */
    private void stopYubiAnimation() {
        if(updateyubiVisibility != null && yubiImage != null){
            Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    yubiImage.setVisibility(View.INVISIBLE);
                    // Clearing the field stops the pending Runnables from rescheduling, since each
                    // one checks yubiImage before posting again.
                    yubiImage = null;
                    yubiAnimationHandler.removeCallbacks(updateyubiVisibility);
                }
            });
        }

    }

    /**
     * Builds the visibility toggle and starts it one second later through setYubiAnimation. Each
     * run posts itself again before flipping visibility. Going hidden cancels frame swaps, and
     * going visible restarts them after 500 ms.
     */
    private void setYubiVisibilityHandler(){

        updateyubiVisibility = new Runnable() {
            @Override
            public void run() {
                if(yubiImage != null){
                    if (yubiImage.getVisibility() == View.VISIBLE){
                        yubiVisibilityHandler.postDelayed(updateyubiVisibility, 6000);
                        yubiImage.setVisibility(View.INVISIBLE);
                        yubiAnimationHandler.removeCallbacks(updateYubiImage);
                    }
                    else{
                        yubiVisibilityHandler.postDelayed(updateyubiVisibility, 2700);
                        yubiImage.setVisibility(View.VISIBLE);
                        yubiAnimationHandler.postDelayed(updateYubiImage, 500);
                    }

                }
            }
        };

        setYubiAnimation(true);
    }

    /**
     * Returns the stored value and, when it was true, stores false, so a second call right after
     * returns false.
     */
    private boolean isInformationFirstLaunched() {
        NZPropertyManager PM = StatusManager
                .getInstance().getPropertyManager();
        boolean firstLaunched = PM.isFirstInformationStarted();
        if (firstLaunched) {
            PM.setFirstInformationStarted(false);
        }
        return firstLaunched;
    }

    /**
     * true schedules the visibility toggle after 1000 ms; false removes any pending toggle.
     */
    private void setYubiAnimation(boolean animation) {
        if (animation) {
            yubiVisibilityHandler.postDelayed(updateyubiVisibility, 1000);
        } else {
            yubiVisibilityHandler.removeCallbacks(updateyubiVisibility);
        }
    }

    /**
     * The tag holds the current frame index as an Integer, 0 or 1, and each run flips it and shows
     * the matching image. addFingerPointer starts the tag at 1, so the first run sets it to 0 and
     * shows yubi_1.
     */
    private void setYubiAnimationHandler() {
        updateYubiImage = new Runnable() {
            @Override
            public void run() {
                if (yubiImage != null){
                    if ((Integer)yubiImage.getTag() == 0) {
                        yubiImage.setTag(1);
                        yubiImage.setImageResource(R.raw.yubi_2);
                        yubiImage.setVisibility(View.VISIBLE);
                    }
                    else if ((Integer)yubiImage.getTag() == 1) {
                        yubiImage.setTag(0);
                        yubiImage.setImageResource(R.raw.yubi_1);
                        yubiImage.setVisibility(View.VISIBLE);
                    }

                    yubiAnimationHandler.postDelayed(updateYubiImage, 300);
                }
            }
        };
    }

    @Override
    protected void setYubiImageLayout() {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cast holds because addFingerPointer adds the image to a LinearLayout with
                // LinearLayout params.
                LinearLayout.LayoutParams yubiImageLayout = (LinearLayout.LayoutParams) yubiImage.getLayoutParams();
                if (yubiImageLayout != null) {

                    // All sizes scale from the display width. For a width of 1080 this gives
                    // height 382, width 270 and top margin 123, each truncated by the int cast.
                    yubiImageLayout.height = (int)(AndengineViewBaseActivity.DISPLAY_WIDTH*0.35416666f);
                    yubiImageLayout.width = (int)(AndengineViewBaseActivity.DISPLAY_WIDTH * 0.25f);
                    yubiImageLayout.topMargin = (int)(AndengineViewBaseActivity.DISPLAY_WIDTH * 0.114583336f);
                    yubiImageLayout.leftMargin = AndengineViewBaseActivity.DISPLAY_WIDTH * 0;

                    yubiImage.setLayoutParams(yubiImageLayout);
                }
            }
        });
    }

    @Override
    protected void addFingerPointer(FrameLayout fl) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.LEFT | Gravity.TOP);
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        fl.addView(ll, paras);

        yubiImage = new ImageView(context);
        yubiImage.setImageResource(R.raw.yubi_1);
        yubiImage.setVisibility(View.INVISIBLE);
        // Frame index read and flipped by updateYubiImage.
        yubiImage.setTag(1);
        yubiImage.setAdjustViewBounds(true);
        // Starts with a size of 0 by 0; setYubiImageLayout gives it its real width, height and
        // margins.
        ll.addView(yubiImage, new LinearLayout.LayoutParams(0, 0));
    }

    @Override
    void onClickCloseButton() {
        NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
        // When started from the splash flow, closing finishes this activity and starts
        // CoverActivity instead of popping the scene. The sprite sheet cache is reset, and the
        // vertical slide transition is set after finish.
        if (startFrom.equals("Splash")){
            Intent intent = new Intent(Utils.getBaseGameActivity(),CoverActivity.class);
            Utils.getBaseGameActivity().startActivity(intent);
            Utils.getBaseGameActivity().finish();
            SpriteSheetLoader.reset();
            Utils.getBaseGameActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
        }
        else{
            Utils.getBaseGameActivity().popScene();
            // doWhenClose runs only on the pop path, after the scene has been popped.
            if (doWhenClose != null) {
                doWhenClose.run();
            }
        }
    }


    @Override
    public PushType getPushType() {

        // Splash-started scenes use UP for both push and pop, which matches the vertical slide
        // used when closing.
        if (startFrom.equals("Splash")){
            return PushType.UP;
        }
        return super.getPushType();
    }

    @Override
    public PushType getPopType() {
        if (startFrom.equals("Splash")){
            return PushType.UP;
        }
        return super.getPopType();
    }

    @Override
    void handleCloseCommand() {
        onClickCloseButton();
    }

    @Override
    void handleDataCommand() {
        //no data transfer for information scene
    }

    @Override
    void handleStartCommand() {
    }

    @Override
    void handleFacebookCommand() {
        openWebBrowser("https://m.facebook.com/nazo.project");
    }
    @Override
    void handleTwitterCommand() {
        openWebBrowser("https://mobile.twitter.com/nazosns");
    }
    @Override
    void handleBrowserCommand(String stringUrl) {
        try {
            // The prefix is skipped by its length only, and the rest is URL-decoded as UTF-8. A
            // string shorter than the prefix throws, and the catch just logs it.
            int startIndex = new String("nazo://?func=browser&url=").length();
            String url = URLDecoder.decode(stringUrl.substring(startIndex), "UTF-8");
            openWebBrowser(url);
        } catch (Exception e) {
            Utils.debugLog("handleBrowserCommand error:"+e.toString());
        }
    }


    @Override
    void handleSMSCommand(String stringUrl) {
        // opens the SMS app with the decoded text as the message body
        try {
            // Same length-based prefix skip as the browser command; the decoded text goes into the
            // sms_body extra.
            int startIndex = new String("nazo://?func=sms&text=").length();
            String message = URLDecoder.decode(stringUrl.substring(startIndex), "UTF-8");
            Uri uri = Uri.parse("smsto://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", message);
            Utils.getBaseGameActivity().startActivity(intent);
        }catch (ActivityNotFoundException e) {
            Utils.debugLog("sms not found:"+e.toString());
        } catch (Exception e) {
            Utils.debugLog("handleSMSCommand error:"+e.toString());
        }
    }


    /**
     * Rejects any scheme other than http or https, compared case-insensitively, and also a null
     * scheme from a relative string. Accepted links open with ACTION_VIEW in the browsable
     * category.
     */
    private void openWebBrowser(String stringUri) {
        Utils.debugLog("url browser open : "+ stringUri);
        Uri uri = Uri.parse(stringUri);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Utils.debugLog("url browser unsupported scheme : " + scheme);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Utils.getBaseGameActivity().startActivity(intent);
    }


}
