/*
 * Holds one page of comments on a truth bomb, filled by Jackson through the no-arg constructor and
 * the annotated fields: the page size, the start marker, the next marker and the comment list.
 * Keys the class does not declare are ignored, and results stays null when its key is absent.
 */
package com.obreren.android.api.model.truthbombs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombCommentList extends JsonModel {

    @JsonProperty("per_page")
    private int perPage;

    /**
     * The JSON key start is kept in the field pages, so getPages returns the start value.
     */
    @JsonProperty("start")
    private String pages;

    @JsonProperty("next")
    private String next;

    @JsonProperty("results")
    private List<TruthbombComment> results;

    public TruthbombCommentList () {}

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<TruthbombComment> getResults() {
        return results;
    }

    public void setResults(List<TruthbombComment> results) {
        this.results = results;
    }
}
