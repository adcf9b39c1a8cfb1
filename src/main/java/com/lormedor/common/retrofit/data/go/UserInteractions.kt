package com.lormedor.common.retrofit.data.go

import ja.c_2

/**
 * User is nullable and defaults to null, so readers must handle a missing user.
 */
data class UserInteractions(
        @c_2("user") var User: User ? = null,
        @c_2("type") var Type: Int = 0
)
