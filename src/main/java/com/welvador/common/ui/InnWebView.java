/*
 * WebView subclass with a one-call default setup and two abstract client bases. InitDefaultSetting
 * must be called by the owner after construction; it hides scrollbars, enables JavaScript, DOM
 * storage, geolocation and plugins, and sets a narrow-column, fit-to-overview layout.
 * InnWebChromeClient turns JavaScript alert, confirm and prompt into native AlertDialogs and logs
 * console output, while InnWebViewClient only logs load errors. Both nested classes read the outer
 * class's static logging fields; with D false, the console logging writes nothing.
 */
package com.welvador.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

public class InnWebView extends WebView{
	
	private static final String TAG = "inno";
	private static String CLASS = "InnWebView";
	private static boolean D = false;
	
	public InnWebView(Context context) {
        super(context);
    }

    public InnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Nothing here runs from the constructors; a view that skips this call keeps the platform
     * defaults, including JavaScript off.
     */
    public void InitDefaultSetting( Context context ) {
    	
        setClickable( true );
        setLongClickable( true );
        setScrollContainer( false );
        
        setHorizontalScrollBarEnabled( false );
        setVerticalScrollBarEnabled( false );
        setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
        
        setAnimation(null);
        setAnimationCacheEnabled(false);
        
        // Allow JavaScript
        WebSettings webSettings = getSettings();
        
        // NARROW_COLUMNS reflows text columns to the view width; with the wide viewport off, pages
        // are laid out at the view's own width, and overview mode zooms out so content fits that
        // width.
        webSettings.setLayoutAlgorithm( LayoutAlgorithm.NARROW_COLUMNS );
       
        webSettings.setUseWideViewPort( false );
        
        webSettings.setLoadWithOverviewMode( true );
        
        // Form data is saved but passwords are not; DOM storage enables localStorage and
        // sessionStorage for pages.
        webSettings.setSaveFormData( true );
        webSettings.setDomStorageEnabled( true );
        webSettings.setSavePassword( false );
        webSettings.setJavaScriptEnabled( true );
        
        webSettings.setLightTouchEnabled( true );
        
        // With multiple windows off, the WebView does not ask the chrome client to create new
        // windows.
        webSettings.setSupportMultipleWindows( false );
      
		webSettings.setGeolocationEnabled( true );

		webSettings.setLoadsImagesAutomatically( true );
		
		webSettings.setPluginState( PluginState.ON );
		
    }
    
    @Override
    public boolean performLongClick() {
    	// Long clicks are not handled
       	return false;
    }
    
    /**
     * Abstract although it declares no abstract methods, so it must be subclassed to be used.
     */
    public static abstract class InnWebChromeClient extends WebChromeClient {
    	
    	@Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Both overloads only log when D is set and then delegate to super, so the return
            // value is whatever WebChromeClient gives.
            if ( D ) Log.d(TAG, CLASS + ", onConsoleMessage (" + consoleMessage.messageLevel() + ") : " + consoleMessage.message() );
            return super.onConsoleMessage( consoleMessage );
        }
    	
    	@Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if ( D ) Log.d(TAG, CLASS + ", onConsoleMessage (" + lineNumber + ") : " + message );
            super.onConsoleMessage( message, lineNumber, sourceID );
        }
       
        /**
         * Returning true tells the WebView the dialog is handled here, so the script stays blocked
         * until result.confirm or result.cancel is called; OK confirms and a back-key cancel
         * cancels.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                       result.confirm();
                                       dialog.dismiss();
                            }
                    })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Maps the buttons to the script's confirm() outcome: OK confirms (true), Cancel or
            // back cancels (false); dismiss does not fire the cancel listener, so each path ends
            // the pending result once.
            new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                                result.confirm();
                                dialog.dismiss();
                            }
                    })
                    .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           result.cancel();
                           dialog.dismiss();
                        }
                    })
                .create()
                .show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());    
            // Single-line field prefilled with defaultValue; its text when OK is pressed becomes
            // the prompt's return value, while Cancel or back returns no value.
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            dialog.setView(et);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.setMessage(message)
                .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                result.confirm(et.getText().toString());
                                dialog.dismiss();
                            }
                    })
                    .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           result.cancel();
                           dialog.dismiss();
                        }
                    })
                .create()
                .show();
            return true;
        }
    	
        @Override
        public boolean onJsTimeout() {
        	// Logged unconditionally; returning true asks the WebView to interrupt the
        	// long-running script.
        	Log.e(TAG, CLASS + ", onJsTimeout");
    		return true;
    	}
    }
    
    public static abstract class InnWebViewClient extends WebViewClient {
    	
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logs each load error with the failing URL and does not call super, so no other
            // handling occurs here.
            Log.e( TAG, CLASS + ", onReceivedError, errorCode: " + errorCode + ", onReceivedError: " + description + ", failingUr: " + failingUrl );
        }
    }
}
