/*
 * Top-level shortcuts over NetConnectManager, with JvmName fixing the Java class name; they share
 * its need for init on API 23+.
 */
@file:JvmName("NetConnectManagerKt")

package com.elrelio.logic.sys.network

/**
 * 判断当前网络是否连接
 */
fun isCurNetConnected() = NetConnectManager.isConnected()

/**
 * 判当前网络是否为移动网络且已连接
 */
fun isCurMobile() = NetConnectManager.getConnectType() == ConnectType.Mobile

/**
 * 判当前网络是否为wifi网络且已连接
 */
fun isCurWifi() = NetConnectManager.getConnectType() == ConnectType.Wifi


fun ConnectType.isMobile() = this == ConnectType.Mobile

@JvmName("isMobileOf")
fun isMobile(type: ConnectType): Boolean = type.isMobile()
