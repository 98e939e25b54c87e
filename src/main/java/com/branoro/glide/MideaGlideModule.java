/*
 * Configures Glide for the whole app. It sets RGB_565 as the default decode format and makes the
 * memory cache and bitmap pool twice Glide's computed defaults. The disk cache is 1 GiB, external
 * when an SD card is reported and internal otherwise. It also registers loaders so Glide can load
 * IMMessage, UserHeadInfo and StickerImageRender models, and it routes GlideUrl fetching through
 * OkHttpUrlLoader.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.UserHeadInfo;
import com.branoro.wrap.R;

import java.io.InputStream;

/**
 * Glide 配置类 (the app's Glide module: Glide's annotation processor makes GlideApp from it)
 */
@GlideModule
public class MideaGlideModule extends AppGlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		//override if want to set some options
		DecodeFormat decodeFormat = DecodeFormat.PREFER_RGB_565;
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory at
		// the cost of alpha. Single requests can still set their own format.
		builder.setDefaultRequestOptions(new RequestOptions().format(decodeFormat));
		//定义缓存大小和位置

		// Memory Cache配置
		MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator.Builder(context).build();
		int defaultMemoryCacheSize = memorySizeCalculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
		// Example: if the calculator sizes the memory cache at 16 MB and the pool at 32 MB, they
		// become 32 MB and 64 MB.
		int customMemoryCacheSize = defaultMemoryCacheSize * 2;
		int customBitmapPoolSize = defaultBitmapPoolSize * 2;
		MLog.d("MideaGlideModule#applyOptions customMemoryCacheSize=" + customMemoryCacheSize + " customBitmapPoolSize=" + customBitmapPoolSize);
		builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
		builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

		// Disk Cache配置
		if (FileUtil.isExistSDCard()) {
			// 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB), the limit before LRU eviction;
			// the folder is ImageCacheDisk under the app's cache directory.
			builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "ImageCacheDisk", 1024 * 1024 * 1024));
		} else {
			builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "ImageCacheDisk", 1024 * 1024 * 1024));
		}

	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		//注入全局tag
		ViewTarget.setTagId(R.id.glide_tag);
		//override Okhttp3 as data fetcher
		registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());

		//bind IMMessageLoader
		registry.append(IMMessage.class, InputStream.class, new IMMessageLoader.Factory(context));
		// the avatars by uid (GlideUtil.createContactHead)
		registry.append(UserHeadInfo.class, Bitmap.class, new UserHeadUrlLoader.Factory(context));
		// the sticker picker's emoji and stickers
		registry.append(com.drarezo.sticker.model.StickerImageRender.class, InputStream.class,
				new com.drarezo.sticker.ui.StickerModelLoader.Factory(context));

	}
}
