/*
 * Drives StartActivity and ContentActivity through Robolectric. Each test begins on a room check
 * opened from the home screen, clicks tiles, the list and menu entries, and reads back the
 * intents, toasts, texts, drawables and dialogs they produce. Advice screens are reached by clicks
 * through Screens or built directly from an intent with the CHOICE and SUSPECT extras.
 * getNextStartedActivity removes the intent it returns, so every check reads only the launch
 * caused by the click just before it.
 */
package torverel.spycameradetect.hiddencamera.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The room check and the advice screens, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomCheckTest {

  /**
   * Replaced by openRoomCheck before each test, and again inside leavingTheRoomCheckAsksFirst
   * after the first room check has finished.
   */
  private StartActivity start;

  @Before
  public void openRoomCheck() {
    start = Screens.open(Screens.home(), R.id.btnroomcheck, StartActivity.class);
  }

  private void assertOpensRoom(String room) {
    // If the click started nothing, this fails with a NullPointerException rather than an
    // assertion.
    Intent intent = shadowOf(start).getNextStartedActivity();
    assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(room, intent.getStringExtra("CHOICE"));
    // Every launch from the room check carries SUSPECT "T", which gives the advice screen that
    // offers sharing.
    assertEquals("T", intent.getStringExtra("SUSPECT"));
  }

  /**
   * Builds the advice screen without a click; leaving out SUSPECT gives the screen that leads to
   * remedies instead of sharing.
   */
  private ContentActivity advice(String room, boolean suspect) {
    Intent intent = new Intent(start, ContentActivity.class).putExtra("CHOICE", room);
    if (suspect) intent.putExtra("SUSPECT", "T");
    return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
  }

  private static String text(ContentActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void roomTilesOpenTheirRoomsAdvice() {
    int[] tiles = {R.id.btnbedroom, R.id.btnbathroom, R.id.btnchanging, R.id.btnoutside};
    String[] rooms = {"Bedroom", "Bathroom", "Changing room", "Outside"};
    for (int i = 0; i < tiles.length; i++) {
      start.findViewById(tiles[i]).performClick();
      assertOpensRoom(rooms[i]);
    }
  }

  @Test
  public void roomListOpensTheCheckedRoomAndWantsAChoice() {
    // No radio button is checked yet, so the click only shows a toast and starts nothing.
    start.findViewById(R.id.button).performClick();
    assertEquals("No option chosen", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(start).getNextStartedActivity());

    RadioGroup where = start.findViewById(R.id.where);
    String[] rooms = {"Bedroom", "Bathroom", "Changing room", "Outside", "Other"};
    for (int i = 0; i < rooms.length; i++) {
      where.check(where.getChildAt(i).getId());
      start.findViewById(R.id.button).performClick();
      assertOpensRoom(rooms[i]);
    }
  }

  @Test
  public void adviceShowsTheRoomsChanceImageAndRemedies() {
    ContentActivity bedroom = Screens.open(start, R.id.btnbedroom, ContentActivity.class);
    assertEquals("Bedroom", bedroom.getTitle().toString());
    assertEquals("Bedroom", text(bedroom, R.id.txtmain));
    assertEquals("POSSIBILITY OF CAM IN BEDROOM IS 15%", text(bedroom, R.id.txtcontentm));
    assertEquals(R.drawable.ic_bedroom, shadowOf(bedroom.imgk.getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.bg_btn_2, shadowOf(bedroom.relb.getBackground()).getCreatedFromResId());
    assertTrue(text(bedroom, R.id.textView2).startsWith("Scan for below devices"));
    assertEquals("Share test results", text(bedroom, R.id.button));

    // The Outside line ends in a space, and the assertion compares it exactly.
    String[][] lines = {
        {"Bathroom", "POSSIBILITY OF CAM IN BATHROOM IS 12%"},
        {"Changing room", "POSSIBILITY OF CAM IN CHANGING ROOM IS 19%"},
        {"Outside", "OUTSIDE YOU MIGHT BE UNDER CCTV "}};
    for (String[] line : lines) {
      assertEquals(line[1], text(advice(line[0], true), R.id.txtcontentm));
    }
    // An unlisted room such as Other leaves both the heading and the chance text empty rather than
    // failing.
    ContentActivity other = advice("Other", true);
    assertEquals("", text(other, R.id.txtmain));
    assertEquals("", text(other, R.id.txtcontentm));
  }

  @Test
  public void adviceWithoutSuspectLeadsToTheRemedies() {
    ContentActivity bathroom = advice("Bathroom", false);
    assertTrue(text(bathroom, R.id.textView2).contains("Click below to find remedy"));
    assertFalse(text(bathroom, R.id.button).equals("Share test results"));

    // The remedy button reopens ContentActivity for the same room, and that second screen offers
    // sharing.
    ContentActivity remedies = Screens.open(bathroom, R.id.button, ContentActivity.class);
    assertEquals("Bathroom", remedies.getIntent().getStringExtra("CHOICE"));
    assertEquals("Share test results", text(remedies, R.id.button));
  }

  @Test
  public void leavingTheRoomCheckAsksFirst() {
    start.onBackPressed();
    AlertDialog dialog = Screens.dialog();
    assertEquals("are you sure you want to go to Homescreen ????",
        shadowOf(dialog).getMessage().toString());
    Screens.press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    assertFalse(start.isFinishing());

    // The home menu item raises the same question as back; the positive answer starts MainActivity
    // and finishes the room check.
    shadowOf(start).clickMenuItem(R.id.action_home);
    Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
    Screens.start(start, MainActivity.class);
    assertTrue(start.isFinishing());

    openRoomCheck();
    // btnback finishes the room check at once, with no dialog button pressed before the check.
    start.btnback.performClick();
    assertTrue(start.isFinishing());
  }

  @Test
  public void leavingTheAdviceFinishesOrAsksFirst() {
    ContentActivity advice = Screens.open(start, R.id.btnoutside, ContentActivity.class);
    // Unlike the room check, back and action_back here finish without asking; only confirmExit
    // shows the dialog.
    advice.onBackPressed();
    assertTrue(advice.isFinishing());
    advice = Screens.open(start, R.id.btnoutside, ContentActivity.class);
    shadowOf(advice).clickMenuItem(R.id.action_back);
    assertTrue(advice.isFinishing());

    advice = Screens.open(start, R.id.btnoutside, ContentActivity.class);
    ContentActivity.confirmExit(advice);
    AlertDialog dialog = Screens.dialog();
    Screens.press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertFalse(dialog.isShowing());
    assertFalse(advice.isFinishing());
    ContentActivity.confirmExit(advice);
    Screens.press(Screens.dialog(), AlertDialog.BUTTON_POSITIVE);
    Screens.start(advice, MainActivity.class);
    assertTrue(advice.isFinishing());
  }

  @Test
  public void screensOpenWithTheirAdsAskedForAndNoneServed() {
    // No ad is served in the test runtime, so the interstitial stays unloaded and the room check's
    // banner container has no child.
    assertEquals(start.getString(R.string.interad), start.interstitialAd.getAdUnitId());
    assertFalse(start.interstitialAd.isLoaded());
    assertEquals(0, start.bannerContainer.getChildCount());

    ContentActivity advice = Screens.open(start, R.id.btnbedroom, ContentActivity.class);
    // The advice screen puts its AdView as the first child of bannerContainer2; the cast fails if
    // another view is there.
    AdView banner = (AdView) advice.bannerContainer2.getChildAt(0);
    assertEquals(advice.getString(R.string.adBanner), banner.getAdUnitId());
    assertFalse(advice.interstitialAd.isLoaded());
  }
}
