package com.branoro.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp (the entry point the app's
 * image loads use) from it. The first commit's MideaGlideModule is written for Glide 3.
 */
@GlideModule
public final class ConnectGlideModule extends AppGlideModule {
}
