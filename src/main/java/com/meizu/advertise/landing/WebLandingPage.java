/*
 * Hosts an ad landing page inside a host Activity. onCreate builds a white FrameLayout and then
 * either adds a configured ContentWebView that loads the intent's "url" extra, or, when offline,
 * adds a tip text that is swapped for the web view on a tap or a connectivity broadcast. That swap
 * happens only while the resumed flag, kept by onResume, onPause and onStop, is set. The Back key
 * walks web history and then calls closeLanding, which may start the "closeintent" from the zkdata
 * bundle before finishing the activity. A reload broadcast feeds a parsed intent into onNewIntent,
 * and downloads and non-http links are handed off as intents.
 */
package com.meizu.advertise.landing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.advertise.api.ResultCallback;
import com.meizu.advertise.log.HostLogger;

import java.lang.reflect.Method;
import java.util.Locale;

public class WebLandingPage extends LandingPage {

	/**
	 * Page to show, as an address or as inline HTML. It is stored only when non-empty in onCreate,
	 * replaced by onNewIntent, and read by the offline retry paths when they build the web view.
	 */
	private String url = null;
	/**
	 * Intent URI taken from the zkdata bundle. closeLanding parses and starts it before finishing;
	 * when it is null or empty, nothing is started.
	 */
	private String closeIntentUri = null; 
	private WebView webView = null;
	/**
	 * Extras bundle forwarded with every download broadcast. It is null when the launching intent
	 * carries none.
	 */
	private Bundle zkData = null;
	private BroadcastReceiver connectivityReceiver = null;
	/**
	 * Channel used to build the download broadcast action "com.<channel>.ADD_DOWNLOAD_TASK". It is
	 * read from the intent first, and from zkData when the intent's value is missing or empty.
	 */
	private String adChannel = null;
	/**
	 * True from onResume until onPause or onStop. Both offline retry paths build the web view only
	 * while this is set.
	 */
	private boolean resumed = false;
	private FrameLayout container = null;
	/**
	 * Offline message view. It is non-null only until the web view replaces it in the container.
	 */
	private TipTextView tipView = null;
	/**
	 * Top margin given to every child added to the container; nothing here changes it from 0.
	 */
	private int topMargin = 0;
	private ResultCallback listener = null;
	
	public WebLandingPage(Activity activity, Intent intent, ResultCallback listener) {
		super(activity, intent);
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("zklog_LandingPageCommon", "onCreate() start");
		try {
			Intent intent = this.intent;
			
			container = new FrameLayout(activity);
			container.setBackgroundColor(Color.WHITE);
			container.setFitsSystemWindows(true);
			
			// The container becomes the content view before anything can fail, so the catch below
			// can still close a page that is already on screen.
			activity.setContentView(container);
			
			try {
				IntentFilter intentFilter = new IntentFilter("landingpage_reloadwebview");
				intentFilter.setPriority(1000);
				// Only this app may reload the page: the receiver is not exported.
				if (Build.VERSION.SDK_INT >= 33) {
					activity.registerReceiver(reloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					// Below API 33, senders must instead hold this package's LANDING_PAGE
					// permission; any registration failure is ignored and the page still opens.
					activity.registerReceiver(reloadReceiver, intentFilter,
							activity.getPackageName() + ".permission.LANDING_PAGE", null);
				}
			} catch (Throwable ex) {
			}
			
			intent.getAction();
			String url = intent.getStringExtra("url");
			
			zkData = intent.getBundleExtra("zkdata");
			if(zkData != null){
			    closeIntentUri = zkData.getString("closeintent");
			}
			
			try {
			    adChannel = intent.getStringExtra("adchannel");
			    if(adChannel == null || adChannel.isEmpty()){
			        // When zkData is null this throws; the exception is caught and only logged,
			        // and adChannel keeps whatever the intent gave.
			        adChannel = zkData.getString("adchannel");
			    }
			} catch (Throwable ex) {
			    Log.e("zklog_LandingPageCommon", "Can't read Channel in LandingPage");
			}
			
			// A missing or empty url leaves the white container blank, with only a log line.
			if(url != null && url.length() > 0) {
				this.url = url;
				
				// Online, the web view is created and loaded at once. Offline, a tip is shown and
				// the web view is built later by a tap or by a connectivity change.
				if(NetworkUtils.isNetworkAvailable(activity) == true) {
					webView = new ContentWebView(activity, true, true);
					// Any string starting with "http", including "https", is loaded as an address.
					// Anything else is rendered as HTML, so "<p>Hi</p>" shows that paragraph.
					if(url.startsWith("http") == true) {
						webView.loadUrl(url);
					} else {
						webView.loadData(url, "text/html; charset=UTF-8", null);
					}
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					lp.topMargin = topMargin;
					container.addView(webView, lp);
				} else {
				    tipView = new TipTextView(activity);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					lp.topMargin = topMargin;
					container.addView(tipView, lp);
					
					String tipText = null;
					Resources resources = activity.getResources();
					Configuration config = resources.getConfiguration();
					Locale locale = config.locale;
					String language = locale.getLanguage();
					// Only a locale language of "zh" gets the Chinese message; every other
					// language gets the English one.
					if(language.equalsIgnoreCase("zh") == true) {
						tipText = "当前网络不可用！";
					} else {
						tipText = "Current network unavailable!";
					}
					
					tipView.setText(tipText);
					
					tipView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the web view only once: a url must exist, no web view may
							// exist yet, and the network must be back. The resumed check keeps a
							// paused page from building one.
							if(WebLandingPage.this.url != null && WebLandingPage.this.webView == null && NetworkUtils.isNetworkAvailable(activity) == true) {
								if(resumed == true) {
									webView = new ContentWebView(activity, true, true);
									if(WebLandingPage.this.url.startsWith("http") == true) {
										webView.loadUrl(WebLandingPage.this.url);
									} else {
										webView.loadData(WebLandingPage.this.url, "text/html; charset=UTF-8", null);
									}
									
									FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
									lp.topMargin = topMargin;
									container.addView(webView, lp);
									
									// Removing the tip after adding the web view leaves the web
									// view as the container's only content child.
									if(tipView != null) {
										container.removeView(tipView);
										tipView = null;
									}
								}
							}
						}
					});
					
					// Keeps a single connectivity receiver; onDestroy unregisters it.
					if(connectivityReceiver == null) {
						connectivityReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								if(WebLandingPage.this.url != null && WebLandingPage.this.webView == null && NetworkUtils.isNetworkAvailable(activity) == true) {
									if(resumed == true) {
										webView = new ContentWebView(activity, true, true);
										if(WebLandingPage.this.url.startsWith("http") == true) {
											webView.loadUrl(WebLandingPage.this.url);
										} else {
											webView.loadData(WebLandingPage.this.url, "text/html; charset=UTF-8", null);
										}
										
										FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
										lp.topMargin = topMargin;
										container.addView(webView, lp);
										
										if(tipView != null) {
											container.removeView(tipView);
											tipView = null;
										}
									} else {
										if(tipView != null) {
											String tipText = null;
											Resources resources = context.getResources();
											Configuration config = resources.getConfiguration();
											Locale locale = config.locale;
											String language = locale.getLanguage();
											if(language.equalsIgnoreCase("zh") == true) {
												tipText = "点击刷新";
											} else {
												tipText = "Click to refresh";
											}
											
											tipView.setText(tipText);
										}
									}
								}
							}
						};
						
						try {
							// Fires on network changes. If registration fails, tapping the tip is
							// the only way to retry.
							IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
							activity.registerReceiver(connectivityReceiver, intentFilter);
						} catch (Throwable ex) {
						}
					}
				}
				
				Log.i("zklog_LandingPageCommon", "onCreate(), load url:" + url);
			} else {
				Log.e("zklog_LandingPageCommon", "onCreate(), url is null");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			
			closeLanding();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("zklog_LandingPageCommon", "onNewIntent() start");
		if(webView != null) {
			url = intent.getStringExtra("url");
			webView.clearHistory();
			if(url.startsWith("http") == true) {
				webView.loadUrl(url);
			} else {
				webView.loadData(url, "text/html; charset=UTF-8", null);
			}
			
			Log.i("zklog_LandingPageCommon", "onNewIntent(), load url:" + url);
		}
	}

	public WebView getWebView() {
		return webView;
	}
	
	@Override
	public void onResume() {
		resumed = true;
		if(webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		resumed = false;
		if(webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onStop() {
		resumed = false;
	}

	@Override
	public void onDestroy() {
		// Exceptions here are swallowed, for example from unregistering a receiver that was never
		// registered.
		try {
			if(connectivityReceiver != null) {
				activity.unregisterReceiver(connectivityReceiver);
				connectivityReceiver = null;
			}
			
			activity.unregisterReceiver(reloadReceiver);
		} catch (Throwable ex) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a web view exists. On the offline tip screen, the base class
		// handles keys.
		if(webView != null) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				handleBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Steps back through web history first; Back on the first page closes the landing page.
	 */
	private void handleBack() {
		if(webView != null) {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				closeLanding();
			}
		}
	}
	
	/**
	 * Starts the optional close intent, ignoring parse or launch errors. The activity is finished
	 * 500 ms later through a Handler on the calling thread's looper, so the finish happens even
	 * when the intent fails.
	 */
	private void closeLanding() {
		if(closeIntentUri != null && closeIntentUri.length() > 0) {
			try {
				Intent intent = Intent.parseUri(closeIntentUri, 0);
				activity.startActivity(intent);
			} catch (Throwable ex) {
			}
		}
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		handler.postDelayed(runnable, 500);
	}
	
	/**
	 * Centred 12sp message that fills the container; its click handler is attached in onCreate.
	 */
	private class TipTextView extends TextView {

		public TipTextView(Context context) {
			super(context);
			
			setTextColor(0x89000000);
			setTextSize(12);
			setGravity(Gravity.CENTER);
		}
	}
	
    /**
     * WebView set up for landing pages. The constructor applies settings, cookies, both clients
     * and the download listener, and onDraw paints a thin loading bar from the progress the chrome
     * client reports.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class ContentWebView extends WebView {

    	  protected String  lastUrl;
        protected float   progressHeight;
        /**
         * Progress is written by onProgressChanged; lastProgress holds the value last painted, so
         * the bar is drawn only when progress changes.
         */
        protected int     progress; 
    	  protected int     lastProgress;
        protected Paint   progressPaint;
        /**
         * When set, the next onPageFinished2 clears history and resets the flag.
         */
        protected boolean clearHistoryPending;
        /**
         * When true, network images are blocked while a page loads and unblocked when it finishes.
         */
        protected boolean blockImages;
        /**
         * When non-null, onDraw paints only this bitmap, centred on white, instead of the page.
         */
        protected Bitmap  splashBitmap;

        /**
         * Downloads are not fetched here. Each one is broadcast as
         * "com.<adChannel>.ADD_DOWNLOAD_TASK" with the url and zkData as extras, and send failures
         * are only logged.
         */
        protected DownloadListener downloadListener = new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		        Log.i("zklog_LandingPageCommon", "onDownloadStart(), url=" + url);
		        try {
		        	Intent it = new Intent("com."+adChannel+".ADD_DOWNLOAD_TASK");
		        	it.putExtra("url", url);
		        	it.putExtra("zkdata", zkData);
		        	getContext().sendBroadcast(it);
		        	Log.i("zklog_LandingPageCommon", "onDownloadStart(), send to download manager");
		        } catch (Throwable ex) {
		        	Log.e("zklog_LandingPageCommon", "onDownloadStart() catch " + ex.getMessage());
		        	ex.printStackTrace();
		        }
			}
        };
        
        /**
         * Cookie acceptance is global to CookieManager. Third-party cookies are enabled for this
         * view through reflection on API 21 and above; any failure leaves the default.
         */
        protected void configureCookies() {
			CookieManager.setAcceptFileSchemeCookies(true);
			CookieManager.getInstance().setAcceptCookie(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Method acceptThirdPartyCookies = CookieManager.getInstance().getClass().getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class); 
                    acceptThirdPartyCookies.setAccessible(true);
                    acceptThirdPartyCookies.invoke(CookieManager.getInstance(), this, true);
                } catch (Throwable ex) {
                }
            }
        }
        
        protected void configureSettings() {
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setTextZoom(100);
        	
            // 1000 is the system uid
            int uid = android.os.Process.myUid();
            // Under the system uid the database is disabled. Otherwise the database and
            // geolocation storage share the app's private "databases" directory.
            if(uid == 1000) {
            	  HostLogger.debug("SYSTEM_UID");
            	  settings.setDatabaseEnabled(false);
            } else {
            	  String path = getContext().getDir("databases", 0).getPath();
                settings.setDatabaseEnabled(true);
                settings.setDatabasePath(path);
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(path);
            }
            
            // The app cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes. Reaching the cap
            // triggers onReachedMaxAppCacheSize, which clears the cache.
            settings.setAppCacheMaxSize(5 * 1024 * 1024);
            settings.setAppCachePath(getContext().getDir("cache", 0).getPath());
            settings.setAllowFileAccess(true);
            // Errors from this setter are ignored so the remaining settings are still applied.
            try {
                settings.setAllowFileAccessFromFileURLs(true);
            } catch (Throwable t) {}
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setSaveFormData(true);
            settings.setDefaultTextEncodingName("UTF-8");

            // Mixed-content mode is set through reflection on API 21 and above to always allow;
            // failures leave the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Method mixedContentMode = WebSettings.class.getDeclaredMethod("setMixedContentMode", int.class);
                    mixedContentMode.setAccessible(true);
                    mixedContentMode.invoke(settings, android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                } catch (Throwable ex) {
                }
            }
        }

        protected void setupWebViewClient() {
            setWebViewClient(webViewClient);
        }
        
        @SuppressWarnings("deprecation")
        protected void setupChromeClient() {
            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only stores the value; the bar reflects it on the next draw.
                    progress = newProgress;
                }
                
                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                	clearCache(true);
                }
                
                @Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
					// Grants geolocation to every requesting origin without a prompt, with retain
					// set to false so the grant is not remembered.
					callback.invoke(origin, true, false);
					super.onGeolocationPermissionsShowPrompt(origin, callback);

					Log.i("zklog_LandingPageCommon", "onGeolocationPermissionsShowPrompt()");
				}
				
				@Override
				public void onGeolocationPermissionsHidePrompt() {
					super.onGeolocationPermissionsHidePrompt();
					
					Log.i("zklog_LandingPageCommon", "onGeolocationPermissionsHidePrompt()");
				}
            });
        }
        
        /**
         * Every caller in this class passes true for both flags. A false hardware flag would
         * switch the view to a software layer.
         */
        public ContentWebView(Context context, boolean hardware, boolean blockImages) {
            super(context);

            configureSettings();
            configureCookies();
            setupWebViewClient();
            setupChromeClient();

            lastUrl = "";

            // Holds the screen width in pixels. The bar height is width * 2 / 360, so a
            // 1080-pixel-wide screen gives a 6-pixel bar.
            float density = getResources().getDisplayMetrics().widthPixels;
            progressHeight = density * 2 / 360;
            progressPaint  = new Paint();
            progressPaint.setColor(Color.parseColor("#fff45600"));

            if (!hardware) setLayerType(LAYER_TYPE_SOFTWARE, null);

            this.blockImages = blockImages;

            setDownloadListener(downloadListener);
        }

        @Override
        protected void onDetachedFromWindow() {
            try {
                stopLoading();
                clearHistory();
            } catch (Throwable t) {}
            
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (splashBitmap != null) {
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(splashBitmap, (getWidth() - splashBitmap.getWidth())/2, (getHeight() - splashBitmap.getHeight())/2, null);
            } else {
                super.onDraw(canvas);

                if (progress != lastProgress && progress != 100) {
                    canvas.drawRect(0, 0, getMeasuredWidth() * progress / 100, progressHeight, progressPaint);
                    lastProgress = progress;
                }
            }
        }

        /**
         * Sends navigation callbacks to the overridable helpers below and adds title reporting and
         * SSL handling.
         */
        private WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleDeepLink(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageStarted2(view, url, favicon);
            }

            // After each finished page, its title is passed to listener.onError unless the title
            // contains a fixed host string.
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageFinished2(view, url);
                HostLogger.debug("onPageFinished: " + url);
                String title = view.getTitle();
                
                if(!title.contains("api-flow.flyme.cn")) {
                	listener.onError(title);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                onHistoryUpdated(url);
            }
            
    	    @Override
    	    public void onReceivedSslError(final WebView view, final android.webkit.SslErrorHandler handler, SslError error)
    	    {
    	        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	        builder.setMessage("SSL认证失败，无法继续访问");
    	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    	        {
    	            @Override
    	            public void onClick(DialogInterface dialog, int which)
    	            {
    	                handler.cancel();
    	            };
    	        });
    	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
    	        {
    	            @Override
    	            public void onClick(DialogInterface dialog, int which)
    	            {
    	                handler.cancel();
    	            }
    	        });
    	        builder.create().show();
    	        
    	        HostLogger.debug("onReceivedSslError : " + error.toString());
    	    }
            
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return true;
            }
        };

        /**
         * Non-http urls are treated as intent URIs and always consumed, even when nothing resolves
         * or the launch fails. Http and https urls return false so the web view loads them itself.
         */
        protected boolean handleDeepLink(WebView view, String url) {
            boolean ret;

            if (url.startsWith("http") == false) {
        		Log.i("zklog_LandingPageCommon", "onOverrideUrlLoading(), deeplink=" + url);

                Intent intent = null;
                try {
                	intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                	// The parsed intent is narrowed: it gets the browsable category, loses any
                	// explicit component and selector, and has its URI-grant flags stripped. A
                	// link can therefore reach only activities that accept browsable intents, and
                	// it carries no URI permissions.
                	intent.addCategory(Intent.CATEGORY_BROWSABLE);
                	intent.setComponent(null);
                	intent.setSelector(null);
                	intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                			| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                	
                    if(activity.getPackageManager().resolveActivity(intent, 0) != null) {
                    	try {
                    		// Request code -1 asks for no result. The call returns false when the
                    		// current activity is itself the best match, and then nothing is
                    		// launched.
                    		if(activity.startActivityIfNeeded(intent, -1) == true) {
                    			Log.i("zklog_LandingPageCommon", "onOverrideUrlLoading(), deeplink to launch apk ok");
                    		} else {
                        		Log.i("zklog_LandingPageCommon", "onOverrideUrlLoading(), deeplink to launch apk failed");
                    		}
                    	} catch (Throwable ex) {
                    		Log.e("zklog_LandingPageCommon", "onOverrideUrlLoading() startActivity catch " + ex.getMessage() + ", url=" + url);
                    		ex.printStackTrace();
                    	}
                    }
                } catch(Throwable t) {
                	Log.e("zklog_LandingPageCommon", "onOverrideUrlLoading() for " + url + " catch " + t.getMessage());
                	t.printStackTrace();
                }

                ret = true;
            } else {
            	ret = false;
        	}

        	return ret;
        }

        /**
         * Runs at the start of each page load; network image blocking is turned on here and turned
         * off again in onPageFinished2.
         */
        protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
            if (blockImages) {
            	view.getSettings().setBlockNetworkImage(true);
            }
        }

        protected void onPageFinished2(WebView webView, String url) {
            if (blockImages) {
            	webView.getSettings().setBlockNetworkImage(false);
            }

            if (clearHistoryPending) {
            	webView.clearHistory();
                clearHistoryPending = false;
            }
        }

        /**
         * Called on every history update; it does nothing here.
         */
        protected void onHistoryUpdated(String url) {
        }
    }

    /**
     * Expects an "intent" extra holding an intent URI, whose "url" extra becomes the new page
     * through onNewIntent. Any exception, such as from a missing or malformed extra, is swallowed.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("landingpage_reloadwebview".equals(action)) {
                try {
                    Intent nIntent = Intent.parseUri(intent.getStringExtra("intent"), 0);
                    onNewIntent(nIntent);
                } catch (Exception t) {}
            }
        }
    };
}
