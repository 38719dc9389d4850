package de.prirarex.fbgeichstaett;

import android.content.Context;

/*

bündelt die Manager, um ihre Tabellen gemeinsam anzulegen.

 */

public class DataManagers
    {

    private StorageLocationStore locationStore;
    private VolumeUnitRepository unitRepository;
    private VarietyStore varietyStore;
    private TreeSpeciesStore speciesStore;
    private BarkDeductionRepository barkRepository;

    public DataManagers(Context c)
        {
        unitRepository = new VolumeUnitRepository(c);
        varietyStore = new VarietyStore(c);
        speciesStore = new TreeSpeciesStore(c);
        locationStore = new StorageLocationStore(c);
        barkRepository = new BarkDeductionRepository(c);
        }

    /**
     * Creates the tables of all five managers. The storage location store is set up through
     * initializeTable instead of createTable.
     */
    public void refreshAll()
        {
        unitRepository.createTable();
        varietyStore.createTable();
        speciesStore.createTable();
        locationStore.initializeTable();
        barkRepository.createTable();
        }

    /**
     * Only the sort, species and bark deduction tables. The volume unit and storage location tables
     * are left as they are.
     */
    public void refreshPartial()
        {
        varietyStore.createTable();
        speciesStore.createTable();
        barkRepository.createTable();
        }

    }
