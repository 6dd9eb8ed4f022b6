package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * A symptom log entry of a consultation (TcmConsult.symptomLogs). The app reads none of its
 * fields; it only has to exist as the element type. Serializable because TcmConsult is.
 */
public class TcmConsultLog implements Serializable {

    /**
     * Declared so the stream id does not change if fields are added.
     */
    private static final long serialVersionUID = 1L;
}
