/*
 * Plain holder for a member record, filled through setters and read back through getters. Every
 * field starts as null.
 */
package de.prirarex.fbgeichstaett;

/**
 * One <waldbauer> record of the member server, each field named for its tag.
 */
public class ListEntry {
    private String name;
    private String id;
    private String sdId;
    private String vorname;
    private String mitgliedsnummer;
    private String lizensiert;

    public String getId() {
        return id;
    }

    public String getLizensiert() {
        return lizensiert;
    }

    public String getMitgliedsnummer() {
        return mitgliedsnummer;
    }


    /**
     * Leaves every field null until its setter is called, so getters may return null.
     */
    public ListEntry(){
    }


    public String getName() {
        return name;
    }

    public String getSdId() {
        return sdId;
    }

    public String getVorname() {
        return vorname;
    }

    /**
     * Only the exact string "1" counts as flagged. A null lizensiert is false.
     */
    public boolean isLizensiert() {
        return "1".equals(lizensiert);
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setLizensiert(String lizensiert) {
        this.lizensiert = lizensiert;
    }

    public void setMitgliedsnummer(String mitgliedsnummer) {
        this.mitgliedsnummer = mitgliedsnummer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSdId(String sdId) {
        this.sdId = sdId;
    }

    public void setVorname(String vorname) {
        this.vorname = vorname;
    }


    @Override
    public String toString() {
        // Null fields print as the word null; for example, id "7" with no names gives "7 null,
        // null".
        return id + " " + name + ", " + vorname;
    }



}
