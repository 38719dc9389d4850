package de.prirarex.fbgeichstaett;

/**
 * Listener for a count entered for one diameter of a tally list.
 */
public interface StammCallback {
    /**
     * Wird aufgerufen, wenn sich für einen Stamm etwas geändert hat.
     *
     * @param count die eingegebene Anzahl
     *
     * @param diameter der Durchmesser, zu dem sie gehört
     *
     * @param position Position
     *
     */
    void onStammChanged(String count, String diameter, int position);

}
