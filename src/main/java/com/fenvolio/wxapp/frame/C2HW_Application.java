package com.fenvolio.wxapp.frame;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.b.a.a.a.a.c;
import com.b.a.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xmpp.handler.IncomingMessageHandler;
import com.tencent.tauth.Tencent;
import com.umeng.d.a_2;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.io.File;

public class C2HW_Application extends Application {

	public static Tencent tencentInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		a_2.a().a(this);

		File cacheDir = FileUtil.getDiskCacheDir(this, "cache");
		// 图片加载配置：线程池、内存缓存、磁盘缓存、下载器
		e_2 config = new e_2.a_2(getApplicationContext())//
				.a(400, 700)//
				.a(5)//
				.b(4)//
				.a(com.b.a.b.a.g.LIFO)//
				.a()//
				.a(new com.b.a.a.a.b.c())//
				.a(new c(cacheDir))//
				.a(new g(2 * 1024 * 1024))//
				.c(2 * 1024 * 1024)//
				.f(50 * 1024 * 1024)//
				.h(100)//
				.g(100)//
				.a(new com.b.a.b.d.a_2(this, 5000, 30000))//
				.a(c_2.t())//
				.b()//
				.c();
		// 初始化图片加载配置
		d_2.a().a(config);
		instance = this;
		/** ----友盟推送--- */
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			// 友盟推送自定义数据消息处理
			@Override
			public void dealWithCustomMessage(final Context context, final com.umeng.message.a.a_2 msg) {
				Logger.logTest("dealWithCustomMessage: " + msg.u);
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						if (msg.u.contains("<message")) {
							IncomingMessageHandler.handleIncomingMessage(getApplicationContext(), msg.u);
						}
					}
				});
			}

			@Override
			public Notification getNotification(Context context, com.umeng.message.a.a_2 msg) {
				Logger.logTest("getNotification: " + msg.u);
				switch (msg.A) {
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

	}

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
		return C2HW_Application.getInstance().getBaseContext();
	}

	public Tencent getTencent() {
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
