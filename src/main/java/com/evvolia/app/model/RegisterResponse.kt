package com.evvolia.app.model

/**
 * 注册响应数据
 */
class RegisterResponse(
    val success: Boolean,
    val message: String
)
