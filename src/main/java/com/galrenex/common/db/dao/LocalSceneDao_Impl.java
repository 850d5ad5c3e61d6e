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
import com.galrenex.common.db.converter.CommonTypeConverter;
import com.galrenex.common.db.converter.LocalSceneEntityTypeConverter;
import com.galrenex.common.db.entity.Action;
import com.galrenex.common.db.entity.LocalSceneEntity;
import com.galrenex.common.db.entity.SceneType;
import com.galrenex.common.db.entity.TriggerSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `local_scene` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class LocalSceneDao_Impl implements LocalSceneDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<LocalSceneEntity> __insertAdapterOfLocalSceneEntity;

  private final EntityDeleteOrUpdateAdapter<LocalSceneEntity> __deleteAdapterOfLocalSceneEntity;

  private final EntityDeleteOrUpdateAdapter<LocalSceneEntity> __updateAdapterOfLocalSceneEntity;

  private final LocalSceneEntityTypeConverter __localSceneEntityTypeConverter = new LocalSceneEntityTypeConverter();

  private final CommonTypeConverter __commonTypeConverter = new CommonTypeConverter();

  public LocalSceneDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocalSceneEntity = new EntityInsertAdapter<LocalSceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `local_scene` (`relatedId`,`triggerType`,`triggerSources`,`actions`,`payload`,`sceneType`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final LocalSceneEntity entity) {
        if (entity.getRelatedId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getRelatedId());
        }
        if (entity.getTriggerType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTriggerType());
        }
        final String _tmp_3 = __localSceneEntityTypeConverter.fromTriggerSourceList(entity.getTriggerSources());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_3);
        }
        final String _tmp_4 = __localSceneEntityTypeConverter.fromActionList(entity.getActions());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_4);
        }
        final String _tmp_5 = __commonTypeConverter.fromMap(entity.getPayload());
        if (_tmp_5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_5);
        }
        statement.bindText(6, entity.getSceneType().name());
      }
    };
    this.__deleteAdapterOfLocalSceneEntity = new EntityDeleteOrUpdateAdapter<LocalSceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `local_scene` WHERE `relatedId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final LocalSceneEntity entity) {
        if (entity.getRelatedId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getRelatedId());
        }
      }
    };
    this.__updateAdapterOfLocalSceneEntity = new EntityDeleteOrUpdateAdapter<LocalSceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `local_scene` SET `relatedId` = ?,`triggerType` = ?,`triggerSources` = ?,`actions` = ?,`payload` = ?,`sceneType` = ? WHERE `relatedId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final LocalSceneEntity entity) {
        if (entity.getRelatedId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getRelatedId());
        }
        if (entity.getTriggerType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTriggerType());
        }
        final String _tmp_3 = __localSceneEntityTypeConverter.fromTriggerSourceList(entity.getTriggerSources());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_3);
        }
        final String _tmp_4 = __localSceneEntityTypeConverter.fromActionList(entity.getActions());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp_4);
        }
        final String _tmp_5 = __commonTypeConverter.fromMap(entity.getPayload());
        if (_tmp_5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_5);
        }
        statement.bindText(6, entity.getSceneType().name());
        if (entity.getRelatedId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getRelatedId());
        }
      }
    };
  }

  @Override
  public Flow<List<LocalSceneEntity>> getScenesByDeviceId(final String deviceId) {
    final String _sql = "SELECT * FROM local_scene WHERE deviceId = ? ORDER BY created_at DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<LocalSceneEntity>> getScenesByActionDeviceId(final String deviceId) {
    final String _sql = "SELECT * FROM local_scene WHERE actionDeviceId LIKE '%' || ? || '%' ORDER BY created_at DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceId);
        }
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<LocalSceneEntity>> getAllScenes() {
    final String _sql = "SELECT * FROM local_scene ORDER BY rowid DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<LocalSceneEntity>> getScenesByTriggerType(final String triggerType) {
    final String _sql = "SELECT * FROM local_scene WHERE triggerType = ? ORDER BY created_at DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (triggerType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, triggerType);
        }
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<LocalSceneEntity>> getScenesByTimerId(final String timerId) {
    final String _sql = "SELECT * FROM local_scene WHERE timerId = ? ORDER BY created_at DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (timerId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, timerId);
        }
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<LocalSceneEntity>> getScenesByTimerType(final String timerType) {
    final String _sql = "SELECT * FROM local_scene WHERE timerType = ? ORDER BY created_at DESC";
    return FlowUtil.createFlow(__db, false, new String[] {"local_scene"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (timerType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, timerType);
        }
        final List<LocalSceneEntity> _result = new ArrayList<LocalSceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_LocalSceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getSceneByRelatedId(final String relatedId, final Continuation<? super LocalSceneEntity> $completion) {
    final String _sql = "SELECT * FROM local_scene WHERE relatedId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (relatedId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, relatedId);
        }
        final LocalSceneEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_LocalSceneEntity(_stmt);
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
  public Object deleteByRelatedId(final String relatedId, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM local_scene WHERE relatedId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (relatedId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, relatedId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteScenesByRelatedIdContains(final String containStr, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM local_scene WHERE relatedId LIKE '%' || ? || '%'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (containStr == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, containStr);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object insert(final LocalSceneEntity scene, final Continuation<? super Long> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfLocalSceneEntity.insertAndReturnId(_connection, scene);
    }, $completion);
  }

  @Override
  public Object insertOrReplaceScenes(final List<LocalSceneEntity> scenes, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> LocalSceneDao.DefaultImpls.insertOrReplaceScenes(LocalSceneDao_Impl.this, scenes, __cont), $completion);
  }

  @Override
  public Object deleteScenesByRelatedIds(final List<String> relatedIds, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> LocalSceneDao.DefaultImpls.deleteScenesByRelatedIds(LocalSceneDao_Impl.this, relatedIds, __cont), $completion);
  }

  @Override
  public Object deleteScenes(final List<LocalSceneEntity> scenes, final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> LocalSceneDao.DefaultImpls.deleteScenes(LocalSceneDao_Impl.this, scenes, __cont), $completion);
  }

  @Override
  public Object insertAll(final List<LocalSceneEntity> scenes, final Continuation<? super Unit> $completion) {
    if (scenes == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfLocalSceneEntity.insert(_connection, scenes);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object update(final LocalSceneEntity scene, final Continuation<? super Unit> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfLocalSceneEntity.handle(_connection, scene);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final LocalSceneEntity scene, final Continuation<? super Unit> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfLocalSceneEntity.handle(_connection, scene);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM local_scene";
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

  @NonNull
  private LocalSceneEntity __entityStatementConverter_LocalSceneEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfRelatedId = SQLiteStatementUtil.getColumnIndex(_stmt, "relatedId");
    final int _columnIndexOfTriggerType = SQLiteStatementUtil.getColumnIndex(_stmt, "triggerType");
    final int _columnIndexOfTriggerSources = SQLiteStatementUtil.getColumnIndex(_stmt, "triggerSources");
    final int _columnIndexOfActions = SQLiteStatementUtil.getColumnIndex(_stmt, "actions");
    final int _columnIndexOfPayload = SQLiteStatementUtil.getColumnIndex(_stmt, "payload");
    final int _columnIndexOfSceneType = SQLiteStatementUtil.getColumnIndex(_stmt, "sceneType");
    final String _tmpRelatedId;
    if (_columnIndexOfRelatedId == -1 || _stmt.isNull(_columnIndexOfRelatedId)) {
      _tmpRelatedId = null;
    } else {
      _tmpRelatedId = _stmt.getText(_columnIndexOfRelatedId);
    }
    final String _tmpTriggerType;
    if (_columnIndexOfTriggerType == -1 || _stmt.isNull(_columnIndexOfTriggerType)) {
      _tmpTriggerType = null;
    } else {
      _tmpTriggerType = _stmt.getText(_columnIndexOfTriggerType);
    }
    final List<TriggerSource> _tmpTriggerSources;
    if (_columnIndexOfTriggerSources == -1 || _stmt.isNull(_columnIndexOfTriggerSources)) {
      _tmpTriggerSources = __localSceneEntityTypeConverter.toTriggerSourceList("");
    } else {
      _tmpTriggerSources = __localSceneEntityTypeConverter.toTriggerSourceList(_stmt.getText(_columnIndexOfTriggerSources));
    }
    final List<Action> _tmpActions;
    if (_columnIndexOfActions == -1 || _stmt.isNull(_columnIndexOfActions)) {
      _tmpActions = __localSceneEntityTypeConverter.toActionList("");
    } else {
      _tmpActions = __localSceneEntityTypeConverter.toActionList(_stmt.getText(_columnIndexOfActions));
    }
    final Map<String, Object> _tmpPayload;
    if (_columnIndexOfPayload == -1 || _stmt.isNull(_columnIndexOfPayload)) {
      _tmpPayload = null;
    } else {
      _tmpPayload = __commonTypeConverter.toMap(_stmt.getText(_columnIndexOfPayload));
    }
    final SceneType _tmpSceneType = SceneType.valueOf(_stmt.getText(_columnIndexOfSceneType));
    return new LocalSceneEntity(_tmpRelatedId,_tmpTriggerType,_tmpTriggerSources,_tmpActions,_tmpPayload,_tmpSceneType);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
