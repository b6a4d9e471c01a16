// Stand-in for the 360 SDK: the activity that hosts the SDK's screens; this one shows nothing.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
