/*
 * Adapts Google Play Games Services calls to the SDK's callback interface. Each public method gets
 * a client from PlayGames for the given Activity, starts a Task or makes a direct call, and
 * reports the outcome through the caller's ICommonCallBack with onSuccess or onFail. The only
 * shared state is playerId. Login clears it and fills it once sign-in and a current-player lookup
 * both succeed, getPlayerInfo also refreshes it, isLoggedIn reads it, and several methods attach
 * it to tracked analytics events. FailInfo normalizes failures: an ApiException keeps its status
 * code, any other throwable becomes PGS_UNKNOWN, and successful but empty results become
 * PGS_EMPTY_RESULT. The static map methods copy Google's Player, Achievement and Event objects
 * into the SDK's own Pgs beans.
 */
package com.wellevia.global.core.moudle.pgs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.CurrentPlayerInfo;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.PlayerRelationshipInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.ErrorCode.SdkError;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.IGlobalSdkAPICallback.ICommonCallBack;
import com.wellevia.global.core.bean.pgs.PgsAchievementInfo;
import com.wellevia.global.core.bean.pgs.PgsAchievementLoadResult;
import com.wellevia.global.core.bean.pgs.PgsEventInfo;
import com.wellevia.global.core.bean.pgs.PgsEventLoadResult;
import com.wellevia.global.core.bean.pgs.PgsGameEvent;
import com.wellevia.global.core.bean.pgs.PgsPlayerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Because playerId lives on the instance, isLoggedIn only reflects logins and profile reads made
 * through this same instance.
 */
final class GooglePgsClient implements PgsClient {
    /**
     * Empty string means no verified player. It is reset to empty at the start of login and set
     * only after a non-empty player id has been read, in getCurrentPlayerForLogin or
     * getPlayerInfo. A failed getPlayerInfo leaves the previous value in place.
     */
    private String playerId = "";

    @Override
    public void getPlayerInfo(Activity activity, final IGlobalSdkAPICallback.ICommonCallBack<PgsPlayerInfo> callback) {
        // The begin event carries whatever playerId the instance held before this call, which may
        // still be empty.
        EventTracker.track(activity, "pgsGetProfileBegin", EventParams.of(playerId));
        try {
            // 这里只根据“当前已登录的 Google 账号”静默拿玩家信息。
            // 如果当前会话还没有完成 Play Games 登录，这个接口不会替调用方补做登录。
            PlayGames.getPlayersClient(activity).getCurrentPlayer()
                    .addOnCompleteListener(task -> {
                        // A canceled task also lands here. Its getException returns null, so
                        // failProfile reports PGS_UNKNOWN with that error's default message.
                        if (!task.isSuccessful()) {
                            failProfile(activity, callback, task.getException());
                            return;
                        }

                        final PgsPlayerInfo playerInfo;
                        // Only the read and mapping are guarded, so an exception thrown by the
                        // caller's onSuccess below is not turned into an extra onFail call.
                        try {
                            Player currentPlayer = task.getResult();
                            if (currentPlayer == null || StringUtils.isEmpty(currentPlayer.getPlayerId())) {
                                // 结果对象里没有真正的玩家数据时，转成 SDK 内部更明确的 PGS 空结果错误。
                                failProfile(activity, callback, SdkError.PGS_EMPTY_RESULT, "PGS current player or playerId is empty.");
                                return;
                            }
                            playerInfo = mapPlayer(currentPlayer);
                            // Storing the id here means a successful profile read also makes
                            // isLoggedIn return true, even if login was never called on this
                            // instance.
                            playerId = playerInfo.getPlayerId();
                        } catch (RuntimeException | LinkageError error) {
                            failProfile(activity, callback, error);
                            return;
                        }
                        EventTracker.track(activity, "pgsGetProfileSuccess",
                                EventParams.of("profile", playerInfo));
                        callback.onSuccess(playerInfo);
                    });
        } catch (RuntimeException | LinkageError error) {
            failProfile(activity, callback, error);
        }
    }

    @Override
    public void incrementAchievement(Activity activity, String achievementId, int numSteps, IGlobalSdkAPICallback.ICommonCallBack<Boolean> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            // The Boolean this task yields is handed unchanged to the callback by
            // completeAchievementSteps, which also emits the pgsAchievementIncrement event with
            // numSteps.
            Task<Boolean> task = client.incrementImmediate(achievementId, numSteps);
            completeAchievementSteps(activity, task, achievementId, numSteps, "pgsAchievementIncrement", callback);
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void incrementEvent(Activity activity, String eventId, int incrementAmount, IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        try {
            EventsClient client = PlayGames.getEventsClient(activity);
            // increment returns nothing and no Task is observed. Success below is reported as soon
            // as this call returns without throwing, with no confirmation from Play Games awaited.
            client.increment(eventId, incrementAmount);
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
            return;
        }
        EventTracker.track(activity, "pgsEventsIncrement", EventParams.ofIncrement(playerId, eventId, incrementAmount));
        callback.onSuccess(null);
    }

    @Override
    public boolean isLoggedIn() {
        // True for any non-empty id. It is never re-checked against Play Games, and only the next
        // login call clears it.
        return !StringUtils.isEmpty(playerId);
    }

    @Override
    public void loadAchievements(Activity activity, final IGlobalSdkAPICallback.ICommonCallBack<PgsAchievementLoadResult> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            // Passing true asks for a forced reload rather than cached data. isStale below still
            // tells the caller whether the returned data is stale.
            client.load(true)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            fail(callback, task.getException());
                            return;
                        }
                        final PgsAchievementLoadResult result;
                        try {
                            AnnotatedData<AchievementBuffer> data = task.getResult();
                            // data is checked before get(), so a null AnnotatedData and a null
                            // buffer both become PGS_EMPTY_RESULT instead of a
                            // NullPointerException.
                            AchievementBuffer buffer = data == null ? null : data.get();
                            if (buffer == null) {
                                fail(callback, SdkError.PGS_EMPTY_RESULT, "PGS achievement result is empty.");
                                return;
                            }
                            // BufferUtils.toList receives the mapper and buffer::release, and the
                            // callback only ever sees the resulting plain list of
                            // PgsAchievementInfo together with the stale flag.
                            result = new PgsAchievementLoadResult(data.isStale(), BufferUtils.toList(buffer, GooglePgsClient::mapAchievement, buffer::release));
                        } catch (RuntimeException | LinkageError error) {
                            fail(callback, error);
                            return;
                        }
                        EventTracker.track(activity, "pgsAchievementLoad",
                                EventParams.of(playerId, "achievements", result));
                        callback.onSuccess(result);
                    });
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void loadEvents(Activity activity, List<String> eventIds, final IGlobalSdkAPICallback.ICommonCallBack<PgsEventLoadResult> callback) {
        try {
            EventsClient client = PlayGames.getEventsClient(activity);
            Task<AnnotatedData<EventBuffer>> task;
            // A null or empty id list loads every event. Otherwise only the listed ids are
            // requested, so ["a","b"] becomes loadByIds(true, {"a","b"}).
            if (eventIds == null || eventIds.isEmpty()) {
                task = client.load(true);
            } else {
                task = client.loadByIds(true, eventIds.toArray(new String[0]));
            }
            task.addOnCompleteListener(eventTask -> {
                if (!eventTask.isSuccessful()) {
                    fail(callback, eventTask.getException());
                    return;
                }
                final PgsEventLoadResult result;
                try {
                    AnnotatedData<EventBuffer> data = eventTask.getResult();
                    EventBuffer buffer = data == null ? null : data.get();
                    if (buffer == null) {
                        fail(callback, SdkError.PGS_EMPTY_RESULT, "PGS event result is empty.");
                        return;
                    }
                    // Same conversion as in loadAchievements, with mapEvent producing the
                    // PgsEventInfo items and isStale passed through.
                    result = new PgsEventLoadResult(data.isStale(), BufferUtils.toList(buffer, GooglePgsClient::mapEvent, buffer::release));
                } catch (RuntimeException | LinkageError error) {
                    fail(callback, error);
                    return;
                }
                EventTracker.track(activity, "pgsEventsLoad",
                        EventParams.of(playerId, "events", result));
                callback.onSuccess(result);
            });
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void login(Activity activity, final IGlobalSdkAPICallback.ICommonCallBack<String> callback) {
        // Clearing first makes isLoggedIn false for the whole sign-in attempt, and it stays false
        // if any later step fails.
        playerId = "";
        EventTracker.track(activity, "pgsLoginBegin");
        try {
            PlayGames.getGamesSignInClient(activity).signIn()
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            LogUtils.info("onCanceled");
                        }
                    })
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            failLogin(activity, callback, task.getException());
                            return;
                        }
                        final AuthenticationResult authenticationResult;
                        try {
                            authenticationResult = task.getResult();
                            if (authenticationResult == null || !authenticationResult.isAuthenticated()) {
                                // 登录结束了，但没有返回一个真正可用的认证结果。
                                // 这类结果不能视为“成功登录”，否则后续会把空 playerId 或脏会话继续往下传。
                                failLogin(activity, callback, SdkError.PGS_EMPTY_RESULT, "PGS authentication result is empty or unauthenticated.");
                                return;
                            }
                            // Sign-in success alone is not reported. The callback fires only from
                            // getCurrentPlayerForLogin, once a player id has been read.
                            getCurrentPlayerForLogin(activity, callback);
                        } catch (RuntimeException | LinkageError error) {
                            failLogin(activity, callback, error);
                        }
                    });
        } catch (RuntimeException | LinkageError error) {
            failLogin(activity, callback, error);
        }
    }

    @Override
    public void recordGameStats(Activity activity, List<PgsGameEvent> events, IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        try {
            // Every event is built before anything is sent. A property that fails conversion in
            // any event aborts the whole batch, and none of the events are recorded.
            List<PlayerGameEvent> nativeEvents = new ArrayList<>();
            // A null events list throws here and is reported through fail as PGS_UNKNOWN.
            for (PgsGameEvent event : events) {
                // SDK 在传递层保留通用 Object，
                // 这里再按类型映射到 Google 的 String / boolean / double / long 属性。
                PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(event.getEventName());
                for (Map.Entry<String, Object> property : event.getProperties().entrySet()) {
                    addGameEventProperty(builder, property.getKey(), property.getValue());
                }
                nativeEvents.add(builder.build());
            }
            GameStatsClient client = PlayGames.getGameStatsClient(activity);
            // Neither the record nor the upload request is awaited, so onSuccess below only means
            // both calls returned without throwing.
            client.recordEvents(nativeEvents);
            client.requestEventsUpload();
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
            return;
        }
        EventTracker.track(activity, "pgsGameStatsRecord",
                EventParams.of(playerId, "event", events));
        callback.onSuccess(null);
    }

    @Override
    public void revealAchievement(Activity activity, final String achievementId, final IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            Task<Void> task = client.revealImmediate(achievementId);
            // The tracking event and onSuccess run only after the reveal task succeeds. A canceled
            // task reaches fail with a null exception and is reported as PGS_UNKNOWN.
            task.addOnCompleteListener(tt -> {
                if (!tt.isSuccessful()) {
                    fail(callback, tt.getException());
                    return;
                }
                EventTracker.track(activity, "pgsAchievementReveal",
                        EventParams.of(playerId, achievementId));
                callback.onSuccess(null);
            });
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void setAchievementSteps(Activity activity, String achievementId, int numSteps, IGlobalSdkAPICallback.ICommonCallBack<Boolean> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            // setStepsImmediate sets a step count rather than adding to it. Completion handling is
            // shared with incrementAchievement and is tracked as pgsAchievementSetsteps.
            Task<Boolean> task = client.setStepsImmediate(achievementId, numSteps);
            completeAchievementSteps(activity, task, achievementId, numSteps, "pgsAchievementSetsteps", callback);
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void showAchievements(Activity activity, final IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            // getAchievementsIntent is asynchronous, so the screen is launched from the listener
            // rather than here.
            Task<Intent> task = client.getAchievementsIntent();
            task.addOnCompleteListener(tt -> {
                if (!tt.isSuccessful()) {
                    fail(callback, tt.getException());
                    return;
                }
                try {
                    Intent intent = tt.getResult();
                    if (intent == null) {
                        fail(callback, SdkError.PGS_EMPTY_RESULT, "PGS achievements Intent is empty.");
                        return;
                    }
                    // The achievements screen is started with request code 10012, so its result
                    // arrives in the Activity's onActivityResult under that code. onSuccess means
                    // the screen was launched, not that the user closed it.
                    activity.startActivityForResult(intent, 10012);
                } catch (RuntimeException | LinkageError error) {
                    fail(callback, error);
                    return;
                }
                EventTracker.track(activity, "pgsAchievementUI", EventParams.of(playerId));
                callback.onSuccess(null);
            });
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId, final IGlobalSdkAPICallback.ICommonCallBack<Object> callback) {
        try {
            AchievementsClient client = PlayGames.getAchievementsClient(activity);
            // The same pattern as revealAchievement: the tracking event and success are reported
            // only after the task completes successfully.
            Task<Void> task = client.unlockImmediate(achievementId);
            task.addOnCompleteListener(tt -> {
                if (!tt.isSuccessful()) {
                    fail(callback, tt.getException());
                    return;
                }
                EventTracker.track(activity, "pgsAchievementUnlock",
                        EventParams.of(playerId, achievementId));
                callback.onSuccess(null);
            });
        } catch (RuntimeException | LinkageError error) {
            fail(callback, error);
        }
    }

    /**
     * Picks the Google property type from the runtime type. String and Boolean map directly, Float
     * and Double become double, and every other value is cast to Number and sent as long, so an
     * Integer 5 becomes 5L. A value that is neither String, Boolean nor Number, including null,
     * throws here, and recordGameStats turns that into a fail callback.
     */
    private static void addGameEventProperty(PlayerGameEvent.Builder builder, String key, Object value) {
        if (value instanceof String) {
            builder.addProperty(key, (String) value);
        } else if (value instanceof Boolean) {
            builder.addProperty(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float || value instanceof Double) {
            builder.addProperty(key, ((Number) value).doubleValue());
        } else {
            builder.addProperty(key, ((Number) value).longValue());
        }
    }

    /**
     * Shared completion for incrementAchievement and setAchievementSteps. A failed or canceled
     * task goes to fail. Otherwise the event named by eventName is tracked with the step amount,
     * and then the Boolean is passed to onSuccess unchanged.
     */
    private void completeAchievementSteps(Activity activity,
                                          Task<Boolean> task,
                                          String achievementId,
                                          int amount,
                                          String eventName,
                                          ICommonCallBack<Boolean> callback) {
        task.addOnCompleteListener(stepTask -> {
            if (!stepTask.isSuccessful()) {
                fail(callback, stepTask.getException());
                return;
            }
            Boolean achievementUnlocked = stepTask.getResult();
            if (achievementUnlocked == null) {
                // 成就步骤 task 成功但结果为空时，按 PGS 空结果错误回调。
                fail(callback, SdkError.PGS_EMPTY_RESULT, "PGS achievement step result is empty.");
                return;
            }
            EventTracker.track(activity, eventName,
                    EventParams.of(playerId, achievementId, amount));
            callback.onSuccess(achievementUnlocked);
        });
    }

    /**
     * Second half of login. It runs only after an authenticated sign-in result, reads the current
     * player, and is the only place on the login path that writes playerId.
     */
    private void getCurrentPlayerForLogin(Activity activity, final IGlobalSdkAPICallback.ICommonCallBack<String> callback) {
        try {
            PlayGames.getPlayersClient(activity).getCurrentPlayer()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            failLogin(activity, callback, task.getException());
                            return;
                        }
                        String currentPlayerId;
                        try {
                            Player currentPlayer = task.getResult();
                            currentPlayerId = currentPlayer == null ? null : currentPlayer.getPlayerId();
                            if (StringUtils.isEmpty(currentPlayerId)) {
                                // 这里是“登录链路里第二段必须成立”的兜底：
                                // 即使 authentication 成功了，如果不能马上拿到 playerId，
                                // 对 SDK 上层来说仍然是不可用登录态，不能回调成功。
                                failLogin(activity, callback, SdkError.PGS_EMPTY_RESULT, "PGS current player or playerId is empty.");
                                return;
                            }
                        } catch (RuntimeException | LinkageError error) {
                            failLogin(activity, callback, error);
                            return;
                        }
                        // playerId is assigned before onSuccess, so isLoggedIn already returns
                        // true inside the caller's success handler.
                        playerId = currentPlayerId;
                        EventTracker.track(activity, "pgsLoginSuccess",
                                EventParams.of(currentPlayerId));
                        callback.onSuccess(playerId);
                    });
        } catch (RuntimeException | LinkageError error) {
            failLogin(activity, callback, error);
        }
    }

    /**
     * Used by every path except login and profile reads. Unlike failLogin and failProfile, it
     * tracks no failure event.
     */
    private static <T> void fail(ICommonCallBack<T> callback, Throwable throwable) {
        // ApiException 时透传 statusCode，其余异常按 PGS_UNKNOWN 处理。
        FailInfo failInfo = FailInfo.fromThrowable(throwable);
        callback.onFail(failInfo.errorCode, failInfo.errorMessage);
    }

    /**
     * Used for tasks that completed successfully but carried no usable data. The message is passed
     * through as written.
     */
    private static <T> void fail(ICommonCallBack<T> callback, SdkError sdkError, String message) {
        callback.onFail(sdkError.code, message);
    }

    /**
     * All failLogin overloads funnel into the int version, so each call tracks pgsLoginFailed once
     * and then calls onFail.
     */
    private void failLogin(Activity activity, final ICommonCallBack<String> callback, Throwable throwable) {
        FailInfo failInfo = FailInfo.fromThrowable(throwable);
        failLogin(activity, callback, failInfo.errorCode, failInfo.errorMessage);
    }

    private void failLogin(Activity activity, final ICommonCallBack<String> callback, SdkError sdkError, String message) {
        failLogin(activity, callback, sdkError.code, message);
    }

    /**
     * Tracking happens before onFail, so the analytics event is recorded even if the caller's
     * handler throws.
     */
    private void failLogin(Activity activity, final ICommonCallBack<String> callback, int errorCode, String errorMessage) {
        EventTracker.track(activity, "pgsLoginFailed", EventParams.of(errorCode, errorMessage));
        callback.onFail(errorCode, errorMessage);
    }

    private void failProfile(Activity activity, final ICommonCallBack<PgsPlayerInfo> callback, Throwable throwable) {
        FailInfo failInfo = FailInfo.fromThrowable(throwable);
        failProfile(activity, callback, failInfo.errorCode, failInfo.errorMessage);
    }

    private void failProfile(Activity activity, final ICommonCallBack<PgsPlayerInfo> callback, SdkError sdkError, String message) {
        failProfile(activity, callback, sdkError.code, message);
    }

    /**
     * Unlike the login path, the profile failure event includes the current playerId, which may be
     * empty or left over from an earlier success.
     */
    private void failProfile(Activity activity, final ICommonCallBack<PgsPlayerInfo> callback, int errorCode, String errorMessage) {
        EventTracker.track(activity, "pgsGetProfileFailed",
                EventParams.of(playerId, errorCode, errorMessage));
        callback.onFail(errorCode, errorMessage);
    }

    /**
     * Static and package-visible, so it needs no instance. Each Uri is turned into a string by
     * uri(), and the level, relationship and current-player parts are null when Play Games returns
     * none.
     */
    static PgsPlayerInfo mapPlayer(Player player) {
        return new PgsPlayerInfo(
                player.getPlayerId(),
                player.getDisplayName(),
                player.getTitle(),
                player.hasIconImage(),
                uri(player.getIconImageUri()),
                player.getIconImageUrl(),
                player.hasHiResImage(),
                uri(player.getHiResImageUri()),
                player.getHiResImageUrl(),
                player.getRetrievedTimestamp(),
                player.getLastPlayedWithTimestamp(),
                uri(player.getBannerImageLandscapeUri()),
                player.getBannerImageLandscapeUrl(),
                uri(player.getBannerImagePortraitUri()),
                player.getBannerImagePortraitUrl(),
                mapLevelInfo(player.getLevelInfo()),
                mapRelationshipInfo(player.getRelationshipInfo()),
                mapCurrentPlayerInfo(player.getCurrentPlayerInfo()));
    }

    /**
     * Returns null when Play Games supplies no level info. The current and next levels are mapped
     * separately, and either may be null.
     */
    private static PgsPlayerInfo.LevelInfo mapLevelInfo(PlayerLevelInfo levelInfo) {
        if (levelInfo == null) {
            return null;
        }
        return new PgsPlayerInfo.LevelInfo(
                levelInfo.getCurrentXpTotal(),
                levelInfo.getLastLevelUpTimestamp(),
                mapLevel(levelInfo.getCurrentLevel()),
                mapLevel(levelInfo.getNextLevel()));
    }

    private static PgsPlayerInfo.Level mapLevel(PlayerLevel level) {
        return level == null ? null : new PgsPlayerInfo.Level(level.getLevelNumber(), level.getMinXp(), level.getMaxXp());
    }

    private static PgsPlayerInfo.RelationshipInfo mapRelationshipInfo(PlayerRelationshipInfo info) {
        return info == null ? null : new PgsPlayerInfo.RelationshipInfo(info.getFriendStatus());
    }

    private static PgsPlayerInfo.CurrentPlayerInfo mapCurrentPlayerInfo(CurrentPlayerInfo info) {
        return info == null ? null : new PgsPlayerInfo.CurrentPlayerInfo(info.getFriendsListVisibilityStatus());
    }

    /**
     * Keeps null as null, so a missing image reaches the bean as null rather than as the text
     * "null".
     */
    private static String uri(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    static PgsAchievementInfo mapAchievement(Achievement achievement) {
        // Only TYPE_INCREMENTAL achievements have their step getters called. The owner's id is
        // null when the achievement carries no Player.
        boolean incremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
        // 非 incremental 成就的进度字段统一置为 0/null。
        int currentSteps = incremental ? achievement.getCurrentSteps() : 0;
        int totalSteps = incremental ? achievement.getTotalSteps() : 0;
        String formattedCurrentSteps = incremental ? achievement.getFormattedCurrentSteps() : null;
        String formattedTotalSteps = incremental ? achievement.getFormattedTotalSteps() : null;
        Player player = achievement.getPlayer();
        return new PgsAchievementInfo(
                achievement.getAchievementId(),
                achievement.getType(),
                achievement.getState(),
                achievement.getName(),
                achievement.getDescription(),
                uri(achievement.getUnlockedImageUri()),
                achievement.getUnlockedImageUrl(),
                uri(achievement.getRevealedImageUri()),
                achievement.getRevealedImageUrl(),
                currentSteps,
                totalSteps,
                formattedCurrentSteps,
                formattedTotalSteps,
                achievement.getLastUpdatedTimestamp(),
                achievement.getXpValue(),
                player == null ? null : player.getPlayerId());
    }

    /**
     * Every event field is copied as is. The player id is null when the event carries no Player.
     */
    static PgsEventInfo mapEvent(Event event) {
        Player player = event.getPlayer();
        return new PgsEventInfo(
                event.getEventId(),
                event.getName(),
                event.getDescription(),
                uri(event.getIconImageUri()),
                event.getIconImageUrl(),
                player == null ? null : player.getPlayerId(),
                event.getValue(),
                event.getFormattedValue(),
                event.isVisible());
    }

    /**
     * Pairs the error code and message that are sent to onFail. Instances are built only by
     * fromThrowable.
     */
    private static final class FailInfo {
        private final int errorCode;
        private final String errorMessage;

        private FailInfo(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * A null throwable, as from a canceled task, is not an ApiException, so it yields
         * PGS_UNKNOWN with that error's default message. An ApiException with status code 7 keeps
         * code 7, together with its own message or PGS_UNKNOWN's message when its own is empty.
         */
        private static FailInfo fromThrowable(Throwable throwable) {
            if (throwable instanceof ApiException) {
                ApiException apiException = (ApiException) throwable;
                return new FailInfo(
                        apiException.getStatusCode(),
                        resolveMessage(apiException, SdkError.PGS_UNKNOWN.message));
            }
            // 不是 ApiException 时使用 PGS_UNKNOWN 错误码，并尽量保留原始 message。
            return new FailInfo(
                    SdkError.PGS_UNKNOWN.code,
                    resolveMessage(throwable, SdkError.PGS_UNKNOWN.message));
        }

        /**
         * Falls back for a null throwable and for a null or empty message alike, so callers get
         * fallbackMessage instead of nothing.
         */
        private static String resolveMessage(Throwable throwable, String fallbackMessage) {
            if (throwable == null || StringUtils.isEmpty(throwable.getMessage())) {
                return fallbackMessage;
            }
            return throwable.getMessage();
        }
    }
}
