/*
 * Provides one process-wide event bus: posted objects go to a serialized PublishSubject, and
 * subscribers filter them by class. Sticky posting also stores the latest event for each runtime
 * class in a map, so a later subscriber can still receive it alongside live events. The single
 * instance is created on first use through the nested holder object.
 */
package com.drarezo.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * 用于数据传递，支持粘性事件
 */
class RxBus private constructor() : Serializable {
    /**
     * toSerialized serializes onNext calls coming from different threads, so post can be called
     * concurrently.
     */
    private val mBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val mStickyEventMap: MutableMap<Class<*>, Any>

    fun post(event: Any) {
        mBus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> =
            mBus.ofType(eventType)

    fun hasObservers(): Boolean = mBus.hasObservers()

    fun postSticky(event: Any) {
        synchronized(mStickyEventMap) {
            // Keyed by the runtime class, so a later event of the same class replaces the earlier
            // one, and a subclass event is stored under its own class.
            mStickyEventMap[event.javaClass] = event
        }
        post(event)
    }

    fun <T> toObservableSticky(eventType: Class<T>): Observable<T> =
            synchronized(mStickyEventMap) {
                val observable = mBus.ofType(eventType)
                val event = mStickyEventMap[eventType]
                if (event == null) {
                    observable
                } else observable.mergeWith(Observable.just(eventType.cast(event)))
            }

    fun <T> getStickyEvent(eventType: Class<T>): T? =
            synchronized(mStickyEventMap) {
                // Lookup uses the exact class, so a stored subclass event is not found by its
                // parent type; a missing entry gives null because Class.cast(null) returns null.
                eventType.cast(mStickyEventMap[eventType])
            }

    fun <T> removeStickyEvent(eventType: Class<T>): T? =
            synchronized(mStickyEventMap) {
                eventType.cast(mStickyEventMap.remove(eventType))
            }

    fun removeAllStickyEvents() {
        synchronized(mStickyEventMap) {
            mStickyEventMap.clear()
        }
    }

    private object Inner {
        val rxBus = RxBus()
    }

    companion object {
        fun getDefault(): RxBus {
            return Inner.rxBus
        }
    }

    init {
        mStickyEventMap = ConcurrentHashMap()
    }
}
