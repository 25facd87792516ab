/*
 * Checks, against the simulated camera CameraSim, that the device details screen shows and changes
 * the recording mode. It also checks that a channel's weekly schedule is read, edited in a touch
 * grid, saved and read back. Each screen is built by hand from the intent its parent started, and
 * results are handed back with receiveResult. Camera round trips are awaited by polling, through
 * TestEnv.waitFor, either the simulator's state or the screen.
 */
package com.tutk.P2PCam264.DELUX.recording;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tutk.IOTC.CameraSim;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.DELUX.devicelist.DeviceDetailsActivity;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.confirmDialog;
import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.dialogText;
import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.openDetails;
import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.openDeviceList;
import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.startMain;
import static com.tutk.P2PCam264.DELUX.devicelist.DeviceSettingsJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's recording mode and a channel's weekly recording schedule. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		TestEnv.signedInWithCamera();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private static RecordingModeActivity openRecordingMode(DeviceDetailsActivity details) {
		details.findViewById(R.id.layout_detail_record).performClick();
		// The mode screen is started for a result, so its result can later be fed back to details.
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(RecordingModeActivity.class, intent).setup().get();
	}

	@Test
	public void recordingModeReadFromAndWrittenToTheCamera() throws Exception {
		DeviceDetailsActivity details = openDetails(openDeviceList(startMain(1)), 0);
		String[] modes = details.getResources().getStringArray(R.array.recording_mode);
		assertEquals(modes[2], text(details, R.id.tv_record)); // the camera records on events

		RecordingModeActivity recording = openRecordingMode(details);
		recording.findViewById(R.id.rl_fulltime).performClick();
		recording.findViewById(R.id.iv_device_record_done).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the simulator's recordMode[0] has become 1 after the save.
				return CameraSim.get(TestEnv.CAM).recordMode[0] == 1;
			}
		});
		// Feeding the result back makes details show the full-time label, modes[1].
		shadowOf(details).receiveResult(recording.getIntent(), shadowOf(recording).getResultCode(),
				shadowOf(recording).getResultIntent());
		assertEquals(modes[1], text(details, R.id.tv_record));
	}

	/** Taps the channel in the schedule's channel list and waits for the camera's schedule. */
	private static ActivityController<ScheduleActivity> openSchedule(ScheduleSettingChannelActivity channels) throws Exception {
		ListView list = (ListView) channels.findViewById(R.id.list);
		// Position 0 is the first channel; the click needs no view.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(channels).getNextStartedActivityForResult().intent;
		final ActivityController<ScheduleActivity> schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The schedule screen shows a loading dialog, and the wait ends when that dialog
				// closes after the camera's schedule arrives.
				return !schedule.get().loading.isShowing();
			}
		});
		return schedule;
	}

	private static void touch(View grid, int column, int hour, int action) {
		int w = grid.getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_width);
		int h = grid.getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_height);
		long now = SystemClock.uptimeMillis();
		// Touches the centre of a cell; with a width of 40, column 1 gives x = 1*40 + 20 = 60, and
		// rows are hours of height h.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, column * w + w / 2, hour * h + h / 2, 0));
	}

	@Test
	public void weeklyScheduleReadEditedClearedSavedAndReadBack() throws Exception {
		CameraSim.get(TestEnv.CAM).schedule[0][8] = 0x01; // first day, hour 0 recorded
		RecordingModeActivity recording = openRecordingMode(openDetails(openDeviceList(startMain(1)), 0));
		recording.findViewById(R.id.rl_time_schedule).performClick();
		ScheduleSettingChannelActivity channels = Robolectric.buildActivity(ScheduleSettingChannelActivity.class,
				shadowOf(recording).getNextStartedActivityForResult().intent).setup().get();

		ActivityController<ScheduleActivity> controller = openSchedule(channels);
		ScheduleActivity schedule = controller.get();
		// valueNormal holds one entry per hour slot, and slot 0 comes from the byte set above.
		assertEquals(1, ScheduleActivity.valueNormal[0]);

		schedule.findViewById(R.id.iv_device_schedule_edit).performClick();
		schedule.findViewById(R.id.btn_clear).performClick();
		confirmDialog();
		// Clearing empties the grid before the drag.
		assertEquals(0, ScheduleActivity.valueNormal[0]);
		View grid = schedule.findViewById(R.id.layout_schedule_grid);
		touch(grid, 1, 2, MotionEvent.ACTION_DOWN); // second day, 02:00 to 04:00 by a drag
		// The drag spans hours 2 and 3 of column 1, which are slots 1*24+2 = 26 and 27.
		touch(grid, 1, 3, MotionEvent.ACTION_MOVE);
		touch(grid, 1, 3, MotionEvent.ACTION_UP);
		schedule.findViewById(R.id.iv_device_schedule_edit).performClick();
		assertEquals(schedule.getString(R.string.tips_save_event_recording_confirm_content),
				dialogText());
		confirmDialog(); // yes: event recording in every other hour
		final ScheduleActivity saving = schedule;
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return saving.isFinishing();
			}
		});
		byte[] stored = CameraSim.get(TestEnv.CAM).schedule[0];
		assertEquals(0x0C, stored[12]); // slots 26 and 27: byte 3, bits 2 and 3
		// Byte 44 holds the inverse of byte 12 (0xF3 is 0x0C inverted), since every hour not set
		// to normal recording gets event recording.
		assertEquals((byte) 0xF3, stored[44]);
		// Hour 0's bit, set before the edit, has been cleared.
		assertEquals(0, stored[8]);

		shadowOf(channels).receiveResult(schedule.getIntent(), shadowOf(schedule).getResultCode(), null);
		final View tips = channels.findViewById(R.id.layout_tips);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tips.getVisibility() == View.VISIBLE;
			}
		});
		// The first screen is destroyed before reopening, because valueNormal and valueMotion are
		// static and the reload must refill them from the camera.
		controller.pause().stop().destroy();
		openSchedule(channels);
		// There are 168 slots, seven days of 24 hours, and only the dragged slots 26 and 27 stay
		// normal.
		byte[] expected = new byte[168];
		expected[26] = expected[27] = 1;
		assertArrayEquals(expected, ScheduleActivity.valueNormal);
		// Hour 0 is now event-recorded, while slot 26 is normal and therefore not event-recorded.
		assertTrue(ScheduleActivity.valueMotion[0] == 1 && ScheduleActivity.valueMotion[26] == 0);
	}
}
