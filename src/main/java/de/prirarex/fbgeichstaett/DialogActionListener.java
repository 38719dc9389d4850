/*
 * Callbacks a host activity implements to learn which confirmation dialog button was pressed,
 * along with its result bundle.
 */
package de.prirarex.fbgeichstaett;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public interface DialogActionListener {
    public void onNegative(DialogFragment dialog, Bundle resultBundle);
    public void onPositive(DialogFragment dialog, Bundle resultBundle);
    public void onNeutral(DialogFragment dialog, Bundle resultBundle);
}
