package jp.co.obraria.nazo.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.NZGetUserInfoAPI;
import jp.co.obraria.nazo.android.util.webapi.NZHttpPost;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public abstract class WebViewScene extends NZScene {

	// ==========================================================
	// CONSTANT
	// ==========================================================
    public static final String  NAZO_SCHEME         = "nazo://";
    /**
     * The host comes from the system property "nazo.web" or the default, with a trailing slash.
     * BASE_URL has three %s slots, so String.format(BASE_URL, "a", "b", "c") gives URL_DOMAIN +
     * "a/b?path=c".
     */
    public static final String  URL_DOMAIN          = System.getProperty("nazo.web", "https://web.riddle-game.example") + "/";
    public static final String BASE_URL = URL_DOMAIN + "%s/%s?path=%s";
    
    /**
     * Header names filled in by getHttpHeaders and sent with every loadUrl of NZWebView.
     */
    private static final String LANGUAGE_HDPARA     = "X-CY-LANG";
    private static final String MARKET_TYPE_HDPARA  = "X-CY-MARKET";
    /**
     * Market value sent for Google Play billing; any other billing type sends "3".
     */
    private static final String MARKET_TYPE_HDVALUE = "2";
    private static final String UID_HDPARA          = "X-CY-UID";
    private static final String TIME_ZONE_HDPARA    = "X-CY-T";
    
    
    /**
     * Chooses in the constructor between a black fill and a background with a close button, and in
     * setInformationWebView between an inset layout and a full-screen layout.
     */
    public static enum BACKGROUND_TYPE {
    	NO_BACKGROUND,
    	INFORMATION_BACKGROUND
    }
		
	// ==========================================================
	// FIELD
	// ==========================================================
    private static final String sprites[] = new String[] {"common","information"};
	/**
	 * Stored by setStartFrom; nothing in this class reads it.
	 */
	String startFrom="";
	/**
	 * Created inside a UI-thread runnable in setNativeView and returned by getOverLayView, so it
	 * stays null until that runnable has run.
	 */
	FrameLayout frameLayout = null;
	AndengineViewBaseActivity context = null;
	private String webURL = null;
	/**
	 * True while a user-info request started by onClose is pending; only the retry button of the
	 * error dialog sets it back to false.
	 */
	boolean retring = false;
	/**
	 * Stays null for NO_BACKGROUND, which is why onAreaTouched checks it.
	 */
	ButtonSprite close = null;

	// ==========================================================
	// LIFE CYCLE
	// ==========================================================
	/**
	 * WebViewのシーン
	 * @param bgType ウェブのBG
	 * @param url ウェブのURL
	 */
	public WebViewScene(BACKGROUND_TYPE bgType,String url) {
		// webURL is assigned before setInformationWebView posts its runnable, which reads it.
		super(sprites);
		this.webURL = url;
		 this.context = Utils.getBaseGameActivity();
		
		 // Web情報を通信
		setNativeView();
		// The scene stays disabled until sendUserInfo runs its callback.
		setEnable(false);
		WebAPI.sendUserInfo(new Runnable() {
			// WebAPI終了時
			@Override
			public void run() {
				setEnable(true);
			}
		});
		 // Both native-view setup methods post through runOnUiThread in this order, so the
		 // runnable that creates webview runs or is queued before the one that configures it.
		 if(bgType == BACKGROUND_TYPE.NO_BACKGROUND){
			 setColor(org.andengine.util.color.Color.BLACK);
		 }else{
			 setHandlers();
			 setBackbroud();
			 setCloseBtn();
		 }
		 setInformationWebView(bgType);
		
	}
	
	/**
	 * アタッチ後に追加で何かをしたい場合
	 */
	protected void setHandlers(){}

	/**
	 * ユビメッセージを効果的に表示するためのハンドラ
	 */
	protected void setYubiImageLayout(){}
	
	// ==========================================================
	// METHOD
	// ==========================================================
	protected void onClose(){
		if(retring){return;}
		// Without a user id there is nothing to refresh, so the scene closes at once.
		if(NZPropertyManager.getInstance().hasU_id()){
			retring = true;
			NZGetUserInfoAPI api = new NZGetUserInfoAPI();
			api.setWebAPIListener(new WebAPI.NZWebAPIListener(){
				@Override
				public void onFinished(Map<String, String> result) {
					// Status is updated before the subclass handles the close, so it sees the new
					// user info.
					StatusManager.updateUserInfo(result);
					handleCloseCommand();
				}

				@Override
				public void onFailed(Exception e) {
				    // The failure callback may run off the UI thread, so the dialog is built
				    // through runOnUiThread.
				    Utils.getBaseGameActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            NZDialogBuilder.makeADialog(
                                    Utils.getBaseGameActivity(), 
                                    Utils.getRString("net_error_dialog_title"), 
                                    Utils.getRString("net_error_dialog_msg"), 
                                    Utils.getRString("net_error_dialog_confirm"), "", "",
                                    new NZDialogBuilder.NZdialogOnClickListener() {
                                        @Override
                                        public void onButton1Click(
                                                DialogInterface dialog, int which) {
                                            // The flag must be cleared first, or the guard at the
                                            // top of onClose would block the retry. The dialog has
                                            // only a confirm button, so retrying is the only way
                                            // out.
                                            retring = false;
                                            onClose();
                                        }
                            }).show();
                        }
				    });
				}
			});
			api.execute();
		}else{
			handleCloseCommand();	
		}
	}
	
	/**
	 * Called after a successful refresh, or directly when no user id exists.
	 */
	abstract void handleCloseCommand();
	
	/**
	 * 閉じるボタン
	 */
	private void setCloseBtn(){
		// バツボタン
		close = Utils.makeNZButtonSprite(33f, 38f,
				"com_close_btn.png");
		attachChild(close);
		close.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClose();
			}
		});
	}
	abstract void onClickCloseButton();

	/**
	 * スタート位置
	 * @param startFrom
	 */
	public void setStartFrom(String startFrom) {
		this.startFrom = startFrom;
	}

	/**
	 * The child is positioned in the parent's coordinates. Its +80 cancels the parent's -80, so
	 * the child's centre lands at (320, 480) in scene coordinates.
	 */
	private void setBackbroud() {
		Sprite bg = Utils.makeSprite(0,
				-80,
				"info_bg.png");	
		attachChild(bg);
		
		Sprite bgChild = Utils.makeSprite(0,
				0,
				"info_bg2.png");	
		bg.attachChild(bgChild);
		bgChild.setPosition(
				320f - bgChild.getWidth()/2f,
				480f - bgChild.getHeight()/2f + 80f
				);
	}

	/**
	 * A touch inside the close button is forwarded to it, and the scene's own handling still runs
	 * afterwards.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if(close!=null){
			if(close.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				close.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	
	/**
	 * WebView calls must run on the UI thread, so all setup is posted there.
	 */
	private void setInformationWebView( final BACKGROUND_TYPE bgtype) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				webview.setEnabled(false);
				webview.setBackgroundColor(0);	
				// The scale grows with display width: 480 pixels gives 131, and 720 gives 196
				// after truncation.
				webview.setInitialScale((int)(131f*(context.DISPLAY_WIDTH /480f)));
				webview.setVerticalFadingEdgeEnabled(true);
				webview.loadUrl(webURL);
				
				// Consuming long clicks stops the WebView's default long-press behaviour.
				webview.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				WebSettings os = webview.getSettings();
				os.setJavaScriptEnabled(true);
				// Webのサイズに合う
				os.setUseWideViewPort(true);
				// Webの拡大縮小
				os.setLoadWithOverviewMode(true);
				
				if(bgtype == BACKGROUND_TYPE.INFORMATION_BACKGROUND){
					// The cast holds because addWebView placed webview in a LinearLayout with
					// LinearLayout.LayoutParams. For a 480-pixel-wide display these fractions give
					// roughly 500 high, 402 wide, 140 top and 44 left. The int casts truncate.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webview.getLayoutParams();
					lp.height = (int)(context.DISPLAY_WIDTH * (1.0416666f));
					lp.width = (int)(context.DISPLAY_WIDTH * (0.8375f));
					lp.topMargin = (int)(context.DISPLAY_WIDTH * (0.29166666f));
					lp.leftMargin = (int)(context.DISPLAY_WIDTH * (0.09166667f));
					webview.setLayoutParams(lp);
				}else{
					// Replaces the 1x0 params from addWebView so the page fills the overlay.
					webview.setLayoutParams(new LinearLayout.LayoutParams(
		                     LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		});
	}
	
	protected void loadTextureCache() {
		
	}
	
	/**
	 * An inner class, so its client can call onClose and this scene's abstract handlers.
	 */
	private class NZWebView extends WebView{

		public NZWebView(Context context) {
			super(context);
			WebViewClient lwvc = new WebViewClient(){

				// Scrollbar style and JavaScript are set again after each page finishes.
				public void onPageFinished(WebView view, String url) {
					setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
					getSettings().setJavaScriptEnabled(true);
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Utils.debugLog("alex loadurl:"+url);
					if(url.startsWith("nazo://")){
						if(url.equals("nazo://close")){
							onClose();
							
						}else if(url.equals("nazo://data")){
							handleDataCommand();
							
						}else if(url.equals("nazo://start")){
							handleStartCommand();
							
						}
						else if(url.equals("nazo://facebook")){
							handleFacebookCommand();
							
						}
						else if(url.equals("nazo://twitter")){
							handleTwitterCommand();
							
						}
						else if(url.startsWith("nazo://?func=browser&url=")){
							handleBrowserCommand(url);
							
						}else if(url.startsWith("nazo://?func=sms&text=")){
							handleSMSCommand(url);
							
						}
					}else if(url.startsWith("line://msg/text/")){

						// The link is handed to whatever app handles it. If no app is installed,
						// the exception is only logged.
						Uri urli =Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try{
						    Utils.getBaseGameActivity().startActivity(i);
						}catch(ActivityNotFoundException ex){
						    Utils.debugLog("line not found:"+ ex.toString());
						}

					}else if(url.startsWith("mailto:")){				
						Uri urli =Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
						try{
						    Utils.getBaseGameActivity().startActivity(i);
						}catch(ActivityNotFoundException ex){
						    Utils.debugLog("mail not found:"+ ex.toString());
						}
					}else if(url.startsWith("market://")){			
						Uri urli =Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW,urli);
						try{
						    Utils.getBaseGameActivity().startActivity(i);
						}catch(ActivityNotFoundException ex){
						    Utils.debugLog("market not found:"+ ex.toString());
						}
					}else{
						
						/*
						 * href先がパスのリストにないなら外部ブラウザ
						 */
						String[] urlWhiteList = new String[]{
								"http://img.riddle-game.example",
								"https://web.riddle-game.example",
								"http://dev.img.riddle-game.example",
								"https://dev.web.riddle-game.example"
			                };
			                
			                // A link stays inside only if both its scheme and its host match a
			                // listed entry, ignoring case; port and path are not checked. An http
			                // link to a host that is listed only with https therefore goes
			                // outside. A URL without a host also goes outside, because
			                // equalsIgnoreCase(null) is false.
			                boolean isInsideURL = false;
			                Uri targetUri = Uri.parse(url);
			                String targetScheme = targetUri.getScheme();
			                String targetHost = targetUri.getHost();
			                 
			                for (int i = 0; i < urlWhiteList.length; i++)
			                {
			                    Uri allowedUri = Uri.parse(urlWhiteList[i]);
			                    if(allowedUri.getScheme().equalsIgnoreCase(targetScheme)
			                            && allowedUri.getHost().equalsIgnoreCase(targetHost)){
			                        isInsideURL = true;
			                        break;
			                    }
			                 
			                }
			                if(!isInsideURL){
			                	
			    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    				context.startActivity(i);
			                	return true;
			                }else{
			                	// Loading through the overridden loadUrl attaches the headers.
			                	// Returning true keeps the WebView from also loading the page
			                	// itself.
			                	setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
				    			getSettings().setJavaScriptEnabled(true);
				    			loadUrl(url);
					    		return true;
			    			
			                }
						}
						// Every branch ends by returning true, so the WebView never loads any URL
						// on its own.
						return true;
					}
				
				
			};
			setWebViewClient(lwvc);

		}
		
		/**
		 * Every load, including the first load of webURL, carries the extra headers.
		 */
		@Override
		public void loadUrl(String url) {
			super.loadUrl(url, getHttpHeaders());
		}

	    /**
	     * Builds a new map on each call, so language, billing type, UID and time zone reflect
	     * their values at load time.
	     */
	    private Map<String, String> getHttpHeaders()
	    {
	        String pMarket;
	        if ( StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY ){
	            pMarket = MARKET_TYPE_HDVALUE; // googleplay
	        } else { 
	            pMarket = "3"; // other
	        }
	        
	        String pLanguage = StatusManager.getInstance().getPropertyManager().getLanguageType();
	        
	        String pUID = NZHttpPost.makeUIDString();
	        
	        String pTimeZone = WebAPI.WebAPIRunnable.getTimeZone();
	        
	        Map<String, String> extraHeaders = new HashMap<String, String>();
	        // BASIC header
	        extraHeaders.put(MARKET_TYPE_HDPARA, pMarket);
	        extraHeaders.put(LANGUAGE_HDPARA, pLanguage);


	        // Advance header
	        extraHeaders.put(UID_HDPARA, pUID);
            extraHeaders.put(TIME_ZONE_HDPARA, pTimeZone);

	        // This loop only logs the headers.
	        Iterator<Entry<String, String>> entries = extraHeaders.entrySet().iterator();
	        while( entries.hasNext() ){
	            Entry<String, String> e = entries.next();
				Utils.debugLog("alex debug key:"+e.getKey()+ " value:"+e.getValue());
	        }
	        
	        
	        return extraHeaders;
	    }
	}
	
	/**
	 * frameLayout holds a LinearLayout, which holds webview. It is the view that getOverLayView
	 * hands out.
	 */
	protected void setNativeView(){
		    Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		        frameLayout = new FrameLayout(context);
		        addWebView(frameLayout);
		      }
		    });
		  }
	
	protected void addFingerPointer(FrameLayout fl){
		
	}
	
	
	NZWebView webview;
	private void addWebView(FrameLayout fl) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
		                     LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    fl.addView(ll, paras);
	    webview = new NZWebView(
	    		context
	    		);
	    // The 1x0 size is temporary; setInformationWebView replaces it.
	    LinearLayout.LayoutParams paras2 = new LinearLayout.LayoutParams(
                1, 0);
	    ll.addView(webview, paras2);
	}
	
	// ==========================================================
	// OVERRIDE
	// ==========================================================
	@Override
	public boolean isOverlayViewExist() {
		return true;
	}

	@Override
	public View getOverLayView() {
		return frameLayout;
	}
	
	/**
	 * Scenes of this type are pushed with UP and popped with DOWN.
	 */
	@Override
	public NZScene.PushType getPushType() {
		return NZScene.PushType.UP;
	}

	@Override
	public NZScene.PushType getPopType() {
		return NZScene.PushType.DOWN;
	}
	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}
	
	abstract void handleStartCommand();
	abstract void handleDataCommand();
	abstract void handleFacebookCommand();
	abstract void handleTwitterCommand();
	abstract void handleBrowserCommand(String url);
	abstract void handleSMSCommand(String url);

	
	// ==========================================================
	// UTIL METHOD
	// ==========================================================
	private String reverseString(String s){
		StringBuffer sb = new StringBuffer(s);
		String s2 = sb.reverse().toString();
		return s2;
	}
	
	public static Map<String, List<String>> getQueryParams(String url) {
	    try {
	        Map<String, List<String>> params = new HashMap<String, List<String>>();
	        String[] urlParts = url.split("\\?");
	        if (urlParts.length > 1) {
	            String query = urlParts[1];
	            for (String param : query.split("&")) {
	                String pair[] = param.split("=");
	                String key = URLDecoder.decode(pair[0], "UTF-8");
	                String value = "";
	                if (pair.length > 1) {
	                    value = URLDecoder.decode(pair[1], "UTF-8");
	                }
	                List<String> values = params.get(key);
	                if (values == null) {
	                    values = new ArrayList<String>();
	                    params.put(key, values);
	                }
	                values.add(value);
	            }
	        }
	        return params;
	    } catch (UnsupportedEncodingException ex) {
	        // The UTF-8 charset is always available in Java, so this branch is turned into an
	        // AssertionError.
	        throw new AssertionError(ex);
	    }
	    
	}

	
	
}
