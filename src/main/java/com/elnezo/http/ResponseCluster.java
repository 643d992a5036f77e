package com.elnezo.http;

/**
 * Base of every parsed result: fill() parses the response body.
 */
public abstract class ResponseCluster {

    protected String url;

    protected String keyWord;

    /** The transaction's result code: the HTTP status or an SDK error code. */
    protected int transactionCode;

    public abstract void fill(String content) throws Exception;

    public boolean hasMore() {
        return false;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setResponseCode(int responseCode) {
        this.transactionCode = responseCode;
    }
}
