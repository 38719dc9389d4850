/*
 * Holds the data of one single stem as mutable fields, nearly all as text, with a getter for each
 * and a setter for each except sorte. The repository reads and writes these fields to one table
 * row, and describe renders them for log output.
 */
package de.prirarex.fbgeichstaett;

// Record zur Aufnahme von Einzelstammdaten
// ist Java-Element, nicht unbedingt android Element
public class StammRecord {

    private String polterId;
    /**
     * The only int field; together with polterId it is used to find a stem's row, and stem lists
     * are sorted by it.
     */
    private int stammnummer;
    private String baumart;
    private String sorte;
    private String klSt;
    private String laenge;
    private String durchmesser;
    private String staerkeklasse;
    private String guete;
    /**
     * Kept as text; callers parse it and treat a value above zero as an existing volume.
     */
    private String volumenEst;


    /**
     * Positional arguments: the first becomes stammnummer and vol becomes volumenEst. polterId,
     * baumart, sorte, klSt, laenge, durchmesser, staerkeklasse and guete each go to the field of
     * the same name.
     */
    public StammRecord (int stammZaehler, String polterId,String polterNummer,String baumart, String sorte,
                        String klSt, String laenge, String durchmesser, String staerkeklasse, String guete,
                        String vol) {
        this.polterId=polterId;
        this.stammnummer=stammZaehler;
        this.baumart=baumart;
        this.sorte=sorte;
        this.klSt=klSt;
        this.laenge=laenge;
        this.durchmesser=durchmesser;
        this.staerkeklasse=staerkeklasse;
        this.guete=guete;
        this.volumenEst=vol;

    }

    public  String describe (){
         // String concatenation prints unset fields as null, so a bare record shows null for
         // species, length and so on. The units cm, m and fm are fixed labels.
         String descript =  "Stnr. " +" "+this.getStammnummer()+" "+ this.getBaumart()+ " Länge "+
                 this.getLaenge() + " m" + ", Durchm. "+this.getDurchmesser()+" cm" + ", "+this.getStaerkeklasse()+
                 ", " + "Aush.: "+this.getGuete()+" "+this.getVolumenEst()+" fm ";
         return descript;
    }

    public String getGuete() {
        return this.guete;
    }

    public String getBaumart() {
        return this.baumart;
    }
    public String getDurchmesser () {
        return this.durchmesser;
    }
    public String getKlSt() {
        return klSt;
    }
    public String getStaerkeklasse() {
        return this.staerkeklasse;
    }

    public String getLaenge(){
        return this.laenge;
    }

    public String getPolterId(){
        return this.polterId;
    }
    public String getSorte(){
        return this.sorte;
    }

    public int getStammnummer(){
        return this.stammnummer;
    }

    public String getVolumenEst() {
        return this.volumenEst;
    }

    public void setGuete(String guete) {
        this.guete = guete;
    }

    public void setBaumart(String baumart) {
        this.baumart = baumart;
    }

    public void setDurchmesser(String durchmesser) {
        this.durchmesser = durchmesser;
    }

    public void setKlSt(String klSt) {
        this.klSt = klSt;
    }

    public void setStaerkeklasse(String staerkeklasse) {
        this.staerkeklasse = staerkeklasse;
    }

    public void setLaenge(String laenge) {
        this.laenge = laenge;
    }

    public void setPolterId(String polterId) {
        this.polterId = polterId;
    }

    public void setStammnummer(int stammnummer) {
        this.stammnummer = stammnummer;
    }

    public void setVolumenEst(String volumenEst) {
        this.volumenEst = volumenEst;
    }
}
