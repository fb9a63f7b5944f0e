/*
 * Holds one process-wide set of message buses and two key-value caches, created lazily by
 * getInstance. The constructor links the system and chat buses into the global bus. As a lifecycle
 * observer, it clears its collected subscriptions when the observed owner stops and clears all six
 * buses when the owner is destroyed. No code here clears the two caches.
 */
package com.ixrorel.promise.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import bus.MessageBus;

public class MessageManager implements LifecycleObserver {

    /**
     * volatile, so the double-checked getInstance cannot hand another thread a partly built
     * instance.
     */
    public static volatile MessageManager instance;

    /**
     * 管理Disposable，停止时清空
     */
    public CompositeDisposable lifecycleDisposables = new CompositeDisposable();

    /**
     * Topic buses, each emptied together with the global bus on ON_DESTROY.
     */
    public final MessageBus systemBus = new MessageBus();
    public final MessageBus chatBus = new MessageBus();
    public final MessageBus noticeBus = new MessageBus();
    public final MessageBus orderBus = new MessageBus();
    public final MessageBus userBus = new MessageBus();

    /**
     * 汇总systemBus和chatBus
     */
    public final MessageBus globalBus = new MessageBus();

    /**
     * 整型数据缓存
     */
    public final Map<String, Integer> integerValues = new HashMap<>();
    /**
     * 浮点型数据缓存
     */
    public final Map<String, Double> doubleValues = new HashMap<>();

    private MessageManager() {
        globalBus.add(systemBus);
        globalBus.add(chatBus);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null. The second
     * check stops two threads that both saw null from creating two instances.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        systemBus.clear();
        chatBus.clear();
        noticeBus.clear();
        orderBus.clear();
        userBus.clear();
        globalBus.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        // clear disposes everything added but keeps the container usable, so subscriptions added
        // after a restart are still collected.
        lifecycleDisposables.clear();
    }

    public final void warmUp() {

    }

    public MessageBus getNoticeBus() {
        return noticeBus;
    }

    public MessageBus getGlobalBus() {
        return globalBus;
    }

    public MessageBus getUserBus() {
        return userBus;
    }

    public MessageBus getOrderBus() {
        return orderBus;
    }

    public Map<String, Double> getDoubleValues() {
        return doubleValues;
    }

    public Map<String, Integer> getIntegerValues() {
        return integerValues;
    }
}
