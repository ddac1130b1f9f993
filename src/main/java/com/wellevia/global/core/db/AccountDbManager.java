/*
 * Keeps up to five remembered login accounts in a local Room database and exposes insert, update,
 * query and delete operations on them. Every database access runs on one shared single-thread
 * executor, so tasks run one at a time in the order they were submitted, and a query sees every
 * write queued before it. Tokens are encrypted before each write. queryAccounts decrypts them
 * before delivering results, but queryLastAccount hands back the token as stored. Query results
 * come back through an RxJava Observer on the Android main thread.
 */
package com.wellevia.global.core.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.TimeUtils;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.TokenList;
import com.wellevia.global.core.utils.TokenCipher;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AccountDbManager {

    /**
     * Static, but it is assigned only by the private constructor, so it stays null until
     * getInstance has been called once.
     */
    private static AccountDao accountDao;

    /**
     * One core thread, one maximum thread and an unbounded queue make this a serial queue: a later
     * task never starts before an earlier one ends, which the read-then-write steps below rely on.
     */
    private static Executor dbExecutor = new ThreadPoolExecutor(
            // 核心线程数
            1,
            // 最大线程数
            1,
            // 空余线程最大存活时间
            0L,
            // 存活时间起始单位
            TimeUnit.SECONDS,
            // 任务队列
            new LinkedBlockingQueue<>(),
            // 线程创建工厂
            runnable -> {
                return new Thread(runnable, "db_Thread");
            },
            // 任务拒绝策略
            (r, executor) -> {
                // Because the queue is unbounded it never fills, so this handler is reached only
                // if the pool has been shut down; the task is then only logged and dropped.
                LogUtils.e("DBManager--DB thread pool is full, rejected task:" + r);
            });

    /**
     * The holder class is loaded on the first call here, so the database is built lazily, and
     * ApplicationHolder must already hold a context by then.
     */
    public static AccountDbManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static AccountDbManager instance = new AccountDbManager();
    }

    private void initDatabase() {
        Context context = ApplicationHolder.getContext().getApplicationContext();
        // The database file name and the migration are fixed here; if the entity schema changes
        // without a matching migration, opening an existing file fails.
        SdkDataBase database = Room.databaseBuilder(context, SdkDataBase.class,
                "wellevia_account.db")
                .addMigrations(SdkDataBase.MIGRATION)
                .build();
        accountDao = database.accountDao();
    }

    private AccountDbManager() {
        initDatabase();
    }

    public void insertLogin(LoginBean loginBean) {
        // A login without a uid is rejected before anything is queued, because uid is the key that
        // later updates and deletes match on.
        if (loginBean == null || TextUtils.isEmpty(loginBean.getUid())) {
            LogUtils.e("DBManager loginInsert data null or uid is empty");
            return;
        }
        // The record is filled on the caller's thread, including the current time and the app id,
        // while the lookup and the write happen later on the db thread.
        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUid(loginBean.getUid());
        accountInfo.setToken(loginBean.getToken());
        accountInfo.setName(loginBean.getUsername() == null ? "" : loginBean.getUsername());
        accountInfo.setAvatar(loginBean.getAvatar() == null ? "" : loginBean.getAvatar());
        accountInfo.setType(loginBean.getLoginType());
        accountInfo.setLastLoginTime(TimeUtils.getCurrentTime());
        accountInfo.setCreateTime(loginBean.getCreateTime());
        String appId = UpdateConfigManager.getInstance().getAppId();
        // When the app id is empty, no app id is set on the record, so the record is left out of
        // the appId filter in queryAccounts.
        if (!TextUtils.isEmpty(appId)) {
            accountInfo.setAppId(appId);
        }
        dbExecutor.execute(() -> {
            AccountInfo info = accountDao.getAccountByUid(accountInfo.getUid());
            if (info != null) {
                // Reusing the stored row id makes update overwrite that row instead of adding a
                // second row for the same uid; the stored count goes up by one, so a third login
                // of a uid records 3.
                accountInfo.setId(info.getId());
                accountInfo.setLoginCount(info.getLoginCount() + 1);
                accountInfo.setToken(TokenCipher.encrypt(accountInfo.getToken()));
                accountDao.update(accountInfo);
            } else {
                // With five or more rows stored, one row picked by getLastAccount is deleted
                // before the insert; for example, five stored plus a new uid gives five again.
                if (accountDao.getAllAccounts().size() >= 5) {
                    AccountInfo lastAccountInfo = accountDao.getLastAccount();
                    accountDao.delete(lastAccountInfo);
                }
                accountInfo.setLoginCount(1);
                // The token is encrypted only here, on the db thread, so the plain token never
                // reaches the database.
                accountInfo.setToken(TokenCipher.encrypt(accountInfo.getToken()));
                accountDao.insert(accountInfo);
            }
        });
    }

    /**
     * Replaces nothing itself: it converts each server token entry into a row and hands the whole
     * batch to insertAll in a single call once the loop ends.
     */
    public void insertTokens(TokenList tokenList) {
        final List<AccountInfo> list = new ArrayList<>();
        dbExecutor.execute(() -> {
            for (TokenList.Token token : tokenList.getTokens()) {
                AccountInfo info = new AccountInfo();
                // The server uid is numeric, so it is turned into a string to match the uid key
                // used by insertLogin, for example 42 becomes "42".
                info.setUid(Integer.toString(token.getUid()));
                info.setToken(TokenCipher.encrypt(token.getToken()));
                info.setName(token.getUsername() == null ? "" : token.getUsername());
                info.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
                info.setLastLoginTime(token.getLastLoginTime());
                info.setLoginCount(token.getLoginCount());
                info.setType(token.getLoginType());
                String appId = UpdateConfigManager.getInstance().getAppId();
                if (!TextUtils.isEmpty(appId)) {
                    info.setAppId(appId);
                }
                list.add(info);
            }
            accountDao.insertAll(list);
        });
    }

    /**
     * Unlike insertLogin, a found row keeps its login count, and its creation time is taken from
     * the login bean.
     */
    public void updateLogin(final LoginBean loginBean) {

        dbExecutor.execute(() -> {
            AccountInfo info = accountDao.getAccountByUid(loginBean.getUid());
            if (info != null) {
                 info.setUid(loginBean.getUid());
                 info.setToken(TokenCipher.encrypt(loginBean.getToken()));
                 info.setName(loginBean.getUsername() == null ? "" : loginBean.getUsername());
                 info.setAvatar(loginBean.getAvatar() == null ? "" : loginBean.getAvatar());
                 info.setType(loginBean.getLoginType());
                 info.setLastLoginTime(TimeUtils.getCurrentTime());
                 info.setCreateTime(loginBean.getCreateTime());
                 accountDao.update(info);
            } else {
                // insertLogin only queues another task behind this one on the same thread, so it
                // runs after this task ends and does not wait on it.
                LogUtils.w("DBManager update data is not in db");
                // 若用户不在库中，则插入用户信息
                insertLogin(loginBean);
            }
        });
    }

    public void queryAccounts(String appId, final Observer<List<AccountInfo>> observer) {
        // An empty appId returns rows from getAccounts, and a non-empty one filters by app id.
        // Tokens are decrypted in place on the db thread, after earlier queued writes, and the
        // list is delivered on the main thread.
        Observable.create((ObservableOnSubscribe<List<AccountInfo>>) emitter -> {
            List<AccountInfo> list;
            if (TextUtils.isEmpty(appId)) {
                list = accountDao.getAccounts();
            } else {
                list = accountDao.getAccountsByAppId(appId);
            }
            for (AccountInfo info : list) {
                info.setToken(TokenCipher.decrypt(info.getToken()));
            }
            emitter.onNext(list);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The null check runs inside the task, so a null argument still queues a task that does
     * nothing.
     */
    public void deleteAccount(final AccountInfo info) {
        dbExecutor.execute(() -> {
            if (info != null) {
                accountDao.delete(info);
            }
        });
    }

    /**
     * The row is looked up by uid first so the delete gets the stored row; an unknown uid is
     * ignored.
     */
    public void deleteByUid(final String uid) {
        dbExecutor.execute(() -> {
            AccountInfo info = accountDao.getAccountByUid(uid);
            if (info != null) {
                accountDao.delete(info);
            }
        });
    }

    /**
     * Rows are deleted one call at a time from a single snapshot taken when the task runs.
     */
    public void clearAccounts() {
        dbExecutor.execute(() -> {
            List<AccountInfo> list = accountDao.getAllAccounts();
            for (int i = 0; i < list.size(); i++) {
                AccountInfo info = list.get(i);
                accountDao.delete(info);
            }
        });
    }

    /**
     * A row is fetched only when five or more are stored. With fewer, or when nothing is found, an
     * empty AccountInfo is emitted instead, because an RxJava 2 emitter cannot pass null to
     * onNext.
     */
    public void queryLastAccount(final Observer<AccountInfo> observer) {
        Observable.create((ObservableOnSubscribe<AccountInfo>) emitter -> {
            AccountInfo info = null;
            if (accountDao.getAllAccounts().size() >= 5) {
                info = accountDao.getLastAccount();
            }
            if (info == null) {
                info = new AccountInfo();
            }
            emitter.onNext(info);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
