package com.pelvivia.service;

/**
 * Receives the stack text of an uncaught exception before CrashHandler saves it and ends the
 * process.
 */
public interface ICrashHandler {

    void uncaughtException(String exceptionLog);
}
