package com.valvalio.tcm.entity.meta;

import java.io.Serializable;

/**
 * The auction record carried in AuctionInfo.auctionLog. The app reads none of its fields.
 * Serializable because AuctionInfo is.
 */
public class TcmAuctionLog implements Serializable {

    /**
     * The id is declared rather than computed, so adding fields later keeps it the same and
     * earlier serialized forms still read.
     */
    private static final long serialVersionUID = 1L;
}
