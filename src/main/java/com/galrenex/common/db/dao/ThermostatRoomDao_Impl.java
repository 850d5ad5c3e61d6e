/*
 * Persists thermostat rooms in the SQLite table thermostat_rooms and reads them back as
 * ThermostatRoomEntity objects. Each room's execution device, target range and boost settings are
 * flattened into exec_, target_ and boost_ columns on write and rebuilt on read. Inserts and
 * full-row updates go through two statement adapters built in the constructor. Reads bind an id,
 * step a prepared statement and rebuild rooms column by column, either once in a suspend call or
 * repeatedly in a Flow. Reads that attach a system, preferences or schedules first collect keys
 * from the whole result, rewind, batch-load the related rows with IN queries, and only then build
 * results.
 */
package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.converter.PreferenceNameConverter;
import com.galrenex.common.db.converter.TemperatureUnitConverter;
import com.galrenex.common.db.converter.ThermostatDayOfWeekConverter;
import com.galrenex.common.db.converter.ThermostatRoomTypeConverter;
import com.galrenex.common.db.entity.ThermostatPreferenceEntity;
import com.galrenex.common.db.entity.ThermostatRoomEntity;
import com.galrenex.common.db.entity.ThermostatRoomWithPreferences;
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules;
import com.galrenex.common.db.entity.ThermostatRoomWithSchedules;
import com.galrenex.common.db.entity.ThermostatRoomWithSystem;
import com.galrenex.common.db.entity.ThermostatScheduleEntity;
import com.galrenex.common.db.entity.ThermostatSystemEntity;
import com.galrenex.common.model.Antifrost;
import com.galrenex.common.model.BoostConfig;
import com.galrenex.common.model.ControlMode;
import com.galrenex.common.model.DayOfWeek;
import com.galrenex.common.model.ExecutionDevice;
import com.galrenex.common.model.PreferenceName;
import com.galrenex.common.model.TargetTempConfig;
import com.galrenex.common.model.TemperatureUnit;
import com.galrenex.common.model.ThermostatRoomType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements ThermostatRoomDao on one RoomDatabase with hand-written row mapping. The room type
 * goes through a converter field, ControlMode through the two private switch methods near the end,
 * and related system, preference and schedule rows through the private fetch helpers at the
 * bottom. Each reader repeats the same mapping inline, so renaming a column or adding an enum
 * constant means updating the adapters, every reader and those helpers together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThermostatRoomDao_Impl implements ThermostatRoomDao {
  // Database that every suspend call and Flow in this class runs against. The statement adapters
  // do not hold it; they receive a connection from the call that uses them.
  private final RoomDatabase __db;

  // Turns ThermostatRoomType into the text stored in the type column and back. The insert adapter,
  // the update adapter and every room reader share this one instance, so what toString writes must
  // be what fromString accepts. Readers pass it null when the column is NULL and use whatever it
  // returns.
  private final ThermostatRoomTypeConverter __thermostatRoomTypeConverter = new ThermostatRoomTypeConverter();

  // Parses the temperatureUnit column of thermostat_systems. It is used only by the system fetch
  // helper, when a system is loaded as the related row of a room.
  private final TemperatureUnitConverter __temperatureUnitConverter = new TemperatureUnitConverter();

  // Parses the name column of thermostat_preferences into PreferenceName. It is used only by the
  // preference fetch helper, which hands it null for a NULL column.
  private final PreferenceNameConverter __preferenceNameConverter = new PreferenceNameConverter();

  // Turns the days text of a thermostat_schedules row into a List of DayOfWeek. It is used only by
  // the schedule fetch helper, which hands it null for a NULL column.
  private final ThermostatDayOfWeekConverter __thermostatDayOfWeekConverter = new ThermostatDayOfWeekConverter();

  // Binds a room into the 20-placeholder INSERT statement; insertRoom and insertRooms are its only
  // users. Bind positions 1 to 20 must match the column list in its createQuery text one for one.
  private final EntityInsertAdapter<ThermostatRoomEntity> __insertAdapterOfThermostatRoomEntity;

  // Binds a room into the UPDATE statement whose WHERE clause picks the row by id; updateRoom is
  // its only user. It binds the same 20 values as the insert adapter, plus the id a second time at
  // position 21.
  private final EntityDeleteOrUpdateAdapter<ThermostatRoomEntity> __updateAdapterOfThermostatRoomEntity;

  // Builds both adapters as anonymous classes that read the converter fields. Field initializers
  // run before this body, so the converters already exist when the adapters are created and when
  // they later bind.
  public ThermostatRoomDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfThermostatRoomEntity = new EntityInsertAdapter<ThermostatRoomEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ThermostatRoomEntity entity) {
        // Absent text fields are bound as SQL NULL rather than passed to bindText. A room without
        // an id, system id, origin id or name is written with NULL in those columns and reads back
        // with null in the same fields.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getSystemId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSystemId());
        }
        if (entity.getOriginRoomId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getOriginRoomId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getName());
        }
        // The room type is converted before binding, and the converter's result, not the enum,
        // decides between NULL and text. If the converter returns null for some input, position 5
        // is bound as NULL.
        final String _tmp = __thermostatRoomTypeConverter.toString(entity.getType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp);
        }
        if (entity.getTemperatureSourceDeviceId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTemperatureSourceDeviceId());
        }
        // Hysteresis is a primitive float widened to double for binding, so NULL is not possible
        // here. 0.5f is stored as exactly 0.5; 0.3f is stored as the double nearest that float,
        // which the readers' cast back to float turns into 0.3f again.
        statement.bindDouble(7, (double) entity.getTempHysteresisC());
        // The mode is stored as its constant name through __ControlMode_enumToString, for example
        // MANUAL as the text MANUAL. updateOffRoomsTargetTemperature compares this column with the
        // literal 'OFF', so that query depends on the text chosen for ControlMode.OFF.
        if (entity.getCurrentMode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, __ControlMode_enumToString(entity.getCurrentMode()));
        }
        // Nullable Float targets are bound as NULL or widened to double. The readers test for NULL
        // first, so an unset target reads back as null, not 0.
        if (entity.getCurrentTargetTempC() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getCurrentTargetTempC());
        }
        if (entity.getManualTargetTempC() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getManualTargetTempC());
        }
        // Creation and update times are primitive longs and are bound as they are. Whatever values
        // the entity carries are written unchanged; this adapter does not fill in or refresh them.
        statement.bindLong(11, entity.getCreatedAt());
        statement.bindLong(12, entity.getUpdatedAt());
        // The nested execution device occupies columns 13 and 14. A null device and a device whose
        // id and outlet are both null produce the same two NULLs, and the readers turn two NULLs
        // into a null device, so the second case reads back as null rather than as an empty
        // device.
        final ExecutionDevice _tmpExecutionDevice = entity.getExecutionDevice();
        if (_tmpExecutionDevice != null) {
          if (_tmpExecutionDevice.getDeviceId() == null) {
            statement.bindNull(13);
          } else {
            statement.bindText(13, _tmpExecutionDevice.getDeviceId());
          }
          // The outlet Integer is widened to long for binding. Readers cast it back to int, which
          // is lossless because only int values are written here.
          if (_tmpExecutionDevice.getOutlet() == null) {
            statement.bindNull(14);
          } else {
            statement.bindLong(14, _tmpExecutionDevice.getOutlet());
          }
        } else {
          statement.bindNull(13);
          statement.bindNull(14);
        }
        // The target range is read without a null check, so binding needs a non-null
        // TargetTempConfig; a null one fails with a NullPointerException before the statement
        // runs. Its min and max are widened from float to double like the hysteresis.
        final TargetTempConfig _tmpTargetTempConfig = entity.getTargetTempConfig();
        statement.bindDouble(15, (double) _tmpTargetTempConfig.getMin());
        statement.bindDouble(16, (double) _tmpTargetTempConfig.getMax());
        // Boost settings occupy columns 17 to 20 with the same all-NULL rule as the execution
        // device. A null BoostConfig and one whose four fields are all null are both written as
        // four NULLs, and both read back as a null BoostConfig.
        final BoostConfig _tmpBoostConfig = entity.getBoostConfig();
        if (_tmpBoostConfig != null) {
          if (_tmpBoostConfig.getTargetTempC() == null) {
            statement.bindNull(17);
          } else {
            statement.bindDouble(17, _tmpBoostConfig.getTargetTempC());
          }
          if (_tmpBoostConfig.getEndAtMs() == null) {
            statement.bindNull(18);
          } else {
            statement.bindLong(18, _tmpBoostConfig.getEndAtMs());
          }
          // SQLite has no boolean type, so cancel is stored as an integer: true becomes 1, false
          // becomes 0 and null stays NULL. Readers treat any non-zero value as true.
          final Integer _tmp_1 = _tmpBoostConfig.getCancel() == null ? null : (_tmpBoostConfig.getCancel() ? 1 : 0);
          if (_tmp_1 == null) {
            statement.bindNull(19);
          } else {
            statement.bindLong(19, _tmp_1);
          }
          if (_tmpBoostConfig.getDurationSeconds() == null) {
            statement.bindNull(20);
          } else {
            statement.bindLong(20, _tmpBoostConfig.getDurationSeconds());
          }
        } else {
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes which bind position feeds which column; for example,
        // position 7 is tempHysteresisC and position 19 is boost_cancel. OR ABORT means a row that
        // breaks a constraint, such as a duplicate unique key, makes the statement fail with an
        // error and leaves the existing row as it was.
        return "INSERT OR ABORT INTO `thermostat_rooms` (`id`,`systemId`,`originRoomId`,`name`,`type`,`temperatureSourceDeviceId`,`tempHysteresisC`,`currentMode`,`currentTargetTempC`,`manualTargetTempC`,`createdAt`,`updatedAt`,`exec_deviceId`,`exec_outlet`,`target_min`,`target_max`,`boost_targetTempC`,`boost_endAtMs`,`boost_cancel`,`boost_durationSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Builds the update adapter. Its bind repeats the insert binding for positions 1 to 20, so a
    // new column has to be added to both bind methods and both SQL strings.
    this.__updateAdapterOfThermostatRoomEntity = new EntityDeleteOrUpdateAdapter<ThermostatRoomEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ThermostatRoomEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getSystemId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSystemId());
        }
        if (entity.getOriginRoomId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getOriginRoomId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getName());
        }
        final String _tmp = __thermostatRoomTypeConverter.toString(entity.getType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp);
        }
        if (entity.getTemperatureSourceDeviceId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTemperatureSourceDeviceId());
        }
        statement.bindDouble(7, (double) entity.getTempHysteresisC());
        if (entity.getCurrentMode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, __ControlMode_enumToString(entity.getCurrentMode()));
        }
        if (entity.getCurrentTargetTempC() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getCurrentTargetTempC());
        }
        if (entity.getManualTargetTempC() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getManualTargetTempC());
        }
        statement.bindLong(11, entity.getCreatedAt());
        statement.bindLong(12, entity.getUpdatedAt());
        final ExecutionDevice _tmpExecutionDevice = entity.getExecutionDevice();
        if (_tmpExecutionDevice != null) {
          if (_tmpExecutionDevice.getDeviceId() == null) {
            statement.bindNull(13);
          } else {
            statement.bindText(13, _tmpExecutionDevice.getDeviceId());
          }
          if (_tmpExecutionDevice.getOutlet() == null) {
            statement.bindNull(14);
          } else {
            statement.bindLong(14, _tmpExecutionDevice.getOutlet());
          }
        } else {
          statement.bindNull(13);
          statement.bindNull(14);
        }
        final TargetTempConfig _tmpTargetTempConfig = entity.getTargetTempConfig();
        statement.bindDouble(15, (double) _tmpTargetTempConfig.getMin());
        statement.bindDouble(16, (double) _tmpTargetTempConfig.getMax());
        final BoostConfig _tmpBoostConfig = entity.getBoostConfig();
        if (_tmpBoostConfig != null) {
          if (_tmpBoostConfig.getTargetTempC() == null) {
            statement.bindNull(17);
          } else {
            statement.bindDouble(17, _tmpBoostConfig.getTargetTempC());
          }
          if (_tmpBoostConfig.getEndAtMs() == null) {
            statement.bindNull(18);
          } else {
            statement.bindLong(18, _tmpBoostConfig.getEndAtMs());
          }
          final Integer _tmp_1 = _tmpBoostConfig.getCancel() == null ? null : (_tmpBoostConfig.getCancel() ? 1 : 0);
          if (_tmp_1 == null) {
            statement.bindNull(19);
          } else {
            statement.bindLong(19, _tmp_1);
          }
          if (_tmpBoostConfig.getDurationSeconds() == null) {
            statement.bindNull(20);
          } else {
            statement.bindLong(20, _tmpBoostConfig.getDurationSeconds());
          }
        } else {
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
        }
        // Position 21 feeds the WHERE clause and takes the same getId value as position 1. For id
        // r1 the statement runs SET id = r1 ... WHERE id = r1, so the row is found by its current
        // id and the id itself cannot be changed through this adapter. A null id matches no row,
        // since id = NULL is never true in SQL.
        if (entity.getId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Every stored column is overwritten from the entity, so fields left unset in the passed
        // object replace the stored values too. If no row has the id, nothing changes and no error
        // is raised; OR ABORT matters only when the new values break a constraint.
        return "UPDATE OR ABORT `thermostat_rooms` SET `id` = ?,`systemId` = ?,`originRoomId` = ?,`name` = ?,`type` = ?,`temperatureSourceDeviceId` = ?,`tempHysteresisC` = ?,`currentMode` = ?,`currentTargetTempC` = ?,`manualTargetTempC` = ?,`createdAt` = ?,`updatedAt` = ?,`exec_deviceId` = ?,`exec_outlet` = ?,`target_min` = ?,`target_max` = ?,`boost_targetTempC` = ?,`boost_endAtMs` = ?,`boost_cancel` = ?,`boost_durationSeconds` = ? WHERE `id` = ?";
      }
    };
  }

  // Inserts one room. The false flag asks for a writable connection and the true flag wraps the
  // work in a transaction. A null room fails in requireNonNull before any database work starts,
  // and a conflicting row makes the insert throw instead of replacing the stored row.
  @Override
  public Object insertRoom(final ThermostatRoomEntity room,
      final Continuation<? super Unit> $completion) {
    Objects.requireNonNull(room);
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatRoomEntity.insert(_connection, room);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Inserts the whole list with one adapter call inside one transaction. If one row aborts, the
  // exception propagates out of the transaction, which then does not commit. A null list fails in
  // requireNonNull before anything is written.
  @Override
  public Object insertRooms(final List<ThermostatRoomEntity> rooms,
      final Continuation<? super Unit> $completion) {
    Objects.requireNonNull(rooms);
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatRoomEntity.insert(_connection, rooms);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Overwrites the row whose id equals room.getId() with every field of room. The adapter's handle
  // call reports how many rows it changed, but that count is dropped and the call returns Unit, so
  // a caller cannot tell whether a row matched.
  @Override
  public Object updateRoom(final ThermostatRoomEntity room,
      final Continuation<? super Unit> $completion) {
    Objects.requireNonNull(room);
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfThermostatRoomEntity.handle(_connection, room);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Suspends until the room with the given id is read, returning null if there is none. The first
  // flag marks the work read-only and the second leaves it outside a transaction, which suits a
  // single SELECT with no follow-up queries.
  @Override
  public Object getRoomById(final String roomId,
      final Continuation<? super ThermostatRoomEntity> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null roomId is bound as NULL. Because id = NULL is never true in SQL, the query
        // returns no rows and the method returns null.
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        // SELECT * leaves the column order to the table definition, so each column is located by
        // name. A column missing from the table makes getColumnIndexOrThrow throw rather than read
        // the wrong column.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        final ThermostatRoomEntity _result;
        // Only the first row is read and the statement is not stepped again, so if several rows
        // matched, the rest would be ignored. No row gives a null result.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          // The converter receives the raw text or null, and its result becomes the room type
          // without further checks.
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          // Hysteresis is read as a primitive with no NULL check, because the entity field is a
          // non-null float. The stored double is narrowed back to float.
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            // Non-NULL mode text is parsed strictly. Text other than AUTO, MANUAL or OFF,
            // including lowercase auto, makes the whole read fail with IllegalArgumentException.
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          // Both timestamps are primitives read without NULL checks, mirroring the insert side,
          // which binds them as plain longs.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          // The execution device is rebuilt unless both of its columns are NULL. With
          // exec_deviceId = dev1 and exec_outlet = NULL it becomes ExecutionDevice(dev1, null);
          // with both NULL the room gets a null device.
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          // The target range has no NULL test and is built for every row, matching the insert
          // side, which requires it.
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          // A BoostConfig is created as soon as any one of the four boost columns is non-NULL. For
          // example, boost_endAtMs alone set gives BoostConfig(null, endAt, null, null), while
          // four NULLs give a null boost.
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            // Converts the integer back to Boolean: NULL stays null, 0 becomes false, and any
            // other value, such as 1 or 2, becomes true.
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          // The constructor takes fields in a different order from the columns. The execution
          // device comes right after the temperature source id, and hysteresis, target range and
          // boost come before the mode and targets. Two arguments of the same type swapped here
          // would compile and mix up the values.
          _result = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads every room in the table into a list, which is empty when the table is empty. The SQL
  // names each column explicitly, with the embedded exec_, target_ and boost_ columns first, and
  // the indices below are fixed to that order instead of being looked up by name. There is no
  // ORDER BY, so list order is whatever SQLite returns.
  @Override
  public Object getAllRooms(final Continuation<? super List<ThermostatRoomEntity>> $completion) {
    final String _sql = "SELECT `exec_deviceId`, `exec_outlet`, `target_min`, `target_max`, `boost_targetTempC`, `boost_endAtMs`, `boost_cancel`, `boost_durationSeconds`, `thermostat_rooms`.`id` AS `id`, `thermostat_rooms`.`systemId` AS `systemId`, `thermostat_rooms`.`originRoomId` AS `originRoomId`, `thermostat_rooms`.`name` AS `name`, `thermostat_rooms`.`type` AS `type`, `thermostat_rooms`.`temperatureSourceDeviceId` AS `temperatureSourceDeviceId`, `thermostat_rooms`.`tempHysteresisC` AS `tempHysteresisC`, `thermostat_rooms`.`currentMode` AS `currentMode`, `thermostat_rooms`.`currentTargetTempC` AS `currentTargetTempC`, `thermostat_rooms`.`manualTargetTempC` AS `manualTargetTempC`, `thermostat_rooms`.`createdAt` AS `createdAt`, `thermostat_rooms`.`updatedAt` AS `updatedAt` FROM thermostat_rooms";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // These fixed positions are tied to the SELECT text above. Moving or adding a column in
        // that text without renumbering here would read values from the wrong column.
        final int _columnIndexOfExecutionDeviceDeviceId = 0;
        final int _columnIndexOfExecutionDeviceOutlet = 1;
        final int _columnIndexOfTargetTempConfigMin = 2;
        final int _columnIndexOfTargetTempConfigMax = 3;
        final int _columnIndexOfBoostConfigTargetTempC = 4;
        final int _columnIndexOfBoostConfigEndAtMs = 5;
        final int _columnIndexOfBoostConfigCancel = 6;
        final int _columnIndexOfBoostConfigDurationSeconds = 7;
        final int _columnIndexOfId = 8;
        final int _columnIndexOfSystemId = 9;
        final int _columnIndexOfOriginRoomId = 10;
        final int _columnIndexOfName = 11;
        final int _columnIndexOfType = 12;
        final int _columnIndexOfTemperatureSourceDeviceId = 13;
        final int _columnIndexOfTempHysteresisC = 14;
        final int _columnIndexOfCurrentMode = 15;
        final int _columnIndexOfCurrentTargetTempC = 16;
        final int _columnIndexOfManualTargetTempC = 17;
        final int _columnIndexOfCreatedAt = 18;
        final int _columnIndexOfUpdatedAt = 19;
        // Starts empty, so a table with no rooms yields an empty list rather than null.
        final List<ThermostatRoomEntity> _result = new ArrayList<ThermostatRoomEntity>();
        // Each row yields one entity through the same mapping used by getRoomById, and rows are
        // appended in the order they are stepped.
        while (_stmt.step()) {
          final ThermostatRoomEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _item = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Suspends until the rooms of one system are read. An unknown systemId gives an empty list, and
  // so does a null one, because systemId = NULL matches no row. Columns are found by name because
  // the query uses SELECT *.
  @Override
  public Object getRoomsBySystemId(final String systemId,
      final Continuation<? super List<ThermostatRoomEntity>> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE systemId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        final List<ThermostatRoomEntity> _result = new ArrayList<ThermostatRoomEntity>();
        // Rows become entities with the same null and embedded rules as getRoomById, one list
        // element per row. They appear in the order SQLite returns them, since the query has no
        // ORDER BY.
        while (_stmt.step()) {
          final ThermostatRoomEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _item = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns a Flow that runs the system query when collected and runs it again whenever Room
  // reports a change to thermostat_rooms. The whole table is watched, so a change to a room of
  // another system also triggers a fresh query. The false flag runs each query outside a
  // transaction.
  @Override
  public Flow<List<ThermostatRoomEntity>> observeRoomsBySystemId(final String systemId) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE systemId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_rooms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // A new list is created on each run, so each emitted value is independent of earlier ones.
        final List<ThermostatRoomEntity> _result = new ArrayList<ThermostatRoomEntity>();
        // Each run makes a full pass over the rows; an empty list is emitted when the system has
        // no rooms.
        while (_stmt.step()) {
          final ThermostatRoomEntity _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _item = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns a Flow of one room that re-queries on any change to thermostat_rooms. When the room
  // does not exist, or is deleted later, the re-run finds no row and the Flow emits null.
  @Override
  public Flow<ThermostatRoomEntity> observeRoom(final String roomId) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_rooms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        final ThermostatRoomEntity _result;
        // Only the first matching row is read on each run, as in getRoomById.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _result = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          // No row emits null, so collectors must handle a null room, for example after deleteRoom
          // removes it.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns a Flow of a room paired with its system. Both thermostat_systems and thermostat_rooms
  // are watched, so a change to the system row also re-runs the query. The true flag runs each run
  // in a transaction, so the room read and the system lookup see the same database state.
  @Override
  public Flow<ThermostatRoomWithSystem> observeRoomWithSystem(final String roomId) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return FlowUtil.createFlow(__db, true, new String[] {"thermostat_systems",
        "thermostat_rooms"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Keys are the system ids of the matched rows, each first mapped to null. The fetch helper
        // replaces a null with the loaded system where one exists.
        final ArrayMap<String, ThermostatSystemEntity> _collectionthermostatSystem = new ArrayMap<String, ThermostatSystemEntity>();
        // This first pass walks every row only to collect keys; nothing is built yet.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfSystemId);
          }
          // A room with a NULL systemId adds no key and later gets a null system without a lookup.
          if (_tmpKey != null) {
            _collectionthermostatSystem.put(_tmpKey, null);
          }
        }
        // reset rewinds the statement so the rows can be stepped again. The bound roomId stays in
        // place, so the second pass sees the same rows.
        _stmt.reset();
        // Loads every collected system with one IN query on this connection before any room is
        // built, so the map is complete when the second pass reads from it.
        __fetchRelationshipthermostatSystemsAscomGalrenexCommonDbEntityThermostatSystemEntity(_connection, _collectionthermostatSystem);
        final ThermostatRoomWithSystem _result;
        // Second pass: only the first row becomes a result, and the result is null if the query
        // matched nothing.
        if (_stmt.step()) {
          final ThermostatRoomEntity _tmpRoom;
          // Builds the room inline with the same rules as the other readers. NULL text becomes
          // null, the execution device and boost are null only when all their columns are NULL,
          // cancel is true for any non-zero value, and hysteresis, target range and timestamps are
          // read without NULL checks.
          _tmpRoom = new ThermostatRoomEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId),_stmt.isNull(_columnIndexOfSystemId) ? null : _stmt.getText(_columnIndexOfSystemId),_stmt.isNull(_columnIndexOfOriginRoomId) ? null : _stmt.getText(_columnIndexOfOriginRoomId),_stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName),__thermostatRoomTypeConverter.fromString(_stmt.isNull(_columnIndexOfType) ? null : _stmt.getText(_columnIndexOfType)),_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId) ? null : _stmt.getText(_columnIndexOfTemperatureSourceDeviceId),(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) ? null : new ExecutionDevice(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) ? null : _stmt.getText(_columnIndexOfExecutionDeviceDeviceId),_stmt.isNull(_columnIndexOfExecutionDeviceOutlet) ? null : (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet))),(float) (_stmt.getDouble(_columnIndexOfTempHysteresisC)),new TargetTempConfig((float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin)),(float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax))),(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) ? null : new BoostConfig(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC)),_stmt.isNull(_columnIndexOfBoostConfigEndAtMs) ? null : _stmt.getLong(_columnIndexOfBoostConfigEndAtMs),_stmt.isNull(_columnIndexOfBoostConfigCancel) ? null : ((int) (_stmt.getLong(_columnIndexOfBoostConfigCancel))) != 0,_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds) ? null : _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds)),_stmt.isNull(_columnIndexOfCurrentMode) ? null : __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode)),_stmt.isNull(_columnIndexOfCurrentTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC)),_stmt.isNull(_columnIndexOfManualTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC)),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt));
          final ThermostatSystemEntity _tmpSystem;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystem = null;
          } else {
            final String _tmpKey_1 = _stmt.getText(_columnIndexOfSystemId);
            // If the room's systemId has no row in thermostat_systems, the map still holds the
            // null placeholder, so the pair carries a null system rather than failing.
            _tmpSystem = _collectionthermostatSystem.get(_tmpKey_1);
          }
          // The pair holds the room built above together with its system, or null when none was
          // found.
          _result = new ThermostatRoomWithSystem(_tmpRoom,_tmpSystem);
        } else {
          // A missing room yields null rather than a pair holding a null room.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Suspend counterpart of observeRoomWithSystem: one read of the room and its system. The second
  // true flag wraps the room query and the system IN query in one transaction, so both reads see
  // the same database state.
  @Override
  public Object getRoomWithSystem(final String roomId,
      final Continuation<? super ThermostatRoomWithSystem> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Collects the system id of every matched row, as in observeRoomWithSystem. Duplicate ids
        // collapse into one key because ArrayMap keys are unique.
        final ArrayMap<String, ThermostatSystemEntity> _collectionthermostatSystem = new ArrayMap<String, ThermostatSystemEntity>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfSystemId);
          }
          if (_tmpKey != null) {
            _collectionthermostatSystem.put(_tmpKey, null);
          }
        }
        // Rewinds for the second pass after key collection; the fetch below needs the keys but
        // must not consume the rows.
        _stmt.reset();
        __fetchRelationshipthermostatSystemsAscomGalrenexCommonDbEntityThermostatSystemEntity(_connection, _collectionthermostatSystem);
        final ThermostatRoomWithSystem _result;
        if (_stmt.step()) {
          final ThermostatRoomEntity _tmpRoom;
          _tmpRoom = new ThermostatRoomEntity(_stmt.isNull(_columnIndexOfId) ? null : _stmt.getText(_columnIndexOfId),_stmt.isNull(_columnIndexOfSystemId) ? null : _stmt.getText(_columnIndexOfSystemId),_stmt.isNull(_columnIndexOfOriginRoomId) ? null : _stmt.getText(_columnIndexOfOriginRoomId),_stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName),__thermostatRoomTypeConverter.fromString(_stmt.isNull(_columnIndexOfType) ? null : _stmt.getText(_columnIndexOfType)),_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId) ? null : _stmt.getText(_columnIndexOfTemperatureSourceDeviceId),(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) ? null : new ExecutionDevice(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) ? null : _stmt.getText(_columnIndexOfExecutionDeviceDeviceId),_stmt.isNull(_columnIndexOfExecutionDeviceOutlet) ? null : (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet))),(float) (_stmt.getDouble(_columnIndexOfTempHysteresisC)),new TargetTempConfig((float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin)),(float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax))),(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) ? null : new BoostConfig(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC)),_stmt.isNull(_columnIndexOfBoostConfigEndAtMs) ? null : _stmt.getLong(_columnIndexOfBoostConfigEndAtMs),_stmt.isNull(_columnIndexOfBoostConfigCancel) ? null : ((int) (_stmt.getLong(_columnIndexOfBoostConfigCancel))) != 0,_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds) ? null : _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds)),_stmt.isNull(_columnIndexOfCurrentMode) ? null : __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode)),_stmt.isNull(_columnIndexOfCurrentTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC)),_stmt.isNull(_columnIndexOfManualTargetTempC) ? null : (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC)),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt));
          final ThermostatSystemEntity _tmpSystem;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystem = null;
          } else {
            final String _tmpKey_1 = _stmt.getText(_columnIndexOfSystemId);
            // Reads the loaded system for this room's systemId; a system id absent from
            // thermostat_systems yields null here.
            _tmpSystem = _collectionthermostatSystem.get(_tmpKey_1);
          }
          _result = new ThermostatRoomWithSystem(_tmpRoom,_tmpSystem);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads one room with its preferences and its schedules, or null if the id matches nothing. Both
  // child lists are loaded by room id with separate IN queries, all inside one transaction, so the
  // room and both lists reflect the same state.
  @Override
  public Object getRoomWithSchedulesAndPreferences(final String roomId,
      final Continuation<? super ThermostatRoomWithPreferencesAndSchedules> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Preferences and schedules each get a map from room id to a list that the fetch helpers
        // append to. Pre-seeding an empty list for each id means a room without children gets an
        // empty list, not null.
        final ArrayMap<String, ArrayList<ThermostatPreferenceEntity>> _collectionpreferences = new ArrayMap<String, ArrayList<ThermostatPreferenceEntity>>();
        final ArrayMap<String, ArrayList<ThermostatScheduleEntity>> _collectionschedules = new ArrayMap<String, ArrayList<ThermostatScheduleEntity>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            // The containsKey check keeps the first list for an id seen more than once, so
            // repeated ids share one list instead of replacing it.
            if (!_collectionpreferences.containsKey(_tmpKey)) {
              _collectionpreferences.put(_tmpKey, new ArrayList<ThermostatPreferenceEntity>());
            }
          }
          // The id is read a second time for the schedule map, so both maps end up with exactly
          // the same keys.
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionschedules.containsKey(_tmpKey_1)) {
              _collectionschedules.put(_tmpKey_1, new ArrayList<ThermostatScheduleEntity>());
            }
          }
        }
        // Rewinds so the second pass can read the room; the roomId binding is kept.
        _stmt.reset();
        // Fills the preference lists; the next call fills the schedule lists with its own IN
        // query. Their order does not matter, since each call touches only its own map.
        __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(_connection, _collectionpreferences);
        __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(_connection, _collectionschedules);
        final ThermostatRoomWithPreferencesAndSchedules _result;
        if (_stmt.step()) {
          final ThermostatRoomEntity _tmpRoom;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          // The room is built in full before its lists are looked up, with the same field rules as
          // getRoomById.
          _tmpRoom = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          final List<ThermostatPreferenceEntity> _tmpPreferencesCollection;
          final String _tmpKey_2;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_columnIndexOfId);
          }
          // A non-null id looks up the list seeded in the first pass, now filled by the helper. A
          // NULL id never got a map entry, so it receives a new empty list instead.
          if (_tmpKey_2 != null) {
            _tmpPreferencesCollection = _collectionpreferences.get(_tmpKey_2);
          } else {
            _tmpPreferencesCollection = new ArrayList<ThermostatPreferenceEntity>();
          }
          final List<ThermostatScheduleEntity> _tmpSchedulesCollection;
          final String _tmpKey_3;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_3 != null) {
            _tmpSchedulesCollection = _collectionschedules.get(_tmpKey_3);
          } else {
            _tmpSchedulesCollection = new ArrayList<ThermostatScheduleEntity>();
          }
          // Pairs the room with its two lists. Preferences and schedules appear in the order the
          // IN queries returned them, since those queries have no ORDER BY.
          _result = new ThermostatRoomWithPreferencesAndSchedules(_tmpRoom,_tmpPreferencesCollection,_tmpSchedulesCollection);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads one room with its schedules but not its preferences, or null when no row matches. Uses
  // the same two-pass pattern as getRoomWithSchedulesAndPreferences, with only the schedule map,
  // inside one transaction.
  @Override
  public Object getRoomWithSchedules(final String roomId,
      final Continuation<? super ThermostatRoomWithSchedules> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Maps room id to schedule list. Each matched id is seeded with an empty list, so a room
        // with no schedules still gets a non-null list.
        final ArrayMap<String, ArrayList<ThermostatScheduleEntity>> _collectionschedules = new ArrayMap<String, ArrayList<ThermostatScheduleEntity>>();
        // First pass: walks the matched rows only to seed the map keys; with no matching row the
        // map stays empty and the fetch below returns at once.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionschedules.containsKey(_tmpKey)) {
              _collectionschedules.put(_tmpKey, new ArrayList<ThermostatScheduleEntity>());
            }
          }
        }
        // Rewinds, then fills the schedule lists with one IN query on roomId before the room is
        // built.
        _stmt.reset();
        __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(_connection, _collectionschedules);
        final ThermostatRoomWithSchedules _result;
        if (_stmt.step()) {
          final ThermostatRoomEntity _tmpRoom;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _tmpRoom = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          final List<ThermostatScheduleEntity> _tmpSchedulesCollection;
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            // Looks up the list filled by the schedule helper; an id with no schedule rows keeps
            // the empty list seeded in the first pass.
            _tmpSchedulesCollection = _collectionschedules.get(_tmpKey_1);
          } else {
            _tmpSchedulesCollection = new ArrayList<ThermostatScheduleEntity>();
          }
          _result = new ThermostatRoomWithSchedules(_tmpRoom,_tmpSchedulesCollection);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads one room with its preferences only, or null when no row matches. Follows the same
  // collect, rewind, fetch and build order as the schedule variant, inside one transaction.
  @Override
  public Object getRoomWithPreferences(final String roomId,
      final Continuation<? super ThermostatRoomWithPreferences> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Maps room id to preference list, seeded empty per id, so a room with no preferences gets
        // an empty list.
        final ArrayMap<String, ArrayList<ThermostatPreferenceEntity>> _collectionpreferences = new ArrayMap<String, ArrayList<ThermostatPreferenceEntity>>();
        // First pass seeds the preference map; with no matching row the map stays empty and the
        // fetch below prepares no statement.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionpreferences.containsKey(_tmpKey)) {
              _collectionpreferences.put(_tmpKey, new ArrayList<ThermostatPreferenceEntity>());
            }
          }
        }
        // Rewinds and loads preferences for the collected room ids before building the single
        // result.
        _stmt.reset();
        __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(_connection, _collectionpreferences);
        final ThermostatRoomWithPreferences _result;
        if (_stmt.step()) {
          final ThermostatRoomEntity _tmpRoom;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _tmpRoom = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          final List<ThermostatPreferenceEntity> _tmpPreferencesCollection;
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            // Takes the list from the map, as filled by the preference helper; a NULL room id
            // falls back to a new empty list.
            _tmpPreferencesCollection = _collectionpreferences.get(_tmpKey_1);
          } else {
            _tmpPreferencesCollection = new ArrayList<ThermostatPreferenceEntity>();
          }
          _result = new ThermostatRoomWithPreferences(_tmpRoom,_tmpPreferencesCollection);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads every room with its preferences and schedules. Children of all rooms are loaded with one
  // IN query per child table, or in batches of at most 999 ids when there are more rooms, instead
  // of one query per room. The work runs in one transaction, so rooms and children match.
  @Override
  public Object getAllRoomsWithSchedulesAndPreferences(
      final Continuation<? super List<ThermostatRoomWithPreferencesAndSchedules>> $completion) {
    // Columns are listed explicitly in table order starting with id, unlike getAllRooms, which
    // lists the embedded columns first. The fixed indices below follow this text, not the other
    // query.
    final String _sql = "SELECT `thermostat_rooms`.`id` AS `id`, `thermostat_rooms`.`systemId` AS `systemId`, `thermostat_rooms`.`originRoomId` AS `originRoomId`, `thermostat_rooms`.`name` AS `name`, `thermostat_rooms`.`type` AS `type`, `thermostat_rooms`.`temperatureSourceDeviceId` AS `temperatureSourceDeviceId`, `thermostat_rooms`.`tempHysteresisC` AS `tempHysteresisC`, `thermostat_rooms`.`currentMode` AS `currentMode`, `thermostat_rooms`.`currentTargetTempC` AS `currentTargetTempC`, `thermostat_rooms`.`manualTargetTempC` AS `manualTargetTempC`, `thermostat_rooms`.`createdAt` AS `createdAt`, `thermostat_rooms`.`updatedAt` AS `updatedAt`, `thermostat_rooms`.`exec_deviceId` AS `exec_deviceId`, `thermostat_rooms`.`exec_outlet` AS `exec_outlet`, `thermostat_rooms`.`target_min` AS `target_min`, `thermostat_rooms`.`target_max` AS `target_max`, `thermostat_rooms`.`boost_targetTempC` AS `boost_targetTempC`, `thermostat_rooms`.`boost_endAtMs` AS `boost_endAtMs`, `thermostat_rooms`.`boost_cancel` AS `boost_cancel`, `thermostat_rooms`.`boost_durationSeconds` AS `boost_durationSeconds` FROM thermostat_rooms";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Fixed positions that match the SELECT above: id is 0 and boost_durationSeconds is 19.
        // Moving a column in the text requires renumbering here.
        final int _columnIndexOfId = 0;
        final int _columnIndexOfSystemId = 1;
        final int _columnIndexOfOriginRoomId = 2;
        final int _columnIndexOfName = 3;
        final int _columnIndexOfType = 4;
        final int _columnIndexOfTemperatureSourceDeviceId = 5;
        final int _columnIndexOfTempHysteresisC = 6;
        final int _columnIndexOfCurrentMode = 7;
        final int _columnIndexOfCurrentTargetTempC = 8;
        final int _columnIndexOfManualTargetTempC = 9;
        final int _columnIndexOfCreatedAt = 10;
        final int _columnIndexOfUpdatedAt = 11;
        final int _columnIndexOfExecutionDeviceDeviceId = 12;
        final int _columnIndexOfExecutionDeviceOutlet = 13;
        final int _columnIndexOfTargetTempConfigMin = 14;
        final int _columnIndexOfTargetTempConfigMax = 15;
        final int _columnIndexOfBoostConfigTargetTempC = 16;
        final int _columnIndexOfBoostConfigEndAtMs = 17;
        final int _columnIndexOfBoostConfigCancel = 18;
        final int _columnIndexOfBoostConfigDurationSeconds = 19;
        final ArrayMap<String, ArrayList<ThermostatPreferenceEntity>> _collectionpreferences = new ArrayMap<String, ArrayList<ThermostatPreferenceEntity>>();
        final ArrayMap<String, ArrayList<ThermostatScheduleEntity>> _collectionschedules = new ArrayMap<String, ArrayList<ThermostatScheduleEntity>>();
        // First pass collects every room id as a key in both maps. With an empty table both maps
        // stay empty and the fetch helpers return at once.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionpreferences.containsKey(_tmpKey)) {
              _collectionpreferences.put(_tmpKey, new ArrayList<ThermostatPreferenceEntity>());
            }
          }
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionschedules.containsKey(_tmpKey_1)) {
              _collectionschedules.put(_tmpKey_1, new ArrayList<ThermostatScheduleEntity>());
            }
          }
        }
        _stmt.reset();
        __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(_connection, _collectionpreferences);
        __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(_connection, _collectionschedules);
        final List<ThermostatRoomWithPreferencesAndSchedules> _result = new ArrayList<ThermostatRoomWithPreferencesAndSchedules>();
        // Second pass builds one item per row, pairing each room with the lists gathered for its
        // id; an empty table gives an empty list.
        while (_stmt.step()) {
          final ThermostatRoomWithPreferencesAndSchedules _item;
          final ThermostatRoomEntity _tmpRoom;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _tmpRoom = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          final List<ThermostatPreferenceEntity> _tmpPreferencesCollection;
          final String _tmpKey_2;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_2 != null) {
            // Rooms sharing an id would get the same list object here, since the map holds one
            // list per key.
            _tmpPreferencesCollection = _collectionpreferences.get(_tmpKey_2);
          } else {
            _tmpPreferencesCollection = new ArrayList<ThermostatPreferenceEntity>();
          }
          final List<ThermostatScheduleEntity> _tmpSchedulesCollection;
          final String _tmpKey_3;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_3 != null) {
            _tmpSchedulesCollection = _collectionschedules.get(_tmpKey_3);
          } else {
            _tmpSchedulesCollection = new ArrayList<ThermostatScheduleEntity>();
          }
          // Each item pairs one room with the lists seeded for its id in the first pass and filled
          // by the helpers.
          _item = new ThermostatRoomWithPreferencesAndSchedules(_tmpRoom,_tmpPreferencesCollection,_tmpSchedulesCollection);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads the rooms of one system with their preferences and schedules in one transaction. A null
  // or unknown systemId matches no row and leaves both maps empty, so no child query runs and the
  // result is an empty list.
  @Override
  public Object getRoomsWithSchedulesAndPreferencesBySystemId(final String systemId,
      final Continuation<? super List<ThermostatRoomWithPreferencesAndSchedules>> $completion) {
    final String _sql = "SELECT * FROM thermostat_rooms WHERE systemId = ?";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfSystemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "systemId");
        final int _columnIndexOfOriginRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "originRoomId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfTemperatureSourceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureSourceDeviceId");
        final int _columnIndexOfTempHysteresisC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tempHysteresisC");
        final int _columnIndexOfCurrentMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentMode");
        final int _columnIndexOfCurrentTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentTargetTempC");
        final int _columnIndexOfManualTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualTargetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfExecutionDeviceDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfExecutionDeviceOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final int _columnIndexOfTargetTempConfigMin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_min");
        final int _columnIndexOfTargetTempConfigMax = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "target_max");
        final int _columnIndexOfBoostConfigTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_targetTempC");
        final int _columnIndexOfBoostConfigEndAtMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_endAtMs");
        final int _columnIndexOfBoostConfigCancel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_cancel");
        final int _columnIndexOfBoostConfigDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boost_durationSeconds");
        // Both maps are keyed by room id, not system id, because the child tables are matched on
        // roomId.
        final ArrayMap<String, ArrayList<ThermostatPreferenceEntity>> _collectionpreferences = new ArrayMap<String, ArrayList<ThermostatPreferenceEntity>>();
        final ArrayMap<String, ArrayList<ThermostatScheduleEntity>> _collectionschedules = new ArrayMap<String, ArrayList<ThermostatScheduleEntity>>();
        // First pass seeds both maps with the id of each room of the system.
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionpreferences.containsKey(_tmpKey)) {
              _collectionpreferences.put(_tmpKey, new ArrayList<ThermostatPreferenceEntity>());
            }
          }
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            if (!_collectionschedules.containsKey(_tmpKey_1)) {
              _collectionschedules.put(_tmpKey_1, new ArrayList<ThermostatScheduleEntity>());
            }
          }
        }
        // Rewinds to build the items. The bound systemId is kept, so the same rooms come back in
        // the second pass.
        _stmt.reset();
        // One preference query and one schedule query cover every room of the system.
        __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(_connection, _collectionpreferences);
        __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(_connection, _collectionschedules);
        final List<ThermostatRoomWithPreferencesAndSchedules> _result = new ArrayList<ThermostatRoomWithPreferencesAndSchedules>();
        // Builds the list item by item, from each room's fields and its two lists.
        while (_stmt.step()) {
          final ThermostatRoomWithPreferencesAndSchedules _item;
          final ThermostatRoomEntity _tmpRoom;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpSystemId;
          if (_stmt.isNull(_columnIndexOfSystemId)) {
            _tmpSystemId = null;
          } else {
            _tmpSystemId = _stmt.getText(_columnIndexOfSystemId);
          }
          final String _tmpOriginRoomId;
          if (_stmt.isNull(_columnIndexOfOriginRoomId)) {
            _tmpOriginRoomId = null;
          } else {
            _tmpOriginRoomId = _stmt.getText(_columnIndexOfOriginRoomId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final ThermostatRoomType _tmpType;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfType);
          }
          _tmpType = __thermostatRoomTypeConverter.fromString(_tmp);
          final String _tmpTemperatureSourceDeviceId;
          if (_stmt.isNull(_columnIndexOfTemperatureSourceDeviceId)) {
            _tmpTemperatureSourceDeviceId = null;
          } else {
            _tmpTemperatureSourceDeviceId = _stmt.getText(_columnIndexOfTemperatureSourceDeviceId);
          }
          final float _tmpTempHysteresisC;
          _tmpTempHysteresisC = (float) (_stmt.getDouble(_columnIndexOfTempHysteresisC));
          final ControlMode _tmpCurrentMode;
          if (_stmt.isNull(_columnIndexOfCurrentMode)) {
            _tmpCurrentMode = null;
          } else {
            _tmpCurrentMode = __ControlMode_stringToEnum(_stmt.getText(_columnIndexOfCurrentMode));
          }
          final Float _tmpCurrentTargetTempC;
          if (_stmt.isNull(_columnIndexOfCurrentTargetTempC)) {
            _tmpCurrentTargetTempC = null;
          } else {
            _tmpCurrentTargetTempC = (float) (_stmt.getDouble(_columnIndexOfCurrentTargetTempC));
          }
          final Float _tmpManualTargetTempC;
          if (_stmt.isNull(_columnIndexOfManualTargetTempC)) {
            _tmpManualTargetTempC = null;
          } else {
            _tmpManualTargetTempC = (float) (_stmt.getDouble(_columnIndexOfManualTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final ExecutionDevice _tmpExecutionDevice;
          if (!(_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId) && _stmt.isNull(_columnIndexOfExecutionDeviceOutlet))) {
            final String _tmpExecutionDevice_deviceId;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceDeviceId)) {
              _tmpExecutionDevice_deviceId = null;
            } else {
              _tmpExecutionDevice_deviceId = _stmt.getText(_columnIndexOfExecutionDeviceDeviceId);
            }
            final Integer _tmpExecutionDevice_outlet;
            if (_stmt.isNull(_columnIndexOfExecutionDeviceOutlet)) {
              _tmpExecutionDevice_outlet = null;
            } else {
              _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_columnIndexOfExecutionDeviceOutlet));
            }
            _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          } else {
            _tmpExecutionDevice = null;
          }
          final float _tmpTargetTempConfigMin;
          _tmpTargetTempConfigMin = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMin));
          final float _tmpTargetTempConfigMax;
          _tmpTargetTempConfigMax = (float) (_stmt.getDouble(_columnIndexOfTargetTempConfigMax));
          final TargetTempConfig _tmpTargetTempConfig;
          _tmpTargetTempConfig = new TargetTempConfig(_tmpTargetTempConfigMin,_tmpTargetTempConfigMax);
          final BoostConfig _tmpBoostConfig;
          if (!(_stmt.isNull(_columnIndexOfBoostConfigTargetTempC) && _stmt.isNull(_columnIndexOfBoostConfigEndAtMs) && _stmt.isNull(_columnIndexOfBoostConfigCancel) && _stmt.isNull(_columnIndexOfBoostConfigDurationSeconds))) {
            final Float _tmpBoostConfig_targetTempC;
            if (_stmt.isNull(_columnIndexOfBoostConfigTargetTempC)) {
              _tmpBoostConfig_targetTempC = null;
            } else {
              _tmpBoostConfig_targetTempC = (float) (_stmt.getDouble(_columnIndexOfBoostConfigTargetTempC));
            }
            final Long _tmpBoostConfig_endAtMs;
            if (_stmt.isNull(_columnIndexOfBoostConfigEndAtMs)) {
              _tmpBoostConfig_endAtMs = null;
            } else {
              _tmpBoostConfig_endAtMs = _stmt.getLong(_columnIndexOfBoostConfigEndAtMs);
            }
            final Boolean _tmpBoostConfig_cancel;
            final Integer _tmp_1;
            if (_stmt.isNull(_columnIndexOfBoostConfigCancel)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfBoostConfigCancel));
            }
            _tmpBoostConfig_cancel = _tmp_1 == null ? null : _tmp_1 != 0;
            final Long _tmpBoostConfig_durationSeconds;
            if (_stmt.isNull(_columnIndexOfBoostConfigDurationSeconds)) {
              _tmpBoostConfig_durationSeconds = null;
            } else {
              _tmpBoostConfig_durationSeconds = _stmt.getLong(_columnIndexOfBoostConfigDurationSeconds);
            }
            _tmpBoostConfig = new BoostConfig(_tmpBoostConfig_targetTempC,_tmpBoostConfig_endAtMs,_tmpBoostConfig_cancel,_tmpBoostConfig_durationSeconds);
          } else {
            _tmpBoostConfig = null;
          }
          _tmpRoom = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTempConfig,_tmpBoostConfig,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
          final List<ThermostatPreferenceEntity> _tmpPreferencesCollection;
          final String _tmpKey_2;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_2 != null) {
            _tmpPreferencesCollection = _collectionpreferences.get(_tmpKey_2);
          } else {
            _tmpPreferencesCollection = new ArrayList<ThermostatPreferenceEntity>();
          }
          final List<ThermostatScheduleEntity> _tmpSchedulesCollection;
          final String _tmpKey_3;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_3 != null) {
            _tmpSchedulesCollection = _collectionschedules.get(_tmpKey_3);
          } else {
            _tmpSchedulesCollection = new ArrayList<ThermostatScheduleEntity>();
          }
          _item = new ThermostatRoomWithPreferencesAndSchedules(_tmpRoom,_tmpPreferencesCollection,_tmpSchedulesCollection);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets currentTargetTempC for every room of one system whose mode column holds OFF, and returns
  // how many rows changed. For systemId s1 and 16.0f, if s1 has three rooms of which two are OFF,
  // both OFF rooms get 16.0 and the result is 2. The statement does not touch updatedAt.
  @Override
  public Object updateOffRoomsTargetTemperature(final String systemId, final float targetTempC,
      final Continuation<? super Integer> $completion) {
    // The literal 'OFF' must equal the text __ControlMode_enumToString writes for ControlMode.OFF.
    // Rooms with a NULL mode are not matched.
    final String _sql = "UPDATE thermostat_rooms SET currentTargetTempC = ? WHERE systemId = ? AND currentMode = 'OFF'";
    // Runs on a writable connection inside a transaction, so the update and the changed-row count
    // come from the same connection.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The float is widened to double and bound at position 1 as the new target; position 2 is
        // the system filter.
        _stmt.bindDouble(_argIndex, targetTempC);
        _argIndex = 2;
        // A null systemId binds NULL, matches no row and gives a result of 0.
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        // An UPDATE returns no rows, so one step runs it to completion.
        _stmt.step();
        // Reads the changed-row count on the same connection right after the step; that count is
        // the Integer result.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the room with the given id inside a write transaction. A missing or null id deletes
  // nothing and still returns normally; unlike the target update, no count is reported.
  @Override
  public Object deleteRoom(final String roomId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_rooms WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        // A DELETE returns no rows, so one step executes it.
        _stmt.step();
        // Returns Unit whether or not a row was removed.
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns no converter classes for Room to supply from outside, because the four converters this
  // class uses are created in its own field initializers.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each ControlMode to the text stored in currentMode. The switch names three constants and
  // any other value throws IllegalArgumentException, so a new constant needs a case here and a
  // matching case in __ControlMode_stringToEnum, or writing that mode fails.
  private String __ControlMode_enumToString(@NonNull final ControlMode _value) {
    switch (_value) {
      case AUTO: return "AUTO";
      case MANUAL: return "MANUAL";
      case OFF: return "OFF";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverse of __ControlMode_enumToString. Matching is exact and case-sensitive, and unlisted
  // text, such as a renamed constant left in old rows, throws IllegalArgumentException and fails
  // the whole read.
  private ControlMode __ControlMode_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "AUTO": return ControlMode.AUTO;
      case "MANUAL": return ControlMode.MANUAL;
      case "OFF": return ControlMode.OFF;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Replaces each null value in the map with the system whose id equals the key, using one IN
  // query on the caller's connection. Keys with no system row keep their null value. The map is
  // changed in place and nothing is returned.
  private void __fetchRelationshipthermostatSystemsAscomGalrenexCommonDbEntityThermostatSystemEntity(
      @NonNull final SQLiteConnection _connection,
      @NonNull final ArrayMap<String, ThermostatSystemEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to load, so no statement is prepared.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More than 999 keys are handed to the Room helper, which processes them in batches of at most
    // 999 and calls this method again for each batch. This keeps each IN list within a common
    // SQLite limit on bound parameters. The false flag marks the values as single entities, not
    // lists.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipthermostatSystemsAscomGalrenexCommonDbEntityThermostatSystemEntity(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`temperatureUnit`,`createdAt`,`updatedAt`,`sortOrder`,`antifrost_targetTempC`,`exec_deviceId`,`exec_outlet` FROM `thermostat_systems` WHERE `id` IN (");
    // Uses one placeholder per key: with keys s1, s2 and s3 the statement ends IN (?,?,?).
    final int _inputSize = __mapKeySet == null ? 1 : __mapKeySet.size();
    // Appends the comma-separated question marks, as many as the count just computed, between the
    // parentheses.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    {
      int _argIndex = 1;
      if (__mapKeySet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // Keys are bound in key-set iteration order, the same set whose size set the placeholder
        // count, so position 1 gets the first key and so on.
        for (String _item : __mapKeySet) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
    }
    try {
      // The key column is located by name. If it were absent, the helper would return without
      // filling anything and callers would see null systems.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions match the column list in the SQL text built above.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfTemperatureUnit = 2;
      final int _cursorIndexOfCreatedAt = 3;
      final int _cursorIndexOfUpdatedAt = 4;
      final int _cursorIndexOfSortOrder = 5;
      final int _cursorIndexOfAntifrostConfigTargetTempC = 6;
      final int _cursorIndexOfExecutionDeviceDeviceId = 7;
      final int _cursorIndexOfExecutionDeviceOutlet = 8;
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex);
        }
        // Rows are kept only for ids that are keys of the map; a later row with the same id would
        // overwrite the earlier value.
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final ThermostatSystemEntity _value;
          final String _tmpId;
          if (_stmt.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_cursorIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(_cursorIndexOfTemperatureUnit)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_cursorIndexOfTemperatureUnit);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
          final int _tmpSortOrder;
          // sortOrder is read as a long and narrowed to int.
          _tmpSortOrder = (int) (_stmt.getLong(_cursorIndexOfSortOrder));
          // Antifrost is built from one column with no NULL check, so every loaded system gets an
          // Antifrost object.
          final Antifrost _tmpAntifrostConfig;
          final float _tmpAntifrostConfig_targetTempC;
          _tmpAntifrostConfig_targetTempC = (float) (_stmt.getDouble(_cursorIndexOfAntifrostConfigTargetTempC));
          _tmpAntifrostConfig = new Antifrost(_tmpAntifrostConfig_targetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpExecutionDevice_deviceId;
          if (_stmt.isNull(_cursorIndexOfExecutionDeviceDeviceId)) {
            _tmpExecutionDevice_deviceId = null;
          } else {
            _tmpExecutionDevice_deviceId = _stmt.getText(_cursorIndexOfExecutionDeviceDeviceId);
          }
          final Integer _tmpExecutionDevice_outlet;
          if (_stmt.isNull(_cursorIndexOfExecutionDeviceOutlet)) {
            _tmpExecutionDevice_outlet = null;
          } else {
            _tmpExecutionDevice_outlet = (int) (_stmt.getLong(_cursorIndexOfExecutionDeviceOutlet));
          }
          // Unlike the room readers, this builds the system's execution device even when both of
          // its columns are NULL. A loaded system therefore never has a null device, but may have
          // one with a null id and outlet.
          _tmpExecutionDevice = new ExecutionDevice(_tmpExecutionDevice_deviceId,_tmpExecutionDevice_outlet);
          _value = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrostConfig,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          // put replaces the null placeholder for this key with the loaded system.
          _map.put(_tmpKey, _value);
        }
      }
    } finally {
      _stmt.close();
    }
  }

  // Appends to each room's list every preference whose roomId is a key of the map, using one IN
  // query on the caller's connection. The lists must already be in the map, because rows whose
  // roomId has no list are skipped rather than given one.
  private void __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(
      @NonNull final SQLiteConnection _connection,
      @NonNull final ArrayMap<String, ArrayList<ThermostatPreferenceEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // Without keys there is nothing to load, so no statement is prepared and the seeded lists stay
    // empty.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      // Over 999 room ids, the Room helper processes the keys in batches of at most 999 and calls
      // this method per batch. The true flag marks the values as lists.
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipthermostatPreferencesAscomGalrenexCommonDbEntityThermostatPreferenceEntity(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // Preferences are matched on roomId, not on their own id, so one IN query gathers the
    // preferences of every room in the map.
    _stringBuilder.append("SELECT `id`,`roomId`,`name`,`targetTempC`,`createdAt`,`updatedAt` FROM `thermostat_preferences` WHERE `roomId` IN (");
    final int _inputSize = __mapKeySet == null ? 1 : __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    {
      int _argIndex = 1;
      if (__mapKeySet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (String _item : __mapKeySet) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
    }
    try {
      // Rows are grouped by the roomId column, found by name; if it were missing, the helper would
      // return and the lists would stay empty.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "roomId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfName = 2;
      final int _cursorIndexOfTargetTempC = 3;
      final int _cursorIndexOfCreatedAt = 4;
      final int _cursorIndexOfUpdatedAt = 5;
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // Gets the list for this room; a roomId not in the map gives null, and the row is
          // skipped.
          final ArrayList<ThermostatPreferenceEntity> _values = _map.get(_tmpKey);
          if (_values != null) {
            final ThermostatPreferenceEntity _item_1;
            final String _tmpId;
            if (_stmt.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _stmt.getText(_cursorIndexOfId);
            }
            final String _tmpRoomId;
            if (_stmt.isNull(_cursorIndexOfRoomId)) {
              _tmpRoomId = null;
            } else {
              _tmpRoomId = _stmt.getText(_cursorIndexOfRoomId);
            }
            final PreferenceName _tmpName;
            final String _tmp;
            if (_stmt.isNull(_cursorIndexOfName)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_cursorIndexOfName);
            }
            // The preference name goes through the converter, which receives null for a NULL name
            // column.
            _tmpName = __preferenceNameConverter.fromString(_tmp);
            final float _tmpTargetTempC;
            // The preference target is a primitive read with no NULL check, unlike a schedule's
            // target, which may be null.
            _tmpTargetTempC = (float) (_stmt.getDouble(_cursorIndexOfTargetTempC));
            final long _tmpCreatedAt;
            _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            _item_1 = new ThermostatPreferenceEntity(_tmpId,_tmpRoomId,_tmpName,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
            // Rows are appended in the order SQLite returns them; without an ORDER BY that order
            // is not guaranteed.
            _values.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }

  // Appends to each room's list every schedule whose roomId is a key of the map, using one IN
  // query, or batches of at most 999 ids. Rows for rooms with no list in the map are skipped.
  private void __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(
      @NonNull final SQLiteConnection _connection,
      @NonNull final ArrayMap<String, ArrayList<ThermostatScheduleEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // Without keys there is nothing to load, so no statement is prepared.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipthermostatSchedulesAscomGalrenexCommonDbEntityThermostatScheduleEntity(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // The column list fixes the positions used by the indices below: id at 0 and roomId at 1, then
    // days through updatedAt at 2 to 8.
    _stringBuilder.append("SELECT `id`,`roomId`,`days`,`start`,`end`,`preferenceId`,`targetTempC`,`createdAt`,`updatedAt` FROM `thermostat_schedules` WHERE `roomId` IN (");
    final int _inputSize = __mapKeySet == null ? 1 : __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    {
      int _argIndex = 1;
      if (__mapKeySet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (String _item : __mapKeySet) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
    }
    try {
      // The grouping key is the roomId column, located by name; if it is missing, nothing is
      // appended.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "roomId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfDays = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfEnd = 4;
      final int _cursorIndexOfPreferenceId = 5;
      final int _cursorIndexOfTargetTempC = 6;
      final int _cursorIndexOfCreatedAt = 7;
      final int _cursorIndexOfUpdatedAt = 8;
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // Looks up the list seeded by the caller; a roomId outside the map yields null and the
          // row is dropped.
          final ArrayList<ThermostatScheduleEntity> _values = _map.get(_tmpKey);
          if (_values != null) {
            final ThermostatScheduleEntity _item_1;
            final String _tmpId;
            if (_stmt.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _stmt.getText(_cursorIndexOfId);
            }
            final String _tmpRoomId;
            if (_stmt.isNull(_cursorIndexOfRoomId)) {
              _tmpRoomId = null;
            } else {
              _tmpRoomId = _stmt.getText(_cursorIndexOfRoomId);
            }
            final List<DayOfWeek> _tmpDays;
            final String _tmp;
            if (_stmt.isNull(_cursorIndexOfDays)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getText(_cursorIndexOfDays);
            }
            // The days text goes through the converter, which receives null for a NULL column and
            // decides what list that becomes.
            _tmpDays = __thermostatDayOfWeekConverter.toDayOfWeekList(_tmp);
            // start and end are kept as the stored text. Nothing here parses them or checks their
            // order, so an end before the start is passed on as it is.
            final String _tmpStart;
            if (_stmt.isNull(_cursorIndexOfStart)) {
              _tmpStart = null;
            } else {
              _tmpStart = _stmt.getText(_cursorIndexOfStart);
            }
            final String _tmpEnd;
            if (_stmt.isNull(_cursorIndexOfEnd)) {
              _tmpEnd = null;
            } else {
              _tmpEnd = _stmt.getText(_cursorIndexOfEnd);
            }
            final String _tmpPreferenceId;
            if (_stmt.isNull(_cursorIndexOfPreferenceId)) {
              _tmpPreferenceId = null;
            } else {
              _tmpPreferenceId = _stmt.getText(_cursorIndexOfPreferenceId);
            }
            // A schedule's target is nullable: NULL stays null instead of becoming 0, and a stored
            // value is narrowed from double to float.
            final Float _tmpTargetTempC;
            if (_stmt.isNull(_cursorIndexOfTargetTempC)) {
              _tmpTargetTempC = null;
            } else {
              _tmpTargetTempC = (float) (_stmt.getDouble(_cursorIndexOfTargetTempC));
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            _item_1 = new ThermostatScheduleEntity(_tmpId,_tmpRoomId,_tmpDays,_tmpStart,_tmpEnd,_tmpPreferenceId,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
            // Schedules are appended in the order SQLite returns them, since the query sets no
            // ORDER BY.
            _values.add(_item_1);
          }
        }
      }
    } finally {
      _stmt.close();
    }
  }
}
