/*
 * Lets the adapter tell header rows apart from favorite rows.
 */
package com.selrolio.pannelloorariotreni.favorites;

public interface Item {
    public boolean isSection();
}
