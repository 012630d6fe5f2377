/*
 * Hosts the room-choice screen, which starts ContentActivity with the chosen room name and puts
 * the native ad into the banner container. onCreate binds the views and starts loading the native
 * and interstitial ads, then wires the click handlers. Back presses and menu items go to one exit
 * path: if the interstitial has loaded it is shown, and its close listener then opens the same
 * confirmation dialog that appears when no ad is ready. The native ad is kept in a field so that
 * it can be destroyed when a newer ad replaces it and when the activity is destroyed.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StartActivity extends AppCompatActivity {

    //Ad for exit

    public InterstitialAd interstitialAd;

    // The native ad on show, destroyed when replaced and in onDestroy
    public UnifiedNativeAd nativeAd;

    // back button
    @BindView(R.id.btnback)
    public ImageView btnback;

    //Room selection button
    @BindView(R.id.btnbathroom)
    public LinearLayout btnbathroom;

    /**
     * Starts ContentActivity with CHOICE "Bedroom", like the matching radio option in next().
     */
    @BindView(R.id.btnbedroom)
    public LinearLayout btnbedroom;

    @BindView(R.id.btnchanging)
    public LinearLayout btnchanging;

    @BindView(R.id.btnoutside)
    public LinearLayout btnoutside;

    /**
     * Replaced with the inflated native ad view each time a native ad loads.
     */
    @BindView(R.id.banner_container)
    public LinearLayout bannerContainer;

 //Exit Dialog

    public final void showExitDialog() {

        // Confirms leaving for MainActivity; answering No only dismisses, so the user stays here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("are you sure you want to go to Homescreen ????");

        // Cancelable, so a back press or an outside tap closes the dialog as No does.
        builder.setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int id) {

                        // The dialog is dismissed before finish(), so it is not left attached to a
                        // finishing activity.
                        dialog.cancel();
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        builder.create();

        builder.show();

    }

    /**
     * Reads the checked option of the R.id.where group and opens ContentActivity for it, or shows
     * a toast when nothing usable is checked.
     */
    public void next() {
        RadioGroup rg = findViewById(R.id.where);
        View rb = rg.findViewById(rg.getCheckedRadioButtonId());
        // The label is picked by the child's position, so the order of the children in the layout
        // must match cases 0 to 4; for example, the third child gives "Changing room".
        int selectedIndex = rg.indexOfChild(rb);

        String selectedRoom;

        switch (selectedIndex) {

            case 0:
                selectedRoom = "Bedroom";
                break;
            case 1:
                selectedRoom = "Bathroom";
                break;
            case 2:
                selectedRoom = "Changing room";
                break;
            case 3:
                selectedRoom = "Outside";
                break;
            case 4:
                selectedRoom = "Other";
                break;
            default:
                // An empty label marks "nothing checked": with no checked button the lookup finds
                // no child, and the index falls outside 0 to 4.
                selectedRoom = "";
        }

        if ("".equals(selectedRoom)) {
            Toast.makeText(getBaseContext(), "No option chosen", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getBaseContext(), ContentActivity.class);
            intent.putExtra("CHOICE", selectedRoom);
            // SUSPECT is always "T" here, the same value the room tiles in onCreate send.
            intent.putExtra("SUSPECT", "T");

            startActivity(intent);

        }
    }

    /**
     * super is not called, so back never closes this screen directly; it shows the loaded
     * interstitial, whose close opens the dialog, or opens the dialog at once.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAd.isLoaded()) {

            interstitialAd.show();
        } else {

            showExitDialog();
        }

        return;
    }

    @Override
    public void onDestroy() {
        // Releases the native ad that is currently on show; nativeAd stays null if no ad ever
        // loaded.
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Must follow setContentView and come before setNativeAd and the listeners, because both
        // use the bound fields, bannerContainer among them.
        ButterKnife.bind(this);

        //Native Ad Call

        setNativeAd();

        //For Exit Ad Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interad));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The listener is attached before the ad can be shown, so closing the interstitial always
        // leads to the exit dialog.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showExitDialogFromAd(StartActivity.this);
            }
        });

        // menu back button
        // finishes this activity
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike a back press, the back image finishes the screen at once, with no ad and
                // no dialog.
                finish();

            }
        });

        FirebaseAnalytics.getInstance(this);

        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button to next(), which checks the radio group's selection.
                next();
            }
        });

        // room selection event handlers...
        btnbathroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each room tile skips the radio group and sends a fixed CHOICE with SUSPECT "T".
                Intent intent = new Intent(getBaseContext(), ContentActivity.class);
                intent.putExtra("CHOICE", "Bathroom");
                intent.putExtra("SUSPECT", "T");
                startActivity(intent);

            }
        });


        // room selection event handlers...
        btnbedroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), ContentActivity.class);
                intent.putExtra("CHOICE", "Bedroom");
                intent.putExtra("SUSPECT", "T");
                startActivity(intent);


            }
        });

        // room selection event handlers...
        btnchanging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), ContentActivity.class);
                intent.putExtra("CHOICE", "Changing room");
                intent.putExtra("SUSPECT", "T");
                startActivity(intent);

            }
        });

        // room selection event handlers...
        btnoutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), ContentActivity.class);
                intent.putExtra("CHOICE", "Outside");
                intent.putExtra("SUSPECT", "T");
                startActivity(intent);

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whichever is chosen, takes the same exit path as a back press.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();
        } else {

            showExitDialog();
        }

        // Returning true marks the selection as handled.
        return true;
    }
    /**
     * Static bridge that the interstitial's close listener uses to open the exit dialog on the
     * given activity.
     */
    public static void showExitDialogFromAd(StartActivity startActivity) {
        startActivity.showExitDialog();
    }

    /**
     * Fills the inflated native ad layout from the ad's assets and registers each view with the ad
     * view, then attaches the ad last, once every asset view is set.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        mediaView.setVisibility(View.VISIBLE);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);

        Button button = adView.findViewById(R.id.ad_call_to_action);
        button.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(button);

        ImageView appIconImg = adView.findViewById(R.id.ad_app_icon);

        // A missing icon hides the image with GONE, which also frees its space.
        if (nativeAd.getIcon() != null) {
            appIconImg.setImageDrawable(nativeAd.getIcon().getDrawable());
            appIconImg.setScaleType(ImageView.ScaleType.FIT_XY);
            adView.setIconView(appIconImg);

        } else {
            appIconImg.setVisibility(View.GONE);
        }

        // A missing body uses INVISIBLE instead, so the text area keeps its space and the layout
        // does not shift.
        if (null == nativeAd.getBody()) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        TextView advertiser = adView.findViewById(R.id.ad_advertiser);
        advertiser.setText(nativeAd.getAdvertiser());
        adView.setAdvertiserView(advertiser);


        // Registers the populated native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad; if it fails the error is only logged and the banner container stays
     * as it was.
     */
    public void setNativeAd() {

        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nativead))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // Populates the native ad view and puts it into the banner container
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // Inflated with no parent because it is added to bannerContainer only
                        // after it has been populated.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(StartActivity.this).inflate(R.layout.nativeadlayout, null);
                        populateUnifiedNativeAdView(nativeAd, adView);
                        // Destroys the previous ad before the field is overwritten, since
                        // otherwise it could no longer be released.
                        if (StartActivity.this.nativeAd != null) StartActivity.this.nativeAd.destroy();
                        StartActivity.this.nativeAd = nativeAd;
                        // Show the ad.
                        bannerContainer.removeAllViews(); // Here we remove any views that had been there previously
                        bannerContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("TAG", "failed to load");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("TAG", "ad loaded");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }


                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
