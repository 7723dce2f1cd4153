package com.ms.sdk.plugin.protocol.dialog.base;

/**
 * What a dialog chain hands from dialog to dialog.
 */
public class BaseTask {
}
