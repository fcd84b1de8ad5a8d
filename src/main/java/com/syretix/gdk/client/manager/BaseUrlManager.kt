package com.syretix.gdk.client.manager

import com.syretix.gdk.GDKENV

object BaseUrlManager {

    private var urls: Map<String, Map<String, String>>? = null

    /**
     * Lookup order: exact route, then the url key's "*" entry, then the default URL.
     */
    fun getUrl(urlKey: String?, route: String = "*"): String {
        urls?.get(urlKey)?.get(route)?.let { return it }
        return urls?.get(urlKey)?.get("*")
            ?: GDKENV.backendUrl("https://backend.example/api/v1")
    }

    fun setUrls(map: Map<String, Map<String, String>>) {
        BaseUrlManager.urls = map
    }
}
