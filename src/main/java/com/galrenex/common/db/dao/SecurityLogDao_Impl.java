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
import com.galrenex.common.db.entity.SecurityLogEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `security_logs` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SecurityLogDao_Impl implements SecurityLogDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SecurityLogEntity> __insertAdapterOfSecurityLogEntity;

  public SecurityLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSecurityLogEntity = new EntityInsertAdapter<SecurityLogEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `security_logs` (`id`,`type`,`opsTime`,`deviceid`,`deviceName`,`defenceName`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SecurityLogEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        statement.bindLong(3, entity.getOpsTime());
        if (entity.getDeviceid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDeviceid());
        }
        if (entity.getDeviceName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDeviceName());
        }
        if (entity.getDefenceName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getDefenceName());
        }
        final int _tmp_7 = entity.getSynced() ? 1 : 0;
        statement.bindLong(7, _tmp_7);
      }
    };
  }

  @Override
  public Object insert(final SecurityLogEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSecurityLogEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertAll(final List<SecurityLogEntity> entities, final Continuation<? super Unit> $completion) {
    if (entities == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSecurityLogEntity.insert(_connection, entities);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getLogsByTimeRange(final long startTime, final long endTime, final int limit, final int offset, final Continuation<? super List<SecurityLogEntity>> $completion) {
    final String _sql = "SELECT * FROM security_logs WHERE opsTime >= ? AND opsTime <= ? ORDER BY opsTime DESC LIMIT ? OFFSET ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTime);
        _argIndex++;
        _stmt.bindLong(_argIndex, endTime);
        _argIndex++;
        _stmt.bindLong(_argIndex, limit);
        _argIndex++;
        _stmt.bindLong(_argIndex, offset);
        final List<SecurityLogEntity> _result = new ArrayList<SecurityLogEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SecurityLogEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getCountByTimeRange(final long startTime, final long endTime, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM security_logs WHERE opsTime >= ? AND opsTime <= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTime);
        _argIndex++;
        _stmt.bindLong(_argIndex, endTime);
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getUnsyncedLogs(final Continuation<? super List<SecurityLogEntity>> $completion) {
    final String _sql = "SELECT * FROM security_logs WHERE synced = 0 ORDER BY opsTime ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<SecurityLogEntity> _result = new ArrayList<SecurityLogEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SecurityLogEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getUnsyncedLogsSince(final long since, final Continuation<? super List<SecurityLogEntity>> $completion) {
    final String _sql = "SELECT * FROM security_logs WHERE synced = 0 and opsTime > ? ORDER BY opsTime ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, since);
        final List<SecurityLogEntity> _result = new ArrayList<SecurityLogEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SecurityLogEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markAsSynced(final String deviceid, final long opsTime, final String type, final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE security_logs SET synced = 1 WHERE deviceid = ? AND opsTime = ? AND type = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceid);
        }
        _argIndex++;
        _stmt.bindLong(_argIndex, opsTime);
        _argIndex++;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markAllAsSynced(final List<Long> ids, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE security_logs SET synced = 1 WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex--;
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM security_logs";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markAsUnsynced(final String deviceid, final long opsTime, final String type, final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE security_logs SET synced = 0 WHERE deviceid = ? AND opsTime = ? AND type = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceid);
        }
        _argIndex++;
        _stmt.bindLong(_argIndex, opsTime);
        _argIndex++;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteOldestLogs(final int count, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM security_logs WHERE id IN (SELECT id FROM security_logs ORDER BY opsTime ASC LIMIT ?)";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, count);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  private SecurityLogEntity __entityStatementConverter_SecurityLogEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndex(_stmt, "type");
    final int _columnIndexOfOpsTime = SQLiteStatementUtil.getColumnIndex(_stmt, "opsTime");
    final int _columnIndexOfDeviceid = SQLiteStatementUtil.getColumnIndex(_stmt, "deviceid");
    final int _columnIndexOfDeviceName = SQLiteStatementUtil.getColumnIndex(_stmt, "deviceName");
    final int _columnIndexOfDefenceName = SQLiteStatementUtil.getColumnIndex(_stmt, "defenceName");
    final int _columnIndexOfSynced = SQLiteStatementUtil.getColumnIndex(_stmt, "synced");
    final long _tmpId = _columnIndexOfId == -1 ? 0L : _stmt.getLong(_columnIndexOfId);
    final String _tmpType;
    if (_columnIndexOfType == -1 || _stmt.isNull(_columnIndexOfType)) {
      _tmpType = null;
    } else {
      _tmpType = _stmt.getText(_columnIndexOfType);
    }
    final long _tmpOpsTime = _columnIndexOfOpsTime == -1 ? 0L : _stmt.getLong(_columnIndexOfOpsTime);
    final String _tmpDeviceid;
    if (_columnIndexOfDeviceid == -1 || _stmt.isNull(_columnIndexOfDeviceid)) {
      _tmpDeviceid = null;
    } else {
      _tmpDeviceid = _stmt.getText(_columnIndexOfDeviceid);
    }
    final String _tmpDeviceName;
    if (_columnIndexOfDeviceName == -1 || _stmt.isNull(_columnIndexOfDeviceName)) {
      _tmpDeviceName = null;
    } else {
      _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName);
    }
    final String _tmpDefenceName;
    if (_columnIndexOfDefenceName == -1 || _stmt.isNull(_columnIndexOfDefenceName)) {
      _tmpDefenceName = null;
    } else {
      _tmpDefenceName = _stmt.getText(_columnIndexOfDefenceName);
    }
    final boolean _tmpSynced = _columnIndexOfSynced != -1 && ((int) (_stmt.getLong(_columnIndexOfSynced))) != 0;
    return new SecurityLogEntity(_tmpId,_tmpType,_tmpOpsTime,_tmpDeviceid,_tmpDeviceName,_tmpDefenceName,_tmpSynced);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
