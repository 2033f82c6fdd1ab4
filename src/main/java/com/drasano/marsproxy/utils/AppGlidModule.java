package com.drasano.marsproxy.utils;

import unnamed.BaseGlideModule;

/**
 * Empty subclass, so all Glide configuration comes from BaseGlideModule.
 */
public class AppGlidModule extends BaseGlideModule {
}
