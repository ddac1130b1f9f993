/*
 * Room turns each annotated method into SQL on the account table. Rows are read by uid, by app id
 * or in lastLoginTime order, and are inserted, updated or deleted by the primary key id.
 */
package com.wellevia.global.core.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AccountDao {

    /**
     * LIMIT 1 yields a single row even if a uid is stored twice, and which of those rows is not
     * defined; Room returns null when no row matches.
     */
    @Query("SELECT * FROM account WHERE uid = :uid LIMIT 1")
    AccountInfo getAccountByUid(String uid);

    /**
     * Newest login first.
     */
    @Query("SELECT * FROM account ORDER BY lastLoginTime DESC")
    List<AccountInfo> getAccounts();

    @Query("SELECT * FROM account WHERE appId = :appId ORDER BY lastLoginTime DESC")
    List<AccountInfo> getAccountsByAppId(String appId);

    /**
     * With no ORDER BY, the rows come back in whatever order SQLite gives.
     */
    @Query("SELECT * FROM account")
    List<AccountInfo> getAllAccounts();

    /**
     * The account logged in longest ago.
     */
    @Query("SELECT * FROM account ORDER BY lastLoginTime ASC LIMIT 1")
    AccountInfo getLastAccount();

    /**
     * Room's default conflict rule aborts. Since id is generated, the same uid can still be
     * inserted twice.
     */
    @Insert
    void insert(AccountInfo info);

    @Insert
    void insertAll(List<AccountInfo> infos);

    @Update
    void update(AccountInfo info);

    @Delete
    void delete(AccountInfo info);
}
