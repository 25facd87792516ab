/*
 * Sets up crash handling and crash reporting at startup, then uses activity lifecycle callbacks to
 * drop camera connections while the app sits in the background. A counter of
 * started-but-not-stopped activities tracks visibility. When it falls to zero, a one-minute timer
 * task disconnects every camera in MainActivity.CameraList. When an activity starts again, the
 * pending task is cancelled, and if the disconnect already ran, each camera is reconnected and
 * restarted. The timer task and onActivityStarted synchronize on the application object. Created
 * activities are also kept on a stack, and resume and pause write a status flag in
 * DatabaseManager.
 */
package talvevik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.MyCamera;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication  extends Application {

    /**
     * Holds each activity from onActivityCreated until onActivityDestroyed, in creation order.
     */
    private Stack<Activity> activityStack;                                              // Activity栈

    /**
     * Number of activities started and not yet stopped; zero means no activity is visible, which
     * the stop callback treats as the app moving to the background.
     */
    public int count = 0;
    /**
     * Set by the disconnect task and cleared after reconnecting, so onActivityStarted reconnects
     * only when a disconnect really happened.
     */
    private boolean camerasDisconnected = false;
    private Timer timer = new Timer();
    /**
     * The last scheduled disconnect task, kept so onActivityStarted can cancel it.
     */
    private TimerTask task;

    @Override
    public void onCreate() {
        super.onCreate();

        // catch exceptions
        CrashHandler.getInstance("WWM_Log").init(getApplicationContext());
        initCrashReport();
        /**
         * 管理Activity
         */
        if (activityStack == null)
            activityStack = new Stack<Activity>();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                count--;
                // Only the step down to zero schedules a disconnect; for example, moving from
                // activity A to B starts B (count 2) before A stops (count 1), so no task is
                // scheduled.
                if(count == 0){
                    Log.v("MyApplication",">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                   task = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer thread: the lock keeps it and onActivityStarted
                            // apart, and an activity started meanwhile keeps the cameras.
                            synchronized (MyApplication.this) {
                                if (count > 0) {
                                    return;
                                }
                                for (MyCamera camera : MainActivity.CameraList) {
                                   camera.disconnect();
                                }
                                camerasDisconnected = true;
                                Log.v("MyApplication",">>>>>>>>>>>>>>>>>>>disconnect  lifecycle");
                            }
                        }
                    };
                    // The delay is 60,000 ms, so the cameras stay connected if the user returns
                    // within a minute.
                    timer.schedule(task,1000*60*1);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A disconnect task already running finishes first (same lock as its run).
                synchronized (MyApplication.this) {
                    count++;
                    // Cancelling a task that has already run has no effect, so camerasDisconnected alone decides
                    // whether to reconnect.
                    if(task != null){
                        task.cancel();
                    }
                    Log.v("MyApplication",">>>>>>>>>>>>>>>>>>>切到前台  isConnect == "+camerasDisconnected);
                    if(camerasDisconnected) {
                        // Each camera is disconnected before connecting again, then started with
                        // 0, the fixed account "admin" and its stored password.
                        for (MyCamera camera : MainActivity.CameraList) {
                           camera.disconnect();
                            camera.connect(camera.getUID());
                            camera.start(0, "admin", camera.getPassword());
                        }
                        camerasDisconnected = false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any activity resuming or pausing sets this flag, not only MainActivity: 1 while
                // resumed, 0 while paused.
                DatabaseManager.n_mainActivity_Status = 1;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DatabaseManager.n_mainActivity_Status = 0;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // remove takes this activity object out wherever it sits in the stack, not just
                // from the top.
                activityStack.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }
        });
    }

    private void initCrashReport() {
        Context context = getApplicationContext();

        String packageName = context.getPackageName();
        // Crash reports are uploaded only from the main process, whose name equals the package
        // name; a null name from a failed read also counts as the main process.
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);

    }

    // 读取 /proc/<pid>/cmdline 获取进程名
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL characters; readLine reads up to a
            // line break, and trim strips the trailing NULs because they are below the space
            // character.
            reader = new BufferedReader(new FileReader("/proc/"+pid+"/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, including a missing file, falls through to the final return of null.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

}
