/*
 * First step of a problem report. It shows the first saved image from the troubleshootInfo map,
 * then passes the same map on to TroubleshootInfoActivity. It closes with RESULT_OK once that
 * screen returns.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.brilanex.app_sdk.utils.ObjectWrapperForBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@Keep
public class TroubleshootScreenshotActivity extends AppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot_screenshot);

        troubleshootInfo = (Map<String, Object>) ((ObjectWrapperForBinder) getIntent().getExtras().getBinder("troubleshootInfo")).getData();

        // "data" must hold at least one file path; only the first is shown.
        ArrayList<String> data = (ArrayList<String>) troubleshootInfo.get("data");

        File f = new File(String.valueOf(data.get(0)));
        // A missing file leaves the image view empty instead of failing.
        if (f.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            ImageView imgView = findViewById(R.id.troubleshoot_screenshot);
            imgView.setImageBitmap(bmp);
        }
    }

    private Map<String, Object> troubleshootInfo;

    public void onNext(View v) {
        Intent intent = new Intent(getActivity(), TroubleshootInfoActivity.class);
        Bundle b = new Bundle();
        b.putBinder("troubleshootInfo", new ObjectWrapperForBinder(troubleshootInfo));
        intent.putExtras(b);
        // 0xBF is the only request this activity starts, so onActivityResult does not check the
        // code.
        startActivityForResult(intent, 0xBF);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, a cancel included, ends this step with RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
