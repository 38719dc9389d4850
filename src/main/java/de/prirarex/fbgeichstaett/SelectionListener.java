package de.prirarex.fbgeichstaett;

/**
 * Reports a picked entry or an edited entry, together with its position in the list.
 */
public interface SelectionListener {
    void onSelected(int position, String selected);
    void onEdited(int position, String selected, String original);
}
