package de.prirarex.fbgeichstaett;

/**
 * Callback that receives a chosen id.
 */
public interface IdCallback {

    /**
     * Receives the chosen id; what the id refers to is up to the caller.
     */
    void onIdChosen(long id);
}
