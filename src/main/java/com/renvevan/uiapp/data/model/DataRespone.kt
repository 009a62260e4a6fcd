package com.renvevan.uiapp.data.model

/**
 * Answer of the support server's /app/version: the newest version code of the app.
 */
class DataRespone(var api_version: Int = 0)
