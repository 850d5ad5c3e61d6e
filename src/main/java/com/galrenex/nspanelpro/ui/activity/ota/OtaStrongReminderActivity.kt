package com.galrenex.nspanelpro.ui.activity.ota

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.utils.generateAppPublicVersion
import com.google.gson.Gson
import com.veltaFen.R
import com.veltaFen.databinding.ActivityOtaStrongReminderBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The upgrade reminder: shows the new version, downloads it on request with its progress, then
 * installs it.
 */
class OtaStrongReminderActivity : BaseActivity() {

    /**
     * Idle → Downloading → Installing. A failed download request or install returns to Idle.
     * Closing is refused outside Idle.
     */
    enum class OtaStatus { Idle, Downloading, Installing }

    companion object {
        private const val TAG = "OtaStrongReminderActivity"
        private const val EXTRA_OTA_INFO = "ota_info"

        fun start(context: Context, otaResponse: OtaResponse) {
            val intent = Intent(context, OtaStrongReminderActivity::class.java).apply {
                // The response travels as JSON in the extra and is decoded with Gson in onCreate.
                putExtra(EXTRA_OTA_INFO, Gson().toJson(otaResponse))
                // Outside an Activity, starting an activity needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startOtaReminderActivity(context, intent)
        }
    }

    lateinit var otaInfo: OtaResponse
    private lateinit var binding: ActivityOtaStrongReminderBinding
    private var otaStatus = OtaStatus.Idle
    private var progressJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtaStrongReminderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val info = intent.getStringExtra(EXTRA_OTA_INFO)?.let { Gson().fromJson(it, OtaResponse::class.java) }
        // With no apk, rom or cube there is nothing to install, so no listeners are set. otaInfo
        // stays uninitialised on this path and must not be read.
        if (info == null || (info.apk == null && info.rom == null && info.cube == null)) {
            showCurrentLatestVersion(this)
            return
        }
        otaInfo = info

        lifecycleScope.launch {
            binding.upgradeVersion.text = generateAppPublicVersion(this@OtaStrongReminderActivity, otaInfo)
        }
        binding.closeButton.setOnClickListener { onCloseRequested() }
        binding.upgradeRightNow.setOnClickListener { onUpgradeRequested() }
        binding.upgradeInfoCMSEntrance.setOnClickListener { showReleaseNotes() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first closes the release notes, then acts like the close button.
                if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else onCloseRequested()
            }
        })

        val service = ServiceManager.otaService
        // A download already running in the service, e.g. when the screen is reopened, resumes in
        // Downloading with its progress collected again.
        handleOtaStatus(this, if (service?.isUpgrading() == true) OtaStatus.Downloading else OtaStatus.Idle)
        if (otaStatus == OtaStatus.Downloading && service != null) startProgressCollection(service)
    }

    private fun onCloseRequested() {
        when (otaStatus) {
            OtaStatus.Idle -> finish()
            OtaStatus.Downloading -> showDownloadingWarning(this)
            OtaStatus.Installing -> showDeviceUpdatingWarning(this)
        }
    }

    private fun onUpgradeRequested() {
        val service = ServiceManager.otaService ?: run {
            showNormalFailedError(this)
            return
        }
        // Any later tap only warns, so a second download is never requested.
        if (otaStatus != OtaStatus.Idle) {
            showDownloadingWarning(this)
            return
        }
        // The state changes before the request, so taps made during it are turned away.
        handleOtaStatus(this, OtaStatus.Downloading)
        lifecycleScope.launch {
            try {
                requestOtaDownload(service, this@OtaStrongReminderActivity)
                startProgressCollection(service)
            } catch (e: Exception) {
                Logger.e(TAG, "request download failed: $e")
                // Back in Idle the user can close the screen or retry.
                handleOtaStatus(this@OtaStrongReminderActivity, OtaStatus.Idle)
                showNormalFailedError(this@OtaStrongReminderActivity)
            }
        }
    }

    private fun startProgressCollection(service: IOtaService) {
        // Only one collector may update the progress at a time.
        progressJob?.cancel()
        progressJob = lifecycleScope.launch { collectDownloadProgress(service, this@OtaStrongReminderActivity) }
    }

    private fun showReleaseNotes() {
        // With no notes in its arguments the fragment fetches them itself.
        val fragment = UpgradeCMSFragment()
        binding.container.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun setupIdleViews() {
        otaStatus = OtaStatus.Idle
        binding.upgradeInfoWrapper.visibility = View.VISIBLE
        binding.upgradingWrapper.visibility = View.GONE
        binding.upgradeRightNow.isEnabled = true
        binding.closeButton.visibility = View.VISIBLE
    }

    fun setupDownloadingViews() {
        otaStatus = OtaStatus.Downloading
        binding.upgradeInfoWrapper.visibility = View.GONE
        binding.upgradingWrapper.visibility = View.VISIBLE
        binding.upgradingTitle.setText(R.string.DOWNLOADING_FIRMWARE)
        binding.upgradeRightNow.isEnabled = false
    }

    fun setupInstallingViews() {
        otaStatus = OtaStatus.Installing
        binding.upgradeInfoWrapper.visibility = View.GONE
        binding.upgradingWrapper.visibility = View.VISIBLE
        binding.upgradingTitle.setText(R.string.ROM_DOWNLOAD_DIALOG_UPDATING)
        // Closing is hidden only while installing; setupIdleViews shows it again.
        binding.closeButton.visibility = View.GONE
    }

    fun updateProgressUI(progress: Int) {
        // May be called off the main thread; the views are touched only on it.
        runOnUiThread {
            binding.upgradingProgress.progress = progress
            binding.upgradingProgressText.text = "$progress%"
        }
    }

    /** All packages are downloaded: install them and report the result. */
    suspend fun handleInstall() {
        // Progress stops before installing, so late progress cannot overwrite the installing
        // screen.
        progressJob?.cancel()
        // Without the service an error shows and the state is left unchanged.
        val service = ServiceManager.otaService ?: return showNormalFailedError(this)
        handleOtaStatus(this, OtaStatus.Installing)
        val result = service.installLatestOta()
        // A failed Result and a false value both count as a failed install.
        if (result.getOrDefault(false)) {
            onFirmwareUpdated(this)
        } else {
            Logger.e(TAG, "install failed: ${result.exceptionOrNull()}")
            handleOtaStatus(this, OtaStatus.Idle)
            showNormalFailedError(this)
        }
    }
}
