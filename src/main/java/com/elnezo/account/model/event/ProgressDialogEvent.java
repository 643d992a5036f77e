/*
 * Event object carrying the text for a loading dialog; that text is its only field.
 */
package com.elnezo.account.model.event;

/**
 * 进度条加载窗
 *
 */
public class ProgressDialogEvent {
    public String loadingString;          //加载窗提示文字
}
