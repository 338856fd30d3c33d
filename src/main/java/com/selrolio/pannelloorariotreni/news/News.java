/*
 * Holds one news item as Gson reads it from the feed and writes it back to stored JSON; Gson maps
 * the JSON keys onto these field names.
 */
package com.selrolio.pannelloorariotreni.news;

import java.io.Serializable;

public class News implements Serializable
{
    private boolean primoPiano;

    /**
     * Treated as a millisecond timestamp: NewsService feeds it to Calendar.setTimeInMillis and
     * orders items by it.
     */
    private long data;

    private String testo;

    private String titolo;

    public long getData()
    {
        return data;
    }

    public String getTesto()
    {
        return testo;
    }

    public String getTitolo()
    {
        return titolo;
    }

    public boolean isPrimoPiano()
    {
        return primoPiano;
    }

    public void setData(long data)
    {
        this.data = data;
    }

    public void setPrimoPiano(boolean primoPiano)
    {
        this.primoPiano = primoPiano;
    }

    public void setTesto(String testo)
    {
        this.testo = testo;
    }

    public void setTitolo(String titolo)
    {
        this.titolo = titolo;
    }

}
