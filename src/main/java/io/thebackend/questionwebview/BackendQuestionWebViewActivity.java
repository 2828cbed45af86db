/*
 * Shows local HTML pages from the app's assets in a WebView under a bar holding a close button,
 * sized and placed from the settings stored on the singleton. onCreate registers this instance on
 * the singleton so the file-load activities and the singleton's closeWebView can reach it. Page
 * script talks to the app through a bridge object named WebView, which reads ids, switches pages,
 * opens the picker and closes the screen. File input requests are parked in
 * filePathCallbackLollipop until the file-load activity that openGallery starts answers them.
 */
package io.thebackend.questionwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

public class BackendQuestionWebViewActivity extends Activity
{
    public WebView webView;
    public ValueCallback<Uri> filePathCallbackNormal;
    /**
     * Pending chooser callback. The file-load activities answer it and reset it to null.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    private WebSettings mWebSettings;

    private LinearLayout mainLayout;
    private LinearLayout webLayout;
    private LinearLayout buttonLayout;

    private final String LOGTAG = "BACKEND_QUESTION_LOG_2";
    /**
     * Created with the activity on the main thread. Work posted here from bridge methods, which
     * the WebView calls off that thread, therefore runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private final String webURLIndex = "BackendQuestionMain.html";
    private final String webURLList = "BackendQuestionList.html";

    private int imageMaxCount = 0; // 0일 때만 파일 선택 요청을 직접 처리하며, 0이 아닌 값은 1로 저장합니다.

    private void setButtonLayout(float weight) {
        buttonLayout = new LinearLayout(this);
        buttonLayout.setBackgroundColor(Color.BLACK);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));

        final LinearLayout layout = new LinearLayout(this);
        final Button button = new Button(this);

        // Runs after layout, when the bar's height is known. A bar 120 px high gets a 120x120
        // square at its right, holding a 60x60 button.
        buttonLayout.post(new Runnable() {
            @Override
            public void run()
            {
                int height = buttonLayout.getHeight();
                buttonLayout.setGravity(Gravity.RIGHT);
                layout.setLayoutParams(new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.setGravity(Gravity.CENTER);

                int buttonHeight = (int) (height * 0.5);
                button.setLayoutParams(new LinearLayout.LayoutParams(buttonHeight, buttonHeight));
            }
        });

        buttonLayout.addView(layout);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setBackgroundResource(R.drawable.x_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });
        layout.addView(button);
    }

    private void setWebViewLayout(float weight) {
        try {
            webLayout = new LinearLayout(this);
            webLayout.setOrientation(LinearLayout.VERTICAL);
            // A height of 0 with a weight lets the vertical parent split its space between this
            // layout and the button bar by weight.
            webLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));

            webView = new WebView(this);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("ConsoleLog", consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
                    return super.onConsoleMessage(consoleMessage);
                }

                @RequiresApi
                @Override
                public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // When the page has set a nonzero max, this returns false and leaves the
                    // request to the WebView's default handling.
                    if (imageMaxCount == 0) {
                        //5.0 이상에서는 ValueCallback<Uri> 형식이 아닌 ValueCallback<Uri[]> 형식을 취함
                        if (filePathCallbackLollipop != null) {
                            filePathCallbackLollipop.onReceiveValue(null);
                            filePathCallbackLollipop = null;
                        }

                        filePathCallbackLollipop = filePathCallback;

                        openGallery();

                        // Returning true tells the WebView that this callback will be invoked
                        // later, here by a file-load activity.
                        return true;
                    }

                    return false;
                }
            });

            mWebSettings = webView.getSettings();
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// webView 에서 cache 사용 안 함
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setAllowFileAccess(true);// assets 폴더에 있는 로컬 파일을 로드할 수 있도록 한다.
            // Pages loaded from file URLs may not reach other file URLs or other origins through
            // script. Assets still load because setAllowFileAccess is on.
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);

            // HTML 파일에서 안드로이드 프로젝트 함수 호출
            webView.addJavascriptInterface(new AndroidBridge(), "WebView");

            // 웹 로드
            webView.loadUrl(BackendQuestionWebView.getInstance().filePath + webURLIndex); //assets 폴더에 있는 로컬파일을 로드할 때
            webLayout.addView(webView);
        } catch (Exception e) {
            Log.e(LOGTAG, "onCreate : " + e.getMessage());
            // A failure here reaches the caller through onError and finishes the activity.
            BackendQuestionWebView.getInstance().unityCallback.onError(e.getMessage());

            finish();
        }
    }

    /**
     * Shared by the close button, the bridge's ClosePanel and the singleton's closeWebView. The
     * views are dropped before the caller is notified, and finish runs in finally so the screen
     * closes even if the callback is missing or throws.
     */
    public void closeWebView() {
        try {
            if (webLayout != null) {
                webLayout.removeAllViews();
                webLayout.setVisibility(View.GONE);
                webLayout = null;

                webView = null;
            }

            BackendQuestionWebView.getInstance().unityCallback.onCloseQuestionView();
        } catch (Exception e) {
            Log.e(LOGTAG, "closeWebView : " + e.getMessage());
        } finally {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // Registered first so the singleton and the file-load activities, which read this
            // field, reach the instance now on screen.
            BackendQuestionWebView.getInstance().backendQuestionWebViewActivity = this;

            mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // These are the margins set by the singleton's setWebViewLayout, and these params are
            // the ones addContentView applies.
            params.setMargins(
                    BackendQuestionWebView.getInstance().webViewMarginRect.left,
                    BackendQuestionWebView.getInstance().webViewMarginRect.top,
                    BackendQuestionWebView.getInstance().webViewMarginRect.right,
                    BackendQuestionWebView.getInstance().webViewMarginRect.bottom
            );

            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The bar is added before the web view, so it sits on top. With weights 1 and 11, the
            // bar takes 1/12 of the height and the page 11/12.
            setButtonLayout(BackendQuestionWebView.getInstance().buttonWeight);
            setWebViewLayout(BackendQuestionWebView.getInstance().questionViewWeight);

            mainLayout.addView(buttonLayout);
            mainLayout.addView(webLayout);

            addContentView(mainLayout, params);
        } catch (Exception e) {
            Log.e(LOGTAG, "onCreate : " + e.getMessage());
            BackendQuestionWebView.getInstance().unityCallback.onError(e.getMessage());
            e.printStackTrace();

            finish();
        }
    }

    public void openGallery()
    {
        Intent intent;

        // TIRAMISU is API 33, the level that uses READ_MEDIA_IMAGES in place of the storage
        // permissions. The activity starts without waiting for a result, because the chosen
        // activity answers the callback through the singleton.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(BackendQuestionWebViewActivity.this, BackendQuestionFileLoadAPI33.class);
        } else {
            intent = new Intent(BackendQuestionWebViewActivity.this, BackendQuestionFileLoad.class);
        }

        startActivity(intent);
    }

    /**
     * Exposed to page script as the global object WebView. Its methods run on a WebView thread
     * rather than the UI thread, so those that touch views post their work.
     */
    public class AndroidBridge {
        //자바스크립트에서는 WebView.GetGameId() 형식으로 호출
        private AndroidBridge(){}

        @JavascriptInterface
        public void ClosePanel() {
            handler.post(new Runnable() {
                public void run() {
                    closeWebView();
                }
            });
        }

        @JavascriptInterface
        public String GetGameId() {
            // Empty until openWebView sets it.
            return BackendQuestionWebView.getInstance().clientAppId;
        }

        @JavascriptInterface
        public String GetGamerIndate() {
            return BackendQuestionWebView.getInstance().gamerInDate;
        }

        @JavascriptInterface
        public void OpenGallery() {
            handler.post(new Runnable() {
                public void run() {
                    openGallery();
                }
            });
        }

        @JavascriptInterface
        public void setMaxFile(int maxCount) {
            // Any nonzero count, such as 5 or -1, is stored as 1, which turns off handling of file
            // input in onShowFileChooser.
            if (maxCount == 0) {
                imageMaxCount = 0;
            } else {
                imageMaxCount = 1;
            }
        }

        @JavascriptInterface
        public void ChangeIndexScene() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(BackendQuestionWebView.getInstance().filePath + webURLIndex);
                }
            });
        }

        @JavascriptInterface
        public void ChangeListScene() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Loads the list page from the same asset folder as the main page.
                    webView.loadUrl(BackendQuestionWebView.getInstance().filePath + webURLList);
                }
            });
        }

    }
}
