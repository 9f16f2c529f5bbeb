/*
 * Keeps app-wide state in one instance reached through getExemplar: five category weights, a sort
 * setting, the user's ID, mail and password, and the last Location. getSum combines these weights
 * with a Restaurant's scores, and checkForEmpty tests whether all the weights hold the same
 * sentinel value.
 */
package model;

import android.location.Location;

import entities.Restaurant;

public class DataContainer {

    //Singleton!
    private static DataContainer exemplar = new DataContainer();
    /**
     * Each weight is 0 on the fresh instance until its setter is called.
     */
    private float ambienteGewicht;
    private float wcGewicht;
    private float karteGewicht;
    private float essenGewicht;
    private float preis_leistungGewicht;
    private int sortierung;
    private long userID;
    /**
     * Stays null until setmLastLocation is called.
     */
    private Location mLastLocation;
    private String userPW;

    private String userMail;



    private DataContainer(){

    }

    public Location getmLastLocation() {
        return mLastLocation;
    }

    public void setmLastLocation(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }

    public String getUserPW() {
        return userPW;
    }

    public void setUserPW(String userPW) {
        this.userPW = userPW;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public int getSortierung() {
        return sortierung;
    }

    public void setSortierung(int sortierung) {
        this.sortierung = sortierung;
    }

    public static DataContainer getExemplar(){
        return exemplar;
    }

    public float getAmbienteGewicht() {
        return ambienteGewicht;
    }

    public void setAmbienteGewicht(float ambienteGewicht) {
        this.ambienteGewicht = ambienteGewicht;
    }

    public float getWcGewicht() {
        return wcGewicht;
    }

    public void setWcGewicht(float wcGewicht) {
        this.wcGewicht = wcGewicht;
    }

    public float getKarteGewicht() {
        return karteGewicht;
    }

    public void setKarteGewicht(float karteGewicht) {
        this.karteGewicht = karteGewicht;
    }

    public float getEssenGewicht() {
        return essenGewicht;
    }

    public void setEssenGewicht(float essenGewicht) {
        this.essenGewicht = essenGewicht;
    }

    public float getPreis_leistungGewicht() {
        return preis_leistungGewicht;
    }

    public void setPreis_leistungGewicht(float preis_leistungGewicht) {
        this.preis_leistungGewicht = preis_leistungGewicht;
    }

    /**
     * Adds the weight of each category whose score is above 0. For example, with ambiente 4, wc 0,
     * karte 2, essen 3, preis_leistung 0 and every weight 1.0, the result is 3.0. A restaurant
     * with no score above 0 gives 0, and restaurant must not be null.
     */
    public float getSum(Restaurant restaurant){
        float sum=0;

        if(restaurant.getAmbiente()>0){
            sum=sum+ambienteGewicht;
        }
        if(restaurant.getWc()>0){
            sum=sum+wcGewicht;
        }
        if(restaurant.getKarte()>0){
            sum=sum+karteGewicht;
        }
        if(restaurant.getEssen()>0){
            sum=sum+essenGewicht;
        }
        if(restaurant.getPreis_leistung()>0){
            sum=sum+preis_leistungGewicht;
        }
        return sum;
    }

    public boolean checkForEmpty() {
        float f =-5.5f;
        // True only when all five weights equal -5.5f exactly. With the default weights of 0 it
        // returns false.
        if(ambienteGewicht==wcGewicht && ambienteGewicht==karteGewicht && ambienteGewicht==essenGewicht && ambienteGewicht==preis_leistungGewicht && preis_leistungGewicht==f){
            return true;
        }
        return false;
    }
}
