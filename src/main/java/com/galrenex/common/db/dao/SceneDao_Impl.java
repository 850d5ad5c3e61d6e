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
import com.galrenex.common.db.converter.SceneEntityTypeConverter;
import com.galrenex.common.db.entity.Operation;
import com.galrenex.common.db.entity.SceneEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the `scenes` table.
 */
@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class SceneDao_Impl implements SceneDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SceneEntity> __insertAdapterOfSceneEntity;

  private final EntityDeleteOrUpdateAdapter<SceneEntity> __deleteAdapterOfSceneEntity;

  private final EntityDeleteOrUpdateAdapter<SceneEntity> __updateAdapterOfSceneEntity;

  private final SceneEntityTypeConverter __sceneEntityTypeConverter = new SceneEntityTypeConverter();

  public SceneDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSceneEntity = new EntityInsertAdapter<SceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `scenes` (`id`,`name`,`iconIndex`,`index`,`familyId`,`operations`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SceneEntity entity) {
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
        statement.bindLong(3, entity.getIconIndex());
        statement.bindDouble(4, entity.getIndex());
        if (entity.getFamilyId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFamilyId());
        }
        final String _tmp_6 = __sceneEntityTypeConverter.fromOperationList(entity.getOperations());
        if (_tmp_6 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_6);
        }
      }
    };
    this.__deleteAdapterOfSceneEntity = new EntityDeleteOrUpdateAdapter<SceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `scenes` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SceneEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfSceneEntity = new EntityDeleteOrUpdateAdapter<SceneEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `scenes` SET `id` = ?,`name` = ?,`iconIndex` = ?,`index` = ?,`familyId` = ?,`operations` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SceneEntity entity) {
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
        statement.bindLong(3, entity.getIconIndex());
        statement.bindDouble(4, entity.getIndex());
        if (entity.getFamilyId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFamilyId());
        }
        final String _tmp_6 = __sceneEntityTypeConverter.fromOperationList(entity.getOperations());
        if (_tmp_6 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_6);
        }
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getId());
        }
      }
    };
  }

  @Override
  public Flow<List<SceneEntity>> getAllScenes() {
    final String _sql = "SELECT * FROM scenes";
    return FlowUtil.createFlow(__db, false, new String[] {"scenes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<SceneEntity> _result = new ArrayList<SceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getScenesByIds(final List<String> ids, final Continuation<? super List<SceneEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM scenes WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex--;
        final List<SceneEntity> _result = new ArrayList<SceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<SceneEntity>> getScenesFlowByIds(final List<String> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM scenes WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return FlowUtil.createFlow(__db, false, new String[] {"scenes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex--;
        final List<SceneEntity> _result = new ArrayList<SceneEntity>();
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_SceneEntity(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getSceneById(final String id, final Continuation<? super SceneEntity> $completion) {
    final String _sql = "SELECT * FROM scenes WHERE id = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final SceneEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_SceneEntity(_stmt);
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
  public Flow<SceneEntity> getSceneFlowById(final String id) {
    final String _sql = "SELECT * FROM scenes WHERE id = ? LIMIT 1";
    return FlowUtil.createFlow(__db, false, new String[] {"scenes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final SceneEntity _result;
        if (_stmt.step()) {
          _result = __entityStatementConverter_SceneEntity(_stmt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object insertScene(final SceneEntity scene, final Continuation<? super Unit> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSceneEntity.insert(_connection, scene);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertScenes(final List<SceneEntity> scenes, final Continuation<? super Unit> $completion) {
    if (scenes == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfSceneEntity.insert(_connection, scenes);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateScene(final SceneEntity scene, final Continuation<? super Unit> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfSceneEntity.handle(_connection, scene);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteScene(final SceneEntity scene, final Continuation<? super Unit> $completion) {
    if (scene == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfSceneEntity.handle(_connection, scene);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteSceneById(final String id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM scenes WHERE id = ?";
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
  public Object deleteAllScenes(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM scenes";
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
  private SceneEntity __entityStatementConverter_SceneEntity(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    final int _columnIndexOfIconIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "iconIndex");
    final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "index");
    final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndex(_stmt, "familyId");
    final int _columnIndexOfOperations = SQLiteStatementUtil.getColumnIndex(_stmt, "operations");
    final String _tmpId;
    if (_columnIndexOfId == -1 || _stmt.isNull(_columnIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _stmt.getText(_columnIndexOfId);
    }
    final String _tmpName;
    if (_columnIndexOfName == -1 || _stmt.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _stmt.getText(_columnIndexOfName);
    }
    final int _tmpIconIndex = _columnIndexOfIconIndex == -1 ? 0 : (int) (_stmt.getLong(_columnIndexOfIconIndex));
    final double _tmpIndex = _columnIndexOfIndex == -1 ? 0.0 : _stmt.getDouble(_columnIndexOfIndex);
    final String _tmpFamilyId;
    if (_columnIndexOfFamilyId == -1 || _stmt.isNull(_columnIndexOfFamilyId)) {
      _tmpFamilyId = null;
    } else {
      _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
    }
    final List<Operation> _tmpOperations;
    if (_columnIndexOfOperations == -1 || _stmt.isNull(_columnIndexOfOperations)) {
      _tmpOperations = null;
    } else {
      _tmpOperations = __sceneEntityTypeConverter.toOperationList(_stmt.getText(_columnIndexOfOperations));
    }
    return new SceneEntity(_tmpId,_tmpName,_tmpIconIndex,_tmpIndex,_tmpFamilyId,_tmpOperations);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
