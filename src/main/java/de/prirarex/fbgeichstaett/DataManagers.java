package de.prirarex.fbgeichstaett;

import android.content.Context;

/*

bündelt die Manager, um ihre Tabellen gemeinsam anzulegen.

 */

public class DataManagers
    {

    private StorageLocationStore locMan;
    private VolumeUnitRepository polterMan;
    private VarietyStore qualMan;
    private TreeSpeciesStore speciesMan;
    private BarkDeductionRepository taperMan;

    public DataManagers(Context c)
        {
        polterMan = new VolumeUnitRepository(c);
        qualMan = new VarietyStore(c);
        speciesMan = new TreeSpeciesStore(c);
        locMan = new StorageLocationStore(c);
        taperMan = new BarkDeductionRepository(c);
        }

    /**
     * Creates the tables of all five managers. The storage location store is set up through
     * initializeTable instead of createTable.
     */
    public void refreshAll()
        {
        polterMan.createTable();
        qualMan.createTable();
        speciesMan.createTable();
        locMan.initializeTable();
        taperMan.createTable();
        }

    /**
     * Only the quality, species and bark deduction tables. The pile and storage location tables
     * are left as they are.
     */
    public void refreshPartial()
        {
        qualMan.createTable();
        speciesMan.createTable();
        taperMan.createTable();
        }

    }
