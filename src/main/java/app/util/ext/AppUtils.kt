/*
 * Top-level Android helpers for gating actions behind permissions or login, caching an account
 * value, and formatting phone numbers and decimals. checkPermission shows a
 * PermissionRationaleDialog first. On confirm, it either opens the all-files-access settings
 * screen (request code 2 on Android 11+) or requests runtime permissions through
 * PermissionRequester. hasPermissions and hasPermission check grants against the application
 * context. requireLogin reads the is_login flag via isLoggedIn and falls back to jumpToLogin.
 * loadAccount reads a cached account from PetAdapter and asks KeyInfro only when that cache is
 * empty, storing the answer for later calls.
 */
package app.util.ext

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.common.util.PetAdapter
import app.permission.request.PermissionRequester
import app.ui.dialog.PermissionRationaleDialog
import app.ui.dialog.PermissionTipDialog
import com.core.base.App
import com.calrolix.ulpkdb.login.LoginActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import java.util.Random
import java.util.regex.Pattern
import org.jetbrains.anko.internals.AnkoInternals

val locationPermissions = arrayOf("android.permission.ACCESS_FINE_LOCATION")

/**
 * Request code passed to startActivityForResult when checkPermission opens the all-files-access
 * settings screen, so a result handler can tell that return apart by this value.
 */
val MANAGE_STORAGE_REQUEST_CODE = 1111

private val handler1: Handler = Handler(Looper.getMainLooper())
private val handler2: Handler = Handler(Looper.getMainLooper())
private val handler3: Handler = Handler(Looper.getMainLooper())

fun Activity.prepareGroup(viewGroup: ViewGroup, index: Int = 0) {

}

fun Activity.performCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.performAction(callback: (() -> Unit)?) {
    callback?.invoke()
}

/**
 * A non-empty cached value reaches the callback at once. Otherwise the callback fires only if
 * KeyInfro returns a non-empty account, so a null or empty answer never invokes it.
 */
fun <T : Any> T.loadAccount(callback: ((String) -> Unit)?) {
    val account = PetAdapter.getString("jisu_ak")
    if (account.isNullOrEmpty()) {
        KeyInfro.getAcccount("stdwf", false, "ntmhjs", object : AccountCallBack {
            override fun jishuInfro(account: String?) {
                if (!account.isNullOrEmpty()) {
                    // Storing before invoking means the next call is answered from the cache
                    // without another KeyInfro lookup.
                    PetAdapter.put("jisu_ak", account)
                    callback?.invoke(account)
                }
            }
        })
    }else{
        callback?.invoke(account)
    }
}

/**
 * 扩展方法：为View设置简短、类型安全的点击监听器。
 * @param T 视图的具体类型 (如 TextView, Button)
 * @param block 点击时执行的Lambda表达式
 */
fun <T : View> T.click(block: (T) -> Unit) {
    this.setOnClickListener {
        // The listener is set on this view, so the clicked view passed in is the receiver and the
        // unchecked cast to T holds.
        block(it as T)
    }
}
/**
 * 扩展方法：在FragmentActivity中执行带权限检查和引导的操作。
 *
 * @param requestCode 请求码
 * @param permissions 需要申请的权限数组
 * @param onGranted 权限已授予时执行的操作
 */
fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    requestCode: Int,
    onGranted: (() -> Unit)?
) {
    // 请求码 2 表示文件访问权限
    if (2 == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // On this path the permissions array is ignored and onGranted is not invoked after the
        // settings screen. The outcome comes back only as an activity result under
        // MANAGE_STORAGE_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val dialog = PermissionRationaleDialog(this, requestCode)
            dialog.setOnConfirmListener(object : PermissionRationaleDialog.OnConfirmListener {
                override fun onConfirm() {
                    val intent: Intent =
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, MANAGE_STORAGE_REQUEST_CODE)
                }
            })
            dialog.show()
        } else {
            onGranted?.invoke()
        }
    } else {
        // 1. 检查权限是否都已授予
        if (hasPermissions(*permissions)) {
            // 2. 已授予, 直接执行操作
            onGranted?.invoke()
        } else {
            // 3. 未授予, 显示说明弹窗
            val rationaleDialog = PermissionRationaleDialog(this, requestCode)
            rationaleDialog.setOnConfirmListener(object : PermissionRationaleDialog.OnConfirmListener {
                override fun onConfirm() {
                    // 用户确认后, 发起权限请求
                    val permissionRequester = PermissionRequester(this@checkPermission)
                    // Each emitted result is handled on its own. A granted one runs onGranted and
                    // a denied one shows PermissionTipDialog, so several emissions can run
                    // onGranted more than once or mix both outcomes.
                    permissionRequester.requestEach(*permissions).subscribe { permission ->
                        if (permission.granted) {
                            // 授予成功, 执行操作
                            onGranted?.invoke()
                        } else {
                            val tipDialog = PermissionTipDialog(this@checkPermission, requestCode)
                            tipDialog.show()
                        }
                    }
                }
            })
            rationaleDialog.show()
        }
    }
}

/**
 * 检查是否有某个指定的权限
 *
 * @param permission 权限名,可参考[Manifest.permission]
 * @return `true`: 已授权<br></br>`false`: 未授权
 */
fun hasPermission(permission: String): Boolean {
    // Below API 23, permissions are granted at install time, so this returns true without a check.
    // The application context is used, so no activity is needed.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
        App.getContext(), permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * 检查是否有某些指定的权限
 *
 * @param permissions 权限组,可参考[Manifest.permission]
 * @return `true`: 已授权<br></br>`false`: 未授权
 */
fun hasPermissions(vararg permissions: String?): Boolean {
    // An empty argument list returns true. A null element throws NullPointerException at the
    // non-null assertion.
    for (per in permissions) {
        if (!hasPermission(per!!)) {
            return false
        }
    }
    return true
}

/**
 * 验证手机号码格式
 */
fun isMobileNumber(mobile: String?): Boolean {
    var isExist = false
    try {
        // Matches 11 digits whose first is 1 and second is 3 to 9, e.g. "13812345678" matches and
        // "12812345678" does not.
        val regex = "^1[3-9]\\d{9}$"
        val p: Pattern = Pattern.compile(regex)
        // A null mobile makes matcher throw NullPointerException, which is caught, leaving the
        // result false.
        val m: java.util.regex.Matcher = p.matcher(mobile)
        isExist = m.matches()
    } catch (e: java.lang.Exception) {

    }
    return isExist
}

/**
 * 检查是否需要登录（根据code、msg）
 */
fun isNeedLogin(code: Int, msg: String): Boolean {
    return when {
        // True only for code 501 with exactly that message. Any other code or text gives false.
        501 == code && !msg.isEmpty() && "请先登录" == msg -> true
        else -> false
    }
}

fun maskPhoneNumber(phoneNumber: String): String {
    return try {
        // 使用substring()函数和replace()函数替换中间四位
        val middlePart = phoneNumber.substring(3, 7)
        val replacePart = middlePart.replace(middlePart, "****")
        val originalPart = phoneNumber.substring(0, 3) + replacePart + phoneNumber.substring(7)
        originalPart
    } catch (e: Exception) {
        ""
    }
}

/**
 * 跳转登录页
 */
fun jumpToLogin(context: FragmentActivity) {
    AnkoInternals.internalStartActivity(context, LoginActivity::class.java, emptyArray())
}

/**
 * 获取是否已登录
 */
fun isLoggedIn(): Boolean {
    return PetAdapter.getBoolean("is_login")
}

/**
 * 扩展方法：在FragmentActivity中执行一个必须在登录状态下才能进行的操作。
 *
 * @param callback 如果已登录，则执行此回调
 * @return `true` 表示操作已执行 (已登录), `false` 表示操作未执行 (未登录)
 */
fun FragmentActivity.requireLogin(callback: (() -> Unit)?): Boolean {
    return if (isLoggedIn()) {
        // 已登录，执行回调
        callback?.invoke()
        true
    } else {
        // 未登录，跳转到登录页
        jumpToLogin(this)
        false
    }
}

/**
 * 生成一个区间内的随机数
 */
fun randomInt(min: Int, max: Int): Int {
    // Both ends are inclusive: min 1, max 6 gives nextInt(6) in 0..5, shifted to 1..6. max must be
    // at least min, otherwise the bound is zero or negative and nextInt throws
    // IllegalArgumentException.
    return Random().nextInt((max - min) + 1) + min
}

fun formatDecimal(num: Double): String {
    // The magnitude picks the branch, so -5.0 gives "-5.00". Examples: 0.0005 gives
    // "0.0005", 0.005 gives "0.005", 1.234 gives "1.23". Formatting uses the default locale's
    // decimal separator.
    return if (Math.abs(num) < 0.001) {
        String.format("%.4f", num)  // 小于 0.001，保留小数点后4位
    } else if (Math.abs(num) < 0.01) {
        String.format("%.3f", num)  // 小于 0.01 且 大于 0.001，保留小数点后3位
    } else {
        String.format("%.2f", num)  // 大于或等于 0.01，保留小数点后2位
    }
}
