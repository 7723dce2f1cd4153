package com.ms.sdk.utils;

import android.support.v4.content.FileProvider;

/**
 * The support library's FileProvider (paths from the provider's meta-data
 * "android.support.FILE_PROVIDER_PATHS"; static getUriForFile(Context, String, File)) under the
 * SDK's name, so subclasses such as MsUpdateFileProvider are declared on their own authority.
 */
public class MsFileProvider extends FileProvider {
}
