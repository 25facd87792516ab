/*
 * Shows a splash with the app version, logs the two native library versions and adjusts saved
 * preferences. After a short delay it opens MainActivity and finishes. The static firstLaunch flag
 * lasts for the life of the process, so only the first splash in a process waits two seconds and
 * records the process id; later ones wait half a second.
 */
package com.tutk.P2PCam264.DELUX;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.widget.TextView;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.P2PCam264.receiver.AppStatusManager;
import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.wwm.nightowlx.R;

public class SplashScreenActivity extends BaseSherlockActivity {

    private static boolean firstLaunch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String version = "";

        try {
            // If the lookup fails, the version text stays empty.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        ((TextView)findViewById(R.id.tvVersion)).setText(version);


        Log.i("testlog", "iotcVersion = " + getIotcVersion() + ", avVersion = " + getAvVersion());

        SharedPreferences settings = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
        boolean isFav = settings.getBoolean("fav", false);
        Log.e("testlog", "isFav 1 = " + isFav);
        // index is reset to 1 on every splash unless fav is true.
        if(isFav == false) {
            settings.edit().putInt("index", 1).apply();
        }

        if(firstLaunch) {
            SharedPreferences processListPrefs = getSharedPreferences("ProcessList", Context.MODE_PRIVATE);
            if (processListPrefs != null) {
                // Kills the process whose id an earlier run stored (0 when none was stored), then
                // records this process's id; commit writes synchronously.
                int pid = processListPrefs.getInt("pid", 0); //获取数据
                Process.killProcess(pid);

                pid = Process.myPid();
                SharedPreferences.Editor editor = processListPrefs.edit();
                editor.putInt("pid", pid);
                editor.commit(); //提交修改
            }
        }



        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, firstLaunch ? 2000 : 500);

        // Cleared after posting, so the delay chosen above still sees the first-launch value.
        firstLaunch = false;
    }


    private String getIotcVersion() {
        int[] iotcV = new int[1];
        // The version is returned through a one-element array.
        IOTCAPIs.IOTC_Get_Version(iotcV);
        int iotcVer = iotcV[0];
        byte[] s = new byte[4];
        StringBuffer sb=new StringBuffer();
        s[3]=(byte) iotcVer;
        s[2]=(byte) (iotcVer>>>8);
        s[1]=(byte) (iotcVer>>>16);
        s[0]=(byte) (iotcVer>>>24);
        return sb.append(s[0]&0xFF).append('.').append(s[1]&0xFF).append('.').append(s[2]&0xFF).append('.').append(s[3]&0xFF).toString();
    }

    private String getAvVersion() {
        int avV = AVAPIs.avGetAVApiVer();
        byte[] s = new byte[4];
        StringBuffer sb=new StringBuffer();
        s[3]=(byte) avV;
        s[2]=(byte) (avV>>>8);
        s[1]=(byte) (avV>>>16);
        s[0]=(byte) (avV>>>24);
        return sb.append(s[0]&0xFF).append('.').append(s[1]&0xFF).append('.').append(s[2]&0xFF).append('.').append(s[3]&0xFF).toString();
    }

}
