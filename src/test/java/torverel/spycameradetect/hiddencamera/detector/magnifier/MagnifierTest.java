/*
 * Exercises MagnifierCam on Robolectric's camera. Before each test the device is made to report
 * flash modes and zoom up to 30; then the magnifier is opened from the home screen and its preview
 * surface is announced by hand. Tests press buttons, drag the zoom slider, pinch with synthetic
 * two-finger events, call camera callbacks and drive the lifecycle through the kept controller.
 * Settings that must outlive an activity are checked by destroying it and opening a new one in the
 * same test.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import torverel.spycameradetect.hiddencamera.detector.MainActivity;
import torverel.spycameradetect.hiddencamera.detector.R;
import torverel.spycameradetect.hiddencamera.detector.Screens;

/** The magnifier, opened from the home screen, on a camera whose parameters a device reports. */
@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

  /**
   * The magnifier requests these together, with request code 10001, when they are not yet granted.
   */
  private static final String[] PERMISSIONS =
      {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Both fields are replaced by every open call, so a test that reopens the magnifier drives the
   * new instance.
   */
  private ActivityController<MagnifierCam> controller;
  private MagnifierCam cam;

  @Before
  public void deviceWithTorchAndZoom() {
    device("off", "auto", "torch");
  }

  /**
   * Sets what the device reports before the magnifier opens its own camera: the given flash modes,
   * zoom support and max-zoom 30. If torch is not among the modes, the flash button is hidden.
   */
  private static void device(String... flashModes) {
    Camera camera = Camera.open();
    Camera.Parameters params = camera.getParameters();
    shadowOf(params).setSupportedFlashModes(flashModes);
    params.set("zoom-supported", "true");
    params.set("max-zoom", "30");
    camera.setParameters(params);
    camera.release();
  }

  private MagnifierCam open(boolean granted) {
    if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    MainActivity home = Screens.home();
    home.findViewById(R.id.btnmagnifier).performClick();
    // The controller is kept so tests can pause, stop, restart and destroy this exact instance.
    controller = Screens.launch(home, MagnifierCam.class);
    cam = controller.get();
    // Without permissions, the surface is left for the test to announce after it has checked the
    // permission request.
    if (granted) surfaceShows();
    return cam;
  }

  /** The system creates the preview surface and gives it its size. */
  private void surfaceShows() {
    SurfaceHolder holder = cam.cameraView.getHolder();
    // The callbacks are called directly with a 480 by 640 surface; after them the camera previews
    // into this holder.
    cam.cameraView.surfaceCreated(holder);
    cam.cameraView.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
  }

  private Camera.Parameters params() {
    return cam.m_camera.getParameters();
  }

  private void click(View view) {
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  /** What a drag of the slider does: sets its progress as from the user. */
  private void drag(int progress) {
    // Calls the private setProgressInternal with fromUser true and no animation, because
    // setProgress would report the change as not coming from the user.
    ReflectionHelpers.callInstanceMethod(ProgressBar.class, cam.zoomSlider, "setProgressInternal",
        ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
        ClassParameter.from(boolean.class, false));
  }

  /** Two fingers on a line: they go down {@code spans[0]} apart, then move to each next span. */
  private static void pinch(View view, float... spans) {
    touch(view, MotionEvent.ACTION_DOWN, 1, spans[0]);
    // ACTION_POINTER_DOWN with pointer index 1 in the index bits adds the second finger at the
    // same span.
    touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
        spans[0]);
    for (int i = 1; i < spans.length; i++) touch(view, MotionEvent.ACTION_MOVE, 2, spans[i]);
    // Both fingers lift at the last span, second finger first, so the gesture ends where the last
    // move left it.
    float last = spans[spans.length - 1];
    touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
        last);
    touch(view, MotionEvent.ACTION_UP, 1, last);
  }

  private static void touch(View view, int action, int fingers, float span) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
    for (int i = 0; i < fingers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      // Fingers sit symmetrically about x 1200: span 400 puts them at 1000 and 1400, and with one
      // finger only the left position is used.
      coords[i].x = 1200 + (i == 0 ? -span : span) / 2;
      coords[i].y = 300;
    }
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1,
        1, 0, 0, 0, 0));
  }

  private String savedPictureToast() {
    File[] pictures = new File(Environment.getExternalStorageDirectory(), "Magnifier").listFiles();
    // Exactly one picture is expected in the Magnifier folder, so each test may save only once.
    assertEquals(1, pictures.length);
    assertTrue(pictures[0].getName().matches("picture_[0-9_]+\\.jpg"));
    assertTrue(pictures[0].length() > 0);
    // The toast must be the picture_saved string followed by the file's full path.
    assertEquals(cam.getString(R.string.picture_saved) + pictures[0].getPath(),
        ShadowToast.getTextOfLatestToast());
    return pictures[0].getPath();
  }

  private static int image(ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void liveViewPreviewsAndZooms() {
    open(true);
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertSame(cam.cameraView.getHolder(), shadowOf(cam.m_camera).getPreviewDisplay());

    drag(24);
    // Slider progress p reads as 1 + p/10 times: 24 gives 3.4x and 0 gives 1.0x, and 10 gives 2.0x
    // in a later test.
    assertEquals(24, params().getZoom());
    assertEquals("3.4x", cam.zoomText.getText().toString());
    drag(0);
    assertEquals(0, params().getZoom());
    assertEquals("1.0x", cam.zoomText.getText().toString());

    // Spreading the fingers from 400 to 2000 apart drives zoom to the device's maximum of 30, and
    // the slider follows the pinch.
    pinch(cam.cameraView, 400, 500, 2000);
    assertEquals(30, params().getZoom());
    assertEquals(30, cam.zoomSlider.getProgress());
    // Closing the fingers from 1200 to 300 apart brings zoom back to 0.
    pinch(cam.cameraView, 1200, 1100, 300);
    assertEquals(0, params().getZoom());
  }

  @Test
  public void rotateTurnsThePreviewAQuarterEachTime() {
    open(true);
    // The preview starts at 90 degrees; each click adds 90, and 270 wraps to 0.
    for (int degrees : new int[] {180, 270, 0, 90}) {
      click(cam.rotateButton);
      assertEquals(degrees, shadowOf(cam.m_camera).getDisplayOrientation());
    }
  }

  @Test
  public void shotSavesTheCamerasPicture() {
    open(true);
    Camera camera = cam.m_camera;
    click(cam.shotButton);
    // takePicture leaves its JPEG callback on the camera, and the test calls it with four bytes as
    // the captured data.
    Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
    jpeg.onPictureTaken(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, camera);
    savedPictureToast();
    // After saving, the preview is running again and focusing is cleared.
    assertTrue(shadowOf(camera).isPreviewing());
    assertFalse(cam.focusing);
  }

  @Test
  public void flashSwitchesTheTorchOrIsHiddenWithoutOne() {
    open(true);
    assertEquals(View.VISIBLE, cam.flashButton.getVisibility());
    click(cam.flashButton);
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
    assertEquals(R.drawable.flash_button_2, image(cam.flashButton));
    click(cam.flashButton);
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, params().getFlashMode());
    assertEquals(R.drawable.flash_button, image(cam.flashButton));

    // The device is changed only after the first magnifier is destroyed, so the new one opens a
    // camera that reports no torch.
    controller.pause().stop().destroy();
    device("off", "auto", "on");
    open(true);
    assertEquals(View.GONE, cam.flashButton.getVisibility());
  }

  @Test
  public void freezeHoldsAFrameToSaveAndZoom() {
    open(true);
    click(cam.freezeButton);
    assertEquals(View.INVISIBLE, cam.zoomSlider.getVisibility());
    assertEquals(View.GONE, cam.filterButton.getVisibility());
    // A 640 by 480 frame at 1.5 bytes per pixel, 460800 bytes, goes to the preview callback; after
    // it the preview stops and the frame shows in freezeView.
    shadowOf(cam.m_camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
    assertFalse(shadowOf(cam.m_camera).isPreviewing());
    assertEquals(View.VISIBLE, cam.freezeView.getVisibility());

    // While frozen, the shot saves the held frame without any camera callback.
    click(cam.shotButton);
    savedPictureToast();

    // Pending main-thread work runs first, so the before matrix is the one the pinch starts from.
    ShadowLooper.idleMainLooper();
    float[] before = new float[9];
    cam.freezeView.matrix.getValues(before);
    pinch(cam.freezeView, 400, 500, 4000);
    float[] after = new float[9];
    cam.freezeView.matrix.getValues(after);
    // A tenfold spread, from 400 to 4000, ends at scale 4, and the matrix's x scale grows by the
    // same factor, so the frozen view stops at 4.
    assertEquals(4f, cam.freezeView.scaleFactor, 0.001f);
    assertEquals(4f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.001f);

    // Unfreezing returns to the live preview and shows the filter button again.
    click(cam.freezeButton);
    assertTrue(cam.live);
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertEquals(View.GONE, cam.freezeView.getVisibility());
    assertEquals(View.VISIBLE, cam.filterButton.getVisibility());
  }

  @Test
  public void filterCyclesNegativeMonoNone() {
    open(true);
    // One click per effect, in this order; after three clicks the cycle is back to none.
    for (String effect : new String[] {Camera.Parameters.EFFECT_NEGATIVE,
        Camera.Parameters.EFFECT_MONO, Camera.Parameters.EFFECT_NONE}) {
      click(cam.filterButton);
      assertEquals(effect, params().getColorEffect());
    }
  }

  @Test
  public void switchOpensTheFrontThenTheBackCamera() {
    open(true);
    Camera back = cam.m_camera;
    // Switching releases the current camera before opening the front one, and the new camera
    // previews into the same holder.
    click(cam.btnswitch);
    assertTrue(shadowOf(back).isReleased());
    assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertSame(cam.cameraView.getHolder(), shadowOf(cam.m_camera).getPreviewDisplay());
    click(cam.btnswitch);
    assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
  }

  /** A device whose front camera can't be opened. */
  @Implements(Camera.class)
  public static class NoFrontCamera extends ShadowCamera {
    @Implementation
    protected static Camera open(int cameraId) {
      // Only the front camera fails; the back one still opens through ShadowCamera.
      if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) throw new RuntimeException("busy");
      return ShadowCamera.open(cameraId);
    }
  }

  @Test
  @Config(shadows = NoFrontCamera.class)
  public void switchToACameraThatWontOpenKeepsNoReleasedCamera() {
    open(true);
    click(cam.btnswitch);
    // After the failed open, neither the activity nor its view holds a camera.
    assertNull(cam.m_camera);
    assertNull(cam.cameraView.camera);
    // Must not throw while no camera is open.
    click(cam.filterButton);
  }

  @Test
  public void cameraIsFreedWhileHiddenAndOpenedAgainAfter() {
    open(true);
    click(cam.flashButton);
    Camera camera = cam.m_camera;
    // Hiding the activity releases its camera; restart, resume and a new surface open another
    // camera with the torch setting kept.
    controller.pause().stop();
    assertTrue(shadowOf(camera).isReleased());
    controller.restart().resume();
    surfaceShows();
    assertNotSame(camera, cam.m_camera);
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
  }

  @Test
  public void optionsScreenChangesWhatTheMagnifierDoesOnResume() {
    open(true);
    assertEquals(View.VISIBLE, cam.rotateButton.getVisibility());
    click(cam.optionButton);
    OptionActivity options = Screens.start(cam, OptionActivity.class);
    // Clicks the first two preferences: the second is option_keep_screen_on, and the first hides
    // the rotate button once it is applied.
    options.getListView().performItemClick(null, 0, 0);
    options.getListView().performItemClick(null, 1, 1);
    assertTrue(((CheckBoxPreference) options.findPreference("option_keep_screen_on")).isChecked());
    options.finish();

    // The options take effect only on resume, so the magnifier is paused and resumed here.
    controller.pause().resume();
    assertEquals(View.GONE, cam.rotateButton.getVisibility());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void rotationZoomFilterAndTorchAreKeptForTheNextOpening() {
    open(true);
    click(cam.rotateButton);
    drag(10);
    click(cam.filterButton);
    click(cam.flashButton);
    // Destroying and reopening checks that rotation, zoom, filter and torch were stored: 180
    // degrees, 2.0x, filterMode 1 and the lit flash icon.
    controller.pause().stop().destroy();

    open(true);
    assertEquals(180, shadowOf(cam.m_camera).getDisplayOrientation());
    assertEquals("2.0x", cam.zoomText.getText().toString());
    assertEquals(1, cam.filterMode);
    assertEquals(MagnifierCam.FlashMode.FLASH_MODE_TORCH, cam.flashMode);
    assertEquals(R.drawable.flash_button_2, image(cam.flashButton));
  }

  @Test
  public void permissionsRefusedCloseTheMagnifierAndGrantedOpenTheCamera() {
    open(false);
    // Without grants, the magnifier asks for both permissions with code 10001.
    assertEquals(10001, shadowOf(cam).getLastRequestedPermission().requestCode);
    surfaceShows();
    int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    // With both permissions refused, the magnifier shows a toast and finishes.
    cam.onRequestPermissionsResult(10001, PERMISSIONS, refused);
    assertEquals("If it is not allowed, you can 'NOT' use app", ShadowToast.getTextOfLatestToast());
    assertTrue(cam.isFinishing());

    open(false);
    surfaceShows();
    Camera before = cam.m_camera;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    // When the grant arrives after the surface exists, the camera opens then and previews into the
    // holder.
    cam.onRequestPermissionsResult(10001, PERMISSIONS, granted);
    assertNotSame(before, cam.m_camera);
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertSame(cam.cameraView.getHolder(), shadowOf(cam.m_camera).getPreviewDisplay());
  }

  @Test
  public void backUnfreezesThenCountsTheRunAndAsksToGoHome() {
    open(true);
    click(cam.freezeButton);
    // The first back only unfreezes.
    cam.onBackPressed();
    assertTrue(cam.live);

    Camera camera = cam.m_camera;
    // Back while live releases the camera, counts one run in magOption and asks whether to go
    // home.
    cam.onBackPressed();
    assertNull(cam.m_camera);
    assertTrue(shadowOf(camera).isReleased());
    assertEquals(1, cam.magOption.m_run_count);
    // Declining reopens the camera and restarts the preview; the next back counts a second run.
    Screens.press(Screens.dialog(), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(shadowOf(cam.m_camera).isPreviewing());
    assertSame(cam.cameraView.getHolder(), shadowOf(cam.m_camera).getPreviewDisplay());

    cam.onBackPressed();
    assertEquals(2, cam.magOption.m_run_count);
    // Confirming starts MainActivity and finishes the magnifier.
    Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
    Screens.start(cam, MainActivity.class);
    assertTrue(cam.isFinishing());
  }
}
