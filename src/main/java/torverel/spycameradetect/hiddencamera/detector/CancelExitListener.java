/*
 * Closes the dialog and does nothing else; the ContentActivity it is built with is kept but never
 * read here.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.content.DialogInterface;

/**
 * "No" of ContentActivity's exit dialog: only closes the dialog.
 */
public class CancelExitListener implements DialogInterface.OnClickListener {
  public final ContentActivity contentActivity;

  public CancelExitListener(ContentActivity contentActivity) {
    this.contentActivity = contentActivity;
  }

  @Override public void onClick(DialogInterface dialog, int id) {
    // cancel also tells any OnCancelListener set on the dialog before dismissing it.
    dialog.cancel();
  }
}
