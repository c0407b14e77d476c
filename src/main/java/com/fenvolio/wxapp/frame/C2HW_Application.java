/*
 * Process-wide Application that sets up shared services once in onCreate: image loading with
 * memory and disk caches, the push message handler, social sharing settings, and finally the chat
 * service. It stores itself in a static field, so code without a Context can reach it through
 * getInstance or getAppContext. Both throw IllegalStateException until onCreate has run. The QQ
 * SDK instance is created on the first getTencent call and reused after that.
 */
package com.fenvolio.wxapp.frame;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xmpp.handler.IncomingMessageHandler;
import com.fenvolio.wxapp.frame.xmpp.service.XmppService;
import com.tencent.tauth.Tencent;
import com.umeng.d.a_2;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.io.File;

public class C2HW_Application extends Application {

	public static Tencent tencentInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		a_2.a().a(this);

		// Disk cache folder handed to UnlimitedDiskCache below.
		File cacheDir = FileUtil.getDiskCacheDir(this, "cache");
		// 图片加载配置：线程池、内存缓存、磁盘缓存、下载器
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())//
				.memoryCacheExtraOptions(400, 700)//
				.threadPoolSize(5)//
				.threadPriority(4)//
				.tasksProcessingOrder(QueueProcessingType.LIFO)//
				.denyCacheImageMultipleSizesInMemory()//
				.discCacheFileNameGenerator(new Md5FileNameGenerator())//
				.discCache(new UnlimitedDiskCache(cacheDir))//
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))//
				.memoryCacheSize(2 * 1024 * 1024)//
				.diskCacheSize(50 * 1024 * 1024)//
				.diskCacheFileCount(100)//
				.discCacheFileCount(100)//
				.imageDownloader(new BaseImageDownloader(this, 5000, 30000))//
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())//
				.writeDebugLogs()//
				.build();
		// 初始化图片加载配置
		ImageLoader.getInstance().init(config);
		// getInstance throws until this assignment runs.
		instance = this;
		/** ----友盟推送--- */
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			// 友盟推送自定义数据消息处理
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				Logger.logTest("dealWithCustomMessage: " + msg.custom);
				// Click tracking and dispatch run on the main thread through a Handler bound to
				// the main looper.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						// Only payloads containing "<message" reach the chat handler; the others
						// are just tracked.
						if (msg.custom.contains("<message")) {
							IncomingMessageHandler.handleIncomingMessage(getApplicationContext(), msg.custom);
						}
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Logger.logTest("getNotification: " + msg.custom);
				switch (msg.builder_id) {
				case 1: // 样式编号为1时不生成通知
					return null;
				default:
					// 使用默认样式生成通知
					return super.getNotification(context, msg);
				}
			}
		});
		/** ---------------- 社会化分享配置---------------- */
		// 关闭调试模式
		com.umeng.socialize.utils.g.b = false;
		// 关闭Toast提示信息
		Config.IsToastTip = false;

		// 配置SSO
		PlatformConfig.setWeixin("", "");
		PlatformConfig.setSinaWeibo("", "");

		// keeps the chat connection of a logged-in user
		startService(new Intent(this, XmppService.class));

	}

	/**
	 * Set in onCreate; being static, it lets getInstance work without a Context.
	 */
	private static C2HW_Application instance;

	public C2HW_Application() {
	}

	public static C2HW_Application getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		} else {
			return instance;
		}
	}

	public static Context getAppContext() {
		// Returns the base context, not the Application itself.
		return C2HW_Application.getInstance().getBaseContext();
	}

	public Tencent getTencent() {
		// Created on the first call from the QQ app id resource and kept in the public static
		// field for later calls.
		if (tencentInstance == null) {
			tencentInstance = Tencent.createInstance(getResources().getString(R.string.qq_app_id),
					this);
		}
		return tencentInstance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("");
	}

}
