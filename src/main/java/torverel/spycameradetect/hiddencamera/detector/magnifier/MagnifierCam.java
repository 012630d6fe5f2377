/*
 * Runs a full-screen camera preview as a magnifier. It has buttons to rotate the view, take a
 * picture, toggle the torch, freeze the image, cycle a colour filter and open options, plus a zoom
 * slider. The activity owns the Camera in m_camera and hands each opened or released camera to a
 * CameraView, so the view and the activity always point at the same camera or at none. Settings
 * live in a MagOption that is written to a private binary file on stop and on exit, then read back
 * on resume. Resume probes the camera's parameters and then reapplies zoom, rotation, torch and
 * filter. Pictures go to a Magnifier folder on external storage and are handed to the media
 * scanner; back either unfreezes or releases the camera before an ad or a confirm dialog.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import torverel.spycameradetect.hiddencamera.detector.MainActivity;
import torverel.spycameradetect.hiddencamera.detector.R;
import torverel.spycameradetect.hiddencamera.detector.util.string_util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

public class MagnifierCam extends Activity
{

	public ImageView rotateButton;
	public ImageView shotButton;
	public ImageView flashButton;
	public ImageView freezeButton;
	public ImageView filterButton;
	public ImageView optionButton;
	public SeekBar zoomSlider;
	public TextView zoomText;
	public ZoomImageView freezeView;
	/**
	 * Static, so it is shared by every instance; it is recreated and reloaded in each onCreate and
	 * shown from do_finish_process when loaded.
	 */
	public static InterstitialAd interstitialAd;


	@BindView(R.id.btnswitch)
	public ImageView btnswitch;

 /**
  * Filled by loadPreferences on each resume; the field defaults match the defaults passed to
  * getBoolean there.
  */
 public class Prefs
	{
		public boolean keepScreenOn = false;
		public boolean showRotateButton = true;
	}

	//----------------------------------

   public 	  static MagnifierCam instance;


	//----------------------------------

	private static final int HANDLER_SHOW_OPTION = 0;

	/**
	 * FlashOnOff steps through these; FLASH_MODE_ON is only reached on a camera without a torch.
	 */
	public enum  FlashMode
	{
		FLASH_MODE_OFF,
		FLASH_MODE_ON,
		FLASH_MODE_TORCH,
	}

	 /**
	  * Only clears the busy flag; the success value is ignored, so a failed focus frees the camera
	  * for the next request just like a good one.
	  */
	 public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			focusing = false;
		 }
		};
    /**
     * Busy flag shared by autofocus and capture: set before autoFocus or takePicture, cleared in
     * their callbacks, in TakeAPicture's catch and in onRestart. While set, FlashOnOff and
     * TakeAPicture do nothing.
     */
    public boolean focusing = false;

	public Camera m_camera = null;
	/**
	 * Set by requestCameraPermissions only when the camera permission itself is missing, and
	 * consumed once by open_camera_after_permission, which then reopens the camera.
	 */
	public boolean cameraPermissionMissing = false;

	/**
	 * False while a frozen image is shown; do_finish_process and on_freeze_button_click branch on
	 * it.
	 */
	public boolean live = true;

	public FlashMode flashMode = 	 FlashMode.FLASH_MODE_OFF;

	/**
	 * Non-null only while the freeze view shows an image; TakeAPicture then saves this bitmap
	 * instead of asking the camera for a new picture.
	 */
	public Bitmap freezeBitmap = null;

	public MagOption magOption = new MagOption();

	// ---------------------------------------------------------------------------------

	 public Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] bytes, Camera camera)
		{
			// Tries a decoded and rotated save first and falls back to writing the JPEG bytes
			// unchanged. The preview is restarted on both paths because takePicture stops it, and
			// focusing is cleared last so another capture may start.
			try
			{
				boolean write_ok = false;

				String root = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

				make_save_folder(root);

				String file_name = get_path_name(root, makePictureName());

				File my_file = new File(file_name);

				// Rotating by the view's rotation makes the saved file match what the preview
				// showed; this returns false on a bad decode, out of memory or a write error.
				write_ok = save_image_file_with_rotate(my_file, bytes, cameraView.viewRotation);

				if (!write_ok)
				{
					// Fallback keeps the picture, but unrotated, by writing the camera's bytes to
					// the same file.
					write_ok = save_image_file(my_file, bytes);
				}

				make_picture_result_toast(file_name, write_ok);

				if (write_ok)
				{
					scan_media_file(file_name, MagnifierCam.this);
				}

				m_camera.startPreview();

			}
			catch (Exception e)
			{
				m_camera.startPreview();
			}

			focusing = false;
		}
	};

	/**
	 * Fields are not zero-padded and the milliseconds come from a separate clock read, so 9:05:07
	 * and 42 ms end in "_9_5_7_42". Two saves within the same millisecond would share a name.
	 */
	public static String makePictureName()
	{
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, so adding 1 gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		int milli_second = (int)(System.currentTimeMillis() % 1000);

		return String.format("picture_%d_%d_%d_%d_%d_%d_%d", year, month, day, hour, minute, second, milli_second);
	}

	/**
	 * A root of "/storage/x" and a name "picture_a" give "/storage/x/Magnifier/picture_a.jpg"; it
	 * must match the folder made by make_save_folder.
	 */
	public static String get_path_name(String root, String file_name)
	{
		return root + "/Magnifier/" + file_name  + ".jpg";
	}

	public static void make_save_folder(String root)
	{
		String mk_folder = root + "/Magnifier";
		File dir = new File(mk_folder);
		// The mkdir result is ignored; an existing folder is fine, and a folder that cannot be
		// made shows up later as a failed write.
		dir.mkdir();
	}

	public static void scan_media_file(String path, Context context)
	{
		Intent media_scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		Uri uri = Uri.parse("file://" + path);

		media_scan_intent.setData(uri);

		context.sendBroadcast(media_scan_intent);
	}

	// ---------------------------------------------------------------------------------

	public Prefs prefs = new Prefs();

	// ---------------------------------------------------------------------------------

	public boolean hasFlashOn = false;
	/**
	 * Both flags are only set to true, in ProcessOnResume, from the camera's supported flash
	 * modes; hasTorch also decides whether the flash button is shown.
	 */
	public boolean hasTorch = false;

	/**
	 * 0 is no effect, 1 is negative and 2 is mono; magOption.m_view_filter_mode mirrors it so it
	 * can be restored.
	 */
	public int filterMode = 0;

	public CameraView cameraView = null;

	/**
	 * Static and dispatching through the static instance, so the message reaches the most recently
	 * created activity. The option screen opens from a posted message, not inside the click.
	 */
	public static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_SHOW_OPTION:
					instance.show_option();
					break;
			}
		}
	};
	/**
	 * Called when the interstitial closes, so showing an ad still ends in the same confirmation.
	 */
	public static void showExitDialogFromAd(MagnifierCam activity)
	{
		activity.showExitDialog();

	}
	/**
	 * Yes goes to MainActivity and finishes. No and any other dismissal cancel the dialog, and the
	 * cancel listener below reopens the camera that do_finish_process released.
	 */
	public final void showExitDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("are you sure you want to go to Homescreen ????");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
					public void onClick(DialogInterface dialog,int id) {

						dialog.cancel();
						startActivity(new Intent(MagnifierCam.this, MainActivity.class));
						finish();
					}
				});

		alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Staying on: do_finish_process released the camera, so it is opened again and
				// given the surface. After Yes the activity is already finishing.
				if (isFinishing() == false)
				{
					open_camera();
					cameraView.process_for_camera_on_surface_created();
					cameraView.process_for_camera_on_surface_changed();
				}
			}
		});

		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}



	public void ParseCameraInfo()
	{

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Below API 23 permissions are granted at install, so nothing is asked. Both permissions are
	 * requested together under code 10001, which onRequestPermissionsResult matches. Only a
	 * missing camera permission is recorded, so a grant after only storage was missing does not
	 * reopen the camera.
	 */
	public final void requestCameraPermissions()
	{
		int camera_permission_check = PackageManager.PERMISSION_GRANTED;
		int writeexternalstorage_permission_check = PackageManager.PERMISSION_GRANTED;

        if ( Build.VERSION.SDK_INT >= 23 )
        {
			camera_permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			writeexternalstorage_permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (  camera_permission_check != PackageManager.PERMISSION_GRANTED
				|| writeexternalstorage_permission_check != PackageManager.PERMISSION_GRANTED )
			{
				cameraPermissionMissing = (camera_permission_check != PackageManager.PERMISSION_GRANTED);

				ActivityCompat.requestPermissions(this,
												new String[]{ Manifest.permission.CAMERA,
																Manifest.permission.WRITE_EXTERNAL_STORAGE },
												10001);
			}
        }
	}

	/**
	 * Order matters: requestWindowFeature in SetFullScreen must come before setContentView, views
	 * must be bound before use, and the camera view must know this activity before open_camera
	 * hands it the camera.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;
        MagnifierApp app = (MagnifierApp)getApplicationContext();
		app.SetActivity(this);
    	
    	SetFullScreen();

		setContentView(R.layout.main_magni);
		// Binds the fields annotated with BindView, here only btnswitch; the other views are
		// looked up below with findViewById.
		ButterKnife.bind(this);

        // -----------------------------------------

		interstitialAd = new InterstitialAd(this);
		 interstitialAd.setAdUnitId(getResources().getString(R.string.interad));
		 interstitialAd.loadAd(new AdRequest.Builder().build());
		 // Closing the ad leads to the exit dialog, so the ad path and the no-ad path in
		 // do_finish_process end the same way.
		 interstitialAd.setAdListener(new AdListener()
		 {
			 @Override
			 public void onAdClosed() {
				 super.onAdClosed();
				 showExitDialogFromAd(MagnifierCam.this);
			 }
		 });

        freezeView = findViewById(R.id.freeze_view);
        freezeView.setMaxZoom(4);
        cameraView = findViewById(R.id.camera_view);

		rotateButton = findViewById(R.id.rotate_2);
		shotButton = findViewById(R.id.shot_2);
		flashButton = findViewById(R.id.flash_2);
		freezeButton = findViewById(R.id.freeze_2);
		filterButton = findViewById(R.id.filter_2);
		optionButton = findViewById(R.id.option_2);
		zoomSlider = findViewById(R.id.zoom_slider);
		zoomText = findViewById(R.id.zoom_text);


		// Must precede open_camera, which passes the new camera to this view.
		cameraView.set_main_activity(this);

		open_camera();

		SetButtonHandler();

		// useFrontCamera is flipped only after the open and the surface setup succeed, so after a
		// failure the next tap tries the same camera again.
		btnswitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					if (m_camera != null) m_camera.stopPreview();
					// Clears the field and the view too, so a failed open below leaves no released
					// camera for the buttons to call into.
					release_camera();
					if(useFrontCamera)
					{
						m_camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
	            	}
					else
					{
						m_camera=Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
					}
					// The new camera gets the surface, preview callback and size before it previews.
					cameraView.setCamera(m_camera);
					cameraView.process_for_camera_on_surface_created();
					cameraView.process_for_camera_on_surface_changed();
					useFrontCamera = !useFrontCamera;
				}

				catch (Exception e)
				{

					// After a failure m_camera may be null; the button handlers check for that
					// before touching the camera.
					Log.i("#LOGTAG", "EXCEPTION "+e);

				}

			}
		});
	}
	/**
	 * True means the next switch opens the front camera; onRestart sets it back because
	 * open_camera opens the default back camera.
	 */
	public boolean useFrontCamera=true;
	/**
	 * Every handler checks m_camera first, because the camera is null after release_camera, after
	 * a failed open and while the exit dialog is up.
	 */
	public void SetButtonHandler()
	{
    	rotateButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{					
    				if( m_camera != null )
    				{
    					rotate_preview();
    				}
    			}
        	}
    	);

    	shotButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{					
    				if( m_camera!= null )
    				{
    					TakeAPicture();
    				}
    			}
        	}
    	);

    	flashButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{					
    				if( m_camera!= null )
    				{
    					FlashOnOff();
    				}
    			}
        	}
    	);

    	freezeButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				if( m_camera != null )
    				{
    					on_freeze_button_click();
    				}
    			}
        	}
    	);

    	filterButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{
    				if( m_camera != null)
    				{
    					OnChangeViewFilter();
    				}
    			}
        	}
    	);

    	optionButton.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View v)
    			{					
    				if( m_camera != null )
    				{
    					OnShowOption();
    				}
    			}
        	}
    	);


    	zoomSlider.setOnSeekBarChangeListener
    	(
    		new SeekBar.OnSeekBarChangeListener()
    		{
    			@Override
    			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    			{					
    				// fromUser keeps programmatic setProgress calls from re-entering set_zoom, and
    				// false stops set_zoom from setting the slider it was driven by.
    				if ( fromUser && m_camera != null )
    				{
						set_zoom(progress, false);
    				}
    			}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					
				}
        	}
    	);
	}

	/**
	 * Reapplies the saved filter to a newly opened camera. Mode 0 sets nothing and leaves the
	 * camera's default effect, and filterMode is set again so the filter button continues the
	 * cycle from the restored mode.
	 */
	public void set_view_filter_as_saved()
	{
		if (magOption.m_view_filter_mode == 1)
		{
			Camera.Parameters p = m_camera.getParameters();

			p.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);

			filterMode = 1;

			m_camera.setParameters(p);
		}
		else if (magOption.m_view_filter_mode == 2)
		{
			try
			{
				Camera.Parameters p = m_camera.getParameters();

				p.setColorEffect(Camera.Parameters.EFFECT_MONO);

				filterMode = 2;

				m_camera.setParameters(p);
			}
			catch (Exception e2)
			{

			}
		}
	}

	/**
	 * With a torch, OFF and ON both go to TORCH and TORCH goes to OFF; without one, OFF and ON
	 * alternate. The call is ignored while focusing or capturing so parameters are not changed
	 * mid-operation.
	 */
	public void FlashOnOff()
	{
		if ( focusing || m_camera == null )
		{
			return;
		}

		switch (flashMode)
		{
			case FLASH_MODE_OFF:
				if (hasTorch)
					GotoFlashModeTorch();
				else
					GotoFlashModeOn();
				break;
			case FLASH_MODE_ON:
				if (hasTorch)
					GotoFlashModeTorch();
				else
					GotoFlashModeOff();

				break;
			case FLASH_MODE_TORCH:
					GotoFlashModeOff();
				break;
		}
	}
	
	public void GotoFlashModeOff()
	{
		flashMode = FlashMode.FLASH_MODE_OFF;
			
		// Stored so turn_on_flash_as_saved does not bring the torch back after the next resume.
		magOption.m_turn_on_flash = 0;

		try
		{
			Camera.Parameters p = m_camera.getParameters();
			
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			m_camera.setParameters(p);
			
			// The icon changes only after setParameters succeeds; flashMode is already OFF even if
			// it fails.
			flashButton.setImageResource(R.drawable.flash_button);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Applies the flash only when the camera reported FLASH_MODE_ON. It leaves the saved flash
	 * setting and the icon untouched.
	 */
	public void GotoFlashModeOn()
	{
		flashMode = FlashMode.FLASH_MODE_ON;
			
		try
		{
			if (hasFlashOn)
			{
				Camera.Parameters p = m_camera.getParameters();
				
				p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				m_camera.setParameters(p);
			}
		}
		catch (Exception e1)
		{
			
		}
	}


	public void ShowInterstitialAd()
	{
	}
	

	public void GotoFlashModeTorch()
	{
		flashMode = FlashMode.FLASH_MODE_TORCH;
			
		// Recorded before the hasTorch check, so the choice is saved even when the torch cannot be
		// set now.
		magOption.m_turn_on_flash = 1;

		try
		{
			if (hasTorch)
			{
				Camera.Parameters p = m_camera.getParameters();
				
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				m_camera.setParameters(p);
			
				flashButton.setImageResource(R.drawable.flash_button_2);
			}
		}
		catch (Exception e1)
		{
			
		}
	}
	
	
	@Override
	  public boolean onTouchEvent(MotionEvent event)
	  {
	    return super.onTouchEvent(event);
	  }

	/**
	 * Acquires a lock only when the preference asks for it and none is held, so repeated resumes
	 * never stack locks; onPause releases it through ReleaseScreenPower.
	 */
	public void LockScreenPower()
	{
		if ( prefs.keepScreenOn && wakeLock == null )
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

			if(pm != null)
			{
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Mag");

				if (wakeLock != null)
					wakeLock.acquire();
			}
		}
	}
	
	public void ReleaseScreenPower()
	{
		if ( wakeLock != null )
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Non-null exactly while a lock acquired by LockScreenPower is held.
	 */
	public PowerManager.WakeLock wakeLock = null;

	@Override
	public void onPause()
	{
		ReleaseScreenPower();

	    super.onPause();
   	}   	   

  	/**
  	 * Preferences and the saved state must load before ProcessOnResume, which reads
  	 * prefs.showRotateButton and the saved torch and filter. LockScreenPower reads
  	 * prefs.keepScreenOn. With no camera yet, ProcessOnResume does nothing.
  	 */
  	@Override
    public void onResume()
	{
    	super.onResume();


  		requestCameraPermissions();

		loadPreferences();

		restoreSavedState();

        ProcessOnResume(m_camera);

		LockScreenPower();
    }


	/**
	 * Cycles none, negative, mono and back to none; from mode 2 the effect becomes none and 0 is
	 * stored. The new mode is copied into magOption so saveState writes it and
	 * set_view_filter_as_saved can restore it.
	 */
	public void OnChangeViewFilter()
	{
		Camera.Parameters p = m_camera.getParameters();

		if (filterMode == 0)
		{
			p.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
			filterMode = 1;
		}
		else if (filterMode == 1)
		{
			p.setColorEffect(Camera.Parameters.EFFECT_MONO);
			filterMode = 2;
		}
		else if (filterMode == 2)
		{
			p.setColorEffect(Camera.Parameters.EFFECT_NONE);
			filterMode = 0;
		}

		m_camera.setParameters(p);

		if (filterMode == 0)
		{
			magOption.m_view_filter_mode = 0;
		}
		else if (filterMode == 1)
		{
			magOption.m_view_filter_mode = 1;
		}
		else if (filterMode == 2)
		{
			magOption.m_view_filter_mode = 2;
		}
	}
	
	/**
	 * Posts to the static handler instead of starting the activity inside the click.
	 */
	public void OnShowOption()
	{
		handler.sendEmptyMessage(HANDLER_SHOW_OPTION);
	}

	public void show_option()
	{
		startActivity(new Intent(this, OptionActivity.class));
	}


    /**
     * The argument is only null-checked; parameters come from m_camera. The slider's range becomes
     * the camera's zoom index range, or 0 without zoom. The flash button is hidden unless a torch
     * is listed, so a camera with only FLASH_MODE_ON gets no button. The saved torch, filter and
     * rotate-button settings run after the catch, so they apply even if probing failed.
     */
    public void ProcessOnResume(Camera camera)
    {
    	if ( camera != null )
    	{
    		try
    		{
    			Camera.Parameters p = m_camera.getParameters();
    			
    			if (p.isZoomSupported())
    			{
    				// Slider progress is used directly as a zoom index for setZoom, 0 through
    				// getMaxZoom.
    				zoomSlider.setMax(p.getMaxZoom());
    			}
    			else
    			{
    				zoomSlider.setMax(0);
    			}
    			
        		List<String> flash_modes = p.getSupportedFlashModes();

				if ( flash_modes == null )
				{
					hide_flash_button();
				}
				else
				{
					for (String mode : flash_modes)
					{
						if (mode.equals(Camera.Parameters.FLASH_MODE_TORCH))
						{
							hasTorch = true;
						}
						if (mode.equals(Camera.Parameters.FLASH_MODE_ON))
						{
							hasFlashOn = true;
						}
					}

					if (! hasTorch)
					{
						hide_flash_button();
					}
				}
    		}
    		catch (Exception e)
    		{
    			
    		}
    		turn_on_flash_as_saved();
    		set_view_filter_as_saved();

    		hide_rotate_button_as_saved();
    	}
    }
    

    
	/**
	 * Runs on every resume, so a change made in the option screen shows as soon as this activity
	 * returns.
	 */
	public void hide_rotate_button_as_saved()
	{
		if (! prefs.showRotateButton)
		{
			rotateButton.setVisibility(View.GONE);
		}
		else
		{
			rotateButton.setVisibility(View.VISIBLE);
		}
	}

	public void hide_flash_button()
	{
		flashButton.setVisibility(View.GONE);
	}

    

    // file -------------------------------------------------------------------------------------------


	public final void countRunAndSave()
	{
		// Called on each back-exit through must_call_function_on_destroy; show_rate_condition
		// reads the count.
		magOption.m_run_count++;

		saveState();	
	}

	/**
	 * On a first run the file is missing, the open throws and is caught, and magOption keeps its
	 * defaults. An empty file is skipped by the available() check.
	 */
	public final void loadStateFile()
	{
		try
		{
			FileInputStream fis = openFileInput("save_file.bin");

			if (fis.available() != 0)
			{
				 magOption.load(new DataInputStream(fis));
			}

			fis.close();

		}
		catch (Exception e1)
		{

		}
	}

	/**
	 * Pushes the loaded rotation and zoom into the camera view so the preview starts as it was
	 * left.
	 */
	public final void restoreSavedState()
	{
		loadStateFile();

		cameraView.set_view_rotate(magOption.m_view_rotate);
		cameraView.set_view_zoom_only_value(magOption.m_view_zoom);
	}


    public final void loadPreferences()
    {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		prefs.keepScreenOn = sharedPreferences.getBoolean("option_keep_screen_on", false);
		prefs.showRotateButton = sharedPreferences.getBoolean("option_show_rotate_button", true);
    }


    /**
     * State is saved before the release so the camera view still holds the rotation and zoom being
     * written.
     */
    @Override
    public void onStop()
    {
    	saveState();

		// Other apps may use the camera while this one is hidden. onRestart opens it again.
		release_camera();
    	
    	super.onStop();
    }

	@Override
	public void onRestart()
	{
		super.onRestart();

		// open_camera opens the back camera, so the next switch goes to the front. A capture or
		// focus cut off by the release never calls back, so focusing is cleared here.
		open_camera();
		useFrontCamera = true;
		focusing = false;
	}

	/**
	 * Called from do_finish_process, not onDestroy; the release here does nothing there because
	 * the camera is already null.
	 */
	public void must_call_function_on_destroy()
	{
		countRunAndSave();

		release_camera();
	}
	
	@Override
    public void onDestroy()
	{
    	super.onDestroy();
	}

	/**
	 * MODE_PRIVATE replaces the previous file each time. Failures are swallowed, so the old values
	 * are simply not updated.
	 */
	public final void saveStateFile()
	{
		try
		{
			FileOutputStream fos = openFileOutput("save_file.bin", Context.MODE_PRIVATE);

			magOption.save(new DataOutputStream(fos));

			fos.close();

		}
		catch (Exception e1)
		{

		}

	}


	/**
	 * Copies the view's current rotation and zoom into magOption first, so the file holds the
	 * latest values and not the ones loaded at resume.
	 */
	public final void saveState()
	{
    	magOption.m_view_rotate = cameraView.get_view_rotate();
    	magOption.m_view_zoom = cameraView.get_view_zoom();

		saveStateFile();
	}
    
    

	/**
	 * While frozen, back only unfreezes. Otherwise the camera is released, the run is counted and
	 * saved, and the ad shows if loaded, else the dialog; both paths reach showExitDialog. The
	 * isFinishing check keeps a second back press during finishing from repeating this.
	 */
	public void do_finish_process()
	{
		if (live == false)
		{
			on_freeze_button_click();
		}
		else
		{
			if (isFinishing() == false)
			{
				release_camera();

				must_call_function_on_destroy();

				if( interstitialAd.isLoaded())
				{
					interstitialAd.show();
				}
				else
				{
					showExitDialog();
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		do_finish_process();
	}
    
    
    /**
     * True at run counts 2, 5 and 9, then above 10 whenever count + 1 is a multiple of 5, i.e. 14,
     * 19, 24 and so on. It is always false once m_do_not_show_again is 1.
     */
    public boolean show_rate_condition()
    {
    	if ( magOption.m_do_not_show_again == 1 ) return false;
    	
    	boolean ret = false;
    	
    	int r_value = magOption.m_run_count;

    	if ( r_value == 2 || r_value == 5 || r_value == 9 )
    	{
    		ret = true;
    	}
    	else
    	{
    		if ( r_value > 10 )
    		{
    			if ( (r_value+1) % 5 == 0 )
    			{
    				ret = true;
    			}
    		}
    	}
    	
    	return ret;
    }

    /**
     * Any positive stored value restores the torch; on a camera without one, GotoFlashModeTorch
     * still sets flashMode to TORCH.
     */
    public void turn_on_flash_as_saved()
    {
    	if ( magOption.m_turn_on_flash > 0 )
    	{
    		GotoFlashModeTorch();
		}
    }
    
    public void on_freeze_button_click()
    {
    	if ( live )
    	{
 			do_freeze();
    	}
    	else
    	{
    		undo_freeze();
    	}
    }
    
    
    
    /**
     * Restarts the preview and the view's callback, then drops the frozen bitmap so captures go
     * back to the camera. The controls return under the same conditions hide_buttons_for_freeze
     * used.
     */
    public void undo_freeze()
    {
	    live = true;

	    m_camera.startPreview();

		cameraView.register_view_callback();

		hide_freeze_view();
    	
    	show_buttons_for_freeze();
    }
    
    
	/**
	 * Rotate comes back only if the preference allows it and flash only with a torch, mirroring
	 * hide_buttons_for_freeze.
	 */
	public void show_buttons_for_freeze()
	{
		zoomSlider.setVisibility(View.VISIBLE);

		if (prefs.showRotateButton)
			rotateButton.setVisibility(View.VISIBLE);

		filterButton.setVisibility(View.VISIBLE);
		optionButton.setVisibility(View.VISIBLE);
	
		if( hasTorch )
		{
			flashButton.setVisibility(View.VISIBLE);
		}
	}    
    
	/**
	 * live is cleared before the capture, so back and the freeze button treat the screen as frozen
	 * from here on.
	 */
	public void do_freeze()
	{
		live = false;

		cameraView.capture_view();

		hide_buttons_for_freeze();
	}
    
	/**
	 * The zoom slider and the option button become INVISIBLE and keep their layout space; the
	 * others become GONE.
	 */
	public void hide_buttons_for_freeze()
	{
		zoomSlider.setVisibility(View.INVISIBLE);

		if (prefs.showRotateButton)
			rotateButton.setVisibility(View.GONE);

		filterButton.setVisibility(View.GONE);
		optionButton.setVisibility(View.INVISIBLE);
	
		if( hasTorch )
		{
			flashButton.setVisibility(View.GONE);
		}
	}	  
	
	public void hide_freeze_view()
	{
		// Clearing the bitmap is what sends TakeAPicture back to the camera.
		freezeBitmap = null;

		freezeView.setVisibility(View.GONE);
	}

    
    /**
     * A null bitmap means the capture failed; the screen goes back to live so the user is not left
     * with hidden controls and no image.
     */
    public void set_bitmap_to_freeze_view(Bitmap freeze_bitmap)
    {
    	if ( freeze_bitmap != null )
    	{
    		freezeBitmap = freeze_bitmap;
    		
    		freezeView.setImageBitmap(freezeBitmap);
    		freezeView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
            undo_freeze();

            Toast.makeText(this, getString(R.string.freeze_failed), Toast.LENGTH_SHORT).show();
   		}	    	
    }


	/**
	 * While frozen, the shown bitmap is saved and the shutter sound plays even if the write fails.
	 * While live, one camera capture runs at a time, guarded by focusing until pictureCallback
	 * clears it.
	 */
	public void TakeAPicture()
{
	if ( freezeBitmap != null )
	{
		write_freeze_bitmap_to_file();

		play_shutter_sound();
	}
	else
	{
		if ( focusing == false && m_camera != null )
		{
			focusing = true;

			try
			{
				m_camera.takePicture(null, null, null, pictureCallback);
			}
			catch (Exception e)
			{
				// No pictureCallback comes, so focusing is cleared here.
				focusing = false;

				m_camera.startPreview();
			}
		}
	}
}
	
	public void SetFullScreen_old()
	{
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}    	

	/**
	 * Must run before setContentView, because requestWindowFeature cannot be called once content
	 * is set.
	 */
	public void SetFullScreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	
	/**
	 * The view's reference is cleared first and the preview callback detached before release, so
	 * no frame arrives on a released camera. It does nothing when no camera is held, so repeated
	 * calls are harmless.
	 */
	public void release_camera()
	{
		if ( m_camera != null )
		{
			cameraView.setCamera(null);

			m_camera.setPreviewCallback(null);
			m_camera.release();
			m_camera = null;
		}
	}

	/**
	 * If the open fails, m_camera stays null and the view is given null. The toast appears only
	 * when the permission is granted, meaning the camera is busy; without the permission the
	 * request dialog covers it.
	 */
	public void open_camera()
	{
		release_camera();

		if ( m_camera == null )
		{
			try
			{
				m_camera = Camera.open();
			}
			catch (RuntimeException e)
			{
				int camera_permission_check = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

				if( camera_permission_check == PackageManager.PERMISSION_GRANTED )
                {
                    Toast.makeText(instance,
                            getString(R.string.camera_already_used),
                            Toast.LENGTH_LONG).show();
                }
			}

			cameraView.setCamera(m_camera);
		}
	}

	/**
	 * Opens the default camera only when none is held, with no catch of its own.
	 */
	public void open_camera_2()
	{
		if ( m_camera != null ) return;

		m_camera = Camera.open();

		cameraView.setCamera(m_camera);
	}

	/**
	 * Runs after a grant when the camera was missing; the surface was set up without a camera, so
	 * its setup steps are run again for the new one.
	 */
	public void open_camera_after_permission()
	{
		if ( cameraPermissionMissing )
		{
			cameraPermissionMissing = false;

			release_camera();

			open_camera_2();


			cameraView.process_for_camera_on_surface_created();
			cameraView.process_for_camera_on_surface_changed();
		}
	}

	/**
	 * Starts one autofocus at a time; autoFocusCallback clears the flag.
	 */
	public void StartFocus()
	{
		if ( focusing == false )
		{
			if ( m_camera != null )
			{
				focusing = true;
				
				m_camera.autoFocus(autoFocusCallback);
			}
		}	
	}

	@Override
	public void onRequestPermissionsResult(	int requestCode,
			String permissions[],
			int[] grantResults)
	{
		switch (requestCode)
		{
			case 10001:
			{
				// Results follow the request order, camera then storage, so both must be granted.
				// An empty result from an interrupted request also ends in finish.
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED)
				{
					 open_camera_after_permission();
				}
				else
				{
					Toast.makeText(this,"If it is not allowed, you can 'NOT' use app",Toast.LENGTH_SHORT).show();

					if (isFinishing() == false)
					{
						finish();
					}
				}
			}
		}
	}

	/**
	 * The null checks let this run before onCreate has looked the views up.
	 */
	public void set_zoom_slider(int zoom_value)
	{
		if (zoomSlider != null)
		{
			zoomSlider.setProgress(zoom_value);
		}

		if (zoomText != null)
		{
			set_zoom_text(zoom_value);
		}
	}

	/**
	 * Offsets the zoom index by 10 before string_util formats it, so index 0 is formatted from 10
	 * and index 5 from 15.
	 */
	public void set_zoom_text(int zoom_value)
	{
		String text_value = string_util.int_to_string_with_point(zoom_value+10);

		zoomText.setText(text_value + "x");
	}

	/**
	 * Camera errors are swallowed, but the text, saved option and view value are updated anyway.
	 * Only callers other than the slider pass true, so the slider moves without its listener
	 * calling back here.
	 */
	public void set_zoom(int zoom_value, boolean set_to_slide)
	{
		try
		{
			Camera.Parameters p = m_camera.getParameters();

			p.setZoom(zoom_value);

			m_camera.setParameters(p);
		}
		catch (Exception e)
		{

		}

		set_zoom_text(zoom_value);

		magOption.m_view_zoom = zoom_value;
		cameraView.set_view_zoom_only_value(zoom_value);

		if (set_to_slide)
		{
			if (zoomSlider != null)
			{
				zoomSlider.setProgress(zoom_value);
			}
		}
	}

	 public void rotate_preview()
	{
		cameraView.rotate_view();
	}

	/**
	 * Decodes the JPEG, rotates it with filtering and writes it at quality 100; at 90 degrees a
	 * 1600x1200 picture is saved as 1200x1600. It returns false on a failed decode, out of memory
	 * or a write error.
	 */
	public boolean save_image_file_with_rotate(File my_file, byte[] bytes, float viewRotation)
	{
		boolean ret = false;

		try
		{
			Bitmap rotated = null;

			try
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				if (bitmap == null)
				{
					return false;
				}

				Matrix matrix = new Matrix();

				matrix.postRotate(viewRotation);

				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			catch (OutOfMemoryError e)
			{
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the
				// null check that follows then returns false.
				Toast.makeText(instance, instance.getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
			}

			if (rotated == null) return false;

			FileOutputStream fos = new FileOutputStream(my_file);

			rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

			ret = true;
		}
		catch (Exception e2)
		{

		}

		return ret;
	}

		/**
		 * Writes the camera's bytes exactly as received, with no rotation; any failure returns
		 * false.
		 */
		public boolean save_image_file(File my_file, byte[] bytes)
		{
			boolean ret = false;

			try
			{

				FileOutputStream fos = new FileOutputStream(my_file);

				fos.write(bytes);

				fos.flush();
				fos.close();

				ret = true;
			}
			catch (Exception e)
			{

			}

			return ret;
		}


	/**
	 * Uses the same folder, naming, toast and media scan as the camera path; the bitmap is saved
	 * as shown, with no extra rotation.
	 */
	public void write_freeze_bitmap_to_file()
	{
		boolean ok = false;

		String root = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

		make_save_folder(root);

		String file_name = get_path_name(root, makePictureName());

		try
		{
			FileOutputStream fos = new FileOutputStream(new File(file_name));

			freezeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();

			ok = true;
		}
		catch (Exception e)
		{
		}

		make_picture_result_toast(file_name, ok);

		if (ok)
		{
			scan_media_file(file_name, this);
		}
	}


	/**
	 * The success text ends with the full path of the saved file.
	 */
	public void make_picture_result_toast(String file_name, boolean ok)
	{

		if (ok)
		{
			String notice_text =  getString(R.string.picture_saved) + file_name;

			Toast.makeText(this, notice_text, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, getString(R.string.picture_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Frozen saves make no camera capture, so this click is their only shutter feedback.
	 */
	public void play_shutter_sound()
	{
		MediaActionSound sound = new MediaActionSound();

		sound.play(MediaActionSound.SHUTTER_CLICK);
	}
}
