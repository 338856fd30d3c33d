/*
 * Translates each Resource.Status ordinal into a case number: SUCCESS becomes 1 and ERROR becomes
 * 2. Every other status stays 0 because new int arrays start zeroed, so a switch over these
 * numbers sends those statuses to its default branch.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import com.selrolio.pannelloorariotreni.resource.Resource;

// Ordinal lookup tables for switches over Resource.Status
public final class ResultStatusMap {
    public static final int[] $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status = new int[Resource.Status.values().length];
    public static final int[] $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status$;

    static {
        $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status[Resource.Status.ERROR.ordinal()] = 2;
        // The second table is filled with the same values in the same static block.
        $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status$ = new int[Resource.Status.values().length];
        $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status$[Resource.Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$selrolio$pannelloorariotreni$resource$Resource$Status$[Resource.Status.ERROR.ordinal()] = 2;
    }
}
