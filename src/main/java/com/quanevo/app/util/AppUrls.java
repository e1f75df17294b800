/*
 * Builds server addresses from one base URL, which the server.url system property can override.
 */
package com.quanevo.app.util;

/**
 * 服务器地址：取系统属性 server.url，缺省为服务器的固定地址
 */
public class AppUrls {

	public static String serverUrl = System.getProperty("server.url", "http://203.0.113.10:8769/free-flow-web/");
	/**
	 * loginUrl and homeUrl are built once at class load, so later changes to serverUrl reach url()
	 * but not these two.
	 */
	public static String loginUrl = serverUrl + "#/login";
	public static String homeUrl = serverUrl + "#/home";

	/**
	 * 服务器上的地址
	 */
	public static String url(String path) {
		return serverUrl + path;
	}
}
