package com.valvalio.tcm.cache;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A past search, kept with FinalDb per search type and doctor (SearchHistoryAdapter).
 */
public class SearchHistory {

    /**
     * FinalDb fills this in on insert. It is null before the row is saved.
     */
    @Id(autoIncrement = true)
    private Long id;

    /** Null marks the adapter's "clear all" row. */
    private String searchText;

    /** Which search screen, e.g. "patient". */
    private String searchType;

    /** The doctor who searched. */
    private String userId;

    /**
     * java.util.Date is mutable. The setter keeps the caller's reference, not a copy.
     */
    private Date searchTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Passing null turns this entry into the "clear all" row.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchType() {
        return searchType;
    }

    /**
     * Together with userId, this scopes a history list.
     */
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
    }
}
