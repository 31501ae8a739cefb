package livedata

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject

/**
 * A stream of one-shot events: each value goes to the subscribers of that moment and is not kept
 * for later ones (unlike a LiveData's last value). Null values are dropped.
 */
class SingleLiveEvent<T> : Observable<T?>() {

    private val subject = PublishSubject.create<T & Any>()

    override fun subscribeActual(observer: Observer<in T?>) {
        subject.subscribe(observer)
    }

    fun post(value: T) {
        if (value != null) subject.onNext(value)
    }

    fun call(value: T) = post(value)

    fun postValue(value: T) = post(value)
}
