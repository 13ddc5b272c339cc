/*
 * Drives MainActivity under Robolectric and checks what it shows after simulated touches, clicks,
 * timer ticks, sensor events and location fixes. Two helpers build the activity: created() stops
 * after onStart, so tests run the flash timer's work themselves through tick(), while resumed()
 * runs the full setup and then drains the main looper so posted callbacks have run. Private fields
 * such as camera, pool and currentCount are read by reflection, and sounds, background images and
 * log lines are read through Robolectric shadows. HeldCamera replaces Camera.open for one test
 * through a static flag that the test sets and clears itself.
 */
package com.torreza.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.revmob.ads.banner.RevMobBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Reports the camera-flash system feature as present before every test builds its
		// activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	// Created and started only: no timer runs, so the test makes the ticks itself.
	private static MainActivity created() {
		return Robolectric.buildActivity(MainActivity.class).create().start().get();
	}

	private static MainActivity resumed() {
		// setup() carries the activity through create, start, resume and visible, so views are
		// laid out. Draining the looper then runs work posted to the main thread, such as the
		// ad-loaded and session-started callbacks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Robolectric's main looper runs queued tasks only when told to, so anything posted stays
		// pending until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View view, float dx, float dy) {
		// Both events carry time 0 and start from (100, 100). The move goes to (100 + dx, 100 +
		// dy) and no ACTION_UP follows, so the gesture is left open.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
	}

	// Drags the roller by whole items, to the left for a positive count.
	private static void roll(MainActivity activity, int items) {
		int width = activity.findViewById(R.id.hack_item).getMeasuredWidth();
		// A negative dx of items × width makes PSInfiniteScrollView pass one whole item per step.
		// With 80 px items and items = 3, the move goes from 100 to -140, so dx is -240 and
		// step(1) fires three times. The drag goes to the roller's first child.
		drag(((ViewGroup) activity.findViewById(R.id.roller)).getChildAt(0), -items * width, 0);
	}

	private static void tick(MainActivity activity) {
		// Builds an inner FlashTimerTask bound to this activity and runs its flashTimerWork once,
		// synchronously on the test thread.
		activity.new FlashTimerTask().flashTimerWork();
	}

	// Waits for the activity's own timer to light the torch.
	private static void waitForTorch(MainActivity activity) throws InterruptedException {
		// Polls up to 300 times, 10 ms apart (about 3 s), and drains the main looper after each
		// sleep so the timer's posted view changes can land.
		for (int i = 0; i < 300 && activity.findViewById(R.id.light_button_top_on).getVisibility() != View.VISIBLE; ++i) {
			Thread.sleep(10);
			idle();
		}
	}

	private static String flashMode(MainActivity activity) {
		// Reads whatever object the activity's camera field holds at the moment of the call, so it
		// reflects the camera opened most recently.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		return camera.getParameters().getFlashMode();
	}

	private static boolean played(MainActivity activity, int sound) {
		SoundPool pool = ReflectionHelpers.getField(activity, "pool");
		// The SoundPool shadow records every resource id passed to play, so this reports whether
		// that sound was played at any time.
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	private static int ledImage(MainActivity activity) {
		// Returns the resource id the background drawable of button1 was inflated from. This tells
		// the led and ledon images apart.
		return shadowOf(activity.findViewById(R.id.button1).getBackground()).getCreatedFromResId();
	}

	private static int visibility(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void startFitsTheBackgroundBetweenTheCorners() {
		MainActivity activity = resumed();
		View mainLayout = activity.findViewById(R.id.main_layout);
		View background = activity.findViewById(R.id.background);
		int screenWidth = activity.findViewById(android.R.id.content).getWidth();
		// The main layout takes the background's measured size and is then scaled by scaleX to the
		// screen width. The background's own width must differ from the screen width, so the scale
		// is not simply 1.
		assertEquals(background.getMeasuredWidth(), mainLayout.getWidth());
		assertEquals(background.getMeasuredHeight(), mainLayout.getHeight());
		assertTrue(background.getWidth() != screenWidth);
		assertEquals(screenWidth, background.getWidth() * mainLayout.getScaleX(), 0.01);
		// Before any fix or touch: the lit top button is gone, the LED shows its off image, and
		// the map-type button stays invisible.
		assertEquals(View.GONE, visibility(activity, R.id.light_button_top));
		assertEquals(R.drawable.led, ledImage(activity));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.button_world));
	}

	@Test
	public void slidingUpLightsTheTorchAndSlidingDownTurnsItOff() {
		MainActivity activity = created();
		View bottom = activity.findViewById(R.id.light_button_bot);
		// A 5 px upward slide must not light the torch, but a 6 px slide must. This brackets the
		// threshold between those two values.
		drag(bottom, 0, -5);
		assertEquals(View.GONE, visibility(activity, R.id.light_button_top));
		drag(bottom, 0, -6);
		assertEquals(View.VISIBLE, visibility(activity, R.id.light_button_top));
		assertEquals(R.drawable.ledon, ledImage(activity));
		assertTrue(played(activity, R.raw.button));
		// The slide alone only changes views and plays the click sound. The torch mode is set on
		// the next timer tick.
		tick(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertEquals(View.VISIBLE, visibility(activity, R.id.light_button_top_on));

		// Sliding the top button down by 6 px turns the flash off at once, without a tick, and
		// restores the bottom button and the off LED image.
		drag(activity.findViewById(R.id.light_button_top), 0, 6);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertEquals(View.VISIBLE, visibility(activity, R.id.light_button_top_off));
		assertEquals(View.VISIBLE, visibility(activity, R.id.light_button_bot));
		assertEquals(R.drawable.led, ledImage(activity));
	}

	// A camera that another app holds while held is true.
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		/**
		 * Static, because Robolectric calls the shadow's static open without an instance. The test
		 * sets it before a tick and resets it to false itself.
		 */
		static boolean held;

		@Implementation
		protected static Camera open() {
			if (held) {
				// Throws the same kind of failure Camera.open gives when the camera service
				// refuses the connection.
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open();
		}
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void heldCameraLeavesTheTorchOffUntilItIsFree() {
		MainActivity activity = created();
		drag(activity.findViewById(R.id.light_button_bot), 0, -6);
		HeldCamera.held = true;
		// While the camera cannot be opened, a tick leaves the lit indicator hidden. The next tick
		// after release opens it and sets torch mode.
		tick(activity);
		assertEquals(View.GONE, visibility(activity, R.id.light_button_top_on));
		HeldCamera.held = false;
		tick(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}

	@Test
	public void rollerStepsTheCountAndPlaysItsSound() {
		MainActivity activity = created();
		TextView count = (TextView) activity.findViewById(R.id.flash_count);
		roll(activity, 3);
		// Three left steps from 0 show "3", and at least one step plays the roller sound.
		assertEquals("3", count.getText().toString());
		assertTrue(played(activity, R.raw.roller));
	}

	@Test
	public void countWrapsThroughSos() {
		MainActivity activity = created();
		TextView count = (TextView) activity.findViewById(R.id.flash_count);
		// One step right from 0 shows "-1". A second step right shows "9", so the count wraps from
		// -1 round to 9, and one step left from 9 shows "0".
		roll(activity, -1);
		assertEquals("-1", count.getText().toString());
		roll(activity, -1);
		assertEquals("9", count.getText().toString());
		roll(activity, 1);
		assertEquals("0", count.getText().toString());
	}

	@Test
	public void blinkTickLightsTheTorchAndEndsWithItOff() {
		MainActivity activity = created();
		drag(activity.findViewById(R.id.light_button_bot), 0, -6);
		roll(activity, 9);
		// With count 9, one tick runs a whole blink cycle and leaves the flash off and the lit
		// indicator hidden.
		tick(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertEquals(View.GONE, visibility(activity, R.id.light_button_top_on));
	}

	@Test
	public void sosButtonsSwitchSosModeOnAndOff() {
		MainActivity activity = created();
		activity.findViewById(R.id.sosbtn).performClick();
		// The SOS button sets currentCount to -1, the value the roller also shows between 0 and 9.
		// The lit SOS button then sets it back to 0.
		assertEquals(-1, (int) ReflectionHelpers.getField(activity, "currentCount"));
		assertEquals(View.VISIBLE, visibility(activity, R.id.sosbtnon));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.sosbtn));
		activity.findViewById(R.id.sosbtnon).performClick();
		assertEquals(0, (int) ReflectionHelpers.getField(activity, "currentCount"));
		assertEquals(View.VISIBLE, visibility(activity, R.id.sosbtn));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.sosbtnon));
	}

	@Test
	public void soundOffHoldsAtTheNextStartAndSilencesTheSwitch() {
		created().findViewById(R.id.sound_button_on).performClick();
		// The choice is stored as is_sound_on = false in the twisted_led_flashlight preferences,
		// so a fresh activity, built next, starts with sound off.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("twisted_led_flashlight", Context.MODE_PRIVATE)
				.getBoolean("is_sound_on", true));
		MainActivity activity = created();
		assertEquals(View.VISIBLE, visibility(activity, R.id.sound_button_off));
		assertEquals(View.GONE, visibility(activity, R.id.sound_button_on));
		drag(activity.findViewById(R.id.light_button_bot), 0, -6);
		// With sound off, the slide that lights the torch plays no button sound.
		assertFalse(played(activity, R.raw.button));
	}

	@Test
	public void compassTurnsToTheHeadingUntilPaused() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors must be registered before the activity is built, because Compass looks them
		// up in its constructor and start() registers only when both exist.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View arrow = controller.get().findViewById(R.id.compass);
		// Lying flat with north along the device's -x axis: the device heads east.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-20, 0, -40}).build());
		// The readings give an azimuth of π/2, so Compass sets the rotation to -90°.
		assertEquals(-90, arrow.getRotation(), 0.1);
		controller.pause();
		// This reading would put north along +y, for azimuth 0 and rotation 0. Since the rotation
		// stays at -90°, the pause must have unregistered the listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
		assertEquals(-90, arrow.getRotation(), 0.1);
	}

	private static void fix(MainActivity activity, String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, so it counts as a fresh location.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static GoogleMap map(MainActivity activity) {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	private static void assertCamera(MainActivity activity, double latitude, double longitude, float zoom) {
		// The map's animateCamera replaces the position at once, so it can be read straight after
		// a fix or a click.
		CameraPosition camera = map(activity).getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 0);
		assertEquals(longitude, camera.target.longitude, 0);
		assertEquals(zoom, camera.zoom, 0);
	}

	@Test
	public void fixMovesTheMapAndShowsItsButtons() {
		MainActivity activity = resumed();
		fix(activity, LocationManager.GPS_PROVIDER, 48.85, 2.35);
		// A fix moves the camera to its coordinates at zoom 16 and reveals the map-type, relocate
		// and two zoom buttons.
		assertCamera(activity, 48.85, 2.35, 16);
		for (int id : new int[] {R.id.button_world, R.id.button_relocate, R.id.button_zoom_in, R.id.button_zoom_out}) {
			assertEquals(View.VISIBLE, visibility(activity, id));
		}
	}

	@Test
	public void mapButtonsCycleTheTypeZoomAndRelocate() {
		MainActivity activity = resumed();
		fix(activity, LocationManager.GPS_PROVIDER, 48.85, 2.35);
		// Each click of the world button moves to the next type: satellite, terrain, hybrid, then
		// back to normal.
		for (int type : new int[] {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL}) {
			activity.findViewById(R.id.button_world).performClick();
			assertEquals(type, map(activity).getMapType());
		}
		activity.findViewById(R.id.button_zoom_in).performClick();
		// Zoom in adds 1 (16 to 17). Two zoom outs take it to 15. Relocate returns to the fix at
		// zoom 16.
		assertCamera(activity, 48.85, 2.35, 17);
		activity.findViewById(R.id.button_zoom_out).performClick();
		activity.findViewById(R.id.button_zoom_out).performClick();
		assertCamera(activity, 48.85, 2.35, 15);
		activity.findViewById(R.id.button_relocate).performClick();
		assertCamera(activity, 48.85, 2.35, 16);
	}

	@Test
	public void adsShowAtStart() {
		MainActivity activity = resumed();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
		// The banner container's first child must be the RevMob banner view. The first line logged
		// under the Ads tag must come from InterstitialAd.show.
		assertTrue(banner.getChildAt(0) instanceof RevMobBanner);
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("Interstitial shown"));
	}

	private static String lastSentLocation() {
		String sent = null;
		// Keeps the last matching message, so the most recent location sent wins. The result is
		// null when none was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RevMob")) {
			if (item.msg.startsWith("User location")) {
				sent = item.msg;
			}
		}
		return sent;
	}

	@Test
	public void fixSendsTheGpsLocationBeforeTheNetworkOne() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before the activity resumes, so the activity's location
		// setup can see it as enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity activity = resumed();
		fix(activity, LocationManager.NETWORK_PROVIDER, 10, 20);
		// setUserLocation logs doubles, so latitude 10 and longitude 20 appear as "10.0,20.0".
		assertTrue(lastSentLocation().startsWith("User location: 10.0,20.0"));
		fix(activity, LocationManager.GPS_PROVIDER, 30, 40);
		assertTrue(lastSentLocation().startsWith("User location: 30.0,40.0"));
	}

	@Test
	public void pauseTurnsOffAndReleasesAndResumeLightsAgain() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		drag(activity.findViewById(R.id.light_button_bot), 0, -6);
		// This test keeps the activity's own timer running, so it waits for the torch rather than
		// calling tick().
		waitForTorch(activity);
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// Pausing switches the flash off and releases this camera object, and it resets the light
		// buttons to their unlit state.
		controller.pause();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(View.VISIBLE, visibility(activity, R.id.light_button_bot));
		assertEquals(View.GONE, visibility(activity, R.id.light_button_top));
		// After resume, the same slide lights the torch again, read through the camera field as it
		// stands after resume.
		controller.resume();
		drag(activity.findViewById(R.id.light_button_bot), 0, -6);
		waitForTorch(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}
}
