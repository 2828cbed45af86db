/*
 * Holds the state shared between the host app and the web view screen: the caller's callback, app
 * id, gamer in-date, asset path and layout settings, plus the running web view activity.
 * openWebView stores its arguments and starts that activity from mainActivity, and the activity
 * reads everything back through getInstance. closeWebView forwards to the running activity.
 */
package io.thebackend.questionwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

public class BackendQuestionWebView extends Activity
{
    /**
     * Made with new rather than by the system, so it serves only as a shared object. getInstance
     * returns this same one every time.
     */
    private static final BackendQuestionWebView ourInstance = new BackendQuestionWebView();

    private final String LOGTAG = "BACKEND_QUESTION_LOG_1";

    public BackendQuestionWebViewActivity backendQuestionWebViewActivity;
    public BackendQuestionWebViewCallback unityCallback;

    public String clientAppId = "";
    public String gamerInDate = "";
    public String filePath = "";

    public Rect webViewMarginRect = new Rect(0, 0, 0, 0);
    public int buttonWeight = 1;
    public int questionViewWeight = 11;

    public static BackendQuestionWebView getInstance()
    {
        return ourInstance;
    }

    /**
     * Must be set by the host before openWebView. If it is null, starting the activity throws and
     * the caller's onError receives the message.
     */
    public static Activity mainActivity;

    public BackendQuestionWebView() {}

    public void closeWebView()
    {
        try {
            backendQuestionWebViewActivity.closeWebView();
        } catch (Exception e) {
            Log.e(LOGTAG, "closeWebView : " + e.getMessage());
            unityCallback.onError(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void openWebView(String path, String clientAppId, String gamerInDate, BackendQuestionWebViewCallback unityCallback) {
        try {
            this.filePath = "file:///android_asset" + path;
            this.clientAppId = clientAppId;
            this.gamerInDate = gamerInDate;
            this.unityCallback = unityCallback;

            Intent intent = new Intent(mainActivity, BackendQuestionWebViewActivity.class);
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOGTAG, "openWebView : " + e.getMessage());
            this.unityCallback.onError(e.getMessage());
        }
    }

    public void setWebViewLayout(int left, int top, int right, int bottom, int buttonWeight, int questionViewWeight) {
        // The margins reach setMargins as pixels. With the default weights 1 and 11, the close bar
        // takes 1/12 of the height.
        this.webViewMarginRect = new Rect(left, top, right, bottom);
        this.buttonWeight = buttonWeight;
        this.questionViewWeight = questionViewWeight;
    }
}
