/*
 * Holds the saved favorite stations and trains, the object that FavoritesActivity turns to and
 * from JSON with Gson. Stations are matched by code alone. Trains are matched by code plus tipo.
 * Codes are always compared case-insensitively. The getters return the live lists, so callers can
 * read and change them directly.
 */
package com.selrolio.pannelloorariotreni.favorites;

import java.util.ArrayList;

public class Favorites {
    private ArrayList<StazioniFav> stazioniFav;
    private ArrayList<TreniFav> treniFav;

    public void deleteStazione(String codice_stazione) {
        // i mirrors the loop position so that remove(int) drops the matched entry.
        int i = 0;
        for (StazioniFav fav : stazioniFav) {
            if (fav.getCodStazione().equalsIgnoreCase(codice_stazione)) {
                stazioniFav.remove(i);
                // Only the first match is removed, and the break must follow the removal, since
                // continuing a for-each over a modified ArrayList throws
                // ConcurrentModificationException.
                break;
            }
            i++;
        }
    }

    /**
     * A train entry is deleted only when both code and tipo match, so the same code saved with two
     * different tipo values counts as two separate favorites.
     */
    public void deleteTreno(String codice_treno, int tipo) {
        int i = 0;
        for (TreniFav fav : treniFav) {
            if (fav.getCodTreno().equalsIgnoreCase(codice_treno) &&
                fav.getTipo() == tipo) {
                treniFav.remove(i);
                break;
            }
            i++;
        }
    }

    public ArrayList<StazioniFav> getStazioniFav() {
        return stazioniFav;
    }

    public ArrayList<TreniFav> getTreniFav() {
        return treniFav;
    }

    /**
     * Returns true as soon as any station code matches, ignoring case. With an empty list it
     * returns false.
     */
    public boolean isPresentStation(String codice_stazione) {
        boolean found = false;
        for (StazioniFav fav : stazioniFav) {
            if (fav.getCodStazione().equalsIgnoreCase(codice_stazione)) {
                found = true;
            }
            if (found) {
                break;
            }
        }

        return found;
    }

    /**
     * Uses the same code-plus-tipo rule as deleteTreno, so a train is reported present exactly
     * when deleteTreno would find it.
     */
    public boolean isPresentTreno(String codice_treno, int tipo) {
        boolean found = false;
        for (TreniFav fav : treniFav) {
            if (fav.getCodTreno().equalsIgnoreCase(codice_treno) &&
                tipo == fav.getTipo()) {
                found = true;
            }
            if (found) {
                break;
            }
        }

        return found;
    }


    public void setStazioniFav(ArrayList<StazioniFav> stazioniFav) {
        this.stazioniFav = stazioniFav;
    }

    public void setTreniFav(ArrayList<TreniFav> treniFav) {
        this.treniFav = treniFav;
    }

    /**
     * Starts with empty lists. Gson can use this no-arg constructor, so a list missing from the
     * stored JSON stays empty rather than null.
     */
    public Favorites() {
        stazioniFav = new ArrayList<>();
        treniFav = new ArrayList<>();
    }
}
