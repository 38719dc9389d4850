/*
 * Holds a StammRecord and its count, both set once in the constructor; there are no setters, so
 * the getters always return the constructor's values.
 */
package de.prirarex.fbgeichstaett;

/**
 * One export line: a stem and how many equal stems it stands for.
 */
public class ExportEntry {

    private StammRecord stamm;
    private int anzahl;

    public ExportEntry(StammRecord stamm, int anzahl) {
        this.stamm = stamm;
        this.anzahl = anzahl;
    }

    public StammRecord getStamm() {
        return stamm;
    }

    public int getAnzahl() {
        return anzahl;
    }
}
