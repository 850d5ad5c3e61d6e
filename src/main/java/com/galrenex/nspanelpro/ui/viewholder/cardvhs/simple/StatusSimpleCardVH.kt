/*
 * Renders a compact device status card whose layout and text depend on a StatusCardType fixed at
 * construction. bindOthers shows or hides the top and bottom value rows, the inline status row and
 * the content line for that type, and applies size styles picked by VersionUtils.inchHandler.
 * updateOnlineUI is the entry point for live data: it cancels earlier loads, bumps bindGeneration,
 * reads the device or group status map from DeviceRepository on the IO dispatcher, then hands it
 * to updateStatus on the main dispatcher. updateStatus branches on the map's "type" value to fill
 * texts, colors and icons. Results carrying an older generation are dropped, and clear stops the
 * blink animation and pending jobs.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.TRVWorkState
import com.galrenex.common.protocol.functions.ComfortColorFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig.StatusCardType
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Open so subclasses can override updateStatus; delegate and statusType are kept as mDelegate and
 * mStatusType, which drive the comfort color lookup and the layout branch chosen in bindOthers and
 * resetCardToOffline.
 */
open class StatusSimpleCardVH(
    itemView: View, context: Context,
    delegate: InfoShowCardFunction,
    statusType: StatusCardType
) : BaseSimpleCardVH(itemView, context) {

    /**
     * Single-line content text for status types that show a message, such as the thermostat work
     * state or the time-stamped event text of door, siren, occupancy and switch devices.
     */
    internal val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

    /**
     * Container of the two value rows; bindOthers makes it visible for every type except UNKNOWN
     * and BOTTOM_LINE_DESC, and for weather and air-quality cards re-anchors it below
     * deviceLayout.
     */
    private val temperatureAndHumidityWrapper = itemView.findViewById<LinearLayout>(
        R.id.temperatureAndHumidityWrapper
    )
    /**
     * Upper value row: humidity for temperature-humidity cards, PM10 or CO2 for environmental
     * cards; updateStatus hides it again for a plain Temperature status.
     */
    private val topTextWrapper = itemView.findViewById<LinearLayout>(
        R.id.topTextWrapper
    )
    internal val topIcon = topTextWrapper.findViewById<ImageView>(R.id.topIcon)
    internal val topText = itemView.findViewById<TextView>(
        R.id.topText
    )
    internal val topTextTopDesc = itemView.findViewById<TextView>(
        R.id.topTextTopDesc
    )
    internal val topTextBottomDesc = itemView.findViewById<TextView>(
        R.id.topTextBottomDesc
    )
    /**
     * Lower value row, normally the temperature or illumination reading with its unit in
     * bottomTextTopDesc.
     */
    private val bottomTextWrapper = itemView.findViewById<LinearLayout>(
        R.id.bottomTextWrapper
    )
    internal val bottomIcon = bottomTextWrapper.findViewById<ImageView>(R.id.bottomIcon)
    internal val bottomText = itemView.findViewById<TextView>(
        R.id.bottomText
    )
    internal val bottomTextTopDesc = itemView.findViewById<TextView>(
        R.id.bottomTextTopDesc
    )
    private val bottomTextBottomDesc = itemView.findViewById<TextView>(
        R.id.bottomTextBottomDesc
    )

    /**
     * Used by the EnvironmentalHumiture branch only through a ComfortColorFunction cast; a
     * delegate that does not implement it yields a null color map.
     */
    internal val mDelegate = delegate
    internal val mStatusType = statusType

    /**
     * Fallback color handed to the DeviceCardUIDisplayUtil color helpers and used for readings
     * hidden while offline.
     */
    internal var defaultTextColor = mContext.getColor(R.color.offLineText)

    /**
     * Blink animation on ivType started by setExceptionStatus; kept so a later stop call can end
     * it, and set to null once stopped.
     */
    private var animator: ObjectAnimator? = null
    private var onlineStatus = DeviceStatusManager.OnlineStatus.Offline
    /**
     * Icon override published through iconOverrideFlow. It is set to null on offline reset and
     * when an exception clears, to the exception icon during an exception, and to a group icon for
     * group thermostats.
     */
    private val _iconOverrideFlow = MutableStateFlow<Int?>(null)
    override val iconOverrideFlow: StateFlow<Int?>
        get() = _iconOverrideFlow

    /**
     * Coroutines launched here run on the main dispatcher; the SupervisorJob keeps one failing
     * load from cancelling the others in the scope.
     */
    private val viewScope = MainScope() + SupervisorJob()
    /**
     * Jobs started through launchInViewScope, kept so cancelAllJobs can stop them before a new
     * load or on clear.
     */
    private val jobs = mutableListOf<Job>()

    /**
     * Inline row with two extra readings, made visible only for WEATHER_STATION and AIR_QUALITY
     * cards.
     */
    private val insertStatus = itemView.findViewById<LinearLayout>(R.id.insertStatus)
    internal val insertStatusStartText =
        itemView.findViewById<TextView>(R.id.insertStatusStartText)
    internal val insertStatusEndText = itemView.findViewById<TextView>(R.id.insertStatusEndText)
    internal val insertStatusStartImage =
        itemView.findViewById<ImageView>(R.id.insertStatusStartImage)
    internal val insertStatusEndImage = itemView.findViewById<ImageView>(R.id.insertStatusEndImage)


    /**
     * Counter bumped on each updateOnlineUI call. A load carries the value it started with, and
     * updateStatus and setExceptionStatus ignore that load once the counter has moved on.
     */
    private var bindGeneration = 0L

    /**
     * Only sets visibility, constraints and text styles; the values come later from updateStatus.
     * A style is applied only when its key exists in the selected map, so an empty map, as when
     * inchHandler returns null, leaves the layout defaults.
     */
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        when (mStatusType) {
            // Nothing is changed for an unknown type, so whatever the layout declares stays.
            StatusCardType.UNKNOWN -> {
            }
            StatusCardType.ENVIRONMENTAL -> {
                temperatureAndHumidityWrapper.visibility = View.VISIBLE

                // Both rows start hidden; the EnvironmentalHumiture branch of updateStatus reveals
                // them depending on which PM and CO2 sensors the status reports.
                topTextWrapper.visibility = View.GONE
                topIcon.visibility = View.VISIBLE
                topTextTopDesc.visibility = View.VISIBLE
                topTextBottomDesc.visibility = View.GONE

                bottomTextWrapper.visibility = View.GONE
                bottomIcon.visibility = View.VISIBLE
                bottomTextTopDesc.visibility = View.VISIBLE
                bottomTextBottomDesc.visibility = View.GONE

                versionStyles["topText"]?.let { ViewStyleApplier.applyStyles(topText, it) }
                versionStyles["bottomText"]?.let { ViewStyleApplier.applyStyles(bottomText, it) }
                versionStyles["topIcon"]?.let { ViewStyleApplier.applyStyles(topIcon, it) }
                versionStyles["bottomIcon"]?.let { ViewStyleApplier.applyStyles(bottomIcon, it) }
            }
            StatusCardType.TEMPERATURE_AND_HUMIDITY -> {
                temperatureAndHumidityWrapper.visibility = View.VISIBLE

                topTextWrapper.visibility = View.VISIBLE
                bottomTextWrapper.visibility = View.VISIBLE

                versionStyles["topText"]?.let { ViewStyleApplier.applyStyles(topText, it) }
                versionStyles["bottomText"]?.let { ViewStyleApplier.applyStyles(bottomText, it) }
            }

            // Weather station and air quality share one layout: both value rows plus the inline
            // status row.
            StatusCardType.WEATHER_STATION, StatusCardType.AIR_QUALITY -> {
                temperatureAndHumidityWrapper.visibility = View.VISIBLE

                topTextWrapper.visibility = View.VISIBLE
                bottomTextWrapper.visibility = View.VISIBLE
                insertStatus.visibility = View.VISIBLE
                (temperatureAndHumidityWrapper.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    it.topToBottom = R.id.deviceLayout
                    temperatureAndHumidityWrapper.layoutParams = it
                }
                // Uses customVersionStyles, whose sizes are 32sp in both variants, instead of
                // versionStyles, whose second variant is larger.
                customVersionStyles["topText"]?.let { ViewStyleApplier.applyStyles(topText, it) }
                customVersionStyles["bottomText"]?.let {
                    ViewStyleApplier.applyStyles(
                        bottomText,
                        it
                    )
                }
            }
            // Shows only the type icon and the content line, styled with the "content" entry.
            StatusCardType.BOTTOM_LINE_DESC -> {
                tvContent.visibility = View.VISIBLE
                ivType.visibility = View.VISIBLE
                versionStyles["content"]?.let {
                    ViewStyleApplier.applyStyles(tvContent, it)
                }
            }
            // The lower row and the content line are shown: temperature below, work state in
            // tvContent. Both the "content" and "bottomText" styles go to bottomText, the latter
            // last, so its size is the one that remains.
            StatusCardType.THERMOSTAT -> {
                temperatureAndHumidityWrapper.visibility = View.VISIBLE

                topTextWrapper.visibility = View.GONE
                bottomTextWrapper.visibility = View.VISIBLE
                tvContent.visibility = View.VISIBLE

                versionStyles["content"]?.let {
                    ViewStyleApplier.applyStyles(bottomText, it)
                }
                versionStyles["bottomText"]?.let {
                    ViewStyleApplier.applyStyles(bottomText, it)
                }
            }
            // Illumination uses the lower row alone for the reading and its unit.
            StatusCardType.ILLUMINATION -> {
                temperatureAndHumidityWrapper.visibility = View.VISIBLE

                topTextWrapper.visibility = View.GONE
                bottomTextWrapper.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any exception from opening the detail screen is logged at debug level and swallowed, so a
     * failed click leaves the card unchanged.
     */
    override suspend fun onClickItem(card: CardItem) {
        try {
            DeviceCardUtils.lunchDetailActivity(mContext, card)
        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    /**
     * Each call supersedes the previous one: running loads are cancelled and a new generation
     * number is taken before the new coroutine starts. Example: calls A then B get generations 1
     * and 2; if A's result reaches updateStatus, it sees 1 != 2 and returns, so only B's data is
     * drawn.
     */
    override fun updateOnlineUI(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        card: CardItem
    ) {
        this.onlineStatus = onlineStatus
        cancelAllJobs()
        val generation = ++bindGeneration
        launchInViewScope {
            if (onlineStatus == DeviceStatusManager.OnlineStatus.Online) {
                val onlineColor = ContextCompat.getColor(mContext, R.color.offLineText)
                tvContent.setTextColor(onlineColor)
                tvName.setTextColor(onlineColor)

                // Going online ends any exception blink left from before; setExceptionStatus may
                // restart it once the status arrives.
                DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
                val deviceId = card.id
                // Repository reads run on the IO dispatcher; the result comes back to the main
                // dispatcher before any view is touched.
                val status = withContext(Dispatchers.IO) {
                    val map: Map<*, *>
                    // Groups and single devices have separate status queries. A device record
                    // whose type is "group" selects the group query, and a missing record falls
                    // through to the device query.
                    if (DeviceRepository.getInstance(mContext).getDeviceById(
                            deviceId
                        )?.type == "group"
                    ) {
                        map = DeviceRepository.getInstance(mContext)
                            .getGroupDetailStatus(deviceId)
                    } else {
                        map = DeviceRepository.getInstance(mContext).getDeviceDetailStatus(deviceId)
                    }
                    map
                }
                // The generation captured before the IO work is passed along so updateStatus can
                // drop the result if another updateOnlineUI call happened meanwhile.
                updateStatus(status, card, onlineStatus, generation)
            } else {
                // Cards that are not Online skip the repository read and only reset colors, the
                // icon override and the content text.
                resetCardToOffline(card, mStatusType)
            }
        }
    }

    /**
     * Leaves the value rows as they are; only the content line, the name color and the icon state
     * change.
     */
    internal fun resetCardToOffline(card: CardItem, statusType: StatusCardType) {
        // Reset dynamic states so UI reflects "offline".
        _iconOverrideFlow.value = null
        val offlineColor = ContextCompat.getColor(mContext, R.color.offLineText)
        tvContent?.setTextColor(offlineColor)
        tvName.setTextColor(offlineColor)
        // The animator is stopped and then forgotten, so a later stop call has nothing left over
        // to act on.
        DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
        animator = null
        // Thermostat cards show DEVICE_OFFLINE in the content line; every other type blanks it.
        when (statusType) {
            StatusCardType.THERMOSTAT -> {
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
            }
            else -> {
                tvContent.text = ""
            }
        }
    }

    /**
     * Shared by the door, siren, occupancy and message statuses. Sets the content color, swaps in
     * the uiId's exception icon, and blinks ivType only when isException is true and UIIDConfig
     * marks the uiId as blinking. Otherwise blinking stops and, without an exception, the override
     * becomes null.
     */
    private fun setExceptionStatus(card: CardItem, isException: Boolean, generation: Long) {
        // A stale generation leaves the card untouched.
        if (generation != bindGeneration) return
        val exceptionTextColor = DeviceCardUIDisplayUtil.getExceptionTextColorInt(
            card.uiId,
            isException,
            defaultTextColor
        )
        tvContent.setTextColor(exceptionTextColor)
        val exceptionIcon = if (isException) ImageResProvider.getExceptionIcon(
            card.uiId
        ) else null
        _iconOverrideFlow.value = exceptionIcon
        val isExceptionBlink = UIIDConfig.getExceptionBlinkIcon(card.uiId)
        // Stopping first keeps at most one animator per card when an exception is reported again.
        if (isException && isExceptionBlink) {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
            animator = DeviceCardUIDisplayUtil.startBlinkAnimation(ivType)
        } else {
            DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
            animator = null
        }
    }

    /**
     * Launches in viewScope and records the job for later cancellation; the returned Job is the
     * same one stored in jobs.
     */
    private fun launchInViewScope(block: suspend CoroutineScope.() -> Unit): Job {
        val job = viewScope.launch(block = block)
        jobs.add(job)
        return job
    }

    /**
     * Cancellation takes effect at each job's next suspension point; clearing the list afterwards
     * keeps it from growing across rebinds.
     */
    private fun cancelAllJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    /**
     * Branches on status["type"]; a map without a "type" key, or with an unlisted value, changes
     * nothing. Several branches use unchecked as-casts, so those keys must be present with the
     * stated types, or the coroutine ends with a ClassCastException. updateOnlineUI calls this
     * with Online; the Offline checks inside only take effect for callers that pass another
     * status.
     */
    internal open suspend fun updateStatus(
        status: Map<*, *>, card: CardItem,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        generation: Long
    ) {
        if (generation != bindGeneration) return

        val uiId = card.uiId
        val deviceId = card.id
        Logger.d(
            "StatusSimpleCardVH",
            "updateStatus status:$status , onlineStatus:$onlineStatus,  uiid:$uiId - deviceID: $deviceId"
        )
        // Thermostat: a group shows only its icon, via the override flow, with the lower row
        // hidden; a single device shows temperature with its unit and a work-state line.
        if (status.containsKey("type") && status["type"] == "Thermostat") {
            val group = DeviceRepository.getInstance(mContext).getDeviceById(deviceId)
            if (group?.type == "group") {
                bottomText.visibility = View.GONE
                bottomTextTopDesc.visibility = View.GONE
                ivType.visibility = View.VISIBLE
                _iconOverrideFlow.value =
                    ImageResProvider.getSimpleDeviceIconResId(card.uiId, card.id, true)
            } else {
                // Unchecked casts: the temperature and its unit must both be strings.
                val temperatureUnit = status["temperatureUnit"] as String
                val temperature = status["temperature"] as String
                val workState = status["workState"] as? TRVWorkState

                bottomText.text = temperature
                bottomTextTopDesc.text = temperatureUnit

                // One temperature color from the helper, with defaultTextColor as fallback, is
                // shared by the number and its unit.
                val tempColor = DeviceCardUIDisplayUtil.getTempStateColorInt(
                    temperature,
                    defaultTextColor
                )
                bottomText.setTextColor(tempColor)
                bottomTextTopDesc.setTextColor(tempColor)

                // Heating, cooling and fan-only use the yellowStatus color; inactive and any other
                // or missing state show INSULATION in greenStatus.
                val (workStateText, colorRes) = when (workState) {
                    TRVWorkState.HEATING -> Pair(R.string.HEATING, R.color.yellowStatus)
                    TRVWorkState.COOLING -> Pair(R.string.COOLING, R.color.yellowStatus)
                    TRVWorkState.FAN_ONLY -> Pair(R.string.THERMOSTAT_FAN, R.color.yellowStatus)
                    TRVWorkState.INACTIVE -> Pair(R.string.INSULATION, R.color.greenStatus)
                    else -> Pair(R.string.INSULATION, R.color.greenStatus)
                }
                tvContent.text = mContext.getString(workStateText)
                tvContent.setTextColor(mContext.getColor(colorRes))
            }
        } else if (status.containsKey("type") && (status["type"] == "TemperatureHumidity" || status["type"] == "BarometricPressureHumiture")) {
            // Temperature-humidity and barometric variants share one layout: humidity on top,
            // temperature below. Readings become "--" and colors fall back to defaultTextColor
            // only when the device is offline and UIIDConfig.hideOfflineStatusUiIds accepts the
            // uiId.
            val temperatureUnit = status["temperatureUnit"] as String
            val humidityUnit = status["humidityUnit"] as String
            val temperature = status["temperature"] as String
            val humidity = status["humidity"] as String
            val humiComfort = status["humiComfort"] as? String
            val tempComfort = status["tempComfort"] as? String

            topText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline &&
                    UIIDConfig.hideOfflineStatusUiIds(card.uiId)
                )
                    "--"
                else
                    humidity

            // Splits the unit at its leading percent signs: "%RH" gives "%" above and "RH" below;
            // "%" gives "%" and an empty lower text.
            topTextTopDesc.text = humidityUnit.takeWhile { it == '%' }
            topTextBottomDesc.text = humidityUnit.dropWhile { it == '%' }

            bottomText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(card.uiId))
                    "--"
                else
                    temperature
            bottomTextTopDesc.text = temperatureUnit

            // Comfort strings may be null; the helpers receive them as they are, along with the
            // raw reading.
            val humiColor = DeviceCardUIDisplayUtil.getHumiStateColorInt(
                humidity,
                defaultTextColor,
                humiComfort
            )
            val tempColor = DeviceCardUIDisplayUtil.getTempStateColorInt(
                temperature,
                defaultTextColor,
                tempComfort
            )
            topText.setTextColor(
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(
                        card.uiId
                    )
                ) defaultTextColor else humiColor
            )
            topTextTopDesc.setTextColor(
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(
                        card.uiId
                    )
                ) defaultTextColor else humiColor
            )
            topTextBottomDesc.setTextColor(
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(
                        card.uiId
                    )
                ) defaultTextColor else humiColor
            )
            bottomText.setTextColor(
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(
                        card.uiId
                    )
                ) defaultTextColor else tempColor
            )
            bottomTextTopDesc.setTextColor(
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline && UIIDConfig.hideOfflineStatusUiIds(
                        card.uiId
                    )
                ) defaultTextColor else tempColor
            )
        } else if (status.containsKey("type") && status["type"] == "EnvironmentalHumiture") {
            // Support flags count only when they are the Boolean true. Missing readings show "--",
            // units default to µg/m³ and ppm, and comfort levels default to "unknown".
            val isSupportCO2 = status["isSupportCO2"] == true
            val isSupportPM25 = status["isSupportPM25"] == true
            val isSupportPM10 = status["isSupportPM10"] == true
            val pm25 = status["pm2_5"] as? String ?: "--"
            val pm10 = status["pm10"] as? String ?: "--"
            val pmUnit = status["pmUnit"] as? String ?: "µg/m³"
            val co2 = status["co2"] as? String ?: "--"
            val co2Unit = status["co2Unit"] as? String ?: "ppm"
            val pm25Comfort = status["pm25Comfort"] as? String ?: "unknown"
            val pm10Comfort = status["pm10Comfort"] as? String ?: "unknown"
            val co2Comfort = status["co2Comfort"] as? String ?: "unknown"

            // Comfort level colors come from the delegate only if it implements
            // ComfortColorFunction; otherwise null is passed to the color helpers.
            val levelColorMap = (mDelegate as? ComfortColorFunction)?.getComfortLevelColor()
            // Having both PM10 and PM2.5 takes precedence: PM10 goes on top, PM2.5 below. With
            // only CO2 support, CO2 goes on top and the lower row is hidden. If neither case
            // holds, the rows keep what bindOthers or an earlier update left.
            if (isSupportPM25 && isSupportPM10) {
                topTextWrapper.visibility = View.VISIBLE
                bottomTextWrapper.visibility = View.VISIBLE

                topIcon.visibility = View.VISIBLE
                topIcon.setImageResource(R.drawable.ic_pm_10)
                topText.text = pm10
                topTextTopDesc.text = pmUnit
                bottomIcon.visibility = View.VISIBLE
                bottomIcon.setImageResource(R.drawable.ic_pm_2_5)
                bottomText.text = pm25
                bottomTextTopDesc.text = pmUnit

                val pm10Color = DeviceCardUIDisplayUtil.getPM10StateColorInt(
                    pm10, defaultTextColor,
                    pm10Comfort, levelColorMap
                )
                topText.setTextColor(pm10Color)
                topTextTopDesc.setTextColor(pm10Color)

                val pm25Color = DeviceCardUIDisplayUtil.getPM25StateColorInt(
                    pm25, defaultTextColor,
                    pm25Comfort, levelColorMap
                )
                bottomText.setTextColor(pm25Color)
                bottomTextTopDesc.setTextColor(pm25Color)
            } else if (isSupportCO2) {
                topTextWrapper.visibility = View.VISIBLE
                bottomTextWrapper.visibility = View.GONE

                topIcon.visibility = View.VISIBLE
                topIcon.setImageResource(R.drawable.ic_co_2)
                topText.text = co2
                topTextTopDesc.text = co2Unit

                val co2Color = DeviceCardUIDisplayUtil.getCO2StateColorInt(
                    co2, defaultTextColor,
                    co2Comfort, levelColorMap
                )
                topText.setTextColor(co2Color)
                topTextTopDesc.setTextColor(co2Color)
            }
        } else if (status.containsKey("type") && status["type"] == "Temperature") {
            // A plain temperature sensor uses just the lower row, so the humidity row is hidden if
            // it is showing.
            if (topTextWrapper.visibility == View.VISIBLE) {
                topTextWrapper.visibility = View.GONE
            }

            val temperatureUnit = status["temperatureUnit"] as String
            val temperature = status["temperature"] as String

            bottomText.text = temperature
            bottomTextTopDesc.text = temperatureUnit

            val color =
                DeviceCardUIDisplayUtil.getTempStateColorInt(temperature, defaultTextColor)
            bottomText.setTextColor(color)
            bottomTextTopDesc.setTextColor(color)
        } else if (status.containsKey("type") && status["type"] == "doorMagnet") {
            // A true stateValue reads CHECK_CLOSED; false or missing reads CHECK_OPENED, after the
            // time text.
            val stateValue = status["stateValue"] as? Boolean
            val timeFormat = status["timeFormat"] as? String

            val stateText = if (stateValue == true) {
                mContext.getString(R.string.CHECK_CLOSED)
            } else {
                mContext.getString(R.string.CHECK_OPENED)
            }
            tvContent.text = timeFormat + " " + stateText

            // isException defaults to false when it is absent or not a Boolean, which clears any
            // exception icon and blink.
            setExceptionStatus(card, status["isException"] as? Boolean ?: false, generation)
        } else if (status.containsKey("type") && status["type"] == "siren") {
            // Only the "manual" and "scene" alarm types produce text; any other value blanks the
            // content line.
            val alarmType = status["alarmType"] as? String
            val timeFormat = status["timeFormat"] as? String
            val text = when {
                alarmType == "manual" -> {
                    timeFormat + " " + mContext.getString(R.string.MANUAL_ALARM)
                }
                alarmType == "scene" -> {
                    timeFormat + " " + mContext.getString(R.string.ALARM)
                }
                else -> ""
            }
            tvContent.text = text

            setExceptionStatus(card, status["isException"] as? Boolean ?: false, generation)
        } else if (status.containsKey("type") && status["type"] == "occupancyType") {
            // An occupancy of 1 means a person is present, and any other number shows
            // NO_PERSON_PRESENT. Because toInt() truncates, 1.0 as a Double also counts as
            // present, and so does 1.7.
            val occupancy = status["occupancy"] as Number
            val timeFormat = status["timeFormat"] as String
            val stateText = if (occupancy.toInt() == 1) {
                mContext.getString(R.string.PERSON_PRESENT)
            } else {
                mContext.getString(R.string.NO_PERSON_PRESENT)
            }
            tvContent.text = timeFormat + " " + stateText
            setExceptionStatus(card, status["isException"] as? Boolean ?: false, generation)
        } else if (status.containsKey("type") && status["type"] == "lightType") {
            // Light status arrives preformatted in bottomDesc and replaces the content line.
            val bottomDesc = status["bottomDesc"] as String
            tvContent.text = bottomDesc
        } else if (status.containsKey("type") && status["type"] == "wirelessSwitchType") {
            // Only the first position's event is read. Event 3 shows CLICK and 4 shows LONG_PRESS.
            // Event 6 shows the X_NUM_CLICKED text with "%d" replaced by pressesCounted, so a
            // count of 2 puts "2" there. Other events leave only the time text.
            val position0 = status["position_0"] as Map<*, *>
            val timeFormat = status["timeFormat"] as String
            val event = position0["event"] as Number
            val pressesCounted = position0["pressesCounted"] as Number?
            val stateText = when (event.toInt()) {
                3 -> mContext.getString(R.string.CLICK)
                4 -> mContext.getString(R.string.LONG_PRESS)
                6 -> mContext.getString(R.string.X_NUM_CLICKED)
                    .replace("%d", pressesCounted.toString())
                else -> ""
            }
            tvContent.text = timeFormat + " " + stateText
        } else if (status.containsKey("type") && status["type"] == "message") {
            // The message text is built by the uiId's message functions from the whole status map.
            val funcs =
                UIIDDeviceMessageMap.getMessageFunctionsByUiid(mContext, card.uiId)
            @Suppress("UNCHECKED_CAST")
            tvContent.text = funcs.getCurrentMessage(status as Map<String, Any>)
            setExceptionStatus(card, status["isException"] as? Boolean ?: false, generation)
        } else if (status.containsKey("type") && status["type"] == "AirQuality") {
            // Air quality: humidity on top, temperature below, and pm2 and voc in the inline row.
            // Offline shows "--" for the readings and keeps the current colors; otherwise the
            // value rows are painted white.
            val temperatureUnit = status["temperatureUnit"] as String
            val temperature = status["temperature"] as String

            val humidity = status["humidity"] as String
            val pm2 = status["pm2"] as? Number
            val voc = status["voc"] as? Number

            topText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else humidity

            bottomText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else temperature
            bottomTextTopDesc.text = temperatureUnit

            insertStatusStartText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else pm2.toString()
            insertStatusEndText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else voc.toString()
            if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline) {
                topText.setTextColor(Color.WHITE)
                topTextTopDesc.setTextColor(Color.WHITE)
                topTextBottomDesc.setTextColor(Color.WHITE)
                bottomText.setTextColor(Color.WHITE)
                bottomTextTopDesc.setTextColor(Color.WHITE)
            }
        } else if (status.containsKey("type") && status["type"] == "WeatherStation") {
            // Weather station values are read only when not offline; offline gives "--" readings
            // and an empty temperature unit. The inline row shows pressure at the start and
            // illumination at the end, each falling back to "--" when absent.
            val temperatureUnit = if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline)
                status["temperatureUnit"] as String
            else
                ""
            val temperature = if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline)
                status["temperature"] as String
            else
                "--"
            val humidity = if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline)
                status["humidity"] as String
            else
                "--"
            val pm2 = if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline)
                status["pressure"] as? String
            else
                "--"
            val voc = if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline)
                status["illumination"] as? Number
            else
                "--"

            topText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else humidity

            bottomText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else temperature
            bottomTextTopDesc.text = temperatureUnit

            insertStatusStartText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else pm2 ?: "--"
            insertStatusEndText.text =
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) "--" else voc?.toString() ?: "--"
            if (onlineStatus != DeviceStatusManager.OnlineStatus.Offline) {
                topText.setTextColor(Color.WHITE)
                topTextTopDesc.setTextColor(Color.WHITE)
                topTextBottomDesc.setTextColor(Color.WHITE)
                bottomText.setTextColor(Color.WHITE)
                bottomTextTopDesc.setTextColor(Color.WHITE)
            }
        } else if (status.containsKey("type") && status["type"] == "Illumination") {
            // The illumination reading and its unit go to the lower row, with no color change.
            val illumination = status["illumination"] as String
            val illuminationUnit = status["illuminationUnit"] as String

            bottomText.text = illumination
            bottomTextTopDesc.text = illuminationUnit
        }
    }

    /**
     * Stops blinking and cancels pending loads before the base class clears its own state.
     */
    override fun clear() {
        DeviceCardUIDisplayUtil.stopBlinkAnimation(ivType, animator)
        animator = null
        cancelAllJobs()
        super.clear()
    }

    companion object {
        const val TAG = "StatusSimpleCardVH"
        /**
         * Size styles keyed by view name; VersionUtils.inchHandler picks one of the two maps, and
         * a null result leaves an empty map, so every lookup in bindOthers is skipped. The second
         * map is larger: 20sp content, 40sp values and 28-unit icons, against 16sp, 32sp and 24.
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
            {
                mapOf(
                    "content" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 16f)
                    ),
                    "topText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                    "bottomText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                    "topIcon" to listOf(
                        VersionViewStyle.IconStyle(width = 24f, height = 24f)
                    ),
                    "bottomIcon" to listOf(
                        VersionViewStyle.IconStyle(width = 24f, height = 24f)
                    ),
                )
            },
            {
                mapOf(
                    "content" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 20f)
                    ),
                    "topText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 40f),
                    ),
                    "bottomText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 40f),
                    ),
                    "topIcon" to listOf(
                        VersionViewStyle.IconStyle(width = 28f, height = 28f)
                    ),
                    "bottomIcon" to listOf(
                        VersionViewStyle.IconStyle(width = 28f, height = 28f)
                    ),
                )
            }
        ) ?: emptyMap()

        /**
         * Used only for weather station and air quality cards; both variants give 16sp content and
         * 32sp top and bottom text, with no icon entries.
         */
        private val customVersionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
            {
                mapOf(
                    "content" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 16f)
                    ),
                    "topText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                    "bottomText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                )
            },
            {
                mapOf(
                    "content" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 16f)
                    ),
                    "topText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                    "bottomText" to listOf(
                        VersionViewStyle.TextStyle(textSizeSp = 32f),
                    ),
                )
            }
        ) ?: emptyMap()
    }
}
