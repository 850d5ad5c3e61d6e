/*
 * Maps GroupEntity objects to and from rows of the ck_groups table through Room, using one SQL
 * statement per operation. Writes go through DBUtil.performSuspending on a writer connection
 * inside a transaction. One-shot reads run read-only and outside a transaction. Each read also has
 * a Flow version built with FlowUtil.createFlow, which reruns the same query whenever ck_groups is
 * invalidated. The three entity adapters are built once in the constructor and shared by all
 * calls, while every method prepares its own statement and closes it in a finally block.
 */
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

import com.galrenex.common.db.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Keeps no mutable state of its own; every field is final and set once in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl implements GroupDao {
  // Database whose connections every method borrows; it is passed in by the caller and never
  // closed here.
  private final RoomDatabase __db;

  // Binds all six columns and runs INSERT OR REPLACE. A row that clashes with an existing one on a
  // unique or primary key replaces that row instead of raising an error.
  private final EntityInsertAdapter<GroupEntity> __insertAdapterOfGroupEntity;

  // Deletes by groupId alone; the other fields of the passed entity are ignored.
  private final EntityDeleteOrUpdateAdapter<GroupEntity> __deleteAdapterOfGroupEntity;

  // Rewrites every column of the row whose groupId matches the entity's groupId. With UPDATE OR
  // ABORT, a constraint violation stops the statement and raises an error.
  private final EntityDeleteOrUpdateAdapter<GroupEntity> __updateAdapterOfGroupEntity;

  // Builds the three adapters once; each pairs a fixed SQL string with a bind method that fills
  // its placeholders from one entity.
  public GroupDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGroupEntity = new EntityInsertAdapter<GroupEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final GroupEntity entity) {
        // Placeholder numbers follow the column list in createQuery: 1 groupId, 2 name, 3 index, 4
        // uiId, 5 familyId, 6 familyName. Null strings are bound as SQL NULL.
        if (entity.getGroupId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getGroupId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // index and uiId are primitive ints, so they are bound as longs with no null check.
        statement.bindLong(3, entity.getIndex());
        statement.bindLong(4, entity.getUiId());
        if (entity.getFamilyId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFamilyId());
        }
        if (entity.getFamilyName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getFamilyName());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // `index` is backquoted because INDEX is an SQL keyword.
        return "INSERT OR REPLACE INTO `ck_groups` (`groupId`,`name`,`index`,`uiId`,`familyId`,`familyName`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfGroupEntity = new EntityDeleteOrUpdateAdapter<GroupEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final GroupEntity entity) {
        // Only the key is bound. A null groupId compares as unknown in SQL, so nothing is deleted.
        if (entity.getGroupId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getGroupId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `ck_groups` WHERE `groupId` = ?";
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeleteOrUpdateAdapter<GroupEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final GroupEntity entity) {
        if (entity.getGroupId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getGroupId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        statement.bindLong(3, entity.getIndex());
        statement.bindLong(4, entity.getUiId());
        if (entity.getFamilyId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFamilyId());
        }
        if (entity.getFamilyName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getFamilyName());
        }
        // The key is bound a second time at placeholder 7 for the WHERE clause. Because
        // placeholder 1 sets groupId to the same value, this adapter never changes a row's key.
        if (entity.getGroupId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getGroupId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `ck_groups` SET `groupId` = ?,`name` = ?,`index` = ?,`uiId` = ?,`familyId` = ?,`familyName` = ? WHERE `groupId` = ?";
      }
    };
  }

  @Override
  public Object insertGroup(final GroupEntity group, final Continuation<? super Unit> $completion) {
    // getClass() throws NullPointerException for a null argument before any database work starts.
    group.getClass();
    // The flags false, true request a writer connection and a transaction around the block.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfGroupEntity.insert(_connection, group);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertGroups(final List<GroupEntity> groups,
      final Continuation<? super Unit> $completion) {
    groups.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // All entities are written in the same transaction, so an exception on any one of them rolls
      // back the whole list. An empty list writes nothing.
      __insertAdapterOfGroupEntity.insert(_connection, groups);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteGroup(final GroupEntity group, final Continuation<? super Unit> $completion) {
    group.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The affected-row count returned by handle is discarded, so deleting a group that is not
      // stored finishes without error.
      __deleteAdapterOfGroupEntity.handle(_connection, group);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateGroup(final GroupEntity group, final Continuation<? super Unit> $completion) {
    group.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // An entity whose groupId matches no row updates nothing and raises no error, because the
      // row count is dropped.
      __updateAdapterOfGroupEntity.handle(_connection, group);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getGroupById(final String groupId,
      final Continuation<? super GroupEntity> $completion) {
    // SELECT * leaves column order to the table schema, so the columns are looked up by name
    // below.
    final String _sql = "SELECT * FROM ck_groups WHERE groupId = ?";
    // The flags true, false request a read-only connection with no transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null groupId never equals anything in SQL, so the query then finds no row and the
        // method returns null.
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // getColumnIndexOrThrow fails at once if the result lacks one of the six expected columns.
        final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final GroupEntity _result;
        // Only the first row is read. If step() returns false there is no match and the result is
        // null.
        if (_stmt.step()) {
          final String _tmpGroupId;
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpIndex;
          // The integer column is read as a long and narrowed to int, keeping only the low 32
          // bits; a stored 4294967297 would come back as 1.
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          _result = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<GroupEntity> getGroupFlowById(final String groupId) {
    final String _sql = "SELECT * FROM ck_groups WHERE groupId = ?";
    // Reruns the query whenever Room marks ck_groups invalidated after a write. Collectors then
    // receive the current GroupEntity, or null once the row is gone.
    return FlowUtil.createFlow(__db, false, new String[] {"ck_groups"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final GroupEntity _result;
        // As in getGroupById, only the first matching row is mapped.
        if (_stmt.step()) {
          final String _tmpGroupId;
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          _result = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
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
  public Object getAllGroups(final Continuation<? super List<GroupEntity>> $completion) {
    // Each column is aliased explicitly, which fixes its position from 0 to 5 and lets the loop
    // read by index without name lookups.
    final String _sql = "SELECT `ck_groups`.`groupId` AS `groupId`, `ck_groups`.`name` AS `name`, `ck_groups`.`index` AS `index`, `ck_groups`.`uiId` AS `uiId`, `ck_groups`.`familyId` AS `familyId`, `ck_groups`.`familyName` AS `familyName` FROM ck_groups";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<GroupEntity> _result = new ArrayList<GroupEntity>();
        // Adds one GroupEntity per row in the order SQLite returns them. An empty table yields an
        // empty list, never null.
        while (_stmt.step()) {
          final GroupEntity _item;
          final String _tmpGroupId;
          if (_stmt.isNull(0)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(0);
          }
          final String _tmpName;
          if (_stmt.isNull(1)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(1);
          }
          final int _tmpIndex;
          // Same narrowing as in getGroupById: the long read from position 2 keeps only its low 32
          // bits as an int.
          _tmpIndex = (int) (_stmt.getLong(2));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(3));
          final String _tmpFamilyId;
          if (_stmt.isNull(4)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(4);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(5)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(5);
          }
          _item = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<GroupEntity>> getAllGroupsFlow() {
    final String _sql = "SELECT `ck_groups`.`groupId` AS `groupId`, `ck_groups`.`name` AS `name`, `ck_groups`.`index` AS `index`, `ck_groups`.`uiId` AS `uiId`, `ck_groups`.`familyId` AS `familyId`, `ck_groups`.`familyName` AS `familyName` FROM ck_groups";
    // Emits the whole list again each time ck_groups is invalidated. There is no ORDER BY, so
    // element order is whatever SQLite returns.
    return FlowUtil.createFlow(__db, false, new String[] {"ck_groups"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<GroupEntity> _result = new ArrayList<GroupEntity>();
        while (_stmt.step()) {
          final GroupEntity _item;
          final String _tmpGroupId;
          if (_stmt.isNull(0)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(0);
          }
          final String _tmpName;
          if (_stmt.isNull(1)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(1);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(2));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(3));
          final String _tmpFamilyId;
          if (_stmt.isNull(4)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(4);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(5)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(5);
          }
          _item = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getGroupsByIds(final List<String> groupIds,
      final Continuation<? super List<GroupEntity>> $completion) {
    // The SQL text depends on the list size, so it is built before the database call; three ids
    // give WHERE groupId IN (?,?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM ck_groups WHERE groupId IN (");
    // size() runs on the caller's side before the query is scheduled, so a null list throws before
    // any database work.
    final int _inputSize = groupIds.size();
    // An empty list appends no placeholders and yields IN (). SQLite treats this as an empty set,
    // so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Ids bind in list order starting at placeholder 1, and a null id binds NULL, which
        // matches no row. Listing an id twice does not return its row twice.
        for (String _item : groupIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final List<GroupEntity> _result = new ArrayList<GroupEntity>();
        while (_stmt.step()) {
          final GroupEntity _item_1;
          final String _tmpGroupId;
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          _item_1 = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<GroupEntity>> getGroupsFlowByIds(final List<String> groupIds) {
    // The SQL string is built once when the Flow is created and is reused on every rerun.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM ck_groups WHERE groupId IN (");
    final int _inputSize = groupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return FlowUtil.createFlow(__db, false, new String[] {"ck_groups"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The same list object is iterated on each rerun to bind its values.
        for (String _item : groupIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "index");
        final int _columnIndexOfUiId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uiId");
        final int _columnIndexOfFamilyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyId");
        final int _columnIndexOfFamilyName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyName");
        final List<GroupEntity> _result = new ArrayList<GroupEntity>();
        while (_stmt.step()) {
          final GroupEntity _item_1;
          final String _tmpGroupId;
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpIndex;
          _tmpIndex = (int) (_stmt.getLong(_columnIndexOfIndex));
          final int _tmpUiId;
          _tmpUiId = (int) (_stmt.getLong(_columnIndexOfUiId));
          final String _tmpFamilyId;
          if (_stmt.isNull(_columnIndexOfFamilyId)) {
            _tmpFamilyId = null;
          } else {
            _tmpFamilyId = _stmt.getText(_columnIndexOfFamilyId);
          }
          final String _tmpFamilyName;
          if (_stmt.isNull(_columnIndexOfFamilyName)) {
            _tmpFamilyName = null;
          } else {
            _tmpFamilyName = _stmt.getText(_columnIndexOfFamilyName);
          }
          _item_1 = new GroupEntity(_tmpGroupId,_tmpName,_tmpIndex,_tmpUiId,_tmpFamilyId,_tmpFamilyName);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteGroupById(final String groupId,
      final Continuation<? super Unit> $completion) {
    // Removes a row by key without needing an entity; a null groupId deletes nothing.
    final String _sql = "DELETE FROM ck_groups WHERE groupId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (groupId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupId);
        }
        // step() executes the DELETE once; no row count reaches the caller.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllGroups(final Continuation<? super Unit> $completion) {
    // Clears every row of ck_groups in one statement inside a transaction. Flows that observe this
    // table then rerun and see it empty.
    final String _sql = "DELETE FROM ck_groups";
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
  public Object deleteGroupsExcludeIds(final List<String> groupIds,
      final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Keeps only the listed groups. With ids a and b the statement becomes DELETE FROM ck_groups
    // WHERE groupId NOT IN (?,?), and every other row is removed.
    _stringBuilder.append("DELETE FROM ck_groups WHERE groupId NOT IN (");
    final int _inputSize = groupIds.size();
    // An empty list yields NOT IN (). SQLite treats that as true for every row, so the whole table
    // is cleared.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // If any listed id is null, NOT IN evaluates to false or NULL for every row and never to
        // true, so nothing is deleted.
        for (String _item : groupIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The DELETE runs once inside the transaction; how many rows it removed is not reported.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column is plain text or an integer.
    return Collections.emptyList();
  }
}
