/*
 * Builds two confirmation dialogs for GoogleMapsActivity with the same fixed Arabic title and
 * message, and neither can be cancelled by back or an outside tap. Only the positive button acts:
 * one dialog closes the map screen, and the other hands the chosen coordinates back to the
 * activity. The negative button only closes the dialog.
 */
package com.obrelia.ekshefly.utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.GoogleMapsActivity;

public class CustomDialogClass {
    public void showConfirmLocationDialog(GoogleMapsActivity activity) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, so the switch ignores BUTTON_NEGATIVE and the
                // dialog dismisses itself.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        activity.finish();

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("تاكيد الموقع ")
                .setMessage("هل تريد تاكيد الموقع ؟")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_verfiy, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener);
        builder.show();

    }
    public void showSelectLocationDialog(GoogleMapsActivity activity, LatLng latLng) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The latLng passed to showSelectLocationDialog is captured here, so the
                        // point reported is the one given when the dialog opened.
                        activity.choiceDestination(latLng);

                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("تاكيد الموقع ")
                .setMessage("هل تريد تاكيد الموقع ؟")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_verfiy, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener);
        builder.show();

    }
}
