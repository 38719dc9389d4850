package de.prirarex.fbgeichstaett;

/**
 * Implemented by the activity that hosts EntryListAdapter; ids are database row ids, not list
 * positions.
 */
public interface ItemActionListener {
    /**
     * Call to open an item
     */
    public void onItemOpen(long id);

    /**
     * Call when user clicks the edit or move button of an item
     */
    public void onItemShow(long id);

    /**
     * Call when user initiates deletion of an item
     */
    public void onItemDelete(long id);
}
