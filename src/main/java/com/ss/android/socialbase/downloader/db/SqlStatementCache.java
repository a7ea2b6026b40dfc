/*
 * Lazily compiles and keeps one SQLiteStatement per operation (insert, delete, update, query) for
 * one table, built from the column lists given at construction. Each getter compiles its statement
 * on first use, stores it under the instance lock, and returns that same stored statement on every
 * later call.
 */
package com.ss.android.socialbase.downloader.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ss.android.socialbase.downloader.ipc.SqlStatements;

public class SqlStatementCache {
    /**
     * Volatile so a statement stored inside the lock is seen by threads doing the unlocked null
     * check.
     */
    private volatile SQLiteStatement queryStatement;
    private volatile SQLiteStatement updateStatement;
    private volatile SQLiteStatement insertStatement;
    private volatile SQLiteStatement deleteStatement;
    private final SQLiteDatabase database;
    private final String tableName;
    /**
     * Used by the insert, update and query statements.
     */
    private final String[] columns;
    /**
     * Used by the delete, update and query statements.
     */
    private final String[] whereColumns;

    public SqlStatementCache(SQLiteDatabase database, String tableName,
                             String[] columns, String[] whereColumns) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.whereColumns = whereColumns;
    }

    public SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            String sql = SqlStatements.buildInsertSql("INSERT INTO ", tableName, columns);
            // Compiling happens outside the lock, so threads racing on first use may each compile
            // their own statement.
            SQLiteStatement statement = database.compileStatement(sql);
            // Only the first statement to reach this block is stored; any later thread finds the
            // field already set.
            synchronized (this) {
                if (insertStatement == null) {
                    insertStatement = statement;
                }
            }
            // A thread whose statement lost the race closes its own copy and returns the stored
            // one, so the extra compiled statement is not left open.
            if (insertStatement != statement) {
                statement.close();
            }
        }
        return insertStatement;
    }

    /**
     * Same compile-then-publish pattern as the insert getter, built from the where columns only.
     */
    public SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            String sql = SqlStatements.buildDeleteSql(tableName, whereColumns);
            SQLiteStatement statement = database.compileStatement(sql);
            synchronized (this) {
                if (deleteStatement == null) {
                    deleteStatement = statement;
                }
            }
            if (deleteStatement != statement) {
                statement.close();
            }
        }
        return deleteStatement;
    }

    /**
     * Same pattern, built from both the value columns and the where columns.
     */
    public SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            String sql = SqlStatements.buildUpdateSql(tableName, columns, whereColumns);
            SQLiteStatement statement = database.compileStatement(sql);
            synchronized (this) {
                if (updateStatement == null) {
                    updateStatement = statement;
                }
            }
            if (updateStatement != statement) {
                statement.close();
            }
        }
        return updateStatement;
    }

    /**
     * Same pattern; the stored statement is shared by every caller of this instance.
     */
    public SQLiteStatement getQueryStatement() {
        if (queryStatement == null) {
            String sql = SqlStatements.buildQuerySql(tableName, columns, whereColumns);
            SQLiteStatement statement = database.compileStatement(sql);
            synchronized (this) {
                if (queryStatement == null) {
                    queryStatement = statement;
                }
            }
            if (queryStatement != statement) {
                statement.close();
            }
        }
        return queryStatement;
    }
}
