/*
 * Callback interface that passes a message string to a refresh handler.
 */
package com.ralsavo.findgoods.util;

/**
 * 事件监听
 */

public interface MyListener {
	void refreshActivity(String message);
}
