package com.mellevex.east2westsdk;

import android.app.Application;

// 各渠道Application的基类
public class BaseApplication extends Application {
}
