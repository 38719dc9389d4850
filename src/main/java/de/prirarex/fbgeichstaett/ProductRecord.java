/*
 * Holds seven text values and one flag in memory, with a plain getter and setter for each and no
 * checks, parsing or database access.
 */
package de.prirarex.fbgeichstaett;

/**
 * One row of the Partien table, each field named for its column. zuschlag starts as false.
 */
public class ProductRecord {
    private String aufarbeitungsart;
    /**
     * Stored as text, so leading zeros or non-digit characters are kept as given.
     */
    private String partienr;
    private String dienstleistungAufarbeitung;
    private String arbeitsauftrag;
    private String dienstleisterAufarbeitung;
    private String dienstleisterRueckung;
    /**
     * Held as text, not as a number.
     */
    private String waldbesitzerId;
    /**
     * The constructor does not touch it, so it keeps Java's default false until setZuschlag is
     * called.
     */
    private boolean zuschlag;



    /**
     * Sets each text field to null explicitly, the same as Java's default, so a new record reports
     * null for every text value until a setter runs.
     */
    public ProductRecord() {
        aufarbeitungsart = null;
        partienr = null;
        dienstleisterAufarbeitung = null;
        dienstleisterRueckung = null;
        waldbesitzerId = null;
        dienstleistungAufarbeitung = null;
        arbeitsauftrag = null;
    }

    public String getAufarbeitungsart() {
        return aufarbeitungsart;
    }

    public String getArbeitsauftrag() {
        return arbeitsauftrag;
    }

    public String getDienstleistungAufarbeitung() {
        return dienstleistungAufarbeitung;
    }

    public String getPartienr() {
        return partienr;
    }

    public String getDienstleisterAufarbeitung() {
        return dienstleisterAufarbeitung;
    }

    public String getDienstleisterRueckung() {
        return dienstleisterRueckung;
    }

    public String getWaldbesitzerId()
    {
        return waldbesitzerId;
    }

    public boolean isZuschlag()
    {
        return zuschlag;
    }

    /**
     * Setters accept any value, null included, and overwrite without checking.
     */
    public void setAufarbeitungsart(String aufarbeitungsart)
    {
        this.aufarbeitungsart = aufarbeitungsart;
    }

    public void setArbeitsauftrag(String arbeitsauftrag)
    {
        this.arbeitsauftrag = arbeitsauftrag;
    }

    public void setDienstleistungAufarbeitung(String dienstleistungAufarbeitung)
    {
        this.dienstleistungAufarbeitung = dienstleistungAufarbeitung;
    }

    public void setPartienr(String partienr) { this.partienr = partienr; }

    public void setDienstleisterAufarbeitung(String dienstleisterAufarbeitung)
    {
        this.dienstleisterAufarbeitung = dienstleisterAufarbeitung;
    }

    public void setDienstleisterRueckung(String dienstleisterRueckung)
    {
        this.dienstleisterRueckung = dienstleisterRueckung;
    }

    public void setWaldbesitzerId(String waldbesitzerId)
    {
        this.waldbesitzerId = waldbesitzerId;
    }

    public void setZuschlag(boolean zuschlag) {
        this.zuschlag = zuschlag;
    }
}
