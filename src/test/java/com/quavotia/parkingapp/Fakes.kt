package com.quavotia.parkingapp

import java.lang.reflect.Proxy

/** Test fake of [T]: answers the named members, fails on any other call. */
internal inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        answers.toMap().let { if (m.name in it) it[m.name] else error("unexpected ${m.name}") }
    } as T
