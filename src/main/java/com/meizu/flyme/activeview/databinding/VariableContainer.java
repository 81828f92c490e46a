/*
 * Holds named variables, mirrors each into a JEval evaluator so expressions can use them, and
 * keeps system values current: screen size set once, date and time, and battery state.
 * startApplying binds each variable to this container and registers a broadcast receiver. Every
 * broadcast refreshes the date values and restarts a one-second handler loop that refreshes hour,
 * minute and second. stopApplying undoes all of this. Listeners attach to the variables an
 * expression references, and those names are kept so the listeners can be detached later.
 */
package com.meizu.flyme.activeview.databinding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.meizu.flyme.activeview.databinding.interfaces.IActiveViewApplying;
import com.meizu.flyme.activeview.databinding.interfaces.OnVariableChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import net.sourceforge.jeval.EvaluationConstants;
import net.sourceforge.jeval.EvaluationException;
import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.judge.JudgeFunctions;

public class VariableContainer implements IActiveViewApplying {

    private Context mContext;
    private Evaluator mEvaluator;
    private boolean mRegisterBroadcast;
    private boolean mApplying;
    /**
     * Names of variables that any listener was registered on through registerListener; one set is
     * shared by all listeners.
     */
    protected Set<String> mListeningVariables;
    private Calendar mCalendar;
    private BroadcastReceiver mTimeTickReceiver;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates the
     * container, and mTimeUpdateRunnable runs there.
     */
    private Handler mTimeHandler = new Handler();
    private List<Variable> mVariables;
    /**
     * Reschedules itself one second later on each run, so once posted it keeps going until
     * dateTimeUpdate or stopApplying removes it.
     */
    private Runnable mTimeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            mTimeHandler.postDelayed(mTimeUpdateRunnable, 1000);
            VariableContainer.this.updateSystemValue("hour12", String.valueOf(mCalendar.get(Calendar.HOUR)));
            VariableContainer.this.updateSystemValue("hour24", String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY)));
            VariableContainer.this.updateSystemValue("minute", String.valueOf(mCalendar.get(Calendar.MINUTE)));
            VariableContainer.this.updateSystemValue("second", String.valueOf(mCalendar.get(Calendar.SECOND)));
        }
    };

    public VariableContainer(Context mContext) {
        this.mEvaluator = new Evaluator();
        // The extra functions are loaded before any variable is added, so every later evaluate
        // call can use them.
        new JudgeFunctions().load(mEvaluator);
        this.mVariables = new ArrayList<>();
        this.mCalendar = Calendar.getInstance();
        this.mContext = mContext;
        this.mListeningVariables = new HashSet<>();
        addSystemVariable();
    }

    /**
     * Screen size is read once here and never refreshed; the battery values start at fixed
     * defaults until registerReceiver reads the current battery intent.
     */
    private void addSystemVariable() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        //系统常量
        addVariable("screenWidth", String.valueOf(point.x), 1, true, true, String.valueOf(point.x));
        addVariable("screenHeight", String.valueOf(point.y), 1, true, true, String.valueOf(point.y));

        //时间
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        dateTimeUpdate(true);

        //电量
        addVariable("batteryLevel", "100", 1, true, false, null);
        addVariable("batteryState", "'namol'", 0, true, false, null);
    }

    public void addVariable(String variableName, String variableValue, int variableType, boolean isConstant, boolean isUneditable, String expression) {
        putVariable(new Variable(variableName, variableValue, variableType, isConstant, isUneditable, expression));
    }

    /**
     * Ignores a null or empty name and any name already present, so the first variable added under
     * a name wins. A null value is computed from the expression; if that also gives null, the
     * variable is dropped without notice.
     */
    public void putVariable(Variable variable) {
        if (variable.name == null || variable.name.equals("")) {
            return;
        }
        Variable existValue = getVariable(variable.name);
        if (existValue != null) {
            return;
        }
        if (variable.value == null && variable.expression != null) {
            variable.value = evaluate(variable.expression);
        }
        if (variable.value != null) {
            mVariables.add(variable);
            putVariable2Eva(variable.name, variable.type, variable.value);
        }
    }

    /**
     * Returns without change when the variable is missing or constant, when evaluation fails, or
     * when the result equals the current value; in those cases the old expression is kept too.
     */
    public void updateExpression(String variableName, String expression) {
        Variable variable = getVariable(variableName);
        if (variable == null || variable.isConst) {
            return;
        }

        String result = evaluate(expression);
        if (result != null && !result.equals(variable.value)) {
            variable.expression = expression;
            variable.value = result;
            putVariable2Eva(variableName, variable.type, result);
        }
    }

    /**
     * Has no constant check, so this is the path the time and battery code uses to change
     * variables marked constant; unknown names are ignored.
     */
    public void updateSystemValue(String variableName, String variableValue) {
        Variable variable = getVariable(variableName);
        if (variable != null)
            variable.setValue(variableValue);
    }

    public List<Variable> getAllVariables() {
        return mVariables;
    }

    /**
     * Linear scan for the first match; putVariable keeps names unique, so at most one can match.
     */
    public Variable getVariable(String variableName) {
        for (Variable variable : mVariables) {
            if (variable.name.equals(variableName)) {
                return variable;
            }
        }
        return null;
    }

    public String getVariableValue(String variableName) {
        Variable variable = getVariable(variableName);
        return variable != null ? variable.value : null;
    }

    public Evaluator getEvaluator() {
        return mEvaluator;
    }

    /**
     * Null comes back both for a null expression and when evaluation throws, so callers read null
     * as "cannot evaluate".
     */
    public String evaluate(String expression) {
        if (expression != null) {
            try {
                return mEvaluator.evaluate(expression);
            } catch (EvaluationException e) {
                return null;
            }
        }
        return null;
    }

    private void putVariable2Eva(String variableName, int type, String value) {
        mEvaluator.putVariable(variableName, value);
    }

    /**
     * The receiver is created once and registered only while mRegisterBroadcast is false, so
     * repeated calls do not register it twice.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (mTimeTickReceiver == null)
            mTimeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                        batteryUpdate(intent);
                    }
                    if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        // The calendar keeps the zone it was created with, so it is switched to
                        // the new default before the time is read.
                        mCalendar.setTimeZone(TimeZone.getDefault());
                    }
                    long currrentTime = System.currentTimeMillis();
                    mCalendar.setTimeInMillis(currrentTime);
                    dateTimeUpdate(false);
                }
            };
        if (!mRegisterBroadcast) {
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery
            // intent and the battery values are filled at once.
            Intent intent = mContext.registerReceiver(mTimeTickReceiver, intentFilter);
            batteryUpdate(intent);
            mRegisterBroadcast = true;
        }
    }

    public void unRegisterReceiver() {
        if (mRegisterBroadcast) {
            mContext.unregisterReceiver(mTimeTickReceiver);
            mRegisterBroadcast = false;
        }
    }

    /**
     * The level is -1 when the extra is absent; any status code not listed, including the -1
     * default, reaches the last branch.
     */
    private void batteryUpdate(Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int status = intent.getIntExtra("status", -1);
        // batteryLevel and batteryState are both constant, so they need updateSystemValue.
        updateSystemValue("batteryLevel", String.valueOf(level));
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            updateSystemValue("batteryState", "'FULL'");
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            updateSystemValue("batteryState", "'CHARGING'");
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            updateSystemValue("batteryState", "'DISCHARGING'");
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            updateSystemValue("batteryState", "'NOT_CHARGING'");
        } else {
            updateSystemValue("batteryState", "'UNKOWN'");
        }
    }

    /**
     * On init, adds all eight date and time variables. Later calls set only the four date values
     * directly and restart the one-second loop for the rest. Removing callbacks before posting
     * keeps a single loop running, however many broadcasts arrive.
     */
    private void dateTimeUpdate(boolean isInit) {
        String seconds = String.valueOf(mCalendar.get(Calendar.SECOND));
        String minutes = String.valueOf(mCalendar.get(Calendar.MINUTE));
        // HOUR runs 0 to 11 and HOUR_OF_DAY 0 to 23: at 15:05 hour12 is 3 and hour24 is 15, and at
        // noon hour12 is 0.
        String hour12 = String.valueOf(mCalendar.get(Calendar.HOUR));
        String hour24 = String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
        String year = String.valueOf(mCalendar.get(Calendar.YEAR));
        // Calendar months start at 0, so March gives 2 + 1 = 3.
        String month = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
        String date = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        String dateOfWeek = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
        if (isInit) {
            addVariable("year", year, 1, true, false, year);
            addVariable("month", month, 1, true, false, month);
            addVariable("date", date, 1, true, false, date);
            addVariable("dateOfWeek", dateOfWeek, 1, true, false, dateOfWeek);
            addVariable("hour12", hour12, 1, true, false, hour12);
            addVariable("hour24", hour24, 1, true, false, hour24);
            addVariable("minute", minutes, 1, true, false, minutes);
            addVariable("second", seconds, 1, true, false, seconds);
        } else {
            updateSystemValue("year", year);
            updateSystemValue("month", month);
            updateSystemValue("date", date);
            updateSystemValue("dateOfWeek", dateOfWeek);
            mTimeHandler.removeCallbacks(mTimeUpdateRunnable);
            mTimeHandler.post(mTimeUpdateRunnable);
        }
    }

    @Override
    public void startApplying() {
        if (!mApplying) {
            for (Variable data : mVariables) {
                data.bind(this);
            }
            registerReceiver();
            mApplying = true;
        }
    }

    @Override
    public void stopApplying() {
        if (mApplying) {
            for (Variable data : mVariables) {
                data.unBind();
            }
            unRegisterReceiver();
            // Stops the self-rescheduling time loop, which unregistering the receiver alone does
            // not end.
            mTimeHandler.removeCallbacks(mTimeUpdateRunnable);
            mApplying = false;
        }
    }

    /**
     * Takes one variable reference per pass. It finds the open marker and the next close marker
     * after it, and looks up the name between them. It then cuts the expression after that close
     * marker and repeats. With references to a and then b, the first pass handles a and leaves
     * only the text after it, where the second pass finds b. Unknown names are skipped, and the
     * walk ends when no open marker is left or one has no close marker after it.
     */
    public void registerListener(String expression, OnVariableChangedListener listener) {
        int index, closeIndex;
        String substring;
        index = expression.indexOf(EvaluationConstants.OPEN_VARIABLE);
        if (index < 0) {
            return;
        }

        for (; index >= 0; index = expression.indexOf(EvaluationConstants.OPEN_VARIABLE)) {
            if (index >= 0) {
                closeIndex = expression.indexOf(EvaluationConstants.CLOSED_VARIABLE, index + 1);
                if (closeIndex <= index) {
                    return;
                }

                substring = expression.substring(index + EvaluationConstants.OPEN_VARIABLE.length(), closeIndex);
                Variable data = getVariable(substring);
                if (data != null) {
                    data.registerVariableChangedListener(listener);
                    this.mListeningVariables.add(substring);
                }

                expression = expression.substring(closeIndex + 1);
            }
        }
    }

    /**
     * Removes the listener from every recorded variable, not only those this listener used; the
     * set itself is never cleared.
     */
    public void unregisterListener(OnVariableChangedListener listener) {
        Variable data;
        for (String variable : this.mListeningVariables) {
            data = getVariable(variable);
            data.unregisterVariableChangedListener(listener);
        }
    }

}
