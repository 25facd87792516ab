package talvevik;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception into a file in the app's folder named at
 * {@link #getInstance(String)} (e.g. files/WWM_Log/crash-yyyyMMdd-HHmmss.txt), then lets the
 * previous handler end the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler sInstance;

	private final String mFolderName;
	private File mLogDir;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(String folderName) {
		mFolderName = folderName;
	}

	/**
	 * The first folder name wins; later calls return the same instance whatever name they pass.
	 */
	public static synchronized CrashHandler getInstance(String folderName) {
		if (sInstance == null) {
			sInstance = new CrashHandler(folderName);
		}
		return sInstance;
	}

	/** Installs this handler for all threads of the process. */
	public void init(Context context) {
		mLogDir = new File(context.getFilesDir(), mFolderName);
		// Installed only once, or a second init would save this handler as its own default and
		// call itself endlessly.
		if (mDefaultHandler == null) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Names have one-second resolution: two crashes in the same second write the same file,
		// and the later one replaces it.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		// Needs init first; mLogDir is null before it.
		mLogDir.mkdirs();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(mLogDir, "crash-" + time + ".txt")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "crash log not written", e);
		} finally {
			// Closed before handing on, since the previous handler normally ends the process.
			if (writer != null) writer.close();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the thread group's handler deals with the exception.
			thread.getThreadGroup().uncaughtException(thread, ex);
		}
	}
}
