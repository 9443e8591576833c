/*
 * Shows a screen of permission rows that the user must work through before the activity closes
 * itself. onCreate builds the list of PermissionItem entries for the device's API level and the
 * stored autostart flag. refreshPermissionRows then inflates one row per item that is still not
 * granted, and enables the done button only when allRequiredGranted holds. Grant taps go through
 * handlePermission, which finishes the activity, opens system settings, or records a request flag
 * in the perm_state preferences and asks the system; onRequestPermissionsResult repeats the same
 * finish-or-refresh check. The autostart row has no runtime permission and is cleared only by
 * writing autostart_handled in app_config.
 */
package com.evvolia.app

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import app.ui.PermissionClickListener
import app.ui.PermissionDoneAnimator
import app.ui.PermissionItem

import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.LinkedHashMap

class PermissionActivity : AppCompatActivity() {
    companion object {
        /**
         * Request code matched in onRequestPermissionsResult; results carrying any other code are
         * ignored there.
         */
        private const val REQUEST_CODE = 1001
        /**
         * Preferences file holding one requested_<permission> boolean for each permission that has
         * ever been requested; isPermanentlyDenied reads it.
         */
        private const val PREFS_NAME = "perm_state"

        @JvmStatic
        fun requestPermission(activity: PermissionActivity, permission: String) = handlePermission(activity, permission)

        @JvmStatic
        fun handlePermission(activity: PermissionActivity, permission: String) {
            // When the permission is already granted there is nothing to request, so the screen
            // either closes if every condition in allRequiredGranted holds, or redraws the rows so
            // this one disappears.
            if (ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                if (activity.allRequiredGranted()) {
                    activity.finish()
                } else {
                    activity.refreshPermissionRows()
                }
                return
            }

            // A permission that was requested before and no longer gets a rationale cannot show
            // the system dialog again, so the user is sent to the app details page instead.
            if (activity.isPermanentlyDenied(permission)) {
                activity.openAppSettings()
                return
            }

            // The flag is written before the system request so that after a denial the next call
            // sees hasRequestedBefore as true. For example, on the first tap the flag is false and
            // the request is made; after a permanent denial the flag is true and the rationale is
            // false, so settings open.
            activity.getSharedPreferences(
                PermissionActivity.PREFS_NAME,
                Context.MODE_PRIVATE
            )
                .edit()
                .putBoolean("requested_" + permission, true)
                .apply()
            // The system answers through onRequestPermissionsResult with REQUEST_CODE.
            activity.requestPermissions(arrayOf(permission), PermissionActivity.REQUEST_CODE)
        }
    }

    private lateinit var permissionList: LinearLayout
    private lateinit var btnDone: Button
    /**
     * Public alias of btnDone, set in onCreate, so code outside this class can reach the same
     * button.
     */
    lateinit var doneButton: Button
    private lateinit var announcementLayout: LinearLayout
    private lateinit var announcementText: TextView

    /**
     * Candidate rows in display order; filled during onCreate and filtered on every refresh.
     */
    private val permissionItems = ArrayList<PermissionItem>()

    // PermissionItem 是 Java 类，不接受具名参数：经由这两个成员
    private fun PermissionItem(key: String, name: String, purpose: String, permission: String?, necessary: Boolean,
        checkGranted: () -> Boolean, onGrant: () -> Unit) = app.ui.PermissionItem(key, name, purpose, permission, necessary, checkGranted, onGrant)
    /**
     * Row buttons call item.onGrant(), which resolves to the item's onRequest property.
     */
    private val PermissionItem.onGrant get() = onRequest
    /**
     * Maps each item key to its inflated row, in display order; it is cleared and refilled by
     * every refreshPermissionRows call.
     */
    private val permissionViews = LinkedHashMap<String, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)

        permissionList = findViewById(R.id.permissionList)
        btnDone = findViewById(R.id.btnDone)
        doneButton = btnDone
        announcementLayout = findViewById(R.id.announcementLayout)
        announcementText = findViewById(R.id.announcementText)

        // READ_MEDIA_AUDIO exists from API 33 (TIRAMISU); older releases gate audio files behind
        // READ_EXTERNAL_STORAGE.
        val audioPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_AUDIO
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }

        // Cleared first so that a repeated onCreate does not append duplicate rows.
        permissionItems.clear()
        permissionItems.add(
            PermissionItem(
                key = "audio",
                name = "读取音频",
                purpose = "用于播放本地缓存的音乐",
                permission = audioPermission,
                necessary = true,
                checkGranted = {
                    ContextCompat.checkSelfPermission(this, audioPermission) ==
                        PackageManager.PERMISSION_GRANTED
                },
                onGrant = { handlePermission(this, audioPermission) }
            )
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier devices get no
        // notification row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionItems.add(
                PermissionItem(
                    key = "notification",
                    name = "通知",
                    purpose = "用于显示下载进度",
                    permission = Manifest.permission.POST_NOTIFICATIONS,
                    necessary = false,
                    checkGranted = {
                        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED
                    },
                    onGrant = { handlePermission(this, Manifest.permission.POST_NOTIFICATIONS) }
                )
            )
        }
        // The autostart row is added only while autostart_handled is false. Its checkGranted
        // re-reads the same flag, so the row drops out on the next refresh after either autostart
        // button writes it.
        val prefs = getSharedPreferences("app_config", MODE_PRIVATE)
        val autostartHandled = prefs.getBoolean("autostart_handled", false)
        if (!autostartHandled) {
            permissionItems.add(
                PermissionItem(
                    key = "autostart",
                    name = "自启动",
                    purpose = "用于静默更新",
                    permission = null,
                    necessary = false,
                    checkGranted = { prefs.getBoolean("autostart_handled", false) },
                    onGrant = { openAutostartSettings() }
                )
            )
        }

        // Draws the initial rows and the done-button state; it must run after permissionItems is
        // filled.
        refreshPermissionRows()

        // Click handling for the done button comes from PermissionClickListener, built with this
        // activity and index 0.
        btnDone.setOnClickListener(PermissionClickListener(this, 0))

        // Touches outside the window do not finish the activity. Together with the empty
        // onBackPressed, this means the screen closes only through finish calls.
        setFinishOnTouchOutside(false)

        // The announcement area is hidden from a coroutine on the lifecycle scope, which is tied
        // to this activity's lifecycle.
        lifecycleScope.launch {
            announcementLayout.visibility = View.GONE
        }
    }

    /**
     * Returns true only when handlePermission has set the requested_ flag and the system no longer
     * asks for a rationale; a permission that was never requested always returns false.
     */
    fun isPermanentlyDenied(permission: String): Boolean {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val hasRequestedBefore = prefs.getBoolean("requested_$permission", false)
        return hasRequestedBefore && !shouldShowRequestPermissionRationale(permission)
    }

    /**
     * Opens this app's system details page through a package: URI built from packageName.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    /**
     * Picks a vendor security app's autostart screen by a lowercase substring match on
     * Build.MANUFACTURER or Build.BRAND, checked in when-branch order. Any other device goes to
     * the app details page.
     */
    fun openAutostartSettings() {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        // If the explicit component cannot be started, startActivity throws and the catch falls
        // back to the app details page. Returning from either screen does not set
        // autostart_handled.
        try {
            when {
                manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") -> {
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"
                        )
                    )
                    startActivity(intent)
                }

                manufacturer.contains("huawei") || brand.contains("huawei") || brand.contains("honor") -> {
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity"
                        )
                    )
                    startActivity(intent)
                }

                manufacturer.contains("oppo") || brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus") -> {
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                        )
                    )
                    startActivity(intent)
                }

                manufacturer.contains("vivo") || brand.contains("vivo") || brand.contains("iqoo") -> {
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                        )
                    )
                    startActivity(intent)
                }

                else -> openAppSettings()
            }
        } catch (e: Exception) {
            openAppSettings()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is not inspected. allRequiredGranted re-queries every item's current state
        // instead, so a denial simply redraws the rows.
        if (requestCode == REQUEST_CODE) {
            if (allRequiredGranted()) {
                finish()
            } else {
                refreshPermissionRows()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posts a PermissionDoneAnimator for this activity with index 0 to the main thread 300 ms
        // after each resume, including returns from settings screens.
        Handler(Looper.getMainLooper()).postDelayed(PermissionDoneAnimator(this, 0), 300)
    }

    /**
     * Rebuilds the list from nothing each time and shows only items whose checkGranted is false,
     * so granted permissions vanish, and autostart vanishes once its flag is set.
     */
    fun refreshPermissionRows() {
        permissionList.removeAllViews()
        permissionViews.clear()

        val inflater = LayoutInflater.from(this)
        val pendingItems = permissionItems.filter { !it.checkGranted() }
        for (item in pendingItems) {
            val view = inflater.inflate(R.layout.item_permission, permissionList, false)

            view.findViewById<TextView>(R.id.tvPermName).text = item.name
            view.findViewById<TextView>(R.id.tvPermPurpose).text = item.purpose

            val btnGrant = view.findViewById<TextView>(R.id.btnGrant)
            val btnSettings = view.findViewById<TextView>(R.id.btnSettings)
            val btnSkip = view.findViewById<TextView>(R.id.btnSkip)

            // The autostart row has no permission string. Both secondary buttons write
            // autostart_handled as true, so choosing either of them satisfies allRequiredGranted.
            if (item.key == "autostart") {
                btnGrant.text = "去开启"
                btnGrant.setOnClickListener { openAutostartSettings() }
                btnSettings.text = "已开启"
                btnSettings.visibility = View.VISIBLE
                btnSettings.setOnClickListener {
                    getSharedPreferences("app_config", MODE_PRIVATE)
                        .edit()
                        .putBoolean("autostart_handled", true)
                        .apply()
                    refreshPermissionRows()
                }
                btnSkip.text = "暂不开启"
                btnSkip.visibility = View.VISIBLE
                btnSkip.setOnClickListener {
                    getSharedPreferences("app_config", MODE_PRIVATE)
                        .edit()
                        .putBoolean("autostart_handled", true)
                        .apply()
                    refreshPermissionRows()
                }
            } else {
                btnGrant.text = "开启"
                btnGrant.setOnClickListener { item.onGrant() }
                btnSettings.visibility = View.VISIBLE
                btnSettings.setOnClickListener { openAppSettings() }
                btnSkip.visibility = View.GONE

                // Every non-autostart item built in onCreate carries a permission, so the !! holds
                // for these rows. When a permission is permanently denied, the grant button is
                // relabelled but still calls onGrant, which reaches openAppSettings through
                // handlePermission.
                val permPermanentlyDenied = isPermanentlyDenied(item.permission!!)
                val tvPermanentDenied = view.findViewById<TextView>(R.id.tvPermanentDenied)
                if (permPermanentlyDenied) {
                    tvPermanentDenied.visibility = View.VISIBLE
                    btnGrant.text = "去设置"
                } else {
                    tvPermanentDenied.visibility = View.GONE
                    btnGrant.text = "开启"
                }
            }

            permissionList.addView(view)
            permissionViews[item.key] = view
        }

        // The done button is usable only when allRequiredGranted holds; while disabled it is
        // dimmed to half opacity.
        if (allRequiredGranted()) {
            btnDone.isEnabled = true
            btnDone.alpha = 1f
            btnDone.text = "完成"
        } else {
            btnDone.isEnabled = false
            btnDone.alpha = 0.5f
            btnDone.text = "请开启全部权限"
        }
    }

    /**
     * Required items are those marked necessary, which here is only audio, and the result also
     * demands autostart_handled. For example, audio granted but autostart never answered gives
     * false. An empty required list counts as granted.
     */
    fun allRequiredGranted(): Boolean {
        val requiredItems = permissionItems.filter { it.necessary }
        val requiredGranted = requiredItems.isEmpty() || requiredItems.all { it.checkGranted() }
        val autostartHandled = getSharedPreferences("app_config", MODE_PRIVATE)
            .getBoolean("autostart_handled", false)
        return requiredGranted && autostartHandled
    }

    /**
     * Back presses do nothing, so the user cannot leave this screen by back navigation.
     */
    override fun onBackPressed() {
        // no-op
    }
}
