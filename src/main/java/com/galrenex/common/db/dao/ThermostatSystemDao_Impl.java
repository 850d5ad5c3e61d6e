/*
 * Implements the thermostat-system DAO on Room, reading and writing rows of the thermostat_systems
 * table and attaching rows of thermostat_rooms when asked. Writes go through two reusable adapters
 * built in the constructor, or through single prepared statements. Reads rebuild each row into a
 * ThermostatSystemEntity with its embedded Antifrost and ExecutionDevice values. The "with rooms"
 * reads run in two passes: they collect the selected system ids, load every matching room with one
 * IN query through the private fetch helper, then pair each system with its list. Every method
 * hands a lambda to DBUtil.performSuspending or FlowUtil.createFlow; the lambda prepares, binds,
 * steps and finally closes its statement on the supplied connection.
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
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.galrenex.common.db.converter.TemperatureUnitConverter;
import com.galrenex.common.db.converter.ThermostatRoomTypeConverter;
import com.galrenex.common.db.entity.ThermostatRoomEntity;
import com.galrenex.common.db.entity.ThermostatSystemEntity;
import com.galrenex.common.db.entity.ThermostatSystemWithRooms;
import com.galrenex.common.model.Antifrost;
import com.galrenex.common.model.BoostConfig;
import com.galrenex.common.model.ControlMode;
import com.galrenex.common.model.ExecutionDevice;
import com.galrenex.common.model.TargetTempConfig;
import com.galrenex.common.model.TemperatureUnit;
import com.galrenex.common.model.ThermostatRoomType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThermostatSystemDao_Impl implements ThermostatSystemDao {
  // The single database handle shared by every query, adapter call and flow in this class; all
  // connections are obtained through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertSystem and insertSystems, so the insert SQL
  // and its binding order are defined in exactly one place.
  private final EntityInsertAdapter<ThermostatSystemEntity> __insertAdapterOfThermostatSystemEntity;

  // Turns TemperatureUnit values into the text stored in the temperatureUnit column and back; the
  // insert adapter, the update adapter and every system read share this one instance.
  private final TemperatureUnitConverter __temperatureUnitConverter = new TemperatureUnitConverter();

  // Built once in the constructor and used only by updateSystem; it matches the target row by its
  // current id.
  private final EntityDeleteOrUpdateAdapter<ThermostatSystemEntity> __updateAdapterOfThermostatSystemEntity;

  // Turns the room type text column into ThermostatRoomType; it is used only while rebuilding room
  // rows in the relationship fetch helper.
  private final ThermostatRoomTypeConverter __thermostatRoomTypeConverter = new ThermostatRoomTypeConverter();

  // Keeps the database handle and builds both adapters up front, so later calls never rebuild the
  // SQL text or binding logic.
  public ThermostatSystemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 9 follow the column list in createQuery, so adding or reordering a column
    // requires changing both the SQL text and bind() together.
    this.__insertAdapterOfThermostatSystemEntity = new EntityInsertAdapter<ThermostatSystemEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a primary-key or unique-constraint clash fail the statement with an
        // exception instead of replacing or skipping the existing row.
        return "INSERT OR ABORT INTO `thermostat_systems` (`id`,`name`,`temperatureUnit`,`createdAt`,`updatedAt`,`sortOrder`,`antifrost_targetTempC`,`exec_deviceId`,`exec_outlet`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Writes the entity's fields into the nine placeholders, using SQL NULL for a null id, name,
      // converted unit, device id or outlet.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ThermostatSystemEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // The unit is stored as the converter's text form, and a null result from the converter is
        // written as SQL NULL.
        final String _tmp = __temperatureUnitConverter.toString(entity.getTemperatureUnit());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        // Timestamps and sort order are primitives, so they are always bound as integers and never
        // as NULL.
        statement.bindLong(4, entity.getCreatedAt());
        statement.bindLong(5, entity.getUpdatedAt());
        statement.bindLong(6, entity.getSortOrder());
        // The Antifrost value is flattened into one REAL column; its float is widened to double
        // for binding.
        statement.bindDouble(7, entity.getAntifrost().getTargetTempC());
        // ExecutionDevice is flattened into the exec_deviceId and exec_outlet columns, and each
        // part may be NULL independently.
        final ExecutionDevice _tmpExecutionDevice = entity.getExecutionDevice();
        if (_tmpExecutionDevice.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmpExecutionDevice.getDeviceId());
        }
        // A null outlet becomes SQL NULL; otherwise the Integer is widened to a long for binding.
        if (_tmpExecutionDevice.getOutlet() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmpExecutionDevice.getOutlet());
        }
      }
    };
    // Uses the same nine column bindings as the insert adapter plus a tenth placeholder for the
    // WHERE clause.
    this.__updateAdapterOfThermostatSystemEntity = new EntityDeleteOrUpdateAdapter<ThermostatSystemEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is both set and matched, and both placeholders receive the same entity id, so the
        // key never changes; an entity whose id matches no row updates nothing and raises no
        // error.
        return "UPDATE OR ABORT `thermostat_systems` SET `id` = ?,`name` = ?,`temperatureUnit` = ?,`createdAt` = ?,`updatedAt` = ?,`sortOrder` = ?,`antifrost_targetTempC` = ?,`exec_deviceId` = ?,`exec_outlet` = ? WHERE `id` = ?";
      }

      // Placeholders 1 to 9 mirror the insert adapter's binding, so both must be kept in step with
      // the column list.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ThermostatSystemEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        final String _tmp = __temperatureUnitConverter.toString(entity.getTemperatureUnit());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp);
        }
        statement.bindLong(4, entity.getCreatedAt());
        statement.bindLong(5, entity.getUpdatedAt());
        statement.bindLong(6, entity.getSortOrder());
        statement.bindDouble(7, entity.getAntifrost().getTargetTempC());
        final ExecutionDevice _tmpExecutionDevice = entity.getExecutionDevice();
        if (_tmpExecutionDevice.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmpExecutionDevice.getDeviceId());
        }
        if (_tmpExecutionDevice.getOutlet() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmpExecutionDevice.getOutlet());
        }
        // Placeholder 10 feeds WHERE id = ?; with a null id the comparison is never true in SQL,
        // so no row is updated.
        if (entity.getId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getId());
        }
      }
    };
  }

  // Inserts one system in a writable transaction; a key clash aborts the insert and the exception
  // reaches the caller.
  @Override
  public Object insertSystem(final ThermostatSystemEntity system,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatSystemEntity.insert(_connection, system);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Inserts the whole list inside one transaction, so if any row aborts on a conflict, the
  // exception leaves the transaction block and the earlier rows from the same list are not
  // committed.
  @Override
  public Object insertSystems(final List<ThermostatSystemEntity> systems,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatSystemEntity.insert(_connection, systems);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Updates the row whose id matches the entity; the count of affected rows reported by handle()
  // is discarded, so a missing row fails silently.
  @Override
  public Object updateSystem(final ThermostatSystemEntity system,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfThermostatSystemEntity.handle(_connection, system);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Runs the interface's default body for updateSortOrders inside one transaction, passing this
  // DAO so that any DAO calls made by that body join the same transaction.
  @Override
  public Object updateSortOrders(final List<String> orderedIds,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> ThermostatSystemDao.DefaultImpls.updateSortOrders(ThermostatSystemDao_Impl.this, orderedIds, __cont), $completion);
  }

  // Looks up one system by id and returns null when no row matches.
  @Override
  public Object getSystemById(final String systemId,
      final Continuation<? super ThermostatSystemEntity> $completion) {
    final String _sql = "SELECT * FROM thermostat_systems WHERE id = ?";
    // Runs as a read-only call without a transaction, because it runs only one SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id is bound as NULL; id = NULL is never true in SQL, so the result is then null.
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        // SELECT * gives no fixed column order, so each index is resolved by name; a missing
        // column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfTemperatureUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureUnit");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfAntifrostTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "antifrost_targetTempC");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final ThermostatSystemEntity _result;
        // Only the first row is read; the lookup assumes that id identifies at most one row.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTemperatureUnit)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTemperatureUnit);
          }
          // The stored text, or null, is passed to the converter as is; how an unknown or null
          // value is treated is up to the converter.
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final int _tmpSortOrder;
          // sortOrder is read as a long and truncated to int, so an out-of-range stored value
          // wraps; for example 4294967297 becomes 1.
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          // The REAL column is narrowed to float, keeping about seven significant digits, and is
          // wrapped into the Antifrost value object.
          _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfAntifrostTargetTempC));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          // A NULL outlet stays null in the boxed Integer rather than becoming 0.
          final Integer _tmpOutlet;
          if (_stmt.isNull(_columnIndexOfOutlet)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(_columnIndexOfOutlet));
          }
          // An ExecutionDevice is always built here, even when both of its columns are NULL,
          // unlike the room mapping further down, which yields null in that case.
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _result = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
        } else {
          // No matching row produces a null result rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed in finally, so it is released even when a column lookup or a
        // converter throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every system in display order; an empty table yields an empty list.
  @Override
  public Object getAllSystems(
      final Continuation<? super List<ThermostatSystemEntity>> $completion) {
    // The column order is fixed by this SELECT: positions 0 to 2 hold the antifrost and
    // execution-device columns and positions 3 to 8 hold the id to sortOrder columns, and the
    // reads below use those literal positions. Ties in sortOrder are broken by createdAt, so two
    // systems with sortOrder 0 appear oldest first.
    final String _sql = "SELECT `antifrost_targetTempC`, `exec_deviceId`, `exec_outlet`, `thermostat_systems`.`id` AS `id`, `thermostat_systems`.`name` AS `name`, `thermostat_systems`.`temperatureUnit` AS `temperatureUnit`, `thermostat_systems`.`createdAt` AS `createdAt`, `thermostat_systems`.`updatedAt` AS `updatedAt`, `thermostat_systems`.`sortOrder` AS `sortOrder` FROM thermostat_systems ORDER BY sortOrder ASC, createdAt ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<ThermostatSystemEntity> _result = new ArrayList<ThermostatSystemEntity>();
        // Each step yields one row mapped into a new entity, and the list keeps the query's ORDER
        // BY order.
        while (_stmt.step()) {
          final ThermostatSystemEntity _item;
          final String _tmpId;
          // Position 3 is the id column because the embedded columns come first in this SELECT.
          if (_stmt.isNull(3)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(3);
          }
          final String _tmpName;
          if (_stmt.isNull(4)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(4);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(5)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(5);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(6);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(7);
          final int _tmpSortOrder;
          // Same int truncation of the stored long as in the single-row lookup.
          _tmpSortOrder = (int) (_stmt.getLong(8));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          // Position 0 is antifrost_targetTempC, narrowed from double to float.
          _tmpTargetTempC = (float) (_stmt.getDouble(0));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(1)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(1);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(2)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(2));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _item = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Same query and row mapping as getAllSystems, but returned as a Flow that re-runs on change
  // instead of a one-shot suspend call.
  @Override
  public Flow<List<ThermostatSystemEntity>> observeAllSystems() {
    final String _sql = "SELECT `antifrost_targetTempC`, `exec_deviceId`, `exec_outlet`, `thermostat_systems`.`id` AS `id`, `thermostat_systems`.`name` AS `name`, `thermostat_systems`.`temperatureUnit` AS `temperatureUnit`, `thermostat_systems`.`createdAt` AS `createdAt`, `thermostat_systems`.`updatedAt` AS `updatedAt`, `thermostat_systems`.`sortOrder` AS `sortOrder` FROM thermostat_systems ORDER BY sortOrder ASC, createdAt ASC";
    // The table list tells Room which writes should cause a fresh query; any change to
    // thermostat_systems re-runs the lambda, and the new list is emitted. No transaction is
    // requested because there is a single SELECT.
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_systems"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<ThermostatSystemEntity> _result = new ArrayList<ThermostatSystemEntity>();
        while (_stmt.step()) {
          final ThermostatSystemEntity _item;
          final String _tmpId;
          if (_stmt.isNull(3)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(3);
          }
          final String _tmpName;
          if (_stmt.isNull(4)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(4);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(5)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(5);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(6);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(7);
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(8));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          _tmpTargetTempC = (float) (_stmt.getDouble(0));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(1)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(1);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(2)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(2));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _item = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the system with the given id and emits again whenever thermostat_systems changes; the
  // value is null while no matching row exists.
  @Override
  public Flow<ThermostatSystemEntity> observeThermostatSystem(final String systemId) {
    final String _sql = "SELECT * FROM thermostat_systems WHERE id = ?";
    // Only thermostat_systems is observed here, so changes to room rows do not trigger a new
    // emission.
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_systems"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfTemperatureUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureUnit");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfAntifrostTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "antifrost_targetTempC");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final ThermostatSystemEntity _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTemperatureUnit)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTemperatureUnit);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfAntifrostTargetTempC));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(_columnIndexOfOutlet)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(_columnIndexOfOutlet));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _result = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits the system with its rooms attached, or null when no system has this id.
  @Override
  public Flow<ThermostatSystemWithRooms> observeThermostatSystemWithRooms(final String systemId) {
    final String _sql = "SELECT * FROM thermostat_systems WHERE id = ?";
    // Runs inside a transaction so that the system query and the room query read the same state,
    // and it watches both tables so a change to either re-emits.
    return FlowUtil.createFlow(__db, true, new String[] {"thermostat_rooms",
        "thermostat_systems"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfTemperatureUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureUnit");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfAntifrostTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "antifrost_targetTempC");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        // Maps each system id to the list that will receive its rooms; the lists are created
        // before the room query runs so that the fetch helper can fill them in place.
        final ArrayMap<String, ArrayList<ThermostatRoomEntity>> _collectionThermostatRooms = new ArrayMap<String, ArrayList<ThermostatRoomEntity>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          // A null id gets no entry, and containsKey prevents a repeated id from replacing a list
          // that is already registered.
          if (_tmpKey != null) {
            if (!_collectionThermostatRooms.containsKey(_tmpKey)) {
              _collectionThermostatRooms.put(_tmpKey, new ArrayList<ThermostatRoomEntity>());
            }
          }
        }
        // Rewinds the statement so that it can be stepped again from the first row; the bound id
        // is still in place, so the same rows come back.
        _stmt.reset();
        // Fills the lists in the map with every room whose systemId matches a collected id; it
        // does nothing when the map is empty.
        __fetchRelationshipthermostatRoomsAscomGalrenexCommonDbEntityThermostatRoomEntity(_connection, _collectionThermostatRooms);
        final ThermostatSystemWithRooms _result;
        // Second pass over the same rows: this one builds the result object.
        if (_stmt.step()) {
          final ThermostatSystemEntity _tmpSystem;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTemperatureUnit)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTemperatureUnit);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfAntifrostTargetTempC));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(_columnIndexOfOutlet)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(_columnIndexOfOutlet));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _tmpSystem = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          final ArrayList<ThermostatRoomEntity> _tmpRoomsCollection;
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          // Looking the list up by id returns the list filled by the fetch; a system without rooms
          // gets the empty list created in the first pass.
          if (_tmpKey_1 != null) {
            _tmpRoomsCollection = _collectionThermostatRooms.get(_tmpKey_1);
          } else {
            _tmpRoomsCollection = new ArrayList<ThermostatRoomEntity>();
          }
          _result = new ThermostatSystemWithRooms(_tmpSystem,_tmpRoomsCollection);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Suspend, one-shot form of observeThermostatSystemWithRooms; it returns null when the id
  // matches no row.
  @Override
  public Object getSystemWithRooms(final String systemId,
      final Continuation<? super ThermostatSystemWithRooms> $completion) {
    final String _sql = "SELECT * FROM thermostat_systems WHERE id = ?";
    // Read-only but run in a transaction, so the system row and its rooms come from one consistent
    // snapshot.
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
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfTemperatureUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "temperatureUnit");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
        final int _columnIndexOfAntifrostTargetTempC = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "antifrost_targetTempC");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_deviceId");
        final int _columnIndexOfOutlet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exec_outlet");
        final ArrayMap<String, ArrayList<ThermostatRoomEntity>> _collectionThermostatRooms = new ArrayMap<String, ArrayList<ThermostatRoomEntity>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey != null) {
            if (!_collectionThermostatRooms.containsKey(_tmpKey)) {
              _collectionThermostatRooms.put(_tmpKey, new ArrayList<ThermostatRoomEntity>());
            }
          }
        }
        _stmt.reset();
        __fetchRelationshipthermostatRoomsAscomGalrenexCommonDbEntityThermostatRoomEntity(_connection, _collectionThermostatRooms);
        final ThermostatSystemWithRooms _result;
        if (_stmt.step()) {
          final ThermostatSystemEntity _tmpSystem;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfTemperatureUnit)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfTemperatureUnit);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(_columnIndexOfSortOrder));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfAntifrostTargetTempC));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(_columnIndexOfOutlet)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(_columnIndexOfOutlet));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _tmpSystem = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          final ArrayList<ThermostatRoomEntity> _tmpRoomsCollection;
          final String _tmpKey_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(_columnIndexOfId);
          }
          if (_tmpKey_1 != null) {
            _tmpRoomsCollection = _collectionThermostatRooms.get(_tmpKey_1);
          } else {
            _tmpRoomsCollection = new ArrayList<ThermostatRoomEntity>();
          }
          _result = new ThermostatSystemWithRooms(_tmpSystem,_tmpRoomsCollection);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every system paired with its rooms; the two queries run inside one read-only
  // transaction.
  @Override
  public Object getAllSystemsWithRooms(
      final Continuation<? super List<ThermostatSystemWithRooms>> $completion) {
    // This SELECT has no ORDER BY, so the order of the result list is whatever SQLite returns,
    // unlike getAllSystems. Here id is at position 0 and the embedded columns come last, and the
    // literal indices below depend on that order.
    final String _sql = "SELECT `thermostat_systems`.`id` AS `id`, `thermostat_systems`.`name` AS `name`, `thermostat_systems`.`temperatureUnit` AS `temperatureUnit`, `thermostat_systems`.`createdAt` AS `createdAt`, `thermostat_systems`.`updatedAt` AS `updatedAt`, `thermostat_systems`.`sortOrder` AS `sortOrder`, `thermostat_systems`.`antifrost_targetTempC` AS `antifrost_targetTempC`, `thermostat_systems`.`exec_deviceId` AS `exec_deviceId`, `thermostat_systems`.`exec_outlet` AS `exec_outlet` FROM thermostat_systems";
    return DBUtil.performSuspending(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One entry per distinct system id, so the helper can load the rooms of all systems with a
        // single IN query, split into batches only above 999 ids.
        final ArrayMap<String, ArrayList<ThermostatRoomEntity>> _collectionThermostatRooms = new ArrayMap<String, ArrayList<ThermostatRoomEntity>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(0)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(0);
          }
          if (_tmpKey != null) {
            if (!_collectionThermostatRooms.containsKey(_tmpKey)) {
              _collectionThermostatRooms.put(_tmpKey, new ArrayList<ThermostatRoomEntity>());
            }
          }
        }
        // Rewinds the statement to the first row for the building pass; this SELECT has no bound
        // parameters to keep.
        _stmt.reset();
        __fetchRelationshipthermostatRoomsAscomGalrenexCommonDbEntityThermostatRoomEntity(_connection, _collectionThermostatRooms);
        final List<ThermostatSystemWithRooms> _result = new ArrayList<ThermostatSystemWithRooms>();
        // Builds one ThermostatSystemWithRooms per row, pairing each system with the list that the
        // fetch filled for its id.
        while (_stmt.step()) {
          final ThermostatSystemWithRooms _item;
          final ThermostatSystemEntity _tmpSystem;
          final String _tmpId;
          if (_stmt.isNull(0)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(0);
          }
          final String _tmpName;
          if (_stmt.isNull(1)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(1);
          }
          final TemperatureUnit _tmpTemperatureUnit;
          final String _tmp;
          if (_stmt.isNull(2)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(2);
          }
          _tmpTemperatureUnit = __temperatureUnitConverter.fromString(_tmp);
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(3);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(4);
          final int _tmpSortOrder;
          _tmpSortOrder = (int) (_stmt.getLong(5));
          final Antifrost _tmpAntifrost;
          final float _tmpTargetTempC;
          _tmpTargetTempC = (float) (_stmt.getDouble(6));
          _tmpAntifrost = new Antifrost(_tmpTargetTempC);
          final ExecutionDevice _tmpExecutionDevice;
          final String _tmpDeviceId;
          if (_stmt.isNull(7)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(7);
          }
          final Integer _tmpOutlet;
          if (_stmt.isNull(8)) {
            _tmpOutlet = null;
          } else {
            _tmpOutlet = (int) (_stmt.getLong(8));
          }
          _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
          _tmpSystem = new ThermostatSystemEntity(_tmpId,_tmpName,_tmpTemperatureUnit,_tmpAntifrost,_tmpExecutionDevice,_tmpCreatedAt,_tmpUpdatedAt,_tmpSortOrder);
          final ArrayList<ThermostatRoomEntity> _tmpRoomsCollection;
          final String _tmpKey_1;
          if (_stmt.isNull(0)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getText(0);
          }
          // A null id cannot have been a map key, so it gets a fresh empty list instead of a
          // lookup that would return null.
          if (_tmpKey_1 != null) {
            _tmpRoomsCollection = _collectionThermostatRooms.get(_tmpKey_1);
          } else {
            _tmpRoomsCollection = new ArrayList<ThermostatRoomEntity>();
          }
          _item = new ThermostatSystemWithRooms(_tmpSystem,_tmpRoomsCollection);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets the sortOrder of one system; sortOrder is bound to the first placeholder and the id to
  // the second, in the order they appear in the SQL.
  @Override
  public Object updateSortOrder(final String systemId, final int sortOrder,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE thermostat_systems SET sortOrder = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sortOrder);
        _argIndex = 2;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        // A single step executes the UPDATE; an id that matches no row leaves the table unchanged
        // and raises no error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the system row with the given id; a null or unknown id deletes nothing.
  @Override
  public Object deleteSystem(final String systemId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_systems WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (systemId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, systemId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every row of thermostat_systems in one statement, inside a writable transaction.
  @Override
  public Object deleteAllSystems(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_systems";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list; both converters that this class uses are created directly in its own
  // fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the exact stored names to ControlMode constants; matching is case-sensitive, so "auto" is
  // not accepted.
  private ControlMode __ControlMode_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "AUTO": return ControlMode.AUTO;
      case "MANUAL": return ControlMode.MANUAL;
      case "OFF": return ControlMode.OFF;
      // Any unknown text throws, which aborts the whole room fetch and the query that called it.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Loads every room whose systemId is a key of the map and appends it to that key's list,
  // changing the caller's lists in place.
  private void __fetchRelationshipthermostatRoomsAscomGalrenexCommonDbEntityThermostatRoomEntity(
      @NonNull final SQLiteConnection _connection,
      @NonNull final ArrayMap<String, ArrayList<ThermostatRoomEntity>> _map) {
    final Set<String> _mapKeySet = _map.keySet();
    // With no keys there is nothing to match, and an empty IN () list is skipped by returning
    // early.
    if (_mapKeySet.isEmpty()) {
      return;
    }
    // Above 999 keys, RelationUtil splits the map into smaller batches and calls this method again
    // for each one, so every query stays within 999 bound parameters; the lists are shared
    // objects, so rooms land in the caller's lists.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipthermostatRoomsAscomGalrenexCommonDbEntityThermostatRoomEntity(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds the IN clause with one placeholder per key; three keys, for example, produce "WHERE
    // `systemId` IN (?,?,?)".
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `id`,`systemId`,`originRoomId`,`name`,`type`,`temperatureSourceDeviceId`,`tempHysteresisC`,`currentMode`,`currentTargetTempC`,`manualTargetTempC`,`createdAt`,`updatedAt`,`exec_deviceId`,`exec_outlet`,`target_min`,`target_max`,`boost_targetTempC`,`boost_endAtMs`,`boost_cancel`,`boost_durationSeconds` FROM `thermostat_rooms` WHERE `systemId` IN (");
    // The placeholder count must equal the number of keys bound below, or the statement would have
    // unbound or missing parameters.
    final int _inputSize = _mapKeySet == null ? 1 : _mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    {
      // Keys are bound in keySet iteration order starting at 1, matching the placeholders one for
      // one.
      int _argIndex = 1;
      if (_mapKeySet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (String _item : _mapKeySet) {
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
      // systemId is the column that routes each row to a list; if it is not found the method
      // returns and the lists stay empty.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "systemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These positions follow the column list in the SELECT above, so changing that list means
      // changing these constants too.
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
      final int _columnIndexOfDeviceId = 12;
      final int _columnIndexOfOutlet = 13;
      final int _columnIndexOfTargetMin = 14;
      final int _columnIndexOfTargetMax = 15;
      final int _columnIndexOfTargetTempC = 16;
      final int _columnIndexOfEndAtMs = 17;
      final int _columnIndexOfCancel = 18;
      final int _columnIndexOfDurationSeconds = 19;
      // Each room row is added to the list of its own systemId, so one query serves every system
      // in the map.
      while (_stmt.step()) {
        final String _tmpKey;
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex);
        }
        // Rows with a NULL systemId, or whose systemId has no list in the map, are skipped.
        if (_tmpKey != null) {
          final ArrayList<ThermostatRoomEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ThermostatRoomEntity _item_1;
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
            // The room type text, or null, goes through the shared converter, which decides how
            // unknown values are handled.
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
              // A NULL mode stays null; any other text must be one of the three names, or the enum
              // mapper throws.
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
            // The execution device is null only when both exec columns are NULL; if either one has
            // a value, an ExecutionDevice is built with the other part possibly null.
            boolean _cursorIsNull;
            _cursorIsNull = true;
            if (!_stmt.isNull(_columnIndexOfDeviceId)) {
              _cursorIsNull = false;
            }
            if (!_stmt.isNull(_columnIndexOfOutlet)) {
              _cursorIsNull = false;
            }
            // Unlike the system rows, a room with no device columns set gets a null
            // ExecutionDevice instead of one with two nulls.
            if (_cursorIsNull) {
              _tmpExecutionDevice = null;
            } else {
              final String _tmpDeviceId;
              if (_stmt.isNull(_columnIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
              }
              final Integer _tmpOutlet;
              if (_stmt.isNull(_columnIndexOfOutlet)) {
                _tmpOutlet = null;
              } else {
                _tmpOutlet = (int) (_stmt.getLong(_columnIndexOfOutlet));
              }
              _tmpExecutionDevice = new ExecutionDevice(_tmpDeviceId, _tmpOutlet);
            }
            // target_min and target_max are read as primitives, so a TargetTempConfig is always
            // built; a NULL there would read as 0.
            final TargetTempConfig _tmpTargetTemp;
            final float _tmpTargetMin;
            _tmpTargetMin = (float) (_stmt.getDouble(_columnIndexOfTargetMin));
            final float _tmpTargetMax;
            _tmpTargetMax = (float) (_stmt.getDouble(_columnIndexOfTargetMax));
            _tmpTargetTemp = new TargetTempConfig(_tmpTargetMin,_tmpTargetMax);
            final BoostConfig _tmpBoost;
            // Boost is null only when all four boost columns are NULL; a single non-NULL column is
            // enough to build a BoostConfig with the remaining parts null.
            boolean _cursorIsNull_1;
            _cursorIsNull_1 = true;
            if (!_stmt.isNull(_columnIndexOfTargetTempC)) {
              _cursorIsNull_1 = false;
            }
            if (!_stmt.isNull(_columnIndexOfEndAtMs)) {
              _cursorIsNull_1 = false;
            }
            if (!_stmt.isNull(_columnIndexOfCancel)) {
              _cursorIsNull_1 = false;
            }
            if (!_stmt.isNull(_columnIndexOfDurationSeconds)) {
              _cursorIsNull_1 = false;
            }
            // For example, a row with only boost_durationSeconds = 600 yields a BoostConfig whose
            // target, end time and cancel flag are null.
            if (_cursorIsNull_1) {
              _tmpBoost = null;
            } else {
              final Float _tmpTargetTempC;
              if (_stmt.isNull(_columnIndexOfTargetTempC)) {
                _tmpTargetTempC = null;
              } else {
                _tmpTargetTempC = (float) (_stmt.getDouble(_columnIndexOfTargetTempC));
              }
              final Long _tmpEndAtMs;
              if (_stmt.isNull(_columnIndexOfEndAtMs)) {
                _tmpEndAtMs = null;
              } else {
                _tmpEndAtMs = _stmt.getLong(_columnIndexOfEndAtMs);
              }
              final Boolean _tmpCancel;
              final Integer _tmp_1;
              if (_stmt.isNull(_columnIndexOfCancel)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCancel));
              }
              // The cancel flag is stored as an integer: 0 becomes false, any other value, such as
              // 2, becomes true, and NULL stays null.
              _tmpCancel = _tmp_1 == null ? null : _tmp_1 != 0;
              final Long _tmpDurationSeconds;
              if (_stmt.isNull(_columnIndexOfDurationSeconds)) {
                _tmpDurationSeconds = null;
              } else {
                _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds);
              }
              _tmpBoost = new BoostConfig(_tmpTargetTempC,_tmpEndAtMs,_tmpCancel,_tmpDurationSeconds);
            }
            // The constructor's argument order differs from the column order, so each value must
            // be passed in its parameter position, not its column position.
            _item_1 = new ThermostatRoomEntity(_tmpId,_tmpSystemId,_tmpOriginRoomId,_tmpName,_tmpType,_tmpTemperatureSourceDeviceId,_tmpExecutionDevice,_tmpTempHysteresisC,_tmpTargetTemp,_tmpBoost,_tmpCurrentMode,_tmpCurrentTargetTempC,_tmpManualTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally, so the statement is released on the early return when systemId is
      // missing and when a row fails to map.
      _stmt.close();
    }
  }
}
