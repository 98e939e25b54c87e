/*
 * Hosts a Weex page in a container view, showing a progress bar and tip text until rendering
 * succeeds (both hidden) or fails (tip replaced by an error message). The scan menu item requests
 * the camera permission, then starts ScanActivity for a result. onActivityResult passes any
 * returned result string to handleDecodeInternally. That method reads the string as a URI and, by
 * its query parameters, switches WXEnvironment into dynamic or remote-debug mode, closes the
 * screen, or opens the URI in WXPageActivity.
 */
package com.drarezo.weex.demo

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.branoro.utils.AppUtil
import com.drarezo.weex.WXPageActivity
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yonghui.zsyh.R

class WeexDemoActivity : AbsWeexActivity() {
    private val TAG = "IndexActivity"
    private val DEFAULT_IP = "your_current_IP"
    private val sCurrentIp: String = DEFAULT_IP

    private lateinit var mProgressBar: ProgressBar
    private lateinit var mTipView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weex_demo)

        setContainer(findViewById(R.id.index_container))
        mProgressBar = findViewById(R.id.index_progressBar)
        mTipView = findViewById(R.id.index_tip)
        // Both views stay visible until onRenderSuccess or onException changes them.
        mProgressBar.visibility = View.VISIBLE
        mTipView.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.p_dev_weex_index, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun preRenderPage() {
        mProgressBar.visibility = View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_scan) {
            RxPermissions(this).request(Manifest.permission.CAMERA)
                    .doOnTerminate {
                        if (!AppUtil.hasCameraPermission(this)) {
                            Toast.makeText(applicationContext, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show()
                        } else {
                            val intent = Intent()
                            intent.setClass(this, ScanActivity::class.java)
                            startActivityForResult(intent, 100)
                        }
                    }.subscribe({
                        if (!it) {
                            Toast.makeText(applicationContext, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRenderSuccess(instance: WXSDKInstance, width: Int, height: Int) {
        mProgressBar.visibility = View.GONE
        mTipView.visibility = View.GONE
    }

    override fun onException(instance: WXSDKInstance, errCode: String, msg: String) {
        mProgressBar.visibility = View.GONE
        mTipView.visibility = View.VISIBLE
        if (TextUtils.equals(errCode, "wx_network_error")) {
            val ttt = "Network Error!\n1.Make sure you use the command \"npm run serve\" launched local service\n2.Make sure you modify \"your_current_ip\" to your local IP in \"WXMainActivity\" "
            mTipView.text = ttt
        } else {
            mTipView.text = "render error:$msg"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = data?.getStringExtra("result")
        // If data or its result extra is null, the event goes to the superclass; a non-null result
        // is decoded here instead, whatever the request or result code, and the superclass is not
        // called.
        result?.let { handleDecodeInternally(it) } ?: super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Process decoding results
     *
     * @param code Encoding information
     */
    private fun handleDecodeInternally(code: String) {
        // An empty string does nothing. The checks below run in order and the first match wins: a
        // bundle parameter, then a _wx_devtool parameter, then _wx_debug anywhere in the text,
        // else the text is opened as a page.
        if (!TextUtils.isEmpty(code)) {
            val uri = Uri.parse(code)
            if (uri.queryParameterNames.contains("bundle")) {
                WXEnvironment.sDynamicMode = uri.getBooleanQueryParameter("debug", false)
                WXEnvironment.sDynamicUrl = uri.getQueryParameter("bundle")
                Toast.makeText(this, if (WXEnvironment.sDynamicMode) "Has switched to Dynamic Mode" else "Has switched to Normal Mode", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            if (uri.queryParameterNames.contains("_wx_devtool")) {
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool")
                WXEnvironment.sDebugServerConnectable = true
                // The proxy URL and connectable flag are set before the engine reload; unlike the
                // bundle case, the activity stays open.
                WXSDKEngine.reload()
                Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show()
                return
            }
            // A substring test on the whole text, so _wx_debug matches in a path or value as well
            // as in a parameter name; the activity then finishes.
            if (code.contains("_wx_debug")) {
                val uri1 = Uri.parse(code)
                uri1.getQueryParameter("_wx_debug")
                finish()
            } else {
                Toast.makeText(this, code, Toast.LENGTH_SHORT).show()
                val intent = Intent(this, WXPageActivity::class.java)
                intent.data = Uri.parse(code)
                startActivity(intent)
            }
        }
    }
}
