/*
 * Holds one restaurant's rating record: name, location, five integer category scores, a float
 * gesamt, its ID and the owning userID. Getters and setters do no checks. DataContainer.getSum
 * reads the five scores, and clone makes a field-by-field copy.
 */
package entities;

public class Restaurant implements Cloneable {
    private String name;
    private String location;
    /**
     * DataContainer.getSum counts a score only when it is above 0, so a score of 0 leaves that
     * category out of the weighting.
     */
    private int ambiente;
    private int wc;
    private int karte;
    private int essen;
    private int preis_leistung;
    private float gesamt;
    private long ID;
    private long userID;





    public Restaurant(){
    }

    /**
     * The argument order differs from the field order: ID and userID come before gesamt. Both IDs
     * are long, so swapping them still compiles.
     */
    public Restaurant(String name, String location, int ambiente, int wc, int karte, int essen, int preis_leistung, long ID, long userID, float gesamt) {
        this.name = name;
        this.location = location;
        this.ambiente = ambiente;
        this.wc = wc;
        this.karte = karte;
        this.essen = essen;
        this.preis_leistung = preis_leistung;
        this.gesamt = gesamt;
        this.ID = ID;
        this.userID =userID;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public float getGesamt() {
        return gesamt;
    }

    public void setGesamt(float gesamt) {
        this.gesamt = gesamt;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(int ambiente) {
        this.ambiente = ambiente;
    }

    public int getWc() {
        return wc;
    }

    public void setWc(int wc) {
        this.wc = wc;
    }

    public int getKarte() {
        return karte;
    }

    public void setKarte(int karte) {
        this.karte = karte;
    }

    public int getEssen() {
        return essen;
    }

    public void setEssen(int essen) {
        this.essen = essen;
    }

    public int getPreis_leistung() {
        return preis_leistung;
    }

    public void setPreis_leistung(int preis_leistung) {
        this.preis_leistung = preis_leistung;
    }
}
