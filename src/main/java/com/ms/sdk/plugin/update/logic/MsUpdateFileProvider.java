/*
 * An empty subclass of MsFileProvider; all its behavior is inherited.
 */
package com.ms.sdk.plugin.update.logic;

import com.ms.sdk.utils.MsFileProvider;

public class MsUpdateFileProvider extends MsFileProvider {

}
