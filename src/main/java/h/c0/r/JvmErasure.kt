@file:JvmName("a")

package h.c0.r

import h.c0.c_2
import h.c0.d_2
import h.c0.l_2
import h.c0.m_2
import h.c0.r.c.a0
import h.c0.r.c.d0
import h.c0.r.c.n0.b.e_2
import h.c0.r.c.n0.b.f_2

/**
 * Erasure of a classifier: a class erases to itself; a type parameter erases to its first
 * upper bound whose classifier is a class that is neither an interface nor an annotation,
 * otherwise to its first upper bound, otherwise to [Any]. Anything else throws [d0].
 */
fun d_2.a(): c_2<*> =
    when (this) {
        is c_2<*> -> this
        else -> when (this) {
            is m_2 -> {
                (this.upperBounds.firstOrNull {
                    // Every upper bound is cast to a0; a bound of any other kind throws
                    // ClassCastException.
                    val classifier = (it as a0).d().K0().a()
                    // Interface and annotation bounds are skipped so a class bound wins; with
                    // bounds Comparable<T> and Number, the erasure is Number.
                    classifier is e_2 && classifier.o() != f_2.INTERFACE && classifier.o() != f_2.ANNOTATION_CLASS
                } ?: this.upperBounds.firstOrNull())?.b() ?: Any::class
            }
            else -> throw d0("Cannot calculate JVM erasure for type: $this")
        }
    }

/**
 * Erasure of a type: the erasure of its classifier; throws [d0] when the type has none.
 */
@Suppress("UNCHECKED_CAST")
fun l_2.b(): c_2<*> =
        f()?.a() ?: throw d0("Cannot calculate JVM erasure for type: $this")
