/*
 * Hands a TrenitaliaRepository to a DetailTrenoActivity by assigning its storage field directly.
 */
package com.selrolio.pannelloorariotreni;

import com.selrolio.pannelloorariotreni.repository.TrenitaliaRepository;

public final class TrainDetailBinder {

    public static void bindDetailData(DetailTrenoActivity activity, TrenitaliaRepository repository) {
        activity.storage = repository;
    }
}
