/*
 * Closes the dialog whose button was clicked; it is the cancel button of the single-movie delete
 * dialog in showDeleteDialog.
 */
package app.vod.favhistory;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
