/*
 * Shows a web page in a WebView with JavaScript enabled, loading the "url" intent extra and
 * setting the title bar from the "title" extra.
 */
package com.lantetia.temperature.v2

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lantetia.temperature.R
import com.lantetia.temperature.widget.TitleBarLayout

class SettingActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val webview = findViewById<WebView>(R.id.webview)
        val title = findViewById<TitleBarLayout>(R.id.title)
        webview.settings.javaScriptEnabled = true
        // Without a "url" extra nothing is loaded and the title is left unset.
        val url = intent.getStringExtra("url") ?: return
        webview.loadUrl(url)

        val titleName = intent.getStringExtra("title") ?: return
        title.setTitle(titleName)

    }
}
