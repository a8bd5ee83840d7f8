/*
 * Runs an in-app OAuth sign-in inside a WebView and turns the provider's redirect into a stored
 * token. onCreate clears cookies, sets up the WebView clients through initWeb, and for Sina loads
 * the authorize page. When a page whose URL starts with callbackUrl begins to load, the client
 * stops it, strips the callback prefix and fragment marker, and posts the rest to
 * shareAuthHandler. The handler hands that string to the Sina token manager, fetches the screen
 * name, and finishes with RESULT_OK or RESULT_CANCELED. The activity finishes itself on pause, so
 * the whole flow must complete while it stays in front.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.api.Api;
import com.talderex.radio.net.ParamBundle;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.Utils;
import com.talderex.share.ShareMgr;
import com.talderex.share.SinaTokenManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FMShareAuth extends FMActivity {
	public static final String KEY_AUTH_SOURCE = "key_auth_source";
	private static final String TAG = "FMShareAuth";
	/**
	 * Message codes posted from onPageStarted to shareAuthHandler, one per share target; the
	 * handler acts only on GET_SINA_ACCESS_TOKEN.
	 */
	protected static final int GET_SINA_ACCESS_TOKEN = 300;
	protected static final int GET_SINA_NAME = 301;
	protected static final int GET_RENREN_ACCESS_TOKEN = 400;
	protected static final int GET_TENCENT_ACCESS_TOKEN = 500;
	
	private Api api;
	private View loading;
	private WebView webView;
	/**
	 * URL prefix that marks the redirect carrying the token; it is set only in the Sina branch of
	 * onCreate and must equal the redirect_uri sent in loadSina.
	 */
	private String callbackUrl;
	private WebViewClient webViewClient;
	/**
	 * A ShareMgr SHARE_TO_* code from the intent; it picks both the page loaded and the message
	 * code posted on redirect.
	 */
	private int source;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_authsina);

		webView = (WebView) findViewById(R.id.container);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		this.api = FmApp.getRadioManager(FMShareAuth.this).getApi();
		
		// CookieSyncManager.createInstance must run before CookieManager is used on older Android
		// releases; clearing all cookies makes the provider ask for a fresh login instead of
		// reusing a stored session.
		CookieSyncManager.createInstance(this);
		CookieManager cmr = CookieManager.getInstance();
		cmr.removeAllCookie();
		
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing key, which is SHARE_TO_DOUBAN and matches no case below,
		// so no page is loaded and the spinner stays up.
		source = extras.getInt(KEY_AUTH_SOURCE);
		// The clients must be installed before loadSina, or the first redirect would not reach
		// onPageStarted here.
		initWeb();
		switch (source) {
		case ShareMgr.SHARE_TO_SINA:
			callbackUrl = "http://douban.fm/";
			loadSina();
			break;
		}
		
		
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen for any reason ends the sign-in; since no result is set on this path,
		// the caller receives the default RESULT_CANCELED.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The try keeps a failing destroy from skipping super.onDestroy, which unregisters the
		// activity from FmApp.
		try {
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first steps back through the WebView history; only when there is nothing to go back
		// to does the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				handled = true;
			}
		} 
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// WebView history and page state are kept across recreation through the same bundle the
		// activity uses.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		webView.restoreState(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	 
	protected void initWeb() {
		// Provider login pages rely on JavaScript, pop-up windows and DOM storage, so all are
		// enabled before any page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webViewClient = new WebViewClient() {
			
			
			public void onPageFinished(WebView view, String url) {
				DBLog.d("Auth web", "finished:" + url);
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				DBLog.d("Auth web", "started:" + url);
				loading.setVisibility(View.VISIBLE);
				
				// the redirect to the callback url carries the token in its fragment
				if (url.startsWith(callbackUrl)) {
					DBLog.d("Auth web", "started with callback:" + url);
					// Stopping here keeps the WebView from actually requesting the callback site;
					// only the URL itself is needed.
					try {
						webView.stopLoading();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					switch (source) {
					case ShareMgr.SHARE_TO_SINA:
						msg.what = GET_SINA_ACCESS_TOKEN;
						break;
					case ShareMgr.SHARE_TO_RENREN:
						msg.what = GET_RENREN_ACCESS_TOKEN;
						break;
					case ShareMgr.SHARE_TO_TENCENT:
						msg.what = GET_TENCENT_ACCESS_TOKEN;
						break;
					}
					
					String curl = url.replace(callbackUrl, "");
					if (curl.startsWith("/")) {
						curl = curl.replaceFirst("/", "");
					}
					if (curl.startsWith("%")) {
						curl = curl.replaceFirst("%23", "");
					} else if (curl.startsWith("#")) {
						curl = curl.replaceFirst("#", "");
					}
					msg.obj = curl;
					// The message is queued, so token handling runs after onPageStarted returns
					// rather than inside the WebView callback.
					shareAuthHandler.sendMessage(msg);
				} else {
					DBLog.d("Auth web", "started without callback:" + url);
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				DBLog.d(TAG, failingUrl + "-error:" + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, android.net.http.SslError error) {
				// Any certificate error aborts the load instead of continuing to the page.
				handler.cancel();
			}
		
		};

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				// When the page's script closes its window, the sign-in is treated as cancelled.
				FMShareAuth.this.setResult(Activity.RESULT_CANCELED);
				FMShareAuth.this.finish();
				super.onCloseWindow(window);
			}
		};
		
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
	}

	private void loadSina() {
		Bundle params = new Bundle();
		params.putString("client_id", SinaTokenManager.APP_KEY);
		params.putString("redirect_uri", "http://douban.fm/");
		// With response_type token the provider returns the token in the fragment of redirect_uri,
		// which is why onPageStarted watches for that prefix.
		params.putString("response_type", "token");
		params.putString("display", "mobile");
		String url = "https://api.weibo.com/oauth2/authorize?" + Utils.encodeUrl(params);
		webView.loadUrl(url);
	}
	

	
	/**
	 * Created with the activity, so its messages are handled on the thread that built the
	 * activity.
	 */
	private Handler shareAuthHandler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.VISIBLE);
			String url = "";
			if (msg.obj != null) {
				url = (String) msg.obj;
			}
			url = "http://douban.fm/?"+url;
			switch (msg.what) {
			case GET_SINA_ACCESS_TOKEN:
				final SinaTokenManager st = ShareMgr.getInstance(FMShareAuth.this).stm;
				try {
					// If the tokens cannot be parsed, the flow ends as cancelled and no user
					// lookup is made.
					st.updateTokens(url);
				} catch (Exception e1) {
					FMShareAuth.this.setResult(Activity.RESULT_CANCELED);
					FMShareAuth.this.finish();
					return;
				}
					
					// The uid sent here is the one read from the manager after updateTokens.
					ParamBundle rp = new ParamBundle();
					rp.put("access_token", st.getAccessToken());
					rp.put("source", SinaTokenManager.APP_KEY);
					rp.put("uid", st.uid);
					api.getSinaInfo("https://api.weibo.com/2/users/show.json", rp, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							DBLog.d(TAG, "start getting name");
							super.onStart();
						}
						@Override
						public void onSuccess(String content) {
							DBLog.d(TAG, "onSuccess:"+content);
							try {
								JSONObject jo = new JSONObject(content);
								// optString gives "" when screen_name is absent; even a parse
								// failure still ends with RESULT_OK, because the token was already
								// accepted.
								st.setName(jo.optString("screen_name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FMShareAuth.this.setResult(Activity.RESULT_OK);
							FMShareAuth.this.finish();
						}
						
						public void onFailure(Throwable error, String content) {
							DBLog.d(TAG, "onFailure:"+content);
							error.printStackTrace();
							super.onFailure(error, content);
							// The token set by updateTokens stays in the manager even though the
							// caller is told the sign-in was cancelled.
							FMShareAuth.this.setResult(Activity.RESULT_CANCELED);
							FMShareAuth.this.finish();
						}
					});
				
				break;
			default:
				break;
			}
		};
	};
		
}
