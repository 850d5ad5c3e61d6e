/*
 * Stores and reads thermostat schedules in the thermostat_schedules table through a Room database,
 * turning each row into a ThermostatScheduleEntity and back. One insert adapter, built in the
 * constructor, binds all nine columns for both the single and the batch upsert. Each query
 * prepares its own statement, binds one text argument, finds column positions by name and rebuilds
 * the entities row by row. The days column is the only one that goes through the shared
 * ThermostatDayOfWeekConverter, which turns a list of DayOfWeek into text on write and back again
 * on read. Suspending methods run through DBUtil.performSuspending, with writes inside a
 * transaction and reads outside one, and the observing method returns a Flow that re-runs its
 * query when the table changes.
 */
package com.galrenex.common.db.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.converter.ThermostatDayOfWeekConverter;
import com.galrenex.common.db.entity.ThermostatScheduleEntity;
import com.galrenex.common.model.DayOfWeek;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class ThermostatScheduleDao_Impl implements ThermostatScheduleDao {
  /**
   * Database that every method hands to DBUtil or FlowUtil; all connections and transactions come
   * from it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert methods, so the column order of the
   * insert SQL and its bind positions live in one place.
   */
  private final EntityInsertAdapter<ThermostatScheduleEntity> __insertAdapterOfThermostatScheduleEntity;

  /**
   * One instance is shared by the insert binding and all three readers, so days text written on
   * one path is parsed by the same converter on read.
   */
  private final ThermostatDayOfWeekConverter __thermostatDayOfWeekConverter = new ThermostatDayOfWeekConverter();

  public ThermostatScheduleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfThermostatScheduleEntity = new EntityInsertAdapter<ThermostatScheduleEntity>() {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means a row that breaks a uniqueness constraint of an existing row
        // replaces that row instead of failing, so inserting a schedule again with the same key
        // acts as an update. The nine placeholders map by position to the nine listed columns.
        return "INSERT OR REPLACE INTO `thermostat_schedules` (`id`,`roomId`,`days`,`start`,`end`,`preferenceId`,`targetTempC`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final ThermostatScheduleEntity entity) {
        // Bind positions 1 to 9 follow the column list in createQuery; changing the order of one
        // without the other writes values into the wrong columns. Each nullable field binds SQL
        // NULL when absent.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getRoomId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRoomId());
        }
        // The day list is stored as a single text value produced by the converter; if the
        // converter returns null, the column gets NULL.
        final String _tmp = __thermostatDayOfWeekConverter.fromDayOfWeekList(entity.getDays());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        if (entity.getStart() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStart());
        }
        if (entity.getEnd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getEnd());
        }
        if (entity.getPreferenceId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getPreferenceId());
        }
        // The Float temperature is widened to double for binding, and the readers narrow it back
        // with a float cast, so a value such as 21.5f comes back unchanged.
        if (entity.getTargetTempC() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getTargetTempC());
        }
        // The creation and update times are primitive longs, so they are always bound and never
        // NULL.
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object insertSchedule(final ThermostatScheduleEntity schedule,
      final Continuation<? super Unit> $completion) {
    // The arguments false, true ask for a writable connection inside a transaction. The returned
    // Object is either the Unit result or the coroutine suspension marker, with the real result
    // delivered through $completion.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatScheduleEntity.insert(_connection, schedule);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertSchedules(final List<ThermostatScheduleEntity> schedules,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Every entity in the list is bound and executed within the one transaction, so if any row
      // fails the whole batch is rolled back; an empty list inserts nothing.
      __insertAdapterOfThermostatScheduleEntity.insert(_connection, schedules);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getSchedulesByRoomId(final String roomId,
      final Continuation<? super List<ThermostatScheduleEntity>> $completion) {
    final String _sql = "SELECT * FROM thermostat_schedules WHERE roomId = ?";
    // The arguments true, false ask for a read-only connection without a transaction, since the
    // query only reads.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null roomId binds NULL. Because roomId = NULL is never true in SQL, that case matches
        // no rows and returns an empty list, not the rows whose roomId is NULL.
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        // Column positions are looked up by name once, before stepping, so reads stay correct
        // whatever order SELECT * returns; getColumnIndexOrThrow fails if any of these columns is
        // missing.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "days");
        final int _columnIndexOfStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start");
        final int _columnIndexOfEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end");
        final int _columnIndexOfPreferenceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preferenceId");
        final int _columnIndexOfTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<ThermostatScheduleEntity> _result = new ArrayList<ThermostatScheduleEntity>();
        // Each step moves to the next matching row and the loop builds one entity per row, so no
        // match gives an empty, non-null list.
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpDays;
          if (_stmt.isNull(_columnIndexOfDays)) {
            _tmpDays = null;
          } else {
            _tmpDays = _stmt.getText(_columnIndexOfDays);
          }
          // The converter is called even when the text is null, so how a NULL days column maps to
          // a list is decided entirely by toDayOfWeekList.
          final List<DayOfWeek> _tmpDays_1 = __thermostatDayOfWeekConverter.toDayOfWeekList(_tmpDays);
          final String _tmpStart;
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null;
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart);
          }
          final String _tmpEnd;
          if (_stmt.isNull(_columnIndexOfEnd)) {
            _tmpEnd = null;
          } else {
            _tmpEnd = _stmt.getText(_columnIndexOfEnd);
          }
          final String _tmpPreferenceId;
          if (_stmt.isNull(_columnIndexOfPreferenceId)) {
            _tmpPreferenceId = null;
          } else {
            _tmpPreferenceId = _stmt.getText(_columnIndexOfPreferenceId);
          }
          final Float _tmpTargetTempC;
          if (_stmt.isNull(_columnIndexOfTargetTempC)) {
            _tmpTargetTempC = null;
          } else {
            // The value is read as a double and narrowed to float to fit the entity's Float field.
            _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfTargetTempC));
          }
          final long _tmpCreatedAt;
          // createdAt and updatedAt are read without a NULL check because the entity takes
          // primitive longs for them.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.add(new ThermostatScheduleEntity(_tmpId,_tmpRoomId,_tmpDays_1,_tmpStart,_tmpEnd,_tmpPreferenceId,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt));
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // a row read throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getScheduleById(final String scheduleId,
      final Continuation<? super ThermostatScheduleEntity> $completion) {
    final String _sql = "SELECT * FROM thermostat_schedules WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null scheduleId binds NULL, and since id = NULL matches nothing, the method then
        // returns null.
        if (scheduleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, scheduleId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "days");
        final int _columnIndexOfStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start");
        final int _columnIndexOfEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end");
        final int _columnIndexOfPreferenceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preferenceId");
        final int _columnIndexOfTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final ThermostatScheduleEntity _result;
        // Only the first row is read: any further rows matching the id are ignored, and no match
        // gives a null result.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpDays;
          if (_stmt.isNull(_columnIndexOfDays)) {
            _tmpDays = null;
          } else {
            _tmpDays = _stmt.getText(_columnIndexOfDays);
          }
          final List<DayOfWeek> _tmpDays_1 = __thermostatDayOfWeekConverter.toDayOfWeekList(_tmpDays);
          final String _tmpStart;
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null;
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart);
          }
          final String _tmpEnd;
          if (_stmt.isNull(_columnIndexOfEnd)) {
            _tmpEnd = null;
          } else {
            _tmpEnd = _stmt.getText(_columnIndexOfEnd);
          }
          final String _tmpPreferenceId;
          if (_stmt.isNull(_columnIndexOfPreferenceId)) {
            _tmpPreferenceId = null;
          } else {
            _tmpPreferenceId = _stmt.getText(_columnIndexOfPreferenceId);
          }
          final Float _tmpTargetTempC;
          if (_stmt.isNull(_columnIndexOfTargetTempC)) {
            _tmpTargetTempC = null;
          } else {
            _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result = new ThermostatScheduleEntity(_tmpId,_tmpRoomId,_tmpDays_1,_tmpStart,_tmpEnd,_tmpPreferenceId,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<ThermostatScheduleEntity>> observeRoomSchedules(final String roomId) {
    final String _sql = "SELECT * FROM thermostat_schedules WHERE roomId = ?";
    // createFlow runs the query when the Flow is collected and again each time a write invalidates
    // the listed thermostat_schedules table, emitting a fresh list each time; the false argument
    // runs each query outside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_schedules"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Same NULL rule as getSchedulesByRoomId: a null roomId makes the Flow emit empty lists.
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomId");
        final int _columnIndexOfDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "days");
        final int _columnIndexOfStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start");
        final int _columnIndexOfEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end");
        final int _columnIndexOfPreferenceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "preferenceId");
        final int _columnIndexOfTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetTempC");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<ThermostatScheduleEntity> _result = new ArrayList<ThermostatScheduleEntity>();
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpRoomId;
          if (_stmt.isNull(_columnIndexOfRoomId)) {
            _tmpRoomId = null;
          } else {
            _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
          }
          final String _tmpDays;
          if (_stmt.isNull(_columnIndexOfDays)) {
            _tmpDays = null;
          } else {
            _tmpDays = _stmt.getText(_columnIndexOfDays);
          }
          final List<DayOfWeek> _tmpDays_1 = __thermostatDayOfWeekConverter.toDayOfWeekList(_tmpDays);
          final String _tmpStart;
          if (_stmt.isNull(_columnIndexOfStart)) {
            _tmpStart = null;
          } else {
            _tmpStart = _stmt.getText(_columnIndexOfStart);
          }
          final String _tmpEnd;
          if (_stmt.isNull(_columnIndexOfEnd)) {
            _tmpEnd = null;
          } else {
            _tmpEnd = _stmt.getText(_columnIndexOfEnd);
          }
          final String _tmpPreferenceId;
          if (_stmt.isNull(_columnIndexOfPreferenceId)) {
            _tmpPreferenceId = null;
          } else {
            _tmpPreferenceId = _stmt.getText(_columnIndexOfPreferenceId);
          }
          final Float _tmpTargetTempC;
          if (_stmt.isNull(_columnIndexOfTargetTempC)) {
            _tmpTargetTempC = null;
          } else {
            _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfTargetTempC));
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.add(new ThermostatScheduleEntity(_tmpId,_tmpRoomId,_tmpDays_1,_tmpStart,_tmpEnd,_tmpPreferenceId,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteSchedule(final String scheduleId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_schedules WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (scheduleId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, scheduleId);
        }
        // step runs the delete. The count of removed rows is not read, so deleting an id that does
        // not exist completes normally and changes nothing.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteSchedulesByRoomId(final String roomId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_schedules WHERE roomId = ?";
    // Runs in a transaction like the inserts. One statement removes every row with the given
    // roomId, and a null roomId removes none.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns an empty list, so the database supplies no converter instances to this class; the
   * day-list converter is built directly in its field instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
