package de.prirarex.fbgeichstaett;

/**
 * Listener for changes to a single stem. The message says which change occurred.
 */
public interface StammCallback {
    /**
     * Wird aufgerufen, wenn sich für einen Stamm etwas geändert hat.
     *
     * @param message Nachricht zum genauen Grund des Aufrufes
     *
     * @param argument Ggf benötigte Zusatzinformation
     *
     * @param position Position
     *
     */
    void onStammChanged(String message, String argument, int position);

}
