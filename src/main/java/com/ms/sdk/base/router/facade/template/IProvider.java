package com.ms.sdk.base.router.facade.template;

import android.content.Context;

/**
 * A module reached by router paths; load runs once the application context exists.
 */
public interface IProvider {
    void load(Context context);
}
