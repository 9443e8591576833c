/*
 * Keeps the signed-in user in a private SharedPreferences file, writing each field through
 * CredentialCipher and reading it back through getSecure. init must run first, because it stores
 * the context that every preference access uses and migrates older entries. login and register
 * check their input on the caller's thread, then start coroutines on Dispatchers.IO that answer
 * through the given callback. The current user is rebuilt from preferences on every query and is
 * never cached. logout wipes the file and tells the FlagCallback listeners on the main thread.
 */
package com.evvolia.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.evvolia.app.model.RegisterRequest
import com.evvolia.app.model.UserInfo
import app.ui.FlagCallback
import app.ui.LoginCoroutine
import app.ui.RegisterCoroutine
import app.ui.UserCallback
import com.evvolia.app.util.Logger
import com.evvolia.app.util.CredentialCipher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AuthManager private constructor() {

    /**
     * This is lateinit, so any method that reads preferences before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    
    private fun getSecure(key: String): String? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getString(key, null) ?: return null
        // Values with the enc1: prefix are decrypted, and any other value is returned as stored,
        // so unmigrated entries still read. If decryption fails, the error is logged and null is
        // returned, which getUserFromLocal treats as a missing field.
        return if (stored.startsWith("enc1:")) {
            runCatching { CredentialCipher.decrypt(stored) }.getOrElse {
                Logger.e("AuthManager", "解密失败: $key", it)
                null
            }
        } else stored
    }
    private fun putSecure(editor: SharedPreferences.Editor, key: String, value: String?) {
        // A null value removes the key, so saving a UserInfo whose avatar is null deletes any
        // stored avatar.
        if (value == null) editor.remove(key) else
            editor.putString(key, runCatching { CredentialCipher.encrypt(value) }.getOrElse {
                Logger.e("AuthManager", "加密失败，降级明文存储: $key", it); value
            })
    }
    /**
     * Rewrites every String entry in encrypted form, except "password", which is deleted instead.
     * Entries that already start with enc1: are skipped and do not count as a change. Non-String
     * values are left alone. An exception before apply discards the pending edits.
     */
    private fun encryptLegacyPrefs() {
        try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val all = prefs.all
            if (all.isEmpty()) return
            val editor = prefs.edit(); var changed = false
            all.forEach { (k, v) ->
                if (v is String) {
                    if (k == "password") {
                        editor.remove(k)
                    } else {
                        if (v.startsWith("enc1:")) return@forEach
                        editor.putString(k, runCatching { CredentialCipher.encrypt(v) }.getOrElse {
                            Logger.e("AuthManager", "字段加密失败，保留原值: $k", it); v
                        })
                    }
                    changed = true
                }
            }
            if (changed) editor.apply()
        } catch (e: Exception) { Logger.e("AuthManager", "迁移加密本地凭据失败", e) }
    }
    
    private fun getUserFromLocal(): UserInfo? {
        val id = getSecure(KEY_USER_ID)
        val username = getSecure("username")
        val qq = getSecure("qq")
        // The user id, username and qq must all be present. The remaining fields are optional and
        // may be null.
        return if (id != null && username != null && qq != null) UserInfo(id, username, qq, getSecure("avatar"), getSecure("role"), getSecure("registerTime"), getSecure("lastLoginTime")) else null
    }
    
    private fun isValidQq(qq: String): Boolean {
        // Accepts 5 to 11 digits with a nonzero first digit. For example, "12345" passes, while
        // "01234" and "1234" fail.
        val pattern = Pattern.compile("^[1-9]\\d{4,10}$")
        return pattern.matcher(qq).matches()
    }
    
    // 允许多个状态监听者
    private val authStateListeners = ArrayList<FlagCallback>()
    
    /**
     * Adding the same listener twice still leaves a single entry.
     */
    fun addAuthStateListener(listener: FlagCallback) { if (!authStateListeners.contains(listener)) authStateListeners.add(listener) }
    fun removeAuthStateListener(listener: FlagCallback) { authStateListeners.remove(listener) }
    
    fun notifyAuthStateChanged(isLoggedIn: Boolean) {
        // Listeners run later on the main thread, after this call has returned.
        Handler(Looper.getMainLooper()).post { authStateListeners.forEach { it.onChanged(isLoggedIn) } }
    }
    
    /**
     * 初始化AuthManager
     */
    fun init(context: Context) {
        // Only the application context is kept. The migration then runs on the calling thread and
        // reads preferences synchronously.
        this.context = context.applicationContext
        encryptLegacyPrefs()
    }
    
    /**
     * 保存用户信息到本地
     */
    fun saveUserToLocal(user: UserInfo, token: String? = null, tokenExpires: String? = null) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        putSecure(editor, KEY_USER_ID, user.userId)
        putSecure(editor, "username", user.username)
        putSecure(editor, "qq", user.qq)
        putSecure(editor, "avatar", user.avatar)
        putSecure(editor, "role", user.role)
        putSecure(editor, "registerTime", user.registerTime)
        putSecure(editor, "lastLoginTime", user.lastLoginTime)
        // token and tokenExpires are written only when non-null. A call without them, as
        // updateAvatar makes, keeps the stored token and expiry.
        token?.let { putSecure(editor, KEY_TOKEN, it) }
        tokenExpires?.let { putSecure(editor, KEY_TOKEN_EXPIRES, it) }
        editor.apply()
    }
    
    /**
     * 获取当前用户
     */
    fun getCurrentUser(): UserInfo? {
        val user = getUserFromLocal()
        if (user != null) Logger.d("AuthManager", "获取当前用户: userId=${user.userId}, username=${user.username}")
        else Logger.d("AuthManager", "当前无登录用户")
        return user
    }
    
    /**
     * 检查是否已登录
     */
    fun isLoggedIn(): Boolean {
        // Reads and decrypts all three required fields again on each call.
        val isLoggedIn = getUserFromLocal() != null
        Logger.d("AuthManager", "检查登录状态: $isLoggedIn")
        return isLoggedIn
    }
    
    /**
     * 获取token
     */
    fun getToken(): String? {
        return getSecure(KEY_TOKEN)
    }
    
    /**
     * 登录
     */
    fun login(username: String, password: String, callback: UserCallback) {
        Logger.i("AuthManager", "开始登录流程: username=$username")
        
        // 验证输入
        if (username.isEmpty() || password.isEmpty()) {
            Logger.w("AuthManager", "用户名和密码不能为空")
            // Validation errors reach the callback synchronously on the caller's thread, and no
            // coroutine is started.
            callback.onError("用户名和密码不能为空")
            return
        }
        
        // 使用launch创建协程
        val scope = CoroutineScope(Dispatchers.IO)
        // Every login builds its own scope on Dispatchers.IO.
        scope.launch(block = LoginCoroutine(username, password, this, callback, null) as suspend CoroutineScope.() -> Unit)
    }
    
    /**
     * 注册
     */
    fun register(username: String, qq: String, password: String, callback: UserCallback) {
        Logger.i("AuthManager", "开始注册流程: username=$username, qq=$qq")
        
        // 验证输入
        if (username.isEmpty() || qq.isEmpty() || password.isEmpty()) {
            Logger.w("AuthManager", "用户名、QQ号和密码不能为空")
            callback.onError("用户名、QQ号和密码不能为空")
            return
        }
        
        // Runs after the empty check, so an empty qq gets the empty-field message rather than the
        // format message.
        if (!isValidQq(qq)) {
            Logger.w("AuthManager", "QQ号格式不正确")
            callback.onError("QQ号格式不正确")
            return
        }
        
        // 构造请求
        val registerRequest = RegisterRequest(username, qq, password)
        
        // 使用launch创建协程
        val scope = CoroutineScope(Dispatchers.IO)
        // Unlike login, this coroutine receives the request and the callback but not this manager.
        scope.launch(block = RegisterCoroutine(registerRequest, callback, null, 2) as suspend CoroutineScope.() -> Unit)
    }
    
    /**
     * 登出
     */
    fun logout() {
        Logger.i("AuthManager", "开始登出流程")
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // clear removes every key in the file, including the token and its expiry, not just the
        // user fields.
        prefs.edit().clear().apply()
        try {
            // A failure here is only logged, and the listeners are still notified.
            FavoriteManager.getInstance().clearFavorites()
        } catch (e: Exception) {
            Logger.e("AuthManager", "登出时清空收藏失败", e)
        }
        
        Logger.i("AuthManager", "登出成功")
        
        // 通知认证状态变化
        notifyAuthStateChanged(false)
    }

    /** 清除本地凭证：登出不调用服务器，与 logout 相同 */
    fun clearLocalCredentials() = logout()
    
    // SharedPreferences相关常量
    companion object {
        // 共享首选项名称
        private const val PREF_NAME = "evvolia_auth"
        // 键值对
        private const val KEY_USER_ID = "user_id"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_TOKEN_EXPIRES = "auth_token_expires"
        private const val KEY_CURRENT_USER = "current_user"
        
        // 单例实例
        @Volatile
        private var instance: AuthManager? = null
        
        // 获取单例实例
        @JvmStatic
        fun getInstance(): AuthManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists.
            // The second check inside synchronized stops two threads from both constructing one.
            return instance ?: synchronized(this) {
                instance ?: AuthManager().also { instance = it }
            }
        }

        fun instance(): AuthManager = getInstance()

        /** Body of notifyAuthStateChanged's main-thread post, as DispatchRunnable runs it. */
        @JvmStatic
        fun postAuthStateChanged(manager: AuthManager, isLoggedIn: Boolean) {
            // Calls the listeners directly on the current thread and does not post to the main
            // looper.
            manager.authStateListeners.forEach { it.onChanged(isLoggedIn) }
        }
    }
    
    /**
     * 更新头像
     */
    fun updateAvatar(avatar: String) {
        // Does nothing when no complete user is stored.
        val user = getCurrentUser()
        if (user != null) {
            // 更新本地头像信息
            val updatedUser = UserInfo(
                userId = user.userId,
                username = user.username,
                qq = user.qq,
                avatar = avatar,
                role = user.role,
                registerTime = user.registerTime,
                lastLoginTime = user.lastLoginTime
            )
            saveUserToLocal(updatedUser)
        }
    }
}
