package com.mellevex.east2westsdk;

// 4399渠道的Application
public class ApplicationM4399 extends BaseApplication {
}
