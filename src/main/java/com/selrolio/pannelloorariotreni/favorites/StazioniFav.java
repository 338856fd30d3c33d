/*
 * Plain data holder for a saved station. Gson stores it inside Favorites. The code is the key used
 * to find and delete it, and the name is shown as its title.
 */
package com.selrolio.pannelloorariotreni.favorites;

public class StazioniFav {
    private String codStazione;
    private String nomeStazione;

    /**
     * The name comes first and the code second, the reverse of the field order.
     */
    public StazioniFav(String nomeStazione, String codStazione) {
        this.nomeStazione = nomeStazione;
        this.codStazione = codStazione;
    }

    public String getCodStazione() {
        return codStazione;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public void setCodStazione(String codStazione) {
        this.codStazione = codStazione;
    }

    public void setNomeStazione(String nomeStazione) {
        this.nomeStazione = nomeStazione;
    }
}
