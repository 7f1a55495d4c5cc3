// Stand-in for the host's configuration: the host sets its folders at start.
package com.yy.mobile.config

import java.io.File

class BasicConfig private constructor() {
    /** Where gift effect zips and their unpacked files go; the host creates it at start. */
    lateinit var bigGiftEffectDir: File

    companion object {
        private val INSTANCE = BasicConfig()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
