/*
 * Plain data holder for a saved train, stored by Gson inside Favorites. The short code together
 * with tipo identifies the favorite for lookup and deletion. The long code is the preferred
 * display title and picks the color bar. The station code is passed on when opening the train
 * detail screen.
 */
package com.selrolio.pannelloorariotreni.favorites;

public class TreniFav {
    private String codTreno;
    private String codlungo;
    private String codstazione;
    private int tipo;

    /**
     * Parameter order is short code, tipo, station code, long code, which is not the field order,
     * so callers must follow this signature.
     */
    public TreniFav(String codTreno, int tipo, String codStazione, String codlungo) {
        this.codTreno = codTreno;
        this.tipo = tipo;
        this.codstazione = codStazione;
        this.codlungo = codlungo;
    }

    public String getCodTreno() {
        return codTreno;
    }

    public String getCodlungo() {
        return codlungo;
    }

    public String getCodstazione() {
        return codstazione;
    }

    /**
     * A value of 1 selects the tram color in the list.
     */
    public int getTipo() {
        return tipo;
    }

    public void setCodTreno(String codTreno) {
        this.codTreno = codTreno;
    }

    public void setCodlungo(String codlungo) {
        this.codlungo = codlungo;
    }

    public void setCodstazione(String codstazione) {
        this.codstazione = codstazione;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
