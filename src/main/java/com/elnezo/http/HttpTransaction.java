/*
 * Contract of a network request: run it, and step through paged results.
 */
package com.elnezo.http;

public interface HttpTransaction {

    void execute();

    void executeNextPage();

    int getCurrentPage();

    void moveToFirstPage();

    void moveToNextPage();

    String getKeyWord();

    boolean isFastConnection();
}
