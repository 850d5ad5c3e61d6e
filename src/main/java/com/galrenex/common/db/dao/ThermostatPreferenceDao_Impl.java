package com.galrenex.common.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;
import com.galrenex.common.db.converter.PreferenceNameConverter;
import com.galrenex.common.db.entity.ThermostatPreferenceEntity;
import com.galrenex.common.model.PreferenceName;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `thermostat_preferences` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class ThermostatPreferenceDao_Impl implements ThermostatPreferenceDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<ThermostatPreferenceEntity> __insertAdapterOfThermostatPreferenceEntity;

  private final EntityDeleteOrUpdateAdapter<ThermostatPreferenceEntity> __updateAdapterOfThermostatPreferenceEntity;

  private final PreferenceNameConverter __preferenceNameConverter = new PreferenceNameConverter();

  public ThermostatPreferenceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfThermostatPreferenceEntity = new EntityInsertAdapter<ThermostatPreferenceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `thermostat_preferences` (`id`,`roomId`,`name`,`targetTempC`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final ThermostatPreferenceEntity entity) {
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
        final String _tmp_3 = __preferenceNameConverter.toString(entity.getName());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_3);
        }
        statement.bindDouble(4, entity.getTargetTempC());
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfThermostatPreferenceEntity = new EntityDeleteOrUpdateAdapter<ThermostatPreferenceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `thermostat_preferences` SET `id` = ?,`roomId` = ?,`name` = ?,`targetTempC` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final ThermostatPreferenceEntity entity) {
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
        final String _tmp_3 = __preferenceNameConverter.toString(entity.getName());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_3);
        }
        statement.bindDouble(4, entity.getTargetTempC());
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getUpdatedAt());
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getId());
        }
      }
    };
  }

  @Override
  public Object insertPreference(final ThermostatPreferenceEntity preference, final Continuation<? super Unit> $completion) {
    if (preference == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatPreferenceEntity.insert(_connection, preference);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updatePreference(final ThermostatPreferenceEntity preference, final Continuation<? super Integer> $completion) {
    if (preference == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      int _result = 0;
      _result += __updateAdapterOfThermostatPreferenceEntity.handle(_connection, preference);
      return _result;
    }, $completion);
  }

  @Override
  public Object getPreferenceById(final String preferenceId, final Continuation<? super ThermostatPreferenceEntity> $completion) {
    final String _sql = "SELECT * FROM thermostat_preferences WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (preferenceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, preferenceId);
        }
        final ThermostatPreferenceEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_ThermostatPreferenceEntity(_stmt);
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
  public Object getPreferencesByRoomId(final String roomId, final Continuation<? super List<ThermostatPreferenceEntity>> $completion) {
    final String _sql = "SELECT * FROM thermostat_preferences WHERE roomId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final List<ThermostatPreferenceEntity> _result = new ArrayList<ThermostatPreferenceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_ThermostatPreferenceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deletePreference(final String preferenceId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_preferences WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (preferenceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, preferenceId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deletePreferencesByRoomId(final String roomId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM thermostat_preferences WHERE roomId = ?";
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

  @Override
  public Object insertPreferences(final List<ThermostatPreferenceEntity> preferences, final Continuation<? super Unit> $completion) {
    if (preferences == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfThermostatPreferenceEntity.insert(_connection, preferences);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertOrUpdatePreference(final ThermostatPreferenceEntity preference, final Continuation<? super ThermostatPreferenceEntity> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> ThermostatPreferenceDao.DefaultImpls.insertOrUpdatePreference(ThermostatPreferenceDao_Impl.this, preference, __cont), $completion);
  }

  @Override
  public Flow<List<ThermostatPreferenceEntity>> observeRoomPreferences(final String roomId) {
    final String _sql = "SELECT * FROM thermostat_preferences WHERE roomId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"thermostat_preferences"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomId);
        }
        final List<ThermostatPreferenceEntity> _result = new ArrayList<ThermostatPreferenceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_ThermostatPreferenceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  private ThermostatPreferenceEntity __entityStatementConverter_ThermostatPreferenceEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfRoomId = SQLiteStatementUtil.getColumnIndex(_stmt, "roomId");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    final int _columnIndexOfTargetTempC = SQLiteStatementUtil.getColumnIndex(_stmt, "targetTempC");
    final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndex(_stmt, "createdAt");
    final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndex(_stmt, "updatedAt");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    final String _tmpRoomId;
    if (_columnIndexOfRoomId == -1 || _stmt.isNull(_columnIndexOfRoomId)) {
      _tmpRoomId = null;
    } else {
      _tmpRoomId = _stmt.getText(_columnIndexOfRoomId);
    }
    final PreferenceName _tmpName;
    if (_columnIndexOfName == -1 || _stmt.isNull(_columnIndexOfName)) {
      _tmpName = __preferenceNameConverter.fromString("");
    } else {
      _tmpName = __preferenceNameConverter.fromString(_stmt.getText(_columnIndexOfName));
    }
    final float _tmpTargetTempC = _columnIndexOfTargetTempC == -1 ? 0f : (float) (_stmt.getDouble(_columnIndexOfTargetTempC));
    final long _tmpCreatedAt = _columnIndexOfCreatedAt == -1 ? 0L : _stmt.getLong(_columnIndexOfCreatedAt);
    final long _tmpUpdatedAt = _columnIndexOfUpdatedAt == -1 ? 0L : _stmt.getLong(_columnIndexOfUpdatedAt);
    return new ThermostatPreferenceEntity(_tmpId,_tmpRoomId,_tmpName,_tmpTargetTempC,_tmpCreatedAt,_tmpUpdatedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
