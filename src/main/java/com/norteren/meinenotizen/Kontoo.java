package com.norteren.meinenotizen;

/**
 * One Catkonto row: Title is cattitle, and every other field except CatStunden holds the column of
 * the same name. CatStunden has no column in the table and is never filled by DBSQLITE.
 */
public class Kontoo {
    public int Id;
    public String Title;
    public String CatStunden;
    public String Konto;
    public String Verwendungsweg;
    public String Geld;

    public Kontoo() {
    }

    /**
     * Leaves Konto, Verwendungsweg, Geld and CatStunden null.
     */
    public Kontoo(int id, String title) {
        this.Id = id;
        this.Title = title;

    }

    public Kontoo(int id, String title, String konto, String verwendungsweg, String geld) {
        this.Id = id;
        this.Title = title;
        this.Konto = konto;
        this.Verwendungsweg = verwendungsweg;
        this.Geld = geld;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getKonto() {
        return Konto;
    }

    public void setKonto(String konto) {
        this.Konto = konto;
    }

    public String getVerwendungsweg() {
        return Verwendungsweg;
    }

    public void setVerwendungsweg(String verwendungsweg) {
        this.Verwendungsweg = verwendungsweg;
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
