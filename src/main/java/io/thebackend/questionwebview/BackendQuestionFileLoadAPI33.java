/*
 * Runs the same picker flow for API 33 and up, but needs only READ_MEDIA_IMAGES and opens a
 * document picker limited to images. After permission is granted, openView launches the picker.
 * onActivityResult keeps the picked image readable with a persistable grant and passes it to the
 * pending callback on the singleton's web view activity as a one-element array. A cancel, a denial
 * or a failure in that step sends null instead, and the activity then finishes.
 */
package io.thebackend.questionwebview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

//이미지 가져오는 액티비티 API 33 이상 버전
public class BackendQuestionFileLoadAPI33 extends Activity{
    private final String LOGTAG = "BACKEND_QUESTION_LOG_4";
    /**
     * Request code for the picker. The denied path passes it back too, and onActivityResult
     * ignores it.
     */
    int REQ_CODE_SELECT_IMAGE = 0;

    public void checkSelfPermission() {
        try {
            //이미지 읽기 권한 확인
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // Code 1 matches the case onRequestPermissionsResult handles, and the picker opens
                // from there once the user answers.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else //권한이 허용되어 있다면
            {
                openView();
            }
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "checkSelfPermission : " + e.getMessage());
        }
    }

    @RequiresApi
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the try so the catch can still reach it. If the singleton holds no activity,
        // the first dereference throws inside the try, and the catch's null check then skips
        // answering.
        BackendQuestionWebViewActivity backendQuestionWebViewActivity = BackendQuestionWebView.getInstance().backendQuestionWebViewActivity;

        try {
            //파일선택창에서 뭔가 선택했을때
            if (resultCode == RESULT_OK) {
                // The return still runs the finally block, so the activity finishes.
                if (backendQuestionWebViewActivity.filePathCallbackLollipop == null) return;

                // Only getData() is read, so the page receives a single URI.
                Uri[] results = new Uri[1];
                // A null data intent throws here and ends in the catch, which answers the page
                // with null. The persistable grant taken next throws a SecurityException when the
                // provider offered none, and that ends in the catch the same way.
                results[0] = data.getData();

                // 선택한 파일 읽기/쓰기 권한 유지: only the access that the picker granted can be kept
                getContentResolver().takePersistableUriPermission(
                        results[0],
                        data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                // Cleared right after use, so a later cancel or chooser call does not answer it a
                // second time.
                backendQuestionWebViewActivity.filePathCallbackLollipop.onReceiveValue(results);
                backendQuestionWebViewActivity.filePathCallbackLollipop = null;
            } else {
                // A cancel or denial answers whichever callback slot is pending with null.
                if (backendQuestionWebViewActivity.filePathCallbackLollipop != null) {
                    backendQuestionWebViewActivity.filePathCallbackLollipop.onReceiveValue(null);
                    backendQuestionWebViewActivity.filePathCallbackLollipop = null;
                }

                if (backendQuestionWebViewActivity.filePathCallbackNormal != null) {
                    backendQuestionWebViewActivity.filePathCallbackNormal.onReceiveValue(null);
                    backendQuestionWebViewActivity.filePathCallbackNormal = null;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "onActivityResult : " + e.getMessage());
            // A pick that fails still answers the page, so its file input does not wait forever.
            if (backendQuestionWebViewActivity != null && backendQuestionWebViewActivity.filePathCallbackLollipop != null) {
                backendQuestionWebViewActivity.filePathCallbackLollipop.onReceiveValue(null);
                backendQuestionWebViewActivity.filePathCallbackLollipop = null;
            }
        }
        finally
        {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);

            // Starts the permission check at once. The activity has no view of its own.
            checkSelfPermission();
        } catch (Exception e) {
            Log.e(LOGTAG, "onCreate : " + e.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        switch (requestCode) {
            //requestCode가 1일때는 이미지 읽기
            case 1:
                try {
                    // The picker opens as soon as READ_MEDIA_IMAGES shows as granted. If no entry
                    // matches, or this throws, the page gets null as on a cancelled pick, and this
                    // activity finishes.
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        //권한의 승인 결과를 확인
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                            openView();
                            return;
                        }
                    }

                    onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                } catch (Exception e) {
                    Log.e(LOGTAG, "onRequestPermissionsResult : " + e.getMessage());
                    onActivityResult(REQ_CODE_SELECT_IMAGE, RESULT_CANCELED, null);
                }
                break;
        }
    }

    public void openView() {
        try{
            // 이미지 파일 선택하는 팝업창 생성
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "openView : " + e.getMessage());
        }
    }
}
