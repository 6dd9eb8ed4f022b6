package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * A herb line of a prescription (TreatmentInfo.herbInfos, TcmPrescriptionPatent.components). The
 * app reads none of its fields. Serializable because TcmPrescriptionPatent is.
 */
public class TcmHerbDetail implements Serializable {

    /**
     * Declared so the stream id does not change if fields are added.
     */
    private static final long serialVersionUID = 1L;
}
