package com.evvolia.app.model

/**
 * 注册请求数据
 */
class RegisterRequest(
    val username: String,  // 用户名
    val qq: String,        // QQ号
    val password: String   // 密码
)
