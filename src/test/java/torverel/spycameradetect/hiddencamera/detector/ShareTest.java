package torverel.spycameradetect.hiddencamera.detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.GeoHostStub;

/** "Share test results": the address lookup against the stand-in hosts, and the share itself. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

  /**
   * Expected word for word in the field and in the shared message when both servers answer.
   */
  private static final String ADDRESS = "Westminster, London SW1A 0AA, United Kingdom";

  private ContentActivity remedies;
  private EditText input;
  private CheckBox box;

  /**
   * Sets fine location permission and a last known GPS fix at latitude 51.501, longitude -0.126
   * before the remedies screen opens.
   */
  @Before
  public void openRemediesWithALastKnownLocation() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(51.501);
    here.setLongitude(-0.126);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    StartActivity start = Screens.open(Screens.home(), R.id.btnroomcheck, StartActivity.class);
    // The bedroom tile carries SUSPECT, so this screen's button opens the share dialog.
    remedies = Screens.open(start, R.id.btnbedroom, ContentActivity.class);
  }

  private AlertDialog openShareDialog() {
    remedies.findViewById(R.id.button).performClick();
    AlertDialog dialog = Screens.dialog();
    // The dialog's custom view is expected to be a LinearLayout holding the text field first and
    // the check box second.
    LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
    // input and box are rebound on every call, so they always refer to the dialog just opened.
    input = (EditText) fields.getChildAt(0);
    box = (CheckBox) fields.getChildAt(1);
    return dialog;
  }

  private String share(AlertDialog dialog) {
    Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
    Intent chooser = shadowOf(remedies).getNextStartedActivity();
    // The send intent is wrapped in a chooser titled Share via, and the message text is taken from
    // the wrapped ACTION_SEND intent.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void sharesTheNearestPlacesAddressAsFoundOrSafe() throws Exception {
    // Both servers must be listening before the share button is clicked, because the field is read
    // right after the dialog opens.
    HttpServer web = GeoHostStub.start("127.0.0.1", 443);
    HttpServer maps = GeoHostStub.start("127.0.0.2", 443);
    try {
      AlertDialog dialog = openShareDialog();
      assertEquals(ADDRESS, input.getText().toString());
      assertEquals("Found camera at this location", box.getText().toString());
      assertTrue(share(dialog).startsWith("Found Hidden Camera at " + ADDRESS));

      dialog = openShareDialog();
      // Clicking the box flips its label and turns the message from a found camera into a safe
      // place.
      box.performClick();
      assertEquals("This place is safe", box.getText().toString());
      assertTrue(share(dialog).startsWith(ADDRESS + " seems to be safe from hidden camera"));
    } finally {
      web.stop(0);
      maps.stop(0);
    }
  }

  @Test
  public void hostsThatNeverAnswerAreGivenUpOnInSeconds() throws Exception {
    CountDownLatch hangUp = new CountDownLatch(1);
    // Holds each request for up to 20 seconds without answering; the 15-second bound below shows
    // that the app stops waiting first.
    HttpHandler silent = exchange -> {
      try {
        hangUp.await(20, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.close();
    };
    HttpServer web = GeoHostStub.start("127.0.0.1", 443);
    HttpServer maps = GeoHostStub.start("127.0.0.2", 443);
    try {
      // With only the geocode path silenced, the field falls back to its hint because no address
      // reached it.
      maps.removeContext("/maps/api/geocode/json");
      maps.createContext("/maps/api/geocode/json", silent);
      long start = System.nanoTime();
      openShareDialog();
      assertEquals("Enter location", input.getHint().toString());

      // Silencing the root path of the first server as well makes the app report no connection.
      web.removeContext("/");
      web.createContext("/", silent);
      openShareDialog();
      assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
      assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(15));
    } finally {
      // Releases any handler still waiting, so the server threads end instead of hanging on the
      // latch.
      hangUp.countDown();
      web.stop(0);
      maps.stop(0);
    }
  }

  @Test
  public void asksForTheLocationBeforeTheShareDialog() {
    Application app = RuntimeEnvironment.getApplication();
    // Without fine location, the click asks for both fine and coarse location and shows no dialog.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    remedies.findViewById(R.id.button).performClick();
    assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION},
        shadowOf(remedies).getLastRequestedPermission().requestedPermissions);
    assertNull(Screens.dialog());

    // Coarse location alone is enough: fine stays denied, yet the dialog opens.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    assertTrue(openShareDialog().isShowing());
  }

  @Test
  public void withoutTheHostsTheUserTypesThePlaceOrDeclines() {
    // No servers run in this test, so the field starts empty with only its hint and a toast
    // reports no connection.
    AlertDialog dialog = openShareDialog();
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    assertEquals("", input.getText().toString());
    assertEquals("Enter location", input.getHint().toString());

    // Declining starts nothing; a typed place takes the address's spot in the message.
    Screens.press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(remedies).getNextStartedActivity());

    dialog = openShareDialog();
    input.setText("Hotel Room 12");
    assertTrue(share(dialog).startsWith("Found Hidden Camera at Hotel Room 12"));
  }
}
