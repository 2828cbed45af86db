/*
 * Lets a web page's file input pick a file on devices below API 33. onCreate checks the read and
 * write storage permissions and requests any that are missing with request code 1. Once both are
 * granted, openView starts a system chooser for any content type. The chooser's result, or a
 * made-up cancel when permission is denied, goes to onActivityResult. That method hands the chosen
 * URIs, or null, to the pending callback kept on the singleton's web view activity, clears that
 * callback and finishes this activity.
 */
package io.thebackend.questionwebview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

//이미지 가져오는 액티비티 API 33 미만 버전
public class BackendQuestionFileLoad extends Activity
{
    private final String LOGTAG = "BACKEND_QUESTION_LOG_3";
    /**
     * Request code for the chooser. onActivityResult never checks it, and the permission-denied
     * path passes it back as well.
     */
    int REQ_CODE_SELECT_IMAGE = 0;

    public void checkSelfPermission() {
        try {
            String missingPermissions = "";

            //파일 읽기 권한 확인
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.READ_EXTERNAL_STORAGE + " ";
            }
            //파일 쓰기 권한 확인
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions += Manifest.permission.WRITE_EXTERNAL_STORAGE + " ";
            }

            //위 두개의 권한 중 하나라도 허용되어 있지 않다면,
            if (!TextUtils.isEmpty(missingPermissions)) {
                // Turns the space-joined list into an array: "A B " trims to "A B" and splits into
                // two names, while a single missing permission gives one entry. Code 1 is the case
                // onRequestPermissionsResult handles, and the return leaves this activity open to
                // wait for that answer.
                ActivityCompat.requestPermissions(this, missingPermissions.trim().split(" "), 1);
                return;
            } else //권한이 모두 허용되어 있다면
            {
                openView();
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "checkSelfPermission : " + e.getMessage());
            finish();
        }
    }

    @RequiresApi
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            BackendQuestionWebViewActivity backendQuestionWebViewActivity = BackendQuestionWebView.getInstance().backendQuestionWebViewActivity;

            //파일선택창에서 뭔가 선택했을때
            if (resultCode == RESULT_OK) {
                // Returning inside the try still runs the finally block, so the activity finishes
                // even when there is no callback to answer.
                if (backendQuestionWebViewActivity.filePathCallbackLollipop == null) return;

                // parseResult turns the result intent into a Uri array, or null when it carries
                // nothing usable, and that value goes straight to the page.
                backendQuestionWebViewActivity.filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                // Cleared so that a later cancel, or the next onShowFileChooser, does not call
                // this same callback again.
                backendQuestionWebViewActivity.filePathCallbackLollipop = null;
            } else  //파일선택창에서 뒤로 가기 버튼 눌렀을때
            {
                // A cancel answers both callback slots with null, so no file input is left
                // waiting.
                if (backendQuestionWebViewActivity.filePathCallbackLollipop != null) {
                    backendQuestionWebViewActivity.filePathCallbackLollipop.onReceiveValue(null);
                    backendQuestionWebViewActivity.filePathCallbackLollipop = null;
                }

                if (backendQuestionWebViewActivity.filePathCallbackNormal != null) {
                    backendQuestionWebViewActivity.filePathCallbackNormal.onReceiveValue(null);
                    backendQuestionWebViewActivity.filePathCallbackNormal = null;
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "onActivityResult : " + e.getMessage());
        } finally {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Starts the permission check at once. The activity sets no view of its own and exists
            // only to run the chooser flow.
            checkSelfPermission();
        } catch (Exception e) {
            Log.e(LOGTAG, "onCreate : " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both read and write must come back granted to open the picker. Any denial, or an
        // exception, answers the page with null as a cancelled pick does, and finishes.
        switch (requestCode) {
            //requestCode가 1일때는 읽기, 쓰기
            case 1:
                try {
                    boolean isReadGranted = false;
                    boolean isWriteGranted = false;

                    // Pairs each requested name with the result at the same index. An empty array,
                    // as happens when the request is interrupted, leaves both flags false.
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        //권한의 승인 결과를 확인
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                isReadGranted = true;
                            }

                            if (permissions[i].contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                isWriteGranted = true;
                            }
                        }
                    }

                    if (isReadGranted && isWriteGranted) {
                        openView();
                    } else {
                        // Reuses the cancel path: any pending callback gets null, then the
                        // activity finishes.
                        onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                    }
                } catch (Exception e) {
                    Log.e(LOGTAG, "onRequestPermissionsResult : " + e.getMessage());
                    onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                }
                break;
        }
    }

    public void openView() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
        } catch (Exception e) {
            Log.e(LOGTAG, "openView : " + e.getMessage());
            finish();
        }
    }
}
