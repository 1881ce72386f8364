package com.norteren.meinenotizen;

/**
 * One Catkonto row: Aid is id, Title1 is cattitle, Title2 is konto, IngesamtS is verwendungsweg
 * and Geld is geld. CatStunden has no column in the table and is never filled by DBSQLITE.
 */
public class Kontoo {
    public int Aid;
    public String Title1;
    public String CatStunden;
    public String Title2;
    public String IngesamtS;
    public String Geld;

    public Kontoo() {
    }

    /**
     * Leaves Title2, IngesamtS, Geld and CatStunden null.
     */
    public Kontoo(int aid, String ttitle1) {
        this.Aid = aid;
        this.Title1 = ttitle1;

    }

    public Kontoo(int aid, String ttitle1, String ttitle2, String ingesamtS, String geld) {
        this.Aid = aid;
        this.Title1 = ttitle1;
        this.Title2 = ttitle2;
        this.IngesamtS = ingesamtS;
        this.Geld = geld;
    }

    public int getAid() {
        return Aid;
    }

    public void setAid(int aid) {
        this.Aid = aid;
    }

    public String getTitle1() {
        return Title1;
    }

    public void setTitle1(String ttitle1) {
        this.Title1 = ttitle1;
    }

    public String getTitle2() {
        return Title2;
    }

    public void setTitle2(String title2) {
        this.Title2 = title2;
    }

    public String getIngesamtS() {
        return IngesamtS;
    }

    public void setIngesamtS(String ingesamtS) {
        this.IngesamtS = ingesamtS;
    }

    public String getGeld() {
        return Geld;
    }

    public void setGeld(String geld) {
        this.Geld = geld;
    }

    public String getCatStunden() {
        return CatStunden;
    }

    public void setCatStunden(String catStunden) {
        this.CatStunden = catStunden;
    }
}
