package com.lantetia.temperature

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantetia.temperature.ui.activity.MainActivity
import com.tencent.mmkv.MMKV
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric's main looper is paused; posted work runs only when idled.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, for answers that come from a background thread. */
fun idleUntil(done: () -> Boolean) {
    // Gives up after 100 rounds of about 50 ms (about 5 s) without failing, so the caller must
    // still assert.
    repeat(100) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get().also { idle() }

/** Starts the activity that [from] asked for, as Android would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> follow(from: Activity): T {
    // Takes, and clears, the last intent started from [from]; this fails if nothing was started.
    val intent = shadowOf(from).nextStartedActivity
    return launch(Class.forName(intent.component!!.className) as Class<T>, intent)
}

/**
 * Null when no toast has been shown.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Types into the input popup on screen and confirms it. */
fun confirmInput(text: String) {
    val dialog = alert()
    // Fills the first EditText found in the dialog.
    dialog.window!!.decorView.all<EditText>().first().setText(text)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

fun View.views(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

inline fun <reified T : View> View.all(): List<T> = views().filterIsInstance<T>()

/**
 * isShown also requires every ancestor to be visible and the view attached to a window.
 */
fun View.texts(): List<String> = all<TextView>().filter { it.isShown }.map { it.text.toString() }

fun RecyclerView.texts(): List<String> {
    // Without a size the list binds no rows; 1080 wide and at most 10000 tall binds every row that
    // fits.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return (this as View).texts()
}

inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().first()

/** The main screen of a user who entered 70 kg as the current weight and 60 kg as the target. */
fun openMain(): MainActivity {
    // SettingsMembersTest uses these stored values: 70 - 55.5 = 14.5 and the target of 60 kg.
    MMKV.defaultMMKV().encode("initialWeight", 70f)
    MMKV.defaultMMKV().encode("targetWeight", 60f)
    return launch(MainActivity::class.java)
}

/** Selects a tab of the bottom bar and returns its fragment. */
inline fun <reified T : Fragment> MainActivity.tab(item: Int): T {
    // Selecting the item swaps the fragment by a transaction, which commits only after the looper
    // idles.
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
    idle()
    return fragment()
}
