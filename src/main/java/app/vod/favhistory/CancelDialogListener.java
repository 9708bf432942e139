/*
 * Closes the dialog whose button was clicked; it is the cancel button of the empty-kind
 * confirmation dialog.
 */
package app.vod.favhistory;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
