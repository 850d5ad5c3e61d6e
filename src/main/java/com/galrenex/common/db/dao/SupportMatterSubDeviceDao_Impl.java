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
import com.galrenex.common.db.entity.SupportMatterSubDeviceEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `support_matter_sub_devices` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SupportMatterSubDeviceDao_Impl implements SupportMatterSubDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SupportMatterSubDeviceEntity> __insertAdapterOfSupportMatterSubDeviceEntity;

  private final EntityDeleteOrUpdateAdapter<SupportMatterSubDeviceEntity> __deleteAdapterOfSupportMatterSubDeviceEntity;

  public SupportMatterSubDeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSupportMatterSubDeviceEntity = new EntityInsertAdapter<SupportMatterSubDeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `support_matter_sub_devices` (`id`) VALUES (?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SupportMatterSubDeviceEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__deleteAdapterOfSupportMatterSubDeviceEntity = new EntityDeleteOrUpdateAdapter<SupportMatterSubDeviceEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `support_matter_sub_devices` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SupportMatterSubDeviceEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
  }

  @Override
  public Object insertDeviceId(final SupportMatterSubDeviceEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSupportMatterSubDeviceEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertDeviceIds(final List<SupportMatterSubDeviceEntity> entities, final Continuation<? super Unit> $completion) {
    if (entities == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSupportMatterSubDeviceEntity.insert(_connection, entities);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteDeviceIdById(final String id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM support_matter_sub_devices WHERE id = ?";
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
  public Object deleteAllDeviceIds(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM support_matter_sub_devices";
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
  public Object deleteDeviceId(final SupportMatterSubDeviceEntity entity, final Continuation<? super Unit> $completion) {
    if (entity == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfSupportMatterSubDeviceEntity.handle(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public List<SupportMatterSubDeviceEntity> getAllDeviceIds() {
    final String _sql = "SELECT * FROM support_matter_sub_devices";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<SupportMatterSubDeviceEntity> _result = new ArrayList<SupportMatterSubDeviceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SupportMatterSubDeviceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<SupportMatterSubDeviceEntity>> getAllDeviceIdsFlow() {
    final String _sql = "SELECT * FROM support_matter_sub_devices";
    return FlowUtil.createFlow(__db, false, new String[] {"support_matter_sub_devices"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<SupportMatterSubDeviceEntity> _result = new ArrayList<SupportMatterSubDeviceEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SupportMatterSubDeviceEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getDeviceIdById(final String id, final Continuation<? super SupportMatterSubDeviceEntity> $completion) {
    final String _sql = "SELECT * FROM support_matter_sub_devices WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final SupportMatterSubDeviceEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_SupportMatterSubDeviceEntity(_stmt);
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
  public Object isDeviceIdExists(final String id, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM support_matter_sub_devices WHERE id = ?)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
    }, $completion);
  }

  @Override
  public Object replaceAllDeviceIds(final List<SupportMatterSubDeviceEntity> entities, final Continuation<? super Unit> $completion) {
    return SupportMatterSubDeviceDao.DefaultImpls.replaceAllDeviceIds(SupportMatterSubDeviceDao_Impl.this, entities, $completion);
  }

  @NonNull
  private SupportMatterSubDeviceEntity __entityStatementConverter_SupportMatterSubDeviceEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    return new SupportMatterSubDeviceEntity(_tmpId);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
