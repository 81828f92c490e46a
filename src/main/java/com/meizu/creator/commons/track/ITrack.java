/*
 * Declares the tracking contract that TrackManager drives: two init forms, one taking a debug flag
 * and one an explicit key, then event calls for app-built and SDK-level events, each in a normal
 * and a realtime form.
 */
package com.meizu.creator.commons.track;

import android.app.Application;

import java.util.Map;

/**
 * Each event call takes an event id, the package it concerns and a string-to-string data map; the
 * Lib forms may also name the library.
 */
public interface ITrack {

    /**
     * @param debug 是否为debug
     */
    void init(Application application, boolean debug);

    /**
     * @param key 统计使用的key
     */
    void init(Application application, String key);

    /**
     * 统计App主动构造的事件
     */
    void onEvent(String eventId, String packageName, Map<String, String> data);

    /**
     * 实时统计App主动构造的事件，要和onEvent区分开
     */
    void onEventRealtime(String eventId, String packageName, Map<String, String> data);

    /**
     * 统计SDK级别的事件
     */
    void onEventLib(String eventId, String packageName, String libName, Map<String, String> data);

    /**
     * 统计SDK级别的事件
     * @param eventId 分类，这个是大分类
     * @param data 具体的参数
     */
    void onEventLib(String eventId, String packageName, Map<String, String> data);

    /**
     * 实时统计SDK级别的事件，要和onEventLib作区分
     */
    void onEventLibRealtime(String eventId, String packageName, String libName, Map<String, String> data);

    /**
     * 实时统计SDK级别的事件，要和onEventLib作区分
     */
    void onEventLibRealtime(String eventId, String packageName, Map<String, String> data);
}
