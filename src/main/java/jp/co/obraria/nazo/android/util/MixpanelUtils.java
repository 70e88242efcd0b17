/*
 * Sends Mixpanel analytics for the game. Each sendEvent* method packs its arguments into a
 * JSONObject and passes it to sendEvent, which first refreshes the user's people profile through
 * setPeople and then tracks the event. setPeople reads points, tickets, gloves, progress and
 * settings from the StatusManager singleton. Each method asks MixpanelAPI.getInstance for the
 * instance tied to TOKEN instead of keeping one in a field. If a JSON put fails, the error is
 * printed and the event is still sent with the keys added so far.
 */
package jp.co.obraria.nazo.android.util;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.ProgressBean;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelUtils {
    
    // Constants
    private static final String TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // analytics on/off flag
    private static boolean ANALYTICS_ON = true;
    
    // people
    private static String MP_UID_PEOPLE_PROPERTY = "UID";
    /**
     * Keys of the people profile properties, all written by setPeople.
     */
    private static String MP_POINT_PEOPLE_PROPERTY = "POINT";
    private static String MP_HAS_TICKET_PEOPLE_PROPERTY = "HAS_TICKET";
    private static String MP_HAS_GLOVE_PEOPLE_PROPERTY = "HAS_GLOVE";
    private static String MP_ACT_PEOPLE_PROPERTY = "ACT";
    private static String MP_CHAPTER_PEOPLE_PROPERTY = "CHAPTER";
    private static String MP_G_NAZO_PEOPLE_PROPERTY = "G_NAZO";
    private static String MP_PURCHASE_COUNTRY_PEOPLE_PROPERTY = "PURCHASE_COUNTRY";
    private static String MP_MARKET_PEOPLE_PROPERTY = "MARKET";
    /**
     * Public values for the MARKET profile property. setPeople picks one of them from the billing
     * type.
     */
    public static String MP_MARKET_GOOGLEPLAY = "Google Play";
    public static String MP_MARKET_AMAZON = "Amazon";
    
    // language
    private static String MP_LANG_PEOPLE_PROPERTY = "LANGUAGE";
    private static String MP_LANG_JP = "jp";
    private static String MP_LANG_EN = "en";
    private static String MP_LANG_ZH = "zh";
    private static String MP_LANG_ES = "es";
    
    // events
    private static String MP_REGISTER_EVENT = "REGISTER";
    private static String MP_LOGIN_EVENT = "LOGIN";
    private static String MP_CAMPAIGN_INPUT_EVENT = "CAMPAIGN_INPUT";
    private static String MP_TUTORIAL_EVENT = "TUTORIAL";
    private static String MP_ACT_PROGRESS_EVENT = "ACT_PROGRESS";
    private static String MP_NAZO_G_PROGRESS_EVENT = "NAZO_G_PROGRESS";
    private static String MP_NAZO_M_PROGRESS_EVENT = "NAZO_M_PROGRESS";
    private static String MP_NAZO_S_PROGRESS_EVENT = "NAZO_S_PROGRESS";
    private static String MP_FRIEND_INVITE_EVENT = "FRIEND_INVITE";
    private static String MP_POINT_EVENT = "POINT";
    private static String MP_TICKET_EVENT = "TICKET";
    private static String MP_GLOVE_EVENT = "GLOVE";
    private static String MP_GLOVE_USE_EVENT= "GLOVE_USE";

    // event properties
    private static String MP_PROGRESS_PROPERTY = "PROGRESS";
    private static String MP_COMPLETE_PROPERTY = "COMPLETE";
    private static String MP_ACT_PROPERTY = "ACT";
    private static String MP_CHAPTER_PROPERTY = "CHAPTER";
    private static String MP_CLEAR_PROPERTY = "CLEAR";
    private static String MP_NAZO_NUMBER_PROPERTY = "NAZO_NUMBER";
    private static String MP_ANSWER_PROPERTY = "ANSWER";
    private static String MP_TYPE_PROPERTY = "TYPE";
    private static String MP_POINT_PROPERTY = "POINT";
    private static String MP_NUMBER_PROPERTY = "NUMBER";
    private static String MP_DONATION_PROPERTY = "DONATION";
    private static String MP_UNUSE_POINT_PROPERTY = "UNUSE_POINT";
    private static String MP_UNUSE_TICKET_PROPERTY = "UNUSE_TICKET";
    private static String MP_UNUSE_GLOVE_PROPERTY = "UNUSE_GLOVE";
    private static String MP_UID_PROPERTY = "UID";
    private static String MP_PRICE_PROPERTY = "PRICE";
    private static String MP_MARKET_PROPERTY = "MARKET";
    private static String MP_PURCHASE_COUNTRY_PROPERTY = "PURCHASE_COUNTRY";
    private static String MP_SUCCESS_PROPERTY = "SUCCESS";

    //-----------------------------------------------------------------------------------------
    // People
    //-----------------------------------------------------------------------------------------
    
    public static void setupMixpanelReceiveNotification(Context context, String uid){
        
        // The people profile is identified with uid before push handling is started with the
        // sender ID, so notifications are set up for that profile.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TOKEN);
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(uid);
        people.initPushHandling(GOOGLE_SENDER_ID);
    }
    
    public static void setPeople(Context context, long u_id){
        if(ANALYTICS_ON){
            // get mixpanel instance
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TOKEN);
            // The released act is read once and used both for the ACT property and to look up the
            // chapter below.
            int act = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
            // If u_id is 0 or less, identify is skipped, but every property below is still set,
            // including UID with that value. They then go to whatever identity the instance
            // already has.
            if(u_id > 0) {
                // The tracking id and the people id are both set to the decimal form of u_id, for
                // example 42 becomes "42".
                mixpanel.identify(new StringBuilder(String.valueOf(u_id)).toString());
                mixpanel.getPeople().identify(new StringBuilder(String.valueOf(u_id)).toString());
            }
            mixpanel.getPeople().set(MP_UID_PEOPLE_PROPERTY, u_id);
            mixpanel.getPeople().set(MP_POINT_PEOPLE_PROPERTY, StatusManager.getInstance().getPointManager().getPoint());
            mixpanel.getPeople().set(MP_HAS_TICKET_PEOPLE_PROPERTY, StatusManager.getInstance().getPointManager().getTicket());
            mixpanel.getPeople().set(MP_HAS_GLOVE_PEOPLE_PROPERTY, StatusManager.getInstance().getPointManager().getGlove());
            mixpanel.getPeople().set(MP_ACT_PEOPLE_PROPERTY, act);
            // The chapter comes from the detail progress entry that get(act) returns for the
            // released act.
            mixpanel.getPeople().set(MP_CHAPTER_PEOPLE_PROPERTY, StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getReleasedChapter());
            // The solved flag is stored as 1 or 0 rather than as a boolean.
            mixpanel.getPeople().set(MP_G_NAZO_PEOPLE_PROPERTY, StatusManager.getInstance().getPropertyManager().isBigNazoSolved()?1:0);
            mixpanel.getPeople().set(MP_LANG_PEOPLE_PROPERTY, StatusManager.getInstance().getPropertyManager().getLanguageSetting());
            // GOOGLEPLAY maps to the Google Play label. Every other billing type maps to the
            // Amazon label.
            mixpanel.getPeople().set(MP_MARKET_PEOPLE_PROPERTY,
                    StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY ? MP_MARKET_GOOGLEPLAY : MP_MARKET_AMAZON);
        }
    }

    //-----------------------------------------------------------------------------------------
    // Event
    //-----------------------------------------------------------------------------------------
    
    public static void sendEvent(Context context, String event, JSONObject properties){
        // This overload uses the u_id stored in the property manager.
        sendEvent(context, event, properties, StatusManager.getInstance().getPropertyManager().getU_id());
    }
    /**
     * Every tracked event first rewrites the whole people profile, so the profile shows the
     * player's status at the moment of the last event.
     */
    public static void sendEvent(final Context context, final String event, final JSONObject properties, long u_id){
        if(ANALYTICS_ON){
            setPeople(context, u_id);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TOKEN);
            mixpanel.track(event, properties);
        }
    }

    /**
     * Sends queued events and profile updates straight away instead of waiting for the library's
     * own upload.
     */
    public static void flush(Context context){
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, TOKEN);
        mixpanel.flush();
    }
    
    
    // Progress
    public static void sendEventAct(Context context, int act, int chapter){
        JSONObject properties = new JSONObject();
        // If put throws, the stack trace is printed and the event below is still sent, possibly
        // without some properties.
        try {
            properties.put(MP_ACT_PROPERTY, act);
            properties.put(MP_CHAPTER_PROPERTY, chapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_ACT_PROGRESS_EVENT, properties);
    }

    public static void sendEventRegister(Context context, long u_id){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_UID_PROPERTY, u_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new u_id is passed explicitly, so the profile is identified with it rather than with
        // the u_id in the property manager.
        sendEvent(context, MP_REGISTER_EVENT, properties, u_id);
    }

    /**
     * Reports how many tickets, gloves and points the player has left unused.
     */
    public static void sendEventLogin(Context context, int ticket, int glove, int point){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_UNUSE_TICKET_PROPERTY, ticket);
            properties.put(MP_UNUSE_GLOVE_PROPERTY, glove);
            properties.put(MP_UNUSE_POINT_PROPERTY, point);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_LOGIN_EVENT, properties);
    }

    /**
     * market_type goes under TYPE, and market and country go under their own keys, as given.
     */
    public static void sendEventAddPoint(Context context, int point, int price, String market_type, String market, String country){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_POINT_PROPERTY, point);
            properties.put(MP_PRICE_PROPERTY, price);
            properties.put(MP_TYPE_PROPERTY, market_type);
            properties.put(MP_MARKET_PROPERTY, market);
            properties.put(MP_PURCHASE_COUNTRY_PROPERTY, country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_POINT_EVENT, properties);
    }

    public static void sendEventAddTicket(Context context, int type, int point, int ticket){
        JSONObject properties = new JSONObject();
        try {
            // For example, type 7 gives DONATION true and type 3 gives false.
            properties.put(MP_TYPE_PROPERTY, type);
            properties.put(MP_POINT_PROPERTY, point);
            properties.put(MP_NUMBER_PROPERTY, ticket);
            // type 7 marks a donated ticket
            properties.put(MP_DONATION_PROPERTY, type == 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_TICKET_EVENT, properties);
    }

    public static void sendEventAddGlove(Context context, int type, int point, int glove){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_TYPE_PROPERTY, type);
            properties.put(MP_POINT_PROPERTY, point);
            properties.put(MP_NUMBER_PROPERTY, glove);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_GLOVE_EVENT, properties);
    }

    public static void sendEventGNAZO(Context context, boolean clear, int act, String answer){
        JSONObject properties = new JSONObject();
        try {
            // clear is sent as 1 or 0. The G, M and S builders all encode it this way.
            properties.put(MP_CLEAR_PROPERTY, clear?1:0);
            properties.put(MP_ACT_PROPERTY, act);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_NAZO_G_PROGRESS_EVENT, properties);
    }
    
    public static void sendEventMNAZO(Context context, boolean clear, int act, String answer){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_CLEAR_PROPERTY, clear?1:0);
            properties.put(MP_ACT_PROPERTY, act);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_NAZO_M_PROGRESS_EVENT, properties);
    }

    public static void sendEventSNAZO(Context context, boolean clear, int act, String answer, int nazo_number){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_CLEAR_PROPERTY, clear?1:0);
            properties.put(MP_ACT_PROPERTY, act);
            // Unlike the G and M variants, this one also records which small puzzle was attempted.
            properties.put(MP_NAZO_NUMBER_PROPERTY, nazo_number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_NAZO_S_PROGRESS_EVENT, properties);
    }
    
    // Use Glove
    public static void sendEventUseGlove(Context context, int act, int chapter, boolean success){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_ACT_PROPERTY, act);
            properties.put(MP_CHAPTER_PROPERTY, chapter);
            // success is encoded as 1 or 0, like CLEAR.
            properties.put(MP_SUCCESS_PROPERTY, success?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_GLOVE_USE_EVENT, properties);
    }
    
    // Tutorial
    public static void sendEventTutorial(Context context, int progress, boolean complete){
        JSONObject properties = new JSONObject();
        try {
            properties.put(MP_PROGRESS_PROPERTY, progress);
            // COMPLETE is added only when complete is true, so its value is always 1 and steps
            // that are not complete carry only PROGRESS.
            if(complete) properties.put(MP_COMPLETE_PROPERTY, complete?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context, MP_TUTORIAL_EVENT, properties);
    }
    
}
