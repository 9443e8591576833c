package com.evvolia.app.model

/**
 * 登录响应数据
 */
class LoginResponse(
    val success: Boolean,
    val message: String,
    val user: UserInfo? = null,  // 用户信息
    val token: String? = null,  // 访问令牌
    val expires_at: String? = null  // 令牌过期时间
)
