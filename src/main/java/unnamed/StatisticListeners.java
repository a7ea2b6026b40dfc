/*
 * Builds listeners that fill in per-channel statistic objects as pipeline steps start, succeed,
 * fail or end, plus one listener that passes the gathered statistic to a Reporter. Every other
 * listener reads a Pair of Uri and UpdatePackage from the store given to its callback, keyed by
 * try_ or byte_. It then takes the object from StatisticStore.getStatistic(task.do__5()) and calls
 * its do__5 with the package's channel. State is shared only through those statistic objects, so
 * listeners on steps of one task write into the same record, and the report listener sends
 * whatever has been filled in by the time it fires.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;
import com.bykv.vk.openvk.preload.geckox.statistic.model.StatisticModel;

// Pipeline listeners that record per-channel download and patch statistics.
class StatisticListeners {

    /**
     * Returns a listener that reports the task's statistic on onComplete, onFailure and onError
     * alike, so a report goes out whichever of these callbacks ends the step.
     */
    static BaseListener createReportListener(Reporter reporter) {
        return new BaseListener() {
            @Override
            public <T> void onComplete(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onComplete(store, task);
                // The statistic is looked up from the task, not the store, so every channel record
                // gathered under that task goes out together; if several of the three callbacks
                // fire, the same statistic is reported once per call.
                StatisticReporter.report(reporter, StatisticStore.getStatistic(task.do__5()));
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                // The super call runs before reporting in each override, so the base listener's
                // own handling is not skipped.
                super.onFailure(store, task, throwable);
                StatisticReporter.report(reporter, StatisticStore.getStatistic(task.do__5()));
            }

            @Override
            public <T> void onError(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onError(store, task, throwable);
                StatisticReporter.report(reporter, StatisticStore.getStatistic(task.do__5()));
            }
        };
    }

    /**
     * Returns a listener for the full-package download step: onStart fills the channel's statistic
     * with the source and start data, and onSuccess or onFailure closes it with an outcome flag
     * and end time.
     */
    static BaseListener createFullPackageListener(final Context context) {
        return new BaseListener() {
            @Override
            public <T> void onStart(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onStart(store, task);
                // The pair is read with the try_ key, the same key the success and failure
                // callbacks use, so all three write into the same channel's record; the pair must
                // be present, since its fields are dereferenced directly.
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // The Uri is stored as its string form, so the record keeps a plain value rather
                // than the Uri object.
                statistic.super__2 = pair.first.toString();
                // The value comes from char_.do__4 with the Context this factory received, which
                // is why the factory takes a Context.
                statistic.catch__2 = com.bykv.vk.openvk.preload.geckox.utils.char_.do__4(context);
                // Start time uses SystemClock.uptimeMillis, the same clock as the end time set
                // later, so the two can be compared: a start of 1000 and an end of 1450 are 450 ms
                // apart.
                statistic.while__2 = SystemClock.uptimeMillis();
                // Both the full package id and the channel are copied, so the record stays
                // readable once the UpdatePackage is gone.
                statistic.const__2 = pair.second.getFullPackage().getId();
                statistic.for__3 = pair.second.getChannel();
                // Access key and group name are written only when non-empty; with null or "" the
                // field keeps whatever value it held before.
                if (!TextUtils.isEmpty(pair.second.getAccessKey())) {
                    statistic.do__4 = pair.second.getAccessKey();
                }
                if (!TextUtils.isEmpty(pair.second.getGroupName())) {
                    statistic.if__3 = pair.second.getGroupName();
                }
            }

            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(store, task);
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // Success sets the flag to true and stamps double__2 with the end time; the start
                // fields from onStart are left unchanged.
                statistic.public__2 = true;
                statistic.double__2 = SystemClock.uptimeMillis();
            }

            // Failure sets the same flag and end time as success, with false in place of true, and
            // also keeps a record of the failed attempt.
            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(store, task, throwable);
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // The URL is read again from the pair here instead of from super__2, so the
                // failure record names the Uri held in the store at the moment of failure.
                String url = pair.first.toString();
                statistic.public__2 = false;
                statistic.double__2 = SystemClock.uptimeMillis();
                // Failures are appended to the throw__2 list, not overwritten, so repeated
                // failures on one channel each leave a record; getMessage may be null, and that
                // null is stored as it is.
                statistic.throw__2.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(url, throwable.getMessage()));
            }
        };

    }

    /**
     * Returns a listener for the patch step that mirrors the full-package one, but reads the pair
     * under the byte_ key and writes the patch fields: int__3, try__3, class__2, byte__3, case__2
     * and new__3.
     */
    static BaseListener createPatchListener(final Context context) {
        return new BaseListener() {
            @Override
            public <T> void onStart(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onStart(store, task);
                // Using byte_ rather than try_ means this listener only works where the store
                // holds a pair under byte_; otherwise the dereference of pair fields fails.
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.int__3 = pair.first.toString();
                statistic.catch__2 = com.bykv.vk.openvk.preload.geckox.utils.char_.do__4(context);
                statistic.try__3 = SystemClock.uptimeMillis();
                // Both the patch id and the full package id are recorded, so the record names the
                // patch and the package id that getFullPackage returns.
                statistic.class__2 = pair.second.getPatch().getId();
                statistic.const__2 = pair.second.getFullPackage().getId();
                statistic.for__3 = pair.second.getChannel();
            }

            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(store, task);
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // case__2 is set to true together with end time byte__3, the counterpart of try__3
                // set in onStart.
                statistic.case__2 = true;
                statistic.byte__3 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> store, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(store, task, throwable);
                Pair<Uri, UpdatePackage> pair = store.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                String url = pair.first.toString();
                statistic.case__2 = false;
                statistic.byte__3 = SystemClock.uptimeMillis();
                // Patch failures go to new__3, a separate list from throw__2, so full-package and
                // patch failure records never mix.
                statistic.new__3.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(url, throwable.getMessage()));
            }
        };

    }

    /**
     * Returns a listener that sets char__2 from the outcome; only the failure path also records
     * the time in long__2 and the message in final__2.
     */
    static BaseListener createCharFlagListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                // On success only the flag is written; long__2 and final__2 keep their earlier
                // values, so a stale failure message can remain beside a true flag.
                StatisticStore.getStatistic(task.do__5()).do__5(pair.second.getChannel())
                        .char__2 = true;
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // Failure sets the flag to false, stamps the time and stores getMessage, which may
                // be null.
                statistic.char__2 = false;
                statistic.long__2 = SystemClock.uptimeMillis();
                statistic.final__2 = throwable.getMessage();

            }
        };
    }

    /**
     * Returns a listener that records else__2 and its time this__2 under the byte_ key, adding the
     * failure message in float__2.
     */
    static BaseListener createElseFlagListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // The time is stamped on both success and failure, so this__2 always holds when
                // the step last finished, whatever its outcome.
                statistic.else__2 = true;
                statistic.this__2 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.else__2 = false;
                statistic.this__2 = SystemClock.uptimeMillis();
                statistic.float__2 = throwable.getMessage();
            }
        };
    }

    /**
     * Returns a listener that writes the same else__2 flag and float__2 message as
     * createElseFlagListener but stamps its time into void__2 instead of this__2.
     */
    static BaseListener createTimingListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // If both this listener and the else-flag listener are attached to one task's
                // channel, whichever runs last decides else__2 and float__2.
                statistic.else__2 = true;
                statistic.void__2 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.else__2 = false;
                statistic.void__2 = SystemClock.uptimeMillis();
                statistic.float__2 = throwable.getMessage();
            }
        };
    }

    /**
     * Returns a listener that records return__2, import__2 and switch__2 for a step whose pair is
     * keyed by try_.
     */
    static BaseListener createSwitchListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // On success only the flag and time are written, so switch__2 keeps any message
                // from an earlier failure.
                statistic.return__2 = true;
                statistic.import__2 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.return__2 = false;
                statistic.import__2 = SystemClock.uptimeMillis();
                statistic.switch__2 = throwable.getMessage();
            }
        };
    }

    /**
     * Returns a listener that records static__2, native__2 and throws__2 under the try_ key from
     * onSuccess and onFailure.
     */
    static BaseListener createStaticFlagListener() {
        return new BaseListener() {

            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // The same three fields are also written by createNativeListener, so attaching
                // both to one channel makes the later callback win.
                statistic.static__2 = true;
                statistic.native__2 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.static__2 = false;
                statistic.native__2 = SystemClock.uptimeMillis();
                statistic.throws__2 = throwable.getMessage();
            }
        };
    }

    /**
     * Returns a listener that records goto__2 with time break__2 under the byte_ key, and the
     * failure message in short__2.
     */
    static BaseListener createGotoListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onSuccess(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.goto__2 = true;
                statistic.break__2 = SystemClock.uptimeMillis();
            }

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.goto__2 = false;
                // The message is written before the timestamp here, unlike the other failure
                // handlers; both fields are set in the same call, so the result is the same.
                statistic.short__2 = throwable.getMessage();
                statistic.break__2 = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Returns a listener that writes static__2, native__2 and throws__2 like
     * createStaticFlagListener, but from onFailure, onError and onComplete instead of onSuccess.
     */
    static BaseListener createNativeListener() {
        return new BaseListener() {

            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // onFailure and onError do the same work, so either kind of problem marks the
                // channel false with a time and message.
                statistic.static__2 = false;
                statistic.native__2 = SystemClock.uptimeMillis();
                statistic.throws__2 = throwable.getMessage();
            }

            @Override
            public <T> void onError(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onError(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.static__2 = false;
                statistic.native__2 = SystemClock.uptimeMillis();
                statistic.throws__2 = throwable.getMessage();
            }

            // onComplete sets the flag to true without clearing throws__2, so a failure message
            // written earlier stays in the record.
            @Override
            public <T> void onComplete(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onComplete(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.try_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                // If onComplete runs after onFailure or onError for the same channel, the flag
                // ends up true and native__2 holds the completion time.
                statistic.static__2 = true;
                statistic.native__2 = SystemClock.uptimeMillis();
            }
        };
    }

    /**
     * Returns a listener for goto__2 on byte_ pairs; onSuccess only calls super, so the flag is
     * set true by onComplete, not on success.
     */
    static BaseListener createGotoNoopListener() {
        return new BaseListener() {
            @Override
            public <T> void onSuccess(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                // Nothing is recorded on success; goto__2 and break__2 are written only by
                // onFailure, onError and onComplete.
                super.onSuccess(response, task);
            }

            // onFailure and onError share one body: the flag becomes false, break__2 takes the
            // time and short__2 takes the message, which may be null.
            @Override
            public <T> void onFailure(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onFailure(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.goto__2 = false;
                statistic.break__2 = SystemClock.uptimeMillis();
                statistic.short__2 = throwable.getMessage();
            }

            @Override
            public <T> void onError(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task, Throwable throwable) {
                super.onError(response, task, throwable);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.goto__2 = false;
                statistic.break__2 = SystemClock.uptimeMillis();
                statistic.short__2 = throwable.getMessage();
            }

            // onComplete writes true and a fresh break__2 but leaves short__2, so a record can
            // hold a true flag together with an earlier failure message.
            @Override
            public <T> void onComplete(com.bykv.vk.openvk.preload.b.if_<T> response, com.bykv.vk.openvk.preload.b.int_ task) {
                super.onComplete(response, task);
                Pair<Uri, UpdatePackage> pair = response.if__3(com.bykv.vk.openvk.preload.geckox.d.byte_.class);
                com.bykv.vk.openvk.preload.geckox.statistic.model.do_ statistic = StatisticStore.getStatistic(task.do__5())
                        .do__5(pair.second.getChannel());
                statistic.goto__2 = true;
                statistic.break__2 = SystemClock.uptimeMillis();
            }
        };
    }
}
