package com.evvolia.app.model

/**
 * 用户信息
 */
class UserInfo(
    val userId: String,        // 用户ID
    val username: String,     // 用户名
    val qq: String,                 // QQ号
    val avatar: String? = null,     // 头像URL
    val role: String? = null,         // 用户角色
    val registerTime: String? = null,  // 注册时间
    val lastLoginTime: String? = null  // 上次登录时间
)
