package com.common.network

/** The app server's answer: code 200 is success, message and data as it sends them. */
class ApiResponse<T>(val code: Int, val message: String, val data: T)
