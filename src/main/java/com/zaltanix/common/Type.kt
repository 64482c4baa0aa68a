/*
 * Keys HttpClientFactory uses to pick which Retrofit client serves a request.
 */
package com.zaltanix.common

enum class Type {
    NEW,
    OLD,
    AREA
}
