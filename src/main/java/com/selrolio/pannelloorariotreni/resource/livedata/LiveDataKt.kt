/*
 * Adapts any Reactive Streams Publisher into LiveData via LiveDataReactiveStreams.fromPublisher.
 */
package com.selrolio.pannelloorariotreni.resource.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import org.reactivestreams.Publisher

fun <T> Publisher<T>.toLiveData(): LiveData<T> = LiveDataReactiveStreams.fromPublisher(this) as LiveData<T>
