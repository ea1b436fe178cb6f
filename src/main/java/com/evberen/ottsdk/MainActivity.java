/*
 * Sample screen: onCreate only inflates the layout, while initSDK shows how a client starts the
 * SDK once, passing a device type, tenant build and a callback that logs the outcome, then turns
 * on SDK debug logging.
 */
package com.evberen.ottsdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.utils.OttLog;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    private void initSDK() {
        /*to create instance of SDK*/

        if (OttSDK.sInstance == null) {
            OttSDK.init(this, Device.MOBILE, TenantBuildType.AASTHA_LIVE,
                    new OttSDK.OttSDKCallback<String>() {
                        @Override
                        public void onSuccess(String initResponse) {
                            OttLog.error("On success", "on success : " + initResponse);
                        }

                        @Override
                        public void onFailure(Error error) {
                            OttLog.error("On failure", "on failure");

                        }

                        @Override
                        public void onProgressChanged(double v) {

                        }
                    });
            //to debug SDK
            OttSDK.setLogEnabled(true);
        }
    }
}
