// Stand-in for the camera SDK's com.tutk.IOTC.Camera (the vendor's native P2P/AV SDK is not
// available). A Camera is a session to one simulated camera of CameraSim; like the real SDK it
// answers from its own worker thread. Video is plain generated frames; recordings are Motion JPEG
// (the JPEG frames one after another) in the file the app names.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A session to a camera, known by UID: connect, AV channels with login, IO control requests and
 * replies, video frames to monitors and listeners, snapshot, recording, playback and download of
 * recorded events. Callbacks come from one worker thread per connected Camera, which ends on
 * disconnect().
 */
public class Camera {

	public static final int DEFAULT_AV_CHANNEL = 0;
	/** The AV channel a recorded event is played back on. */
	static final int PLAYBACK_CHANNEL = 32;
	static final int FRAME_MS = 200;
	static final int WIDTH = 320;
	static final int HEIGHT = 180;
	static final int CLIP_FRAMES = 10;
	static final int CODEC_H264 = 78;
	private static final String TAG = "IOTCamera";

	private static final List<Camera> sLive = new ArrayList<Camera>();
	private static int sNextSid = 1;

	public boolean mEnableDither = false;

	private final List<IRegisterIOTCListener> mListeners = new ArrayList<IRegisterIOTCListener>();
	private final List<Monitor> mMonitors = new ArrayList<Monitor>();
	private CameraListener mCameraListener;
	private IReceiveImageListener mImageListener;
	private IRegisterDownloadListener mDownloadListener;

	private ScheduledExecutorService mWorker;
	private Thread mWorkerThread;
	private volatile int mGeneration;
	private String mUid;
	private CameraSim.Device mDevice;
	private boolean mSessionConnected;
	private int mSid = -1;
	private final Set<Integer> mChannels = new HashSet<Integer>();
	private final Set<Integer> mShown = new HashSet<Integer>();
	private final Map<Integer, Bitmap> mFrames = new HashMap<Integer, Bitmap>();
	private AVIOCTRLDEFs.SStreamDef[] mStreams = new AVIOCTRLDEFs.SStreamDef[0];
	private int mFrameNo;

	/** The recorded event being played back: its frames, their JPEG bytes, position. */
	private Bitmap[] mClip;
	private byte[][] mClipData;
	private int mClipPos;
	private int mClipSent;
	private boolean mClipPaused;
	private boolean mDownload;

	private final Object mRecLock = new Object();
	private OutputStream mRecOut;
	private int mRecChannel = -1;

	public Camera() {
	}

	/** Nothing to set up for the simulated cameras. */
	public static void init() {
	}

	/** Disconnects every connected Camera. */
	public static void uninit() {
		for (Camera camera : live()) {
			camera.disconnect();
		}
	}

	/** @return the simulated cameras that are on this LAN */
	public static st_LanSearchInfo[] SearchLAN() {
		List<String> uids = CameraSim.lanUids();
		st_LanSearchInfo[] found = new st_LanSearchInfo[uids.size()];
		for (int i = 0; i < found.length; i++) {
			found[i] = new st_LanSearchInfo(uids.get(i).getBytes());
		}
		return found;
	}

	static boolean isSessionAlive(int sid) {
		for (Camera camera : live()) {
			if (sid >= 0 && camera.getMSID() == sid) {
				return true;
			}
		}
		return false;
	}

	private static List<Camera> live() {
		synchronized (sLive) {
			return new ArrayList<Camera>(sLive);
		}
	}

	/** The camera went off: its sessions end with status 3. */
	static void dropSessions(final CameraSim.Device device) {
		for (final Camera camera : live()) {
			camera.post(new Runnable() {
				public void run() {
					synchronized (camera) {
						if (camera.mDevice != device || !camera.mSessionConnected) {
							return;
						}
						camera.closeSession();
					}
					for (IRegisterIOTCListener l : camera.listeners()) {
						l.receiveSessionInfo(camera, 3);
					}
				}
			});
		}
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public synchronized void SetCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	public synchronized void setReceiveImageListener(IReceiveImageListener listener) {
		mImageListener = listener;
	}

	/** Stops delivering event thumbnails. */
	public synchronized void endEventImage() {
		mImageListener = null;
	}

	public synchronized void setRegisterDownloadListener(IRegisterDownloadListener listener) {
		mDownloadListener = listener;
	}

	public synchronized void unregisterDownloadListener(IRegisterDownloadListener listener) {
		if (mDownloadListener == listener) {
			mDownloadListener = null;
		}
	}

	/** Makes the playback stream a download: progress and completion go to the download listener. */
	public synchronized void setDownloadFlag(boolean download) {
		mDownload = download;
	}

	/** Opens the session; the result comes as receiveSessionInfo 1, then 2, 4, 6 or 8. */
	public void connect(final String uid) {
		synchronized (this) {
			if (mUid != null) {
				return;
			}
			mUid = uid;
			if (mWorker == null) {
				mWorker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						mWorkerThread = new Thread(r, "IOTC-" + uid);
						mWorkerThread.setDaemon(true);
						return mWorkerThread;
					}
				});
				final int generation = mGeneration;
				mWorker.scheduleAtFixedRate(new Runnable() {
					public void run() {
						try {
							if (generation == mGeneration) {
								tick();
							}
						} catch (RuntimeException e) {
							Log.e(TAG, "frame callback failed", e);
						}
					}
				}, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
				synchronized (sLive) {
					sLive.add(this);
				}
			}
		}
		post(new Runnable() {
			public void run() {
				sessionInfo(1);
				CameraSim.Device device = CameraSim.get(uid);
				int code = 2;
				if (device == null) {
					code = 4;
				} else {
					synchronized (device) {
						if (!device.online) {
							code = 6;
						} else if (CameraSim.Device.NO_NETWORK.equals(device.network)) {
							code = 8;
						}
					}
				}
				synchronized (Camera.this) {
					if (code == 2) {
						mDevice = device;
						mSessionConnected = true;
						mSid = sNextSid++;
					} else {
						mUid = null;
					}
				}
				sessionInfo(code);
			}
		});
	}

	/** Closes the session and all channels, without a status callback; the worker thread ends. */
	public void disconnect() {
		stopRecording();
		ScheduledExecutorService worker;
		boolean onWorker;
		synchronized (this) {
			worker = mWorker;
			onWorker = Thread.currentThread() == mWorkerThread;
			mWorker = null;
			mWorkerThread = null;
			mGeneration++;
			closeSession();
		}
		synchronized (sLive) {
			sLive.remove(this);
		}
		if (worker != null) {
			worker.shutdownNow();
			if (!onWorker) {
				try {
					worker.awaitTermination(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private void closeSession() {
		if (mDevice != null) {
			synchronized (mDevice) {
				mDevice.listening.clear();
				mDevice.speaking.clear();
			}
		}
		mUid = null;
		mDevice = null;
		mSessionConnected = false;
		mSid = -1;
		mChannels.clear();
		mShown.clear();
		mFrames.clear();
		mClip = null;
		mDownload = false;
	}

	/** Logs in on an AV channel; the result comes as receiveChannelInfo 2, 5 (wrong password) or 8. */
	public void start(final int avChannel, String account, final String password) {
		post(new Runnable() {
			public void run() {
				CameraSim.Device device;
				boolean exists;
				synchronized (Camera.this) {
					if (!mSessionConnected) {
						return;
					}
					device = mDevice;
					exists = device.hasChannel(avChannel) || (avChannel == PLAYBACK_CHANNEL && mClip != null);
				}
				boolean passwordOk;
				synchronized (device) {
					passwordOk = device.password.equals(password);
				}
				// The account argument is never read in this stub, so any account logs in once the
				// password matches the device's password. The SDK's Camera instead passes both the
				// view account and the password to the device's AV login.
				int code = !passwordOk ? 5 : exists ? 2 : 8;
				if (code == 2) {
					synchronized (Camera.this) {
						mChannels.add(avChannel);
					}
				}
				for (IRegisterIOTCListener l : listeners()) {
					l.receiveChannelInfo(Camera.this, avChannel, code);
				}
			}
		});
	}

	public synchronized void stop(int avChannel) {
		mChannels.remove(avChannel);
		mShown.remove(avChannel);
		mFrames.remove(avChannel);
	}

	public synchronized boolean isSessionConnected() {
		return mSessionConnected;
	}

	public synchronized boolean isChannelConnected(int avChannel) {
		return mChannels.contains(avChannel);
	}

	/** Sends a request to the device; its reply comes through receiveIOCtrlData, once logged in. */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		post(new Runnable() {
			public void run() {
				CameraSim.Device device;
				synchronized (Camera.this) {
					if (!mSessionConnected || !mChannels.contains(DEFAULT_AV_CHANNEL)) {
						return;
					}
					device = mDevice;
				}
				if (type == 794) {
					playbackControl(avChannel, device, data);
				} else if (type == 1464) {
					sendEventImages(avChannel, device, data);
				} else {
					byte[] reply = device.answer(type, data);
					if (reply != null) {
						if (type == 808) {
							AVIOCTRLDEFs.SStreamDef[] streams = new AVIOCTRLDEFs.SStreamDef[Packet.byteArrayToInt_Little(reply, 0)];
							for (int i = 0; i < streams.length; i++) {
								streams[i] = new AVIOCTRLDEFs.SStreamDef(Packet.byteArrayToInt_Little(reply, 4 + 4 * i));
							}
							synchronized (Camera.this) {
								mStreams = streams;
							}
						}
						ioCtrlReply(avChannel, type + 1, reply);
					}
				}
			}
		});
	}

	/** @return the device's channels from its last 809 reply (never null) */
	public synchronized AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		return mStreams;
	}

	/** Starts sending the channel's frames (once it is logged in) to monitors and listeners. */
	public synchronized void startShow(int avChannel, boolean sendIOCtrl, boolean softDecode, boolean multiView) {
		mShown.add(avChannel);
	}

	public synchronized void stopShow(int avChannel) {
		mShown.remove(avChannel);
	}

	/** @return whether the channel was being shown */
	public synchronized boolean stopShowWithoutIOCtrl(int avChannel) {
		return mShown.remove(avChannel);
	}

	public void startListening(int avChannel, boolean play) {
		audio(true, avChannel, true);
	}

	public void stopListening(int avChannel) {
		audio(true, avChannel, false);
	}

	public void startSpeaking(int avChannel) {
		audio(false, avChannel, true);
	}

	public void stopSpeaking(int avChannel) {
		audio(false, avChannel, false);
	}

	private void audio(boolean listen, int avChannel, boolean on) {
		CameraSim.Device device;
		synchronized (this) {
			device = mDevice;
		}
		if (device != null) {
			synchronized (device) {
				Set<Integer> channels = listen ? device.listening : device.speaking;
				if (on) {
					channels.add(avChannel);
				} else {
					channels.remove(avChannel);
				}
			}
		}
	}

	/** @return 78 (H.264) for a logged-in channel, 0 otherwise */
	public synchronized int getVideoCodecId(int avChannel) {
		return mChannels.contains(avChannel) ? CODEC_H264 : 0;
	}

	/** @return 2 (LAN) or 0 (P2P) while connected, -1 otherwise */
	public synchronized int getSessionMode() {
		if (mDevice == null) {
			return -1;
		}
		synchronized (mDevice) {
			return CameraSim.Device.LAN.equals(mDevice.network) ? 2 : 0;
		}
	}

	public synchronized int getMSID() {
		return mSid;
	}

	public synchronized boolean getPlaybackSupported(int avChannel) {
		return mSessionConnected;
	}

	/** Writes the channel's current frame as a JPEG at path, then calls OnSnapshotComplete. */
	public void setSnapshot(Context context, final int avChannel, final String path) {
		post(new Runnable() {
			public void run() {
				Bitmap frame;
				CameraListener listener;
				synchronized (Camera.this) {
					frame = mFrames.get(avChannel);
					listener = mCameraListener;
				}
				try {
					OutputStream out = open(path);
					(frame != null ? frame : makeFrame(avChannel, mFrameNo)).compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "snapshot " + path, e);
					return;
				}
				if (listener != null) {
					listener.OnSnapshotComplete();
				}
			}
		});
	}

	/** Records the channel's frames into path (Motion JPEG), starting with the current frame. */
	public boolean startRecording(String path, boolean withAudio, int avChannel) {
		Bitmap frame;
		synchronized (this) {
			frame = mFrames.get(avChannel);
		}
		synchronized (mRecLock) {
			stopRecording();
			try {
				mRecOut = open(path);
				(frame != null ? frame : makeFrame(avChannel, mFrameNo)).compress(Bitmap.CompressFormat.JPEG, 80, mRecOut);
				mRecChannel = avChannel;
				return true;
			} catch (IOException e) {
				Log.e(TAG, "record " + path, e);
				return false;
			}
		}
	}

	public void stopRecording() {
		synchronized (mRecLock) {
			if (mRecOut != null) {
				try {
					mRecOut.close();
				} catch (IOException e) {
					Log.e(TAG, "record", e);
				}
			}
			mRecOut = null;
			mRecChannel = -1;
		}
	}

	void addMonitor(Monitor monitor) {
		synchronized (mMonitors) {
			if (!mMonitors.contains(monitor)) {
				mMonitors.add(monitor);
			}
		}
	}

	void removeMonitor(Monitor monitor) {
		synchronized (mMonitors) {
			mMonitors.remove(monitor);
		}
	}

	/** Runs task on the worker thread (if connected); a task of an earlier session is dropped. */
	private synchronized void post(final Runnable task) {
		if (mWorker == null) {
			return;
		}
		final int generation = mGeneration;
		mWorker.execute(new Runnable() {
			public void run() {
				if (generation != mGeneration) {
					return;
				}
				try {
					task.run();
				} catch (RuntimeException e) {
					Log.e(TAG, "callback failed", e);
				}
			}
		});
	}

	private List<IRegisterIOTCListener> listeners() {
		synchronized (mListeners) {
			return new ArrayList<IRegisterIOTCListener>(mListeners);
		}
	}

	private void sessionInfo(int code) {
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveSessionInfo(this, code);
		}
	}

	private void ioCtrlReply(int avChannel, int type, byte[] data) {
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveIOCtrlData(this, avChannel, type, data);
		}
	}

	/** 1464: one thumbnail per event found (header [1] = 3), then the end mark ([1] = 4). */
	private void sendEventImages(int avChannel, CameraSim.Device device, byte[] q) {
		int channel = Packet.byteArrayToInt_Little(q, 0);
		List<CameraSim.Event> found = Packet.byteArrayToInt_Little(q, 4) != 0 ? new ArrayList<CameraSim.Event>()
				: device.find(channel, CameraSim.Event.stamp(q, 8), CameraSim.Event.stamp(q, 16), q[26]);
		for (CameraSim.Event event : found) {
			byte[] header = new byte[16];
			header[1] = 3;
			CameraSim.Device.put(header, 4, event.channel);
			System.arraycopy(event.time, 0, header, 8, 8);
			if (!imageData(avChannel, jpeg(makeFrame(event.channel, (int) event.stamp())), header)) {
				return;
			}
		}
		byte[] end = new byte[16];
		end[1] = 4;
		CameraSim.Device.put(end, 4, channel);
		imageData(avChannel, new byte[0], end);
	}

	private boolean imageData(int avChannel, byte[] data, byte[] header) {
		IReceiveImageListener listener;
		synchronized (this) {
			listener = mImageListener;
		}
		if (listener != null) {
			listener.receiveImageData(this, avChannel, data, header);
		}
		return listener != null;
	}

	/**
	 * 794: START finds the event and answers with the playback channel and the clip's size
	 * (byte 12 = 1 while another playback runs); PAUSE toggles; STOP ends it. 795 echoes the
	 * command.
	 */
	private void playbackControl(int avChannel, CameraSim.Device device, byte[] q) {
		int command = Packet.byteArrayToInt_Little(q, 4);
		byte[] r = new byte[16];
		CameraSim.Device.put(r, 0, command);
		CameraSim.Device.put(r, 4, PLAYBACK_CHANNEL);
		if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START) {
			CameraSim.Event event = device.event(Packet.byteArrayToInt_Little(q, 0), q, 12);
			boolean busy;
			synchronized (this) {
				busy = mClip != null;
			}
			if (busy) {
				r[12] = 1;
			} else if (event == null || event.status == 2) {
				CameraSim.Device.put(r, 4, -1);
			} else {
				synchronized (device) {
					if (event.status == 0) {
						event.status = 1;
					}
				}
				Bitmap[] clip = new Bitmap[CLIP_FRAMES];
				byte[][] data = new byte[CLIP_FRAMES][];
				int size = 0;
				for (int i = 0; i < CLIP_FRAMES; i++) {
					clip[i] = makeFrame(event.channel, (int) event.stamp() + i);
					data[i] = jpeg(clip[i]);
					size += data[i].length;
				}
				synchronized (this) {
					mClip = clip;
					mClipData = data;
					mClipPos = 0;
					mClipSent = 0;
					mClipPaused = false;
				}
				CameraSim.Device.put(r, 8, size);
			}
		} else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE) {
			synchronized (this) {
				mClipPaused = !mClipPaused;
			}
		} else if (command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP) {
			synchronized (this) {
				mClip = null;
				mDownload = false;
				mChannels.remove(PLAYBACK_CHANNEL);
				mShown.remove(PLAYBACK_CHANNEL);
			}
		}
		ioCtrlReply(avChannel, 795, r);
	}

	/** Every FRAME_MS: the next frame of each shown, logged-in channel. */
	private void tick() {
		List<Integer> channels;
		CameraSim.Device device;
		synchronized (this) {
			if (!mSessionConnected) {
				return;
			}
			device = mDevice;
			channels = new ArrayList<Integer>(mShown);
			channels.retainAll(mChannels);
			mFrameNo++;
		}
		for (int ch : channels) {
			if (ch == PLAYBACK_CHANNEL) {
				playbackFrame();
			} else if (device.hasChannel(ch)) {
				frame(ch, makeFrame(ch, mFrameNo), null);
			}
		}
	}

	private void playbackFrame() {
		Bitmap frame;
		byte[] data;
		boolean last;
		boolean download;
		IRegisterDownloadListener listener;
		synchronized (this) {
			if (mClip == null || mClipPaused || mClipPos >= mClip.length) {
				return;
			}
			frame = mClip[mClipPos];
			data = mClipData[mClipPos];
			mClipPos++;
			mClipSent += data.length;
			last = mClipPos == mClip.length;
			download = mDownload;
			listener = mDownloadListener;
		}
		frame(PLAYBACK_CHANNEL, frame, data);
		if (download && listener != null) {
			listener.download(mClipSent);
		}
		if (last) {
			if (download) {
				synchronized (this) {
					mDownload = false;
				}
				if (listener != null) {
					listener.downloadFlag(1);
				}
			} else {
				byte[] end = new byte[16];
				CameraSim.Device.put(end, 0, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END);
				CameraSim.Device.put(end, 4, PLAYBACK_CHANNEL);
				ioCtrlReply(DEFAULT_AV_CHANNEL, 795, end);
			}
		}
	}

	/** Hands one frame to the channel's monitors, listeners and recording. */
	private void frame(int ch, Bitmap frame, byte[] jpeg) {
		int frameNo;
		synchronized (this) {
			mFrames.put(ch, frame);
			frameNo = mFrameNo;
		}
		List<Monitor> monitors;
		synchronized (mMonitors) {
			monitors = new ArrayList<Monitor>(mMonitors);
		}
		for (Monitor monitor : monitors) {
			if (monitor.isShowing(this, ch)) {
				monitor.showFrame(frame);
			}
		}
		for (IRegisterIOTCListener l : listeners()) {
			l.receiveFrameData(this, ch, frame.getWidth(), frame.getHeight(), frameNo % 10 == 0);
			if (frameNo % 5 == 0) {
				l.receiveFrameInfo(this, ch, 256, 1000 / FRAME_MS, 1, frameNo, 0);
			}
		}
		synchronized (mRecLock) {
			if (mRecOut != null && mRecChannel == ch) {
				try {
					if (jpeg != null) {
						mRecOut.write(jpeg);
					} else {
						frame.compress(Bitmap.CompressFormat.JPEG, 80, mRecOut);
					}
				} catch (IOException e) {
					Log.e(TAG, "record", e);
				}
			}
		}
	}

	/** @return a plain frame whose colour changes with n */
	static Bitmap makeFrame(int ch, int n) {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(40 + 50 * (ch % 4), (n * 8) & 0xFF, 160));
		return frame;
	}

	private static byte[] jpeg(Bitmap frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static OutputStream open(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return new FileOutputStream(file);
	}
}
