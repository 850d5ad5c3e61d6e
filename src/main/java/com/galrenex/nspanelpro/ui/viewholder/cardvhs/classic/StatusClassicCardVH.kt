/*
 * Renders a classic-style status card whose visible views depend on the StatusCardType fixed at
 * construction: bindOthers shows, hides and reshapes the temperature, humidity, status-row and
 * bottom-text views for that type. updateOnlineUI then runs one coroutine on a main-thread scope.
 * That coroutine colors the card for online or offline, paints a one-shot snapshot from the
 * delegate, then keeps collecting the delegate's status flow and passes each map to updateStatus.
 * updateStatus dispatches on the map's "type" string and writes text, icons and colors for that
 * kind of device. Only one status coroutine exists at a time: replaceStatusJob swaps it under a
 * lock, and clear cancels it so a recycled holder stops writing values from its previous card.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.TRVWorkState
import com.galrenex.common.protocol.functions.ComfortColorFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDDeviceMessageMap
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.DeviceCardUIDisplayUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Open so subclasses can override updateStatus. The delegate supplies both the initial snapshot
 * and the live flow of status maps, and statusType decides which branch runs in bindOthers and
 * updateOnlineUI for the whole life of this holder.
 */
open class StatusClassicCardVH(
    itemView: View,
    context: Context,
    delegate: InfoShowCardFunction,
    statusType: UIIDCommonConfig.StatusCardType
) : BaseClassicCardVH(itemView, context) {

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so status jobs run on the main thread
     * and one failing job does not cancel its siblings. This class never cancels the scope itself;
     * it cancels each job individually.
     */
    private val viewScope = MainScope()
    /**
     * Holds the one live status coroutine. It is read and replaced only inside
     * synchronized(statusJobLock), so two concurrent swaps cannot both keep the same old job and
     * leave the other one running uncancelled.
     */
    private var statusJob: Job? = null
    private val statusJobLock = Any()

    private val tempHumidityBlock: LinearLayout = itemView.findViewById(R.id.tempHumidityBlock)
    private val humidityWrapper: LinearLayout = itemView.findViewById(R.id.humidityWrapper)
    private val tempWrapper: LinearLayout = itemView.findViewById(R.id.tempWrapper)
    private val iv_humidity: ImageView = itemView.findViewById(R.id.iv_humidity)
    private val tv_humidity: TextView = itemView.findViewById(R.id.tv_humidity)
    private val iv_temp: ImageView = itemView.findViewById(R.id.iv_temp)
    private val tv_temp: TextView = itemView.findViewById(R.id.tv_temp)
    private val mDelegate = delegate
    private val mStatusType = statusType
    private val tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)

    private val bottomTextDescWrapper =
        itemView.findViewById<ConstraintLayout>(R.id.bottomTextDescWrapper)
    private val statusDot = itemView.findViewById<View>(R.id.statusDot)
    private val bottomTextDesc = itemView.findViewById<TextView>(R.id.bottomTextDesc)
    /**
     * Starts as the offline text color, and updateOnlineUI overwrites it before it calls
     * updateStatus. The PM and CO2 color helpers in updateStatus receive it, so their colors
     * follow the current online state.
     */
    private var defaultTextColor: Int = mContext.getColor(R.color.classicOffLineText)

    private val statusWrapper = itemView.findViewById<LinearLayout>(R.id.statusWrapper)
    private val statusStartWrapper = itemView.findViewById<LinearLayout>(R.id.statusStartWrapper)
    private val statusStartTextWrapper = itemView.findViewById<TextView>(R.id.statusStartTextWrapper)
    private val statusStartImageWrapper =
        itemView.findViewById<ImageView>(R.id.statusStartImageWrapper)
    private val statusEndImageWrapper = itemView.findViewById<ImageView>(R.id.statusEndImageWrapper)
    private val statusEndTextWrapper = itemView.findViewById<TextView>(R.id.statusEndTextWrapper)

    private val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

    // Swaps in a new status job and cancels the previous one before starting it
    private fun replaceStatusJob(block: suspend CoroutineScope.() -> Unit) {
        // LAZY keeps the new block from running before the previous job is cancelled below, so two
        // collectors never write into the same views at the same moment.
        val newJob = viewScope.launch(start = CoroutineStart.LAZY, block = block)
        val oldJob = synchronized(statusJobLock) {
            // also returns the previous job while the slot is set to the new one, which makes the
            // exchange a single atomic step under the lock.
            statusJob.also { statusJob = newJob }
        }
        // Cancellation happens outside the lock and is cooperative. The old job stops at its next
        // suspension point, such as withContext or the collectLatest collection.
        oldJob?.cancel()
        newJob.start()
    }

    /**
     * Empties the slot as well as cancelling, so a later replaceStatusJob finds nothing left to
     * cancel. clear calls it when the holder is released.
     */
    private fun cancelStatusJob() {
        val oldJob = synchronized(statusJobLock) {
            statusJob.also { statusJob = null }
        }
        oldJob?.cancel()
    }


    /**
     * This method only turns views on or reshapes them for the configured type; it never resets
     * changes made for another type. Because mStatusType is fixed per holder, the same branch runs
     * on every bind.
     */
    override fun bindOthers(card: CardItem) {
        super.bindOthers(card)
        
        when (mStatusType) {
            UIIDCommonConfig.StatusCardType.TEMPERATURE_AND_HUMIDITY -> {
                tempHumidityBlock.visibility = VISIBLE
                humidityWrapper.visibility = VISIBLE
                tempWrapper.visibility = VISIBLE
            }

            UIIDCommonConfig.StatusCardType.THERMOSTAT -> {
                tempHumidityBlock.visibility = VISIBLE
                humidityWrapper.visibility = VISIBLE
                tempWrapper.visibility = VISIBLE
                tvContent.visibility = VISIBLE
                
                // The style map is empty when inchHandler yields nothing, and then no text-size
                // override is applied to tvContent.
                versionStyles["tvContent"]?.let { styles ->
                    ViewStyleApplier.applyStyles(tvContent, styles)
                }
            }

            UIIDCommonConfig.StatusCardType.ENVIRONMENTAL -> {
                tempHumidityBlock.visibility = VISIBLE
                // Both reading slots start hidden for this type. updateStatus's
                // EnvironmentalHumiture branch shows one or both of them, depending on which
                // sensors the status map reports.
                humidityWrapper.visibility = GONE
                tempWrapper.visibility = GONE

                // Stacking the slots vertically puts the PM2.5 reading above the PM10 reading.
                // setPaddingRelative takes pixels, so start and end become 20 px while top and
                // bottom keep their existing values.
                tempHumidityBlock.orientation = LinearLayout.VERTICAL
                tempHumidityBlock.setPaddingRelative(
                    20,
                    tempHumidityBlock.paddingTop,
                    20,
                    tempHumidityBlock.paddingBottom
                )
                // The params are changed in place and then assigned back, because assigning
                // layoutParams is what makes the view request a new layout.
                tempWrapper.layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
                    .also { tempWrapper.layoutParams = it }
                humidityWrapper.layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
                    .also { humidityWrapper.layoutParams = it }

            }

            UIIDCommonConfig.StatusCardType.BOTTOM_LINE_DESC -> {
                bottomTextDescWrapper.visibility = VISIBLE
                
                versionStyles["bottomTextDesc"]?.let { styles ->
                    ViewStyleApplier.applyStyles(bottomTextDesc, styles)
                }
            }

            UIIDCommonConfig.StatusCardType.AIR_QUALITY -> {
                tempHumidityBlock.visibility = VISIBLE
                humidityWrapper.visibility = VISIBLE
                tempWrapper.visibility = VISIBLE
                statusWrapper.visibility = VISIBLE
            }
            UIIDCommonConfig.StatusCardType.WEATHER_STATION -> {
                tempHumidityBlock.visibility = VISIBLE
                humidityWrapper.visibility = VISIBLE
                tempWrapper.visibility = VISIBLE
                statusWrapper.visibility = VISIBLE
            }

            // This type reuses the temperature slot and icon for the illumination value. The
            // Illumination branch of updateStatus writes its text into tv_temp.
            UIIDCommonConfig.StatusCardType.ILLUMINATION -> {
                tempHumidityBlock.visibility = VISIBLE
                statusWrapper.visibility = GONE
                statusStartWrapper.visibility = GONE
                iv_temp.setImageResource(R.drawable.ic_illumination_white)
            }

            // UNKNOWN leaves the layout exactly as it was inflated.
            UIIDCommonConfig.StatusCardType.UNKNOWN -> {}
        }
    }

    /**
     * Opens the detail screen for the card. Any exception is logged at debug level and swallowed,
     * so a failed launch does not crash the click handler.
     */
    override suspend fun onClickItem(card: CardItem) {
        try {
            DeviceCardUtils.lunchDetailActivity(mContext, card)

        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    override fun updateOnlineUI(onlineStatus: OnlineStatus, card: CardItem) {
        // Everything in this block runs on the main thread through viewScope. Calling this method
        // again cancels the earlier block, along with its flow collection, before the new block
        // starts.
        replaceStatusJob {

            // Every status other than Offline is treated as online.
            val isOnline = onlineStatus != OnlineStatus.Offline
            val background = if (isOnline) onlineDrawable else offlineDrawable
            val textColor = if (isOnline) R.color.white else R.color.classicOffLineText
            // Stored before any updateStatus call below, so the PM and CO2 colors are computed
            // against the text color for the current state.
            defaultTextColor = mContext.getColor(textColor)

            // The dot is only forced off here. In the BOTTOM_LINE_DESC branch below, its
            // visibility is decided by whether a snapshot exists.
            if (!isOnline) {
                statusDot.visibility = View.GONE
            }

            iv_temp.alpha = if (isOnline) 1f else .4f
            iv_humidity.alpha = if (isOnline) 1f else .4f
            tvDeviceName.setTextColor(mContext.getColor(textColor))
            bottomTextDesc.setTextColor(mContext.getColor(textColor))
            (itemView as? MaterialCardView)?.background = background

            when (mStatusType) {
                UIIDCommonConfig.StatusCardType.ENVIRONMENTAL,
                UIIDCommonConfig.StatusCardType.TEMPERATURE_AND_HUMIDITY -> {
                    tv_humidity.setTextColor(mContext.getColor(textColor))
                    tv_temp.setTextColor(mContext.getColor(textColor))
                    (mDelegate.getCardInitShowInfo(mContext, card.id) as? Map<String, Any?>)?.also {
                        updateStatus(
                            it, card, onlineStatus
                        )
                    }
                }
                UIIDCommonConfig.StatusCardType.THERMOSTAT -> {
                    tv_temp.setTextColor(mContext.getColor(textColor))
                    tv_humidity.setTextColor(mContext.getColor(textColor))
                    // Thermostat cards reuse the temperature slot for the current temperature and
                    // the humidity slot for the target temperature, matching what the Thermostat
                    // branch of updateStatus writes into them.
                    iv_temp.setImageResource(R.drawable.classic_trv_tem)
                    iv_humidity.setImageResource(R.drawable.classic_trv_target_tem)
                    
                    (mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any?>)?.also {
                        updateStatus(
                            it, card, onlineStatus
                        )
                    }
                }
                
                UIIDCommonConfig.StatusCardType.BOTTOM_LINE_DESC -> {
                    // The gray dot is used when offline and the green dot otherwise, including for
                    // any non-Offline status.
                    statusDot.background = ContextCompat.getDrawable(
                        mContext,
                        if (onlineStatus == OnlineStatus.Offline) R.drawable.gray_dot else R.drawable.green_dot
                    )
                    
                    (mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any?>)?.also {
                        updateStatus(
                            it, card, onlineStatus
                        )
                        // The dot is shown only when a snapshot map exists. The siren branch of
                        // updateStatus can still hide it again when the alarm type is neither
                        // manual nor scene.
                        statusDot.visibility = View.VISIBLE
                    } ?: run {
                        statusDot.visibility = View.GONE
                    }
                }
                
                UIIDCommonConfig.StatusCardType.AIR_QUALITY -> {
                    statusStartImageWrapper.alpha = if (isOnline) 1f else .4f
                    statusEndImageWrapper.alpha = if (isOnline) 1f else .4f
                    tv_humidity.setTextColor(mContext.getColor(textColor))
                    tv_temp.setTextColor(mContext.getColor(textColor))
                    statusStartTextWrapper.setTextColor(mContext.getColor(textColor))
                    statusEndTextWrapper.setTextColor(mContext.getColor(textColor))
                    // Offline placeholders are written before the snapshot is read. The AirQuality
                    // branch of updateStatus also produces "--" values when offline, so both paths
                    // agree.
                    if (onlineStatus == OnlineStatus.Offline) {
                        tv_humidity.text = "--"
                        tv_temp.text = "--"
                        statusStartTextWrapper.text = "--"
                        statusEndTextWrapper.text = "--"
                    }
                    (mDelegate.getCardInitShowInfo(
                        mContext,
                        card.id
                    ) as? Map<String, Any?>)?.also {
                        updateStatus(
                            it, card, onlineStatus
                        )
                    }
                }
                UIIDCommonConfig.StatusCardType.WEATHER_STATION -> {
                    statusStartImageWrapper.alpha = if (isOnline) 1f else .4f
                    statusEndImageWrapper.alpha = if (isOnline) 1f else .4f
                    tv_humidity.setTextColor(mContext.getColor(textColor))
                    tv_temp.setTextColor(mContext.getColor(textColor))
                    statusStartTextWrapper.setTextColor(mContext.getColor(textColor))
                    statusEndTextWrapper.setTextColor(mContext.getColor(textColor))
                    // Weather station cards reuse the status row: the pressure icon goes at the
                    // start and the illumination icon at the end, matching the two texts that
                    // updateStatus writes.
                    statusStartImageWrapper.setImageResource(R.drawable.ic_pressure_white)
                    statusEndImageWrapper.setImageResource(R.drawable.ic_illumination_white)
                    if (onlineStatus == OnlineStatus.Offline) {
                        tv_humidity.text = "--"
                        tv_temp.text = "--"
                        statusStartTextWrapper.text = "--"
                        statusEndTextWrapper.text = "--"
                    }
                    (mDelegate.getCardInitShowInfo(
                        mContext,
                        card.id
                    ) as? Map<String, Any?>)?.also {
                        updateStatus(
                            it, card, onlineStatus
                        )
                    }
                }
                // No snapshot is read for this type, so the illumination text first appears only
                // when the flow below emits.
                UIIDCommonConfig.StatusCardType.ILLUMINATION -> {
                    iv_temp.alpha = if (isOnline) 1f else .4f
                    tv_temp.setTextColor(mContext.getColor(textColor))
                }

                UIIDCommonConfig.StatusCardType.UNKNOWN -> {}
            }
            
            // The flow is collected off the main thread. distinctUntilChanged drops equal
            // consecutive maps, and collectLatest cancels an updateStatus still in progress when a
            // newer map arrives. Main.immediate runs view writes without a redispatch when already
            // on main. A null flow ends the job at once; otherwise collection lasts until the flow
            // completes or the job is cancelled.
            withContext(Dispatchers.Default) {
                mDelegate.getCardShowInfo(mContext, onlineStatus, card.id)?.distinctUntilChanged()
                    ?.collectLatest {
                        (it as? Map<String, Any?>)?.also {
                            withContext(Dispatchers.Main.immediate) {
                                updateStatus(
                                    it, card, onlineStatus
                                )
                            }
                        }
                    }
            }
        }
    }

    /**
     * Picks the first branch whose "type" value matches; a map with a missing or unmatched type
     * changes nothing. Branches that cast with as need those keys present with those types, and a
     * missing or differently typed value throws out of this method and into the calling coroutine.
     */
    protected open suspend fun updateStatus(status: Map<*, *>, card: CardItem, onlineStatus: OnlineStatus) {
        if (status.containsKey("type") && status["type"] == "Thermostat") {
            val entity = DeviceRepository.getInstance(mContext).getDeviceById(card.id)
            // Group entities hide the whole reading block and return before any temperature text
            // is written.
            if (entity?.type == "group") {
                tempHumidityBlock.visibility = GONE
                return
            }

            // Offline shows the offline string in gray, hides the readings and restores the
            // offline background, overriding anything a work state set earlier.
            if (onlineStatus == OnlineStatus.Offline) {
                tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                tvContent.setTextColor(mContext.getColor(R.color.classicOffLineText))
                tempHumidityBlock.visibility = GONE
                (itemView as? MaterialCardView)?.background = offlineDrawable
            } else {
                tempHumidityBlock.visibility = VISIBLE

                // Without a workState key, the text, color and background from the previous update
                // stay as they are. A workState that matches none of the four cases keeps the
                // defaults: the insulation text in green on the online background.
                status["workState"]?.let { workState ->
                    var statusText = R.string.INSULATION
                    var statusColor = R.color.greenStatus
                    var background = onlineDrawable

                    val uiId = card.uiId
                    Logger.d(TAG, "updateStatus workState:$workState  uiid:$uiId")
                    when (workState) {
                        TRVWorkState.INACTIVE -> {
                            statusText = R.string.INSULATION
                            statusColor = R.color.greenStatus
                            background = onlineDrawable
                        }
                        // Heating, cooling and fan-only all share the yellow color and the active
                        // background; only the label differs.
                        TRVWorkState.HEATING -> {
                            statusText = R.string.HEATING
                            statusColor = R.color.yellowStatus
                            background = activeDrawable
                        }
                        TRVWorkState.COOLING -> {
                            statusText = R.string.COOLING
                            statusColor = R.color.yellowStatus
                            background = activeDrawable
                        }
                        TRVWorkState.FAN_ONLY -> {
                            statusText = R.string.THERMOSTAT_FAN
                            statusColor = R.color.yellowStatus
                            background = activeDrawable
                        }
                    }

                    tvContent.text = mContext.getString(statusText)
                    tvContent.setTextColor(mContext.getColor(statusColor))
                    (itemView as? MaterialCardView)?.background = background
                }
            }

            // These are written even when the block is hidden, so the values are ready when it
            // shows again. A missing key is interpolated as the text "null".
            val temperatureUnit = status["temperatureUnit"]
            val temperature = status["temperature"]
            val targetTemperature = status["targetTemperature"]

            tv_temp.text = "$temperature$temperatureUnit"
            tv_humidity.text = "$targetTemperature$temperatureUnit"

        } else if (status.containsKey("type") && (status["type"] == "TemperatureHumidity" || status["type"] == "BarometricPressureHumiture")) {
            val temperatureUnit = status["temperatureUnit"]
            // The cast requires humidityUnit to be a non-null String.
            var humidityUnit = (status["humidityUnit"] as String)
            val temperature = status["temperature"]
            val humidity = status["humidity"]
            // Keep only the leading '%' characters of the unit
            for(char in humidityUnit.indices) {
                // Example: "%RH" fails at index 1 and is cut to "%", so a humidity of 45 reads "45
                // %". A unit that does not start with '%' becomes empty, and a unit made only of
                // '%' characters is kept whole.
                if(humidityUnit[char] != '%') {
                    humidityUnit = humidityUnit.substring(0, char)
                    break
                }
            }
            tv_humidity.text = "$humidity $humidityUnit"
            tv_temp.text = "$temperature$temperatureUnit"
        } else if (status.containsKey("type") && status["type"] == "EnvironmentalHumiture") {
            // Comparing with == true means an absent or non-Boolean flag counts as unsupported.
            val isSupportCO2 = status["isSupportCO2"] == true
            val isSupportPM25 = status["isSupportPM25"] == true

            // Missing or non-String readings fall back to "--", and missing units fall back to
            // µg/m³ and ppm.
            val pm25 = status["pm2_5"] as? String ?: "--"
            val pm10 = status["pm10"] as? String ?: "--"
            val pmUnit = status["pmUnit"] as? String ?: "µg/m³"

            val co2 = status["co2"] as? String ?: "--"
            val co2Unit = status["co2Unit"] as? String ?: "ppm"

            val pm25Comfort = (status["pm25Comfort"] as? String) ?: "unknown"
            val pm10Comfort = (status["pm10Comfort"] as? String) ?: "unknown"
            val co2Comfort = (status["co2Comfort"] as? String) ?: "unknown"

            // The color array is null when the delegate does not implement ComfortColorFunction,
            // and it is passed to the color helpers as it is.
            val theme = mDelegate as? ComfortColorFunction
            val colorArr = theme?.getComfortLevelColor()

            if (isSupportPM25 && isSupportPM25) {
                // In this case, both slots show: PM2.5 goes in the temperature slot and PM10 in
                // the humidity slot. Each text color comes from the helper, given the reading,
                // defaultTextColor, the comfort string and the color array.
                tempWrapper.visibility = View.VISIBLE
                humidityWrapper.visibility = View.VISIBLE

                iv_temp.setImageResource(R.drawable.ic_pm_2_5)
                tv_temp.text = "$pm25$pmUnit"

                iv_humidity.setImageResource(R.drawable.ic_pm_10)
                tv_humidity.text = "$pm10$pmUnit"


                val pm25Color =
                    DeviceCardUIDisplayUtil.getPM25StateColorInt(
                        pm25,
                        defaultTextColor,
                        pm25Comfort,
                        colorArr
                    )
                tv_temp.setTextColor(pm25Color)

                val pm10Color =
                    DeviceCardUIDisplayUtil.getPM10StateColorInt(
                        pm10,
                        defaultTextColor,
                        pm10Comfort,
                        colorArr
                    )
                tv_humidity.setTextColor(pm10Color)

            } else if (isSupportCO2) {
                // When only CO2 applies, it takes the temperature slot and the humidity slot stays
                // hidden. If neither branch matches, both slots keep the visibility bindOthers
                // gave them.
                tempWrapper.visibility = View.VISIBLE
                humidityWrapper.visibility = View.GONE

                iv_temp.visibility = View.VISIBLE
                iv_temp.setImageResource(R.drawable.ic_co_2)
                tv_temp.text = "$co2$co2Unit"


                val co2Color =
                    DeviceCardUIDisplayUtil.getCO2StateColorInt(
                        co2,
                        defaultTextColor,
                        co2Comfort,
                        colorArr
                    )
                tv_temp.setTextColor(co2Color)

            }


        } else if (status.containsKey("type") && status["type"] == "Temperature") {
            // A temperature-only reading hides the humidity slot, aligns the temperature to the
            // end, and sets a 16 dp end margin converted to pixels.
            if (humidityWrapper.visibility == View.VISIBLE) {
                humidityWrapper.visibility = View.GONE
            }

            val temperatureUnit = status["temperatureUnit"]
            val temperature = status["temperature"]

            tv_temp.text = "$temperature$temperatureUnit"
            tempWrapper.gravity = Gravity.END
            tempWrapper.layoutParams = (tempWrapper.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginEnd = UICoverUtils.dpToPxExt(16)
            }
        } else if (status.containsKey("type") && status["type"] == "doorMagnet") {
            // A true stateValue shows the closed string and false shows the opened string, each
            // placed after the formatted time with one space between them.
            val stateValue = status["stateValue"] as Boolean
            val timeFormat = status["timeFormat"] as String
            val textStr = if (stateValue) R.string.CHECK_CLOSED else R.string.CHECK_OPENED
            bottomTextDesc.text = "$timeFormat ${mContext.getString(textStr)}"
        } else if (status.containsKey("type") && status["type"] == "siren") {
            val alarmType = status["alarmType"]
            // Only the manual and scene alarm types show the dot and a time-stamped label. Any
            // other value, including a missing one, hides the dot and clears the text.
            if (alarmType == "manual") {
                statusDot.visibility = View.VISIBLE
                val timeFormat = status["timeFormat"] as String
                bottomTextDesc.text =
                    "$timeFormat ${mContext.getString(R.string.MANUAL_ALARM)}"
            } else if (alarmType == "scene") {
                statusDot.visibility = View.VISIBLE
                val timeFormat = status["timeFormat"] as String
                bottomTextDesc.text =
                    "$timeFormat ${mContext.getString(R.string.ALARM)}"
            } else {
                statusDot.visibility = View.GONE
                bottomTextDesc.text = ""
            }
        } else if (status.containsKey("type") && status["type"] == "occupancyType") {
            // The occupancy number is truncated with toInt, so 1 or 1.7 shows the present string,
            // while 0, 2 or any other value shows the no-person string.
            val occupancy = status["occupancy"] as Number
            val timeFormat = status["timeFormat"] as String
            val textId =
                if (occupancy.toInt() == 1) R.string.PERSON_PRESENT else R.string.NO_PERSON_PRESENT
            bottomTextDesc.text = "$timeFormat ${mContext.getString(textId)}"
        } else if (status.containsKey("type") && status["type"] == "lightType") {
            bottomTextDesc.text = (status["bottomDesc"] as String)
        } else if (status.containsKey("type") && status["type"] == "wirelessSwitchType") {
            // Only position_0 is read, and its event number picks the label.
            val pos_0 = status["position_0"] as Map<*, *>
            val timeFormat = status["timeFormat"] as String
            val event = pos_0["event"] as Number
            val pressesCounted = pos_0["pressesCounted"] as Number?

            val eventStr = when (event.toInt()) {
                3 -> mContext.getString(R.string.CLICK)
                4 -> mContext.getString(R.string.LONG_PRESS)
                6 -> {
                    mContext.getString(R.string.X_NUM_CLICKED)
                        .replace("%d", pressesCounted.toString())
                }
                else -> ""
            }
            bottomTextDesc.text = "$timeFormat $eventStr"
        } else if (status.containsKey("type") && status["type"] == "message") {
            val uiId = card.uiId
            // The message text is produced by whatever message function is registered for this
            // card's uiId, applied to the whole status map.
            val deviceMessageMap =
                UIIDDeviceMessageMap.getMessageFunctionsByUiid(mContext, uiId)
            bottomTextDesc.text =
                deviceMessageMap.getCurrentMessage.invoke(status as Map<String, Any>)
        } else if (status.containsKey("type") && (status["type"] == "TemperatureHumidity" || status["type"] == "BarometricPressureHumiture")) {
            val temperatureUnit = status["temperatureUnit"]
            var humidityUnit = (status["humidityUnit"] as String)
            val temperature = status["temperature"]
            val humidity = status["humidity"]
            for(char in humidityUnit.indices) {
                if(humidityUnit[char] != '%') {
                    humidityUnit = humidityUnit.substring(0, char)
                    break
                }
            }
            tv_humidity.text = "$humidity $humidityUnit"
            tv_temp.text = "$temperature$temperatureUnit"
        } else if (status.containsKey("type") && status["type"] == "AirQuality") {
            // Offline turns temperature and humidity into "--" with an empty unit. Online,
            // temperature, humidity and unit must be Strings, while voc and pm2 use a safe Number
            // cast.
            val temperatureUnit = if (onlineStatus != OnlineStatus.Offline) status["temperatureUnit"] as String else ""
            val temperature = if (onlineStatus != OnlineStatus.Offline) status["temperature"] as String else "--"
            val humidity = if (onlineStatus != OnlineStatus.Offline) status["humidity"] as String else "--"
            val voc = if (onlineStatus != OnlineStatus.Offline) status["voc"] as? Number else "--"
            val pm2 = if (onlineStatus != OnlineStatus.Offline) status["pm2"] as? Number else "--"

            Log.d(TAG, "AirQuality temperature=$temperature, humidity=$humidity")
            // Example: a humidity of "45" is shown as "45%RH".
            tv_humidity.text = "$humidity%RH"
            tv_temp.text = "$temperature$temperatureUnit"
            statusStartTextWrapper.text = "${pm2}"
            statusEndTextWrapper.text = "${voc}"
        } else if (status.containsKey("type") && status["type"] == "WeatherStation") {
            // Same offline rule as AirQuality. Pressure and illumination use safe casts, and a
            // null result falls back to "--" when written.
            val temperatureUnit = if (onlineStatus != OnlineStatus.Offline) status["temperatureUnit"] as String else ""
            val temperature = if (onlineStatus != OnlineStatus.Offline) status["temperature"] as String else "--"
            val humidity = if (onlineStatus != OnlineStatus.Offline) status["humidity"] as String else "--"
            val pressure = if (onlineStatus != OnlineStatus.Offline) status["pressure"] as? String else "--"
            val illumination = if (onlineStatus != OnlineStatus.Offline) status["illumination"] as? Number else "--"
            Log.d(TAG, "WeatherStation status=${status}")

            tv_humidity.text = "$humidity%RH"
            tv_temp.text = "$temperature$temperatureUnit"
            statusStartTextWrapper.text = "${pressure ?: "--"}"
            // Example: an illumination of 300 reads "300Lux", and when offline or missing it reads
            // "--Lux".
            statusEndTextWrapper.text = "${illumination ?: "--"}Lux"
        } else if (status.containsKey("type") && status["type"] == "Illumination") {
            // The value and unit are joined with no space, and a missing key shows as "null".
            val illumination = status["illumination"]
            val illuminationUnit = status["illuminationUnit"]
            tv_temp.text = "$illumination$illuminationUnit"
        }

    }

    /**
     * The status job is cancelled before the base cleanup, so a late flow emission cannot write
     * into views that are being released or rebound.
     */
    override fun clear() {
        cancelStatusJob()
        super.clear()
    }

    companion object {
        const val TAG = "StatusClassicCardVH"

        /**
         * Computed once per process from whatever inchHandler returns: 16sp text for the 4-inch
         * handler and 20sp for the 4.7-inch handler. A null result becomes an empty map, so the
         * lookups in bindOthers find nothing and apply no style.
         */
        private val versionStyles = VersionUtils.inchHandler(
            handle4Inch = {
                mapOf(
                    "bottomTextDesc" to listOf(VersionViewStyle.TextStyle(textSizeSp = 16f)),
                    "tvContent" to listOf(VersionViewStyle.TextStyle(textSizeSp = 16f))
                )
            },
            handle47Inch = {
                mapOf(
                    "bottomTextDesc" to listOf(VersionViewStyle.TextStyle(textSizeSp = 20f)),
                    "tvContent" to listOf(VersionViewStyle.TextStyle(textSizeSp = 20f))
                )
            }
        ).orEmpty()
    }
}
