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
import com.galrenex.common.db.entity.RelatedDeviceEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `related_devices` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class RelatedDeviceDao_Impl implements RelatedDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<RelatedDeviceEntity> __insertAdapterOfRelatedDeviceEntity;

  private final EntityDeleteOrUpdateAdapter<RelatedDeviceEntity> __deleteAdapterOfRelatedDeviceEntity;

  public RelatedDeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRelatedDeviceEntity = new EntityInsertAdapter<RelatedDeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `related_devices` (`id`,`isZigbeeSubDevice`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RelatedDeviceEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        final int _tmp_2 = entity.isZigbeeSubDevice() ? 1 : 0;
        statement.bindLong(2, _tmp_2);
      }
    };
    this.__deleteAdapterOfRelatedDeviceEntity = new EntityDeleteOrUpdateAdapter<RelatedDeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `related_devices` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final RelatedDeviceEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
  }

  @Override
  public Flow<List<RelatedDeviceEntity>> getAllRelatedDevicesFlow() {
    final String _sql = "SELECT * FROM related_devices ORDER BY id DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"related_devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<RelatedDeviceEntity> _result = new ArrayList<RelatedDeviceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RelatedDeviceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<RelatedDeviceEntity> getAllRelatedDevices() {
    final String _sql = "SELECT * FROM related_devices ORDER BY id DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<RelatedDeviceEntity> _result = new ArrayList<RelatedDeviceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RelatedDeviceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<RelatedDeviceEntity>> getNonZigbeeRelatedDevicesFlow() {
    final String _sql = "SELECT * FROM related_devices WHERE id NOT LIKE 'ZB_%' ORDER BY id DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"related_devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<RelatedDeviceEntity> _result = new ArrayList<RelatedDeviceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_RelatedDeviceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getRelatedDeviceById(final String id, final Continuation<? super RelatedDeviceEntity> $completion) {
    final String _sql = "SELECT * FROM related_devices WHERE id = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final RelatedDeviceEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_RelatedDeviceEntity(_stmt);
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
  public Object insertRelatedDevice(final RelatedDeviceEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRelatedDeviceEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertRelatedDevices(final List<RelatedDeviceEntity> entities, final Continuation<? super Unit> $completion) {
    if (entities == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfRelatedDeviceEntity.insert(_connection, entities);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteRelatedDevice(final RelatedDeviceEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfRelatedDeviceEntity.handle(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteRelatedDeviceById(final String id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM related_devices WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllRelatedDevices(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM related_devices";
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

  @Override
  public Object replaceAllRelatedDevices(final List<RelatedDeviceEntity> devices, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RelatedDeviceDao.DefaultImpls.replaceAllRelatedDevices(RelatedDeviceDao_Impl.this, devices, __cont), $completion);
  }

  @Override
  public boolean isDeviceIdExists(final String id) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM related_devices WHERE id = ?)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final boolean _result;
        if (_stmt.step()) {
          _result = _stmt.getLong(0) != 0;
        } else {
          _result = false;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  private RelatedDeviceEntity __entityStatementConverter_RelatedDeviceEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfIsZigbeeSubDevice = SQLiteStatementUtil.getColumnIndex(_stmt, "isZigbeeSubDevice");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    final boolean _tmpIsZigbeeSubDevice = _columnIndexOfIsZigbeeSubDevice != -1 && ((int) (_stmt.getLong(_columnIndexOfIsZigbeeSubDevice))) != 0;
    return new RelatedDeviceEntity(_tmpId,_tmpIsZigbeeSubDevice);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
