/*
 * A settings preference that starts a manual update check when clicked and shows the update state
 * as its summary plus an arrow indicator. onStart keeps the activity through a weak reference,
 * installs the click handler and registers for state changes; onStop unregisters and clears the
 * reference, so the two calls bracket the screen's visible life. State and progress callbacks
 * store mCurrentState and mDownloadProgress and post summary refreshes to mUpdateHandler, so
 * setSummary runs on the looper of the thread that built the preference. Check results go to
 * CheckListenerWrapper, which holds the preference weakly and posts the update display when an
 * update exists.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.R;
import com.meizu.update.component.StateListener;
import com.meizu.update.util.Utility;

import java.lang.ref.WeakReference;

public class ManualUpdatePreference extends Preference implements CheckListener, StateListener {
    /**
     * Held weakly so the preference does not keep the activity alive; null until onStart runs.
     */
    private WeakReference<Activity> mActivityWeakReference = null;
    private Handler mUpdateHandler = new Handler();
    /**
     * Last state received from the state listener; the default 0 shows the current-version
     * summary.
     */
    private int mCurrentState = 0;
    /**
     * Latest progress value, shown in the summary only while the state is 4.
     */
    private int mDownloadProgress = 0;

    public ManualUpdatePreference(Context context) {
        this(context, null);
    }

    public ManualUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    /**
     * This constructor does not chain to the others, so it repeats the same layout and title
     * setup.
     */
    public ManualUpdatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView arrowView = (ImageView) view.findViewById(R.id.indicator);
        // The bound view may lack the indicator id, in which case the visibility step is skipped.
        if(arrowView != null) {
           // the indicator is shown only in states where a click leads to further action
           if(mCurrentState == 3 ||mCurrentState == 5 ||
                   mCurrentState == 10 || mCurrentState == 6
                   || mCurrentState == 7) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
               arrowView.setVisibility(View.GONE);
            }
        }
    }

    public void onStart(Activity activity) {
        // A null activity throws before the reference is stored or anything is registered.
        if (activity == null) {
            throw new NullPointerException("Activity can't be null!!!");
        }
        mActivityWeakReference = new WeakReference<Activity>(activity);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clicks start no check while the state is 1, 4 or 8 (checking, downloading,
                // installing), yet still return true so the click counts as handled.
                if (mActivityWeakReference != null && mActivityWeakReference.get() != null
                        && mCurrentState != 1 && mCurrentState != 4
                        && mCurrentState != 8) {
                    // The listener is the wrapper rather than this preference, so the result
                    // arrives in CheckListenerWrapper.onCheckEnd.
                    MzUpdatePlatform.checkUpdateManual(mActivityWeakReference.get().getApplicationContext(), new CheckListenerWrapper(ManualUpdatePreference.this));
                }
                return true;
            }
        });
        // Must be paired with the unregister in onStop, which uses the same getContext value.
        MzUpdatePlatform.registerStateListener(getContext(), this);
    }

    public void onStop() {
        MzUpdatePlatform.unRegisterStateListener(getContext(), this);
        // onStop dereferences the reference directly, so onStart must have run first.
        if (mActivityWeakReference.get() != null) {
            mActivityWeakReference.clear();
        }
    }

    @Override
    public void onCheckEnd(int stateCode, final UpdateInfo updateInfo) {
        if (mActivityWeakReference == null || mActivityWeakReference.get()== null) {
            return;
        }
        // Only code 0 with an update acts; the posted runnable checks the activity again because
        // it may be gone by the time it runs.
        switch (stateCode) {
            case 0:
                if (updateInfo.mExistsUpdate) {
                    mUpdateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                                MzUpdatePlatform.displayUpdateInfoManual(mActivityWeakReference.get(), updateInfo);
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posting moves summary changes onto mUpdateHandler's looper whatever thread the callback came
     * from.
     */
    private void runOnUi(Runnable action) {
        mUpdateHandler.post(action);
    }

    @Override
    public void onStateChanged(int newState,final boolean isInitState) {
        // The state is written at once on the caller's thread but read when the runnable runs, so
        // if two states arrive before it runs, the later one is shown.
        mCurrentState = newState;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updatePreference(mCurrentState, isInitState);
            }
        });
    }

    @Override
    public void onPorgressChanged(int progress) {
        mDownloadProgress  = progress;
        // Outside state 4 the value is only stored; the next switch into state 4 shows it through
        // updatePreference.
        if(mCurrentState == 4) {
            runOnUi(mUpdateRunnable);
        }
    }

    /**
     * One shared runnable formats the progress as text, e.g. 42 becomes "42" in the downloading
     * string.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if(getContext() == null) {
                return;
            }

            setSummary(String.format(getContext().getString(R.string.mzuc_manual_downloading),mDownloadProgress+""));
        }
    };

    /**
     * Maps each state to a summary; unknown states leave the summary unchanged.
     */
    private void updatePreference(int state, boolean isInitState) {
       if(getContext() == null) {
           return;
       }

        switch (state) {
            case 0:
                setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version), Utility.getAppVersionString(getContext(), getContext().getPackageName())));
                break;
            case 1:
                setSummary(getContext().getString(R.string.mzuc_manual_checking_update));
                break;
            case 2:
                // isInitState picks a resting text for states 2, 6, 7 and 9; for example state 6
                // with isInitState true shows found-new-version instead of download-fail.
                if (isInitState) {
                    setSummary(String.format(getContext().getString(R.string.mzuc_manual_current_version), Utility.getAppVersionString(getContext(), getContext().getPackageName())));
                } else {
                    setSummary(getContext().getString(R.string.mzuc_manual_latest_version));
                }
                break;
            case 3:
                setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
                break;
            case 4:
                setSummary(String.format(getContext().getString(R.string.mzuc_manual_downloading),mDownloadProgress+""));
                break;
            case 5:
                setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_new_version));
                break;
            case 6:
                if(isInitState) {
                    setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
                } else {
                    setSummary(getContext().getResources().getString(R.string.mzuc_manual_download_fail));
                }
                break;
            case 7:
                if(isInitState) {
                    setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
                } else {
                    setSummary(getContext().getResources().getString(R.string.mzuc_manual_download_cancel));
                }
                break;
            case 8:
                setSummary(getContext().getResources().getString(R.string.mzuc_manual_installing));
                break;
            case 9:
                if(isInitState) {
                    setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
                } else {
                    setSummary(getContext().getResources().getString(R.string.mzuc_manual_install_fail));
                }
                break;
            case 10:
                // States 5 and 10 show the same install-new-version text.
                setSummary(getContext().getString(R.string.mzuc_manual_install_new_version));
                break;
            default:
                break;
        }
    }


    /**
     * Holds the preference weakly so a pending check does not keep it alive after the screen goes
     * away.
     */
    public static class CheckListenerWrapper implements CheckListener {
        private WeakReference<ManualUpdatePreference> mWeakReference = null;

        public CheckListenerWrapper(ManualUpdatePreference preference) {
            mWeakReference = new WeakReference<ManualUpdatePreference>(preference);
        }

        @Override
        public void onCheckEnd(int stateCode, final UpdateInfo updateInfo) {
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }
            switch (stateCode) {
                case 0:
                    if (updateInfo.mExistsUpdate) {
                        // The handler is taken from the preference, so the display is posted to
                        // the same looper as the summary updates.
                        if (mWeakReference != null && mWeakReference.get() != null && mWeakReference.get().mUpdateHandler != null) {
                            mWeakReference.get().mUpdateHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The preference's context must be an Activity; any other
                                    // context means the update info is not displayed.
                                    if (mWeakReference != null && mWeakReference.get() != null && mWeakReference.get().getContext() instanceof Activity) {
                                        MzUpdatePlatform.displayUpdateInfoManual((Activity) mWeakReference.get().getContext(), updateInfo);
                                    }
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
