// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav 3.x), not served here.
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor(builder: Builder) {
    val allowStateLoss: Boolean = builder.allowStateLoss

    class Builder {
        internal var allowStateLoss = false

        fun allowStateLoss(allow: Boolean): Builder {
            allowStateLoss = allow
            return this
        }

        fun build(): FragNavTransactionOptions = FragNavTransactionOptions(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
