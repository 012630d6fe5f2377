/*
 * Acts on the ContentActivity it was built with only when the positive button is pressed, leaving
 * the rest of that activity's state alone.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Yes" of ContentActivity's exit dialog: closes the dialog, opens MainActivity and finishes the
 * activity.
 */
public class ConfirmExitListener implements DialogInterface.OnClickListener {
  public final ContentActivity contentActivity;

  public ConfirmExitListener(ContentActivity contentActivity) {
    this.contentActivity = contentActivity;
  }

  @Override public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    contentActivity.startActivity(new Intent(contentActivity, MainActivity.class));
    // Finishing comes after startActivity, so the home screen launch is already requested when
    // this activity ends; RoomCheckTest reads that intent and then checks isFinishing.
    contentActivity.finish();
  }
}
