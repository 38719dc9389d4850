package de.prirarex.fbgeichstaett;

/**
 * Reports a picked entry or an edited entry, together with the request code it was opened with.
 */
public interface SelectionListener {
    void onSelected(int parentRequestCode, String selected);
    void onEdited(int parentRequestCode, String selected, String original);
}
