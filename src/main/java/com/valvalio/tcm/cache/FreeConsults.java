/*
 * Process-wide list of free TcmConsult entries, reached only through static methods that delegate
 * to a lazily created single instance. Callers add consults, remove them by matching consult id,
 * read the count, or take a copy of the list.
 */
package com.valvalio.tcm.cache;

import com.valvalio.tcm.entity.meta.TcmConsult;

import java.util.ArrayList;
import java.util.Iterator;

public class FreeConsults {
    private static FreeConsults freeConsult;
    private final ArrayList<TcmConsult> consults = new ArrayList<TcmConsult>();

    private FreeConsults() {
    }

    private static FreeConsults getInstance() {
        if (freeConsult == null)
            freeConsult = new FreeConsults();
        return freeConsult;

    }

    public static void addFreeConsult(TcmConsult tcmConsult) {
        getInstance().addConsult(tcmConsult);
    }

    public static void removeFreeConsult(TcmConsult tcmConsult) {
        getInstance().removeConsult(tcmConsult);
    }


    public static int getConsultsCount() {
        return getInstance().consults.size();
    }

    /**
     * ArrayList.clone gives a shallow copy, so callers can change the returned list without
     * touching the cache, while the TcmConsult objects stay shared.
     */
    public static ArrayList<TcmConsult> getFreeConsults() {
        return (ArrayList<TcmConsult>) getInstance().consults.clone();
    }

    private void addConsult(TcmConsult tcmConsult) {
        consults.add(tcmConsult);
    }

    /**
     * Removes only the first entry whose consultId equals the argument's; any duplicates added
     * earlier stay in the list.
     */
    private void removeConsult(TcmConsult tcmConsult) {
        Iterator<TcmConsult> itr = consults.iterator();
        while (itr.hasNext()) {
            TcmConsult c = itr.next();
            if (c.getConsultId().equals(tcmConsult.getConsultId())) {
                itr.remove();
                break;
            }
        }
    }
}
