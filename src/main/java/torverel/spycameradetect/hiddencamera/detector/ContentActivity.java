/*
 * Shows hidden-camera advice for one place type, named by the caller's "CHOICE" extra, and loads
 * an interstitial ad and an adaptive banner ad on start. The "SUSPECT" extra switches between two
 * modes. Without it, the screen shows inspection tips and its button reopens this same activity
 * with "SUSPECT" set to "T". With it, the screen shows precautions and the button opens a share
 * dialog. That dialog first checks that the network is reachable, then turns the last known
 * location into an address through the Google geocode web service, and finally sends the user's
 * text through a send chooser.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields below must be filled by ButterKnife.bind before any code in onCreate touches
 * them.
 */
public class ContentActivity extends AppCompatActivity {

  /**
   * Bound from the layout by ButterKnife.bind in onCreate. These fields are null before binding
   * and are set back to null by unbind.
   */
  @BindView(R.id.banner_container2) public LinearLayout bannerContainer2;
  @BindView(R.id.imgk) public ImageView imgk;
  @BindView(R.id.relb) public RelativeLayout relb;
  @BindView(R.id.txtcontentm) public TextView txtcontentm;
  @BindView(R.id.txtmain) public TextView txtmain;
  public AdView adView;
  /**
   * Becomes true only when the "SUSPECT" extra is exactly "T". It chooses which tips text is
   * shown, the button label and what the button does.
   */
  public boolean suspect = false;
  /**
   * Loaded in onCreate. Its close listener opens the exit confirmation dialog.
   */
  public InterstitialAd interstitialAd;
  /**
   * Builds and shows a yes/no dialog that can be cancelled. Both button listeners receive the
   * activity they act on.
   */
  public static void confirmExit(ContentActivity contentActivity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(contentActivity);
    builder.setMessage("are you sure you want to go to Homescreen ????");
    builder.setCancelable(true);
    builder.setPositiveButton("Yes", new ConfirmExitListener(contentActivity));
    builder.setNegativeButton("No", new CancelExitListener(contentActivity));
    builder.create();
    builder.show();
  }
  /**
   * Makes a blocking HTTP GET, so it stalls its caller for up to the timeouts below. It returns
   * null if the request or the body fails before the list is built. It returns an empty list when
   * the status is not OK. Otherwise it returns one Address per result, each holding only the
   * formatted address.
   */
  public static List<Address> getFromLocation(double lat, double lng, int maxResult) {
    // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, so 45.5 is
    // written as "45.500000" rather than "45,500000". The language parameter comes from the
    // device's default language, so the addresses come back in that language.
    String address = String.format(Locale.ENGLISH,
        "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
            + Locale.getDefault().getLanguage(), lat, lng);
    HttpGet httpGet = new HttpGet(address);
    // This first client only makes sure the finally block has a client to shut down. The client
    // that actually runs the request is rebuilt below with the timeout params.
    DefaultHttpClient client = new DefaultHttpClient();
    HttpResponse response;
    StringBuilder stringBuilder = new StringBuilder();
    BasicHttpParams httpParam = new BasicHttpParams();
    // Both the connect step and each socket read give up after 4000 ms and surface as an
    // IOException.
    HttpConnectionParams.setConnectionTimeout(httpParam, 4000);
    HttpConnectionParams.setSoTimeout(httpParam, 4000);

    List<Address> retList = null;

    try {
      client = new DefaultHttpClient(httpParam);
      response = client.execute(httpGet);
      HttpEntity entity = response.getEntity();
      // The body is decoded as UTF-8 and copied one char at a time until read returns -1 at end of
      // stream.
      Reader stream = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
      int b;
      while ((b = stream.read()) != -1) {
        stringBuilder.append((char) b);
      }

      JSONObject jsonObject = new JSONObject(stringBuilder.toString());

      retList = new ArrayList<>();

      // The status is compared ignoring case. Any other status, for example one with no results,
      // leaves the list empty but not null.
      if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
        JSONArray results = jsonObject.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          JSONObject result = results.getJSONObject(i);
          String formattedAddress = result.getString("formatted_address");
          Address addr = new Address(Locale.ITALY);
          addr.setAddressLine(0, formattedAddress);
          retList.add(addr);
        }
      }
    } catch (ClientProtocolException e) {
      Log.e(ContentActivity.class.getName(), "Error calling Google geocode webservice.", e);
    } catch (IOException e) {
      Log.e(ContentActivity.class.getName(), "Error calling Google geocode webservice.", e);
    } catch (JSONException e) {
      Log.e(ContentActivity.class.getName(), "Error parsing Google geocode webservice response.", e);
    } finally {
      // Runs on success and on every caught failure, so the connection is always released.
      client.getConnectionManager().shutdown();
    }

    return retList;
  }

  /**
   * Probes the network in two steps. It returns false when there is no active network, when the
   * request throws an IOException, or when the response code is anything other than 200. It blocks
   * for up to 1500 ms to connect plus 1500 ms to read, so the caller must allow network use on its
   * thread.
   */
  public boolean hasActiveInternetConnection(Context context) {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null;
    if (isConnected) {
      try {
        HttpURLConnection urlc =
            (HttpURLConnection) (new URL("https://www.google.com").openConnection());
        urlc.setRequestProperty("User-Agent", "Test");
        // Asks the server to close the connection, so it is not kept alive for reuse.
        urlc.setRequestProperty("Connection", "close");
        urlc.setConnectTimeout(1500);
        urlc.setReadTimeout(1500);
        urlc.connect();
        try {
          // The inner finally disconnects after the code has been read, even if getResponseCode
          // throws.
          return (urlc.getResponseCode() == 200);
        } finally {
          urlc.disconnect();
        }
      } catch (IOException e) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Back finishes the activity at once and shows no exit dialog.
   */
  @Override public void onBackPressed() {
    finish();
  }

  /**
   * setContentView must come before ButterKnife.bind, because binding looks the views up in the
   * inflated layout.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content);
    ButterKnife.bind(this);
    this.interstitialAd = new InterstitialAd(this);
    this.interstitialAd.setAdUnitId(getResources().getString(R.string.interad));
    this.interstitialAd.loadAd(new AdRequest.Builder().build());
    // The listener fires only after a shown interstitial has been closed. It then asks whether to
    // leave.
    this.interstitialAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        super.onAdClosed();
        confirmExit(ContentActivity.this);
      }
    });
 /////////////////////////////////////////////////load banner //////////////////////////////////////
    adView = new AdView (this);

    adView.setAdUnitId(getResources().getString(R.string.adBanner));
    // The banner view goes into its container first. Its size and request are set on it below.
    bannerContainer2.addView(adView);

    AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Adaptive banners take their width in dp. For example, 1080 px at density 3.0 gives 360 dp.
    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
        this, adWidth);

    // Set the adaptive ad size on the ad view.
    adView.setAdSize(adSize);
    // Start loading the ad in the background.
    adView.loadAd(adRequest);
    /////////////////////////////////////////////////load banner //////////////////////////////////////
    FirebaseAnalytics.getInstance(this);
    // If there are no extras, choice stays "". That value falls through to the default case,
    // leaving the header and tips empty.
    String choice = "";
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      choice = extras.getString("CHOICE");
      String inner = extras.getString("SUSPECT");
      // Only the exact string "T" turns on suspect mode. Any other value, or no value, keeps
      // inspection mode.
      if (("T").equals(inner)) suspect = true;
    }
    String text = "";
    String tips = "";
    setTitle(choice);
    // This image is hidden on every path, whatever the choice.
    findViewById(R.id.imageView).setVisibility(View.GONE);
    switch (choice) {
      case "Bedroom":
        // Each case fixes its own percentage: 15 for Bedroom, 12 for Bathroom and 19 for Changing
        // room. Outside gets no percentage.
        text = "POSSIBILITY OF CAM IN " + choice.toUpperCase() + " IS 15%";
        txtmain.setText(choice);
        imgk.setImageDrawable(getResources().getDrawable(R.drawable.ic_bedroom));
        relb.setBackground(getResources().getDrawable(R.drawable.bg_btn_2));
        // The tips strings are HTML rendered later by Html.fromHtml. Tags such as br, hr and p
        // control the layout, and the embedded newlines collapse into spaces.
        tips = !suspect ? "Camera can be detected from its lens.Any aperture that has reflection "
            + "can be a lens.<br> <br> Check for lens inside following equipments<br>"
            + "1. Smoke Detector <br><br> 2. Air Conditioner <br><br>"
            + " 3. Television <br><br> 4. Night lamp <br><br> 5. Flower pot <br><br>"
            + " 6. Coffee maker<br><br> <p>"
            + " This is not it! Also check for camera lens near by paintings, cupboard and drawers."
            + "<p>" + "<br><br>" + "Click below to find remedy" : "Scan for below devices "
            + "(For manual scan, scan for lens looking part over below devices)<br><br>"
            + "1. Smoke Detector - Precaution : "
            + "Apply sticker/sellotape over the viewable part of the detector <br><hr><br>"
            + " 2. Air Conditioner - Precaution : "
            + "If possible use fans and turn off the AC. Turn rotating blades OFF.  <br><hr><br>"
            + " 3. Television - Precaution : Turn off main supply. "
            + "Keep objects front of the lens looking pat of the TV. <br><hr><br>"
            + " 4. Night lamp - Precaution : Keep it off or change its direction <br><hr><br>"
            + " 5. Flower pot - Change position to least viewable area. <br><hr><br>"
            + " 6. Coffee maker - Precaution : Unplug it and put it inside cupboard<br>"
            + " <p>"
            + " Finally do not forget to turn lights off."
            + "<p>"
            + "\nLook for oddly placed mirrors or decorations.\n<br/>\n"
            + "While things like stuffed animals and books can be placed pretty much anywhere, mirrors and decorations (e.g., pictures or paintings) often aren't. "
            + "If you see a mirror or decoration at a weird height or in an otherwise odd location, there may be a hidden camera embedded.[2]\n"
            + "You can check to see if a mirror is a two-way to confirm whether or not a camera is embedded. "
            + "If the mirror is a two-way, it's suspicious at the very least.";
        // Each case sets the header text, title, icon, background and tips. Only then does it
        // break, so every view below has its content set.
        break;
      // The bathroom case follows the same pattern with its own icon, background and device list.
      case "Bathroom":
        text = "POSSIBILITY OF CAM IN " + choice.toUpperCase() + " IS 12%";
        txtmain.setText(choice);
        imgk.setImageDrawable(getResources().getDrawable(R.drawable.ic_bathroom));
        relb.setBackground(getResources().getDrawable(R.drawable.bg_btn_1));
        tips = !suspect ? "Camera can be detected from its lens.Any aperture that has reflection can be a lens."
            + "<br> <br>Possible suspicious devices inside bathroom are <br>1. Water heater <br><br> 2. Mirror <br><br>"
            + " 3. Ceiling / Smoke detector <br><br> 4. Lamps or bulbs <br><br>"
            + " 5. Hair dryer <br><br> 6. Fancy electronic that need power supply or battery<br><br>"
            + " <p>"
            + " Check for the lens inside these devices. Do not forget to have a look around ceiling, abnormal structures"
            + " and useless objects that normally not kept inside bathrooms"
            + "</p>" + "<br><br>" + "Click below to find remedy"
            : "Scan for below devices (For manual scan, scan for lens looking part over below devices)<br><br>1. Water heater - " + "Precaution :  Turn off heater and then bath <br><hr><br>"
                + " 2. Mirror -Precaution : Touch the mirror. "
                + "Do you feel any gap between your finger and its reflection? "
                + "If NO,there could be camera behind the mirror glass <br><hr><br>"
                + " 3. Ceiling / Smoke detector -Precaution :  Apply sticker/sellotape over the viewable part of the detector  <br><hr><br>"
                + " 4. Lamps or bulbs -Precaution : Can't do much. Use curtains whenever possible<br><br>"
                + " <p>"
                + "If you find anything even if suspicious, complaint to the authority."
                + "</p>"
                + "\nConsider the best angle for coverage in a room. \n<br/>\n"
                + "It's easiest to search for the camera from the perspective of someone wanting to record the center of activity in a room; "
                + "for example, if you're worried someone is recording your kitchen, it doesn't make much sense to look for the camera in the floorboards.\n"
                + "Corners of rooms often provide the best picture of the whole room, though cameras placed in the corner are often less inconspicuous than most hidden cameras.";
        break;

      // The outside case has no percentage. Its two texts share the same list of places to look.
      case "Outside":
        text = "OUTSIDE YOU MIGHT BE UNDER CCTV ";
        txtmain.setText(choice);
        imgk.setImageDrawable(getResources().getDrawable(R.drawable.ic_outside));
        relb.setBackground(getResources().getDrawable(R.drawable.bg_btn_4));
        tips = !suspect ? "In outside world, you are more prone to be under CCTV surveillance. Be cautious for CCTV inside elevator, ATM room, waiting areas, airport, railway station, office premises etc.\n<br/>"+
            "Know where to look. Unfortunately, hidden cameras can be as small as the end of a pen, making it easy to hide them virtually anywhere. When searching a room for hidden cameras, look in places such as the following:\n"+
            "Smoke detectors\n<br/>Electrical outlets\n<br/>Power strips\n<br/>Night lights\n<br/>Books, DVD cases, or video game cases\n<br/>Shelves\n<br/>Laptops\n<br/>Desktops\n<br/>"+
            "Computer mice\n<br/>Small holes in the wall\n<br/>Pictures or other decorations\n<br/>Stuffed animals\n<br/>Lava lamps\n<br/>Clocks, watches, USB, or clothes hooks"
            : "In outside world, you are not supposed to hide your identity in official places so just be cautious and behave accordingly.) <br/> Know where to look\n<br/>\n<br/>"+
            "Know where to look. Unfortunately, hidden cameras can be as small as the end of a pen, making it easy to hide them virtually anywhere. When searching a room for hidden cameras, look in places such as the following:\n"+
            "<br/>Smoke detectors\n<br/>Electrical outlets\n<br/>Power strips\n<br/>Night lights\n<br/>Books, DVD cases, or video game cases\n<br/>Shelves\n<br/>Laptops\n<br/>Desktops\n<br/>"+
            "Computer mice\n<br/>Small holes in the wall\n<br/>Pictures or other decorations\n<br/>Stuffed animals\n<br/>Lava lamps\n<br/>Clocks, watches, USB, or clothes hooks";
        break;

      // The changing room case reuses the bedroom background.
      case "Changing room":
        text = "POSSIBILITY OF CAM IN " + choice.toUpperCase() + " IS 19%";
        txtmain.setText(choice);
        imgk.setImageDrawable(getResources().getDrawable(R.drawable.ic_changingroom));
        relb.setBackground(getResources().getDrawable(R.drawable.bg_btn_2));
        tips = !suspect ? "Camera can be detected from its lens.Any aperture that has reflection can be a lens."
            + "<br> <br>Possible suspicious devices inside Changing rooms are <br>1. Mirror <br><br>"
            + " 2. Hanger <br><br> 3. Ceiling / Smoke detector <br><br>" + "<br><br> <p>"
            + " Do not forget to have a look around ceiling, abnormal structures"
            + " and useless objects around" + "</p>" + "<br><br>" + "Click below to find remedy"
            : "Scan for below devices (For manual scan, scan for lens looking part over below devices)<br><br>1. Mirror -" + "Touch the mirror. Do you feel any gap between your finger and its reflection? "
                + "If NO, there could be camera behind the mirror glass." + "Report immediately or change the room. <br><hr><br>"
                + " 2. Hanger - Check for lens looking aperture for hanger especially screw looking objects. Put cloths covering all the screws  <br><hr><br>"
                + " 3. Ceiling / Smoke detector -  Apply sticker/sellotape over the viewable part of the detector. "
                + "<br><br><br><br> <p>If you find anything suspicious, leave immediately and complaint to the authority.</p>"
                + "\n2.Understand what part of the camera to look for.\n<br/>\n"
                + "Most of the camera will usually be hidden, but the camera's lens must always be visible for the camera to be effective. "
                + "This means that you can always spot a camera by looking for its lens.\n"
                + "Any camera installed by an expert will not display wires or lights, but the lens must be visible.";
        break;

      // An unknown or empty choice leaves the header and tips empty, so only the closing line
      // appears.
      default:
        break;
    }

    txtcontentm.setText(text);
    TextView tipsText = findViewById(R.id.textView2);
    // LinkMovementMethod makes any links in the rendered HTML clickable.
    tipsText.setMovementMethod(LinkMovementMethod.getInstance());
    // The closing line is added in every mode, after two line breaks.
    tipsText.setText(Html.fromHtml(tips + "<br><br>" + "Some easy steps can save you from uneasy situations"));


    // Scrolls back to the top, so each screen starts at its beginning.
    findViewById(R.id.scrollView).scrollTo(0, 0);
    Button btn = findViewById(R.id.button);
    // Only suspect mode relabels the button. Inspection mode keeps the label from the layout.
    if (suspect) btn.setText("Share test results");
    // choice is reassigned above, so the anonymous listener needs this effectively final copy.
    final String finalChoice = choice;
    btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (suspect) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
          LocationManager locationManager = (LocationManager) getApplicationContext()
              .getSystemService(Context.LOCATION_SERVICE);
          // The permissions are requested only when neither fine nor coarse location is granted.
          // Request code 10002 is used.
          if (ContextCompat.checkSelfPermission(getApplicationContext(),
              Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(getApplicationContext(),
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ContentActivity.this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION },
                10002);
            // The click ends here without a dialog. The user must press the button again once
            // either permission is held.
            return;
          }
          // Both last known fixes are read. The GPS fix is preferred and the network fix is used
          // only when GPS has none.
          Location loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          Location loc_network =
              locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          LinearLayout layout = new LinearLayout(ContentActivity.this);
          layout.setOrientation(LinearLayout.VERTICAL);
          layout.setPadding(10, 10, 10, 10);
          // The location text field is filled from geocoding when that works, and is left for the
          // user to type otherwise.
          final EditText input = new EditText(ContentActivity.this);
          List<Address> addrList = null;
          try {
            // Relaxes StrictMode for this thread so that the blocking probe and geocode calls
            // below may run on the main thread. Together they can hold the click handler for
            // several seconds.
            StrictMode.ThreadPolicy threadPolicy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(threadPolicy);
            // With no connection, a toast is shown and addrList stays null.
            if (!hasActiveInternetConnection(ContentActivity.this)) {
              Toast.makeText(ContentActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
              if (loc_gps != null) {
                addrList = getFromLocation(loc_gps.getLatitude(), loc_gps.getLongitude(), 1);
              } else if (loc_network != null) {
                addrList =
                    getFromLocation(loc_network.getLatitude(), loc_network.getLongitude(), 1);
              }
            }
            // Without a found address this throws and the catch block asks for manual input
            input.setText(addrList.get(0).getAddressLine(0));
          } catch (Exception e) {
            // Catching Exception also covers a null list and an empty list, which fails with an
            // index error. Both end with an empty field and a grey hint.
            e.printStackTrace();
            input.setText("");
            input.setHint("Enter location");
            input.setHintTextColor(Color.GRAY);
          }

          // Starts checked, meaning a camera was found. The listener swaps the label to match the
          // box state.
          final CheckBox box = new CheckBox(ContentActivity.this);
          box.setChecked(true);

          box.setText("Found camera at this location");

          layout.addView(input);
          layout.addView(box);
          box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked) {
                box.setText("Found camera at this location");
              } else {
                box.setText("This place is safe");
              }
            }
          });

          // The dialog holds the location field and the checkbox, stacked vertically with 10 px
          // padding.
          builder.setTitle("Help others sharing your test results");
          builder.setView(layout);
          // Set up the buttons
          builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              String msg;
              // The message depends on the checkbox. With the box checked and "hotel lobby" typed,
              // it reads "Found Hidden Camera at hotel lobby". With the box unchecked, it reads
              // "hotel lobby seems to be safe from hidden camera".
              if (box.isChecked()) {
                msg = "Found Hidden Camera at " + input.getText().toString();
              } else {
                msg = input.getText().toString() + " seems to be safe from hidden camera";
              }

              final Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              // The subject goes through Html.fromHtml and toString, so the bold tag and break are
              // removed and plain text is sent.
              shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                  Html.fromHtml("<b>Your friend has shared you test results using HCD</b><br>")
                      .toString());
              // The user's text is also passed through Html.fromHtml, so any markup typed into the
              // field is interpreted or removed. The store link is built from this app's package
              // name.
              shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                  msg + " <br><br>Get app from Google play - https://play.google.com/store/apps/details?id="
                      + getPackageName()).toString());
              // The chooser lets the user pick any app that accepts plain text.
              startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
          });
          builder.setNegativeButton("Not interested", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              // Cancelling only closes the dialog. Nothing is shared.
              dialog.cancel();
            }
          });
          builder.show();
        } else {

          // Starts a second instance for the same choice in suspect mode. This one is not
          // finished, so back returns to it.
          Intent intent = new Intent(getBaseContext(), ContentActivity.class);
          intent.putExtra("CHOICE", finalChoice);
          intent.putExtra("SUSPECT", "T");
          startActivity(intent);
        }
      }
    });
  }

  /**
   * Always returns true, so the inflated menu is displayed.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_content, menu);
    return true;
  }

  /**
   * Every menu item, including home, leads to onBackPressed and therefore finishes the activity.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    onBackPressed();
    return true;
  }
}
