package com.drasano.marsproxy.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass, so all Glide configuration comes from AppGlideModule.
 */
public class AppGlidModule extends AppGlideModule {
}
