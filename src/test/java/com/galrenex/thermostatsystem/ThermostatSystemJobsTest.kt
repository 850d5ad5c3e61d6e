/*
 * Runs ThermostatSystemService under Robolectric against a local MQTT broker, with a
 * ThermostatEngine client on the same broker playing the engine side. start must install the
 * device key store and SecureConfigManager, launch the broker and the engine, swap in a recording
 * Zigbee proxy, and seed devices, statuses and the screen list before the service is created, then
 * wait for its MQTT link. Each test builds one system through createSystem and checks three
 * places: the service's config snapshot, the room configs the engine has received (engine.configs
 * keyed by topic), and the switch requests collected in switched. stop deletes every system so the
 * next test begins with none.
 */
package com.galrenex.thermostatsystem

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.testing.DeviceKeyStore
import com.galrenex.thermostatsystem.manager.ThermostatSystemMqttConfigManager
import com.galrenex.thermostatsystem.service.ThermostatSystemService
import com.galrenex.thermostatsystem.storage.PendingShutdownStorage
import cube.ThermostatEngine
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ThermostatSystemService started as AppLauncher starts it, against the engine stand-in on the local broker (127.0.0.1:1884). */
@RunWith(RobolectricTestRunner::class)
class ThermostatSystemJobsTest {
    /**
     * Read through a getter, so every use fetches the current test application rather than holding
     * one captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Listens on the same broker the service uses; the tests read its received room configs as
     * JSONObjects by topic and its action outcomes in actionResults.
     */
    private val engine = ThermostatEngine("tcp://127.0.0.1:1884")
    /**
     * Each requestDeviceStatusChange adds (device id, requested status map), in call order; the id
     * is nullable because the proxy casts it as String?.
     */
    private val switched = mutableListOf<Pair<String?, Any?>>()
    /**
     * Assigned in start and used again in stop to delete what the test created.
     */
    private lateinit var service: ThermostatSystemService
    /**
     * Passed as the change source on every service call in these tests.
     */
    private val source = ThermostatChangeSource.NS_PANEL
    /**
     * Shared by the room's preference and its schedule, so the schedule's preference reference
     * resolves; JUnit makes a new instance per test, so each test gets a fresh id.
     */
    private val preferenceId = UUID.randomUUID().toString()

    @Before
    fun start() = runBlocking {
        // Key store and secure config come first, before anything that reads device identity or
        // settings.
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // Runs the broker start script from the parent directory and blocks until the script
        // exits, so the broker is up before the engine connects.
        ProcessBuilder("bash", "stubs/mosquitto/start.sh").directory(java.io.File("..")).inheritIO().start().waitFor()
        engine.start()
        // The Zigbee service that carries a control to the heating switch (another module) records what it is asked.
        ServiceManager.zigbeeService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IZigbeeService::class.java)) { _, method, args ->
            if (method.name == "requestDeviceStatusChange") MqttResponse(0, "ok", null).also { switched += (args[0] as String?) to args[1] } else null
        } as IZigbeeService
        // This panel's own id becomes the parent of all three devices.
        val panel = StaticDataManager.getDeviceID()
        DeviceRepository.getInstance(app).saveDevices(listOf(
            DeviceEntity("boiler", "device", "Boiler", uiId = 7004, parentid = panel),
            DeviceEntity("heater", "device", "Heater", uiId = 7005, parentid = panel),
            DeviceEntity("sensor", "device", "Sensor", uiId = 1770, parentid = panel),
        ))
        // 1800 is read as 18 °C; the heating test relies on this against a 22 °C target.
        DeviceStatusManager.updateDeviceStatus("sensor", true, mapOf("temperature" to "1800", "humidity" to "5000"))
        // Both switches start off, so any later "on" request comes from the engine's decision.
        listOf("boiler", "heater").forEach { DeviceStatusManager.updateDeviceStatus(it, true, mapOf("switch" to "off")) }
        // The devices are on the panel's screen list, as the thermostat system requires.
        PannelsRepository.setScreenList("screenList1", listOf("boiler", "heater", "sensor"))
        // Creates the service, then sends it a start command (flags 0, start id 1), as Android
        // does when the service is started.
        service = Robolectric.buildService(ThermostatSystemService::class.java).create().startCommand(0, 1).get()
        // Tests publish room configs right away, so they must not begin until the service's MQTT
        // client is connected.
        await { ThermostatSystemMqttConfigManager.mqttManager.isMqttConnected() }
    }

    @After
    fun stop() = runBlocking {
        // A null id makes the snapshot return every system, and each one is deleted.
        service.getConfigSnapshot(null).forEach { service.deleteSystem(it.system.id, source) }
        engine.stop()
    }

    /**
     * Polls every 100 ms; if the condition is still false after 30 s, withTimeout throws and the
     * test fails.
     */
    private suspend fun await(condition: suspend () -> Boolean) = withTimeout(30_000) { while (!condition()) delay(100) }

    /**
     * Empty systemId suits createSystem, where the system does not exist yet; the room has a 0.5
     * °C hysteresis, a 5–30 °C target range and a Mon/Tue 06:00–08:00 schedule pointing at the 21
     * °C preference.
     */
    private fun room(systemId: String = "", type: ThermostatRoomType = ThermostatRoomType.SensorSwitch) = ThermostatRoomInput(
        systemId = systemId, name = "Living", type = type, temperatureSourceDeviceId = "sensor",
        executionDevice = ExecutionDevice("heater", null), tempHysteresisC = 0.5f, targetTempConfig = TargetTempConfig(5f, 30f),
        preferences = listOf(Preference(preferenceId, PreferenceName.COMFORTABLE, 21f)),
        schedules = listOf(Schedule(UUID.randomUUID().toString(), listOf(DayOfWeek.MON, DayOfWeek.TUE), "06:00", "08:00", preferenceId, null)),
    )

    /**
     * One room under a system whose own execution device is the boiler, with a 7 °C antifrost.
     */
    private suspend fun createSystem() = service.createSystem(
        ThermostatSystemInput(name = "Home", temperatureUnit = TemperatureUnit.Celsius, antifrost = Antifrost(7f),
            executionDevice = ExecutionDevice("boiler", null)), listOf(room()), source)

    @Test
    fun createSystemValidatesRooms() = runBlocking {
        // Sixteen rooms with no execution device, preferences or schedules, so room count is the
        // only thing that can fail validation.
        val tooMany = (1..16).map { room().copy(executionDevice = null, preferences = emptyList(), schedules = emptyList()) }
        assertTrue(runCatching {
            service.createSystem(ThermostatSystemInput(name = "Big", temperatureUnit = TemperatureUnit.Celsius,
                antifrost = Antifrost(7f), executionDevice = ExecutionDevice("boiler", null)), tooMany, source)
        }.exceptionOrNull()!!.message!!.contains("Room count"))
        // A valid system, by contrast, is saved with exactly its one room.
        val system = createSystem()
        val saved = service.getConfigSnapshot(system.id).single()
        assertEquals(1, saved.rooms.size)
        val roomId = saved.rooms.single().room.id
        // Changing a saved SensorSwitch room to TRV through updateRoom must fail.
        assertTrue(runCatching { service.updateRoom(room(system.id, ThermostatRoomType.TRV).copy(id = roomId), source) }.isFailure)
    }

    @Test
    fun schedulesAndPreferencesPublishedToEngine() = runBlocking {
        val system = createSystem()
        // The room topic contains a service-generated room id, so the test waits for any topic
        // under the system's room prefix.
        await { engine.configs.keys.any { it.startsWith("cube-thermostat/${system.id}/room/") } }
        val config = engine.configs.entries.first { it.key.startsWith("cube-thermostat/${system.id}/room/") }.value
        assertEquals("sensor", config.getString("temperatureSourceDeviceId"))
        // The preference id and the schedule start time only need to appear somewhere in the
        // payload.
        assertTrue(config.toString().contains(preferenceId))
        assertTrue(config.toString().contains("06:00"))
    }

    @Test
    fun roomModeAndManualTarget() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        // setRoomMode and setManualTargetTemperature both return the updated room.
        assertEquals(ControlMode.MANUAL, service.setRoomMode(system.id, roomId, ControlMode.MANUAL, source).currentMode)
        assertEquals(23.5f, service.setManualTargetTemperature(system.id, roomId, 23.5f, source).manualTargetTempC)
        val topic = "cube-thermostat/${system.id}/room/$roomId/config"
        // 23.5 is exact in both float and double, so comparing the JSON double with == is reliable
        // here, as it is for 22.0 and 25.0 below.
        await { engine.configs[topic]?.optDouble("targetTempC") == 23.5 }
        assertEquals("manual", engine.configs[topic]!!.getString("mode"))
    }

    @Test
    fun boostStartsAndCancels() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        // 600 is the boost duration; endAtMs must land in the future.
        val boost = service.startBoost(system.id, roomId, 25f, 600, source).boostConfig!!
        assertEquals(25f, boost.targetTempC)
        assertTrue(boost.endAtMs!! > System.currentTimeMillis())
        val topic = "cube-thermostat/${system.id}/room/$roomId/config"
        await { engine.configs[topic]?.optJSONObject("boost")?.optDouble("targetTempC") == 25.0 }
        // Cancelling keeps the boost config in place with cancel set, rather than removing it.
        assertEquals(true, service.cancelBoost(system.id, roomId, source).boostConfig!!.cancel)
        await { engine.configs[topic]?.optJSONObject("boost")?.optBoolean("cancel") == true }
    }

    @Test
    fun boostExpiryReturnsToManualTarget() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        service.setRoomMode(system.id, roomId, ControlMode.MANUAL, source)
        service.setManualTargetTemperature(system.id, roomId, 22f, source)
        val topic = "cube-thermostat/${system.id}/room/$roomId/config"
        // The panel hears its own room config back as an engine update: boost only once the manual one is out.
        await { engine.configs[topic]?.let { it.optString("mode") == "manual" && it.optDouble("targetTempC") == 22.0 } == true }
        // A 2-second boost, short enough to expire within the 30 s wait.
        service.startBoost(system.id, roomId, 25f, 2, source)
        // The engine reports the 2 s boost over: the room leaves it and goes back to its manual target.
        await { service.getConfigSnapshot(system.id).single().rooms.single().room.let { it.boostConfig?.cancel == true && it.currentTargetTempC == 22f } }
        // The room stays in manual mode after the boost ends.
        assertEquals(ControlMode.MANUAL, service.getConfigSnapshot(system.id).single().rooms.single().room.currentMode)
    }

    @Test
    fun engineActionTurnsHeatingOn() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        service.setRoomMode(system.id, roomId, ControlMode.MANUAL, source)
        service.setManualTargetTemperature(system.id, roomId, 22f, source)
        // 18 °C against 22 °C: the engine asks for heat and the room's switch is turned on.
        await { switched.any { it.first == "heater" } }
        assertEquals(mapOf("switch" to "on"), switched.first { it.first == "heater" }.second)
        // The engine must then record a successful action result.
        await { engine.actionResults.containsValue(true) }
    }

    @Test
    fun deletedRoomDeviceIsShutOffOnce() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        // The room's execution device is the heater, so deleting the room must switch it off.
        service.deleteRoom(system.id, roomId, source)
        await { switched.any { it.first == "heater" && it.second == mapOf("switch" to "off") } }
        // Once done, the shutdown is not left pending for the next start to repeat.
        await { PendingShutdownStorage.load(app).isEmpty() }
    }

    @Test
    fun appCloudMutationAndQuery() = runBlocking {
        val system = createSystem()
        val roomId = service.getConfigSnapshot(system.id).single().rooms.single().room.id
        // An app/cloud mutation sent as a JSON string: it sets the manual target to 19.5.
        val payload = JSONObject().put("systemId", system.id).put("roomId", roomId).put("targetTempC", 19.5).toString()
        // "1" and "2" are request ids; 0 is the success result.
        assertEquals(0, service.handleAppThermostatRequest("1", "setManualTargetTemperature", payload))
        // A query returns a map holding the action name and data that includes the new system.
        val result = service.queryAppThermostatRequest("2", "getSystemsConfig", "{}")!!
        assertEquals("getSystemsConfig", result["action"])
        assertTrue(result["data"].toString().contains(system.id))
        // The app request changed the same stored room the service API reads.
        assertEquals(19.5f, service.getConfigSnapshot(system.id).single().rooms.single().room.manualTargetTempC)
    }
}
